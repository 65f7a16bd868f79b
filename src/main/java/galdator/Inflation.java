package galdator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/** Gérer l'inflation. Permet d'afficher les valeurs en euros constants. */
public final class Inflation extends AbstractTableModel {

	/** facteur d'inflation en euros, associé à chaque année */
	static double[] FACTEUR = null;
	/**
	 * When false, getFacteur returns 1.0 and amounts are left unadjusted.
	 */
	protected static boolean CORRECTION = false;

	/** taux d'inflation connus, à partir de l'année MININF */
	static double[] INFLATION = { 0.1341, 0.1182, 0.0962, 0.0740, 0.0583,
			0.0266, 0.0315, 0.0269, 0.0361, 0.0337, 0.0320, 0.0237, 0.0208,
			0.0167, 0.0173, 0.0197, 0.0122, 0.0070, 0.0050, 0.0169, 0.0166,
			0.0190, 0.0205, 0.0219, 0.0184, 0.0158, 0.0150, 0.0150, 0.0279, // 2008
			0.0010, 0.0150, 0.0210, 0.0200, 0.0090, 0.0050, 0.0001, 0.0020, // 2016
			0.0100, 0.0179, 0.0109, 0.0050 // 2020
	};
	/**
	 * Year of INFLATION[0]: INFLATION[i] is the default rate of year MININF + i.
	 */
	static int MININF = 1980;
	/**
	 * The table starts GAP years before MININF and has 4*GAP more rows than entered rates. With
	 * the 41 default rates that gives 81 rows, years 1970 to 2050.
	 */
	static int GAP = 10;

	/** associe pour chaque année le taux d'inflation (chaine alphanum) */
	private static HashMap<String, String> infHashMap = null;

	private Galdator galdator;

	/** Constructeur: initialiser le tableau avec les taux d'inflation connus */
	Inflation(Galdator galdator) {
		this.galdator = galdator;
		// Builds the map and FACTEUR at once, so getFacteur works before the table is shown.
		initFacteur(); // une première fois dès le début
	}

	protected JPanel createPanel() {

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(getControlPanel(), BorderLayout.EAST);
		p.add(getTablePanel(), BorderLayout.WEST);
		p.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		return p;
	}

	private JPanel getTablePanel() {
		JPanel p = new JPanel(new BorderLayout());
		JScrollPane sc = new JScrollPane(createTable());
		p.add(sc, BorderLayout.CENTER);
		return p;
	}

	JTable table;

	protected JTable createTable() {
		table = new JTable(this);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table
				.setPreferredScrollableViewportSize(new Dimension(450,
						360));
		DefaultTableCellRenderer cr = new DefaultTableCellRenderer();
		MyRenderer mr = new MyRenderer(Font.BOLD, SwingConstants.CENTER);
		MyRenderer mr1 = new MyRenderer(Font.ITALIC, SwingConstants.CENTER);
		RendererPerso mp = new RendererPerso();

		cr.setHorizontalAlignment(SwingConstants.RIGHT);

		// définir les attributs de chaque colonne pour ses renderers
		table.getColumnModel().getColumn(ANNEE).setCellRenderer(mr1);
		table.getColumnModel().getColumn(ANNEE).setMinWidth(40);
		table.getColumnModel().getColumn(TAUX).setCellRenderer(mr);
		table.getColumnModel().getColumn(TAUX).setMinWidth(100);
		table.getColumnModel().getColumn(EURO).setCellRenderer(mr1);
		table.getColumnModel().getColumn(EURO).setMinWidth(60);
		table.getColumnModel().getColumn(CALCUL).setCellRenderer(mp);
		table.getColumnModel().getColumn(CALCUL).setMinWidth(120);
		return table;
	}

