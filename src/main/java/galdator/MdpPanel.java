/*
 * Shows the password table with a control column beside it: a key field, a new-key button, and
 * buttons to add, move and delete records. A key typed in the field is applied when Enter is
 * released, through setEnable and decrypte, which test it against the check record of ListMdp and
 * redraw the table. The new-key dialog installs a fresh check record and re-encrypts the data from
 * oldCle to the new key through Galdator.recrypte. Moving takes two steps: deplacer remembers a
 * record and deplacerSuite renumbers orders once the target row is chosen. Table row n maps to
 * list.get(n + 1) when the list has a check record.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class MdpPanel extends JPanel {
	private Galdator galdator;
	
	private JButton ajouter, supprimer, deplacer;
	/**
	 * The last key accepted. recrypte passes it to Galdator.recrypte as the key the data is
	 * encrypted with now.
	 */
	private String oldCle = "";
	private JPasswordField cle;
	private JLabel labelCle;
	private JButton nouvelleCle;

	public MdpPanel(Galdator o) {
		galdator = o;
		setLayout(new BorderLayout());
		add(getTablePanel(), BorderLayout.CENTER);
		add(getControlPanel(), BorderLayout.EAST);
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 0));
		resume();
	}

	private JPanel getTablePanel() {
		JPanel p = new JPanel(new BorderLayout());

		JScrollPane sc = new JScrollPane(galdator.data.listMdp.createTable());
		p.add(sc, BorderLayout.CENTER);
		return p;
	}

	protected String getCle() {
		return cle.getText().trim();
	}

	protected void setCle(String s) {
		cle.setText(s);
	}

	/**
	 * Matches s as a case-insensitive substring of the SERVICE column. flagNext 0 searches from
	 * the top; 1 or -1 steps on from the selection, wrapping round. With 5 rows, row 4 selected
	 * and flagNext 1, the rows are tried in the order 0, 1, 2, 3, 4. Returns false with the
	 * selection unchanged when no row matches.
	 */
	protected boolean selectionne(String s, int flagNext) {
		s = s.toLowerCase();
		int sel = galdator.data.listMdp.table.getSelectedRow();
		int sens = flagNext;
		if (flagNext == 0) {
			// Starting at -1 makes the first step land on row 0.
			sel = -1;
			sens = 1;
		}
		int n = galdator.data.listMdp.table.getRowCount();
		for (int i = 0; i < n; i++) {
			sel += sens;
			// Wraps both ways: from the last row a step forward goes to 0, and from row 0 a step
			// back goes to n - 1.
			if (sel == n)
				sel = 0;
			else if (sel < 0)
				sel = n - 1;
			String val = (String) galdator.data.listMdp.getValueAt(sel, ListMdp.SERVICE);
			if (val.toLowerCase().indexOf(s) >= 0) {
				galdator.data.listMdp.table.setRowSelectionInterval(sel, sel);
				showCurrentSelection();
				return true;
			}
		}
		return false;
	}

	protected void unselectionne() {
		galdator.data.listMdp.table.getSelectionModel().clearSelection();
	}

	Runnable doScroll = new Runnable() {
		public void run() {
			showCurrentSelectionSuite();
		}
	};

	protected void showCurrentSelection() {
		try {
			// The scroll goes through the event queue, so it runs after the selection change has
			// been handled.
			SwingUtilities.invokeLater(doScroll);
		} catch (Exception e) {
		}
	}

	private void showCurrentSelectionSuite() {
		int sel = galdator.data.listMdp.table.getSelectedRow();
		if (sel >= 0)
			galdator.data.listMdp.table.scrollRectToVisible(galdator.data.listMdp.table
					.getCellRect(sel, 0, true));
	}

	private void cryptePanel() {
		final JFrame f = new JFrame("Chiffrement");
		JPanel p = (JPanel) f.getContentPane();
		p.setLayout(new BorderLayout(5, 5));
		p
				.add(
						new JLabel(
								"<html><center>Le chiffrement consiste \u00e0 rendre innaccessible<br>"
										+ "les champs sensibles (compte, mot de passe, ...)<br>"
										+ "\u00e0 toute personne qui ne dispose pas de la bonne cl\u00e9 de d\u00e9cryptage."
										+ "<br><br>"
										+ "Veuillez saisir votre nouvelle cl\u00e9 de chiffrement<br>"
										+ "ainsi que la confirmation de cette cl\u00e9<br>"
										+ "puis appuyez sur le bouton <b>Valider</b><br> <br></center></html>",
								JLabel.CENTER), BorderLayout.NORTH);
		JPanel p1 = new JPanel(new GridLayout(2, 2, 5, 5));
		p1.add(new JLabel("Cl\u00E9 de chiffrement", JLabel.RIGHT));
		final JPasswordField cle;
		p1.add(cle = new JPasswordField(8));
		p1.add(new JLabel("Confirmation", JLabel.RIGHT));
		final JPasswordField cleb;
		p1.add(cleb = new JPasswordField(8));
		p.add(p1, BorderLayout.CENTER);

		JButton b = new JButton("Valider");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String c1 = cle.getText();
				String c2 = cleb.getText();
				if (!c1.equals(c2)) {
					JOptionPane.showMessageDialog(f,
							"Les deux clés ne correspondent pas");
					cle.setText("");
					cleb.setText("");
					return;
				}
				// An empty key gets past this test; a non-empty one must pass Util.crypteCleOk.
				if (c1.length() > 0 && !Util.crypteCleOk(c1)) {
					cle.setText("");
					cleb.setText("");
					JOptionPane.showMessageDialog(f, "Clé trop courte !");
					return;
				}
				try {
          // If building the check record throws, the check record is not replaced and no
          // re-encryption takes place.
          Mdp check = new Mdp(galdator, c1);
					galdator.data.listMdp.setCheck(check);
				} catch (Exception e1) {
					e1.printStackTrace();
					cle.setText("");
					cleb.setText("");
					JOptionPane.showMessageDialog(f,
							"Clé invalide - réeessayez");
					return;
				}
				// Re-encryption runs only after the new check record is in place.
				recrypte(c1);
				f.dispose();
			}
		});
		JButton b1 = new JButton("Annuler");
		b1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				f.dispose();
			}
		});
		JPanel p2 = new JPanel();
		p2.add(b);
		p2.add(b1);
		p.add(p2, BorderLayout.SOUTH);
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		f.pack();
		// Centres the dialog over the main window.
		f.setLocation(galdator.getLocation().x + galdator.getWidth() / 2
				- f.getWidth() / 2, galdator.getLocation().y
				+ galdator.getHeight() / 2 - f.getHeight() / 2);
		f.setVisible(true);
	}

	private JPanel getControlPanel() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		JPanel p = new JPanel(new GridBagLayout());

		Galdator.inPanel(p, c, null);
		labelCle = new JLabel("<html>Cl\u00e9 de<br>chiffrement :</html>");
		Galdator.inPanel(p, c, labelCle, 1, true);
		cle = new JPasswordField(8);
		// The key takes effect only when Enter is released, not on each keystroke.
		cle.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					setEnable();
			}
		});
		Galdator.inPanel(p, c, cle, 0, true);
		nouvelleCle = new JButton("Nouvelle cl\u00E9 ?");
		nouvelleCle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cryptePanel();
			}
		});
		nouvelleCle.setMargin(new Insets(0, 0, 0, 0));
		Galdator.inPanel(p, c, nouvelleCle, 1, true);

		Galdator.inPanel(p, c, null);
		Galdator.inPanel(p, c, null);

		JButton b;

		ajouter = b = new JButton("   Ajouter   ");
		b.setToolTipText("Créer un nouveau mot de passe");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ajouter();
			}
		});
		Galdator.inPanel(p, c, b, 2, true);

		deplacer = b = new JButton("  Déplacer ");
		b.setToolTipText("<html>Modifier l'ordre d'apparition<br>des lignes sélectionnées</html>");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deplacer();
			}
		});
		Galdator.inPanel(p, c, b, 2, true);

		supprimer = b = new JButton("Supprimer");
		b.setToolTipText("Supprimer le mot de passe sélectionné");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				supprimerSuite();
			}
		});
		Galdator.inPanel(p, c, b, 2, true);
		return(p);
	}

	protected void setEnable() {
    decrypte();
		nouvelleCle.setEnabled(galdator.hasCle());
  }

	/**
	 * Galdator.recrypte must get the old key before oldCle is overwritten; otherwise it would be
	 * given the new key twice.
	 */
	private void recrypte(String c) {
    galdator.recrypte(oldCle, c);
		oldCle = c;
    setEnable();
	}
	
	/**
	 * A key that fails the check record clears the field, shows a warning, and leaves oldCle
	 * unchanged, so a later recrypte still starts from the last good key. An empty key, or a list
	 * with no check record, skips the test.
	 */
	private void decrypte() {
    // The selected row is saved first and restored after fireTableDataChanged, because that
    // full-table event clears the JTable selection.
    int select = galdator.data.listMdp.table.getSelectedRow();
    String c = galdator.getCle();
		if (c.length() > 0) {
			Mdp check = galdator.data.listMdp.getCheck();
			if (check != null && !check.checkCle(c)) {
        cle.setText("");
        JOptionPane.showMessageDialog(galdator, "Mauvaise clé. Veuillez ré-essayer !");
				return;
			}
		}
    oldCle = c;
		cle.setText(c);
    galdator.data.listMdp.fireTableDataChanged();
    if (select != -1)
      galdator.data.listMdp.table.setRowSelectionInterval(select, select);
  }

	/**
	 * Adding needs a check record and a current key that matches it; with no check record the
	 * new-key dialog opens instead.
	 */
	private void ajouter() {
		Mdp check = galdator.data.listMdp.getCheck();
		if (check == null) {
			JOptionPane.showMessageDialog(galdator, "Veuillez au préalable saisir une clé de cryptage/décryptage");
      cryptePanel();
			return;
		}
		String cle = galdator.getCle();
		if (!check.checkCle(cle)) {
			JOptionPane.showMessageDialog(galdator, "Veuillez au préalable saisir la clé de décryptage");
			return;
		}
		new NouveauMdp(galdator);
	}

	private Mdp deplacerEnCours = null;

	/**
	 * Only remembers the record to move; deplacerSuite does the reordering once deplacerEnCours is
	 * set.
	 */
	private void deplacer() {
		ListMdp list = galdator.data.listMdp;
		int n = list.table.getSelectedRow();
		if (n < 0)
			return;
		// Skips the check record, which the table rows do not count.
		if (list.hasCheck())
			n++;
		Mdp r = list.get(n);

		JOptionPane.showMessageDialog(this,
				"Cliquez sur le mot de passe qui doit précéder\nl'enregistrement \"" + r.getService() + "\"");
		deplacerEnCours = r;
	}

	protected void deplacerSuite() {
		ListMdp list = galdator.data.listMdp;
		int n = list.table.getSelectedRow();
		if (n < 0)
			return;
		if (list.hasCheck())
			n++;
		Mdp t = list.get(n);
		int flag = JOptionPane.showConfirmDialog(this,
				"Voulez-vous réellement déplacer\n" + "le mot de passe \""
						+ deplacerEnCours.getService() + "\" sous \n"
						+ "le mot de passe \"" + t.getService() + "\" ?", "",
				JOptionPane.YES_NO_OPTION);
		if (flag != JOptionPane.YES_OPTION) {
			deplacerEnCours = null;
			return;
		}
		// Works on a copy of the list, then swaps it in and calls resume to redraw. When deb
		// equals fin, no order changes.
		ArrayList<Mdp> list1 = new ArrayList<Mdp>(list.list);
		int deb = list1.indexOf(deplacerEnCours);
		int fin = list1.indexOf(t);
		// Moving down: with orders 10, 20, 30, 40, deb 1 and fin 3, y is 40. Row 3 takes 30 and
		// row 2 takes 20, then the moved record takes 40. Sorted, the moved record now comes after
		// the target.
		if (deb < fin) {
			int y = list1.get(fin).getOrdre();
			for (n = fin; n > deb; n--) {
				t = list1.get(n);
				t.setOrdre(list1.get(n - 1).getOrdre());
			}
			t = list1.get(deb);
			t.setOrdre(y);
		} else if (deb > fin) {
			fin++;	// sous la cible, et non à sa place
			// Moving up: with orders 10, 20, 30, 40, deb 3 and fin 0, fin becomes 1 and y is 20.
			// Row 1 takes 30 and row 2 takes 40, then the moved record takes 20. Sorted, it now
			// sits right below the target.
			int y = list1.get(fin).getOrdre();
			for (n = fin; n < deb; n++) {
				t = list1.get(n);
				t.setOrdre(list1.get(n + 1).getOrdre());
			}
			t = list1.get(deb);
			t.setOrdre(y);
		}
		list.list = list1;
		deplacerEnCours = null;
		list.resume();
		galdator.setSaveMode(Galdator.MODIF);
	}

	protected void supprimerSuite() {
		ListMdp list = galdator.data.listMdp;
		int n = list.table.getSelectedRow();
		if (n < 0)
			return;
		if (list.hasCheck())
			n++;
		Mdp t = list.get(n);
		int flag = JOptionPane.showConfirmDialog(this,
				"Voulez-vous réellement supprimer\n" + "le mot de passe \""
						+ t.getService() + "\" ?", "",
				JOptionPane.YES_NO_OPTION);
		if (flag != JOptionPane.YES_OPTION)
			return;

		supprimer(t);
		galdator.setSaveMode(Galdator.MODIF);
	}

	/**
	 * remove uses Mdp.equals, which compares only service, so the first record with the same
	 * service is the one removed.
	 */
	private void supprimer(Mdp r) {
    ListMdp list = galdator.data.listMdp;
		ArrayList<Mdp> list1 = new ArrayList<Mdp>(list.list);
		list1.remove(r);
		list.list = list1;
		list.resume();
	}

	/**
	 * True while a move is pending, between deplacer and deplacerSuite.
	 */
	protected boolean deplacerEnCours() {
		if (deplacerEnCours != null)
			return true;
		return false;
	}

	protected void stopMode() {
		deplacerEnCours = null;
	}

	protected void resume() {
		ajouter.setEnabled(true);
		if (galdator.data.listMdp.table.getSelectedRow() < 0) {
			supprimer.setEnabled(false);
			deplacer.setEnabled(false);
		} else {
			supprimer.setEnabled(true);
      // Move is enabled only when the list holds more than two records, as counted by size.
      deplacer.setEnabled(galdator.data.listMdp.size() > 2);
		}
	}

	protected void help() {
		JOptionPane
				.showMessageDialog(
						this,
						"Vous êtes dans le formulaire de gestion des mots de passes.\n\n"
								+ "Ce formulaire sert à mémoriser vos mots de passes divers\n"
								+ "de manière totalement sécurisée.\n\n"
								+ "Toutes ces informations sensibles sont cryptés au moyen d'un mot de passe\n"
								+ "unique à saisir dans le champ à droite de la table (terminer par RETURN.\n\n"
								+ "Veillez à ne pas oublier ce mot de passe (tous les oeufs sont dans le même panier !)\n"
								+ "C'est ce même mot de passe qui assure le cryptage des données sensibles\n"
								+ "du formulaire des Rubriques.\n");
	}

}
