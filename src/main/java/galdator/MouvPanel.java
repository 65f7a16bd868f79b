/*
 * Builds the movement-viewing screen: a control bar on top, and below it a scroll pane around the
 * table supplied by galdator.data. The bar passes each user choice straight to galdator.data.
 * Filter text on Enter goes to setFiltre, and the arrow keys or the two painted arrow buttons ask
 * next for the previous or following match. The sort combo index goes to selectModeTri, and the
 * rubrique radio buttons and combo go to selectRubrique. selectionne runs its own cyclic search
 * over the table's label column, resume brings the radio buttons and combo back in line with
 * galdator.data.selectionRub, and scrolling to the selected row is queued on the Swing event
 * thread.
 */
package galdator;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public
class MouvPanel extends JPanel {
  
  /**
   * certaines is enabled only by resume when several rubriques are selected; une stands for the
   * single rubrique shown in the combo.
   */
  private JRadioButton toutes, certaines, une;
  protected JTextField filtre;
  /**
   * galdator.data must already exist when the constructor runs, because both sub-panels read from
   * it while being built.
   */
  private Galdator galdator;
  
  public MouvPanel(Galdator o) {
    galdator = o;
    setLayout(new BorderLayout());
    add("North", getControlPanel());
    add("Center",getTablePanel());
    setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
  }
  
  
  private JPanel getTablePanel() {
    JPanel p = new JPanel(new BorderLayout());
    // The table belongs to galdator.data; this panel only wraps it in a scroll pane.
    JScrollPane sc = new JScrollPane(galdator.data.getTable());
    p.add("Center", sc);
    return p;
  }
  
  private static String TIP = "<html>Saisir un mot cl\u00e9 ou un montant puis valider par ENTREE<br>pour filtrer les mouvements,<br>ou utiliser les fl\u00eaches pour visualiser la prochaine occurence<br>parmi les mouvements courants<br>Exemples: <i>cotisation, 110\u20ac, >12000, ~45\u20ac</i></html>";
  private static final Color GREY = new Color(190,211,231);
  private static final Cursor CURSHAND = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
  private static final Cursor CURSEDIT = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
  
  /**
   * Text field that paints two arrow buttons over its right end, each z = height-4 pixels wide;
   * the left box is up and the right box is down.
   */
  class JFiltre extends JTextField {
    
