/*
 * Holds a sum of money as a whole count of hundredths plus a unit (euro or franc), parses it from
 * typed text, converts between the two units with the fixed EUROtoFR factor, and formats it with
 * space-grouped thousands. Every read of the value goes through the static getMontant. It converts
 * to the requested unit, which defaults to the shared CURRENTUNIT, and when a date is given and
 * Inflation.CORRECTION is on it multiplies by Inflation.getFacteur. The class also serves as a
 * Comparator and can store itself as text (toStringForWrite) or as nine bytes through a Buf.
 */
package galdator;

import java.math.BigDecimal;
import java.util.Comparator;


public final class Montant implements Comparator<Object> {
  static final int EURO_ARRONDI = 0;
  static final int FRANC_ARRONDI = 1;
  static final int EURO = 2;
  static final int FRANC = 3;
  static final double EUROtoFR = 6.55957;
  static final String UNIT_EURO = "\u20ac";
  static final String UNIT_FRANC = "F";
  /**
   * Shared display unit for all instances: getMontant(), toString, equals(Montant) and mixed-unit
   * compare all convert to it.
   */
  protected static int CURRENTUNIT = EURO;
  /**
   * Value in hundredths of the unit, so 12.50 is stored as 1250.
   */
  protected long montant;
  protected int unit;
  protected int pos;
  private boolean NaN;
  
  protected static Comparator<Object> getComparator() {
    return new Montant();
  }
  
  protected static void setCurrentUnit(int u) { CURRENTUNIT = u; }
  
  protected Montant() {
    
  }
  
  /**
   * Rounds to the nearest hundredth: 3.456 gives 346.
   */
  protected Montant(double m) {
    montant = Math.round(m*100);
    unit = EURO;
  }
  
  protected Montant(double m, int u) {
    montant = Math.round(m*100);
    unit = u;
  }
  
  protected Montant(String s) {
    this(s, false, Montant.EURO);
  }
  
  protected Montant(String s, boolean negOk) {
    this(s, negOk, Montant.EURO);
  }
  
  /**
   * Scans left to right. Spaces are skipped and the first '.' or ',' starts the decimals. A '-'
   * counts only if negOk is set and no nonzero digit has been read yet. Any other character stops
   * the scan and may set the unit. Digits past the second decimal are dropped without rounding.
   * Example: "12,5F" reads 1, 2 and 5 (one decimal) into 125, 'F' sets FRANC, and padding gives
   * 1250.
   */
  protected Montant(String s, boolean negOk, int defaultUnit) {
    char[] a = s.toCharArray();
    final byte zero = (byte)'0';
    montant = 0;
    int decimal = 0;
    boolean virgule = false;
    int signe = 1;
    unit = defaultUnit;
    try {
      if (a.length == 0) {
        NaN = true;
        return;
      }
      int i;
      for (i=0; i<a.length; i++) {
        if (Character.isSpaceChar(a[i])) continue;
        else if (!virgule && (a[i] == '.' || a[i] == ',')) {
          virgule = true;
        }
        else if (negOk && a[i]=='-' && montant==0) {
          signe = -1;
        }
        else if (Character.isDigit(a[i])) {
          if (virgule) decimal++;
          if (decimal > 2) continue;
          byte ch = (byte)a[i];
          montant *= 10;
          montant += ch-zero;
        }
        else break;
      }
      // Only the character that stopped the scan is checked; otherwise defaultUnit stays.
      if (i < a.length &&
          (a[i]=='F' || a[i]=='f'))
        unit = Montant.FRANC;
      if (i < a.length &&
          (a[i]=='E' || a[i]=='e' || a[i]==UNIT_EURO.charAt(0)))
        unit = Montant.EURO;
      while ( decimal++ < 2 ) montant *= 10;
      if (signe == -1) montant = -montant;
    }
    catch (Exception e) { NaN = true; }
  }
  
  /**
   * Looks only at the first non-blank character; an empty or blank string makes charAt throw.
   */
  static public int getUnit(String s) throws Exception {
    int unit;
    char a = s.trim().charAt(0);
    if (a=='F' || a=='f') unit = Montant.FRANC;
    else if (a=='E' || a=='e' || a==UNIT_EURO.charAt(0)) unit = Montant.EURO;
    else throw new Exception("Unité non reconnue (Euro ou Franc uniquement)");
    return unit;
  }
  
  public boolean equals(Montant m) {
    if (this == m) return true;
    if (m == null) return false;
    if (m.getMontant() == this.getMontant())
      return true;
    return false;
  }
  
  /**
   * With the same unit, the stored hundredths are compared exactly; with mixed units both are
   * converted to CURRENTUNIT as doubles.
   */
  public int compare(Object obj1, Object obj2) {
    Montant x = (Montant)obj1;
    Montant y = (Montant)obj2;
    if (x.unit == y.unit) {
      if (x.montant < y.montant) return -1;
      else if (x.montant > y.montant) return 1;
      else return 0;
    }
    double a = x.getMontant();
    double b = y.getMontant();
    if (a < b) return -1;
    if (a > b) return 1;
    return 0;
  }
  
  protected boolean isNaN() { return NaN; }
  
