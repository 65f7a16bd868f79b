/*
 * Builds an analysis screen for one class of rubriques. It is at once the Swing table model
 * listing each rubrique (checkbox, colour, label) and the source of data for a distribution chart
 * and an evolution chart. Every change of selection, preset, sort or tab goes through resume().
 * resume() applies the active preset, recomputes the checked total and percentages, re-sorts the
 * rubriques, then rebuilds the evolution buckets from the movement list over the application's
 * period. getPanel() must run before any resume(), because resume() reads radio buttons created by
 * getControlPanel(). Date helpers share one static Calendar, so each one resets its time before
 * reading it.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class Analyse extends AbstractTableModel implements ChangeListener {

  /**
   * Shared by every instance and every date helper; each helper calls setTime first, so no call
   * relies on a value left by another.
   */
  private static Calendar cal = Calendar.getInstance(TimeZone.getDefault());

  /**
   * Column indices of the table model, in the same order as WIDTH.
   */
  protected final static int CHECK = 0;
  protected final static int COLOR = 1;
  protected final static int LIBELLE = 2;

  /**
   * Preferred pixel widths per column; its length is also the column count, and its sum (128) is
   * the viewport width.
   */
  private static final int[] WIDTH = {20, 13, 95};

  private static final int HEIGHT = 360;

  /**
   * Indices of the two chart tabs, matching the order in which getPanel adds them.
   */
  protected final static int REPARTITION = 0;
  protected final static int EVOLUTION = 1;

  /**
   * Evolution period codes; codes 4 to 15 each mean one calendar month, with code minus 4 giving
   * the Calendar month (4 is January).
   */
  protected final static int DOUZEMOIS = 0;
  protected final static int ANNEE = 1;
  protected final static int TRIMESTRE = 2;
  protected final static int MOIS = 3;

  protected final static String[] PERIODE = {
    "12 mois flottants",
    "par année",
    "par trimestre",
    "par mois",
    "pour janvier",
    "pour février",
    "pour mars",
    "pour avril",
    "pour mai",
    "pour juin",
    "pour juillet",
    "pour août",
    "pour septembre",
    "pour octobre",
    "pour novembre",
    "pour décembre"
  };
  protected final static String[] LPERIODE = {
    "12 mois flottants",
    "de l'année",
    "du trimestre",
    "du mois",
    "pour janvier",
    "pour février",
    "pour mars",
    "pour avril",
    "pour mai",
    "pour juin",
    "pour juillet",
    "pour août",
    "pour septembre",
    "pour octobre",
    "pour novembre",
    "pour décembre"
  };

  /**
   * Months per evolution bucket, indexed by period code; single-month codes use 12 because they
   * yield one bucket per year.
   */
  protected final static int[] DUREE = {12, 12, 3, 1, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};

  /**
   * Sum of the balances of checked rubriques only, refilled by resumeRepartition.
   */
  protected Solde total;
  /**
   * Length of the application period in days, both ends included.
   */
  private int duree;

  /**
   * Per-bucket total of the checked rubriques; evolDetail holds the same amounts split by
   * [bucket][index in the sorted rubrique array].
   */
  private double[] evol;
  private String[] evolLabel;
  /**
   * Day numbers of the bucket starts, plus one extra entry for the end of the last bucket.
   */
  private long[] evolPeriode;
  private double[][] evolDetail;

  protected JTable table;
  protected JRadioButton mainRadio, currentRadio;
  protected JTabbedPane tabbedPane;

  protected DrawRepartition drawRepartition;
  protected DrawEvolution drawEvolution;
  protected JRadioButton triDef, triVal;

  protected static DecimalFormat PFMT = new DecimalFormat("0.0%");
  protected Classe classe;
  protected Galdator galdator;

  public Analyse() {
  }

  /**
   * Both charts receive this model and read their data back through its getters.
   */
  public Analyse(Galdator o, Classe c) {
    galdator = o;
    classe = c;

    total = new Solde();
    drawRepartition = new DrawRepartition(o, this);
    drawEvolution = new DrawEvolution(o, this);
  }

  protected double getTotal() {

    return total.getSolde();
  }

  protected int getDuree() {
    return duree;
  }

  protected SimpleRub[] getRub() {
    return classe.getRub();
  }

  protected int getNbRubChecked() {
    return classe.getNbRubChecked();
  }

  protected double[] getEvol() {
    return evol;
  }

  protected double[][] getEvolDetail() {
    return evolDetail;
  }

  protected String getFullClasseName() {
    return Rubrique.getFullClasse(classe.getClasse());
  }

  protected String[] getEvolLabel() {
    return evolLabel;
  }

  protected long[] getEvolPeriode() {
    return evolPeriode;
  }

  /**
   * Switching chart tab recomputes everything so the newly shown chart is current.
   */
  public void stateChanged(ChangeEvent e) {
    resume();
  }

  protected JPanel getPanel() {
    JPanel p = new JPanel(new BorderLayout());

    // The control panel is built first because getRubriquePanel calls resume(), which needs its
    // radio buttons.
    p.add(getControlPanel(), BorderLayout.NORTH);
    tabbedPane = new JTabbedPane();
    tabbedPane.add("Répartition", drawRepartition);
    tabbedPane.add("Evolution", drawEvolution);
    tabbedPane.addChangeListener(this);
    p.add(tabbedPane, BorderLayout.CENTER);
    p.add(getRubriquePanel(), BorderLayout.EAST);

    return p;
  }

  protected JPanel getRubriquePanel() {
    JPanel p = new JPanel(new BorderLayout());

    JScrollPane sc = new JScrollPane(getRubTable());
    // Runs the first computation once the table exists, so the table and charts start filled.
    resume();
    p.add(sc, BorderLayout.CENTER);

    return p;
  }

  private JPanel getRubTable() {
    JPanel p = new JPanel(new BorderLayout());

    table = new JTable(this);
    int w = 0;
    // Viewport is 20+13+95 = 128 pixels wide and HEIGHT tall.
    for (int i = 0; i < WIDTH.length; i++) w += WIDTH[i];
    table.setPreferredScrollableViewportSize(new Dimension(w, HEIGHT));
    for (int i = 0; i < WIDTH.length; i++)
      table.getColumnModel().getColumn(i).setPreferredWidth(WIDTH[i]);
    ColorTableCellRenderer ct = new ColorTableCellRenderer();
    table.getColumnModel().getColumn(COLOR).setCellRenderer(ct);

    DefaultTableCellRenderer cr = new DefaultTableCellRenderer();
    cr.setHorizontalAlignment(SwingConstants.RIGHT);

    // Double clicks are forwarded to doubleClick, which only reacts on the label column.
    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) doubleClick(e);
      }
    });

    JScrollPane sc = new JScrollPane(table);
    p.add(sc, BorderLayout.CENTER);

    return p;
  }

  protected void doubleClick(MouseEvent e) {
    if (table.columnAtPoint(e.getPoint()) != LIBELLE) return;
    showMouv(table.rowAtPoint(e.getPoint()));
  }

  protected void selectSimple(SimpleRub r) {
    SimpleRub[] rub = getRub();
    // Matches by label, so every rubrique sharing r's label ends up checked and all others
    // unchecked.
    for (int i = 0; i < rub.length; i++) rub[i].checked = rub[i].rub.lib.equals(r.rub.lib);
    resume();
  }

  protected void setSelect(boolean flag) {
    SimpleRub[] rub = getRub();
    for (int i = 0; i < rub.length; i++) {
      // Goes through setRubChecked so any override of it also applies to bulk selection.
      setRubChecked(rub[i], flag);
    }
  }

  protected void selectAll() {
    setSelect(true);
    resume();
  }

  protected void selectNone() {
    setSelect(false);
    resume();
  }

  protected void selectCurrent() {
    // Checks rubriques whose movement count is above 2% of all movements; with 500 movements, 10
    // is exactly 2% and stays unchecked while 11 is checked. Entries without a rub are unchecked;
    // if the total is 0, the ratio is NaN and every test is false.
    int t = 0;
    SimpleRub[] rub = getRub();
    for (int i = 0; i < rub.length; i++) t += rub[i].rub == null ? 0 : rub[i].rub.getNbMouv();
    for (int i = 0; i < rub.length; i++)
      setRubChecked(rub[i], rub[i].rub != null && ((double) rub[i].rub.getNbMouv() / t) > 0.02);
  }

  protected void selectMain() {
    // Checks rubriques whose euro balance exceeds 2% of the signed sum of all balances; with a sum
    // of 1000, a balance of 25 (2.5%) is checked and 20 is not.
    double t = 0;
    SimpleRub[] rub = getRub();
    for (int i = 0; i < rub.length; i++) {
      t += rub[i].solde.getSolde(Montant.EURO);
    }
    for (int i = 0; i < rub.length; i++) setRubChecked(rub[i], (rub[i].solde.getSolde(Montant.EURO) / t) > 0.02);
  }

  /**
   * Case-insensitive substring search over the labels, wrapping at both ends. flagNext 0 starts
   * from the top going down; otherwise the search steps by flagNext from the current selection.
   * Example: n=5, row 4 selected, step 1 gives row 0 next. Returns false after testing n rows
   * without a match.
   */
  protected boolean selectionne(String s, int flagNext) {
    s = s.toLowerCase();
    int sel = table.getSelectedRow();
    int sens = flagNext;
    if (flagNext == 0) {
      sel = -1;
      sens = 1;
    }
    int n = table.getRowCount();
    String val;
    for (int i = 0; i < n; i++) {
      sel += sens;
      if (sel == n) sel = 0;
      else if (sel < 0) sel = n - 1;
      val = (String) table.getValueAt(sel, LIBELLE);
      if (val.toLowerCase().indexOf(s) >= 0) {
        table.setRowSelectionInterval(sel, sel);
        showCurrentSelection();
        return true;
      }
    }
    return false;
  }

  protected void unselectionne() {
    table.getSelectionModel().clearSelection();
  }

  /**
   * Deferred through invokeLater so the scroll runs on the event thread after the events already
   * queued by the selection change.
   */
  Runnable doScroll = new Runnable() {
    public void run() {
      showCurrentSelectionSuite();
    }
  };

  protected void showCurrentSelection() {
    try {
      SwingUtilities.invokeLater(doScroll);
    } catch (Exception e) {
    }
  }

  private void showCurrentSelectionSuite() {
    int sel = table.getSelectedRow();
    if (sel >= 0) table.scrollRectToVisible(table.getCellRect(sel, CHECK, true));
  }

  protected boolean isVisible() {
    // True only when the application's current tab matches this analysis: the result tab for
    // AnalyseResultat instances, and the expense or gain tab when classe is that exact data
    // object.
    int tab = galdator.getCurrentTab();
    if (tab == Galdator.ANA_RESULTAT) return this instanceof AnalyseResultat;
    if (tab == Galdator.ANA_DEPENSE) {
      if (classe == galdator.data.depense) return true;
      return false;
    }
    if (tab == Galdator.ANA_GAIN) {
      if (classe == galdator.data.gain) return true;
      return false;
    }
    return false;
  }

  protected void resume() {
    // The preset is applied first so totals use the updated checks. The repartition pass sorts the
    // rubrique array before the evolution pass, so evolDetail columns follow the sorted order.
    if (mainRadio.isSelected()) selectMain();
    else if (currentRadio.isSelected()) selectCurrent();

    resumeRepartition();
    resumeEvolution();
    resumeTri();
  }

  protected void resumeTri() {
    // SimpleRub.TRI is static, so the radios are resynced in case another analysis changed the
    // sort mode.
    triDef.setSelected(SimpleRub.TRI == SimpleRub.DEFAUT);
    triVal.setSelected(SimpleRub.TRI == SimpleRub.VALEUR);
  }

  protected void resumeRepartition() {
    SimpleRub[] rub = getRub();

    total.clearSolde();
    for (int i = 0; i < rub.length; i++) {
      if (isRubChecked(rub[i])) total.incSolde(rub[i].solde);
    }

    double x;
    for (int i = 0; i < rub.length; i++) {
      if (isRubChecked(rub[i])) {
        x = rub[i].solde.getSolde();
        try {
          // A percentage is only written when the total is not near zero; 250 out of 1000 formats
          // as 25.0%, with the separator of the default locale.
          rub[i].pourcentChecked = Math.abs(getTotal()) > 0.001 ? PFMT.format(x / getTotal()) : "";
        } catch (Exception e) {
          System.out.println(e);
        }
      }
    }
    // Reorders the rubrique array with SimpleRub's comparator, then tells the table and the
    // distribution chart to refresh.
    Arrays.sort(rub, SimpleRub.getComparator());
    fireTableDataChanged();
    if (drawRepartition != null) drawRepartition.resume();
  }

  protected void resumeEvolution() {
    int periode = drawEvolution.getPeriode();

    // Inclusive day count, e.g. days 100 to 130 give 31.
    duree = (int) (galdator.periode.getFin() - galdator.periode.getDebut() + 1);

    // Start and end are widened to whole buckets, so the first and last buckets are complete.
    long debut = getDebEvol(galdator.periode.getDebut(), galdator.periode.getFin(), periode);
    long fin = getFinEvol(galdator.periode.getFin(), periode);

    createEvol(debut, fin, periode);
    int nbMonthDeb = getNbMonth(debut);

    long nbjour;
    int i;
    Mouvement m;
    double montant;
    for (Iterator<Mouvement> it = galdator.data.listMouv.iterator(); it.hasNext(); ) {
      m = it.next();
      nbjour = m.getNbjour();
      // Movements outside the application period are ignored; single-month codes also drop
      // movements from any other month.
      if (nbjour < galdator.periode.getDebut() || nbjour > galdator.periode.getFin()) continue;
      if (periode > MOIS && MyDate.getMonth(nbjour) != periode - 4) continue;
      if (periode == DOUZEMOIS)
        i = evol.length - 1 - (int) ((fin - nbjour) / 365.25);
      else i = getIndEvol(nbMonthDeb, nbjour, periode);
      // Clamps indices that rounding pushes outside the array into the first or last bucket.
      if (i < 0) i = 0;
      if (i >= evol.length) i = evol.length - 1;
      montant = getMontantEvol(m, i);
      // Zero means no checked rubrique is involved, or a transfer between two checked rubriques
      // that cancels out.
      if (montant == 0) continue;
      evol[i] += montant;
    }

    drawEvolution.resume();
  }

  private static SimpleDateFormat SDF_MONTH = new SimpleDateFormat("MMM yy");

  static {
    SDF_MONTH.setTimeZone(TimeZone.getDefault());
  }

  private void createEvol(long debut, long fin, int periode) {
    // Bucket count is the span divided by the average bucket length, truncated, plus one; a full
    // year split by quarter gives 365/91.5 = 3.99, so 4 buckets.
    int n = (int) ((fin - debut + 1) / (30.5 * DUREE[periode]) + 1);

    evol = new double[n];
    evolDetail = new double[n][getRub().length];

    evolLabel = new String[n];
    evolPeriode = new long[n + 1];

    // For single-month codes, the calendar jumps to that month of the start year, so each bucket
    // starts on that month in successive years.
    if (periode > MOIS) {
      cal.setTime(new java.util.Date(MyDate.getDate(debut)));
      cal.set(Calendar.MONTH, periode - 4);
    } else cal.setTime(new java.util.Date(MyDate.getDate(debut)));

    int i;
    for (i = 0; i < n; i++) {
      evolPeriode[i] = MyDate.getNbjour(cal.getTime().getTime());
      // Yearly buckets are labelled with the year, the others with a short month and year in the
      // default locale.
      if (periode == ANNEE) evolLabel[i] = cal.get(Calendar.YEAR) + "";
      else {
        try {
          evolLabel[i] = SDF_MONTH.format(cal.getTime());
        } catch (Exception e) {
        }
      }
      cal.add(Calendar.MONTH, DUREE[periode]);
    }

    // Closing boundary after the loop, giving evolPeriode its n+1 entries.
    evolPeriode[i] = MyDate.getNbjour(cal.getTime().getTime());
  }

  protected boolean isRubChecked(SimpleRub r) {
    return r.checked;
  }

  /**
   * Label of the highlighted rubrique, shared by all analyses; null means none.
   */
  protected static String rubHighlighted = null;

  protected static boolean isRubHighlighted(SimpleRub r) {
    if (rubHighlighted != null && r.rub.lib.equals(rubHighlighted)) return true;
    return false;
  }

  protected static void setRubHighlighted(SimpleRub r) {
    rubHighlighted = (r == null ? null : r.lib);
  }

  protected void setRubChecked(SimpleRub r, boolean flag) {
    r.checked = flag;
  }

  /**
   * Returns the signed euro amount a movement adds to the checked rubriques, and adds the same
   * parts to evolDetail for that bucket. The debit side subtracts and the credit side adds, and
   * the sign is flipped when isNeg() is true. When only some rubriques are visible, closed
   * rubriques are replaced by their class's closing rubrique. The loop stops once both sides are
   * found; a transfer of 50 between two checked rubriques gives -50 + 50 = 0.
   */
  private double getMontantEvol(Mouvement m, int periode) {
    double rep = 0;
    double montant = m.getMontant(Montant.EURO);
    SimpleRub[] rub = getRub();
    Rubrique deb = m.getDeb();
    Rubrique cred = m.getCred();
    if (!galdator.data.isAllRubVisible()) {
      if (deb != null && deb.isClot()) deb = galdator.data.getClasse(deb.getClasse()).getRubClot();
      if (cred != null && cred.isClot()) cred = galdator.data.getClasse(cred.getClasse()).getRubClot();
    }
    boolean trouve = false;
    double signe = isNeg() ? -1.0 : 1.0;
    for (int i = 0; i < rub.length; i++) {
      if (isRubChecked(rub[i])) {
        if (rub[i].rub == deb) {
          evolDetail[periode][i] -= (signe * montant);
          rep -= (signe * montant);
          if (trouve) return rep;
          else trouve = true;
        }
        if (rub[i].rub == cred) {
          evolDetail[periode][i] += (signe * montant);
          rep += (signe * montant);
          if (trouve) return rep;
          else trouve = true;
        }
      }
    }
    return rep;
  }

  /**
   * Months since January 1970; March 2021 gives 51*12 + 2 = 614.
   */
  private int getNbMonth(long nbjour) {
    cal.setTime(new java.util.Date(MyDate.getDate(nbjour)));
    return (cal.get(Calendar.YEAR) - 1970) * 12 + cal.get(Calendar.MONTH);
  }

  private int getIndEvol(long nbMonthDeb, long nbjour, int periode) {
    // Month offset divided by months per bucket, truncated; with quarters starting in January, a
    // May movement gives 4/3 = 1, the second bucket.
    return (int) (((double) (getNbMonth(nbjour) - nbMonthDeb)) / DUREE[periode]);
  }

  private long getDebEvol(long nbjourDeb, long nbjourFin, int periode) {
    // For twelve months, the start is the end moved back by enough whole years to cover the period
    // (400 days gives 2 years). Otherwise it snaps to the first day of the bucket holding the
    // start; for quarters, a May start (month 4) gives 4/3*3 = 3, so April 1.
    if (periode == DOUZEMOIS) {
      cal.setTime(new java.util.Date(MyDate.getDate(nbjourFin)));
      int y = (int) Math.ceil((nbjourFin - nbjourDeb) / 365.25);
      cal.add(Calendar.YEAR, -y);
    } else {
      cal.setTime(new java.util.Date(MyDate.getDate(nbjourDeb)));
      int n = cal.get(Calendar.MONTH) / DUREE[periode] * DUREE[periode];
      cal.set(Calendar.MONTH, n);
      cal.set(Calendar.DATE, 1);
    }

    return MyDate.getNbjour(cal.getTime().getTime());
  }

  private long getFinEvol(long nbjour, int periode) {
    // The end snaps to the last day of its bucket. For quarters, a May end gives month 3+3-1 = 5,
    // so June 30; single-month codes use 12, giving December 31. Twelve-month analysis keeps the
    // real end.
    if (periode == DOUZEMOIS) return nbjour;
    cal.setTime(new java.util.Date(MyDate.getDate(nbjour)));
    cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / DUREE[periode] * DUREE[periode] + DUREE[periode] - 1);
    cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

    return MyDate.getNbjour(cal.getTime().getTime());
  }

  protected JPanel getControlPanel() {

    // Rubrique presets go on the right, sort choices on the left.
    JPanel general = new JPanel(new BorderLayout());

    JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    JLabel l = new JLabel("Rubriques : ");
    l.setToolTipText("Sélection des rubriques de l'analyse");
    p.add(l);

    JRadioButton r;
    currentRadio = r = new JRadioButton("Courantes");
    r.setToolTipText("Sélection des rubriques les plus utilisées");
    r.setMargin(new Insets(0, 0, 0, 0));
    // The two preset radios are in no ButtonGroup; each listener clears the other, so at most one
    // is on while both can be off.
    r.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (mainRadio.isSelected()) mainRadio.setSelected(false);
        resume();
      }
    });
    p.add(r);

    mainRadio = r = new JRadioButton("Importantes");
    r.setToolTipText("<html>Sélection des rubriques<br>dont le montant est sup. à 2% du total</html>");
    r.setMargin(new Insets(0, 0, 0, 0));
    r.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (currentRadio.isSelected()) currentRadio.setSelected(false);
        resume();
      }
    });
    p.add(r);

    JButton b = new JButton("Toutes");
    b.setToolTipText("Séléction de toutes les rubriques");
    b.setMargin(new Insets(0, 0, 0, 0));
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Presets are cleared first so resume() does not override the full selection with a
        // preset.
        resetRadio();
        selectAll();
        resume();
      }
    });
    p.add(b);

    b = new JButton("Aucune");
    b.setToolTipText("Déselection de toutes les rubriques");
    b.setMargin(new Insets(0, 0, 0, 0));
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        resetRadio();
        selectNone();
        resume();
      }
    });
    p.add(b);

    general.add(p, BorderLayout.EAST);

    p = new JPanel(new FlowLayout(FlowLayout.LEFT));
    ButtonGroup g = new ButtonGroup();
    l = new JLabel("    Tri : ");
    l.setToolTipText("Tri des rubriques");
    p.add(l);

    // Grouped so exactly one sort mode shows as selected.
    g = new ButtonGroup();
    triDef = r = new JRadioButton("Défaut");
    r.setSelected(true);
    r.setToolTipText("Tri suivant l'ordre prédéfini");
    r.setMargin(new Insets(0, 0, 0, 0));
    r.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sort(SimpleRub.DEFAUT);
      }
    });
    g.add(r);
    p.add(r);

    triVal = r = new JRadioButton("Valeur");
    r.setToolTipText("Tri par valeur");
    r.setMargin(new Insets(0, 0, 0, 0));
    r.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sort(SimpleRub.VALEUR);
      }
    });
    g.add(r);
    p.add(r);

    general.add(p, BorderLayout.WEST);

    return general;
  }

  /*
   * Gère le double-clique sur une rubrique
   */
  private void showMouv(int row) {
    // The label of the clicked row is passed to the application for display of the matching
    // movements.
    Object o = getValueAt(row, Analyse.LIBELLE);
    if (o == null) return;
    galdator.selectRubrique(o);
  }

  /**
   * Collects rubriques in the order of the data's rubrique list, then passes them to the
   * application. It takes checked ones, plus every closed rubrique when closed rubriques are
   * merged and getFlagClotCheck is true for this array.
   */
  protected void setSelectRubrique() {
    SimpleRub[] rub = getRub();
    Vector v = new Vector();
    Rubrique r = null;
    boolean showClot = Classe.getFlagClotCheck(rub);

    for (Iterator<Rubrique> it = galdator.data.listRub.iterator(); it.hasNext(); ) {
      r = it.next();
      if (!galdator.data.isAllRubVisible() && r.isClot() && showClot) v.add(r);
      else for (int i = 0; i < rub.length; i++) if (rub[i].rub == r && isRubChecked(rub[i])) {
        v.add(r);
        break;
      }
    }
    galdator.selectRubrique(v);
  }

  protected void resetRadio() {
    mainRadio.setSelected(false);
    currentRadio.setSelected(false);
  }

  protected void sort(int mode) {
    // The mode is static, so it affects every analysis; resume() re-sorts this one at once.
    SimpleRub.TRI = mode;
    resume();
  }

  // Classes 3 and 4 have their amounts counted with the opposite sign
  protected boolean isNeg() {
    if (classe.getClasse() != Rubrique.GAIN && classe.getClasse() != Rubrique.ENCOURS) return false;
    return true;
  }

  /*
   * Table modele
   */

  protected Color getRubColor(SimpleRub r) {
    // Unchecked rows get no colour, so only charted rubriques show a swatch.
    return isRubChecked(r) ? r.color : null;
  }

  public Class getColumnClass(int col) {
    // Declaring Boolean makes the JTable draw and edit the first column as a checkbox.
    if (col == CHECK) return (Boolean.class);
    return (Object.class);
  }

  public String getColumnName(int col) {
    switch (col) {
      case CHECK:
        return ("");
      case COLOR:
        return ("");
      case LIBELLE:
        return (Rubrique.getFullClasse(classe.getClasse()));
    }
    return (null);
  }

  public int getRowCount() {
    return (getRub().length);
  }

  public int getColumnCount() {
    return (WIDTH.length);
  }

  public Object getValueAt(int row, int col) {
    SimpleRub r = getRub()[row];
    boolean isChecked = isRubChecked(r);
    switch (col) {
      case CHECK:
        return (isChecked ? Boolean.TRUE : Boolean.FALSE);
      case COLOR:
        return (getRubColor(r));
      case LIBELLE:
        return (r.lib);
    }
    return (null);
  }

  public boolean isCellEditable(int row, int col) {
    if (col == CHECK) return (true);
    return (false);
  }

  public void setValueAt(Object value, int row, int col) {
    SimpleRub r = getRub()[row];
    if (col == CHECK) {
      // A manual check clears the presets so resume() keeps the user's choice instead of
      // reapplying a preset.
      resetRadio();
      setRubChecked(r, ((Boolean) value).booleanValue());
      resume();
    }
  }

  protected String getHelp() {
    String help = "Les rubriques concernées sont celles cochées dans la table à droite du graphique.\n" +
      "Le bandeau de contrôle au-dessus de cette table vous permet de pré-sélectionner\n" +
      "des rubriques. Les rubriques \"Courantes\" sont celles qui sont le plus utilisées (>2%).\n" +
      "Les rubriques \"Importantes\" sont celles qui drainent les plus gros montants (>2%).\n" +
      "Les rubriques dites \"clôturées\" sont cumulées en une seule suivant la position\n" +
      "du sélecteur \"Toutes rubriques\" en bas à droite de l'écran.\n" +
      "Si vous double-cliquez sur le nom d'une rubrique dans la table,\n" +
      "Galdator vous affiche automatiquement les mouvements concernées.\n";

    return help;
  }
}
