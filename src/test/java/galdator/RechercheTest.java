/*
 * Checks the Recherche & calcul field. Any key release searches for the text on the current tab
 * and selects the first match, or clears the selection when the text is empty. Enter instead
 * evaluates the text and writes expression = result back into the field. The second test checks
 * euro and franc display, and how closed rubrics are shown on the balance tab.
 */
package galdator;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import org.junit.Test;

/** Recherche & calcul, Euro / Fr, Toutes rubriques */
public class RechercheTest {

   /** Tape dans le champ Recherche & calcul ; une touche relâchée lance la recherche */
   static String cherche(Galdator g,String texte,boolean entree) throws Exception {
      JTextField f = g.calcul.field;
      Appli.edt(() -> {
         f.setText(texte);
         // The key code decides the action: Enter evaluates, and any other key, here A, searches.
         f.dispatchEvent(new KeyEvent(f,KeyEvent.KEY_RELEASED,System.currentTimeMillis(),0,
               entree ? KeyEvent.VK_ENTER : KeyEvent.VK_A,entree ? '\n' : 'a'));
      });
      // The text is read after the event because evaluation replaces it.
      return f.getText();
   }

   @Test
   public void rechercheEtCalcule() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.MOUVEMENT));
      cherche(g,"cine",false);
      assertEquals("Cinema", g.data.getValueAt(g.data.getTable().getSelectedRow(),Mouvement.LIBELLE));
      cherche(g,"",false);
      assertEquals(-1, g.data.getTable().getSelectedRow());

      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.SOLDE));
      cherche(g,"loisi",false);
      // On the balance tab, the match is selected in the expense table.
      assertEquals(1, g.data.depense.table.getSelectedRow());

      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.RUBRIQUE));
      cherche(g,"livr",false);
      assertEquals(1, g.data.listRub.table.getSelectedRow());
      cherche(g,"",false);
      assertEquals(-1, g.data.listRub.table.getSelectedRow());

      // A bare result prints as a Java double, 36.0. A result ending in € is formatted as
      // currency, with a decimal comma.
      assertEquals("12*3 = 36.0", cherche(g,"12*3",true));
      assertEquals("100/4€ = 25,00 €", cherche(g,"100/4€",true));
      assertEquals("5-8 = -3.0", cherche(g,"5-8",true));
      assertEquals("5-8E = -3,00 €", cherche(g,"5-8E",true));
      // Multiplication and division go left to right: 8 / 4 = 2, then 2 × 2 = 4, then 1 + 4 = 5.
      assertEquals("* et / de gauche à droite", "1+8/4*2 = 5.0", cherche(g,"1+8/4*2",true));
      assertEquals("Entrée dans un champ vide", "", cherche(g,"",true));
   }

   @Test
   public void francsEtRubriquesCloturees() throws Exception {
      // An extra closed rubric and one movement posted to it are added to the default data.
      Galdator g = Appli.demarre(Appli.DONNEES
            + Appli.rec("%R ANCIEN","%O 7","%C DEPENSES","%F C")
            + Appli.rec("%M 10.0E","%L Vieux","%D 06/11/2025","%S CPT COURANT","%T ANCIEN"));
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.MOUVEMENT));
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Fr").doClick());
      // The expected text is built with the same format call, so the check covers only the
      // conversion, not how digits are laid out.
      assertEquals(Montant.format(150.5*Montant.EUROtoFR,Montant.FRANC,false), g.data.getValueAt(2,Mouvement.MONTANT));
      assertEquals("un nombre sans unité reste tel quel", "12*3+4 = 40.0", cherche(g,"12*3+4",true));
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Euro").doClick());
      assertEquals("150,50 €", g.data.getValueAt(2,Mouvement.MONTANT));

      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.SOLDE));
      Classe dep = g.data.depense;
      // By default, closed rubrics are grouped in the last row under Classe.CLOTURE.
      assertEquals(Classe.CLOTURE, dep.getValueAt(dep.getRowCount()-1,Classe.LIBELLE));
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Toutes rubriques").doClick());
      assertEquals("ancien", dep.getValueAt(dep.getRowCount()-1,Classe.LIBELLE));	// clôturée : en minuscules
      // Once shown, the closed rubric is also listed in lower case in the list of rubrics for
      // class 2.
      assertEquals("ancien", g.data.listRub.listClasse[2].getModel().getElementAt(2));
   }
}
