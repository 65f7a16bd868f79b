package galdator;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.util.Comparator;

import javax.swing.JTable;

/**
 * The class is both the row model and its own comparator. The no-argument constructor only serves
 * to hand out comparators.
 */
public final class Mouvement implements java.util.Comparator<Object> {

	/**==============================================================
	 *   variables statiques relatives au modele de donnees
		===============================================================*/
	// modes de tri du tableau
	protected static final int
		CHRONOLOGIQUE = 0,
		SAISIE        = 1,
		VALEUR        = 2,
		MARQUE        = 3,
		FUSION        = 4;
	// dates bornes : 1900-2100
	final static long
		DATEMIN = MyDate.makeDate("1/1/1900"),
		DATEMAX = MyDate.makeDate("1/1/2100");
	// colonnes
	protected static final int
		DATE = 0,
		MARQ = 1,
		LIBELLE = 2,
		MONTANT = 3,
		DEBIT = 4,
		CREDIT = 5;
	protected static final String[] COLNAME = {"Date", "R.Bancaire", "Libellé", "Montant", "De", "Vers"};
	protected static final int[] COLSIZE = {100, 70, 200, 120, 128, 128};
	// controle du type de cle de tri utilise dans compare()
	protected static int TRI = CHRONOLOGIQUE;
	/**==============================================================
	 * methodes statiques
		===============================================================*/
	protected static Comparator<Object> getComparator(){
		return new Mouvement();
	}
	protected static void setModeTri(int mode){
		TRI = mode;
	}
	protected static int getModeTri(){
		return TRI;
	}

	/**==============================================================
	 *   variables du modele
		===============================================================*/
	private String
		lib;
	private long
		date;		// date en ms
	private Montant
		montant;
	private Rubrique
		deb,
		cred;
	private boolean
		marq,		// flag des marques
		vir,		// flag de virement
		imp;		// flag mouvement importe (correspond a un mouv saisi si mouvLnk != null)
	protected int
		ordre,		// permet de preserver l'ordre de saisie pour le tri CHRONOLOGIQUE
		tmpDeb,		// utilise temporairement pour la lecture des rubs deb et cred
		tmpCred;
	private boolean
		flagNew;	// flag indiquant que ce mouv doit etre ecrit dans parfile (nouveaute)
	protected Mouvement
		mouvLnk;	// croisement entre saisies et imports

	/**==============================================================
	 *   constructeurs
		===============================================================*/
	public Mouvement(){ // utilise par le tri
	}
	/**
	 * The strings go through setDate, so partial dates are resolved against today.
	 */
	public Mouvement(String l, String m, String d, boolean ma, Rubrique deb, Rubrique cred){ // utilise pour le chargement fichier
		setLib(l);
		setMontant(m);
		setDate(d);
		setMarq(ma);
		setDeb(deb);
		setCred(cred);
	}
	/**
	 * Nothing is parsed here. The flags stay false and ordre stays 0.
	 */
	public Mouvement(String l, Montant m, long d, Rubrique deb, Rubrique cred){ // utilise pour le chargement binaire
		this.lib = l;
		this.montant = m;
		this.date = d;
		this.deb = deb;
		this.cred = cred;
	}

