/*
 * Checks that Galdator's data survive a save and a restart, whether they are read back from the
 * binary file (Galdator.DATABIN) or from the text file (Galdator.DATAFILE). donnees builds the
 * text of a data file, and verifie asserts every value in it after each start, including accents
 * and encrypted passwords. The tests drive the menus, restart through Appli.relance and delete the
 * binary file when the text alone must prove the save. They share the files on disk and
 * Appli.sortie. Galdator.NONEED, MODIF and ADD are checked as the save mode after each step.
 */
package galdator;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

/** Sauver, relire (binaire et texte), quitter ; les données qui doivent survivre */
public class SauvegardeTest {

   /**
    * The same key encrypts the vault fields in donnees and unlocks them in verifie, so the two
    * must always match.
    */
   static final String CLE = "secret1";

   static String crypte(String s) throws Exception { return Util.crypte(s,CLE); }

   static String donnees() throws Exception {
      // The check record stores CLE encrypted with itself, which is what lets checkCle(CLE)
      // succeed. The transfer falls due in 2099, so no movement is generated at startup and the
      // movement count stays at 5.
      return Appli.DONNEES
         + Appli.rec("%R ÉLECTRICITÉ","%O 7","%C DEPENSES","%D Contrat n°42")
         + Appli.rec("%M 61.2E","%L Café crème","%D 15/11/2025","%S CPT COURANT","%T ÉLECTRICITÉ")
         + Appli.rec("%V 50.0E","%L Loyer garage","%D 01/01/2099","%P 1","%S CPT COURANT","%T LOISIRS")
         + Appli.rec("%I 2025","%V 0.015")
         + Appli.rec("%S "+Mdp.CHECK,"%L "+Mdp.CHECK,"%M "+Util.crypte(CLE,CLE),"%O 0")
         + Appli.rec("%S Banque en ligne","%L "+crypte("jdupont"),"%M "+crypte("mot2passe"),"%D "+crypte("code 1234"),"%O 1");
   }

   /** Tout ce que le fichier de données contient est là, accents compris */
   static void verifie(Galdator g) throws Exception {
      // Seven headings: those in Appli.DONNEES plus ÉLECTRICITÉ from donnees.
      assertEquals(7, g.data.listRub.size());
      assertEquals("Contrat n°42", g.data.listRub.getRubrique("ÉLECTRICITÉ").getDescription());
      Mouvement cafe = null;
      // The match uses a prefix without the accent, so bad encoding shows up as a wrong label on
      // the next line rather than as a missing record.
      for( Mouvement m : g.data.listMouv.list ) if( m.getLib().startsWith("Caf") ) cafe = m;
      assertEquals("Café crème", cafe.getLib());
      assertEquals("ÉLECTRICITÉ", cafe.getCred().getLib());
      // The four movements in Appli.DONNEES plus the café.
      assertEquals(5, g.data.listMouv.size());
      Virement v = g.data.listVir.list.get(0);
      assertEquals("Loyer garage", v.getLib());
      assertEquals("LOISIRS", v.getCred().getLib());
      assertEquals("01/01/2099", v.getDate());
      // The row for 2025 is its offset from Inflation.MININF plus Inflation.GAP. The stored 0.015
      // is shown as "1,50 %".
      assertEquals("1,50 %", g.inflation.getValueAt(2025-Inflation.MININF+Inflation.GAP,Inflation.TAUX));
      assertTrue("la bonne clé est reconnue", g.data.listMdp.getCheck().checkCle(CLE));
      // Until the key is set, the vault columns show only the encrypted placeholder, so the
      // decrypted values below need this call first.
      Appli.edt(() -> g.mdpPanel.setCle(CLE));
      assertEquals("Banque en ligne", g.data.listMdp.getValueAt(0,ListMdp.SERVICE));
      assertEquals("jdupont", g.data.listMdp.getValueAt(0,ListMdp.COMPTE));
      assertEquals("mot2passe", g.data.listMdp.getValueAt(0,ListMdp.MOTDEPASSE));
      assertEquals("code 1234", g.data.listMdp.getValueAt(0,ListMdp.INFO));
   }

