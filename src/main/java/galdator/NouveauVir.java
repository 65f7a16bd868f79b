/*
 * Window that creates a recurring transfer (Virement) between two rubriques from a form of text
 * fields, two combo boxes filled by listRub.getComboBox() and a oui/non choice. valider() checks
 * the label, amount, period and both rubriques in that order, stopping at the first failure with a
 * message and leaving the window open. Only when all checks pass is a Virement filled, appended to
 * galdator.data.listVir, the list rebuilt with resume() and the data flagged as modified before
 * the window closes.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NouveauVir extends JFrame {
	private JTextField lib, montant, periode, date, fin;
	private JComboBox<String> deb, cred;
	private JRadioButton conf;
	private Galdator galdator;

	public NouveauVir(Galdator o) {
		galdator = o;
		setTitle("Création d'une nouveau virement");
		getContentPane().add(getPanel(), "Center");
		pack();

		setLocation(200, 300);
		show();
	}

	private void valider() {
		// Test du libelle
		if (lib.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, "Vous n'avez pas indiqué de libellé\ndu virement !");
			return;
		}

		// Test du montant
		Montant m = new Montant(montant.getText());
		// The Montant object only serves this check; setMontant later receives the raw field text
		// again.
		if (m.isNaN()) {
			JOptionPane.showMessageDialog(this, "Le montant indiqué n'est pas valide !" + "\n \nNote:\n"
					+ ".Seuls les euros (défaut) et les francs (F) sont acceptés\n" + ".La valeur ne peut être que positive.");
			return;
		}

		// Test de la periode
		boolean erreur = false;
		try {
			// The period is a whole number of months: "3" passes, while "0", "-1" or "abc" set
			// erreur, the last one through the parse exception.
			int n = Integer.parseInt(periode.getText());
			if (n <= 0)
				erreur = true;
		} catch (Exception e) {
			erreur = true;
		}
		if (erreur) {
			JOptionPane.showMessageDialog(this, "La période indiquée n'est pas valide ! \nIl s'agit du nombre de mois qui sépare\ndeux échéances du virement.");
			return;
		}

		// Test de la rubrique debut
		if (galdator.data.listRub.getRubrique((String) deb.getSelectedItem()) == null) {
			JOptionPane.showMessageDialog(this, "La rubrique à débiter n'existe pas\ncàd la rubrique de laquelle l'argent est pris.");
			return;
		}

		// Test de la rubrique credite
		if (galdator.data.listRub.getRubrique((String) cred.getSelectedItem()) == null) {
			JOptionPane.showMessageDialog(this, "La rubrique à créditer n'existe pas\ncàd la rubrique dans laquelle l'argent est mis.");
			return;
		}

		// On met tous les parametres dans la classe
		Virement v = new Virement();
		v.setLib(lib.getText());
		v.setMontant(montant.getText());
		v.setPeriode(periode.getText());
		// The next and last due dates are not checked in this method; their text goes straight to
		// the setters.
		v.setDate(date.getText());
		v.setFin(fin.getText());
		v.setDeb(galdator.data.listRub.getRubrique((String) deb.getSelectedItem()));
		v.setCred(galdator.data.listRub.getRubrique((String) cred.getSelectedItem()));
		// conf is the "oui" button, so confirmation is on only when the user picked oui instead of
		// the default non.
		v.setConf(conf.isSelected());
		// The transfer is appended to the list field directly, and resume() runs afterwards over
		// the whole list.
		galdator.data.listVir.list.add(v);

		galdator.data.listVir.resume(); // reformation de la liste
		galdator.setSaveMode(Galdator.MODIF);

		dispose();
	}

	// Messages d'introduction
	private JPanel getPanel() {

		JPanel general = new JPanel(new BorderLayout());

		JPanel p = new JPanel(new GridLayout(3, 1));

		p.add(new JLabel(""));
		p.add(new JLabel("Veuillez remplir les informations", SwingConstants.CENTER));
		p.add(new JLabel("du virement", SwingConstants.CENTER));

		general.add(p, BorderLayout.NORTH);

		// Les boutons radio
		JPanel confp = new JPanel();
		// The chained assignment keeps a reference to the "oui" button in conf; the "non" button
		// needs no field since the ButtonGroup makes the two exclusive.
		JRadioButton oui = conf = new JRadioButton("oui");
		JRadioButton non = new JRadioButton("non");
		ButtonGroup g = new ButtonGroup();
		g.add(oui);
		g.add(non);
		non.setSelected(true);

		confp.add(oui);
		confp.add(non);

		// Tableau des parametres du virement
		p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;

		Galdator.inPanel(p, c, null); // gestion d'un petit vide

		Galdator.inPanel(p, c, new JLabel("Libellé :"), 2, false);
		Galdator.inPanel(p, c, lib = new JTextField(20), 0, true);

		Galdator.inPanel(p, c, new JLabel("Montant :"), 2, false);
		Galdator.inPanel(p, c, montant = new JTextField(20), 0, true);

		Galdator.inPanel(p, c, new JLabel("Prochaine échéance :"), 2, false);
		Galdator.inPanel(p, c, date = new JTextField(20), 0, true);

		Galdator.inPanel(p, c, new JLabel("Dernière échéance (?) :"), 2, false);
		Galdator.inPanel(p, c, fin = new JTextField(20), 0, true);

		Galdator.inPanel(p, c, new JLabel("Periode (en mois):"), 2, false);
		Galdator.inPanel(p, c, periode = new JTextField(20), 0, true);

		Galdator.inPanel(p, c, new JLabel("De :"), 2, false);
		Galdator.inPanel(p, c, deb = galdator.data.listRub.getComboBox(), 0, true);

		Galdator.inPanel(p, c, new JLabel("Vers :"), 2, false);
		Galdator.inPanel(p, c, cred = galdator.data.listRub.getComboBox(), 0, true);

		Galdator.inPanel(p, c, new JLabel("Avec confimation :"), 2, false);
		Galdator.inPanel(p, c, confp, 0, true);

		Galdator.inPanel(p, c, null);

		general.add(p, BorderLayout.CENTER);

		// Les Boutons
		p = new JPanel(new FlowLayout(FlowLayout.CENTER));

		JButton b = new JButton("Valider");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valider();
			}
		});
		p.add(b);

		b = new JButton("Annuler");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		p.add(b);

		general.add(p, BorderLayout.SOUTH);

		return general;
	}
}
