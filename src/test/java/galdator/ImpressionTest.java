/*
 * Prints one tab at a time and judges success only by the number of files in the PDF folder, which
 * must rise by exactly one. imprime selects the tab and queues the menu click. It then polls for
 * up to about a minute, answering every confirmation box with Yes and pressing the print dialog's
 * button. pages waits for the newest file to be complete and reads its page count. The test prints
 * the balance tab first and checks that it fits on one page, then prints six other tabs with no
 * page check.
 */
package galdator;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Fichier > Imprimer... Une file CUPS-PDF tient lieu d'imprimante (voir le README) :
 * chaque impression dépose un PDF dans $HOME/PDF.
 */
public class ImpressionTest {

   /**
    * The test expects the print queue to write its output to this folder under the user's home
    * directory.
    */
   static final File PDF = new File(System.getProperty("user.home"),"PDF");

   static int pdfs() {
      String [] l = PDF.list();
      // File.list returns null when the folder does not exist yet, so a missing folder counts as
      // zero files and the first print that creates it still counts as one more.
      return l==null ? 0 : l.length;
   }

   /** Imprime l'onglet : confirme les questions, valide le dialogue d'impression, attend le PDF */
   static void imprime(Galdator g,int onglet) throws Exception {
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(onglet));
      int avant = pdfs();
      // The click is only queued, so this thread is free to answer the dialogs the click opens.
      Appli.plusTard(() -> Appli.menu("Imprimer...").doClick());
      // Each pass sleeps 100 ms, so 600 passes allow about 60 seconds, and the loop ends as soon
      // as the count changes.
      for( int i=0; i<600 && pdfs()==avant; i++ ) {
         for( Window w : Window.getWindows() ) {
            if( !(w instanceof JDialog) || !w.isShowing() ) continue;
            List<JOptionPane> p = Appli.composants((JDialog)w,JOptionPane.class);
            // A question box is answered Yes and its own buttons are skipped, which keeps the loop
            // from pressing anything else in that window.
            if( !p.isEmpty() ) { SwingUtilities.invokeAndWait(() -> p.get(0).setValue(JOptionPane.YES_OPTION)); continue; }
            for( AbstractButton b : Appli.composants((JDialog)w,AbstractButton.class) ) {
               // The print dialog's button text depends on the locale, so both the English and the
               // French labels are accepted; invokeLater keeps a modal print dialog from blocking
               // this polling thread.
               if( "Print".equals(b.getText()) || "Imprimer".equals(b.getText()) ) SwingUtilities.invokeLater(b::doClick);
            }
         }
         Thread.sleep(100);
      }
      // The tab title is the failure message; a timeout and a second unexpected file both fail
      // this check.
      assertEquals(g.tabbedPane.getTitleAt(onglet), avant+1, pdfs());
   }

   /** Le nombre de pages du dernier PDF, une fois écrit en entier */
   static int pages() throws Exception {
      File dernier = null;
      // The newest file is found by modification time; listFiles cannot return null here because
      // imprime has already seen the folder gain a file.
      for( File f : PDF.listFiles() ) if( dernier==null || f.lastModified()>dernier.lastModified() ) dernier = f;
      String s = "";
      // The file is reread every 100 ms for up to about 10 seconds until the end marker appears.
      // ISO-8859-1 maps each byte to one character, so the binary parts of the PDF never fail to
      // decode.
      for( int i=0; i<100 && !s.contains("%%EOF"); i++ ) {
         Thread.sleep(100);
         s = new String(Files.readAllBytes(dernier.toPath()),"ISO-8859-1");
      }
      // The first /Count entry in the file is read as the page count, and 0 is returned if there
      // is none.
      Matcher m = Pattern.compile("/Count (\\d+)").matcher(s);
      return m.find() ? Integer.parseInt(m.group(1)) : 0;
   }

   @Test
   public void imprimeLesTablesEtLesGraphiques() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES
            + Appli.rec("%V 50.0E","%L Loyer garage","%D 01/01/2099","%P 1","%S CPT COURANT","%T LOISIRS"));
      imprime(g,Galdator.SOLDE);
      assertEquals("l'en-tête puis les quatre tables sur une page", 1, pages());
      int [] onglets = { Galdator.MOUVEMENT, Galdator.ANA_RESULTAT, Galdator.ANA_DEPENSE,
                         Galdator.ANA_GAIN, Galdator.VIREMENT, Galdator.RUBRIQUE };
      for( int o : onglets ) imprime(g,o);
   }
}
