/*
 * Checks the inflation table: the stored yearly factors, editing a rate with invalid input
 * rejected, and the Calcul column, which carries an amount forward or back one year, in euros and
 * in francs. It ends with the constant-currency switch seen on the movements tab.
 */
package galdator;

import static org.junit.Assert.*;

import org.junit.Test;

/** L'onglet Inflation et l'affichage en devise constante */
public class InflationTest {

   /**
    * Converts a year into a table row: its offset from Inflation.MININF, plus the GAP rows placed
    * before the first year.
    */
   static int ligne(int annee) { return annee-Inflation.MININF+Inflation.GAP; }

   @Test
   public void tauxCalculEtDeviseConstante() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Inflation inf = g.inflation;
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.INFLATION));
      // The ratio of two consecutive yearly factors is 1 plus the earlier year's rate, so 2013 at
      // 0,9 % gives 1.009.
      assertEquals("2013 : 0,9 %", 1.009, Inflation.getFacteurInYear(2013)/Inflation.getFacteurInYear(2014), 1e-9);
      assertEquals("2,00 %", inf.getValueAt(ligne(2012),Inflation.TAUX));
      Appli.edt(() -> inf.setValueAt("2,5",ligne(2025),Inflation.TAUX));
      assertEquals("2,50 %", inf.getValueAt(ligne(2025),Inflation.TAUX));
      assertEquals(Galdator.MODIF, g.getSaveMode());
      Appli.edt(() -> inf.setValueAt("2,5x",ligne(2025),Inflation.TAUX));
      // Text that does not fully parse is dropped, and the rate entered just before stays in
      // place.
      assertEquals("une saisie invalide garde le taux", "2,50 %", inf.getValueAt(ligne(2025),Inflation.TAUX));

      assertEquals("arrondi, pas tronqué", "0,90 %", inf.getValueAt(ligne(2013),Inflation.TAUX));

      // La colonne Calcul : 100 € de 2025 valent 102,50 € de 2026 (le taux de l'année de départ)
      Appli.edt(() -> inf.setValueAt("100",ligne(2025),Inflation.CALCUL));
      // The row one year later is the entered amount times 1 plus the 2,5 % rate just set for
      // 2025.
      assertEquals("102,50 €", inf.getValueAt(ligne(2026),Inflation.CALCUL));
      assertEquals("100,00 €", inf.getValueAt(ligne(2025),Inflation.CALCUL));
      Appli.edt(() -> inf.setValueAt("1000",ligne(2008),Inflation.CALCUL));
      // Going forward, 1000 € in 2008 becomes 1027,90 €, so the 2008 rate is 2,79 %. Going back,
      // 1000 / 1.015 = 985,22 €, so the rate for 2007 is 1,5 %.
      assertEquals("1 027,90 €", inf.getValueAt(ligne(2009),Inflation.CALCUL));
      assertEquals("985,22 €", inf.getValueAt(ligne(2007),Inflation.CALCUL));
      Appli.edt(() -> inf.setValueAt("1027,90",ligne(2009),Inflation.CALCUL));
      // Entering the 2009 result brings the 2008 row back to exactly 1000 €.
      assertEquals("aller et retour", "1 000,00 €", inf.getValueAt(ligne(2008),Inflation.CALCUL));
      // En francs, la même règle
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Fr").doClick());
      Appli.edt(() -> inf.setValueAt("100F",ligne(2025),Inflation.CALCUL));
      assertEquals("102,53 F", inf.getValueAt(ligne(2026),Inflation.CALCUL));
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Euro").doClick());

      // Inflation corrigée : les montants de 2025 en euros de l'année courante
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Inflation corrigée").doClick());
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.MOUVEMENT));
      assertEquals("Courses", g.data.getValueAt(1,Mouvement.LIBELLE));
      // With correction on, the 150,50 € of Courses, dated 2025, shows as 150,50 × 1.025 =
      // 154,2625, rounded to 154,26; the result rests on the 2,5 % rate set earlier in this test.
      assertEquals("154,26 €!", g.data.getValueAt(1,Mouvement.MONTANT));
   }
}