  protected boolean isNul() {
    if (montant == 0) return true;
    return false;
  }
  
  protected boolean isNeg() {
    if (montant < 0) return true;
    return false;
  }
  
  protected void inverse() { this.montant = -montant; }
  
  protected double getMontant() {
    return getMontant(this, CURRENTUNIT, 0);
  }
  
  protected double getMontant(long date) {
    return getMontant(this, CURRENTUNIT, date);
  }
  
  protected double getMontant(int u) {
    return getMontant(this, u, 0);
  }
  
  protected double getMontant(int u, long date ) {
    return getMontant(this, u, date);
  }
  
  /**
   * Converts only when the units differ: to EURO it divides by EUROtoFR, and to any other target
   * it multiplies, so 1000 F read in EURO is about 152.45.
   */
  protected static double getMontant(Montant m, int u, long date ) {
    double v = m.montant/100.0;
    if (m.unit != u) {
      if (u == Montant.EURO) v /= EUROtoFR;
      else v *= EUROtoFR;
    }
    if (date==0 || !Inflation.CORRECTION) return v;
    return v*Inflation.getFacteur(date);
  }
  
  public String toString() {
    return toString(0);
  }
  
  public String toString(long date) {
    if (NaN) return "NaN";
    try {
      // The flag makes format append '!' when the value was inflation-corrected.
      return format(getMontant(date), CURRENTUNIT, date!=0 && Inflation.CORRECTION);
    }
    catch(Exception e) { return "NaN"; }
  }
  
  protected static String format(double x, int mode, boolean arrondi) {
    return format(x, mode, true, arrondi);
  }
  
  /**
   * Rounds to cents and writes through BigDecimal to avoid exponent form. It then copies the
   * integer part, inserting a space whenever the count of digits left is a multiple of three.
   * Example: -1234567.891 in EURO gives "-1234567.89", then "-1 234 567,89" followed by a space
   * and UNIT_EURO.
   */
  protected static String format(double x, int mode, boolean unite, boolean arrondi) {
    if (mode == Montant.EURO_ARRONDI || mode == Montant.FRANC_ARRONDI) x = Math.round(x);
    String s = BigDecimal.valueOf(Math.round(x*100)/100.).toPlainString();	// jamais de notation exposant
    char[] a = s.toCharArray();
    int j = a.length-1;
    while (j>0 && a[j] != '.') j--;
    if (j==0) j = a.length;
    StringBuffer res = new StringBuffer(a.length+6);
    int l = j;
    for (int i=0; i<j; ) {
      // thousands separator, never right after the minus sign
      if (i>0 && l%3==0 && a[i-1] != '-') res.append(' ');
      res.append(a[i]);
      i++; l--;
    }
    // Cents are written only in the unrounded modes and padded with '0', so 12.5 shows ",50".
    if (mode == Montant.EURO || mode == Montant.FRANC) {
      res.append(',');
      res.append(j+1<a.length?a[j+1]:'0');
      res.append(j+2<a.length?a[j+2]:'0');
    }
    if (unite) {
      res.append(' ');
      if (mode == Montant.FRANC || mode == Montant.FRANC_ARRONDI)
        res.append(Montant.UNIT_FRANC);
      else if (mode == Montant.EURO || mode == Montant.EURO_ARRONDI)
        res.append(Montant.UNIT_EURO);
      if (arrondi) res.append("!");
    }
    return res.toString();
  }
  
  protected String getRound() {
    return getRound(true);
  }
  
  protected String getRound(boolean unite) {
    if (NaN) return "NaN";
    // Here Inflation.CORRECTION only decides the '!' marker, since getMontant() passes no date.
    return format(getMontant(), CURRENTUNIT == EURO ? EURO_ARRONDI : FRANC_ARRONDI, unite, Inflation.CORRECTION);
  }
  
  public static double diffEuro(Montant m1, Montant m2) {
    return getMontant(m1,EURO,0)-getMontant(m2, EURO,0);
  }
  
  public static double diffFranc(Montant m1, Montant m2) {
    return getMontant(m1,FRANC,0)-getMontant(m2, FRANC,0);
  }
  
  /**
   * Compares in this object's own unit rather than in CURRENTUNIT.
   */
  public boolean equals(Object obj) {
    double m = getMontant(this,unit,0);
    if (m == ((Montant)obj).getMontant(unit)) return true;
    return false;
  }
  
  protected String toStringForWrite() throws Exception {
    // Produces text the String constructor reads back; for example, 1250 in FRANC gives "12.5F".
    return BigDecimal.valueOf(montant/100.).toPlainString()+(unit==Montant.EURO?"E":"F");
  }
  
  /**
   * Writes the long and then one flag, matching the 8+1 bytes of sizeOf. readBinary reads them in
   * the same order, and any unit other than EURO comes back as FRANC.
   */
  protected void memoBinary(Buf buf) {
    buf.memoLong(montant);
    buf.memoBoolean(unit==Montant.EURO);
  }
  
  protected void readBinary(Buf buf) {
    montant = buf.readLong();
    unit = buf.readBoolean() ? Montant.EURO : Montant.FRANC;
  }
  
  protected int sizeOf() { return 8+1; }
  
}
