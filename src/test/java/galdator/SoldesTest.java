/*
 * Checks the balance tab for Appli.DONNEES: the global balance, the four class tables, the label
 * that follows the period, and the sum of selected rows in the calculator. It also checks that a
 * double-click opens that heading's movements.
 */
package galdator;

import static org.junit.Assert.*;

import org.junit.Test;

/** L'onglet Soldes (ClassePanel) */
public class SoldesTest {

   @Test
   public void montreLesQuatreTablesEtLeSolde() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.SOLDE));
      assertEquals("Solde courant : ", ((javax.swing.JLabel)Appli.champ(g.soldePanel,"periodeLabel")).getText());
      assertEquals("1 809,50 €", g.soldePanel.soldeField.getText());
      // The classes are numbered 1 to 4.
      Classe bien = g.data.getClasse(1), dep = g.data.getClasse(2), gain = g.data.getClasse(3), enc = g.data.getClasse(4);
      assertEquals("CPT COURANT", bien.table.getValueAt(0,0));
      assertEquals("1 509,50 €", bien.table.getValueAt(0,2));
      assertEquals("-40,00 €", bien.table.getValueAt(0,1));	// relevé bancaire : mouvements marqués
      assertEquals("300,00 €", bien.table.getValueAt(1,2));
      // The expenses header shows the class total: 150,50 € + 40,00 € = 190,50 €.
      assertEquals("190,50 €", dep.getColumnName(Classe.SOLDE));
      assertEquals("150,50 €", dep.table.getValueAt(0,Classe.SOLDE));
      assertEquals("2 000,00 €", gain.table.getValueAt(0,Classe.SOLDE));
      assertEquals("SANTE", enc.table.getValueAt(0,0));

      // Une autre période : le libellé et le solde suivent
      Appli.edt(() -> g.periode.set(2025,10));
      assertTrue(((javax.swing.JLabel)Appli.champ(g.soldePanel,"periodeLabel")).getText().startsWith("Solde entre le 1 "));
      // The balance stays the same for November 2025.
      assertEquals("1 809,50 €", g.soldePanel.soldeField.getText());

      // Les lignes sélectionnées s'additionnent dans la calculette
      Appli.edt(() -> dep.table.setRowSelectionInterval(0,1));
      // A single click (count 1) after selecting rows 0 and 1 sums them in the calculator to
      // 190,50 €.
      Appli.clic(dep.table,0,0,1);
      assertEquals("190,50 €", g.calcul.field.getText());

      // Un double-clic ouvre les mouvements de la rubrique
      Appli.clic(dep.table,1,0,2);
      assertEquals(Galdator.MOUVEMENT, g.tabbedPane.getSelectedIndex());
      assertEquals("LOISIRS", g.data.selectionRub[0].getLib());
      // After the double-click, only the LOISIRS movement is listed.
      assertEquals(1, g.data.getRowCount());
   }
}
