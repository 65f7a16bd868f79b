/*
 * Tests the Bilan, Dépenses and Gains analysis tabs on the shared data, plus a DIVERS expense
 * rubric with one movement of 1.0 euro. Each step sets a period or a check box on the Swing
 * thread, then reads the totals through getEvol and getTotal. The colour column is read through
 * the table's renderer. The helper ligne finds a rubric's row by its label, so the checks do not
 * depend on row order, which sorting changes.
 */
package galdator;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.JTable;

import org.junit.Test;

/** Les onglets Bilan, Dépenses et Gains */
public class AnalyseTest {

   /**
    * The single movement of 1.0 is 1/191.5, about 0.5 %, of the month's expenses. That keeps
    * DIVERS under the 2 % threshold of the Importantes filter.
    */
   static final String DONNEES = Appli.DONNEES
      + Appli.rec("%R DIVERS","%O 7","%C DEPENSES")
      + Appli.rec("%M 1.0E","%L Timbre","%D 25/11/2025","%S CPT COURANT","%T DIVERS");

   static int ligne(Analyse a,String lib) {
      // The method returns -1 when no row carries the label, and callers pass the result straight
      // on as a row index.
      for( int i=0; i<a.getRowCount(); i++ ) if( a.getValueAt(i,Analyse.LIBELLE).equals(lib) ) return i;
      return -1;
   }