    public JFiltre() {
      super();
      this.setBorder(BorderFactory.createLineBorder(Color.gray));
      this.setToolTipText(TIP);
      this.setMargin(new Insets(0,0,0,0));
      this.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            String s = ((JFiltre)e.getSource()).getText();
            // Enter applies the whole text as the filter.
            galdator.data.setFiltre(s);
          }
        });
      this.addKeyListener(new KeyListener() {
          public void keyTyped(KeyEvent e) { }
          // Handled on key release: down asks for the next match (1), up for the previous one
          // (-1).
          public void keyReleased(KeyEvent e) {
            int code = e.getKeyCode();
            if (code==KeyEvent.VK_DOWN || code==KeyEvent.VK_UP) {
              galdator.data.next(((JFiltre)e.getSource()).getText(),
                                code==KeyEvent.VK_DOWN?1:-1);
            }
          }
          public void keyPressed(KeyEvent e) { }
        });
      this.addMouseListener(new MouseListener() {
          public void mouseReleased(MouseEvent e) {
            // Clicks are placed by x only, using the same zones the painting draws.
            if (inUp(e.getX()))
              galdator.data.next(((JFiltre)e.getSource()).getText(),-1);
            else if (inDown(e.getX()))
              galdator.data.next(((JFiltre)e.getSource()).getText(),1);
          }
          public void mousePressed(MouseEvent e) {
          }
          public void mouseExited(MouseEvent e) { }
          public void mouseEntered(MouseEvent e) { }
          public void mouseClicked(MouseEvent e) { }
        });
      
      this.addMouseMotionListener(new MouseMotionListener() {
          public void mouseMoved(MouseEvent e) {
            // Shows the hand cursor over the arrow boxes and the text cursor elsewhere.
            setCursor(inUp(e.getX()) || inDown(e.getX())
                      ? CURSHAND : CURSEDIT);
          }
          public void mouseDragged(MouseEvent e) {
          }
        });
      
    }
    /**
     * The up box is the open interval (w-2z, w-z); at the preferred 180x23 size z is 19, so x runs
     * from 143 to 160.
     */
    private boolean inUp(int x) {
      int w = this.getWidth();
      int z = this.getHeight()-4;
      if (x>w-2*z && x<w-z) return true;
      return false;
    }
    
    /**
     * The down box is the open interval (w-z, w); at 180 wide, x runs from 162 to 179.
     */
    private boolean inDown(int x) {
      int w = this.getWidth();
      int z = this.getHeight()-4;
      if (x>w-z && x<w) return true;
      return false;
    }
    
    public Dimension getPreferredSize() { return new Dimension(180,23); }
    
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D)g;
      int w = getWidth();
      int h = getHeight();
      // The gradient, the separator lines and the arrows all use the same z as inUp and inDown, so
      // the drawn boxes match the clickable zones.
      int z = h-4;
      GradientPaint gp = new GradientPaint(new Point(0,0),Color.white,new Point(0,h),GREY,true);
      g2.setPaint(gp);
      g2.fillRect(w-2*z,0,2*z,h);
      g2.setPaint(null);
      g.setColor(Color.gray);
      g.drawLine(w-2*z,0,w-2*z,h);
      g.drawLine(w-z,0,w-z,h);
      g.setColor(Color.black);
      // sens 1 draws the up arrow in the left box, and -1 draws the down arrow in the right box.
      drawArrow(g2, w-2*z+z/2,h,1);
      drawArrow(g2, w-z+z/2,h,-1);
    }
    
    /**
     * Draws a two-stroke chevron centred on x. For sens 1 the tip is 3 pixels above the base, and
     * for -1 it is below. The base is shifted by sens, so sens 1 puts the base at h/2+1 and the
     * tip at h/2-2, and -1 puts the base at h/2-1 and the tip at h/2+2.
     */
    private void drawArrow(Graphics2D g, int x, int h, int sens) {
      g.setStroke(new BasicStroke(2));
      g.drawLine(x+sens*3, sens+h/2, x, sens+h/2-(sens*3));
      g.drawLine(x-sens*3, sens+h/2, x, sens+h/2-(sens*3));
    }
    
  }
  
  private JPanel getControlPanel() {
    JPanel general = new JPanel(new BorderLayout());
    JPanel p = new JPanel();
    JLabel l = new JLabel("Filtre");
    l.setToolTipText(TIP);
    p.add(l);
    ButtonGroup g = new ButtonGroup();
    filtre = new JFiltre();
    p.add(filtre);
    general.add("West",p);
    p = new JPanel();
    l = new JLabel("Tri");
    l.setToolTipText("Tri des mouvements");
    p.add(l);
    // The selected index is passed on as the sort mode, so the order of these entries defines the
    // mode numbering.
    JComboBox<String> cb = new JComboBox<>(new String[]{"Chronologique",
                                                        "Ordre de Saisie",
                                                        "Par valeurs",
                                                        "Sel. relev\u00e9 banc.",
                                                        "Sel. fusion"});
    cb.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          galdator.data.selectModeTri(((JComboBox<?>)e.getSource()).getSelectedIndex());
        }
      });
    p.add(cb);
    general.add("Center",p);
    p = new JPanel();
    l = new JLabel("Rubrique");
    l.setToolTipText("Rubriques visibles");
    p.add(l);
    g = new ButtonGroup();
    JRadioButton r;
    toutes = r = new JRadioButton("Toutes");
    r.setSelected(true);
    r.setToolTipText("Toutes les rubriques");
    r.setMargin(new Insets(0,0,0,0));
    // Toutes lifts the rubrique restriction by passing null.
    r.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          galdator.data.selectRubrique((Rubrique)null);
        }
      });
    g.add(r);
    p.add(r);
    certaines = r = new JRadioButton("Certaines");
    r.setEnabled(false);
    r.setMargin(new Insets(0,0,0,0));
    g.add(r);
    p.add(r);
    une = r = new JRadioButton();
    r.setToolTipText("La rubrique d\u00e9sign\u00e9e");
    r.setMargin(new Insets(0,0,0,0));
    g.add(r);
    p.add(r);
    // Entry 0 of the shared combo stands for no single rubrique, so null is looked up for it.
    galdator.data.listRub.comboGeneral.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String s;
          if (galdator.data.listRub.comboGeneral.getSelectedIndex()==0)
            s = null;
          else
            s = (String)galdator.data.listRub.comboGeneral.getSelectedItem();
          galdator.data.selectRubrique(galdator.data.listRub.getRubrique(s));
        }
      });
    p.add(galdator.data.listRub.comboGeneral);
    general.add("East",p);
    return general;
  }
  
  
  
  /**
   * Looks for a row whose label column contains s, ignoring case, then selects it and queues a
   * scroll to it. Each row is visited at most once, wrapping at both ends, and the row already
   * selected is checked last. flagNext 1 steps toward lower row indices, -1 toward higher ones,
   * and 0 starts at the last row going upward. Returns false when nothing matches or the table has
   * no rows.
   */
  protected boolean selectionne(String s, int flagNext) {
    s = s.toLowerCase();
    int sel = galdator.data.table.getSelectedRow();
    // Swaps the sign so that sens becomes the row step: flagNext 1 becomes -1, and -1 becomes 1.
    if (flagNext == -1) flagNext = 1; else if (flagNext == 1) flagNext = -1;
    int sens = flagNext;
    // With sel at -1 and a step of -1, the first move gives -2, which wraps to n-1, so the search
    // begins at the last row.
    if (flagNext == 0) { sel = -1; sens = -1; }
    int n = galdator.data.table.getRowCount();
    // Example with 4 rows, row 2 selected and a step of 1: rows 3, 0, 1 and 2 are checked in that
    // order. With no selection, getSelectedRow gives -1, so the same step checks rows 0 to 3.
    for (int i=0; i<n; i++) {
      sel += sens;
      if (sel==n) sel = 0;
      else if (sel<0) sel = n-1;
      String val = (String)galdator.data.table.getValueAt(sel,Mouvement.LIBELLE);
      if (val.toLowerCase().indexOf(s)>=0) {
        galdator.data.table.setRowSelectionInterval(sel,sel);
        showCurrentSelection();
        return true;
      }
    }
    return false;
  }
  
  protected void unselectionne() {
    galdator.data.table.getSelectionModel().clearSelection();
  }
  
  /**
   * One reusable task, queued through invokeLater, so the scroll runs on the event thread after
   * the current event has been handled.
   */
  Runnable doScroll = new Runnable() {
      public void run() { showCurrentSelectionSuite(); }
    };
  
  protected void showCurrentSelection() {
    try { SwingUtilities.invokeLater(doScroll); }
    catch (Exception e) { }
  }
  
  private void showCurrentSelectionSuite() {
    int sel = galdator.data.table.getSelectedRow();
    // Scrolls only when a row is selected, using the rectangle of that row's first cell with its
    // spacing included.
    if (sel >= 0)
      galdator.data.table.scrollRectToVisible(galdator.data.table.getCellRect(sel, 0, true));
  }
  
  
  /**
   * Mirrors galdator.data.selectionRub in the controls. A null selection picks Toutes and resets
   * the combo to entry 0. Any count other than one, zero included, enables Certaines and shows the
   * labels joined by ", " as its tooltip. Exactly one picks the unnamed button and shows that
   * rubrique's label in the combo.
   */
  protected void resume() {
    Rubrique[] r = galdator.data.selectionRub;
    if (r == null) {
      certaines.setToolTipText("");
      certaines.setEnabled(false);
      toutes.setSelected(true);
      // The combo can still be empty, and selecting index 0 in an empty JComboBox throws.
      if (galdator.data.listRub.comboGeneral.getItemCount() > 0)
        galdator.data.listRub.comboGeneral.setSelectedIndex(0);
    }
    else if (r.length != 1) {
      certaines.setEnabled(true);
      certaines.setSelected(true);
      StringBuffer s = new StringBuffer();
      for (int i=0; i<r.length; i++) {
        if (i>0) s.append(", ");
        s.append(r[i].getLib());
      }
      certaines.setToolTipText(s+"");
      if (galdator.data.listRub.comboGeneral.getItemCount() > 0)
        galdator.data.listRub.comboGeneral.setSelectedIndex(0);
      return;
    }
    else {
      certaines.setToolTipText("");
      certaines.setEnabled(false);
      une.setSelected(true);
      galdator.data.listRub.comboGeneral.setSelectedItem(galdator.data.selectionRub[0].getLib());
    }
  }
  
  /**
   * Shows the fixed French help text for this screen in a modal message dialog.
   */
  protected void help() {
    JOptionPane.showMessageDialog(this,
                                  "Vous \u00eates dans le formulaire de visualisation des mouvements.\n"+
                                  "Seuls les mouvements concern\u00e9s par la p\u00e9riode indiqu\u00e9e en haut de l'\u00e9cran\n"+
                                  "sont affich\u00e9s."+
                                  "\n\n"+
                                  "Vous pouvez d'autre part restreindre les mouvements visibles\n"+
                                  "gr\u00e2ce au bandeau de contr\u00f4le situ\u00e9 au-dessus de la table.\n"+
                                  "Le \"Filtre\" permet d'indiquer un mot, ou partie de mot que le libell\u00e9\n"+
                                  "du mouvement doit contenir pour \u00eatre retenu. Il est \u00e9galement possible d'indiquer\n"+
                                  "un montant \u00e9ventuellement pr\u00e9c\u00e9d\u00e9 du signe >, < ou ~.\n"+
                                  "\n"+
                                  "Vous pouvez \u00e9galement vous restreindre \u00e0 une seule rubrique au moyen\n"+
                                  "du menu d\u00e9roulant tout \u00e0 droite du bandeau de contr\u00f4le."+
                                  "\n\n"+
                                  "L'ordre d'affichage peut \u00eatre contraint, chronologiquement, en fonction\n"+
                                  "de l'ordre de saisie, en fonction de la valeur du montant ou encore d'abord\n"+
                                  "les mouvements \"marqu\u00e9s\" puis les autres."+
                                  "\n\n"+
                                  "Toutes les cellules de la table peuvent \u00eatre modifi\u00e9es.\n"+
                                  "Un mouvement sera supprim\u00e9 si son montant est modifi\u00e9 \u00e0 z\u00e9ro."+
                                  "\n\n"+
                                  "La somme des mouvements s\u00e9lectionn\u00e9s dans la table s'affiche dans la calculette\n"+
                                  "tout en bas de l'\u00e9cran. Ctrl-A permet de s\u00e9lectionner tous les mouvements\n"+
                                  "de la table.\n"
                                  );
  }
  
}
