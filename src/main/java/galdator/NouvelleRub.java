/*
 * Window that creates a rubrique from a name and a class chosen in the combo box given by
 * Rubrique.getComboBox(). valider() normalises the name, refuses an empty or existing one, then
 * builds a Rubrique with the next order number, adds it to galdator.data.listRub, rebuilds the
 * list with resume() and flags the data as modified before closing; Annuler just closes.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NouvelleRub extends JFrame {
	private JTextField f;
	private JComboBox<String> cb;
	private Galdator galdator;

	public NouvelleRub(Galdator o) {
		galdator = o;
		setTitle("Création d'une nouvelle rubrique");
		getContentPane().add(getPanel(), "Center");
		pack();

		setLocation(200, 300);
		show();
	}

	private void valider() {
		// The name is trimmed and upper-cased, so " loyer " becomes "LOYER"; since the check and
		// storage use this form, names differing only in case count as duplicates.
		String s = f.getText().trim().toUpperCase();

		// On specifie bien cette chaine qui servira d'identifiant pour la rub
		f.setText(s);

		if (s.length() == 0) {
			JOptionPane.showMessageDialog(this, "Vous n'avez pas indiqué de nom\nde rubrique !");
			return;
		}

		// The truncation happens after the text was written back, so the field still shows the
		// whole upper-cased name while at most Rubrique.LIBMAX characters are stored.
		if (s.length() > Rubrique.LIBMAX)
			s = s.substring(0, Rubrique.LIBMAX); // on coupe le nom de la rubrique
		// The existence test uses the truncated name, so two names sharing their first LIBMAX
		// characters clash here.
		if (galdator.data.listRub.getRubrique(s) != null) {
			JOptionPane.showMessageDialog(this, "Désolé, la rubrique \"" + s + "\"\n" + "existe déjà !");
			return;
		}

		// On met tous les parametres dans la classe
		Rubrique r = new Rubrique(galdator);
		r.setOrdre(Rubrique.getNextOrdre());
		r.setLib(s);
		// The class is stored as the text of the selected combo box item.
		r.setClasse((String) cb.getSelectedItem());
		galdator.data.listRub.add(r);
		galdator.data.listRub.resume(); // reformation de la liste
		galdator.setSaveMode(Galdator.MODIF);

		dispose();
	}

	// Messages d'introduction
	private JPanel getPanel() {

		JPanel general = new JPanel(new BorderLayout());

		JPanel p = new JPanel(new GridLayout(3, 1));

		p.add(new JLabel(""));
		p.add(new JLabel("Veuillez indiquer le nom et la classe", SwingConstants.CENTER));
		p.add(new JLabel("de la nouvelle rubrique", SwingConstants.CENTER));

		general.add(p, BorderLayout.NORTH);

		// Tableau des parametres de la rubrique
		p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;

		Galdator.inPanel(p, c, null); // gestion d'un petit vide

		// Le nom et le choix de la classe de la rubrique
		Galdator.inPanel(p, c, new JLabel("Nom :"), 2, false);
		Galdator.inPanel(p, c, f = new JTextField(20), 0, true);
		Galdator.inPanel(p, c, new JLabel("Classe :"), 2, false);
		Galdator.inPanel(p, c, cb = Rubrique.getComboBox(), 0, true);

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