	/**==============================================================
	 *   modele
		===============================================================*/
	protected void setLib(String s){
		lib = s;
	}
	protected void addLib(String s){
		// Appends with " / ", e.g. "a" then "b" gives "a / b".
		if (lib == null) setLib(s);
		else lib += " / " + s;
	}
	protected void setFlags(String s){
		// Any string containing M or V sets that flag. Other characters are ignored, and a missing
		// letter clears the flag.
		setMarq  (s.indexOf('M') >= 0);
		setVir   (s.indexOf('V') >= 0);
	}
	protected void setMarq(boolean m){
		marq = m;
	}
	protected void setVir(boolean v){
		vir = v;
	}
	protected void setImport(boolean flag){
		imp = flag;
	}
	protected void setOrdre(int o){
		ordre = o; // ne pas incrementer
	}
	protected void setDate(String s){
		date = MyDate.makeDate(s);
	}
	protected void setMontant(String m){
		montant = new Montant(m);
	}
	protected void setMontant(Montant x){
		montant = x;
	}
	protected void setDeb(Rubrique d){
		deb = d;
	}
	protected void setCred(Rubrique c){
		cred = c;
	}
	protected void setNew(){
		flagNew = true;
	}
	protected static boolean testDate(String s){
		long d = MyDate.makeDate(s);
		// Both bounds are inclusive: 1/1/1900 through 1/1/2100.
		if (d >= DATEMIN && d <= DATEMAX) return true;
		else return false;
	}
	protected void dissocier(){
		if (mouvLnk == null) return;
		// Both sides are cleared so the link never stays one-way.
		mouvLnk.mouvLnk = null;
		mouvLnk = null;
	}
	protected void associer(Mouvement m){
		mouvLnk = m;
		m.mouvLnk = this;
 		// le premier des 2 mouv en erreur et non importe prend le flag import
		if (!imp && this.isError()) imp = true;
		else if (!mouvLnk.imp && mouvLnk.isError()) mouvLnk.imp = true;
	}
	protected void setColValue(int col, Object obj){
		try {
			switch(col){
				case DATE:
					// An out-of-range date is ignored and the old date is kept. A wrong value type
					// is printed and swallowed, leaving the field unchanged.
					if (testDate((String)obj)) setDate((String)obj);
				break;
				case MARQ:
					setMarq(((Boolean)obj).booleanValue());
				break;
				case LIBELLE:
					String s = (String)obj;
					// Caps the label at 255 characters.
					if(s.length() > 255) s = s.substring(0, 255); // tronque si > 255 car
					setLib(s);
				break;
				case MONTANT:
					setMontant((String)obj);
				break;
				case DEBIT:
					setDeb((Rubrique)obj);
				break;
				case CREDIT:
					setCred((Rubrique)obj);
				break;
			}
		} catch(Exception e){e.printStackTrace();}
	}
	protected String getLib(){
		return lib;
	}
	protected long getNbjour(){
		return MyDate.getNbjour(date);
	}
	protected String getDate(){
		return MyDate.date(date);
	}
	protected long getRealDate(){
		return date;
	}
	protected Montant getRealMontant(){
		return montant;
	}
	protected Rubrique getDeb(){
		return deb;
	}
	protected Rubrique getCred(){
		return cred;
	}
	protected boolean isMarq(){
		return marq;
	}
	protected boolean isBank(){ // fait intervenir la banque dans le mouv
		if ((deb != null && deb.isBank()) || (cred != null && cred.isBank())) return true;
		else return false;
	}
	protected boolean isFromVir(){ // indique que le mouv resulte d'un virement
		return vir;
	}
	protected boolean isImport(){
		return imp;
	}
	protected boolean isNul(){
		return montant.isNul();
	}
	protected boolean isNeg(){
		return montant.isNeg();
	}
	protected boolean isNew(){
		return flagNew; // indique que ce mouv doit etre ecrit dans le parfile
	}
	/**
	 * Only the imported side of a pair reports linked. Its partner returns false and keeps showing
	 * full values.
	 */
	protected boolean isLinked(){
		return (imp && mouvLnk != null);
	}
	protected boolean isError(){ // TRUE pour erreur
		if (deb == null || cred == null) return true;
		else return false;
	}
	protected double getMontant(){
		return getMontant(Montant.CURRENTUNIT);
	}
	protected double getMontant(int unit){
		return montant.getMontant(unit,date);
	}
	protected static String getColName(int col){
		return COLNAME[col];
	}
	protected static int getColCount(){
		return COLNAME.length;
	}
	protected static int getColPreferredWidth(int col){
		return COLSIZE[col];
	}
	protected Color getBackground(JTable table, boolean isSelected){
		// Precedence is error without link (pink), then imported (green if linked, ORANGE
		// otherwise), then linked but not imported (LGREEN), then the table colours. Selection
		// darkens each of these.
		Color c;
		// le mouv en erreur prend la couleur rose (correspond aux  composants en erreur de saisie)
		if (isError() && !isLinked()){
			c = Color.pink;
			if (isSelected) c = c.darker();
		} else // le mouv importe & jamais rapproche prend la couleur jaune
		// le mouv importe & rapproche prend la couleur verte
		if (imp){
			c = mouvLnk != null ? Color.green : ORANGE;
			if (isSelected) c = c.darker();
		} else // le mouv rapproche non importe prend la couleur verte pale
		if (mouvLnk != null){
			c = LGREEN;
			if (isSelected) c = c.darker();
		} else // le mouv courant prend la couleur standard
			c = isSelected ? table.getSelectionBackground() : table.getBackground();
		return c;
	}
	private static Color
		LGREEN = new Color(159, 255, 159),
		ORANGE = new Color(244, 241, 157);
	public static final String ARROW = " \u21b3 ";
	