   @Test
   public void bilanDesGainsMoinsLesDepenses() throws Exception {
      Galdator g = Appli.demarre(DONNEES);
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.ANA_RESULTAT));
      Appli.edt(() -> g.periode.set(2025,10));	// novembre 2025, par mois
      // For the month, the result is gains minus expenses: 2000 - 150.5 - 40 - 1 = 1808.5. The
      // transfer to LIVRET does not count.
      assertArrayEquals(new double[] { 2000-150.5-40-1 }, g.resultat.getEvol(), 1e-9);
      assertEquals(Color.green, g.resultat.getValueAt(ligne(g.resultat,"EMPLOYEUR"),Analyse.COLOR));
      assertEquals(Color.red, g.resultat.getValueAt(ligne(g.resultat,"LOISIRS"),Analyse.COLOR));
      // Unchecking ALIMENTAIRE removes its 150.5, leaving 2000 - 40 - 1 = 1959.
      Appli.edt(() -> g.resultat.setValueAt(Boolean.FALSE,ligne(g.resultat,"ALIMENTAIRE"),Analyse.CHECK));
      assertArrayEquals(new double[] { 2000-40-1 }, g.resultat.getEvol(), 1e-9);
      Appli.edt(() -> g.periode.set(2025,-1));	// l'année 2025, par mois
      assertEquals(12, g.resultat.getEvol().length);
      // With month -1 the year is split into 12 months. Index 10, the eleventh month, holds all
      // the movements, so it keeps the same 1959 while ALIMENTAIRE stays unchecked.
      assertEquals(1959, g.resultat.getEvol()[10], 1e-9);
      // Par trimestre, du 10 au 30/11 : le salaire du 05/11 est hors de la période
      Appli.edt(() -> g.periode.setPeriode(MyDate.getNbjour("10/11/2025"),MyDate.getNbjour("30/11/2025")));
      Appli.edt(() -> g.resultat.drawEvolution.setPeriode(Analyse.TRIMESTRE));
      // Only the cinema and DIVERS expenses fall inside the span, so the single quarter gives -40
      // - 1 = -41.
      assertEquals(-40-1, g.resultat.getEvol()[0], 1e-9);
      BufferedImage im = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB);
      // This paint only has to run without failing; its image is not checked.
      g.resultat.drawEvolution.myPaint(im.getGraphics(),800,600);

      // En francs, les graduations (lignes grises à gauche de la barre) suivent l'échelle de la barre
      BufferedImage fr = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB);
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Fr").doClick());
      Appli.edt(() -> g.resultat.drawEvolution.myPaint(fr.getGraphics(),800,600));
      Appli.edt(() -> Appli.bouton(g.getContentPane(),"Euro").doClick());
      // Each gray pixel found three pixels left of the first bar counts as a tick mark, and it
      // must lie strictly inside the bar's vertical extent.
      java.awt.Rectangle barre = g.resultat.drawEvolution.r[0];
      int lignes = 0;
      for( int y=0; y<600; y++ ) {
         if( fr.getRGB(barre.x-3,y)!=Color.gray.getRGB() ) continue;
         lignes++;
         assertTrue("graduation hors de la barre", y>barre.y && y<barre.y+barre.height);
      }
      // At least one tick must be found, so an image without any ticks cannot pass.
      assertTrue(lignes>0);
   }

   @Test
   public void repartitionEtEvolutionDesDepensesEtGains() throws Exception {
      Galdator g = Appli.demarre(DONNEES);
      Analyse dep = g.depense;
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.ANA_DEPENSE));
      Appli.edt(() -> g.periode.set(2025,10));
      // getDuree gives the length of the period in days.
      assertEquals("novembre compte 30 jours", 30, dep.getDuree());
      assertEquals("153 €", g.data.depense.getValueAt(0,Classe.MOYMENS));
      // The month's expenses are 150.5 + 40 + 1 = 191.5.
      assertEquals(191.5, dep.getTotal(), 1e-9);

      // Double-clic sur une part de 2 degrés au plus (DIVERS, sans libellé) : sans effet
      BufferedImage im = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB);
      Appli.edt(() -> dep.drawRepartition.myPaint(im.getGraphics(),800,600));
      java.awt.geom.Arc2D [] arcs = Appli.champ(dep.drawRepartition,"arc");
      SimpleRub [] rbs = Appli.champ(dep.drawRepartition,"rb");
      // The first slot with a null rubric is the unlabelled slice. It is expected to be DIVERS,
      // whose share of 1/191.5 of 360 degrees is about 1.9 degrees.
      int i = 0;
      while( rbs[i]!=null ) i++;
      java.awt.geom.Arc2D a = arcs[i];
      double angle = Math.toRadians(a.getAngleStart()+a.getAngleExtent()/2);
      // The point lies at 45 % of the arc's width and height out from the centre, along the middle
      // angle of the slice, so it stays inside the ellipse. The sine term is subtracted because
      // Arc2D angles turn counter-clockwise while screen y grows downward.
      int x = (int)(a.getCenterX()+0.45*a.getWidth()*Math.cos(angle)), y = (int)(a.getCenterY()-0.45*a.getHeight()*Math.sin(angle));
      Appli.edt(() -> dep.drawRepartition.dispatchEvent(new java.awt.event.MouseEvent(dep.drawRepartition,
            java.awt.event.MouseEvent.MOUSE_RELEASED,System.currentTimeMillis(),0,x,y,2,false,java.awt.event.MouseEvent.BUTTON1)));
      // The double click on such a small slice must leave the Dépenses tab selected.
      assertEquals(Galdator.ANA_DEPENSE, g.tabbedPane.getSelectedIndex());

      java.awt.Container onglet = (java.awt.Container)g.tabbedPane.getComponentAt(Galdator.ANA_DEPENSE);
      Appli.edt(() -> Appli.bouton(onglet,"Aucune").doClick());
      assertEquals(0, dep.getNbRubChecked());
      assertEquals(0, dep.getTotal(), 1e-9);
      Appli.edt(() -> Appli.bouton(onglet,"Importantes").doClick());	// plus de 2 % du total
      assertFalse(dep.isRubChecked(dep.getRub()[ligne(dep,"DIVERS")]));
      // Only DIVERS is dropped: 191.5 - 1 = 190.5.
      assertEquals(190.5, dep.getTotal(), 1e-9);
      Appli.edt(() -> Appli.bouton(onglet,"Courantes").doClick());	// plus de 2 % des mouvements
      // Three rubrics pass this filter.
      assertEquals(3, dep.getNbRubChecked());

      // Décocher une rubrique : la répartition et l'évolution suivent, sa couleur disparaît
      int loisirs = ligne(dep,"LOISIRS");
      Appli.edt(() -> dep.setValueAt(Boolean.FALSE,loisirs,Analyse.CHECK));
      // Removing LOISIRS leaves 150.5 + 1 = 151.5.
      assertEquals(151.5, dep.getTotal(), 1e-9);
      Appli.edt(() -> dep.tabbedPane.setSelectedIndex(1));
      assertArrayEquals(new double[] { 151.5 }, dep.getEvol(), 1e-9);
      JTable t = dep.table;
      int alim = ligne(dep,"ALIMENTAIRE");
      // The renderer is called directly with the colour value from the model. A checked rubric
      // must show its own colour, while an unchecked one gives a null value and must show the
      // table's background.
      Component c = t.getCellRenderer(alim,Analyse.COLOR).getTableCellRendererComponent(t,dep.getValueAt(alim,Analyse.COLOR),false,false,alim,Analyse.COLOR);
      assertEquals(dep.getRub()[alim].color, c.getBackground());
      c = t.getCellRenderer(loisirs,Analyse.COLOR).getTableCellRendererComponent(t,dep.getValueAt(loisirs,Analyse.COLOR),false,false,loisirs,Analyse.COLOR);
      assertEquals(t.getBackground(), c.getBackground());

      // Tri par valeur
      Appli.edt(() -> Appli.bouton(onglet,"Valeur").doClick());
      // The sort is by decreasing amount: ALIMENTAIRE 150.5, LOISIRS 40, then DIVERS 1.
      assertEquals("ALIMENTAIRE", dep.getValueAt(0,Analyse.LIBELLE));
      assertEquals("DIVERS", dep.getValueAt(2,Analyse.LIBELLE));

      // Gains
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.ANA_GAIN));
      // The only gain is the salary of 2000.
      assertEquals(2000, g.gain.getTotal(), 1e-9);

      // Double-clic sur le libellé : les mouvements de la rubrique
      Appli.clic(g.gain.table,0,Analyse.LIBELLE,2);
      // A double click on a label switches to the Mouvements tab, with that rubric as the current
      // selection.
      assertEquals(Galdator.MOUVEMENT, g.tabbedPane.getSelectedIndex());
      assertEquals("EMPLOYEUR", g.data.selectionRub[0].getLib());
   }
}
