/*
 * Window that registers a new password entry under a service name: it reads the name typed in the
 * single text field, refuses an empty or already known name, then creates an Mdp in
 * galdator.data.listMdp and flags the data as modified. Both the Valider button and the Enter key
 * in the field call valider(); Annuler and any successful validation close the window with
 * dispose().
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NouveauMdp extends JFrame {
	private JTextField fservice;
	private Galdator galdator;

	public NouveauMdp(Galdator o) {
		galdator = o;
		setTitle("Mémorisation d'un nouveau mot de passe");
		getContentPane().add(getPanel(), BorderLayout.CENTER);
		pack();
		setLocation(200, 300);
		show();
	}

	private void valider() {
		// The name is trimmed before every check, so "  Banque " is tested and stored as "Banque";
		// writing it back shows the user exactly the key that was used.
		String s = fservice.getText().trim();

		// On specifie bien cette chaine qui servira d'identifiant pour le service
		fservice.setText(s);

		if (s.length() == 0) {
			JOptionPane.showMessageDialog(this, "Vous n'avez pas indiqué de nom\nde service (ex: Lucien Samsung Login) !");
			return;
		}

		// The duplicate test runs on the trimmed text, so " Banque" is refused when "Banque" is
		// already stored; on any refusal the method returns with the window still open so the name
		// can be corrected.
		if (galdator.data.listMdp.getMdp(s) != null) {
			JOptionPane.showMessageDialog(this, "Désolé, ce service \"" + s + "\"\n" + "est déjà mémorisé !");
			return;
		}

		// On met tous les parametres dans la classe
		Mdp r = new Mdp(galdator);
		// The order and service are set before the entry is added to the list, so the list only
		// ever receives a fully filled Mdp.
		r.setOrdre(Mdp.getNextOrdre());
		r.setService(s);
		galdator.data.listMdp.add(r);
		galdator.data.listMdp.resume();

		// showLastRow runs after resume, once the new entry is already part of the list.
		galdator.data.listMdp.showLastRow();

		galdator.setSaveMode(Galdator.MODIF);

		dispose();
	}

	// Messages d'introduction
	private JPanel getPanel() {

		JPanel general = new JPanel(new BorderLayout());

		JPanel p = new JPanel(new GridLayout(3, 1));

		p.add(new JLabel(""));
		p.add(new JLabel("Veuillez indiquer un nom de service", SwingConstants.CENTER));
		p.add(new JLabel("associé au mot de passe", SwingConstants.CENTER));

		general.add(p, BorderLayout.NORTH);

		// Tableau des parametres du mot de passe
		p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;

		Galdator.inPanel(p, c, null); // gestion d'un petit vide

		Galdator.inPanel(p, c, new JLabel("Service :"), 2, false);
		Galdator.inPanel(p, c, fservice = new JTextField(20), 0, true);
		fservice.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					valider();
			}
		});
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