   @Test
   public void sauveEtRelitDuBinaireEtDuTexte() throws Exception {
      Galdator g = Appli.demarre(donnees());
      verifie(g);
      // Data read from text must be written out as binary, so the save item starts enabled.
      assertTrue("le texte lu doit être sauvé en binaire", Appli.menu("Sauvegarder immédiatement...").isEnabled());
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      assertTrue(new File("Galdator1.txt").exists());
      // Once the data are saved nothing is pending, so the item is disabled.
      assertFalse(Appli.menu("Sauvegarder immédiatement...").isEnabled());

      g = Appli.relance();
      // A restart that reads the binary file has nothing to save.
      assertEquals("lu du binaire", Galdator.NONEED, g.getSaveMode());
      verifie(g);

      // With no binary file, the restart has to parse the text, and the data are then marked
      // modified so that a binary file gets written again.
      new File(Galdator.DATABIN).delete();
      g = Appli.relance();
      assertEquals("lu du texte", Galdator.MODIF, g.getSaveMode());
      verifie(g);
   }

   @Test
   public void ajouteLesNouveauxMouvementsAuTexte() throws Exception {
      Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      Galdator g = Appli.relance();
      // This is the file content before the movement is added, used to prove the save only
      // appends.
      String avant = Appli.lit(Galdator.DATAFILE);
      Appli.saisit("Ajouter","Pain","2,10","21/11/2025","CPT COURANT","ALIMENTAIRE");
      assertEquals(Galdator.ADD, g.getSaveMode());
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      String apres = Appli.lit(Galdator.DATAFILE);
      assertTrue(apres.startsWith(avant));
      // The new movement is added at the end of the file as a single record, and the typed amount
      // "2,10" is stored as "2.1E".
      assertEquals(Appli.rec("%M 2.1E","%L Pain","%D 21/11/2025","%S CPT COURANT","%T ALIMENTAIRE"),
            apres.substring(avant.length()));
      // The four movements in Appli.DONNEES plus Pain.
      assertEquals(5, Appli.relance().data.listMouv.size());

      // Dix millions et plus : ni le texte ni l'affichage ne passent en notation exposant
      Appli.saisit("Ajouter","Maison","12000000","22/11/2025","CPT COURANT","LIVRET");
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      // Deleting the binary file forces the twelve million to be parsed back from the text.
      new File(Galdator.DATABIN).delete();
      Galdator g2 = Appli.relance();
      Appli.edt(() -> g2.tabbedPane.setSelectedIndex(Galdator.MOUVEMENT));
      int row = 0;
      while( !g2.data.getValueAt(row,Mouvement.LIBELLE).equals("Maison") ) row++;
      assertEquals("12 000 000,00 €", g2.data.getValueAt(row,Mouvement.MONTANT));
   }

   @Test
   public void quitterSauveQuitterSansSauvegarderNon() throws Exception {
      String donnees = donnees();
      Galdator g = Appli.demarre(donnees);
      // While exits are held, Appli.sortie records the exit code instead of ending the JVM. -1
      // means no exit happened.
      Appli.retientSortie(true);
      try {
         // Quitter sans sauvegarder : la confirmation, puis rien n'est écrit
         assertTrue(Appli.dialogue(JOptionPane.NO_OPTION, () -> Appli.menu("Quitter sans sauvegarder...").doClick())
               .startsWith("Voulez-vous réellement quitter Galdator"));
         assertEquals(-1, Appli.sortie);
         Appli.dialogue(JOptionPane.YES_OPTION, () -> Appli.menu("Quitter sans sauvegarder...").doClick());
         assertEquals(0, Appli.sortie);
         // Quitting without saving writes no binary file and leaves the text identical.
         assertFalse(new File(Galdator.DATABIN).exists());
         assertEquals(donnees, Appli.lit(Galdator.DATAFILE));

         // Quitter : les données sont sauvées avant la sortie
         Appli.sortie = -1;
         // A SecurityException thrown while the exit is held is swallowed, so the assertions after
         // it still run.
         try { Appli.edt(() -> Appli.menu("Quitter").doClick()); } catch( SecurityException e ) { }
         assertEquals(0, Appli.sortie);
      } finally {
         // This restores normal exits even when an assertion fails.
         Appli.retientSortie(false);
      }
      assertTrue(new File(Galdator.DATABIN).exists());
      verifie(g = Appli.relance());

      // Une sauvegarde impossible est signalée, et Quitter ne perd pas les données
      Appli.saisit("Ajouter","Pain","2","21/11/2025","CPT COURANT","ALIMENTAIRE");
      // Putting a directory where the text file was makes every write to it fail.
      new File(Galdator.DATAFILE).delete();
      new File(Galdator.DATAFILE).mkdir();
      Appli.retientSortie(true);
      try {
         Appli.sortie = -1;
         assertTrue(Appli.dialogue(JOptionPane.OK_OPTION, () -> Appli.menu("Quitter").doClick())
               .startsWith("La sauvegarde est impossible"));
         // The failed save stops the exit, leaves the window open and keeps the added movement
         // pending in ADD mode.
         assertEquals(-1, Appli.sortie);
         assertTrue(g.isShowing());
         assertEquals(Galdator.ADD, g.getSaveMode());
      } finally {
         Appli.retientSortie(false);
      }
   }

