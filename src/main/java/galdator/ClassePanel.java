package galdator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Onglet "Soldes" : les tables des quatre classes de rubriques
 * et le solde des comptes sur la période courante.
 */
public class ClassePanel extends JPanel {

   private Galdator galdator;
   private JLabel periodeLabel;		// Libellé de la période du solde
   protected JTextField soldeField;	// Le solde des comptes (total des BIENS)

   public ClassePanel(Galdator o) {
      galdator = o;
      setLayout(new BorderLayout());

      JPanel p = new JPanel(new GridLayout(2,2,10,10));
      for( int i=1; i<=4; i++ ) p.add(galdator.data.getClasse(i).getSoldePanel());
      add(p,BorderLayout.CENTER);

      p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      p.add(periodeLabel = new JLabel());
      periodeLabel.setFont(Util.LARGE);
      p.add(soldeField = new JTextField(12));
      soldeField.setEditable(false);
      soldeField.setHorizontalAlignment(JTextField.RIGHT);
      soldeField.setFont(Util.LARGE);
      add(p,BorderLayout.SOUTH);

      setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      resume();
   }

   /** Recalcule le libellé de la période et le solde des comptes */
   protected void resume() {
      periodeLabel.setText(galdator.periode.getLabelPeriode());
      soldeField.setText(""+galdator.data.bien.total);
      soldeField.setForeground(galdator.data.bien.getTotal()>=0 ? Util.GREEN : Color.red);
   }

   /** Sélectionne la prochaine rubrique dont le libellé contient s */
   protected boolean selectionne(String s,int flagNext) {
      for( int i=1; i<=4; i++ ) {
         if( galdator.data.getClasse(i).selectionne(s,flagNext) ) return true;
      }
      return false;
   }

   /** Désélectionne les rubriques des quatre tables */
   protected void unselectionne() {
      for( int i=1; i<=4; i++ ) galdator.data.getClasse(i).unselectionne();
   }

   protected void help() {
      JOptionPane.showMessageDialog(this,
 "Vous êtes dans le formulaire des soldes.\n"
+"\n"
+"Les quatre tables donnent le solde de chaque rubrique sur la période\n"
+"indiquée en haut de l'écran : vos biens, vos dépenses, vos gains et vos en-cours.\n"
+"Le solde des comptes (le total de vos biens) figure en bas à droite.\n"
+"\n"
+"Un double-clic sur une rubrique montre ses mouvements, un double-clic\n"
+"sur la flèche de tendance son évolution, et sur le pourcentage sa répartition.\n"
+"La somme des rubriques sélectionnées s'affiche dans la zone de calcul.\n");
   }
}
