/*
 * Checks the movements tab against the default data set of four movements: filtering, searching
 * with the arrows, sorting, and the column layout shown for a single chosen rubric. It also covers
 * cell edits, each entry of the context menu, splitting a movement that has already been saved,
 * and Fichier > Copier. Each test starts the application afresh through mouvements. clicDroit
 * sends a real right-button press to the table and hands back the popup menu, which the tests keep
 * and reuse after later clicks.
 */
package galdator;

import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.Test;

/** L'onglet Mouvements, ses éditions, son menu contextuel, Fichier > Copier */
public class MouvementsTest {

   /**
    * Every test begins from a fresh application with the default data, shown on the movements tab.
    */
   static Galdator mouvements() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.MOUVEMENT));
      return g;
   }

   static String lib(Galdator g,int row) { return (String)g.data.getValueAt(row,Mouvement.LIBELLE); }

   /** Un clic droit sur une ligne, qui ouvre le menu contextuel */
   static JPopupMenu clicDroit(Galdator g,int row) throws Exception {
      // Column 2 is clicked, 2 pixels inside the cell's corner, so the press lands within the
      // requested row.
      JTable t = g.data.getTable();
      Appli.edt(() -> {
         java.awt.Rectangle r = t.getCellRect(row,2,true);
         // Both the extended and the legacy button-3 masks are set and the popup-trigger flag is
         // true, so code that checks any one of them sees a right click.
         t.dispatchEvent(new MouseEvent(t,MouseEvent.MOUSE_PRESSED,System.currentTimeMillis(),
               MouseEvent.BUTTON3_DOWN_MASK|MouseEvent.BUTTON3_MASK,r.x+2,r.y+2,1,true,MouseEvent.BUTTON3));
      });
      // The menu object is read from the model's field named popup; the tests then reuse this same
      // object after later right-clicks.
      return Appli.champ(g.data,"popup");
   }

   @Test
   public void filtreTrieEtChoisitLaRubrique() throws Exception {
      Galdator g = mouvements();
      assertEquals(4, g.data.getRowCount());
      // The filter is applied only when the text field fires its action event, so setting the text
      // alone would change nothing.
      Appli.edt(() -> { g.mouvPanel.filtre.setText("cour"); g.mouvPanel.filtre.postActionEvent(); });
      assertEquals(1, g.data.getRowCount());
      assertEquals("Courses", lib(g,0));
      // The filter text >100 keeps the three movements whose amount is over 100, and <100 leaves
      // Cinema; the default data holds just these four movements.
      Appli.edt(() -> { g.mouvPanel.filtre.setText(">100"); g.mouvPanel.filtre.postActionEvent(); });
      assertEquals(3, g.data.getRowCount());
      Appli.edt(() -> { g.mouvPanel.filtre.setText("<100"); g.mouvPanel.filtre.postActionEvent(); });
      assertEquals("Cinema", lib(g,0));
      Appli.edt(() -> { g.mouvPanel.filtre.setText("~299"); g.mouvPanel.filtre.postActionEvent(); });
      assertEquals("Epargne", lib(g,0));
      // An empty filter brings all four rows back.
      Appli.edt(() -> { g.mouvPanel.filtre.setText(""); g.mouvPanel.filtre.postActionEvent(); });
      assertEquals(4, g.data.getRowCount());

      // Les flèches sélectionnent l'occurrence suivante
      Appli.edt(() -> g.data.next("e",1));
      assertEquals("Salaire", lib(g,g.data.getTable().getSelectedRow()));
      Appli.edt(() -> g.data.next("e",1));
      assertEquals("Courses", lib(g,g.data.getTable().getSelectedRow()));

      // Tri par valeurs
      JComboBox<?> tri = Appli.composants(g.mouvPanel,JComboBox.class).get(0);
      Appli.edt(() -> tri.setSelectedItem("Par valeurs"));
      assertEquals("Cinema", lib(g,0));
      assertEquals("Salaire", lib(g,3));

      // Une seule rubrique : colonnes Débit / Crédit / Rubrique
      Appli.edt(() -> g.data.listRub.comboGeneral.setSelectedItem("CPT COURANT"));
      assertEquals(4, g.data.getRowCount());
      assertEquals("Débit", g.data.getColumnName(3));
      // Salaire sits in row 0 or row 3 depending on how the sort by value orders this view; being
      // a credit, it has an empty Débit cell.
      int salaire = lib(g,0).equals("Salaire") ? 0 : 3;
      assertEquals("", g.data.getValueAt(salaire,3));
      assertEquals("2 000,00 €", g.data.getValueAt(salaire,4));
      assertEquals("EMPLOYEUR", g.data.getValueAt(salaire,5));
      Appli.edt(() -> g.data.listRub.comboGeneral.setSelectedItem("LOISIRS"));
      assertEquals(1, g.data.getRowCount());
      // The Toutes button drops the single-rubric choice, and all four rows come back.
      Appli.edt(() -> Appli.bouton(g.mouvPanel,"Toutes").doClick());
      assertEquals(4, g.data.getRowCount());
   }

   @Test
   public void modifieLesCellules() throws Exception {
      Galdator g = mouvements();
      // Row 3 of the unsorted default view holds Cinema.
      Appli.edt(() -> g.data.setValueAt("Cinéma",3,Mouvement.LIBELLE));
      assertEquals("Cinéma", lib(g,3));
      Appli.edt(() -> g.data.setValueAt("ALIMENTAIRE",3,Mouvement.CREDIT));
      // Moving Cinema's credit side to ALIMENTAIRE raises that rubric's balance from 150,50 € to
      // 190,50 €, which means Cinema counts 40 €.
      assertEquals("190,50 €", g.data.getClasse(2).table.getValueAt(0,Classe.SOLDE));
      assertEquals(Galdator.MODIF, g.getSaveMode());

      // Sur la rubrique CPT COURANT, un montant tapé dans la colonne Crédit d'un débit
      Appli.edt(() -> g.data.listRub.comboGeneral.setSelectedItem("CPT COURANT"));
      int row = 0;
      while( !lib(g,row).equals("Cinéma") ) row++;
      final int r = row;
      // An amount typed into column 4 (Crédit) of a debit row must only change the amount: 80 €,
      // CPT COURANT still on the debit side, and all four rows kept.
      Appli.edt(() -> g.data.setValueAt("80",r,4));
      Mouvement m = g.data.mouv.get(r);
      assertEquals(80.0, m.getMontant(Montant.EURO), 1e-9);
      assertEquals("CPT COURANT", m.getDeb().getLib());
      assertEquals(4, g.data.getRowCount());
   }

   @Test
   public void menuContextuel() throws Exception {
      Galdator g = mouvements();
      // Supprimer
      JPopupMenu p = clicDroit(g,1);
      // Deleting asks for confirmation, and the dialog text names the movement, here Courses;
      // three movements remain afterwards.
      assertTrue(Appli.dialogue(JOptionPane.YES_OPTION,
            () -> Appli.bouton(p,"Supprimer les mouvements sélectionnés...").doClick()).contains("Courses"));
      assertEquals(3, g.data.listMouv.size());
      // Associer puis dissocier
      Appli.edt(() -> g.data.getTable().setRowSelectionInterval(0,1));
      // Right-clicking inside the two-row selection keeps it, so the menu offers to link two
      // movements.
      clicDroit(g,1);
      Appli.edt(() -> Appli.bouton(p,"Associer les 2 mouvements sélectionnés").doClick());
      // Linking sets mouvLnk on the first movement to point at the second; Dissocier clears it
      // again.
      assertSame(g.data.mouv.get(1), g.data.mouv.get(0).mouvLnk);
      Appli.edt(() -> g.data.getTable().setRowSelectionInterval(0,0));
      clicDroit(g,0);
      Appli.edt(() -> Appli.bouton(p,"Dissocier le mouvement sélectionné").doClick());
      assertNull(g.data.mouv.get(0).mouvLnk);
      // Modifier la rubrique d'origine (une rubrique choisie)
      Appli.edt(() -> g.data.listRub.comboGeneral.setSelectedItem("CPT COURANT"));
      Appli.edt(() -> g.data.getTable().clearSelection());
      int row = 0;
      while( !lib(g,row).equals("Cinema") ) row++;
      clicDroit(g,row);
      // The change-rubric menu holds submenus; the first one contains LIVRET. The confirmation
      // dialog must mention the new rubric.
      JMenu rubs = (JMenu)Appli.champ(g.data,"jiChangeRub");
      assertTrue(Appli.dialogue(JOptionPane.YES_OPTION,
            () -> Appli.bouton(((JMenu)rubs.getMenuComponent(0)).getPopupMenu(),"LIVRET").doClick()).contains("LIVRET"));
      Mouvement cinema = null;
      // The check searches the full movement list, so it does not depend on where the row now sits
      // in the view.
      for( Mouvement m : g.data.listMouv.list ) if( m.getLib().equals("Cinema") ) cinema = m;
      assertEquals("LIVRET", cinema.getDeb().getLib());
      // Ventiler : le mouvement passe dans le formulaire d'ajout
      Appli.edt(() -> Appli.bouton(g.mouvPanel,"Toutes").doClick());
      Appli.edt(() -> g.data.getTable().clearSelection());
      clicDroit(g,0);
      Appli.edt(() -> Appli.bouton(p,"Ventiler le mouvement sélectionné").doClick());
      assertEquals(Galdator.AJOUT, g.tabbedPane.getSelectedIndex());
      // Splitting switches to the add tab and fills its source field with the movement's debit
      // rubric.
      assertEquals("CPT COURANT", ((javax.swing.JTextField)Appli.champ(g.bilanPanel,"deb")).getText());
   }

   @Test
   public void ventileUnMouvementDejaEnregistre() throws Exception {
      // Saving first makes Courses an already recorded movement before it is split.
      Galdator g = mouvements();
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      JPopupMenu p = clicDroit(g,1);
      Appli.edt(() -> Appli.bouton(p,"Ventiler le mouvement sélectionné").doClick());
      // The split moves 20 € of Courses from ALIMENTAIRE to LOISIRS.
      Appli.saisit("Ajouter","Fruits","20","10/11/2025","ALIMENTAIRE","LOISIRS");
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      String txt = Appli.lit(Galdator.DATAFILE);
      // In the saved text, Courses must appear once, and the new part, labelled ...+Fruits, must
      // come right after it, before Epargne.
      assertEquals("Courses écrit une fois", txt.indexOf("%L Courses"), txt.lastIndexOf("%L Courses"));
      assertTrue("la part suit Courses", txt.indexOf("%L ...+Fruits") < txt.indexOf("%L Epargne"));
      // Galdator.bin is removed before the relaunch, so that file plays no part in what is
      // reloaded.
      new File("Galdator.bin").delete();
      Galdator g2 = Appli.relance();
      // The four movements plus the one split part make five.
      assertEquals(5, g2.data.listMouv.size());
      Appli.edt(() -> g2.tabbedPane.setSelectedIndex(Galdator.SOLDE));
      // ALIMENTAIRE drops from 150,50 € to 150,50 − 20 = 130,50 €.
      assertEquals("130,50 €", g2.data.getClasse(2).table.getValueAt(0,Classe.SOLDE));
   }

   static String pressePapier() throws Exception {
      // The clipboard is read as plain text; this throws if it holds no text.
      return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
   }

   @Test
   public void copieLesLignes() throws Exception {
      Galdator g = mouvements();
      Appli.edt(() -> g.data.getTable().setRowSelectionInterval(1,1));
      // With a row selected, copying shows a notice that starts with Les lignes. The clipboard
      // gets a tab-separated header line plus that row, each line ending in a newline.
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION, () -> Appli.menu("Copier").doClick()).startsWith("Les lignes"));
      assertEquals("Date\tLibellé\tMontant\tDe\tVers\n10/11/2025\tCourses\t150,50\tCPT COURANT\tALIMENTAIRE\n", pressePapier());

      // Toute la table, avec une ligne importée associée (en vert)
      Appli.ecrit("releve.qif","!Type:Bank\r\nD10/11/2025\r\nT-150.50\r\nPCARTE COURSES\r\n^\r\n");
      java.awt.Frame f = Appli.importe("releve.qif");
      Appli.edt(() -> Appli.bouton(f,"Importer...").doClick());
      assertTrue(g.data.listMouv.list.get(4).isLinked());
      Appli.edt(() -> g.data.getTable().clearSelection());
      // With nothing selected, copying first asks a question, answered Yes, then shows a notice,
      // answered OK.
      Appli.dialogue(JOptionPane.YES_OPTION, () -> Appli.menu("Copier").doClick());
      Appli.dialogue(JOptionPane.OK_OPTION);
      String [] lignes = pressePapier().split("\n");
      assertEquals(6, lignes.length);
      assertEquals("\tCARTE COURSES\t\t ???\t ???", lignes[3]);
   }
}
