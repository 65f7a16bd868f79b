/*
 * Holds one recurring transfer: a label, the next due date and an optional end date as millisecond
 * timestamps (0 meaning none), an amount, a period in months, a debit and a credit Rubrique, and a
 * manual-confirmation flag. Table code reads and edits it by column index through getColValue and
 * setColValue. getNextMouvement builds the movement for the current due date and then advances it
 * with computeNextEcheance. It is saved as %-tagged text lines or as a Buf record. memoBinary,
 * readBinary and sizeOf must agree on field order and sizes.
 */
package galdator;

import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JOptionPane;

/**
 * Un virement est défini par les paramètres suivants :
 * - un libellé
 * - la date de la prochaine échéance
 * - une date de fin (éventuelle)
 * - un montant
 * - une période (en mois)
 * - une rubrique débitée, une créditée
 * 
 * Deux modes de génération : par défaut la génération immédiate,
 * et une confirmation manuelle via le flag CONF.
 */
public class Virement implements Comparator<Object> {

    /**
     * Column indices. Each one is also a position in COLNAME and COLSIZE.
     */
    protected static final int LIBELLE = 0;
    protected static final int DATE = 1;
    protected static final int FIN = 2;
    protected static final int MONTANT = 3;
    protected static final int PERIODE = 4;
    protected static final int DEBIT = 5;
    protected static final int CREDIT = 6;
    protected static final int CONF	= 7;

    protected static final String[] COLNAME = {
            "Libellé<br>des mouvements", 
            "Prochaine<br>échéance", 
            "Dernière<br>échéance", 
            "Montant", 
            "Période<br>(en mois)", 
            "De", 
            "Vers", 
            "Confirmation<br>manuelle" 
    };

    protected static final int[] COLSIZE = {
            200, 80, 80, 100, 30, 100, 100, 30
    };

    private String 	lib;
    private long	date;		// date de généraation du prochain mouvement
    private long	fin = 0;	// date de fin (si fin = 0 c-a-d infinie
    private boolean conf;		// confirmation manuelle de l'enregistrement

    private Montant	montant;
    private Rubrique deb, cred;
    private int periode;

    /**
     * readBinary fills these with the order numbers of the debit and credit Rubrique. It does not
     * set deb or cred itself.
     */
    protected int tmpDeb, tmpCred;  // indexes de l'initialisation

    /**
     * Returns a fresh instance with no fields set, used only for its compare.
     */
    protected static Comparator<Object> getComparator() {
        return new Virement();
    }

    protected void setLib(String s) { lib = s; }
    protected void setMontant(String m) { montant = new Montant(m); }
    protected void setConf(boolean c) { conf = c; }
    protected void setDeb(Rubrique d) { deb = d; }
    protected void setCred(Rubrique c) { cred = c; }

    protected void setDate(String s) {
        if (s == null || s.trim().length() == 0)
            date = 0;
        else
            date = MyDate.makeDate(s);
    }

    protected void setFin(String s) {
        if (s == null || s.trim().length() == 0)
            fin = 0;
        else
            fin = MyDate.makeDate(s);

        // An end before the current due date clears the date, so nothing more is generated.
        // setDate does no such check, so the date must be set before the end for this to apply.
        if (fin != 0 && (date > fin))
            date = 0;	// n'est plus réalisable
    }

    protected void setPeriode(String p) {
        setPeriode(Integer.parseInt(p));
    }

    protected void setPeriode(int p) {
        // Negative periods are ignored and zero is accepted. Non-numeric text in the String
        // overload throws NumberFormatException.
        if (p < 0) return;
        periode = p;
    }

    protected void setFlags(String s) {
        // A 'C' anywhere in the flags means manual confirmation.
        setConf (s.indexOf('C') >= 0);
    }

    protected void setColValue(int col, Object obj) {
        try {
            switch (col) {
                // The label is cut to 255 characters. A wrong type or bad number is caught below,
                // printed, and leaves the field unchanged.
                case LIBELLE:  { String s = (String) obj; if (s.length() > 255) s = s.substring(0, 255);
                    setLib(s); break; }
                case DATE   :  setDate ((String)obj); 	break;
                case FIN    :  setFin  ((String)obj); 	break;
                case MONTANT:  setMontant ((String)obj); break;
                case PERIODE:  setPeriode ((String) obj); break;

                case DEBIT:
                    setDeb  ((Rubrique) obj); break;
                case CREDIT:
                    setCred ((Rubrique) obj); break;

                case CONF:
                    setConf ((Boolean) obj); break;

                default: break ;
            }
        } catch (Exception e) { System.out.println(e); }
    }

    protected String getLib() { return lib; }

    protected String getDate() { return (date == 0 ? "" : MyDate.date(date)); }
    protected String getFin() { return (fin == 0 ? "" : MyDate.date(fin)); }

    protected boolean isConf() { return conf; }
    protected long getNbjour() { return MyDate.getNbjour(date); }
    protected long getNbjourFin() { return MyDate.getNbjour(fin); }

    protected Rubrique getDeb() { return deb; }
    protected Rubrique getCred() { return cred; }

    protected int getPeriode() { return periode; }
    protected double getMontant() { return montant.getMontant(); }
    protected double getMontant(int unit) { return montant.getMontant(unit); }

