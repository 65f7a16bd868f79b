/*
 * Tests start-up: loading the text data file, choosing between the text and binary files by their
 * modification times, and the welcome dialog in an empty folder. Appli.demarre wipes the folder
 * and writes the text file first. Appli.relance restarts on whatever files are present.
 */
package galdator;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

/** Démarrage, lecture des données, bienvenue dans un dossier vide */
public class DemarrageTest {

   @Test
   public void demarreSurLeFichierTexte() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      assertNotNull("le bandeau s'affiche", Appli.champ(g,"bannerWin"));
      // Eleven tabs are expected, but only the titles of the first eight are checked.
      assertEquals(11, g.tabbedPane.getTabCount());
      String [] onglets = { "Ajout","Soldes","Mouvements","Bilan","Dépenses","Gains","Virements","Rubriques" };
      for( int i=0; i<onglets.length; i++ ) assertEquals(onglets[i], g.tabbedPane.getTitleAt(i));
      assertEquals(6, g.data.listRub.size());
      assertEquals(4, g.data.listMouv.size());
      // The first entry of the list for class 1 must be the first asset in the file.
      assertEquals("CPT COURANT", g.data.listRub.listClasse[1].getModel().getElementAt(0));
   }

   @Test
   public void litLeFichierLePlusRecent() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      // Le texte modifié à la main après le binaire : c'est lui qui est lu
      Appli.ecrit(Galdator.DATAFILE, Appli.lit(Galdator.DATAFILE)
            + Appli.rec("%M 10.0E","%L Ajout manuel","%D 21/11/2025","%S CPT COURANT","%T LOISIRS"));
      // Five seconds are added so the text file is plainly newer than the binary file.
      new File(Galdator.DATAFILE).setLastModified(new File(Galdator.DATABIN).lastModified()+5000);
      g = Appli.relance();
      assertEquals(5, g.data.listMouv.size());
      // Un binaire plus récent que le texte : c'est lui qui est lu
      Appli.edt(() -> Appli.menu("Sauvegarder immédiatement...").doClick());
      // The text file goes back to four movements but is made older, so the count of five must
      // come from the binary file.
      Appli.ecrit(Galdator.DATAFILE, Appli.DONNEES);
      new File(Galdator.DATABIN).setLastModified(new File(Galdator.DATAFILE).lastModified()+5000);
      g = Appli.relance();
      assertEquals(5, g.data.listMouv.size());
   }

   @Test
   public void bienvenueDansUnDossierVide() throws Exception {
      Appli.nettoie();
      assertTrue(Appli.relanceEnRepondant(JOptionPane.YES_OPTION).startsWith("Bienvenue sur Galdator"));
      Galdator g = Appli.g;
      int n = 0;
      // A new folder must receive every default rubric of the four classes in Rubrique.DEF.
      for( int i=1; i<=4; i++ ) n += Rubrique.DEF[i].length;
      assertEquals(n, g.data.listRub.size());
      assertEquals("CPT COURANT", g.data.listRub.getRubrique("cpt courant").getLib());
      // After the welcome, the save mode must be MODIF.
      assertEquals(Galdator.MODIF, g.getSaveMode());
   }
}
