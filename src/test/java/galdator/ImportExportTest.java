/*
 * Tests importing bank statements in three formats, and exporting one rubric's movements to a file
 * that import reads back. The helper importe writes the file, opens the import window, types the
 * path and presses Enter, then clicks Importer... Imported movements stay pending until they are
 * validated or cancelled from the menu.
 */
package galdator;

import static org.junit.Assert.*;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

/** Importer un fichier bancaire, exporter une rubrique en QVD */
public class ImportExportTest {

   /**
    * The account id matches the %N number of CPT COURANT in the shared data, so the statement is
    * filed under that rubric. One transaction has no NAME, and the last date carries a time and
    * zone suffix of which only the day must be kept.
    */
   static final String OFX = "OFXHEADER:100\r\nDATA:OFXSGML\r\n<OFX>\r\n"
      + "<BANKMSGSRSV1><STMTTRNRS><STMTRS><CURDEF>EUR\r\n"
      + "<BANKACCTFROM><BANKID>30004<ACCTID>12345678<ACCTTYPE>CHECKING</BANKACCTFROM>\r\n<BANKTRANLIST>\r\n"
      + "<STMTTRN><TRNTYPE>DEBIT<DTPOSTED>20251123<TRNAMT>-1.00</STMTTRN>\r\n"
      + "<STMTTRN><TRNTYPE>CREDIT<DTPOSTED>20251125<TRNAMT>100.00<NAME>REMBOURSEMENT</STMTTRN>\r\n"
      + "<STMTTRN><TRNTYPE>DEBIT<DTPOSTED>20251124120000.000[+1:CET]<TRNAMT>-25.40<NAME>PEAGE A6</STMTTRN>\r\n"
      + "</BANKTRANLIST></STMTRS></STMTTRNRS></BANKMSGSRSV1></OFX>\r\n";

   static Mouvement cherche(Galdator g,String lib) {
      // The method returns the first movement whose label is exactly lib, or null.
      for( Mouvement m : g.data.listMouv.list ) if( lib.equals(m.getLib()) ) return m;
      return null;
   }

   /** Importe un fichier dont la rubrique bancaire est reconnue, puis clique sur Importer... */
   static void importe(String nom,String contenu) throws Exception {
      Appli.ecrit(nom,contenu);
      Frame f = Appli.importe(nom);
      // Typing the path and pressing Enter must be enough to enable the button, without browsing
      // for the file.
      assertTrue("le chemin tapé + Entrée permet d'importer", Appli.bouton(f,"Importer...").isEnabled());
      Appli.edt(() -> Appli.bouton(f,"Importer...").doClick());
   }

   @Test
   public void importeUnFichierOfx() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      importe("releve.ofx",OFX);
      Mouvement peage = cherche(g,"PEAGE A6");
      // A negative amount is stored as a positive value debited from the account, with no credit
      // rubric. A positive amount credits the account.
      assertEquals("24/11/2025", peage.getDate());
      assertEquals(25.40, peage.getMontant(Montant.EURO), 1e-9);
      assertEquals("CPT COURANT", peage.getDeb().getLib());
      assertNull(peage.getCred());
      assertEquals("CPT COURANT", cherche(g,"REMBOURSEMENT").getCred().getLib());
      assertTrue(peage.isImport());
      // After the import, the Mouvements tab is shown.
      assertEquals(Galdator.MOUVEMENT, g.tabbedPane.getSelectedIndex());
      assertTrue(Appli.menu("Valider les importations en cours").isEnabled());

