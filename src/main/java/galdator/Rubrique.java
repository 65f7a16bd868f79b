package galdator;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

import javax.swing.JComboBox;

public class Rubrique implements Comparator<Object> {

	/**
	 * Gestion d'une rubrique
	 */

	static final int LIBMAX = 18;
	
	// CLASSES de rubriques
	static final int UNDEF =  0;
	static final int BIEN  =  1;
	static final int DEPENSE  =  2;
	static final int GAIN  =  3;
	static final int ENCOURS  =  4;

	// ORDRE DE TRI possible
	static final int DEFAUT =  0;
	static final int ALPHA  =  1;
	
	// Mode de tri
	private static int	MODETRI = DEFAUT;
	
	// Ordre maximal attribue a une rubrique
	private static int MAXORDRE = 0;
		
	/**
	 * The index equals the class constant. write stores these names and setClasse reads them back.
	 */
	protected static final String CLASSE[] = { "UNDEF", "BIENS", "DEPENSES", "GAINS", "EN-COURS" };
	protected static final String CLASSEOLD[] = { "UNDEF", "BIEN", "DEPENSE", "GAIN", "ECHANGE" };
	protected static final String EXPLICATION[] = { "", 
													"<html>Les rubriques qui constituent<br>votre avoir (comptes, liquide, épargne...)</html>",
													"<html>os rubriques de dépenses<br>(alimentaire, vêtement, voiture...)</html>",
													"<html>Les rubriques d'où provient<br>votre argent (employeurs, allocations,...)</html>",
													"<html>Les rubriques de vos en-cours<br>(santé, avances, comptes des enfants...)</html>" };
	protected static final String DEF[][] = 	{ new String[] {}, 
												{"CPT COURANT", "CPT EPARGNE", "LIQUIDE" }, 
												{"ALIMENTAIRE", "HABILLEMENT", "ENTRETIEN", "TRANSPORT", "LOISIRS", "DONS/CADEAU", "REMB.PRETS", "IMPOTS", "EXTRA" }, 
												{"EMPLOYEUR", "BANQUE", "ALLOCATION" }, 
												{"SANTE", "AVANCE" } };

	// Variables d'instances
	protected Galdator	galdator;
	protected String	lib;
	protected String	description = "";
	protected String	num	= "";
	private boolean  	bank;
	private int 		classe;
	private boolean  	cloture;
	private int 		ordre;
	private Color		color;

	// Solde global + solde du mois
	protected Solde		solde, soldeM;
	// Seuil minimal dans le solde de la rubrique
	protected Montant	min;
	// Seuil maximal dans le solde de la rubrique
	protected Montant	max;
	
	// Dans le cas de rubrique dont le solde evolue fortement, il est necessaire de retenir quelques infos supplementaires sur la rubrique
	// Le nombre de mouvement dans la rubrique (pour estimer l'evolution du solde)
	private int			nbMouv;
	// Date plus ancienne et plus recente sur la rubrique (pour estimer l'evolution du solde)
	private long		debut, fin;
	// Estimation de la tendance du solde de la rubrique
	// on calcule la tendance sur le mois ou sur l'annee suivant la duree de la periode etudiee
	// L'unite de temps utilisee pour le calcul de la tendance (mois ou annee)
	private int	tpsTendance;
	// Les soldes T1 et T2 pour le calcul de la tendance
	protected Solde		soldeT1, soldeT2;
	
	// =====================================================
	// CONSTRUCTEUR
	
	private static Random rand = new Random(0);
	
	/**
	 * The generator is seeded with 0, so every run hands out the same colour sequence in creation
	 * order.
	 */
	protected static Color getNextColor() {
		return new Color(rand.nextInt(256),rand.nextInt(256),rand.nextInt(256));
	}
	/**
	 * The returned instance only serves compare. It has no Galdator, and it still draws a colour
	 * from the shared generator.
	 */
	protected static Comparator<Object> getComparator() {
		// Reduit a la methode "compare"
		return new Rubrique(null); 
	}
	
	public Rubrique(Galdator o) {
		galdator = o;
		soldeM = new Solde();
		solde = new Solde();
		nbMouv = 0;
		soldeT1 = new Solde();
		soldeT2 = new Solde();
		debut = fin = -1;
		min = max = null;
		color = getNextColor();
	}
	
	// =====================================================
	// SETTERS

	// Positionne les differents attributs
	// Le libelle de la rubrique.
	protected void setLib(String l) {
		lib = l;
	}

