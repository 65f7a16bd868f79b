package galdator;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 14 : l'onglet Inflation et l'affichage en devise constante */
public class InflationTest {

   static int ligne(int annee) { return annee-Inflation.MININF+Inflation.GAP; }

   @Test
   public void tauxCalculEtDeviseConstante() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Inflation inf = g.inflation;
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.INFLATION));
      assertEquals("2013 : 0,9 %", 1.009, Inflation.getFacteurInYear(2013)/Inflation.getFacteurInYear(2014), 1e-9);
      assertEquals("2,00 %", inf.getValueAt(ligne(2012),Inflation.TAUX));
      Appli.edt(() -> inf.setValueAt("2,5",ligne(2025),Inflation.TAUX));
      assertEquals("2,50 %", inf.getValueAt(ligne(2025),Inflation.TAUX));
      assertEquals(Galdator.MODIF, g.getSaveMode());

      // La colonne Calcul : 100 € de 2024 valent 102,50 € de 2025
      Appli.edt(() -> inf.setValueAt("100",ligne(2024),Inflation.CALCUL));
      assertEquals("102,50 €", inf.getValueAt(ligne(2025),Inflation.CALCUL));
      assertEquals("100,00 €", inf.getValueAt(ligne(2024),Inflation.CALCUL));
      // En francs, la même règle
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Fr").doClick());
      Appli.edt(() -> inf.setValueAt("100F",ligne(2024),Inflation.CALCUL));
      assertEquals("102,53 F", inf.getValueAt(ligne(2025),Inflation.CALCUL));
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Euro").doClick());

      // Inflation corrigée : les montants de 2025 en euros de l'année courante
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Inflation corrigée").doClick());
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.MOUVEMENT));
      assertEquals("Courses", g.data.getValueAt(1,Mouvement.LIBELLE));
      assertEquals("154,26 €!", g.data.getValueAt(1,Mouvement.MONTANT));
   }
}
