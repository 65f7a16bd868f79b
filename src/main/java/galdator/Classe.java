/*
 * Builds and shows a summary table of the headings (rubriques) of one class. resumeData walks the
 * global heading list and keeps only this class. It sums every balance into total and pools closed
 * headings into one synthetic row. It then builds SimpleRub rows that carry sign-corrected
 * balances, a monthly average, a trend and a share of the total. The class is its own table model:
 * createSoldeTable binds a JTable to it and adds renderers and mouse handlers that hand off to
 * views in galdator. rub stays null until resume or resumeData has run once. Each later rebuild
 * carries check marks over to the new rows.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

//*************** AbstractTableModel
public class Classe extends AbstractTableModel {

    /**
     * Label of the synthetic row that pools the balances of hidden closed headings.
     */
    protected static final String CLOTURE = "Rub.clôturées";

    /**
     * Model column indices; getValueAt, getColumnName and the renderer setup all switch on them,
     * so they must follow the order of WIDTH.
     */
    static final int LIBELLE = 0, TENDANCE = 1, POURCENT = 2, MOYMENS = 3, SOLDE = 4;
    /**
     * Also fixes the column count through getColumnCount; the widths add up to 250, the preferred
     * viewport width.
     */
    static final int[] WIDTH = new int[]{90, 15, 15, 50, 80};     // Largeur des colonnes
    static final int HEIGHT = 125;      // Hauteur de la vue

    /**
     * Class code, compared with Rubrique.GAIN and Rubrique.DEPENSE to choose the sign and the
     * arrow colours.
     */
    protected int classe;               // Classe de cette vue  
    /**
     * Replaced wholesale by resumeData on each rebuild.
     */
    protected SimpleRub[] rub;          // Liste des rubriques de la classe (avec la rubrique de clôture)
    /**
     * Created once and reused: each rebuild only replaces its solde.
     */
    protected Rubrique rubClot;         // Rubrique spéciale pour isoler les rubriques clôturées
    /**
     * Raw sum over every heading of the class, closed ones included, never sign-inverted; it is
     * the divisor for each row's share.
     */
    protected Solde total;              // Solde de la classe

    protected Galdator galdator;
    protected JTable table;

    /**
     * Percent format with one decimal place.
     */
    static DecimalFormat PFMT = new DecimalFormat("0.0%");

    /**
     * *************************** Constructeur
     */
    public Classe(Galdator galdator, int classe) {
        this.galdator = galdator;
        this.classe = classe;
        total = new Solde();
        rubClot = new Rubrique(galdator);
        rubClot.setLib(CLOTURE);
        // High order value offset by the class, so that this row sorts after the ordinary
        // headings.
        rubClot.setOrdre(10000 + classe);   // Pour être mis à la fin
        rubClot.setClasse(classe);
    }

    protected SimpleRub[] getRub() {
        return rub;
    }

    protected int getClasse() {
        return classe;
    }

    protected int getNbRub() {
        return rub.length;
    }

    /**
     * Returns 0 before the first rebuild instead of reading a null array.
     */
    protected int getNbRubChecked() {
        int n = 0;
        if (rub == null) {
            return 0;
        }
        for (SimpleRub r : rub) {
            if (r.checked) {
                n++;
            }
        }
        return n;
    }

    protected Rubrique getRubClot() {
        return rubClot;
    }

    /**
     * Stops at the first row flagged as the closed-headings row and tells whether it is checked
     * for either use; with no such row, or an empty array, it answers false.
     */
    protected static boolean getFlagClotCheck(SimpleRub[] rubs) {
        for (int i = 0; i < rubs.length; i++) {
            if (rubs[i].flagClot) {
                if (rubs[i].checked || rubs[i].checkedResultat) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

//--------------- Construction des données
    private void resumeData() {
// Passe en revue la liste de toutes les rubriques de la classe pour regrouper les rubriques clôturées.
// Fait le total. Calcul la part en % dans le total.
        Solde montantClot = new Solde();
        // Turns the inclusive span between the period bounds into months of 30.5 units, e.g.
        // bounds 0 and 60 give 61 / 30.5 = 2.0, so a balance of 300 averages 150.
        double duree = (galdator.periode.getFin() - galdator.periode.getDebut() + 1) / 30.5;

        // Balances are recomputed for the current period first, so that the getRealSolde reads
        // below match it.
        galdator.data.listRub.computeSolde(galdator.periode);
        Vector<Rubrique> v = new Vector<Rubrique>(100);
        Iterator<Rubrique> it = galdator.data.listRub.iterator();
        Rubrique r = null;
        Solde x;

        // resume can run many times, so the total is reset here, or else it would keep adding up.
        total.clearSolde();         // Pour mise à jour
        while (it.hasNext()) {
            r = it.next();
            if (r.getClasse() != classe) {
                continue;
            }

            // Every heading of the class counts in the total, shown or not. Closed ones are hidden
            // unless all headings are set visible, and their balances go into montantClot.
            x = r.getRealSolde();
            total.incSolde(x);
            if (galdator.data.isAllRubVisible() || !r.isClot()) {
                v.addElement(r);
            } else {
                montantClot.incSolde(x);
            }
        }

        // Residues of 0.009 or less count as zero, so the synthetic row is added, last, only when
        // the closed headings still hold a real balance.
        if (Math.abs(montantClot.getSolde()) > 0.009) {      // Si des rubriques clôturées avec un solde non nul
            rubClot.solde = montantClot;
            v.addElement(rubClot);
        }

        SimpleRub[] nrub = new SimpleRub[v.size()];

        it = v.iterator();
        for (int i = 0; it.hasNext(); i++) {
            r = it.next();
            nrub[i] = new SimpleRub(r);
            nrub[i].solde = new Solde(r.getRealSolde());
            // isNeg is true only for the gain class, whose balances and average are shown with the
            // opposite sign of the stored values.
            if (isNeg()) {
                nrub[i].solde.inverse();
            }
            nrub[i].soldeM = new Solde(r.getRealSoldeM());
            if (isNeg()) {
                nrub[i].soldeM.inverse();
            }
            // The share divides the raw balance by the raw total, so the signs cancel: 250 of 1000
            // gives 0.25. A total within 0.001 of zero gives 0 rather than a division.
            double x1 = r.solde.getSolde();
            nrub[i].moyenne = new Montant((isNeg() ? -x1 : x1) / duree);
            nrub[i].tendance = r.getTendance();
            try {
                nrub[i].pourcent = Math.abs(getTotal()) > 0.001 ? x1 / getTotal() : 0;
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        // With the default sort the rows keep the list order, with the closed row last. Any other
        // sort uses the comparator chosen in SimpleRub.
        if (SimpleRub.TRI != SimpleRub.DEFAUT) {
            Arrays.sort(nrub, SimpleRub.getComparator());
        }

        // Check marks are copied from the previous rows before rub is replaced.
        if (rub != null) {
            transposeChecked(rub, nrub);
        }
        rub = nrub;
        // Signals a full change, because the number of rows may differ.
        fireTableDataChanged();
    }

    // Reporte les cases cochées des rubriques communes avant et après refonte de la liste
    private void transposeChecked(SimpleRub[] oldRubs, SimpleRub[] newRubs) {
        for (int i = 0; i < oldRubs.length; i++) {
            boolean flagClot = oldRubs[i].flagClot;
            for (int j = 0; j < newRubs.length; j++) {
                if (!flagClot) {
                    if (oldRubs[i].lib.equals(newRubs[j].lib)) {
                        newRubs[j].checked = oldRubs[i].checked;
                        newRubs[j].checkedResultat = oldRubs[i].checkedResultat;
                        break;
                    }
                } else if (newRubs[j].flagClot) {
                    newRubs[j].checked = oldRubs[i].checked;
                    newRubs[j].checkedResultat = oldRubs[i].checkedResultat;
                    break;
                }
            }
        }
    }

    /**
     * Binds a JTable to this model and sizes its viewport to the summed widths by HEIGHT. It sets
     * a renderer and width for each column and adds click and hover handlers.
     */
    protected JTable createSoldeTable() {
// Créé et rend la table associée à la classe.

        table = new JTable(this);
        int w = 0;
        for (int i = 0; i < WIDTH.length; i++) {
            w += WIDTH[i];
        }
        table.setPreferredScrollableViewportSize(new Dimension(w, HEIGHT));

// Créé les renderers qui seront associés aux colonnes
        MyRenderer cr1 = new MyRenderer(Font.PLAIN, SwingConstants.RIGHT, this, null, null, null, galdator);
        MyRenderer cr2 = new MyRenderer(Font.BOLD, SwingConstants.RIGHT);
        // The flag is true for every class except expenses. With it, a falling trend paints red;
        // without it, for expenses, a rising trend paints red.
        TendanceRenderer tr = new TendanceRenderer(classe != Rubrique.DEPENSE);
        RepartitionRenderer rr = new RepartitionRenderer();
        table.getColumnModel().getColumn(TENDANCE).setCellRenderer(tr);
        table.getColumnModel().getColumn(POURCENT).setCellRenderer(rr);
        table.getColumnModel().getColumn(MOYMENS).setCellRenderer(cr1);
        table.getColumnModel().getColumn(SOLDE).setCellRenderer(cr2);
        table.getColumnModel().getColumn(LIBELLE).setPreferredWidth(WIDTH[LIBELLE]);
        table.getColumnModel().getColumn(TENDANCE).setPreferredWidth(WIDTH[TENDANCE]);
        table.getColumnModel().getColumn(POURCENT).setPreferredWidth(WIDTH[POURCENT]);
        table.getColumnModel().getColumn(MOYMENS).setPreferredWidth(WIDTH[MOYMENS]);
        table.getColumnModel().getColumn(SOLDE).setPreferredWidth(WIDTH[SOLDE]);

        // A single click shows the sum of the selected rows. A double click opens the trend view,
        // the share view or the movements, depending on the column.
        table.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int col = table.columnAtPoint(e.getPoint());
                    int row = table.rowAtPoint(e.getPoint());
                    if (col == TENDANCE) {
                        showEvolution(row);
                    } else if (col == POURCENT) {
                        showRepartition(row);
                    } else {
                        showMouv(row);
                    }
                } else {
                    info();
                }
            }

        });
        // Hovering sets a tooltip from the trend or share column, and clears it over the other
        // columns.
        table.addMouseMotionListener(new MouseMotionListener() {

            public void mouseDragged(MouseEvent e) {
            }

            public void mouseMoved(MouseEvent e) {
                int col = table.columnAtPoint(e.getPoint());
                int row = table.rowAtPoint(e.getPoint());
                if (col == TENDANCE) {
                    setToolTipTendance(table, row);
                } else if (col == POURCENT) {
                    setToolTipPourcent(table, row);
                } else {
                    setToolTip(table, "");
                }
            }

        });
        return table;
    }

    private void setToolTipPourcent(JTable table, int row) {
        SimpleRub r = getRub()[row];
        double x = r.pourcent;
        // Rounds to two decimals of a percent: 0.12345 × 10000 = 1234.5, rounded to 1235, divided
        // by 100 gives 12.35%.
        String s = "<html><b>"
                + Math.round(x * 10000) / (double) 100
                + "%</b></html>";
        setToolTip(table, s);
    }

    private void setToolTipTendance(JTable table, int row) {
        SimpleRub r = getRub()[row];
        double x = r.rub.getTendance();
        // A trend of 0 means no data, so the tooltip is cleared.
        if (x == 0) {
            setToolTip(table, "");
            return;
        }
        String duree = r.rub.getDureeTendance() > 365 ? "à l'an dernier" : "au mois dernier";
        // The trend is a ratio: 1.25 shows +25% and 0.8 shows -20%. The sign comes from whether
        // the ratio is below 1.
        String s = "<html><b>"
                + (x - 1 < 0 ? "-" : "+")
                + Math.abs(100 - Math.round(x * 100))
                + "%</b> par rapport "
                + duree
                + "</html>";
        setToolTip(table, s);
    }

    /**
     * Keeps the last tip, so that the same text is not set again on each mouse move.
     */
    private String otip = "";    // Dernier tip affiché

    private void setToolTip(JTable table, String tip) {
        if (tip.equals(otip)) {
            return;
        }
        table.setToolTipText(tip);
        otip = tip;
    }

    /**
     * Sums the sign-corrected balances of the selected rows and shows the result in
     * galdator.calcul.
     */
    protected void info() {
        int[] sel = table.getSelectedRows();
        Solde total = new Solde();
        for (int i = 0; i < sel.length; i++) {
            SimpleRub r = rub[sel[i]];
            total.incSolde(r.solde);
        }
        galdator.calcul.setText("" + total);
    }

    /**
     * Searches the labels for s, ignoring case, and wraps at both ends. flagNext 0 starts from row
     * 0, and +1 or -1 moves forward or back from the current selection. With 5 rows, row 4 and +1
     * the next row tried is 0. With no selection and -1, it starts from the last row. Each row is
     * tried once, and the current row is tried last.
     */
    protected boolean selectionne(String s, int flagNext) {
        s = s.toLowerCase();
        int sel = table.getSelectedRow();
        int sens = flagNext;
        if (flagNext == 0) {
            sel = -1;
            sens = +1;
        }
        int n = table.getRowCount();

        for (int i = 0; i < n; i++) {
            sel = sel + sens;       // rotation
            if (sel == n) {
                sel = 0;
            } else if (sel < 0) {
                sel = n - 1;
            }
            String val = (String) table.getValueAt(sel, LIBELLE);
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

    // Scroll de la selection
    Runnable doScroll = new Runnable() {

        public void run() {
            showCurrentSelectionSuite();
        }
    };

    protected void showCurrentSelection() {
        try {
            // The scroll waits on the event queue, so it runs after the selection change has been
            // handled.
            SwingUtilities.invokeLater(doScroll);
        } catch (Exception e) {
        }
    }

    private void showCurrentSelectionSuite() {
        int sel = table.getSelectedRow();
        if (sel < 0) {
            return;
        }
        table.scrollRectToVisible(table.getCellRect(sel, 0, true));
    }

    protected void showMouv(int row) {
        // getValueAt gives null for a row past the end, and then nothing is opened.
        Object o = getValueAt(row, LIBELLE);
        if (o == null) {
            return;
        }
        galdator.selectRubrique(o);
    }

    protected void showEvolution(int row) {
        SimpleRub r = getRub()[row];
        galdator.selectRubEvolution(r);
    }

    protected void showRepartition(int row) {
        SimpleRub r = getRub()[row];
        // The highlight is set before the share view is chosen, so that the view can show it.
        Analyse.setRubHighlighted(r);
        galdator.selectRubRepartion(r);
    }

    /**
     * Rebuilds the rows. When a table exists it refreshes the rows and rewrites the balance column
     * header, which shows the class total and changes with each rebuild.
     */
    public void resume() {
        resumeData();
        if (table == null) {
            return;
        }
        fireTableRowsUpdated(0, getRowCount() - 1);
        table.repaint();
        {
            // Turns the model index into a view index, in case the user has moved columns.
            int col = table.convertColumnIndexToView(getSoldeIndex());
            TableColumn column = table.getColumnModel().getColumn(col);
            String colName = getColumnName(getSoldeIndex());
            column.setHeaderValue(colName);
            table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(Font.BOLD));
            table.getTableHeader().repaint();
        }
    }

    /**
     * Subclasses with another column layout return their own balance column, so that resume
     * rewrites the right header.
     */
    protected int getSoldeIndex() { // Peut être ainsi surchargé
        return SOLDE;
    }

    protected JPanel getSoldePanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.add(new JScrollPane(createSoldeTable()), BorderLayout.CENTER);
        return p;
    }

    protected double getTotal() {
        return total.getSolde();
    }

    protected boolean isNeg() {
        if (classe == Rubrique.GAIN) {
            return true;
        }
        return false;
    }

//--------------- AbstractTableModel    
    public Class<?> getColumnClass(int col) {
        switch (col) {
            case TENDANCE:
            case POURCENT:
                return Double.class;
        }
        return Object.class;
    }

    public String getColumnName(int col) {
        switch (col) {
            case LIBELLE:
                return Rubrique.getFullClasse(classe) + " :";
            case TENDANCE:
                return "";
            case POURCENT:
                return "%";
            case MOYMENS:
                return "Moy.Mens.";
            // The header of the balance column shows the class total, inverted for the gain class
            // like the rows.
            case SOLDE: {
                Solde x = new Solde(total);
                if (isNeg()) {
                    x.inverse();
                }
                return "" + x;
            }
        }
        return null;
    }

    public int getRowCount() {
        return rub.length;
    }

    public int getColumnCount() {
        return WIDTH.length;
    }

    public Object getValueAt(int row, int col) {
        // Rows past the end give null, which showMouv tests for.
        if (row > getRowCount() - 1) {
            return null;
        }
        switch (col) {
            case LIBELLE:
                return rub[row].lib;
            case TENDANCE:
                return Double.valueOf(rub[row].tendance);
            case POURCENT:
                return Double.valueOf(rub[row].pourcent);
            case MOYMENS:
                return rub[row].moyenne.getRound();
            case SOLDE:
                return rub[row].solde.toString();
        }
        return null;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public void setValueAt(Object value, int row, int col) {
    }

//--------------- TableCellRenderer pour flèches de tendance. Redessine la cellule...
    static int[][] FE = {
        {1, 9, 4},
        {1, 9, 5},
        {1, 9, 6}
    },
            FH = {
                {7, 7, 2},
                {7, 8, 3},
                {0, 9, 4},
                {0, 10, 5},
                {0, 9, 6},
                {7, 8, 7},
                {7, 7, 8}
            },
            FV = {
                {4, 6, 0},
                {4, 6, 1},
                {4, 6, 2},
                {4, 6, 3},
                {4, 6, 4},
                {4, 6, 5},
                {4, 6, 6},
                {2, 8, 7},
                {3, 7, 8},
                {4, 6, 9},
                {5, 5, 10}
            },
            FT = {
                {2, 2, 1},
                {1, 3, 2},
                {2, 4, 3},
                {3, 5, 4},
                {4, 6, 5},
                {9, 9, 5},
                {5, 9, 6},
                {6, 9, 7},
                {6, 9, 8},
                {5, 9, 9}
            };

    /**
     * One instance paints every trend cell. getTableCellRendererComponent stores the cell's value
     * just before painting, so paintComponent uses the ratio of the cell being drawn.
     */
    class TendanceRenderer extends DefaultTableCellRenderer {

        private double tendance = 0;
        private boolean neg = false;

        TendanceRenderer(boolean n) {
            super();
            neg = n;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof Double) {
                tendance = ((Double) value).doubleValue();
            }
            return cell;
        }

        private void drawFleche(Graphics g, int[][] fleche, boolean haut, int x, int y) {
            for (int i = 0; i < fleche.length; i++) {
                int[] seg = fleche[i];
                // Each segment is a horizontal line from seg[0] to seg[1] at row y + seg[2]. With
                // haut the row is mirrored as 12 minus that value, so the same table draws upward.
                int y1 = haut ? 12 - (y + seg[2]) : y + seg[2];
                g.drawLine(x + seg[0], y1, x + seg[1], y1);
            }
        }

        public void paintComponent(Graphics g) {
            if (tendance == 0) {
                return;
            }    // pas d'information
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            // A ratio of exactly 1.0 is black. The other colour depends on the direction and on
            // neg.
            g.setColor(tendance == 1.0 ? Color.black
                    : neg && tendance < 1.0 || !neg && tendance > 1.0
                    ? Color.red
                    : Util.GREEN);
            int x = getWidth() / 2 - 7;
            // Thresholds go from largest to smallest, so the first match wins. For example 1.3
            // takes the branch above 1.1, and 0.95 takes the one above 1/1.1 ≈ 0.909.
            if (tendance > 2.0) {             // deux flèches hautes
                drawFleche(g, FV, true, x - 2, 1);
                drawFleche(g, FV, true, x + 6, 1);
            } else if (tendance > 1.5) {      // une haute
                drawFleche(g, FV, true, x + 2, 1);
            } else if (tendance > 1.1) {      // haute de hauteur moitié
                drawFleche(g, FT, true, x, 0);
            } else if (tendance == 1.0) {             // horizontale
                drawFleche(g, FE, false, x + 2, 2);
            } else if (tendance > 1 / 1.1) {  // horizontale de hauteur moitié, en bas
                drawFleche(g, FH, false, x + 2, 2);
            } else if (tendance > 1 / 1.5) {  // horizontale inclinée vers le bas, en bas
                drawFleche(g, FT, false, x, 2);
            } else if (tendance > 1 / 2.0) {    // verticale en bas
                drawFleche(g, FV, false, x + 2, 1);
            } else {
                drawFleche(g, FV, false, x - 2, 1);
                drawFleche(g, FV, false, x + 6, 1);
            }
        }
    }

    /**
     * A bar shows the row's share of the class total, with a shared instance fed its value just
     * before painting, like the trend renderer.
     */
    class RepartitionRenderer extends DefaultTableCellRenderer {

        private double pourcent = 0;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof Double) {
                pourcent = ((Double) value).doubleValue();
            }
            return cell;
        }

        public void paintComponent(Graphics g) {
            if (pourcent == 0) {
                return;
            }    // pas d'information
            int w = getWidth();        // largeur totale
            int h = getHeight();

            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
            g.setColor(Color.green);
            // The fill width is proportional to the share: 0.25 of a 40-pixel cell fills 10
            // pixels.
            g.fillRect(0, 0, (int) (w * pourcent), h);
            g.setColor(Color.gray);
            // Short grey ticks at the half and the quarters help read the bar.
            g.drawLine(w / 2, h, w / 2, h - 1);     // repères de milieu et quarts
            g.drawLine(w / 4, h, w / 4, h - 2);
            g.drawLine(3 * w / 4, h, 3 * w / 4, h - 2);
            // Shares under 1% get a bar but no figure.
            if (pourcent < 0.01) {
                return;
            }
            g.setColor(Util.GREEN);
            g.setFont(Util.SMALL);
            // Rounded to a whole percent: 0.256 shows 26 %.
            String s = "" + (int) Math.round(pourcent * 100) + " %";
            g.drawString(s, w / 2 - g.getFontMetrics(Util.SMALL).stringWidth(s) / 2, h - 4);
        }
    }

}
