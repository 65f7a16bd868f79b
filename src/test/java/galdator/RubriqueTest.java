/*
 * Checks the rubrics tab. It covers creating a rubric through its window, where a duplicate name
 * is refused, and renaming it and setting its maximum in the table. It also covers reordering in
 * two clicks, deleting a rubric that still has movements by merging it into another, and
 * encrypting descriptions. deplace and supprimeEnFusionnant both pick a row with a mouse release
 * and answer the dialogs that follow.
 */
package galdator;

import static org.junit.Assert.*;

import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

/** L'onglet Rubriques */
public class RubriqueTest {

   /**
    * Lists the rubrics in display order, joined by commas, with a trailing comma after the last
    * one.
    */
   static String ordre(Galdator g) {
      StringBuilder s = new StringBuilder();
      for( Rubrique r : g.data.listRub.sortedList ) s.append(r.getLib()).append(',');
      return s.toString();
   }

   /**
    * Rows are looked up by name each time, because renames and moves change positions.
    */
   static int ligne(Galdator g,String lib) {
      return g.data.listRub.sortedList.indexOf(g.data.listRub.getRubrique(lib));
   }

   @Test
   public void ajouteModifieEtDeplace() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.RUBRIQUE));
      Frame f = Appli.ajoute(g.rubPanel,"Création d'une nouvelle rubrique");
      Appli.edt(() -> {
         Appli.composants(f,JTextField.class).get(0).setText("livret");
         Appli.composants(f,JComboBox.class).get(0).setSelectedItem("DEPENSES");
      });
      // livret clashes with the existing LIVRET whatever the case, so the error dialog appears and
      // the window stays open.
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION, () -> Appli.bouton(f,"Valider").doClick()).contains("existe déjà"));
      Appli.edt(() -> Appli.composants(f,JTextField.class).get(0).setText("essence"));
      Appli.edt(() -> Appli.bouton(f,"Valider").doClick());
      // Names are stored in upper case. The new rubric belongs to class 2, the class chosen as
      // DEPENSES, and appears third in that class's list.
      assertEquals(2, g.data.listRub.getRubrique("ESSENCE").getClasse());
      assertEquals("ESSENCE", g.data.listRub.listClasse[2].getModel().getElementAt(2));
      assertEquals(Galdator.MODIF, g.getSaveMode());

      Appli.edt(() -> g.data.listRub.setValueAt("carburant",ligne(g,"ESSENCE"),ListRub.RUBRIQUE));
      Appli.edt(() -> g.data.listRub.setValueAt("150",ligne(g,"CARBURANT"),ListRub.MAX));
      // The maximum is shown with no decimals.
      assertEquals("150 €", g.data.listRub.getValueAt(ligne(g,"CARBURANT"),ListRub.MAX));

      // Déplacer vers le haut puis vers le bas : sous la rubrique cliquée
      assertEquals("CPT COURANT,LIVRET,ALIMENTAIRE,LOISIRS,CARBURANT,EMPLOYEUR,SANTE,", ordre(g));
      // Moving CARBURANT places it right under ALIMENTAIRE, the rubric clicked second.
      deplace(g,"CARBURANT","ALIMENTAIRE");
      assertEquals("CPT COURANT,LIVRET,ALIMENTAIRE,CARBURANT,LOISIRS,EMPLOYEUR,SANTE,", ordre(g));
      deplace(g,"ALIMENTAIRE","LOISIRS");
      assertEquals("CPT COURANT,LIVRET,CARBURANT,LOISIRS,ALIMENTAIRE,EMPLOYEUR,SANTE,", ordre(g));
   }

   /**
    * Selects the rubric to move, presses Déplacer and dismisses the instruction, then clicks the
    * rubric to go under and confirms.
    */
   static void deplace(Galdator g,String lib,String sous) throws Exception {
      Appli.relache(g.data.listRub.table,ligne(g,lib));
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION, () -> Appli.bouton(g.rubPanel,"Déplacer").doClick())
            .startsWith("Cliquez sur la rubrique qui doit précéder"));
      Appli.relache(g.data.listRub.table,ligne(g,sous));
      Appli.dialogue(JOptionPane.YES_OPTION);
   }

   @Test
   public void supprimeEnFusionnant() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.RUBRIQUE));
      Appli.relache(g.data.listRub.table,ligne(g,"LOISIRS"));
      // A rubric that still has movements cannot be deleted outright; Yes starts a merge.
      assertTrue(Appli.dialogue(JOptionPane.YES_OPTION, () -> Appli.bouton(g.rubPanel,"Supprimer").doClick())
            .contains("n'est pas vide"));
      // Clicking LOISIRS again is ignored, because the merge target must be a different rubric.
      Appli.relache(g.data.listRub.table,ligne(g,"LOISIRS"));	// pas dans elle-même : une autre est attendue
      Appli.relache(g.data.listRub.table,ligne(g,"ALIMENTAIRE"));
      assertTrue(Appli.dialogue(JOptionPane.YES_OPTION).contains("fusionner\nla rubrique \"LOISIRS\" dans \"ALIMENTAIRE\""));
      assertNull(g.data.listRub.getRubrique("LOISIRS"));
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.SOLDE));
      // ALIMENTAIRE now also holds Cinema's 40 €: 150,50 + 40 = 190,50 €.
      assertEquals("190,50 €", g.data.getClasse(2).table.getValueAt(0,Classe.SOLDE));
   }

   @Test
   public void chiffreLesDescriptions() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES + Appli.rec("%R BOURSE","%O 7","%C BIENS","%D Compte titres 8841"));
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.RUBRIQUE));
      JPasswordField cle = Appli.champ(g.rubPanel,"cle");
      Appli.tape(cle,"secret1");
      // The click is queued so the Chiffrement window can be found and filled while it is open.
      Appli.plusTard(() -> Appli.bouton(g.rubPanel,"Nouvelle clé ?").doClick());
      Frame f = Appli.fenetre("Chiffrement");
      Appli.edt(() -> { for( JPasswordField p : Appli.composants(f,JPasswordField.class) ) p.setText("secret1"); });
      Appli.edt(() -> Appli.bouton(f,"Valider").doClick());
      Rubrique bourse = g.data.listRub.getRubrique("BOURSE");
      // The description is stored encrypted but shown in clear while the right key is entered.
      assertTrue(Util.isCrypt(bourse.description));
      assertEquals("Compte titres 8841", g.data.listRub.getValueAt(ligne(g,"BOURSE"),ListRub.DESCRIPTION));
      // Une autre clé est refusée et la description reste cachée
      Appli.tape(cle,"mauvaise");
      // A wrong key brings an error notice, hides the description again and disables the new-key
      // button.
      assertEquals("Mauvaise clé. Veuillez ré-essayer !", Appli.dialogue(JOptionPane.OK_OPTION));
      assertEquals(" *** crypté ***", g.data.listRub.getValueAt(ligne(g,"BOURSE"),ListRub.DESCRIPTION));
      assertFalse("pas de nouvelle clé sans la bonne", Appli.bouton(g.rubPanel,"Nouvelle clé ?").isEnabled());
   }
}
