/*
 * Tests entering movements in the Ajout tab through Appli.saisit. That helper fills the five named
 * text fields, sends a key release so the form takes the edit into account, then clicks the button
 * later on the Swing thread. The shared data holds four movements, so a valid entry becomes the
 * fifth, and each refused entry must leave the count at four.
 */
package galdator;

import static org.junit.Assert.*;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

/** Saisir un mouvement dans l'onglet Ajout */
public class AjoutTest {

   @Test
   public void ajouteUnMouvement() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      // Le montant est une expression, la rubrique un début de nom
      Appli.saisit("Ajouter","Boulangerie","2*3,5","21/11/2025","CPT COURANT","alim");
      // The comma is a decimal separator, so 2*3,5 gives 2 × 3.5 = 7.0 euros. The prefix alim is
      // expected to resolve to the ALIMENTAIRE rubric.
      assertEquals(5, g.data.listMouv.size());
      Mouvement m = g.data.listMouv.list.get(4);
      assertEquals("Boulangerie", m.getLib());
      assertEquals(7.0, m.getMontant(Montant.EURO), 1e-9);
      assertEquals("21/11/2025", m.getDate());
      assertEquals("ALIMENTAIRE", m.getCred().getLib());
      // The available total after the entry is the gains minus all expenses: 2000 - 150.5 - 40 - 7
      // = 1802.5. The transfer to LIVRET stays inside the assets and does not count.
      assertEquals("1 802,50 €", ((JLabel)Appli.champ(g.bilanPanel,"totalDispo")).getText());
      assertEquals("le formulaire est vidé", "", ((JTextField)Appli.champ(g.bilanPanel,"lib")).getText());

      // Un clic dans une des quatre listes remplit « De » puis « Vers »
      Appli.edt(() -> g.data.listRub.listClasse[1].setSelectedIndex(1));
      // The first list click fills the debit field and the second the credit field, so the order
      // of these two selections matters.
      Appli.edt(() -> g.data.listRub.listClasse[2].setSelectedIndex(1));
      assertEquals("LIVRET", ((JTextField)Appli.champ(g.bilanPanel,"deb")).getText());
      assertEquals("LOISIRS", ((JTextField)Appli.champ(g.bilanPanel,"cred")).getText());

      // En francs
      Appli.saisit("Ajouter","Ancien","65,5957F","22/11/2025","LIVRET","LOISIRS");
      // The F suffix marks francs. 65.5957 francs divided by the fixed rate of 6.55957 francs per
      // euro gives exactly 10 euros.
      assertEquals(10.0, g.data.listMouv.list.get(5).getMontant(Montant.EURO), 1e-6);
   }

   @Test
   public void ventileUnMouvement() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.saisit("Ventiler","Hypermarché","100","23/11/2025","CPT COURANT","ALIMENTAIRE");
      // A split keeps the whole movement under its label followed by +..., and leaves the form
      // prefilled with its credit rubric as the new debit and with its date, ready for the parts.
      assertEquals("Hypermarché+...", g.data.listMouv.list.get(4).getLib());
      assertEquals("ALIMENTAIRE", ((JTextField)Appli.champ(g.bilanPanel,"deb")).getText());
      assertEquals("23/11/2025", ((JTextField)Appli.champ(g.bilanPanel,"date")).getText());
      Appli.saisit("Ajouter","Jouets","30","23/11/2025","ALIMENTAIRE","LOISIRS");
      Mouvement m = g.data.listMouv.list.get(5);
      // Each part is labelled ...+ followed by its own label, and it debits the rubric being
      // split.
      assertEquals("...+Jouets", m.getLib());
      assertEquals("ALIMENTAIRE", m.getDeb().getLib());
      // Une part ne peut dépasser le mouvement ventilé
      Appli.saisit("Ventiler","Hypermarché","100","23/11/2025","CPT COURANT","ALIMENTAIRE");
      // A part of 150 is larger than the 100 being split, so it is refused with a message instead
      // of being saved.
      Appli.saisit("Ajouter","Trop","150","23/11/2025","ALIMENTAIRE","LOISIRS");
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION).startsWith("Le montant ne peut excéder"));
   }

   @Test
   public void signaleLesErreursDeSaisie() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.saisit("Ajouter","Pain","abc","21/11/2025","CPT COURANT","ALIMENTAIRE");
      // Text that is not a number, and an expression ending with an operator (10+), are both
      // rejected as amounts.
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION).startsWith("Le montant indiqué n'est pas valide"));
      Appli.saisit("Ajouter","Pain","10+","21/11/2025","CPT COURANT","ALIMENTAIRE");
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION).startsWith("Le montant indiqué n'est pas valide"));
      Appli.saisit("Ajouter","Pain","2","01/01/1850","CPT COURANT","ALIMENTAIRE");
      // A date that is too far in the past is rejected.
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION).startsWith("La date indiquée n'est pas valide"));
      Appli.saisit("Ajouter","Pain","2","21/11/2025","INCONNU","ALIMENTAIRE");
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION).startsWith("La rubrique à débiter n'existe pas"));
      Appli.saisit("Ajouter","Pain","2","21/11/2025","CPT COURANT","INCONNU");
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION).startsWith("La rubrique à créditer n'existe pas"));
      // After the five refused entries, the list still holds only the four movements loaded at
      // start-up.
      assertEquals(4, g.data.listMouv.size());
   }
}
