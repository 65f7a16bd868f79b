/*
 * Holds the accounting data in memory (movements, rubriques, account passwords, transfers and four
 * Classe summaries) and also acts as the Swing table model for the movements table. filtrage
 * rebuilds the displayed list mouv from listMouv using the period, an amount or text filter and
 * the selected rubriques. It then sorts the list, moves linked partners next to their native
 * movements, rebuilds the columns if the mode changed, and restores the previous row selection on
 * the Swing thread. The popup menu, cell edits and prefix completion change Mouvement objects,
 * mark the application modified, invalidate balances and call resume, which refreshes whichever
 * panels are visible. The binary save and read go through the lists in one fixed order, and
 * reading then resolves rubrique indexes into objects.
 */
package galdator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Donnees globales : contient les mouvements et le solde de chaque rubriques.
 */
public class Data extends AbstractTableModel implements KeyListener,ActionListener
   {
   // Les modes possibles de la table des mouvements
   static final int UNDEFINED = 0;           // mode pas encore determine
   /**
    * In this mode, columns 3 and 4 show the amount as debit or credit relative to the single
    * selected rubrique; see getValueAt and setValueAt.
    */
   static final int RESTREINT = 1;           // une seule rubrique selectionnee
   static final int TOTAL = 2;               // aucune ou plusieurs rubriques selectionnees

   protected ListMouv listMouv;              // Liste des mouvements
   protected ListRub listRub;                // Liste des rubriques
   protected ListMdp listMdp;                // Liste des mots de passe de Compte PC
   protected ListVir listVir;                // Liste des virements

   protected Classe bien;                    // Rubrique de type bien ou echange et valeur mobiliere (classe 1)
   protected Classe depense;                 // Rubrique de type depense (classe 2)
   protected Classe gain;                    // Rubrique de type gain (classe 3)
   protected Classe encours;                 // Rubrique de type d'en-cours (classe 4)

   /**
    * Row i of the JTable is element i of this list, and every row-based method reads
    * mouv.get(row). filtrage rebuilds the list and sortMouvement reorders it, so row indexes go
    * stale after either one runs.
    */
   protected ArrayList<Mouvement> mouv;     // La liste completement triee, filtree
   /**
    * null means no rubrique filter. A length of 1 switches the table to RESTREINT, and element 0
    * is then the reference rubrique that getValueAt, setValueAt, info and modifRubOrig use to
    * choose between debit and credit.
    */
   protected Rubrique[] selectionRub;        // une selection de rubrique(s) ou null
   /**
    * Stored already passed through maj, so it is compared against maj(label) and matching ignores
    * case and the common French accents.
    */
   private String selectionFiltre;           // une chaine de filtre ou null si aucun
   private Montant selectionFiltreMontant=null;  // un montant pour le filtre montant
   /**
    * One of '>', '<', '~' or '='; '~' accepts amounts strictly within 1% of selectionFiltreMontant
    * on either side.
    */
   private char testFiltreMontant='=';           // type de test pour le filtre montant
   protected JTable table;                   // Table affichee

   private JPopupMenu popup;                 // Menu de correction du mouvement
   private JMenu jiChangeRub;                // Menu de changement de rubrique (extrait de ListRub)
   private JMenuItem miAssoc;
   private JMenuItem miDissoc;
   private JMenuItem miVentil;
   private Galdator galdator;                     // L'application
   private boolean allRubVisible=false;      // Mode de montrae des rubriques
   /**
    * Starts as UNDEFINED, which matches neither real mode, so the first resumeTableStructure call
    * always installs the renderers and editors.
    */
   private int oldModeTable=UNDEFINED;       // Mode précedent de la table des mouvements
   /**
    * infoBis does nothing while this is non-null.
    */
   private String info=null;                 // Affichage temporaitre d'une info
   /**
    * memoCurrentSelection fills this before mouv is rebuilt or resorted; showCurrentSelectionSuite
    * then finds the same Mouvement objects at their new rows with Vector.contains, which uses
    * equals.
    */
   private Vector<Mouvement> currentSelection;// Liste des mouvements a selectionner lorsqu'un calcul automatique est fait
   /**
    * Recomputed by each filtrage over the whole listMouv, before the period test, so it reports
    * imports even when none are displayed.
    */
   private boolean flagImport=false;          // Vrai si des mouvements importees sont chargees
   /**
    * Text of the rubrique cell when editing began. editingStopped writes it back, and showLastRow
    * consumes it once to skip its scroll.
    */
   private String memoValue;                 // Sauvegarde de la valeur de la rubrique

   /**
    * Constructeur
    */
   public Data(Galdator galdator)
      {
      this.galdator=galdator;

      mouv       = new ArrayList<Mouvement>(30000);
      listMouv   = new ListMouv(galdator,30000);
      listRub    = new ListRub(galdator,200);
      listMdp    = new ListMdp(galdator,200);
      listVir    = new ListVir(galdator,200);

      bien       = new ClasseBienEchange(galdator,Rubrique.BIEN);
      depense    = new Classe(galdator,Rubrique.DEPENSE);
      gain       = new Classe(galdator,Rubrique.GAIN);
      encours    = new ClasseBienEchange(galdator,Rubrique.ENCOURS);

      selectionRub    = null;
      selectionFiltre = null;

      // The table uses this object as its model. The key listener makes keyReleased refresh the
      // total of the selected rows after keyboard navigation.
      table = new JTable(this);
      table.addKeyListener(this);

      // Initialisation du menu de validation de la saisie de mouvement
      JMenuItem ji;
      popup = new JPopupMenu();
      ji = new JMenuItem("Supprimer les mouvements sélectionnés...");
      ji.addActionListener(new ActionListener() {  public void actionPerformed(ActionEvent e) { supprimer();  } });
      popup.add(ji);
      // The associate, dissociate and split items are kept in fields so that showPopup can enable
      // each one from the selection at the time of the click.
      popup.add(miAssoc=ji = new JMenuItem("Associer les 2 mouvements sélectionnés")); 
      ji.addActionListener(new ActionListener() {  public void actionPerformed(ActionEvent e) { associer();  } });
      popup.add(miDissoc=ji = new JMenuItem("Dissocier le mouvement sélectionné")); 
      ji.addActionListener(new ActionListener() {  public void actionPerformed(ActionEvent e) { dissocier();  } });
      popup.add(miVentil=ji = new JMenuItem("Ventiler le mouvement sélectionné")); 
      ji.addActionListener(new ActionListener() {  public void actionPerformed(ActionEvent e) { ventiler();  } });
      // Disabled until resumeTableStructure enters RESTREINT, because modifRubOrig reads
      // selectionRub[0] and needs exactly one selected rubrique.
      popup.add(jiChangeRub=listRub.getPopup());            //Ajout du menu de changement de rubriques
      jiChangeRub.setEnabled(false);

      currentSelection=new Vector<Mouvement>(100);
      }

    /**
    *   Clic sur un popup de modification
    */

    public void actionPerformed(ActionEvent e)
       {
       // Any JMenuItem source is treated as a choice of rubrique, and its action command is passed
       // on as the rubrique label.
       if (e.getSource() instanceof JMenuItem)
          modifRubOrig(e.getActionCommand());    
       }         

   /**
    *  Changement de rubrique dans le popup (debit/credit suivant la rubrique originelle)
    */

   private void modifRubOrig(String lib)
      {
      int[] sel = table.getSelectedRows();
      if (sel.length==0)         // Aucun mouvement selectionne ?
         { 
         JOptionPane.showMessageDialog(galdator,"Vous devez sélectionner au préalable le ou les mouvements\nsur le(s)quel(s) vous allez opérer.\nPour cela, cliquer dessus en vous aidant éventuellement\nde la touche MAJ ou CTRL.","Attention",
                                       JOptionPane.WARNING_MESSAGE);
         return; 
         }

      // Only the first selected row decides the wording of the question, based on whether its
      // debit is the selected rubrique. The loop below decides the side again for each row.
      Mouvement m = mouv.get(sel[0]);
      // A movement with no debit rubrique stops the change silently.
      if (m.getDeb() == null) return;
      boolean flagOrig = (m.getDeb()==selectionRub[0]); 
      String or = flagOrig ? m.getDeb().getLib() : m.getCred().getLib();
      // or is the label of the side that holds the selected rubrique. For example, with selected
      // rubrique Bank and a movement debit Bank, credit Food, choosing Bank again does nothing,
      // while choosing Cash asks before replacing the debit.
      if (or.equals(lib)) return;               // On ne fait rien si la rubrique est actuellement la meme

      String s;
      if (sel.length==1)
         { m = mouv.get(sel[0]); s = "le mouvement \""+m.getLib()+"\"\nsoit "; }
      else s = "les "+sel.length+" mouvements sélectionnés\nsoient ";
      // JOptionPane.YES_OPTION and OK_OPTION are both 0, so answering Yes passes this test.
      if (JOptionPane.showConfirmDialog(galdator,"Voulez-vous réellement que\n" +
          s+(flagOrig ? "pris de" : sel.length==1 ? "envoyé sur":"envoyés sur")+" la rubrique \""+lib+"\"\n"+
          "plutôt que "+(flagOrig ? "de":"sur")+" la rubrique \""+or+"\" ?",
          "",JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) return;   // on s'arrete la

      Rubrique rub = listRub.getRubrique(lib);
      for (int i=0;i<sel.length;i++)
         {
         m = mouv.get(sel[i]);
         // Replaces, row by row, whichever side equals the selected rubrique. The debit is tested
         // first and the credit is the fallback.
         if (m.getDeb() == selectionRub[0])  m.setDeb(rub);
         else m.setCred(rub);
         }

      // Balances depend on rubrique assignment, so they are invalidated before resume recomputes
      // the panels.
      galdator.setSaveMode(Galdator.MODIF);
      listRub.unvalidateSolde();
      resume();
      }

   /**
    *  Suppression des mouvements en cours de selection
    */

   private void supprimer()
      {
      // All indexes are read from mouv before anything is removed, and removal touches listMouv
      // only, so the indexes stay valid through the loop.
      int[] sel = table.getSelectedRows();
      if (sel.length==0) return;             // Aucun mouvement selectionne ?

      String s;
      if (sel.length==1)
         { Mouvement m = mouv.get(sel[0]); s = "le mouvement \""+m.getLib()+"\" ?"; }
      else s = "les "+sel.length+" mouvements sélectionnés ?";
      if (JOptionPane.showConfirmDialog(galdator,"Voulez-vous réellement supprimer\n"+s,"",
          JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) return;   // on s'arrete la
      // The rows leave the displayed list only when resume calls filtrage, which happens when the
      // movements tab is selected.
      for (int i=0;i<sel.length;i++) 
         { Mouvement m = mouv.get(sel[i]); listMouv.remove(m); }
      galdator.setSaveMode(Galdator.MODIF);
      listRub.unvalidateSolde();
      resume();
      }
      
   /**
    *   Ventiler le mouvement selectionne
    */
   
   private void ventiler()
      {
      // The menu item is enabled only when exactly one row is selected, and getSelectedRow returns
      // that row.
      int sel = table.getSelectedRow();
      Mouvement m = mouv.get(sel);
      // The split itself happens in bilanPanel on the add tab, which receives the chosen movement.
      galdator.tabbedPane.setSelectedIndex(Galdator.AJOUT);
      galdator.setSaveMode(Galdator.MODIF);   // la part s'insère après un mouvement déjà enregistré
      galdator.bilanPanel.ventiler(null,m);
      }

   /**
    *  Supprimer le lien de mouvements
    */

   private void dissocier()
      {
      int[] sel = table.getSelectedRows();
      if (sel.length==0) return;             // Aucun mouvement selectionne ?
      // Each selected movement breaks its own link, and resume then redraws the list and totals.
      for (int i=0;i<sel.length;i++)
         { Mouvement m = mouv.get(sel[i]); m.dissocier(); }
      resume();
      }
      
    /**
     *  Associer 2 mouvements
     */
     
   private void associer()
      {
      int[] sel = table.getSelectedRows();
      if (sel.length!=2) return;             // Il faut exactement 2 mouvements selectionnes
      Mouvement m = mouv.get(sel[0]);
      Mouvement other = mouv.get(sel[1]);
      // The pair is rejected only when both movements have the same import flag and both report
      // isError.
      if (m.isImport()==other.isImport() && m.isError() && other.isError())
      	{ JOptionPane.showMessageDialog(galdator,"Association impossible.\nVous ne pouvez associer qu'avec un mouvement importé d'un fichier banquaire !");  return; }
      // Both movements must be unlinked, so a movement is never associated twice.
      if (m.mouvLnk==null && other.mouvLnk==null) { m.associer(other);  resume(); }
      else JOptionPane.showMessageDialog(galdator,"Association impossible.\nL'un des mouvements est déjà associé !");
      }

    /**
     * @return la table
     */

   protected JTable getTable()
      {
      return table;
      }
      
   /**
    * Montre le popup par clic droit
    */
    
   private void showPopup(int x,int y)
      {
      int n = table.getSelectedRowCount();             // Memo du nombre de mouvements selectionnes

			int rowNumber=table.rowAtPoint(new Point(x,y));

			// Ajoute la ligne cliquee a la selection
			ListSelectionModel model=table.getSelectionModel();
			// The clicked row is added to the current selection, not substituted for it, so a
			// right click extends a multi-selection made with CTRL or SHIFT.
			model.addSelectionInterval(rowNumber,rowNumber);
      n = table.getSelectedRowCount();             // Memo du nombre de mouvements selectionnes
      miAssoc.setEnabled(n==2);
      Mouvement m = mouv.get(rowNumber);
      // Dissociate is enabled for one selected linked row, or for two selected rows when the
      // clicked movement and its partner point at each other.
      miDissoc.setEnabled((n ==1 && m.mouvLnk != null) || 
      	(n==2 && m.mouvLnk != null && m.mouvLnk.mouvLnk==m));
      miVentil.setEnabled(n ==1);
      popup.show(table,x,y);
      }

   /**
    *  Initialise l'affichage (largeur des colonnes)
    */

   protected void init()
      {
      listRub.resumeComboBox();

      // Installe un ecouteur sur la table pour avoir le popup
      table.addMouseListener(new MouseAdapter()
         {
         public void mousePressed(MouseEvent e)
            {       
            // Only presses of the third (usually right) mouse button open the popup.
            if ((e.getModifiers() & e.BUTTON3_MASK)==0) return;
            showPopup(e.getX(),e.getY());
            }
         public void mouseReleased(MouseEvent e)
           {
            // Records the clicked cell in popRow and popCol, which become the target of the
            // rubrique completion.
            int col=popCol=table.columnAtPoint(e.getPoint());
            popRow=table.rowAtPoint(e.getPoint());
           // The test reduces to this: a click in column 3 always shows the total of the
           // selection, and so does column 4 in RESTREINT mode. Any other click shows the BIEN
           // balances of the clicked row through infoBis.
           if ((selectionRub==null || selectionRub.length!=1 || (col!=3 && col!=4)) && col!=3 ) infoBis(table.rowAtPoint(e.getPoint()));
           else info();
           }
         });
      // Chronological order is set before selectAll, whose filtrage sorts with the current
      // comparator and builds the first column structure.
      Mouvement.setModeTri(Mouvement.CHRONOLOGIQUE);
      selectAll();
      resumeTableStructure();
      }

  /**
   * @return le mode de table
   * column[3]=débit
   * column[4]=crédit
   * column[5]=Rubrique
   * 
   * Une rubrique est selectionnee
   *    RESTREINT
   * Aucune rubrique ou plusieurs rubriques sont selectionnees
   *    TOTAL
   */
   private int getModeTable()
      {
      // Une rubrique est selectionne
      return (selectionRub!=null && selectionRub.length==1) ? RESTREINT : TOTAL;
      }


   /**
    * Used for the amount columns; it paints the background from the movement and turns text red
    * when it starts with Mouvement.ARROW.
    */
   class RendererPerso extends DefaultTableCellRenderer
      {
      public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int col)
         {
         JLabel cell = (JLabel)super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
         // Only columns 3 and 4 are bold. The font is reset in every call because the same label
         // is reused for every cell.
         if (col==3 || col==4)
            cell.setFont(cell.getFont().deriveFont(Font.BOLD));
         else cell.setFont(cell.getFont().deriveFont(Font.PLAIN));
         cell.setHorizontalAlignment(SwingConstants.RIGHT);
         Mouvement m = mouv.get(row);
         cell.setBackground(m.getBackground(table,isSelected));
         cell.setForeground(Color.black);
         if (value instanceof String && ((String)value).startsWith(Mouvement.ARROW)) cell.setForeground(Color.red);
         return cell;
         }
      }
   /**
    * Check box for column 1. It is drawn only for unlinked movements that have a bank rubrique on
    * either side.
    */
   class RendererMarq extends JCheckBox implements TableCellRenderer
      {
       Component noDraw=new JPanel();
       RendererMarq()
          {
          super();
          setHorizontalAlignment(CENTER);
          }
       public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
          {
          Mouvement m = mouv.get(row);
          boolean bank = null!=m.getDeb() &&  m.getDeb().isBank() 
          	|| null!=m.getCred() && m.getCred().isBank();
          // Other rows get an empty JPanel in the row background colour, so no check box appears
          // for them.
          Component cell= m.isLinked() || !bank ? noDraw : this;
          cell.setBackground(m.getBackground(table,isSelected));
          cell.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
          // A null value shows as unchecked; any other value must be a Boolean.
          setSelected((value!=null && ((Boolean)value).booleanValue()));
          return cell;
          }
       }

   /**
    * Editor for the rubrique columns. It saves the old label and opens with an empty field so the
    * user types a prefix.
    */
   class EditeurRub extends DefaultCellEditor
      {
	    EditeurRub(JTextField t)
	       { super(t); }
      public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
         {
         JTextField cell = (JTextField)super.getTableCellEditorComponent(table,value,isSelected,row,column);
         // Saved so that editingStopped can restore the old label before offering completions.
         memoValue=(String)value;
         cell.setText("");    		
         return cell;
         }
      }

    private JPopupMenu pop=null;
    /**
     * Target cell shared by the mouse listener, the editor's key listener and the completion
     * actions.
     */
    private int popRow,popCol;
    
    /**
     * Completes a typed prefix. An empty prefix or no match does nothing, and a single match is
     * written at once. Otherwise a menu lists up to 30 labels, plus "..." when more exist.
     */
    protected void proposition(String s,Point p)
   	{
   	if (s.length()==0) return;
    Rubrique[] rubs = listRub.getByPrefix(s);
    if (rubs.length<1) return;
   	if (rubs.length==1)
   		{ 
   		// The value goes through the model's setValueAt, so the debit/credit column remapping and
   		// the label-to-rubrique lookup apply.
   		table.getModel().setValueAt(rubs[0].getLib(),popRow,popCol); 
   		table.changeSelection(popRow,popCol,false,false);
   		return; 
   		}
 	  pop = new JPopupMenu();
 	  // With 45 matches, for example, max is 30, so 30 labels are listed followed by the "..."
 	  // item.
 	  int max = Math.min(rubs.length,30);
 	  for (int i=0;i<max;i++)
 	  	{
 	  	final String n = rubs[i].getLib();
 	  	JMenuItem mi= new JMenuItem(n);
 	  	pop.add(mi);
 	    mi.addActionListener(new AbstractAction(n)
   	  	 { public void actionPerformed(ActionEvent e)
   	  	 { 
 	  	 	// A JMenuItem's action command defaults to its text, which here is the rubrique label.
 	  	 	table.getModel().setValueAt(e.getActionCommand(),popRow,popCol); 
    		table.changeSelection(popRow,popCol,false,false);
   	  	 } });
 	  	}
 	  if (rubs.length > max)
 	  	{
 	  	JMenuItem mi = new JMenuItem("...");
 	  	pop.add(mi);
 	    mi.addActionListener(new AbstractAction("...")
   	  	 { public void actionPerformed(ActionEvent e)
    	  	 { 
 	  	 	// "..." writes an empty string to the target cell, and setValueAt resolves it like any
 	  	 	// other label.
 	  	 	table.getModel().setValueAt("",popRow,popCol); 
    		table.changeSelection(popRow,popCol,false,false);
   	  	  } });
 	  	}
 	  // p is the editor component's location in table coordinates, so the menu opens at the edited
 	  // cell, shifted 2 pixels right.
 	  pop.show(table,p.x+2,p.y);
   	}

   /**
    *  Recalcul la structure de la liste des mouvements
    *  Doit etre appelee lorsque le mode de la table (selection d'une rubrique ou total)
    */
 
   protected void resumeTableStructure()
      {
      int modeTable = getModeTable();

      // Without a mode change, only the rows are refreshed and the existing renderers and editors
      // stay in place.
      if (oldModeTable==modeTable) { fireTableDataChanged(); return; }

      RendererPerso perso = new RendererPerso();                 // Un affichageur personnalise

      RendererMarq marq = new RendererMarq();
      	
	   JTextField t = new JTextField();
	 	 EditeurRub rubEditeur = new EditeurRub(t); 
	   rubEditeur.addCellEditorListener(new CellEditorListener()
	 	 	{
	 	 	public void editingCanceled(ChangeEvent e)  {}
	 	 	// Stopping an edit first writes back memoValue. Because setValueAt ignores a value
	 	 	// equal to the current one, nothing changes yet. The typed text is then handed to
	 	 	// proposition.
	 	 	public void editingStopped(ChangeEvent e)
	 	 		{
	 	 		DefaultCellEditor dce = (DefaultCellEditor)e.getSource();
	          String value = (String)dce.getCellEditorValue();
    		 	String s=memoValue;
  	 	 		table.getModel().setValueAt(s,popRow,popCol); 
	 	 		proposition(value,dce.getComponent().getLocation());
	 	 		}
 	 		 });
	   t.addKeyListener(new KeyListener()
	   	{
 	 		public void keyTyped(KeyEvent e) {}
 	 		// Completes while typing: a prefix that matches exactly one rubrique is replaced by
 	 		// its full label.
 	 		public void keyReleased(KeyEvent e) 
 	 			{
 	 			popRow=table.getEditingRow();
 	 			popCol=table.getEditingColumn();
   		 	String s=((JTextField)e.getSource()).getText();
	   		  Rubrique[] rub = listRub.getByPrefix(s);
	   		  if (rub.length==1) { s=rub[0].getLib(); ((JTextField)e.getSource()).setText(s); }
	   		  else if (rub.length==0 && s.length()>1)
	   		  	{
	   		  	rub = listRub.getByPrefix(s.substring(0,s.length()-1));
	   		   if (rub.length==1) { s=rub[0].getLib(); ((JTextField)e.getSource()).setText(s); }
	 	 		  }
   		 	}
 	 		public void keyPressed(KeyEvent e) 
 	 			{ 
 	 			popRow=table.getEditingRow();
 	 			popCol=table.getEditingColumn();
   		 	// TAB ends editing, which fires editingStopped and the completion.
   		 	if (e.getKeyChar()=='\t') table.getCellEditor().stopCellEditing(); 
 	 			}
   	  });
	 	 // Lets a key typed on a selected cell move focus into the editor's text field, so its key
	 	 // listener receives the keys.
	 	 table.setSurrendersFocusOnKeystroke(true);
	 	 
      oldModeTable = modeTable;
      // With the default autoCreateColumnsFromModel, a structure change recreates the
      // TableColumns. Widths, renderers and editors must therefore be set after this call.
      fireTableStructureChanged();
      
      // Determine les tailles
      int width=0;
      for (int i=0;i<Mouvement.getColCount();i++)
         {
         int w=Mouvement.getColPreferredWidth(i);
         table.getColumnModel().getColumn(i).setMinWidth(w);
         // The minimum is fixed at the preferred width, and every column except 2 is also capped
         // at it, so only column 2 absorbs extra width.
         if (i!=2) table.getColumnModel().getColumn(i).setMaxWidth(w);
         width += Mouvement.getColPreferredWidth(i);
         }
      table.setPreferredScrollableViewportSize(new Dimension(width,360));
      table.getTableHeader().setReorderingAllowed(false);

      ToolTipManager.sharedInstance().unregisterComponent(table);
      
// Mode des colonnes suivant que l'on est en mode recette/depense ou total
      if (modeTable==RESTREINT)
         {
         // RESTREINT: columns 3 and 4 hold amounts and column 5 holds the rubrique on the other
         // side, so only column 5 gets the rubrique editor.
         table.getColumnModel().getColumn(3).setCellRenderer(perso);
         table.getColumnModel().getColumn(4).setCellRenderer(perso);
         MyRenderer cr = new MyRenderer(Font.PLAIN,SwingConstants.LEFT,null,mouv,null,null,galdator);
         table.getColumnModel().getColumn(2).setCellRenderer(cr);
         table.getColumnModel().getColumn(5).setCellRenderer(cr);
         // The variable is reused for a centred renderer on column 0.
         cr = new MyRenderer(Font.PLAIN,SwingConstants.CENTER,null,mouv,null,null,galdator);
         table.getColumnModel().getColumn(1).setCellRenderer(marq);
   	   table.getColumnModel().getColumn(0).setCellRenderer(cr);
    	  table.getColumnModel().getColumn(5).setCellEditor(rubEditeur);
         }
      else // Total
         {
         // TOTAL: only column 3 is an amount, and columns 4 and 5 are the two rubriques, each
         // editable with the completing editor.
         table.getColumnModel().getColumn(3).setCellRenderer(perso);
         MyRenderer cr = new MyRenderer(Font.PLAIN,SwingConstants.LEFT,null,mouv,null,null,galdator);
         table.getColumnModel().getColumn(2).setCellRenderer(cr);
         table.getColumnModel().getColumn(4).setCellRenderer(cr);
         table.getColumnModel().getColumn(5).setCellRenderer(cr);
         cr = new MyRenderer(Font.PLAIN,SwingConstants.CENTER,null,mouv,null,null,galdator);
         table.getColumnModel().getColumn(1).setCellRenderer(marq);
   	   table.getColumnModel().getColumn(0).setCellRenderer(cr);
           	  table.getColumnModel().getColumn(4).setCellEditor(rubEditeur);
              	  table.getColumnModel().getColumn(5).setCellEditor(rubEditeur);
         }
      jiChangeRub.setEnabled(modeTable==RESTREINT);
     }


   protected boolean waitingVirements()
   	{
    Iterator<Virement> it = listVir.iterator();

    while (it.hasNext())
       {
       Virement v = it.next();
       // A transfer is due when its period and next day number are non-zero and that day is not
       // after today.
       if (v.getPeriode()==0 || v.getNbjour()==0 || v.getNbjour() > MyDate.getToday()) continue;
       return true;
       }
    return false;
    }

   /**
    *  Integre les nouveaux virements automatiques
    */

   protected boolean majVirements()
      {
      boolean trouve = false, withConf=true;
      Mouvement m;
      Iterator<Virement> it = listVir.iterator();

      while (it.hasNext())
         {
         Virement v = it.next();
         // After a transfer has failed to produce a movement, any later transfer with isConf set
         // is skipped.
         if (v.getPeriode()==0 || !withConf && v.isConf()) continue;
         // Produces each missed occurrence in turn. The loop ends only when getNbjour becomes 0 or
         // later than today, or when getNextMouvement returns null.
         while (v.getNbjour() !=0 && v.getNbjour() <= MyDate.getToday())
            {
            m = v.getNextMouvement(galdator);
            if (m== null) { withConf=false; break; }
            listMouv.add(m);
            trouve = true;
            }
         }
      // Only reports whether movements were added; the caller must refresh the display.
      return trouve;
      }

   /**
    *   Lecture du nombre de ligne selectionnees
    *   @return un entier
    */

   protected int getSelectedRowCount()
      { return table.getSelectedRowCount();  }
      
   
   /**
    * Calcule le total des mouvements selectionnees et le met dans le texte
    */
   
   protected void info()
      {
      // Sums the real amounts of all selected rows into one Solde.
      int[] sel = table.getSelectedRows();

      Solde total = new Solde();
      for (int i=0;i<sel.length;i++)
         {
         Mouvement m = mouv.get(sel[i]);
         Solde s = new Solde(m.getRealMontant(),m.getRealDate());
         // In RESTREINT mode, a movement whose debit is the selected rubrique is inverted before
         // it is added, so the total is seen from that rubrique's side.
         if (selectionRub!=null && selectionRub.length==1 && selectionRub[0] == m.getDeb())
            s.inverse();
         total.incSolde(s);
         }
      galdator.calcul.setText(""+total);
      }
      
   protected void infoBis(int row)
   	{
   	if (info!=null) return;
	  Mouvement m = mouv.get(row);
   	StringBuffer s=new StringBuffer();
   	// Goes through the debit and then the credit. Only rubriques of class BIEN are shown,
   	// separated by three spaces, and bank rubriques also show getSoldeM in parentheses.
   	for (int i=0;i<2;i++)
   		{
   		Rubrique r = (i==0 ? m.getDeb() : m.getCred());
   		if (r!=null && r.getClasse()==Rubrique.BIEN)
   			{
   			if (s.length()!=0) s.append("   ");
   		  s.append(r.getLib() + " "+r.getSolde() + (r.isBank() ? " ("+r.getSoldeM()+")" : ""));
   		  }
   	 	}
   	galdator.calcul.setText(""+s);
   	}

   /**
    *  @return vrai si il faut afficher toutes les rubriques
    */

   protected boolean isAllRubVisible()
       {
      return allRubVisible;
      }

   /**
    *  Fusion du fichier d'import avec le present
    **/

   protected void fusionImport()
   	{
   	// Links each unlinked imported movement to the first unlinked, non-imported, non-error
   	// movement with the same real amount.
   	ArrayList<Mouvement> list = listMouv.list;
   	for (Mouvement m:list)
   		{
   		if (!m.isImport() || m.mouvLnk!=null) continue;
   		Rubrique deb = m.getDeb(), cred=m.getCred();
         for (Mouvement other:list)
           	{
   			if (other.isImport() || other.isError() ||  other.mouvLnk!=null ||!other.getRealMontant().equals(m.getRealMontant())) continue;
    		// The day tolerance is 4, and it widens to 10 when the import has a debit or credit
    		// rubrique that the candidate shares. For example, import debit Bank on day 1000 and
    		// native debit Bank on day 1008 differ by 8, which is within 10.
    		int delta=4;
    		if (deb!=null)
    			{
    			if (!deb.equals(other.getDeb())) continue;
   				else delta=10;
    			}
			if (cred!=null)
				{
    			if (!cred.equals(other.getCred())) continue;
    			else delta=10;
    			}
    		if (Math.abs(other.getNbjour()-m.getNbjour())>delta) continue;
   				// trouve, association des 2 mouvements
   			m.associer(other); break;
   			}
   		}
   	// The movements tab is selected before resume, so resume also rebuilds the displayed list.
   	galdator.periode.setDefault();
	galdator.tabbedPane.setSelectedIndex(Galdator.MOUVEMENT); 
      resume();
   	}

   /**
    *  Supprime tous les mouvements importes
    */

   protected void annuleImport()
      {
      listMouv.annuleImport();
      // resume rebuilds the list only when the movements tab is selected, so this call covers the
      // other tabs, and the list is rebuilt in both cases.
      if (galdator.tabbedPane.getSelectedIndex()!=Galdator.MOUVEMENT) resumeMouv();
      resume();
      }

   /**
    *  Rend permanent tous les mouvements importes
    */

   protected void valideImport()
      {
      listMouv.valideImport();
      if (galdator.tabbedPane.getSelectedIndex()!=Galdator.MOUVEMENT) resumeMouv();
      galdator.setSaveMode(Galdator.MODIF);
      resume();
      }

   /**
    *  Recalcul les totaux. Doit etre appelee lorsqu'un mouvement
    *  est ajoute/supprime/modifie.
    */
    
   protected void resume()
      {
      // The movement list is rebuilt only when visible. The bilan is always recomputed, and
      // resumeAnalyse refreshes only the analysis tab that is shown.
      if (galdator.tabbedPane != null && galdator.tabbedPane.getSelectedIndex()==Galdator.MOUVEMENT) resumeMouv();
      resumeBilan();
      resumeAnalyse();
      galdator.setEtatMenu();
      galdator.repaint();
      }

   /**
    *   Recalcul le panel Analyse
    */

   protected void resumeAnalyse()
      {
      if (galdator.tabbedPane == null) return;
      int p = galdator.tabbedPane.getSelectedIndex();
      if (p==Galdator.ANA_GAIN && galdator.gain!=null) galdator.gain.resume();
      if (p==Galdator.ANA_DEPENSE && galdator.depense!=null) galdator.depense.resume();
      if (p==Galdator.ANA_RESULTAT && galdator.resultat!=null) galdator.resultat.resume();
      }

   /**
    *   Recalcul le panel des mouvements
    */

   protected void resumeMouv()
      {
      // Balances for the current period are computed before filtrage redraws the rows.
      listRub.computeSolde(galdator.periode);
      filtrage();
      }

   /**
    *   Recalcul le panel Bilan
    */

   protected void resumeBilan()
      {
     bien.resume();
     depense.resume();
     gain.resume();
     encours.resume();
     if (galdator.soldePanel!=null) galdator.soldePanel.resume();
     }

   /**
    *   Active l'unite courante
    */

   protected void selectCurrentUnit(int unit)
      {
      // Only the display unit changes, so rows are redrawn without invalidating balances, and info
      // recomputes the selection total in the new unit.
      Montant.setCurrentUnit(unit);
      fireTableRowsUpdated(0,getRowCount()-1);
      listVir.fireTableRowsUpdated(0,listVir.getRowCount()-1);
      listRub.fireTableRowsUpdated(0,listRub.getRowCount()-1);
      galdator.periodePanel.resume();
      if (galdator.tabbedPane != null)
         {
         int p = galdator.tabbedPane.getSelectedIndex();
         if (p==Galdator.AJOUT) galdator.bilanPanel.resume();
         }
      info();
      }

   /**
    *  Lecture d'une classe sur numero (se rapporter Rubrique)
    */

   protected Classe getClasse(int type)
      {
      // Any type other than the four classes gives null.
      switch (type)
         {
          case Rubrique.BIEN: return bien;
          case Rubrique.DEPENSE: return depense;
          case Rubrique.GAIN: return gain;
          case Rubrique.ENCOURS: return encours;
         }
      return null;
      }

   /**
    *  Permet de montrer/cacher les rubriques en cours
    *  @param flag vrai si il faut tout montrer
    */

   protected void allRubVisible(boolean flag)
      {
      // The selection is saved before resume refilters the list, so the same movements can be
      // reselected.
      memoCurrentSelection();
      galdator.depense.fireTableDataChanged();
      galdator.gain.fireTableDataChanged();
      galdator.resultat.fireTableDataChanged();
      allRubVisible=flag;
      listRub.resume();
      resume();
      }

   /**
    *   Montant à valeur constante
    */

   protected void deviseConstante(boolean flag)
      {
      // Unlike a unit change, the correction changes values, so the balances are invalidated
      // before the rows are redrawn.
      Inflation.setCorrection(flag);
      listRub.unvalidateSolde();
      fireTableRowsUpdated(0,getRowCount()-1);
      listVir.fireTableRowsUpdated(0,listVir.getRowCount()-1);
      listRub.fireTableRowsUpdated(0,listRub.getRowCount()-1);
      galdator.periodePanel.resume();
      if (galdator.tabbedPane != null)
         {
         int p = galdator.tabbedPane.getSelectedIndex();
         if (p==Galdator.AJOUT) galdator.bilanPanel.resume();
         }
      info();
      }

   /**
    *   Choix du type de classement
    *   @param mode Un des modes
    */

    protected void selectModeTri(int mode)
       {
       // Only reorders mouv; the filters are not applied again.
       memoCurrentSelection();
       Mouvement.setModeTri(mode);
       sortMouvement();
       }

    /**
     * Selectionne un rubrique en particulier
     *
     * @param r Un rubrique
     */

    protected void selectRubrique(Rubrique r)
       {
       memoCurrentSelection();
       // null removes the rubrique filter; a single rubrique switches the table to RESTREINT.
       if (r == null) selectionRub = null;
       else
          {
          selectionRub  = new Rubrique[1];
          selectionRub[0] = r;
          }
      galdator.mouvPanel.resume();
      filtrage();
      }

  /**
    * Selectionne plusieurs rubriques
    *
    * @param rubriques Un vecteur de rubrique(s) (!= null)
    */

    protected void selectRubrique(Vector<Rubrique> rubriques)
       {
       memoCurrentSelection();
       // An empty vector gives a non-null array of length 0, so filtrage matches no movement and
       // the table is TOTAL but empty.
       selectionRub  = new Rubrique[rubriques.size()];
       rubriques.copyInto(selectionRub);
       galdator.mouvPanel.resume();
       filtrage();
       }


   /**
    *  Precise le mot a rechercher dans la liste des mouvements
    * @return vrai s'il s'agit d'un filtre de montant
    */

   protected boolean isFiltreMontant(String s)
      {
      // s must not be empty. A leading '>', '<', '~' or '=' is removed and becomes the test; for
      // example "> 50" sets '>' and parses "50".
      char first = s.charAt(0);
      testFiltreMontant='=';
      if (first== '>' || first== '<' || first== '~' || first=='=')
         {
         s = s.substring(1).trim();
         testFiltreMontant=first;
         }
      selectionFiltreMontant = new Montant(s);
      // Only a valid, strictly positive amount is an amount filter; zero or unparsable text falls
      // back to a text filter.
      if (!selectionFiltreMontant.isNaN() && selectionFiltreMontant.getMontant()>0)
         {
         // Rewrites the filter field in the normalised form "operator amount".
         s = ""+testFiltreMontant+" "+selectionFiltreMontant.toString();
         galdator.mouvPanel.filtre.setText(s);
         return true;
         }
      selectionFiltreMontant=null;
      return false;
      }

   protected void setFiltre(String s)
      {
      memoCurrentSelection();
      // Both filters are cleared first, so blank input removes all filtering by text and amount.
      selectionFiltre = null;
      selectionFiltreMontant = null;
      s = s.trim();
      if (s.length() != 0)
         {
         if (!isFiltreMontant(s)) selectionFiltre = maj(s);
         // Selects the whole filter text, so the next typing replaces it.
         galdator.mouvPanel.filtre.setSelectionStart(0);
         galdator.mouvPanel.filtre.setSelectionEnd(galdator.mouvPanel.filtre.getText().length());
         }
      filtrage();
      }

  /**
   *   Selectionne les mouvements dont le libelle contient une chaine de caracteres
   */

   protected void next(String s,int sens)
      {
      s = s.trim();
      // Blank input keeps the previous filters. Otherwise isFiltreMontant sets the amount filter,
      // or the text filter is replaced.
      if (s.length() != 0 && !isFiltreMontant(s)) selectionFiltre = maj(s);
      int i = table.getSelectedRow();
      // With no selection, the start is placed one step outside the list. Forward, -1 becomes row
      // 0; backward, size becomes size-1.
      if (i==-1) i= sens==-1 ? mouv.size() : -1;
      int n;
      // At most mouv.size() steps with wrap-around, so every row is tested once, ending with the
      // current row.
      for (n=0;n<mouv.size();n++)
         {
         i += sens;
         if (i>=mouv.size()) i=0;
         else if (i==-1) i=mouv.size()-1;
         Mouvement m = mouv.get(i);
         if (selectionFiltreMontant!=null)   // recherche dans les montants
            {
            double test = selectionFiltreMontant.getMontant();
            double x = m.getRealMontant().getMontant();
            boolean flag;
            if (testFiltreMontant == '>') flag = (x > test);
            else if (testFiltreMontant == '<') flag = (x < test);
            else if (testFiltreMontant == '~') flag = (test*0.99 < x && test*1.01 > x);
            else flag = (x==test);
            if (flag) break;
            continue;
            }   // Recherche dans le libelle
         // With no text filter, the first row reached matches.
         if (selectionFiltre==null || maj(m.getLib()).indexOf(selectionFiltre) >= 0) break;
         }
      if (n>=mouv.size()) return;      // Aucun mouvement trouve
      table.setRowSelectionInterval(i,i);
      table.scrollRectToVisible(table.getCellRect(i,2,true));
      }


   /**
    *  Selectionne tous les mouvements, en relachant les selections de rubriques et de libelles
    */

   protected void selectAll()
      {
      memoCurrentSelection();
      // Releases the rubrique and text filters only; an amount filter stays in effect.
      selectionRub  = null;
      selectionFiltre = null;
      filtrage();
      }

   /**
    * @return la chaine mise en majuscule
    */

   protected static String maj(String s)
      {
      // Maps the French accented lower-case letters to their plain upper-case letter and sends
      // every other character through Character.toUpperCase. For example, "Café" becomes "CAFE".
      char c,chars[] = s.toCharArray();
      for (int i=0;i<chars.length;i++)
         {
         c= chars[i];
         if (c== 'é' || c=='è' || c=='ê' || c=='ë') chars[i]='E';
         else if (c== 'à' || c=='â' || c=='ä') chars[i]='A';
         else if (c== 'î' || c=='ï') chars[i]='I';
         else if (c== 'ô' || c=='ö') chars[i]='O';
         else if (c== 'ù' || c=='û' || c=='ü')chars[i]='U';
         else if (c=='ç')chars[i]='C';
         else if (c>='a' || c<='z') chars[i]=Character.toUpperCase(c);
         }
      return  new String(chars);
      }
      
   private void memoCurrentSelection()
   	{
    // Row indexes refer to the current mouv, so this must run before mouv is cleared or resorted.
    int[] row = table.getSelectedRows();
    currentSelection.clear();
    for (int i=0;i<row.length;i++)
        {
        Mouvement m = mouv.get(row[i]);
        currentSelection.add(m);
        } 	
   	}

    /**
     * Restoring the selection is queued on the event thread, so it runs after the table has
     * processed the pending model events.
     */
    Runnable doScroll = new Runnable() 
    	{
        public void run() 
        	{
        	showCurrentSelectionSuite();
        	}
    	};
    /**
     * Affiche la selection courante par l'intermediaire du thread de Swing
     */
    protected void showCurrentSelection()
    	{
    	 try
    	 	{ SwingUtilities.invokeLater(doScroll); }
    	 	catch (Exception e) {}
    	}   
      
   /**
    *  Recherche les mouvements selectionnes
    */
    
   protected void showCurrentSelectionSuite()
      {
      // With nothing to restore, the view scrolls to the last row.
      int size=currentSelection.size();
      if (size==0) { showLastRow(); return; }
      int[] sel=new int[size];
      int p=0,nsel=0;
      Iterator<Mouvement> it = mouv.iterator();
      while (it.hasNext())
         {
         Mouvement m = it.next();
         // contains is a linear search, so the scan costs rows × saved selection. It stops early
         // once every saved movement has been found.
         if (currentSelection.contains(m))
         	{
         	sel[nsel++]=p;
         	if (nsel==size) break;
         	}
         p++;       	
         }
      if (nsel>0)
         {
         // The first row replaces the selection and the others are added, then the first one is
         // scrolled into view.
         table.setRowSelectionInterval(sel[0],sel[0]);
         for (int i=1;i<nsel;i++) table.addRowSelectionInterval(sel[i],sel[i]);
         table.scrollRectToVisible(table.getCellRect(sel[0],2,true));
         }
      else showLastRow();
      }

   public void keyPressed(KeyEvent e) {} 
   public void keyTyped(KeyEvent e) {}
   public void keyReleased(KeyEvent e) 
	   {
	   // Any key released in the table, such as arrow navigation, refreshes the selection total.
	   info();
	   }

   /**
    *  Montre la derniere ligne de la table des mouvements
    */

   protected void showLastRow()
      {
      // After a rubrique-cell edit, the first call only clears memoValue and skips the scroll, so
      // the view stays on the edited row.
      if (memoValue!=null) { memoValue=null; return; }
      table.scrollRectToVisible(table.getCellRect(mouv.size()-1,2,true));
      }

   protected boolean hasImport()
   	{
   	return flagImport;
   	}
   
   /**
    *  Filtre les mouvements suivant les differents criteres
    */

    protected void filtrage()
       {
       galdator.setCursor(Cursor.WAIT_CURSOR);
    
       memoCurrentSelection();
       mouv.clear();

       Mouvement m;
       Iterator<Mouvement> it = listMouv.iterator();
       // Reset before the scan and set by any imported movement, including ones outside the
       // period.
       flagImport=false;
       while (it.hasNext())
          {
          m = it.next();
          if (m.isImport()) flagImport=true;
          // Each movement is tested in order: period, amount, label, then rubrique; the first test
          // that fails drops it.
          if (!galdator.periode.content(m.getNbjour())) continue;
          if (selectionFiltreMontant!=null)   // recherche dans les montants
             {
             double test = selectionFiltreMontant.getMontant();
             double x = m.getRealMontant().getMontant();
             boolean flag;
             if (testFiltreMontant == '>') flag = (x > test);
             else if (testFiltreMontant == '<') flag = (x < test);
             else if (testFiltreMontant == '~') flag = (test*0.99 < x && test*1.01 > x);
             else flag = (x==test);
             if (!flag) continue;
             }   // Recherche dans le libelle
          if (selectionFiltre!=null && maj(m.getLib()).indexOf(selectionFiltre) < 0) continue;
          if (selectionRub != null) 
             {  // Recherche une rubrique dans la selection
             boolean trouve=false;
             for (int i=0;i<selectionRub.length;i++)
                {
                // Rubriques are compared by identity; matching either the debit or the credit of
                // any selected rubrique is enough.
                if (m.getDeb() == selectionRub[i]) { trouve=true; break; }
                if (m.getCred() == selectionRub[i]) { trouve=true; break; }
               }
            if (!trouve) continue;
            }

          mouv.add(m);
          }
       sortMouvement();
       galdator.setCursor(Cursor.DEFAULT_CURSOR);
       galdator.setEtatMenu();
       }

   /**
    *   Lance le tri par mode
    */

   protected void sortMouvement()
      {
      // The comparator follows the mode set through Mouvement.setModeTri. The import partners are
      // moved after sorting so the sort does not separate them.
      Collections.sort(mouv,Mouvement.getComparator());
      sortImportMouv();
      resumeTableStructure();
      showCurrentSelection();
      }

   /**
    *  Replace les mouvements importes a cote de leurs pendant indigenes
    */

   private void sortImportMouv()
      {
      if (!hasImport()) return;
      int n=mouv.size();
      for (int i=0;i<n;i++)
      	{
      	 Mouvement m = mouv.get(i);
   		 // For each native movement with a link, its partner is moved to sit right after it.
   		 if (m.isImport() || m.mouvLnk == null) continue;
   		 int j=mouv.indexOf(m.mouvLnk);
   		 mouv.remove(m.mouvLnk);
   		 // If the partner was after position i, removing it leaves m at i, so it goes to i+1. If
   		 // it was before, m moves to i-1, so inserting at i puts it right after. For example, m at
   		 // 5 with partner at 2 puts the partner at 5.
   		 mouv.add(i+(j>i ? 1 : 0),m.mouvLnk);
   		 }
      }

// AbstractModel

   /**
    * @return la classe pour la colonne col
    */

   public Class<?> getColumnClass(int col)
      { return Mouvement.getColClass(col); }

   /**
    * @return le nom de la colonne
    */

   public String getColumnName(int col)
     {
     // With one selected rubrique, columns 3 to 5 become Débit, Crédit and the other side's
     // Rubrique.
     if (selectionRub!=null && selectionRub.length == 1)
        {
        if (col==3) return "Débit";
        else if (col == 4) return "Crédit";
        else if (col==5) return "Rubrique";
        }
     return Mouvement.getColName(col);
     }

   /**
    * @return le nombre de ligne
    */

   public int getRowCount()
     { return mouv.size(); }

   /**
    * @return le nombre de colonnes
    */

   public int getColumnCount()
     { return Mouvement.getColCount(); }

   /**
    * @return la valeur aux emplacements (row,col)
    */

   public Object getValueAt(int row, int col)
      {
      Mouvement m = mouv.get(row);
      if (selectionRub!=null && selectionRub.length == 1)
         {
         // Column 5 shows the rubrique opposite the selected one: the movement's column 5 when the
         // selected rubrique is the debit, and its column 4 when it is the credit.
         if (col== 5)
            {
            if (m.getDeb() == selectionRub[0]) return m.getColValue(5);
            if (m.getCred() == selectionRub[0]) return m.getColValue(4);
            }
         // The single amount (movement column 3) appears under Débit or Crédit according to which
         // side holds the selected rubrique; the other cell is blank.
         if (col ==3)
            {
            if (m.getDeb() == selectionRub[0]) return m.getColValue(3);
            return "";
            }
         if (col ==4)
            {
            if (m.getCred() == selectionRub[0]) return m.getColValue(3);
            return "";
            }
         }
      return m.getColValue(col);
      }
      
   public boolean isCellEditable(int row,int col)
      {
      Mouvement m = mouv.get(row);
      // Linked movements cannot be edited in any column.
      return !m.isLinked();
      }

  public void setValueAt(Object value,int row,int col)
    	{
    	// A value equal to the displayed one is ignored, which also turns the write-back in
    	// editingStopped into a no-op.
    	if (value.equals(getValueAt(row,col))) return;
      Mouvement m = mouv.get(row);
      if (selectionRub!=null && selectionRub.length == 1)
         {
         if (col==5)
            {
            // Undoes getValueAt's mapping: the displayed rubrique column maps to movement column 4
            // when the selected rubrique is not the debit.
            if (m.getDeb() != selectionRub[0]) col=4;
            }
         else if (col ==3 || col==4)
            {
            // Either amount column edits the single movement amount in column 3.
            col=3;	// Débit comme crédit : c'est le montant
            }
         }
      if (col== 4 || col==5) value = listRub.getRubrique((String)value);
      if (col ==3)
         { 
         // The amount text is evaluated by Calcul.calculette; a null result leaves the movement
         // unchanged.
         value = Calcul.calculette((String)value); 
         if (value == null) return;
         }
      m.setColValue(col,value);
      // Column 2 does not affect balances, so editing it triggers no recomputation.
      if (col !=2) { listRub.unvalidateSolde(); resume(); }
      // A movement that becomes null after the edit is removed from the data.
      if (m.isNul()) { listMouv.remove(m); resume(); }
      galdator.setSaveMode(Galdator.MODIF);
    	}

   /**
    * Sauvegarde binaire de la liste des mouvements.
    */

   protected void memoBinary(Buf buf)
       {
       // The order rubriques, transfers, inflation, movements, passwords must match readBinary
       // exactly.
       listRub.memoBinary(buf);                           // Les rubriques
       listVir.memoBinary(buf);                           // Les virements
       Inflation.memoBinary(buf);                     	  // L'inflation
       listMouv.memoBinary(buf);                          // La liste des mouvements
       listMdp.memoBinary(buf);                           // Les mots de passe de compte PC
       }

   /**
    *  Lecture binaire
    */

   protected void readBinary(Buf buf)
      {
      listRub.readBinary(buf);
      listVir.readBinary(buf);
      Inflation.readBinary(buf);
      listMouv.readBinary(buf);
      listMdp.readBinary(buf);
      // Must run after every list is read, because transfers and movements still hold rubrique
      // indexes at this point.
      setRubriqueAfterRead();
      }

     /**
    *  Remplace les pointeurs virtuels des rubriques par des vrais pointeurs
    */

   private void setRubriqueAfterRead()
      {
      // The array is indexed by getOrdre, so it is sized to the highest order plus one.
      int max = Rubrique.getMaxOrdre()+1;
      Rubrique[] rubs = new Rubrique[max];
      Iterator<Rubrique> itRub = listRub.iterator();
      while (itRub.hasNext())      // Creation du vecteur des rubriques
       {
       Rubrique x = itRub.next();
       rubs[x.getOrdre()] = x;
       }
      // Remplacement dans les Virements
      Iterator<Virement> itVir = listVir.iterator();
      while (itVir.hasNext())
       {
       Virement v = itVir.next();
       // Negative indexes are only logged. Transfers always receive a rubrique lookup, while
       // movements use -1 to mean no rubrique on that side.
       if (v.tmpDeb<0) System.out.println("Rubrique en débit négatif "+v.tmpDeb);
       if (v.tmpCred<0) System.out.println("Rubrique en débit négatif "+v.tmpCred);
       v.setDeb(rubs[v.tmpDeb]);
       v.setCred(rubs[v.tmpCred]);
       }
      // Remplacement dans les Mouvements
      Iterator<Mouvement> itMouv = listMouv.iterator();

      while (itMouv.hasNext())
       {
       Mouvement m = itMouv.next();
       if (m.tmpDeb!=-1) m.setDeb(rubs[m.tmpDeb]);
       if (m.tmpCred!=-1) m.setCred(rubs[m.tmpCred]);
       }
      }


    /*
   *  Calcul approximatif de l'espace binaire en memoire
   */

   protected int sizeOf()
       {
       // Adds up the same five parts that memoBinary writes.
       int sum = 0;
       sum += listRub.sizeOf();
       sum += listVir.sizeOf();
       sum += Inflation.sizeOf();
       sum += listMouv.sizeOf();
       sum += listMdp.sizeOf();
       return sum;
       }
   }