	// Evolutif : ancienne et nouvelle formule
	// Accepte l'ancienne et la nouvelle presentation du nom de la classe 
	protected void setClasse(String s) {
		// The search starts at BIEN, so "UNDEF" never matches and falls to the default. Old names
		// are tried only when no current name matches. Both tables have the same length, so a name
		// unknown to both leaves classe at CLASSE.length, which resets to UNDEF. "ECHANGE" gives
		// ENCOURS (4).
		for (classe=BIEN; classe<CLASSE.length && !s.equals(CLASSE[classe]); classe++ );
		if (classe == CLASSE.length) {
			// Recherche dans l'ancien format
			for (classe=BIEN; classe<CLASSEOLD.length && !s.equals(CLASSEOLD[classe]); classe++ );
		}
		// Rubrique inconnue : position par defaut
		if (classe == CLASSE.length)
					classe=UNDEF;
	}
	
	protected void setClasse(int c) {
		classe = c;
	}
	
	// Ajoute l'ordre de la rubrique (pour l'affichage)
	protected void setOrdre(String s) {
		setOrdre(Integer.parseInt(s));
	}
	protected void setOrdre(int o) {
		ordre = o;
		// MAXORDRE is shared by all rubriques and only ever grows. getNextOrdre hands out the
		// value above it.
		if (o>MAXORDRE)	MAXORDRE = o;
	}
	
	// Ajoute les flags de la rubrique : cloture (C), type banque (M)
	protected void setFlags(String s) {
		// The letters may appear in any order: "CM" sets both flags and "" clears both.
		setCloture(s.indexOf('C')>=0);
		setBank(s.indexOf('M')>=0);
	}
	
	// Ajoute une description associee a la rubrique
	protected void setDescription(String s) {
		description=s;
		// A blank description is kept without encryption. If encryption throws, the given text
		// stays as it is.
		if (description==null || description.trim().length()==0) return;
		try {
			description = Util.crypte(description,galdator.getCle());
		}
		catch (Exception e) {
			return;
		}
	}
	
	// Ajoute les flags de la rubrique
	protected void setCloture(boolean c) {
		cloture = c;
	}
	protected void setBank(boolean c) {
		bank = c;
	}
		
	// Ajoute le numero de la rubrique (ou d'identification)
	protected void setNum(String n) {
		num=n;
	}
	
	// Positionne le seuil minimal : null si aucun
	protected void setMin(String m) {
		// An empty string clears the threshold, and a null string throws.
		if (m.length()==0)	min=null;
		else min = new Montant(m,true);
	}
	
	// Positionne le seuil maximal : null si aucun
	protected void setMax(String m) {
		if (m.length()==0)	max=null;
		else max = new Montant(m,true);
	}
	
	/** Mise a jour du solde de la rubrique en tenant compte de son evolution future
	 */

	// Met a jour le solde : ajout, debit
	protected void incSolde(Montant m, long date) {
		// Only whole-balance updates count as movements and feed the trend. Month updates do
		// neither.
		solde.incSolde(m,date);
		incSoldeTendance(m,date);
		nbMouv++;
	}
	protected void decSolde(Montant m, long date) {
		solde.decSolde(m,date);
		decSoldeTendance(m,date);
		nbMouv++;
	}
	
	// Met a jour le solde du mois : ajout, debit
	protected void incSoldeM(Montant m, long date) {
		soldeM.incSolde(m,date);
	}
	protected void decSoldeM(Montant m, long date) {
		soldeM.decSolde(m,date);
	}
	
	// Nettoie les infos sur le solde
	// Initialise la periode etudiee pour la tendance du solde
	protected void clearSolde(long debut, long fin) {
		// debut and fin are day numbers, compared with MyDate.getNbjour. A period longer than
		// 730.5 days (2 × 365.25) measures the trend per year, so 800 days gives ANNEE and 400
		// gives MOIS.
		soldeM.clearSolde();
		solde.clearSolde();
		soldeT1.clearSolde();
		soldeT2.clearSolde();
		nbMouv = 0;
		this.debut = debut;
		this.fin = fin;
		// une periode de plus de deux ans => on determine la tendance sur l'annee, sinon sur le mois
		tpsTendance = (fin-debut > 2 * DUREE[ANNEE] ? ANNEE : MOIS);
	}

	// Tendance sur une periode : unite de temps et duree en jours
	private static int MOIS=0, ANNEE=1;
	private static double DUREE[] = { 30.5, 365.25 };
	
