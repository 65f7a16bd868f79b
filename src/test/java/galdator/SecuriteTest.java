/*
 * Exercises the password vault. A key is created first, and then entries are added, moved and
 * deleted. The stored fields stay encrypted and are shown in clear only after the right key is
 * typed. ajoute fills in and submits the add form, and services lists the table's service column
 * so that order can be compared as one string.
 */
package galdator;

import static org.junit.Assert.*;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

/** Le coffre des mots de passe (onglet Sécurité) */
public class SecuriteTest {

   /**
    * The add form opens only if a key has already been typed. Only the first text field, the
    * service name, is filled.
    */
   static void ajoute(Galdator g,String service) throws Exception {
      Frame f = Appli.ajoute(g.mdpPanel,"Mémorisation d'un nouveau mot de passe");
      Appli.edt(() -> Appli.composants(f,JTextField.class).get(0).setText(service));
      Appli.edt(() -> Appli.bouton(f,"Valider").doClick());
   }

   static String services(Galdator g) {
      StringBuilder s = new StringBuilder();
      // Each service is followed by a comma, for example "Banque,Impots,".
      for( int i=0; i<g.data.listMdp.getRowCount(); i++ ) s.append(g.data.listMdp.getValueAt(i,ListMdp.SERVICE)).append(',');
      return s.toString();
   }

   @Test
   public void gardeLesMotsDePasseChiffres() throws Exception {
      Galdator g = Appli.demarre(Appli.DONNEES);
      Appli.edt(() -> g.tabbedPane.setSelectedIndex(Galdator.MOTDEPASSE));
      // With no key yet, Ajouter asks for one first.
      assertTrue(Appli.dialogue(JOptionPane.OK_OPTION, () -> Appli.bouton(g.mdpPanel,"Ajouter").doClick())
            .startsWith("Veuillez au préalable saisir une clé"));
      Frame f = Appli.fenetre("Chiffrement");
      // Every password field in the key window gets the same value.
      Appli.edt(() -> { for( JPasswordField p : Appli.composants(f,JPasswordField.class) ) p.setText("secret1"); });
      Appli.edt(() -> Appli.bouton(f,"Valider").doClick());
      assertTrue(g.data.listMdp.getCheck().checkCle("secret1"));
      JPasswordField cle = Appli.champ(g.mdpPanel,"cle");
      Appli.tape(cle,"secret1");

      ajoute(g,"Banque");
      ajoute(g,"Messagerie");
      ajoute(g,"Impots");
      Appli.edt(() -> g.data.listMdp.setValueAt("jdupont",0,ListMdp.COMPTE));
      Appli.edt(() -> g.data.listMdp.setValueAt("mot2passe",0,ListMdp.MOTDEPASSE));
      // The stored check and account are encrypted, while getValueAt returns them in clear.
      assertTrue(Util.isCrypt(g.data.listMdp.getCheck().mdp));
      assertTrue(Util.isCrypt(g.data.listMdp.list.get(1).compte));
      assertEquals("jdupont", g.data.listMdp.getValueAt(0,ListMdp.COMPTE));
      assertEquals("mot2passe", g.data.listMdp.getValueAt(0,ListMdp.MOTDEPASSE));

      // Déplacer vers le haut : sous l'entrée cliquée
      Appli.relache(g.data.listMdp.table,2);
      Appli.dialogue(JOptionPane.OK_OPTION, () -> Appli.bouton(g.mdpPanel,"Déplacer").doClick());
      Appli.relache(g.data.listMdp.table,0);
      assertTrue(Appli.dialogue(JOptionPane.YES_OPTION).contains("sous"));
      assertEquals("Banque,Impots,Messagerie,", services(g));

      // Row 2 is now Messagerie.
      Appli.relache(g.data.listMdp.table,2);
      Appli.dialogue(JOptionPane.YES_OPTION, () -> Appli.bouton(g.mdpPanel,"Supprimer").doClick());
      assertEquals("Banque,Impots,", services(g));

      // Une autre clé est refusée : les champs restent illisibles
      Appli.tape(cle,"mauvaise");
      assertEquals("Mauvaise clé. Veuillez ré-essayer !", Appli.dialogue(JOptionPane.OK_OPTION));
      // A rejected key leaves the values shown as the placeholder.
      assertEquals(" *** crypté ***", g.data.listMdp.getValueAt(0,ListMdp.COMPTE));
      assertFalse("pas de nouvelle clé sans la bonne", Appli.bouton(g.mdpPanel,"Nouvelle clé ?").isEnabled());
      Appli.tape(cle,"secret1");
      assertTrue(Appli.bouton(g.mdpPanel,"Nouvelle clé ?").isEnabled());
   }
}