	protected Object getColValue(int col){
		try {
			switch (col){
				case DATE:
					// On a linked row a column shows a value only where it differs from the
					// partner, prefixed with ARROW. Equal values show an empty string. Dates are
					// compared by day.
					return isLinked() 
						? ((getNbjour()!=mouvLnk.getNbjour())
							? ARROW + getDate()
							: "") 
						: getDate();
				case MARQ:
					return Boolean.valueOf(marq);
				case LIBELLE:
					// A null label is shown as the text "null".
					return (lib == null) ? "null" : lib;
				case MONTANT:
					return isLinked() 
						? ((!getRealMontant().equals(mouvLnk.getRealMontant()))
							? ARROW + montant.toString(date)
							: "")
						: montant.toString(date);
				case DEBIT:
					if(deb == null){
						return " ???";
					} else if(!isLinked()){
						return deb.getLib();
					} else {
						return (!deb.equals(mouvLnk.deb))
							? ARROW + deb.getLib()
							: "";
					}
				case CREDIT:
					if(cred == null){
						return " ???";
					} else if(!isLinked()){
						return cred.getLib();
					} else {
						return (!cred.equals(mouvLnk.cred))
							? ARROW + cred.getLib()
							: "";
					}
			}
		} catch(Exception e){e.printStackTrace();}
		return null;
	}
	protected static Class<?> getColClass(int col){
		if (col == MARQ){
			return Boolean.class;
		}
		// les autres colonnes utilisent Object
		else return Object.class;
	}
	/**
	 * Sorting uses only the sign. The mode comes from the static TRI, so every comparator from
	 * getComparator changes together on setModeTri. An unknown mode leaves t at 0, so all rows
	 * compare equal.
	 */
	public int compare(Object o1, Object o2){
		int t = 0, diff;
		switch(TRI){
			case CHRONOLOGIQUE :
				// The day difference is multiplied by 100, e.g. 3 days apart gives 300. The entry
				// order only breaks ties within the same day.
				diff = (int)(((Mouvement)o1).getNbjour()-((Mouvement)o2).getNbjour());
				if (diff!=0) t = diff*100;
				else t = ((Mouvement)o1).ordre - ((Mouvement)o2).ordre;
			break;
			case SAISIE :
				t = ((Mouvement)o1).ordre - ((Mouvement)o2).ordre;
			break;
			case VALEUR :
				// Scaled by 100 and then truncated to int, so amounts whose diffFranc is under
				// 0.01 in magnitude compare equal, e.g. 0.004 gives 0.
				t = (int)(100 * Montant.diffFranc(((Mouvement)o1).montant, ((Mouvement)o2).montant));
			break;
			case MARQUE : // groupe par banque, puis marq & tri date
				// Non-bank entries sort before bank entries.
				diff = (((Mouvement)o1).isBank() ? 1 : 0) - (((Mouvement)o2).isBank() ? 1 : 0);
				if (diff <= -1 || diff >= 1) t = diff;
				else {
					// The operands are swapped here so that marked entries come first within each
					// group.
					diff = (((Mouvement)o2).isMarq() ? 1 : 0) - (((Mouvement)o1).isMarq() ? 1 : 0);
					if (diff <= -1 || diff >= 1) t = diff;
					else {
						diff = (int)(((Mouvement)o1).getNbjour()-((Mouvement)o2).getNbjour());
						t = diff*100;
				}	}
			break;
			case FUSION : // groupe par imp & tri date
				// Entries that are neither imported nor in error come first, then by day. There is
				// no entry-order tie-break, so entries on the same day compare equal.
				diff = ((((Mouvement)o1).isImport() || ((Mouvement)o1).isError()) ? 1 : 0) - ((((Mouvement)o2).isImport() || ((Mouvement)o2).isError()) ? 1 : 0);
				if (diff <= -1 || diff >= 1) t = diff;
				else {
					diff = (int)(((Mouvement)o1).getNbjour()-((Mouvement)o2).getNbjour());
					t = diff*100;
			}	}
		return t;
	}
	public String toString(){
		String m;
		try {
			m = montant.toStringForWrite();
		} catch(Exception e){
			m = "NaN";
		}
		return "" + getDate() + " " + m + " [" + lib + "] " + (getDeb() == null ? "null" : getDeb().lib) + " -> " + (getCred() == null ? "null" : getCred().lib);
	}