      // Valider, puis réimporter le même relevé : tout est en double, rien n'est ajouté
      Appli.edt(() -> Appli.menu("Valider les importations en cours").doClick());
      assertFalse(peage.isImport());
      // The count is 4 loaded plus 3 imported.
      assertEquals(7, g.data.listMouv.size());
      Appli.importe("releve.ofx");
      // Every line of the statement matches a validated movement, so nothing is added.
      assertEquals("Aucun mouvement n'a été trouvé", Appli.dialogue(JOptionPane.OK_OPTION));
      assertEquals(7, g.data.listMouv.size());
      // Un mouvement sans libellé se sauve aussi
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      // The save item must be disabled right after saving.
      assertFalse(Appli.menu("Sauvegarder immédiatement...").isEnabled());
      // The restart must reload all seven movements, including the one without a label.
      assertEquals(7, Appli.relance().data.listMouv.size());
   }

   @Test
   public void importeDepuisUneDateSansFin() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.ecrit("releve.ofx",OFX);
      Appli.plusTard(() -> Appli.menu("Importer un fichier bancaire...").doClick());
      Frame f = Appli.fenetre("Importation");
      Appli.edt(() -> ((JTextField)Appli.champ(f,"dfMin")).setText("24/11/2025"));
      Appli.tape(Appli.composants(f,JTextField.class).get(0),"releve.ofx");
      Appli.edt(() -> Appli.bouton(f,"Importer...").doClick());
      // Only the start bound is set, so the debit of the 23rd is left out: 4 + 2 = 6.
      assertEquals("les 24 et 25/11, pas le 23", 6, g.data.listMouv.size());
      assertNotNull(cherche(g,"PEAGE A6"));

      // « du » vidé après un premier examen du fichier, « au » rempli : plus de limite basse
      Galdator g2 = Appli.demarre(Appli.DONNEES);
      // The file is first examined with a start bound and an empty end bound. The start is then
      // cleared and the end set before importing, so all three lines must come in: 4 + 3 = 7.
      Frame f2 = Appli.importe("releve.ofx");
      Appli.edt(() -> { ((JTextField)Appli.champ(f2,"dfMin")).setText("24/11/2025"); ((JTextField)Appli.champ(f2,"dfMax")).setText(""); });
      Appli.tape(Appli.composants(f2,JTextField.class).get(0),"releve.ofx");
      Appli.edt(() -> { ((JTextField)Appli.champ(f2,"dfMin")).setText(""); ((JTextField)Appli.champ(f2,"dfMax")).setText("25/11/2025"); });
      Appli.edt(() -> Appli.bouton(f2,"Importer...").doClick());
      assertEquals("du 23 au 25/11", 7, g2.data.listMouv.size());
   }

   @Test
   public void importeQifEtCmiPuisAnnule() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      // The second line has the same date and amount as the Courses movement, so it is expected to
      // be linked to it rather than simply added.
      importe("releve.qif","!Type:Bank\r\nD26/11/2025\r\nT-12.30\r\nPBOULANGERIE\r\n^\r\nD10/11/2025\r\nT-150.50\r\nPCARTE COURSES\r\n^\r\n");
      assertEquals(12.30, cherche(g,"BOULANGERIE").getMontant(Montant.EURO), 1e-9);
      assertTrue("associé au mouvement saisi", cherche(g,"CARTE COURSES").isLinked());
      // mouvLnk holds the entered movement that is paired with the imported one.
      assertSame(cherche(g,"Courses"), cherche(g,"CARTE COURSES").mouvLnk);
      // The C line carries the account number, so these movements debit CPT COURANT. Amounts use a
      // comma as the decimal separator.
      importe("releve.cmi","CyberMUT\r\n$EUR\r\nC12345678\r\n|\r\nD27/11/2025\r\nM-8,00\r\nLTABAC\r\n|\r\nD28/11/2025\r\nM-3,50\r\nLJOURNAL\r\n]\r\n");
      assertEquals("CPT COURANT", cherche(g,"TABAC").getDeb().getLib());
      assertEquals("28/11/2025", cherche(g,"JOURNAL").getDate());
      // The count is 4 loaded plus 2 lines from each of the two statements.
      assertEquals(8, g.data.listMouv.size());
      Appli.edt(() -> Appli.menu("Annuler les importations en cours").doClick());
      // Cancelling removes all four pending movements and clears the link on Courses.
      assertEquals(4, g.data.listMouv.size());
      assertNull(cherche(g,"Courses").mouvLnk);
   }

   /** Exporter > Exporter les mouvements de la rubrique sélectionnée, vers ce fichier */
   static String exporte(String fichier) throws Exception {
      Appli.plusTard(() -> Appli.menu("Exporter les mouvements de la rubrique sélectionnée").doClick());
      Frame f = Appli.fenetre("Exportation");
      Appli.tape(Appli.composants(f,JTextField.class).get(0),fichier);
      // The export ends with a message dialog, which is answered OK and whose text is returned.
      return Appli.dialogue(JOptionPane.OK_OPTION);
   }

   @Test
   public void exporteUneRubriqueQueImporterRelit() throws Exception {
      // This adds a LOISIRS movement with an accented label, and one with no %S line, so it has no
      // source rubric.
      Galdator g = Appli.demarre(Appli.DONNEES
            + Appli.rec("%M 4.5E","%L Café crème","%D 21/11/2025","%S CPT COURANT","%T LOISIRS")
            + Appli.rec("%M 9.0E","%L Sans origine","%D 22/11/2025","%T LOISIRS"));
      // Export stays disabled until a rubric is chosen in the general combo box.
      assertFalse(Appli.menu("Exporter les mouvements de la rubrique sélectionnée").isEnabled());
      Appli.edt(() -> g.data.listRub.comboGeneral.setSelectedItem("LOISIRS"));
      assertTrue(Appli.menu("Exporter les mouvements de la rubrique sélectionnée").isEnabled());
      assertEquals("L'exportation a réussi.", exporte("loisirs.qvd"));
      String qvd = Appli.lit("loisirs.qvd");
      // The file starts with the Cinema movement of 40, in the same % record format as the data
      // file.
      assertTrue(qvd.startsWith("%M 40.0E"));
      // The accented label must be written unchanged, followed by a CRLF line end.
      assertTrue(qvd.contains("%L Café crème\r\n"));
      Appli.edt(() -> Appli.bouton(g.mouvPanel,"Toutes").doClick());
      // The Toutes button clears the rubric selection, which disables export again.
      assertFalse("plus de rubrique sélectionnée", Appli.menu("Exporter les mouvements de la rubrique sélectionnée").isEnabled());

      // Importer relit le fichier QVD dans un dossier qui n'a pas ces mouvements
      Galdator g2 = Appli.demarre(Appli.DONNEES.substring(0,Appli.DONNEES.indexOf("%M 2000.0E")));
      // Cutting the shared data before its first %M record keeps the rubrics but leaves no
      // movement.
      importe("loisirs.qvd",qvd);
      // The three exported movements come back.
      assertEquals(3, g2.data.listMouv.size());
      assertEquals(40.0, cherche(g2,"Cinema").getMontant(Montant.EURO), 1e-9);
      // The movement without a source must keep a null debit.
      assertNull(cherche(g2,"Sans origine").getDeb());
      Mouvement cafe = cherche(g2,"Café crème");
      assertEquals("CPT COURANT", cafe.getDeb().getLib());
      assertEquals("LOISIRS", cafe.getCred().getLib());
      assertEquals(4.5, cafe.getMontant(Montant.EURO), 1e-9);
   }
}