    /** 
     * Génère (éventuellement après confirmation manuelle de l'utilisateur) le prochain mouvement 
     *  lié à ce virement.
     * @param parent la fenêtre principale
     * @return le mouvement corespondant ou null
     */
    protected Mouvement getNextMouvement(Galdator parent) {
        // The movement takes the current due date before it is advanced.
        Mouvement m = new Mouvement(lib, montant, date, deb, cred);
        m.setVir(true);

        if (isConf()) {

            // OK_OPTION and YES_OPTION are both 0, so OK counts as confirmation. On cancel the
            // method returns null without advancing, so the same movement is proposed again next
            // time.
            boolean conf = JOptionPane.showConfirmDialog(parent, 

                    "<html><br><i>Voulez-vous entériner le mouvement suivant  </i><br><br>"+
                            "Le "+m.getDate()+" : \"<i>"+m.getLib()+"</i>\"<br>"+
                            m.getColValue(Mouvement.MONTANT)+" de "+m.getColValue(Mouvement.DEBIT)+
                            " vers "+m.getColValue(Mouvement.CREDIT)+
                            "<br><br></html>", "Mise à jour des virements", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION;

            if (!conf)
                return null;

        }

        computeNextEcheance();
        return m;
    }

    /**
     * Calcule la date du prochain mouvement et remet éventuellement à
     * 0 si date de fin atteinte
     */
    protected void computeNextEcheance() {

        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());

        // Adds the period in months in the default time zone. GregorianCalendar clamps the day, so
        // 31 January plus 1 month gives the end of February. A period of 0 leaves the date
        // unchanged.
        cal.setTime(new Date(date));
        cal.add(Calendar.MONTH, periode);
        date = cal.getTime().getTime();

        // Once the end date is passed, the date becomes 0 and no further movement is due.
        if (fin != 0 && (date > fin))
            date = 0;	// n'est plus réalisable
    }

    protected static Class getColClass(int c) {
        // A Boolean column class lets a JTable show the flag as a check box.
        if (c == CONF)return Boolean.class;
        return String.class;
    }

    protected static String getColName(int c) {
        // The HTML wrapper lets the <br> in COLNAME split each header over two centred lines.
        return "<html><center>" + COLNAME[c] + "</center></html>";
    }

    protected static int getColCount() {
        return COLNAME.length;
    }

    protected static int getColPreferredWidth(int c) {
        return COLSIZE[c];
    }

    protected Object getColValue(int c) {
        try {
            switch (c) {
                // Missing values show as the text "null", and an unknown column returns null.
                case LIBELLE:  return lib == null ? "null" : lib;
                case DATE   :  return getDate();
                case FIN    :  return getFin();
                case MONTANT:  return montant.toString();
                case PERIODE:  return "" + periode;

                case DEBIT: return deb  == null ? "null" : deb .getLib();
                case CREDIT:return cred == null ? "null" : cred.getLib();

                case CONF  :	return Boolean.valueOf(conf);
            }
        } catch (Exception e) { System.out.println(e); }
        return null;
    }

    /* compare : différence des dates (date1 - date2), à la centaine de secondes près
     */
    @Override
    public int compare(Object arg0, Object arg1) {
        Virement v1 = (Virement) arg0;
        Virement v2 = (Virement) arg1;

        // Works in units of 100 000 ms, so due dates one day apart compare as 864.
        int comp = (int)((v1.date/100000) - (v2.date/100000));

        return comp;
    }

    @Override
    public boolean equals(Object obj) {
        // Two transfers with the same due date are equal, whatever their other fields.
        if (this.date == ((Virement) obj).date)
            return true;
        else
            return false;
    }


    protected void write(RandomAccessFile rf) throws Exception {

        StringBuffer flag = new StringBuffer();

        if (conf) flag.append('C');

        // Writes one record: %V amount and %L label, then %D and %E only when set, %F only when a
        // flag is on, then %P period and %S and %T with the Rubrique labels. A blank line closes
        // the record.
        rf.writeBytes("%V "+montant.toStringForWrite()+"\r\n");
        rf.writeBytes("%L "+lib+"\r\n");

        if (date > 0)
            rf.writeBytes("%D "+getDate()+"\r\n");

        if (fin > 0)
            rf.writeBytes("%E "+getFin()+"\r\n");

        if (flag.length() > 0)
            rf.writeBytes("%F "+flag+"\r\n");

        rf.writeBytes("%P "+periode+"\r\n");
        rf.writeBytes("%S "+getDeb().lib+"\r\n");
        rf.writeBytes("%T "+getCred().lib+"\r\n");
        rf.writeBytes("\r\n");
    }

    protected void memoBinary(Buf buf) {
        montant.memoBinary(buf);
        buf.memoString(lib);
        buf.memoBoolean(conf);

        // Dates are stored as day counts in 4-byte ints and the period in a single byte. The
        // Rubrique are written by order number.
        buf.memoInteger((int) getNbjour());
        buf.memoInteger((int) getNbjourFin());
        buf.memoByte((byte) periode);
        buf.memoInteger(getDeb().getOrdre());
        buf.memoInteger(getCred().getOrdre());
    }

    /**
     * Reads fields in exactly the order memoBinary writes them, where a day count of 0 means no
     * date.
     */
    protected void readBinary(Buf buf) {

        montant = new Montant();
        montant.readBinary(buf);
        lib = buf.readString();
        conf = buf.readBoolean();

        int d = buf.readInteger();
        date = (d == 0 ? 0 : MyDate.getDate(d)) ;

        int f = buf.readInteger();
        if (f != 0) {
            fin = MyDate.getDate(f);
            // Applies the same rule as setFin: a due date after the end is cleared.
            if (date > fin) date = 0;
        }
        else
            fin = 0;

        periode = buf.readByte();
        tmpDeb = buf.readInteger();
        tmpCred = buf.readInteger();
    }

    protected int sizeOf() {
        // The byte total must change whenever memoBinary or readBinary change.
        return montant.sizeOf() + 
                Buf.sizeOfString(lib) + 
                1 + 4 + 4 					// boolean + 2 integer
                + 1 + 4 + 4 ;				// byte + 2 integer
    }
}