	// =====================================================
	// GESTION DE LA TENDANCE DU SOLDE.
	private void incSoldeTendance(Montant m, long date) {
		soldeTendance1(m,date,1);
	}
	private void decSoldeTendance(Montant m, long date) {
		soldeTendance1(m,date,-1);
	}
	// On decoupe la periode en deux : periode 1 et periode 2
	// La duree est imposee en fonction de la periode analysee (annee => 1 an, sinon 1 mois)
    // Le solde 2 sur la periode 2 (la duree des deux periodes est identique)
    // Le but est de voir comment evolue le solde entre ces deux periodes. Si le benefice ou le debit du compte s'accelere ou au contraire diminue.
	// Bien sur cela suppose que les rubriques suivent des lois ! ce qui n'est pas toujours le cas
	private void soldeTendance1(Montant m, long date, int sens) {
		// Movements outside [debut, fin], or in a period shorter than 30.5 days, are left out of
		// the trend. soldeT1 collects movements more than one time unit before fin, and soldeT2
		// those more than two units before. With months and fin = 1000, day 970 gives 31 > 30.5
		// and goes to T1, while day 939 gives 62 > 61 and goes to both.
		long nbjour = MyDate.getNbjour(date);
		long duree = fin-debut;
		if (nbjour > fin || nbjour < debut || duree < DUREE[MOIS]) return;
		// Les mouvements de la derniere periode ne comptent pas dans T1
		if (fin - nbjour + 1 <= DUREE[tpsTendance]) return;
		if (sens == 1)
			soldeT1.incSolde(m, date);
		else
			soldeT1.decSolde(m, date);
		// On verifie que l'on est assez loin de la fin
		if (fin - nbjour + 1 <= 2*DUREE[tpsTendance])	return;
		// Mouvements anterieurs aux deux dernieres periodes
		if (sens == 1)
			soldeT2.incSolde(m, date);
		else
			soldeT2.decSolde(m, date);
	}
	
	// =====================================================
	// GETTERS
	// Recupere le nombre de mouvement enregistres sur la rubrique
	protected int getNbMouv() { return nbMouv; };
	// Recupere la couleur de la rubrique
	protected Color getColor() { return color; };
	
	// recupere le nom de la rubrique
	protected String getRealLib() { return lib; }
	protected String getLib() { 
		// Closed rubriques are shown in lowercase, and getRealLib gives the stored label.
		if (!cloture) return lib;
		// Convertir en minuscule
		return lib.toLowerCase();
	}
	
	// Recupere le numero (ou id) de la rubrique
	protected String getNum() {
		return num;
	}
	
	//	Recupere la description de la rubrique
	protected String getDescription() {
		try {
			if (description==null || description.trim().length()==0) return "";
			// Any decryption failure, including a missing Galdator, returns Util.CRYPTE in place
			// of the text.
			return Util.decrypte(description,galdator.getCle());
		}
		catch (Exception e) {
			return Util.CRYPTE;
		}
	}
	
	// Recupere la classe de la rubrique
	protected int getClasse() {
		return classe;
	}

	// Recupere la position de la rubrique (lors d'un affichage)
	protected int getOrdre() {
		return ordre;
	}

	// Une rubrique cloturee ne peut recevoir de nouveau mouvement
	protected boolean isClot() {
		return cloture;
	}
	
	// Rubrique de type banque
	protected boolean isBank() {
		return bank;
	}
	
	// Recupere le solde de la rubrique
	protected String getSolde() {
		return solde.toString();
	}
	
	// Recupere l'instance du solde de la rubrique
	protected Solde getRealSolde() {
		return solde;
	}
	
	// Recupere le solde du mois de la rubrique
	protected String getSoldeM() {
		return soldeM.toString();
	}
	
	// Recupere l'instance du solde du mois de la rubrique
	protected Solde getRealSoldeM() {
		return soldeM;
	}
		
	/**
	 * Tendance (derivee 1ere) du solde d'un compte
	 * @return la tendance du solde
	 */
	protected double getTendance() {
		// m1 is what solde holds beyond T1, and m2 what T1 holds beyond T2. For example, T2 = 100,
		// T1 = 150 and solde = 250 give 100 / 50 = 2.0. A zero m2 returns 0 instead of dividing by
		// zero.
		double m1 = solde.getSolde()-soldeT1.getSolde();
		double m2 = soldeT1.getSolde()-soldeT2.getSolde();
		if (m2==0) {
			return 0;
		}
		return m1/m2;
	}
	/**
	 * @return la nb de jours sur lesquel porte le calcul
	 */
	protected double getDureeTendance() { return DUREE[tpsTendance];}
	
	// Recupere la  classe au format String de la rubrique
	protected static String getFullClasse(int classe) {
		// classe must lie in 0..4 or the lookup throws.
		return CLASSE[classe];
	}
	
	// Recuperer de quoi definir le type de la rubrique
	protected static JComboBox<String> getComboBox() {
		Vector<String> v = new Vector<String>();
		// UNDEF is not offered, so combo index i stands for class i + 1.
		for (int i=1; i<=4; i++)
			v.add(CLASSE[i]);
		return new JComboBox<String>(v);
	}
	
	// Recupere l'ordre suivant possible
	protected static int getNextOrdre() {
		return ++MAXORDRE;
	}
	// recupere l'ordre maximal
	protected static int getMaxOrdre() {
		return MAXORDRE;
	}

	
	// Presentation recapitulative de la rubrique
	public String toString() {
		return	(lib==null ? "null" : lib) 
				+ '/'+getFullClasse(classe)
				+ '/'+solde
				+ '/'+soldeM
				+ '/'+ordre
				+ (cloture ? "/clôturé" : "") 
				+ (num.length() >0 ? '/'+num : "");
	}

