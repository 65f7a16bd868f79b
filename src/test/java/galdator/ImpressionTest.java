package galdator;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 8 : Fichier > Imprimer... Une file CUPS-PDF tient lieu d'imprimante (voir le README) :
 * chaque impression dépose un PDF dans $HOME/PDF.
 */
public class ImpressionTest {

   static final File PDF = new File(System.getProperty("user.home"),"PDF");

   static int pdfs() {
      String [] l = PDF.list();
      return l==null ? 0 : l.length;
   }

   /** Imprime l'onglet : confirme les questions, valide le dialogue d'impression, attend le PDF */
   static void imprime(Galdator g,int onglet) throws Exception {
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(onglet));
      int avant = pdfs();
      Appli.plusTard(() -> Appli.menu("Imprimer...").doClick());
      for( int i=0; i<600 && pdfs()==avant; i++ ) {
         for( Window w : Window.getWindows() ) {
            if( !(w instanceof JDialog) || !w.isShowing() ) continue;
            List<JOptionPane> p = Appli.composants((JDialog)w,JOptionPane.class);
            if( !p.isEmpty() ) { SwingUtilities.invokeAndWait(() -> p.get(0).setValue(JOptionPane.YES_OPTION)); continue; }
            for( AbstractButton b : Appli.composants((JDialog)w,AbstractButton.class) ) {
               if( "Print".equals(b.getText()) || "Imprimer".equals(b.getText()) ) SwingUtilities.invokeLater(b::doClick);
            }
         }
         Thread.sleep(100);
      }
      assertEquals(g.tabbedPane.getTitleAt(onglet), avant+1, pdfs());
   }

   @Test
   public void imprimeLesTablesEtLesGraphiques() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES
            + Appli.rec("%V 50.0E","%L Loyer garage","%D 01/01/2099","%P 1","%S CPT COURANT","%T LOISIRS"));
      int [] onglets = { Galdator.SOLDE, Galdator.MOUVEMENT, Galdator.ANA_RESULTAT, Galdator.ANA_DEPENSE,
                         Galdator.ANA_GAIN, Galdator.VIREMENT, Galdator.RUBRIQUE };
      for( int o : onglets ) imprime(g,o);
   }
}
