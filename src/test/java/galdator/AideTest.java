/*
 * Tests the help dialog of each tab, the About dialog, and the back and forward arrows drawn to
 * the right of the tabs. Each test starts the application through Appli.demarre on the shared data
 * set. Dialogs are opened through Appli.dialogue, which clicks the menu item later on the Swing
 * thread and answers OK, so the modal dialog never blocks the test thread.
 */
package galdator;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;

import org.junit.Test;

/** L'aide de chaque onglet, A propos, l'historique des onglets */
public class AideTest {

   @Test
   public void aideDeChaqueOngletEtAPropos() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      // The expected fragments are indexed by tab position, so they must follow the tab order. The
      // loop runs up to getTabCount, so a tab added without a matching fragment here fails with an
      // ArrayIndexOutOfBoundsException.
      String [] aides = { "saisie d'un nouveau mouvement","formulaire des soldes","visualisation des mouvements",
            "l'évolution de vos avoirs","la répartition des rubriques des \"DEPENSES\"",
            "la répartition des rubriques des \"GAINS\"","gestion des virements","gestion des rubriques",
            "gestion des mots de passes","gestion de l'inflation","formulaire des simulateurs" };
      for( int i=0; i<g.tabbedPane.getTabCount(); i++ ) {
         final int onglet = i;
         Appli.edt(() -> g.tabbedPane.setSelectedIndex(onglet));
         // The menu click goes through plusTard because the help is a modal dialog: clicked inside
         // edt, the call would wait on the dialog and never return.
         String aide = Appli.dialogue(JOptionPane.OK_OPTION, () -> Appli.menu("Aide à propos du formulaire courant...").doClick());
         // The tab index heads the failure message, so a failing run names the tab whose help text
         // no longer matches.
         assertTrue(i+" : "+aide, aide.contains(aides[i]));
      }
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION, () -> Appli.menu("A propos").doClick()).startsWith("Galdator v8.05"));
   }

   /** Un clic sur la flèche < ou > à droite des onglets */
   static void fleche(Galdator g,boolean avant) throws Exception {
      Appli.edt(() -> {
         // The pane is painted into an off-screen image first, so the avant and apres rectangles
         // read next come from a paint pass at the pane's current size.
         g.tabbedPane.paint(new BufferedImage(g.tabbedPane.getWidth(),g.tabbedPane.getHeight(),BufferedImage.TYPE_INT_RGB).getGraphics());
         Rectangle r = avant ? g.tabbedPane.avant : g.tabbedPane.apres;
         // The click aims at the centre of the arrow rectangle; for example, a rectangle at x 600
         // with width 20 gives x 610.
         int x = r.x+r.width/2, y = r.y+r.height/2;
         // A move is sent before the release at the same point, so the pane sees the pointer over
         // the arrow before the button comes up.
         g.tabbedPane.dispatchEvent(new MouseEvent(g.tabbedPane,MouseEvent.MOUSE_MOVED,System.currentTimeMillis(),0,x,y,0,false));
         g.tabbedPane.dispatchEvent(new MouseEvent(g.tabbedPane,MouseEvent.MOUSE_RELEASED,System.currentTimeMillis(),0,x,y,1,false,MouseEvent.BUTTON1));
      });
   }

   @Test
   public void historiqueDesOnglets() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> {
         // These selections build the history SOLDE, VIREMENT, INFLATION. Going back twice must
         // walk it in reverse, and going forward once must then return to VIREMENT, not INFLATION.
         g.tabbedPane.setSelectedIndex(Galdator.SOLDE);
         g.tabbedPane.setSelectedIndex(Galdator.VIREMENT);
         g.tabbedPane.setSelectedIndex(Galdator.INFLATION);
      });
      fleche(g,true);
      assertEquals(Galdator.VIREMENT, g.tabbedPane.getSelectedIndex());
      fleche(g,true);
      assertEquals(Galdator.SOLDE, g.tabbedPane.getSelectedIndex());
      fleche(g,false);
      assertEquals(Galdator.VIREMENT, g.tabbedPane.getSelectedIndex());
   }
}