	// =====================================================
	// GESTION DU TRI-UTILISATION DES RUBRIQUES
	// les Sets utilises sont tries suivant le mode de tri

    // Positionne l'ordre de tri des rubriques (DEFAUT ou ALPHA)
	protected static void setModeTri(int mode) {
		// The mode is static and read by every compare and equals. A sorted collection built under
		// the old mode keeps its old order and must be rebuilt.
		MODETRI = mode;
	}

	// Compare deux rubriques
	public int compare(Object o1, Object o2) {
	    switch (MODETRI) {
	    case DEFAUT :
			int i = ((Rubrique) o1).getClasse() - ((Rubrique) o2).getClasse();
			if (i==0)	return ((Rubrique) o1).ordre - ((Rubrique) o2).ordre;
			return i;
	    case ALPHA :
	    	// ALPHA uses the stored label, case-sensitive, not the lowercased one shown for closed
	    	// rubriques.
	    	return ((Rubrique) o1).lib.compareTo(((Rubrique) o2).lib);
	    }
	    return 0;
	}
	
	// compare deux rubriques
    public boolean equals(Object obj) {
    	if (obj==null)	return false;
		switch (MODETRI) {
		    case DEFAUT :
				// In DEFAUT mode equality rests on ordre alone, whatever the class.
				if (this.ordre == ((Rubrique) obj).ordre) return true;
				return false;
		    case ALPHA :
		    	return this.lib.equals(((Rubrique) obj).lib);
		    default:
		    	return false;
	    }
	}
	// =====================================================
	// FICHIER
	// Ecriture de la rubrique
	protected void write(RandomAccessFile rf) throws Exception {
		// Each field goes on its own tagged, CRLF-ended line, and a blank line closes the record.
		// Empty optional fields are omitted. The description is written in its stored, encrypted
		// form. writeBytes keeps only the low byte of each char.
		rf.writeBytes("%R "+lib+"\r\n");
		if (description.length()>0)	rf.writeBytes("%D "+description+"\r\n");
		if (num.length()>0)	rf.writeBytes("%N "+num+"\r\n");
		rf.writeBytes("%O "+ordre+"\r\n");
		rf.writeBytes("%C "+getFullClasse(classe)+"\r\n");
		// Gestion des status de la rubrique
		String flag = "";
		if (isClot())	flag += "C";
		if (isBank())	flag += "M";
		if (flag.length()>0)
			rf.writeBytes("%F " + flag+"\r\n");
		// Gestion des seuil min / max
		if (min!=null) rf.writeBytes("%Y " + min.toStringForWrite()+"\r\n");
		if (max!=null) rf.writeBytes("%Z " + max.toStringForWrite()+"\r\n");
		// saut de ligne
		rf.writeBytes("\r\n");
	}
	
	// Valeur marquant l'absence de seuil min / max
	static Montant BIDON = new Montant(999.999); 
	
	//=====================================================
	// ENREGISTREMENT BINAIRE
	
	// Enregistre la rubrique dans le buffer
	protected void memoBinary(Buf buf) {
		// The field order must match readBinary and sizeOf.
		buf.memoString(lib);
		buf.memoString(num);
		buf.memoString(description);
		buf.memoInteger(ordre);
		buf.memoByte((byte)classe);
		buf.memoBoolean(cloture);
		buf.memoBoolean(bank);
		if (min==null)				BIDON.memoBinary(buf);
		else						min.memoBinary(buf);
		if (max==null)				BIDON.memoBinary(buf);
		else						max.memoBinary(buf);
	}

	protected void readBinary(Buf buf) {
		lib = buf.readString();
		num = buf.readString();
		description = buf.readString();
		// Going through setOrdre keeps MAXORDRE at or above every loaded order.
		setOrdre(buf.readInteger());
		classe = buf.readByte();
		cloture = buf.readBoolean();
		bank = buf.readBoolean();
		Montant x = new Montant(); x.readBinary(buf);
		min = (x.equals(BIDON)	? null : x);
		x = new Montant(); x.readBinary(buf);
		max = (x.equals(BIDON)	? null : x);
	}
	
	/**
	 * 4 bytes go to ordre and 3 to the class byte and the two flags, plus two amounts whether or
	 * not a threshold is set.
	 */
	protected int sizeOf() {
		return Buf.sizeOfString(lib)
				+ Buf.sizeOfString(num)	
				+ Buf.sizeOfString(description)	
				+ 4 + 3 + BIDON.sizeOf() + BIDON.sizeOf();
	}


}
