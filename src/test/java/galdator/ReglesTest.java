/*
 * Unit checks that call the parsing, formatting, date, calculator and encryption routines
 * directly, with no window involved.
 */
package galdator;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

/** Les règles sur lesquelles le programme repose : montants, dates, calculette, chiffrement */
public class ReglesTest {

   @Test
   public void montantsEnEurosEtEnFrancs() throws Exception {
      assertEquals("12,50 €", new Montant("12,5").toString());
      // A dot is accepted as the decimal separator, and only two decimals are kept.
      assertEquals("12,34 €", new Montant("12.345").toString());
      assertEquals("1 234 567,00 €", new Montant("1234567").toString());
      Montant f = new Montant("100F");
      assertEquals(Montant.FRANC, f.unit);
      // 100 F is 100 / 6.55957 € ≈ 15,24 €.
      assertEquals(100/6.55957, f.getMontant(Montant.EURO), 1e-9);
      assertEquals("15,24 €", new Montant(f.getMontant(Montant.EURO)).toString());
      assertEquals("-5,00 €", new Montant("-5",true).toString());
      // Without the sign flag, reading stops at the minus sign and the amount is 0.
      assertEquals("sans signe permis, le moins arrête la lecture", 0, new Montant("-5").getMontant(), 1e-9);
      assertEquals("-1 234,50 €", new Montant(-1234.5).toString());
      assertTrue(new Montant("").isNaN());
      // The written form keeps the unit letter in upper case after a Java-style decimal number.
      assertEquals("100.0F", new Montant("100 f").toStringForWrite());
      // The display unit is shared state, so the finally block restores euros for the other tests.
      Montant.setCurrentUnit(Montant.FRANC);
      try {
         assertEquals("655,96 F", new Montant(100.0).toString());
         // 655,957 F rounds up to 656, where plain truncation would give 655.
         assertEquals("arrondi, pas tronqué", "656 F", new Montant(100.0).getRound());
      } finally {
         Montant.setCurrentUnit(Montant.EURO);
      }
   }

   static String jour(Calendar c) { return MyDate.date(c.getTimeInMillis()); }

   @Test
   public void datesPartielles() {
      // Two-digit years 24 and 75 resolve to 2024 and 1975.
      assertEquals("05/03/2024", MyDate.date(MyDate.makeDate("5/3/24")));
      assertEquals("01/01/1975", MyDate.date(MyDate.makeDate("1/1/75")));
      assertEquals("31/12/2025", MyDate.date(MyDate.makeDate("31/12/2025")));
      // Sans année ni mois : la date la plus proche qui ne soit pas dans le futur
      Calendar c = Calendar.getInstance();
      c.set(Calendar.DAY_OF_MONTH,1);
      // The 1st of the current month is never in the future, so a day given alone stays in this
      // month.
      assertEquals(jour(c), MyDate.date(MyDate.makeDate("1")));
      Calendar hier = Calendar.getInstance();
      hier.add(Calendar.DATE,-1);
      // Yesterday's day and month resolve to yesterday, in the current year.
      assertEquals(jour(hier), MyDate.date(MyDate.makeDate(hier.get(Calendar.DATE)+"/"+(hier.get(Calendar.MONTH)+1))));
      Calendar demain = Calendar.getInstance();
      demain.add(Calendar.DATE,1);
      demain.add(Calendar.YEAR,-1);
      // Tomorrow's day and month would fall in the future this year, so the year before is chosen.
      // For example, on 15/06/2025 the input 16/6 gives 16/06/2024.
      assertEquals(jour(demain), MyDate.date(MyDate.makeDate(demain.get(Calendar.DATE)+"/"+(demain.get(Calendar.MONTH)+1))));
      assertFalse(Mouvement.testDate("1/1/1850"));
      assertTrue(Mouvement.testDate("1/1/1950"));
   }

   @Test
   public void calculette() {
      assertEquals("14.0", Calcul.calculette("2+3*4"));
      assertEquals("20.0", Calcul.calculette("(2+3)*4"));
      assertEquals("13.5", Calcul.calculette("12,5+1"));
      // % divides by 100, so 100 × 5 % = 5.
      assertEquals("5.0", Calcul.calculette("100*5%"));
      assertEquals("-3.0", Calcul.calculette("2-5"));
      assertEquals("10.0F", Calcul.calculette("10F"));
      // Empty input yields zero euros, formatted; input that cannot be computed yields null.
      assertEquals("0,00 €", Calcul.calculette(""));
      assertNull("rien à calculer", Calcul.calculette("abc"));
      assertNull("opérande manquante", Calcul.calculette("10+"));
      assertNull("division par zéro", Calcul.calculette("1/0"));
      assertNull("parenthèse non fermée", Calcul.calculette("(2+3"));
   }

   @Test
   public void chiffrementEtCle() throws Exception {
      String c = Util.crypte("mot de passe","secret1");
      assertTrue(Util.isCrypt(c));
      // Text that is already encrypted comes back unchanged, so encrypting twice does no harm.
      assertEquals(c, Util.crypte(c,"secret1"));
      assertEquals("mot de passe", Util.decrypte(c,"secret1"));
      assertNotEquals("mot de passe", Util.decrypte(c,"secret2"));
      // Decrypting plain text returns it as it is.
      assertEquals("en clair", Util.decrypte("en clair","secret1"));
      // The key court is refused with this message.
      try { Util.crypte("x","court"); fail(); } catch( Exception e ) { assertEquals("Clé de chiffrement invalide", e.getMessage()); }
      // A check object built only from a key accepts that key and refuses another key or an empty
      // one.
      Mdp check = new Mdp(null,"secret1");
      assertTrue(check.isCheck());
      assertTrue(check.checkCle("secret1"));
      assertFalse(check.checkCle("secret2"));
      assertFalse(check.checkCle(""));
   }
}
