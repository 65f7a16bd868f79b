/*
 * Tests automatic transfers. Past due dates are written directly to the data file and must be
 * generated at startup. A transfer is also added, edited and deleted through the form and the
 * table. premier builds dates relative to the current month, nb counts the generated movements for
 * a label, and vir finds a transfer by its label.
 */
package galdator;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

/** Les virements automatiques */
public class VirementTest {

   /** Le premier du mois, n mois après le mois courant */
   static String premier(int n) {
      // The day is set to 1 before moving by n months, so the result is a valid date. For example,
      // premier(-2) is the first of the month two months ago.
      Calendar c = Calendar.getInstance();
      c.set(Calendar.DAY_OF_MONTH,1);
      c.add(Calendar.MONTH,n);
      return MyDate.date(c.getTimeInMillis());
   }

   static int nb(Galdator g,String lib) {
      int n = 0;
      // Only movements generated by a transfer are counted.
      for( Mouvement m : g.data.listMouv.list ) if( m.getLib().equals(lib) && m.isFromVir() ) n++;
      return n;
   }

   static Virement vir(Galdator g,String lib) {
      for( Virement v : g.data.listVir.list ) if( v.getLib().equals(lib) ) return v;
      return null;
   }

   @Test
   public void genereLesEcheancesAuDemarrage() throws Exception {
      // Appli.nettoie runs first, so the start reads only the file written next.
      Appli.nettoie();
      Appli.ecrit(Galdator.DATAFILE, Appli.DONNEES
            + Appli.rec("%V 500.0E","%L Loyer","%D "+premier(-2),"%P 1","%S CPT COURANT","%T LOISIRS")
            + Appli.rec("%V 80.0E","%L Assurance","%D "+premier(-6),"%E "+premier(-3),"%P 3","%S CPT COURANT","%T SANTE")
            + Appli.rec("%V 30.0E","%L Don","%D "+premier(0),"%F C","%P 12","%S CPT COURANT","%T LOISIRS"));
      // At least one due date asks for confirmation during startup, and the answer is OK.
      assertTrue(Appli.relanceEnRepondant(JOptionPane.OK_OPTION).contains("Voulez-vous entériner le mouvement suivant"));
      Galdator g = Appli.g;
      // Loyer starts two months back and repeats monthly, so it is due at -2, -1 and 0, which
      // gives 3 movements and a next date of premier(1).
      assertEquals(3, nb(g,"Loyer"));
      assertEquals("la date avance d'un mois", premier(1), vir(g,"Loyer").getDate());
      // Assurance is due at -6 and -3 every three months and stops at -3, so 2 movements are
      // generated and the date is cleared.
      assertEquals(2, nb(g,"Assurance"));
      assertEquals("la dernière échéance est passée", "", vir(g,"Assurance").getDate());
      // Don is due this month and repeats every twelve months, so 1 movement is generated and its
      // next date is premier(12).
      assertEquals(1, nb(g,"Don"));
      assertEquals(premier(12), vir(g,"Don").getDate());
      assertEquals(Galdator.MODIF, g.getSaveMode());
   }

   @Test
   public void ajouteModifieEtSupprime() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.VIREMENT));
      Frame f = Appli.ajoute(g.virPanel,"Création d'une nouveau virement");
      List<JTextField> champs = Appli.composants(f,JTextField.class);
      Appli.edt(() -> {
         // The fields are filled in screen order, and a period of 0 is rejected at validation.
         String [] v = { "Epargne mensuelle","100","05/01/2099","","0" };
         for( int i=0; i<v.length; i++ ) champs.get(i).setText(v[i]);
         Appli.composants(f,JComboBox.class).get(1).setSelectedItem("LIVRET");
      });
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION, () -> Appli.bouton(f,"Valider").doClick())
            .startsWith("La période indiquée n'est pas valide"));
      Appli.edt(() -> champs.get(4).setText("1"));
      Appli.edt(() -> Appli.bouton(f,"Valider").doClick());
      Virement v = g.data.listVir.list.get(0);
      // The debit account was never chosen, so it keeps the CPT COURANT shown by default.
      assertEquals("CPT COURANT", v.getDeb().getLib());
      assertEquals("LIVRET", v.getCred().getLib());
      assertEquals("05/01/2099", v.getDate());

      // Edits go through the table model, and the transfer object read earlier reflects them.
      Appli.edt(() -> g.data.listVir.setValueAt("120",0,Virement.MONTANT));
      Appli.edt(() -> g.data.listVir.setValueAt("LOISIRS",0,Virement.CREDIT));
      assertEquals(120.0, v.getMontant(Montant.EURO), 1e-9);
      assertEquals("LOISIRS", v.getCred().getLib());

      Appli.edt(() -> g.data.listVir.table.setRowSelectionInterval(0,0));
      Appli.dialogue(JOptionPane.YES_OPTION, () -> Appli.bouton(g.virPanel,"Supprimer").doClick());
      assertEquals(0, g.data.listVir.size());
   }
}