	/** Perso: mettre en rouge et en gras l'année de calcul */
	class RendererPerso extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int col) {

			Component cell = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, col);

			int annee = row + MININF - GAP;
			if (annee == anneeValeur) {
				cell.setForeground(Color.red);
				cell.setFont(cell.getFont().deriveFont(Font.BOLD));
			} else {
				cell.setForeground(Util.GREEN);
			}

			if (cell instanceof JLabel) {
				((JLabel) cell).setHorizontalAlignment(SwingConstants.CENTER);
			}

			return cell;
		}
	}

	/** sélectionner et rendre visible la cellule de l'année courante */
	protected void showCurrentYear() {
		// Inverse of the row mapping (row = year - MININF + GAP). The current year must fall
		// within the row count.
		int row = MyDate.getYear(MyDate.getToday()) - MININF + GAP;
		table.addRowSelectionInterval(row, row);
		table.setColumnSelectionInterval(TAUX, TAUX);
		// Scrolls three rows further so the selected row is not at the bottom edge.
		table.scrollRectToVisible(table.getCellRect(row + 3, 0, true));
	}

	// *************************************************************************
	// Implementation du modèle Swing (interface TableModel)
	// - getColumnClass : retourner classe d'objet
	// - getColumnName : libellé
	// - getRowCount : nb lignes
	// - getColumnCount : nb colonnes
	// - getValueAt : récupérer la valeur d'une colonne
	// *************************************************************************

	static final int ANNEE = 0;
	static final int TAUX = 1;
	static final int EURO = 2;
	static final int CALCUL = 3;

	@Override
	public Class<? extends String> getColumnClass(int col) {
		/* Toutes les colonnes sont de type chaine */
		return String.class;
	}

	@Override
	public String getColumnName(int col) {
		return (col == ANNEE) ? "Année"
				: (col == EURO) ? "1 € courant"
						: (col == TAUX) ? "Taux" : "Calcul";
	}

	@Override
	public int getRowCount() {
		// The count follows how many rates are entered, not which years they cover.
		return nbIndices() + 4 * GAP;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public Object getValueAt(int row, int col) {
		int annee = row + MININF - GAP;
		if (col == ANNEE) {
			return "" + annee;
		}

		if (col == EURO) { // facteur d'inflation
			// Value, in current euros, of 1 euro of that year.
			return new Montant(getFacteurInYear(annee)).toString();
		}

		if (col == TAUX) { // taux inflation (chaine alphanum)
			double taux = getInflation(annee);
			return formatPourcent(taux);
		}

		// dernière colonne: calculer la valeur en fonction de l'année
		if (calculValeur == null) return "";
		if (annee == anneeValeur) return "" + calculValeur;
		// valeur != annee: calculer le taux d'inflation intermédiaire
		double fct = 1.0d;
		// Multiplies (1 + rate) for each year from the earlier year up to, but excluding, the
		// later one. With 100 entered for 2000 and rates of 2% (2000) and 1% (2001), 2002 shows
		// 100 * 1.02 * 1.01 = 103.02. Earlier years divide instead.
		int sens = (annee < anneeValeur) ? +1 : -1;
		for (int i=Math.min(annee, anneeValeur) ; i < Math.max(annee, anneeValeur) ; i++) {
			fct *= (1.0d + getInflation(i));
		}
		double x = calculValeur.getMontant(Montant.EURO);
		if (sens == -1) x *= fct;
		else x /= fct;
		return new Montant(x).toString();
	}

	/** retourner chaine ### ##0,00 % */
	private String formatPourcent(double x) {
		// A zero rate and a missing rate both show as an empty cell.
		if (x == 0.0d) return "";
		// Rounds to hundredths of a percent: 0.0183 gives n = 183 and "1,83 %".
		int n = (int) Math.round(Math.abs(x) * 10000);
		int entier = n / 100;
		int dec = n % 100;
		return (x < 0 ? "-" : "") + entier + "," + ((dec < 10) ? "0":"") + dec + " %";
	}

	/** convertir chaine en taux d'inflation (chaine réelle) */
	private String getPourcent(String s) {
		try {
			// "1,83 %" becomes "1.83", then "0.0183". Blank input fails on charAt and returns "".
			// Other unparsable text returns null.
			s = s.trim();
			if (s.charAt(s.length()-1) == '%')
				s = s.substring(0, s.length()-1);
			s = s.trim().replace(',', '.');
			double taux = Double.parseDouble(s);
			taux /= 100.0d;
			return "" + taux;
		} catch (Exception e) {
			return s.length() == 0 ? "" : null;	// null : saisie invalide
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return (col == TAUX || col == CALCUL);
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		int annee = row + MININF - GAP;
		if (col == TAUX) {
			String taux = getPourcent((String) value);
			if (taux == null) return; // saisie invalide : le taux reste
			// nouvelle valeur
			double t;
			// An empty result parses as 0, so clearing the cell or typing 0 removes that year's
			// rate.
			try { t = Double.parseDouble(taux); } catch (Exception e) {t = 0.0d;}
			if (t == 0.0d) { // supprimer le taux
				infHashMap.remove("" + annee);
			} else {
				double inflat = getInflation(annee);
				// An unchanged rate returns before the save flag is set or the table refreshed.
				if (t == inflat) return; // pas de modification
				setInflation("" + annee, taux); // nouvelle valeur
			}
			// FACTEUR is rebuilt before the constant-currency refresh, so getFacteur already
			// returns the new factors when it runs.
			initFacteur(); // recalculer la table des facteurs d'inflation
			galdator.data.deviseConstante(CORRECTION); // actualiser les listes en devise constante
			galdator.setSaveMode(Galdator.MODIF);
			fireTableDataChanged();

		} else if (col == CALCUL) {
			// Stores the reference amount and its year. Every other row of this column is derived
			// from them.
			calculValeur = new Montant((String) value);
			anneeValeur = annee;
			fireTableDataChanged();
		}
	}

	private Montant calculValeur = null;
	private int anneeValeur = 0;
	// *************************************************************************

	/** panel pour contrôler le formulaire */
	private JPanel getControlPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(40, 10, 40, 10));

		JLabel l = new JLabel("<HTML>"
				+ "<CENTER>"
				+ "<i>"
				+ "Compl\u00E9tez le tableau des taux d'inflation de chaque ann\u00E9e<BR>"
				+ "(2\u00E8me colonne) afin qu'Galdator puisse effectuer des calculs <BR>"
				+ "en euros constants (resp. en francs constants).<BR>"
				+ "<BR>"
				+ "Pour activer l'affichage en devises constantes<BR>"
				+ "vous devez cocher la case en bas de la fen\u00EAtre<BR>"
				+ "<B>\"Devise constante\"</B><BR>"
				+ "Dans ce cas tous les montants s'affichent en devises constantes<BR>"
				+ "de l'ann\u00E9e en cours. L'indication de la devise (F ou \u20AC)<BR>"
				+ "sera suivi du caractère \"!\" afin qu'il n'y ait pas d'ambigu\u00EFt\u00E9.<br><br>"
				+ "La derni\u00E8re colonne vous permet d'indiquer un montant pour une<BR>"
				+ "ann\u00E9e donn\u00E9e afin de conna\u00EEtre les valeurs correspondantes<BR>"
				+ "pour les autres ann\u00E9es."
				+ "</i>"
				+ "</CENTER>" + "</HTML>");
		p.add(l);
		return p;
	}

	// *************************************************************************
	// Opérations CRUD sur la HashMap infHashMap
	// *************************************************************************

	/** modification du taux d'inflation */
	static void setInflation(String annee, String taux) {
		// Creates the map on first use. initFacteur then skips loading the defaults.
		if (infHashMap == null) infHashMap = new HashMap<String, String>(200);
		infHashMap.put(annee, taux);
	}

	/** nombre d'indices saisis */
	static int nbIndices() {
		if (infHashMap == null) return 0;
		return infHashMap.size();
	}

	protected static void setCorrection(boolean flag) {
		// getFacteur indexes FACTEUR directly, so it must exist before correction is switched on.
		if (FACTEUR == null) initFacteur();
		CORRECTION = flag;
	}

	/** retourner le taux d'inflation pour une année donnée */
	private static double getInflation(int annee) {
		try {
			// A missing year yields null, which parseDouble rejects, and a null map fails as well.
			// Both give a rate of 0.
			String taux = infHashMap.get("" + annee);
			return Double.parseDouble(taux);
		} catch (Exception e) {
			return 0d;
		}
	}

	// *************************************************************************
	// Gestion du facteur d'inflation
	// *************************************************************************

	private static boolean ALERTINF = false; // demander à saisir taux

	/**
	 * Initialiser le facteur d'inflation à partir des taux d'inflation saisis.
	 * Retourner vrai si l'alerte est active et que l'un des taux manque pour le calcul.
	 */
	protected static boolean initFacteur() {

		// Defaults are loaded only while no map exists. A map from readBinary or setInflation is
		// kept as it is.
		if (infHashMap == null) {
			infHashMap = new HashMap<String, String>(100);
			for (int i=0 ; i<INFLATION.length ; i++) {
				infHashMap.put("" + (i + MININF), "" + INFLATION[i]);
			}
		}

		boolean flagMissingInf = false;
		int annee = MyDate.getYear(MyDate.getToday());
		// The array is indexed by year, so only years 0 to 2099 are valid. Years up to 1950 keep a
		// factor of 0.0.
		FACTEUR = new double[2100]; // inflation territoire français

		// Built backwards: years from the current one on get 1.0, and each earlier year multiplies
		// the next year's factor by (1 + its own rate). With 2024 as the current year and rates of
		// 2% (2023) and 5% (2022), FACTEUR[2023] = 1.02 and FACTEUR[2022] = 1.071.
		for (int i = FACTEUR.length-1; i > 1950; i--) {

			double inflat = getInflation(i);
			FACTEUR[i] = (i >= annee) ? 1.0d : FACTEUR[i + 1] * (1 + inflat);

			// Only a zero rate between 2008 and last year counts as missing.
			if (i > 2007 && i < annee & inflat == 0.0d) {
				flagMissingInf = true;
			}
		}
		// Returns true only when ALERTINF is set and a rate is missing.
		if (!ALERTINF || !flagMissingInf)
			return false;

		return true;
	}

	/** facteur d'inflation à une date */
	static double getFacteur(long date) {
		if (!CORRECTION)
			return 1.0;
		int annee = MyDate.getYear(MyDate.getNbjour(date));
		return FACTEUR[annee];
	}

	/** facteur d'inflation en début d'année */
	static double getFacteurInYear(int annee) {
		return FACTEUR[annee];
	}

	/** aide-mémoire */
	protected void help() {

		JOptionPane.showMessageDialog(galdator,
			"Vous êtes dans le formulaire de gestion de l'inflation.\n" +
			"\n" +
			"Galdator permet d'indiquer les montants en devise constante,\n" +
			"c'est-à-dire en prenant en compte l'inflation mesurée pour chaque\n" +
			"année entre la date du mouvement et la date courante.\n" +
			"\n" +
			"Par exemple, 100 € de 1980 correspondent à 44€ de 2010.\n" +
			"En utilisant l'affichage en devise constante lors des analyses,\n" +
			"vous pourrez ainsi visualiser l'impact réel sur votre pouvoir d'achat.\n" +
			"\n" +
			"Pour effectuer ce calcul, il est nécessaire de compléter le tableau\n" +
			"d'inflation en ajoutant chaque année écoulée le taux d'inflation\n" +
			"publiée par l'INSEE.\n" +
			"\n" +
			"Ce formulaire permet également de calculer pour une date donnée\n" +
			"les valeurs correspondantes pour les autres années.\n" +
			"\n" +
			"Pour activer l'affichage en devise constante, utilisez\n" +
			"la coche en bas à droite de la fenêtre principale:\n" +
			"\"Devise constante\".\n" +
			"\n"
		);
	}

	// *************************************************************************
	// Lecture/écriture binaire/fichier
	// *************************************************************************

	/** écrire le tableau des taux d'inflation dans le fichier */
	protected static void write(RandomAccessFile rf) throws Exception {
		if (infHashMap == null) return;

		// HashMap order is unspecified, so records come out in no fixed year order.
		for (Iterator<String> it = infHashMap.keySet().iterator() ; it.hasNext() ; ) {
			String annee = it.next();
			String taux = infHashMap.get(annee);
			writeOne(rf, annee, taux);
		}
	}

	/** écrire un taux d'inflation dans le fichier */
	protected static void writeOne(RandomAccessFile rf, String annee, String taux) throws Exception {
		// Each rate becomes a text record: a year line, a rate line and a blank line, each ending
		// in CR LF.
		rf.writeBytes("%I " + annee + "\r\n");
		rf.writeBytes("%V " + taux + "\r\n");
		rf.writeBytes("\r\n"); // ligne vide
	}

	/** écrire les taux d'inflations dans le buffer */
	protected static void memoBinary(Buf buf) {
		if (infHashMap == null) return;

		// Writes the count, then for each entry the year and the rate times 100000 as a long
		// (0.0183 gives 1830). Digits beyond five decimals are lost.
		buf.memoInteger(infHashMap.size());
		for (Iterator<String> it = infHashMap.keySet().iterator() ; it.hasNext() ; ) {
			String s = it.next();
			int annee = Integer.parseInt(s);
			double taux = Double.parseDouble(infHashMap.get(s));
			buf.memoInteger(annee);
			buf.memoLong(Math.round(taux * 100000));
		}
	}

	/** lire les taux d'inflation du buffer */
	protected static void readBinary(Buf buf) {
		int n = buf.readInteger();
		// Replaces all rates, defaults included. FACTEUR keeps the old factors until initFacteur
		// runs.
		infHashMap = new HashMap<String, String>(n + 10);
		for (int i=0 ; i<n ; i++) {
			int annee = buf.readInteger();
			double taux = buf.readLong() / 100000.0d;
			infHashMap.put("" + annee, "" + taux);
		}
	}

	/** nombre de byte des taux d'inflation, pour lecture binaire */
	protected static int sizeOf() {
 		// Counts 4 for the entry count and 12 per entry for the year and the rate.
 		return 4 + ((infHashMap == null) ? 0 : infHashMap.size()) * 12;
	}

}