   @Test
   public void genererImmediatementEstSauve() throws Exception {
      Galdator g = Appli.demarre(donnees());
      // A past date makes the transfer due now.
      Appli.edt(() -> g.data.listVir.setValueAt("01/11/2025",0,Virement.DATE));
      // Saving first means the only pending change afterward is the generation.
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      Appli.dialogue(JOptionPane.YES_OPTION, () -> Appli.bouton(g.virPanel,"Générer immédiatement").doClick());
      int n = g.data.listMouv.size();
      String prochaine = g.data.listVir.list.get(0).getDate();
      // At least one movement was generated, on top of the five already there.
      assertTrue(n > 5);
      assertTrue(Appli.menu("Sauvegarder immédiatement...").isEnabled());
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      // Without the binary file, the text must carry both the generated movements and the
      // transfer's advanced date.
      new File(Galdator.DATABIN).delete();
      Galdator g2 = Appli.relance();
      assertEquals(n, g2.data.listMouv.size());
      assertEquals(prochaine, g2.data.listVir.list.get(0).getDate());
   }

   @Test
   public void supprimerUneRubriqueEstSauve() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES
            + Appli.rec("%R GARAGE","%O 7","%C DEPENSES")
            + Appli.rec("%V 50.0E","%L Loyer garage","%D 01/01/2099","%P 1","%S CPT COURANT","%T GARAGE"));
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.RUBRIQUE));
      // Une rubrique vide est supprimée sans question
      Appli.relache(g.data.listRub.table,g.data.listRub.sortedList.indexOf(g.data.listRub.getRubrique("SANTE")));
      Appli.edt(() -> Appli.bouton(g.rubPanel,"Supprimer").doClick());
      assertNull(g.data.listRub.getRubrique("SANTE"));
      // Deleting a heading sets the mode to MODIF, not ADD.
      assertEquals(Galdator.MODIF, g.getSaveMode());
      // Une rubrique qui n'a qu'un virement n'est pas vide : le virement suit la fusion
      Appli.relache(g.data.listRub.table,g.data.listRub.sortedList.indexOf(g.data.listRub.getRubrique("GARAGE")));
      // GARAGE holds no movement, but its transfer makes it non-empty. The second dialog asks for
      // a heading to merge it into, and LOISIRS is chosen.
      assertTrue(Appli.dialogue(JOptionPane.YES_OPTION, () -> Appli.bouton(g.rubPanel,"Supprimer").doClick())
            .contains("n'est pas vide"));
      Appli.relache(g.data.listRub.table,g.data.listRub.sortedList.indexOf(g.data.listRub.getRubrique("LOISIRS")));
      Appli.dialogue(JOptionPane.YES_OPTION);
      assertTrue(Appli.menu("Sauvegarder immédiatement...").isEnabled());
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      new File(Galdator.DATABIN).delete();
      Galdator g2 = Appli.relance();
      assertNull(g2.data.listRub.getRubrique("SANTE"));
      assertNull(g2.data.listRub.getRubrique("GARAGE"));
      assertEquals("LOISIRS", g2.data.listVir.list.get(0).getCred().getLib());
      // Only the four movements in Appli.DONNEES remain, so the deletions removed none.
      assertEquals(4, g2.data.listMouv.size());
   }
}