	/**==============================================================
	 *   methodes d'entr/s fichier
		===============================================================*/
	protected void write(RandomAccessFile rf) throws Exception{
		// ecrit la chaine a l'endroit ou se trouve le pointeur de la classe
		rf.writeBytes(getParfile());
		// Cleared only after writeBytes returns, so a failed write leaves the entry marked new.
		flagNew = false;
	}
	/**
	 * One record per entry: %M, %L and %D always, %S and %T only when deb and cred are set, %F
	 * only when a flag is set, then a blank line that closes the record.
	 */
	protected String getParfile() throws Exception{
		StringBuilder s = new StringBuilder(512);
		s.append("%M " + montant.toStringForWrite() + "\r\n");
		s.append("%L " + lib + "\r\n");
		s.append("%D " + getDate() + "\r\n");
		if(getDeb() != null) s.append("%S " + getDeb().lib + "\r\n"); // % S -> Source
		if(getCred() != null) s.append("%T " + getCred().lib + "\r\n"); // % T -> Target
		// These are the same letters setFlags looks for, e.g. marq and vir together give "%F MV".
		if(marq || vir) s.append("%F " + (marq ? "M" : "") + (vir ? "V" : "") + "\r\n");
		s.append("\r\n");
		return s.toString();
	}

	/**==============================================================
	 *   I/O binaire
		===============================================================*/
	protected void memoBinary(Buf buf){
		// les rubriques deb et cred sont memorisees par leur ordre (-1 si absente)
		montant.memoBinary(buf);
		// The field order must match readBinary and sizeOf.
		buf.memoString(lib);    /* x */
		// Stored as a day number, so the time of day is dropped. readBinary rebuilds the time
		// through MyDate.getDate.
		buf.memoInteger((int)getNbjour()); /* 4 */
		buf.memoInteger((getDeb() == null)?-1:getDeb().getOrdre());
		buf.memoInteger((getCred() == null)?-1:getCred().getOrdre());
		buf.memoBoolean(marq);/* 1 */
		// imp, ordre, flagNew and mouvLnk are not stored.
		buf.memoBoolean(vir); /* 1 */
	}
	protected void readBinary(Buf buf){
		montant  = new Montant();
		montant.readBinary(buf);
		lib      = buf.readString();    /* x */
		date     = MyDate.getDate(buf.readInteger()); /* 4 */
		// Only the ordinals are read, with -1 meaning absent. deb and cred are left as they were.
		tmpDeb   = buf.readInteger(); /* 4 */
		tmpCred  = buf.readInteger(); /* 4 */
		marq     = buf.readBoolean();/* 1 */
		vir      = buf.readBoolean(); /* 1 */
	}
	protected int sizeOf(){
		// 4 + 4 + 4 for the day and the two ordinals, 1 + 1 for the two flags. This must change
		// together with memoBinary.
		return montant.sizeOf() + Buf.sizeOfString(lib) + 4 + 4 + 4 + 1 + 1;
	}
	
	public boolean equals(Object o) {
		// o is cast first, so any non-Mouvement argument throws ClassCastException. A null
		// argument returns false.
		Mouvement
			m = (Mouvement)o;
		if(o == this) return true;
		if (m == null) return false; // attention, o est de type Object
		if(!eq(lib,m.lib)) return false;
		// Dates compare by day. vir, imp, ordre and the link are not compared.
		if(getNbjour()!=m.getNbjour()) return false;
		if(!montant.equals(m.getRealMontant())) return false;
		if(deb != null && !deb.equals(m.getDeb())) return false;
		if(cred != null && !cred.equals(m.getCred())) return false;
		if(marq != m.marq) return false;
		return true;
	}
	private boolean eq(String s1, String s2){
		if (s1 == s2) return true;
		if (s1 == null || s2 == null) return false;
		return s1.equals(s2);
	}
	
}
