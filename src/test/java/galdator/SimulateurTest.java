package galdator;

import static org.junit.Assert.*;

import java.awt.Container;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.Test;

/** Les quatre simulateurs, contre des montants calculés à la main */
public class SimulateurTest {

   /** Remplit les champs du simulateur n dans l'ordre de l'écran, clique sur Calcule, rend la table */
   static TableModel simule(Galdator g,int n,String... valeurs) throws Exception {
      // The simulators are sub-tabs of the first JTabbedPane in the SIMULATEUR tab. Here 0 is the
      // livret, 1 the assurance vie, 2 the emprunt/capital and 3 the emprunt/versement.
      JTabbedPane sim = Appli.composants((Container)g.tabbedPane.getComponentAt(Galdator.SIMULATEUR),JTabbedPane.class).get(0);
      Container p = (Container)sim.getComponentAt(n);
      List<JTextField> champs = Appli.composants(p,JTextField.class);
      Appli.edt(() -> {
         // Fields are filled in screen order. Fields past the given values keep their text, and an
         // empty string clears a field.
         for( int i=0; i<valeurs.length; i++ ) champs.get(i).setText(valeurs[i]);
         Appli.bouton(p,"Calcule").doClick();
      });
      return Appli.composants(p,JTable.class).get(0).getModel();
   }

   static String francs(double euros) {
      // Expected franc text is built by a single Montant conversion, so the test fails if the
      // simulator converts twice.
      return Montant.format(new Montant(euros).getMontant(Montant.FRANC),Montant.FRANC,false);
   }

   @Test
   public void calculeEnEurosEtEnFrancs() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.SIMULATEUR));
      // r is the monthly rate. f is (1+r)^-240, the discount over 20 years of months.
      double r = 0.03/12, f = Math.pow(1+r,-240);
      // Annuity formula P·r/(1−f), here with P = 100000 and r = 0.0025.
      double mensualite = 100000*r/(1-f);	// 554,60 €

      // Emprunt/capital : 100 000 € à 3 % sur 20 ans
      TableModel t = simule(g,2,"100000","3%","","");
      // Row i is the line for i+1 years, so row 19 is 20 years.
      assertEquals("20 ans", t.getValueAt(19,SimulateurEmprunt.DUREE));
      assertEquals("554,60 €", t.getValueAt(19,SimulateurEmprunt.MENSUALITE));
      // Cost is the total of the 240 payments minus the 100000 borrowed.
      assertEquals(new Montant(mensualite*240-100000).toString(), t.getValueAt(19,SimulateurEmprunt.COUT));
      assertEquals("3,0 %", t.getValueAt(19,SimulateurEmprunt.TEG));

      // Emprunt/versement : ce que 500 € par mois permettent d'emprunter
      t = simule(g,3,"500","3%","","");
      // Inverse annuity: 500·(1−f)/r is the capital that 500 a month repays in 20 years.
      assertEquals(new Montant(500*(1-f)/r).toString(), t.getValueAt(19,SimulateurEmprunt.MENSUALITE));

      // Livret : 1 000 € puis 100 € par mois à 3 %, intérêts mensuels capitalisés à l'année
      t = simule(g,0,"100","3%","1000");
      // 1000 + 12×100 = 2200 paid in, so the gain is 2249,50 − 2200 = 49,50.
      assertEquals("2 249,50 €", t.getValueAt(0,SimulateurPlacement1.EPARGNE));
      assertEquals("49,50 €", t.getValueAt(0,SimulateurPlacement1.GAINS));

      // Assurance vie : la même épargne avec 2 % de frais sur versements
      t = simule(g,1,"100","3%","1000","","2%");
      assertEquals("2 204,51 €", t.getValueAt(0,SimulateurPlacement1.EPARGNE));

      // En francs : les mêmes résultats, convertis une seule fois
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Fr").doClick());
      assertEquals(francs(mensualite), simule(g,2,"100000","3%","","").getValueAt(19,SimulateurEmprunt.MENSUALITE));
      assertEquals(francs(500*(1-f)/r), simule(g,3,"500","3%","","").getValueAt(19,SimulateurEmprunt.MENSUALITE));
      assertEquals(francs(2249.50), simule(g,0,"100","3%","1000").getValueAt(0,SimulateurPlacement1.EPARGNE));
      assertEquals(francs(2204.51), simule(g,1,"100","3%","1000","","2%").getValueAt(0,SimulateurPlacement1.EPARGNE));
   }
}
