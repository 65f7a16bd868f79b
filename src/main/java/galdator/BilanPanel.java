/*
 * Builds a Swing panel with a summary column of account figures on the left and, on the right, an
 * entry form for new movements above four rubric lists. Key releases in the form's fields complete
 * rubric names and move focus from field to field, and a click in a list fills the first empty
 * rubric field; setAvailable runs after each change to enable or disable the buttons. Ajouter and
 * Ventiler check the form through test, build a Mouvement from the fields and pass it to
 * galdator.data.listMouv. While a movement is being split, the field mVent holds it, so the later
 * parts reuse its date and rubric. resume moves galdator.periode across several windows, reads the
 * bilan totals for each, then puts back the period it started with before filling the labels.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * comprend le formulaire, la liste des rubriques
 * le bilan du compte et les différents calculs
 * associés.
 */

public class BilanPanel extends JPanel implements ListSelectionListener,
		KeyListener {
	/**
	 * Shared application object, through which the panel reaches data.listRub, data.listMouv,
	 * periode, bilanPanel and setSaveMode.
	 */
	private Galdator galdator;
	/**
	 * The five form fields; deb names the rubric the money comes from and cred the one it goes to,
	 * and both must resolve through listRub.getRubrique before a movement is built.
	 */
	private JTextField lib, montant, date, deb, cred;
	/**
	 * Summary labels, left empty at construction and given their text and colours by resume.
	 */
	private JLabel totalDispo, totalAvoir, solde, tauxG, sur, gain, eco, today,
			dispo, recetteMoisL, recetteMois, recetteAnneeL, recetteAnnee;
	/**
	 * setAvailable enables Ajouter and Ventiler only when all five fields are non-blank, and
	 * enables Annuler when any field except date is non-blank.
	 */
	private JButton ajouter, ventiler, annuler;
	private JCheckBox cb;

	
	/**
	 * getPanel must run before setAvailable, because setAvailable reads the buttons that
	 * getControlPanel creates inside getPanel.
	 */
	public BilanPanel(Galdator o) {
		galdator = o;
		setLayout(new BorderLayout());
		add(getPanel(), BorderLayout.CENTER);
		setAvailable();
	}

	
	protected void setFocus() {
		lib.requestFocus();
	}

	private JLabel label() {
		return label(null);
	}

	/**
	 * A null text gives an empty label; every label made here is black.
	 */
	private JLabel label(String s) {
		JLabel l = (s == null ? new JLabel()
				: new JLabel(s));
		l.setForeground(Color.black);
		return l;
	}

	// le panel representant l'objet
	protected JPanel getPanel() {
		JPanel general = new JPanel(new BorderLayout()), p;
		JLabel l;
		Color textColor = Color.black;
		// c starts at column 0 and row 0 and is passed to every Galdator.inPanel call of the left
		// column.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;

		// *** à gauche
		p = new JPanel(new GridBagLayout());

		p.setBackground(new Color(210, 210, 205));
		p.setBorder(BorderFactory.createEtchedBorder());

		// presentation
		Galdator.inPanel(p, c, null);
		Galdator.inPanel(p, c, today = label());
		today.setForeground(textColor);
		Galdator.inPanel(p, c, dispo = label());
		dispo.setForeground(textColor);
		Galdator.inPanel(p, c, totalDispo = label());
		Galdator.inPanel(p, c, sur = label("sur"));
		sur.setForeground(textColor);
		Galdator.inPanel(p, c, totalAvoir = label());

		Galdator.inPanel(p, c, null);
		Galdator.inPanel(p, c, l = label("Revenu mensuel"));
		l.setForeground(textColor);
		Galdator.inPanel(p, c, gain = label(""));
		Galdator.inPanel(p, c, tauxG = label(""));
		Galdator.inPanel(p, c, null);

		Galdator.inPanel(p, c, l = label("Sur les 30 derniers jours"), false);

		l.setForeground(textColor);
		Galdator.inPanel(p, c, recetteMoisL = label(""), false);
		recetteMoisL.setForeground(textColor);
		Galdator.inPanel(p, c, recetteMois = label(""));

		Galdator.inPanel(p, c, l = label("Sur les 12 derniers mois"), false);

		l.setForeground(textColor);
		Galdator.inPanel(p, c, recetteAnneeL = label(""), false);
		recetteAnneeL.setForeground(textColor);
		Galdator.inPanel(p, c, recetteAnnee = label(""));

		l.setForeground(textColor);
		Galdator.inPanel(p, c, eco = label(""), false);
		eco.setForeground(textColor);
		Galdator.inPanel(p, c, l = label("en moyenne par mois"), false);

		l.setForeground(textColor);
		// solde shows benefCor from resume, the monthly average saving without the best and worst
		// month.
		l= label("");
		solde=l;
		Galdator.inPanel(p, c, l);
		Galdator.inPanel(p, c, label(""));
		Galdator.inPanel(p, c, null);

		general.add(p, BorderLayout.WEST);

		// *** à droite
		// formulaire
		JPanel droit = new JPanel(new BorderLayout(20, 20)), p1 = new JPanel(
				new BorderLayout());

		// liste des rubriques
		p = new JPanel(new GridLayout(1, 4));
		// resumeList runs before the loop configures listClasse; only indices 1 to 4 are used,
		// here and in resetList.
		galdator.data.listRub.resumeList();
		for (int i = 1; i <= 4; i++) {
			// Each list reports to valueChanged, which copies the clicked rubric into deb or cred.
			galdator.data.listRub.listClasse[i].addListSelectionListener(this);
			galdator.data.listRub.listClasse[i]
					.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			galdator.data.listRub.listClasse[i]
					.setToolTipText("<html>Cliquez sur une rubrique <br>"
							+ "pour renseigner automatiquement<br>"
							+ "le formulaire ci-dessus</html>");
			galdator.data.listRub.listClasse[i].setFixedCellWidth(110);
			p.add(new JScrollPane(galdator.data.listRub.listClasse[i]));
		}

		p1.add(p, BorderLayout.CENTER);

		// Header row with the same 1x4 grid as the lists, so each class name and its EXPLICATION
		// tooltip sits above its own list.
		p = new JPanel(new GridLayout(1, 4));
		p.setBackground(Color.gray);
		for (int i = 1; i <= 4; i++) {
			JLabel x;
			p.add(x = new JLabel(Rubrique.getFullClasse(i),
					JLabel.CENTER));
			x.setToolTipText(Rubrique.EXPLICATION[i]);
			x.setForeground(Color.white);
		}
		p1.add(p, BorderLayout.NORTH);
		p1.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 20));

		JPanel p2 = new JPanel(new BorderLayout(5, 5));
		p2.add(getMouvPanel(), BorderLayout.NORTH);
		p2.add(getControlPanel(), BorderLayout.SOUTH);

		droit.add(p2, BorderLayout.NORTH);
		droit.add(p1, BorderLayout.CENTER);
		droit.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 10));
		general.add(droit, BorderLayout.CENTER);

		general.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
		return general;
	}

	/**
	 * Last value taken from any of the four lists, shared across them.
	 */
	private String OSELECT = null;

	public void valueChanged(ListSelectionEvent e) {
		JList l = (JList )e.getSource();
		String s = (String )l.getSelectedValue();
		// A repeated non-null value equal to the last one is skipped, so successive events for one
		// choice do not write the same rubric into both deb and cred.
		if (s != null && OSELECT != null && s.equals(OSELECT))
			return; // ignore une sélection identique à la précédente
		OSELECT = s;

		// deb is filled first and cred only once deb holds text; when both hold text the click
		// changes neither field.
		if (deb.getText().trim().length() == 0)
			deb.setText(s);
		else if (cred.getText().trim().length() == 0)
			cred.setText(s);
		// Clearing the selection lets the same rubric be clicked again later and leaves no
		// highlight in the list.
		l.setSelectedIndices(new int[0]);
		setAvailable();
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// The Ajouter and Ventiler buttons also register this listener, so releasing a key on them
		// runs their action and puts focus back on lib; the return keeps them from reaching the
		// JTextField cast.
		if (e.getSource() == ajouter) {
			ajouter();
			lib.requestFocus();
			return;
		} else if (e.getSource() == ventiler) {
			ventiler();
			lib.requestFocus();
			return;
		}

		// Only the five fields and those two buttons register this listener, so past the button
		// checks the source is one of the fields.
		JTextField t = (JTextField )e.getSource();

		char ch = e.getKeyChar();

		// complétion automatique du nom de rubrique
		if (ch != '\n' && (t == deb || t == cred) ) {
			String s = t.getText();
			if (s.length() > 0
					&& galdator.data.listRub.findRubrique(s.substring(0, s
							.length() - 1)) != null)
				s = s.substring(0, s.length() - 1);
			s = galdator.data.listRub.findRubrique(s);
			if (s != null)
				t.setText(s);
		}

		// Enter moves focus lib, montant, date, deb, cred, then Ajouter; montant moves on only
		// when calculMontant accepts it, and date is first rewritten through MyDate.makeDate and
		// MyDate.date.
		if (ch == '\n') {
			if (t == lib) {
				montant.requestFocus();
			} else if (t == montant) {
				if (calculMontant())
					date.requestFocus();
			} else if (t == date) {
				date.setText(MyDate.date(MyDate.makeDate(t.getText())));
				deb.requestFocus();
			} else if (t == deb) {
				cred.requestFocus();
			} else if (t == cred) {
				ajouter.requestFocus();
			}
		}
		// Runs after every key release so the buttons follow what is typed.
		setAvailable();
	}

	private boolean calculMontant() {
		// Calcul.calculette returns null for input it rejects; the text then turns red and stays
		// unchanged, otherwise it is replaced by the Montant formatting of the result and shown in
		// black.
		String s = Calcul.calculette(montant.getText());
		montant.setForeground(s == null ? Color.red : Color.black);
		if (s != null)
			montant.setText(new Montant(s).toString());
		return s != null;
	}

	private JPanel getMouvPanel() {
		JLabel l;
		GridBagConstraints c = new GridBagConstraints();
		JPanel p = new JPanel(new GridBagLayout());

		c.gridx = 0;
		c.gridy = 0;
		p.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 40));
		Galdator.inPanel(p, c, null);
		Galdator.inPanel(p, c, l = new JLabel("Libellé"),
				2, false);
		l.setFont(Util.LARGE);
		// lib, deb and cred get true as the last argument to inPanel, montant and date get false.
		Galdator.inPanel(p, c, lib = new JTextField(18), 0, true);
		lib.setToolTipText("Intitulé du mouvement");
		lib.addKeyListener(this);

		cb = new JCheckBox("Marqué", false);

		Galdator.inPanel(p, c, l = new JLabel("Montant"),
				2, false);
		l.setFont(Util.LARGE);
		Galdator.inPanel(p, c, montant = new JTextField(10),
				0,  false);
		montant.addKeyListener(this);
		montant.setToolTipText("<html>Montant(euros ou en francs)."
				+ "<br>Peut être une expression arithmétique.</html>");

		Galdator.inPanel(p, c, l = new JLabel("De la rubrique"),
				2, false);
		Galdator.inPanel(p, c, deb = new JTextField(10),
				0, true);
		deb.addKeyListener(this);
		deb.setToolTipText("Nom de la rubrique d'où provient l'argent");
		Galdator.inPanel(p, c, l = new JLabel("Date"),
				2, false);
		l.setFont(Util.LARGE);
		Galdator.inPanel(p, c, date = new JTextField(10),
				0, false);
		date.addKeyListener(this);
		date
				.setToolTipText("<html>Date du mouvement."
						+ "<br>Par défaut mois courant,année courante</html>");
		Galdator.inPanel(p, c, l = new JLabel("Vers"),
				2, false);
		Galdator.inPanel(p, c, cred = new JTextField(10),
				0, true);
		cred.addKeyListener(this);
		cred.setToolTipText("Nom de la rubrique où va l'argent");
		return p;
	}

	private boolean mouvIsReady() {
		if (lib.getText().trim().length() == 0
				|| montant.getText().trim().length() == 0
				|| date.getText().trim().length() == 0
				|| deb.getText().trim().length() == 0
				|| cred.getText().trim().length() == 0
		)
			return false;

		return true;
	}

	/**
	 * date is left out, so a date left alone in its field does not enable Annuler.
	 */
	private boolean formNotFree() {
		if (lib.getText().trim().length() == 0
				&& montant.getText().trim().length() == 0
				&& deb.getText().trim().length() == 0
				&& cred.getText().trim().length() == 0
		)
			return false;
		return true;
	}

	private void setAvailable() {
		boolean mIsReady = mouvIsReady();
		ajouter.setEnabled(mIsReady);
		ventiler.setEnabled(mIsReady);
		annuler.setEnabled(formNotFree());
	}

	/**
	 * Movement being split; null outside a split, set by the first Ventiler and cleared by reset.
	 */
	private Mouvement mVent;
	/**
	 * Checks run in a fixed order: libellé, amount, cap for split parts, date, debit rubric,
	 * credit rubric, then same rubric; the first failure shows a message, focuses its field and
	 * returns false.
	 */
	private boolean test() {
		if (lib.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Vous n'avez pas indiqué de libellé !");
			lib.requestFocus();
			return false;
		}
		// isNaN short-circuits first; otherwise calculMontant also rewrites the field, so ajouter
		// and ventiler read the normalised amount.
		if (new Montant(montant.getText()).isNaN() || !calculMontant()) {
			JOptionPane
					.showMessageDialog(
							this,
							"Le montant indiqué n'est pas valide !\n \nNote:\n"
							+ ".Seuls les euros (défaut) et les francs (F) sont acceptés\n"
							+ ".La valeur ne peut être que positive.");
			montant.requestFocus();
			return false;
		}
		// A part is compared with the full amount of mVent: with an original of 50, a part of 60
		// is refused.
		if (mVent != null
				&& new Montant(montant.getText()).getMontant() > mVent
						.getMontant()) {
			JOptionPane.showMessageDialog(this,
					 "Le montant ne peut excéder la valeur initiale ("
							+ mVent.getRealMontant() + ")"
							+ "du mouvement à ventiler");
			montant.requestFocus();
			return false;
		}
		if (!Mouvement.testDate(date.getText())) {
			JOptionPane
					.showMessageDialog(
							this,
							"La date indiquée n'est pas valide !\n \nNote:\n"
							+ ".La date doit être dans le XXe ou le XXIe siècle.");
			date.requestFocus();
			return false;
		}
		if (galdator.data.listRub.getRubrique(deb.getText()) == null) {
			JOptionPane
					.showMessageDialog(this,
							"La rubrique à débiter n'existe pas\n"
									+ "càd la rubrique de laquelle l'argent est pris.");
			deb.requestFocus();
			return false;
		}
		if (galdator.data.listRub.getRubrique(cred.getText()) == null) {
			JOptionPane
					.showMessageDialog(this,
							"La rubrique à créditer n'existe pas\n"
									+ "càd la rubrique dans laquelle l'argent est mis.");
			cred.requestFocus();
			return false;
		}
		// Both lookups returning the same Rubrique object means source and target are equal; Yes
		// accepts, No clears cred and refocuses it.
		if (galdator.data.listRub.getRubrique(cred.getText()) == galdator.data.listRub
				.getRubrique(deb.getText())) {
			if (JOptionPane
					.showConfirmDialog(
							this,
							"La rubrique à créditer est la même\n"
									+ "que la rubrique à débiter !\n\n"
									+ "Poursuivre tout de même ?", "",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				return true;
			}
			cred.setText("");
			setAvailable();
			cred.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Also makes date and deb editable again, since ventiler locks them, and ends any split by
	 * dropping mVent.
	 */
	private void reset() {
		lib.setText("");
		lib.setEditable(true);
		date.setText("");
		date.setEditable(true);
		montant.setText("");
		montant.setEditable(true);
		deb.setText("");
		deb.setEditable(true);
		cred.setText("");
		cred.setEditable(true);
		cb.setSelected(false);
		mVent = null;
		resetList();
		setAvailable();
		lib.requestFocus();
	}

	private void resetList() {
		for (int i = 1; i <= 4; i++)
			galdator.data.listRub.listClasse[i].setSelectedIndices(new int[0]);
	}

	/**
	 * In split mode the libellé gets a "...+" prefix and mVent goes along to listMouv.add; the
	 * summaries are refreshed before reset ends the split.
	 */
	private void ajouter() {
		if (!test())
			return;

		Mouvement m = new Mouvement(
				(mVent != null ? "...+" : "") + lib.getText(),
				montant.getText(),
				date.getText(),
				false,
				galdator.data.listRub.getRubrique(deb.getText()),
				galdator.data.listRub.getRubrique(cred.getText()));
		m.setNew();
		galdator.data.listMouv.add(m, mVent);
		galdator.data.resume();
		galdator.bilanPanel.resume();
		galdator.setSaveMode(Galdator.ADD);
		reset();
	}

	/**
	 * The first part (mVent null) gets "+..." appended and later parts get "...+" prepended, so
	 * "Courses" becomes "Courses+..." then "...+Courses"; save mode is ADD for the first part,
	 * MODIF after it, and the form stays in split mode.
	 */
	private void ventiler() {
		if (!test())
			return;

		Mouvement m = new Mouvement(
				(mVent != null ? "...+" : "") + lib.getText()
						+(mVent != null ? "" 
								: "+..."),
				montant.getText(),
				date.getText(),
				false,
				galdator.data.listRub.getRubrique(deb.getText()),
				galdator.data.listRub.getRubrique(cred.getText()));
		galdator.data.listMouv.add(m, mVent);
		galdator.setSaveMode(mVent == null ? Galdator.ADD : Galdator.MODIF);
		ventiler(mVent, m);
	}
	
	
	/**
	 * With a null mVent, m becomes the movement being split, written both to the parameter, used
	 * below, and to the field, kept for later parts. The next part is fixed to the original date
	 * and debits the original's credit rubric, so money is split further from where it went.
	 */
	protected void ventiler(Mouvement mVent, Mouvement m) {
		m.setNew();
		galdator.data.resume();

		lib.setText("");
		montant.setText("");
		if (mVent == null){
			mVent = m;
			this.mVent=m;
		}
		date.setText(mVent.getDate());
		date.setEditable(false);
		deb.setText(mVent.getCred().getLib());
		deb.setEditable(false);
		cred.setText("");
		lib.requestFocus();
	}

	// *******************************
	//
	// HELP
	//
	// *******************************

	protected void help() {

		JOptionPane
				.showMessageDialog(
						this,
						"Vous êtes dans le formulaire de saisie d'un nouveau mouvement.\n"
								+ "Vous devez remplir chaque champ puis cliquer\n"
								+ "sur le bouton \"Ajouter\" pour valider votre saisie.\n\n"
								+ "Quelques indications :\n"
								+ "- Le montant peut être suivi de l'unité (E pour euros et F pour francs).\n"
								+ "Ce peut être également une expression arithmétique dont le résultat\n"
								+ "sera le montant à prendre en compte.\n"
								+ "- Les champs intitulés \"De la rubrique\" et \"Vers\" sont destinés\n"
								+ "à la saisie de la rubrique d'où l'argent est pris, d'une part,\n"
								+ "et la rubrique où l'argent est placé/dépensé d'autre part. Pour vous aider\n"
								+ "à la saisie de ces champs, il suffit que vous tapiez les premières\n"
								+ "lettres des rubriques. Vous pouvez également cliquez dans une des quatre listes."
								+ "\n"
								+ "- La date peut être indiquée partiellement, voire pas du tout.\n"
								+ "Elle sera automatiquement complétée en fonction de la date courante.\n"
								+ "- La boite intitulée \"Marqué\" est dédiée à la comparaison\n"
								+ "avec vos relevés bancaires (voir le manuel). Vous pouvez\n"
								+ "simplement l'ignorer dans un premier temps.\n\n"
								+ "Le bouton \"Ventiler\" vous permet de subdiviser en plusieurs mouvements\n"
								+ "un mouvement initial. Par exemple, un paiement au supermarché sera ventilé\n"
								+ "en fonction du montant du ticket vers une première rubrique. Puis la somme\n"
								+ "des achats qui entrent dans une autre rubrique donneront lieu à d'autres\n"
								+ "mouvements issus de la rubrique précédente.\n");
	}

	private JPanel getControlPanel() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton r;
		// Ajouter and Ventiler also get the key listener so keyReleased can trigger them; Annuler
		// and Aide react to actions only.
		ajouter = r = new JButton("Ajouter");
		r.setToolTipText("Ajoute le mouvement");
		r.addKeyListener(this);
		r.addActionListener(new ActionListener() {
			// add
			public void actionPerformed(ActionEvent e) {
				ajouter();
			}
		});
		p.add(r);
		ventiler = r = new JButton("Ventiler");
		r.addKeyListener(this);
		r.setToolTipText("<html>Ventile le mouvement<br>"
				+ "(qui va être ainsi subdivisé)</html>");
		r.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ventiler();
			}
		});
		p.add(r);

		annuler = r = new JButton("Annuler");
		r.setToolTipText("Ré-initialise le formulaire");
		r.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});
		p.add(r);

		r = new JButton("Aide");
		r.setToolTipText("Affiche des instructions à propos de ce formulaire");
		r.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				help();
			}
		});
		p.add(r);

		p.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 40));
		return p;
	}

	/**
	 * PERIODE is the number of months in the averaging window and the size of the monthly arrays.
	 */
	static final int PERIODE=12, FENETRE=PERIODE ;
	protected void resume() {
		double benefCor = 0.0;
		// memoF and memoD keep the current period to restore it; memoDI and memoFI are the first
		// and last day numbers of the recorded movements, used to clamp each window.
		long memoF=galdator.periode.getFin(), 
				memoD=galdator.periode.getDebut(),
				memoDI=galdator.data.listMouv.getNbjourMin(),
				memoFI=galdator.data.listMouv.getNbjourMax();
		today.setText(getToday());

		double tauxGain = 0.0;
		String tipG = "", tipE = "", tipR="", tipA="";
		galdator.periode.setFin(memoF);
		galdator.periode.setUnAnAvant();
		galdator.data.resumeBilan();
		// The gain and depense totals are summed and negated; a result of zero or more is shown as
		// saved, below zero as lost.
		double benef12m=-(galdator.data.gain.getTotal()+galdator.data.depense.getTotal());
		tipA="<html>du "+MyDate.getDateFromNbjour(galdator.periode.getDebut())
			+" au "+MyDate.getDateFromNbjour(memoF)+"</html>";
		
		galdator.periode.setFin(memoF);
		galdator.periode.setUnMoisAvant();
		galdator.data.resumeBilan();
		double benef30j=-(galdator.data.gain.getTotal()+galdator.data.depense.getTotal());
		tipR="<html>du "+MyDate.getDateFromNbjour(galdator.periode.getDebut())
			+" au "+MyDate.getDateFromNbjour(memoF)+"</html>";	
		
		galdator.periode.setFin(memoF);
		galdator.periode.setLastMonth(PERIODE);
		// The twelve-month window is clamped to the movement range before averaging, so income is
		// divided by the months actually covered.
		long deb=galdator.periode.getDebut(), fin=galdator.periode.getFin();
		if(deb<memoDI) {
			deb=memoDI;
			galdator.periode.setDebut(deb);
		}
		if(fin>memoFI) {
			fin=memoFI;
			galdator.periode.setFin(fin);
		}
		// Days converted to months with the mean month of 365.25/12 = 30.4375 days; a clamped span
		// of 91 days gives about 2.99 months.
		double periode=(fin - deb + 1) / 30.4375;
		galdator.data.resumeBilan();
		double ag = 
			-galdator.data.gain.getTotal() / 
				(periode )
			;

		// GAIN propre à l'année
		double taux;
		// Monthly figures and the trend are computed only when the clamped window spans more than
		// 90 days; otherwise taux is 0 and the tooltips stay empty.
		if (fin - deb > 90) {
			// MOYENNE DANS LE MEME MOIS
			double[] benefMois = new double[PERIODE]; 
			double[] gainMois = new double[PERIODE]; 
			
			// tous les mois
			galdator.periode.setFin(memoF);
			// Each pass ends the period the day before the previous start and calls
			// setLastMonth(1), walking backwards, so index 0 is the window nearest memoF.
			galdator.periode.setLastMonth(0);
			int nMois=0;
			for(nMois=0; nMois<PERIODE; nMois++) {
				galdator.periode.setFin(galdator.periode.getDebut() - 1);
				galdator.periode.setLastMonth(1);
				deb=galdator.periode.getDebut();
				fin=galdator.periode.getFin();
				if(deb<memoDI) {
					deb=memoDI;
					galdator.periode.setDebut(deb);
					// A window starting before the first movement ends the loop uncounted, so
					// nMois holds only the windows completed.
					break;
				}
				if(fin>memoFI) {
					fin=memoFI;
					galdator.periode.setFin(fin);
				}
				periode=(fin - deb + 1) / 30.4375;
				galdator.data.resumeBilan();
				double depMois=
						-galdator.data.depense.getTotal() / 
							(periode)
							;
				gainMois[nMois]=-galdator.data.gain.getTotal() / 
						(periode )
						;
				benefMois[nMois] = gainMois[nMois]+depMois;
			}
			// nb mois [0,nMois[
			
			double[] bMois = benefMois.clone();
			double[] gMois = gainMois.clone();
			Arrays.sort(bMois, 0, nMois);
			Arrays.sort(gMois, 0, nMois);

			// on enleve le max + min
			for (int i = 1; i < nMois-1; i++)
				benefCor += bMois[i];
			benefCor /= (nMois-2);
			double ogain = -1;
			for (int i = 0; i < nMois; i++) {
				// tip
				if (benefMois[i] == bMois[0] || benefMois[i] == bMois[nMois-1]) 
					tipE = ",  "+new Montant(benefMois[i]).getRound()+tipE;
				else
					tipE = ",  <b>"+new Montant(benefMois[i]).getRound(false)+"</b>"+tipE;
				tipG = ",  <b>"+new Montant(gainMois[i]).getRound(false)+"</b>"+tipG;

				// ogain is the preceding, more recent window, so each term is the relative rise
				// from older to newer: gains of 2000 then 2200 add 0.1, i.e. 10%; ogain = -1 skips
				// the first pass.
				if(ogain!=-1 && gainMois[i]!=0) {
					double diffGain=ogain - gainMois[i];
					tauxGain += diffGain / gainMois[i];
				}
				ogain=gainMois[i];
			}
			taux = 100*tauxGain / (nMois-1);
			// substring(3) strips the leading ",  " left by the first prepend.
			tipG="<html>"+tipG.substring(3)+"</html>";
			tipE="<html>"+tipE.substring(3)+"</html>";
		}
		else
			taux = 0;
		// Rounds to two decimals: 12.345 becomes 1234.5, rounds to 1235 and ends as 12.35.
		taux=Math.round(taux*100.0)/100.0;

		// => le second resume utilise les mouvements
		galdator.periode.setDebut();
		galdator.periode.setFin(memoF);
		// lance le calcul avec cette période
		galdator.data.resumeBilan();

		today.setText(getToday());
		totalDispo.setText(""+galdator.data.bien.total);
		totalDispo.setForeground(galdator.data.bien.getTotal() >= 0 ? Util.GREEN
				: Color.red);
		// avoir is bien plus encours, shown only as the "sur" total.
		Solde avoir = new Solde(galdator.data.bien.total);
		avoir.incSolde(galdator.data.encours.total);

		// restaure la période courante
		galdator.periode.setDebut(memoD);
		galdator.periode.setFin(memoF);
		galdator.data.resumeBilan();

		// The "sur ..." part is hidden when avoir is under 1 in absolute value or encours is under
		// 1.
		if (Math.abs(avoir.getSolde()) < 1
				|| galdator.data.encours.total.getSolde() < 1) {
			totalAvoir.setText("");
			sur.setText("");
		}
		else {
			totalAvoir.setText(""+avoir);
			totalAvoir.setForeground(avoir.getSolde() >= 0 ? Util.GREEN
					: Color.red);
			sur.setText("sur");
		}

		solde.setText(
				new Montant(benefCor).getRound());
		solde.setForeground(benefCor >= 0. ? Util.GREEN : Color.red);
		solde.setToolTipText(tipE);

		gain.setText(new Montant(ag).getRound());
		gain.setForeground(Util.GREEN);
		gain.setToolTipText(tipG);
		tauxG.setText(taux==0 ? "-" : (taux > 0 ? "en hausse de " : "en baisse de ")+Math.abs(taux)+"%");
		tauxG.setForeground(Math.abs(taux)<1 ? Color.black : taux<0 ? Color.red : Util.GREEN);
		tauxG.setToolTipText(tipG);
		// A period ending before today switches verbs to the imperfect: "économisez" becomes
		// "économisiez", "disposez" becomes "disposiez", "avez" becomes "aviez".
		final String suffix=memoF<MyDate.getToday() ? "i" : ""; 
		eco.setText(benefCor> 0. ? "Vous économis"+suffix+"ez" : "Vous perd"+suffix+"ez");
		dispo.setText("vous dispos"+suffix+"ez de");
		
		recetteMoisL.setText(benef30j>=0  ? "vous av"+suffix+"ez économisé" : "vous av"+suffix+"ez perdu");
		// A negative amount is shown as "- " followed by the rounded positive amount.
		recetteMois.setText(benef30j>=0 ?  new Montant(benef30j).getRound() 
				: "- "+new Montant(-benef30j).getRound());
		recetteMois.setForeground(benef30j >= 0. ? Util.GREEN : Color.red);
		recetteMois.setToolTipText(tipR);
		
		recetteAnneeL.setText(benef12m>=0  ? "vous av"+suffix+"ez économisé" : "vous av"+suffix+"ez perdu");
		recetteAnnee.setText(benef12m>=0 ? new Montant(benef12m).getRound() 
				: "- "+new Montant(-benef12m).getRound());
		recetteAnnee.setForeground(benef12m >= 0. ? Util.GREEN : Color.red);
		recetteAnnee.setToolTipText(tipA);
		
	}

	/**
	 * Static, so the calendar and formatter are shared by every instance.
	 */
	static Calendar cal = Calendar.getInstance(TimeZone.getDefault());
	private static SimpleDateFormat SDF = new SimpleDateFormat("d MMMM yyyy");;
	static{
		  SDF.setTimeZone(TimeZone.getDefault());
	}
	/**
	 * Formats the current period end, from its day number through MyDate.getDate, as "Au" plus
	 * day, month name and year; if formatting throws, the exception is printed and an empty string
	 * returned.
	 */
	private String getToday() {
		cal.setTime(new Date(MyDate.getDate(galdator.periode.getFin())));
		try {
			return "Au " + SDF.format(cal.getTime());
		}
		catch (Exception e) {
			System.out.println(e);
		}
		return "";
	}
}
