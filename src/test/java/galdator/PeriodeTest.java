/*
 * Checks that the period bar drives every tab: typed bounds, year and month choices, the last
 * twelve full months, and the whole range. The results are read on the balance, movements and
 * expense tabs. A time zone far from UTC is set when the class loads, before the test runs, so any
 * mix-up between local and universal dates would shift a day and break the checks.
 */
package galdator;

import static org.junit.Assert.*;

import javax.swing.JTextField;

import org.junit.Test;

/** La barre des périodes */
public class PeriodeTest {

   // Un fuseau où la date locale n'est pas celle du temps universel (sauf de 11 h à 12 h TU) :
   // les dates saisies et affichées n'en dépendent pas
   static {
      // Before 11:00 UTC the zone is UTC−11, so at 09:00 UTC the local clock shows 22:00 on the
      // previous day. From 12:00 UTC it is UTC+12, so 15:00 UTC shows 03:00 on the next day.
      int heure = java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour();
      java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(heure < 11 ? "GMT-11:00" : "GMT+12:00"));
   }

   @Test
   public void chaqueOngletSuitLaPeriode() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.SOLDE));
      JTextField du = Appli.champ(g.periode,"fieldDeb"), au = Appli.champ(g.periode,"fieldFin");
      // Both bounds are set first; the action event on the end field then applies them together.
      Appli.edt(() -> { du.setText("10/11/2025"); au.setText("15/11/2025"); au.postActionEvent(); });
      assertEquals("-150,50 €", g.soldePanel.soldeField.getText());
      assertEquals("150,50 €", g.data.depense.getColumnName(Classe.SOLDE));
      assertTrue(g.periodePanel.toutButton.isEnabled());
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.MOUVEMENT));
      assertEquals(2, g.data.getRowCount());

      // Année puis mois
      Appli.edt(() -> g.periodePanel.anneeChoice.setSelectedItem("2025"));
      assertEquals(4, g.data.getRowCount());
      assertEquals("01/01/2025", du.getText());
      assertEquals("31/12/2025", au.getText());
      MyCombo mois = Appli.champ(g.periodePanel,"moisChoice");
      // Choosing a month moves the end bound to that month's last day, here 30/11.
      Appli.edt(() -> mois.setSelectedItem("Nov"));
      assertEquals("30/11/2025", au.getText());
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.ANA_DEPENSE));
      // November 2025 holds 150,50 € of food and 40 € of leisure, 190,50 € in all.
      assertEquals(190.5, g.depense.getTotal(), 1e-9);

      // Les 12 derniers mois pleins ne contiennent pas novembre 2025
      Appli.edt(() -> g.periodePanel.dernier12.doClick());
      assertEquals(0, g.depense.getTotal(), 1e-9);
      // The end bound must be a month's last day, so its day number equals the day number of
      // finDuMois applied to it.
      assertEquals(MyDate.getDay(MyDate.finDuMois(MyDate.getNbjour(au.getText()))), MyDate.getDay(MyDate.getNbjour(au.getText())));

      // Tout
      Appli.edt(() -> g.periodePanel.toutButton.doClick());
      // Tout runs from the earliest movement to today's date.
      assertEquals("05/11/2025", du.getText());
      assertEquals(MyDate.date(), au.getText());
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.SOLDE));
      assertEquals("1 809,50 €", g.soldePanel.soldeField.getText());
   }
}
