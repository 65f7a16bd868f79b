/*
 * Holds one stored password record: the service name in clear, plus account, password and info
 * fields kept encrypted with the key that the Galdator instance supplies, and an integer order
 * used for sorting. Setters encrypt non-blank input with Util.crypte and getters decrypt with
 * Util.decrypte, and blank values are kept as given. A static counter follows the highest order
 * seen, so that new records can take the next one. Records are saved as tagged text lines or
 * through a Buf, and a record whose service is CHECK holds the key encrypted by itself so that a
 * typed key can be tested.
 */
package galdator;

import java.io.RandomAccessFile;
import java.util.Comparator;

public class Mdp implements Comparator<Object> {
	/**
	 * Shared by all instances and raised by setOrdre, so it holds the largest order assigned or
	 * read so far.
	 */
	private static int MAXORDRE = 0;
	private Galdator galdator;

	protected String service;
	protected String compte;
	protected String mdp;
	protected String info;
	private int ordre;

	/**
	 * The instance has no Galdator and works only for compare, which reads just ordre.
	 */
	protected static Comparator<Object> getComparator() {
		return new Mdp(null);
	}

	public Mdp(Galdator o) {
		galdator = o;
		info="";
		mdp = "";
		compte = "";
		service = "";
	}

	protected void setService(String s) {
		service = s;
	}

	protected void setCompte(String s) {
		// Blank input is stored without encryption, which matches getCompte returning "" for it;
		// if crypte throws, the previous value stays.
		if (s.trim().length() == 0) {
			compte = s;
			return;
		}
		try {
			compte = Util.crypte(s, galdator.getCle());
		} catch (Exception e) {
		}
	}

	protected void setMdp(String s) {
		if (s.trim().length() == 0) {
			mdp = s;
			return;
		}
		try {
			mdp = Util.crypte(s, galdator.getCle());
		} catch (Exception e) {
		}
	}

	protected void setInfo(String s) {
		if (s.trim().length() == 0) {
			info = s;
			return;
		}
		try {
			info = Util.crypte(s, galdator.getCle());
		} catch (Exception e) {
		}
	}

	protected void setOrdre(String s) {
		setOrdre(Integer.parseInt(s));
	}

	protected void setOrdre(int o) {
		ordre = o;
		// With MAXORDRE at 5, setOrdre(7) raises it to 7 and getNextOrdre then returns 8.
		if (ordre > MAXORDRE)
			MAXORDRE = ordre;
	}

	protected String getService() {
		return service;
	}

	protected String getCompte() {
		try {
			if (compte.trim().length() == 0)
				return "";
			return Util.decrypte(compte, galdator.getCle());
		} catch (Exception e) {
			// A failed decryption, for example under a wrong key, yields the Util.CRYPTE marker
			// instead of an exception.
			return Util.CRYPTE;
		}
	}

	protected String getMdp() {
		try {
			if (mdp.trim().length() == 0)
				return "";
			return Util.decrypte(mdp, galdator.getCle());
		} catch (Exception e) {
			return Util.CRYPTE;
		}
	}

	protected String getInfo() {
		try {
			if (info.trim().length() == 0)
				return "";
			return Util.decrypte(info, galdator.getCle());
		} catch (Exception e) {
			return Util.CRYPTE;
		}
	}

	protected int getOrdre() {
		return ordre;
	}

	protected static int getNextOrdre() {
		return ++MAXORDRE;
	}

	protected static int getMaxOrdre() {
		return MAXORDRE;
	}

	public String toString() {
		return service + "/" + getCompte() + "/" + getMdp() + "/" + info + "/"
				+ ordre;
	}

	public int compare(Object o1, Object o2) {
		// Sorts ascending by ordre: orders 3 and 5 give -2, so the first record comes first.
		int d = ((Mdp) o1).ordre - ((Mdp) o2).ordre;
		return d;
	}

	protected void write(RandomAccessFile rf) throws Exception {
		// Writes one CRLF-terminated line per field tagged %S, %L, %M, %D or %O, still encrypted,
		// leaves out empty fields, and ends the record with a blank line.
		rf.writeBytes("%S " + service + "\r\n");
		if (compte != null && compte.length() > 0)
			rf.writeBytes("%L " + compte + "\r\n");
		if (mdp != null && mdp.length() > 0)
			rf.writeBytes("%M " + mdp + "\r\n");
		if (info != null && info.length() > 0)
			rf.writeBytes("%D " + info + "\r\n");
		rf.writeBytes("%O " + ordre + "\r\n");
		rf.writeBytes("\r\n");
	}

	protected void memoBinary(Buf buf) {
		// The field order must match readBinary and sizeOf.
		buf.memoString(service);
		buf.memoString(compte);
		buf.memoString(mdp);
		buf.memoString(info);
		buf.memoInteger(ordre);
	}

	protected void readBinary(Buf buf) {
		service = buf.readString();
		compte = buf.readString();
		mdp = buf.readString();
		info = buf.readString();
		// Goes through setOrdre so that MAXORDRE follows the loaded records.
		setOrdre(buf.readInteger());
	}

	protected int sizeOf() {
		// The final 4 covers the int order written by memoInteger.
		return Buf.sizeOfString(service) + Buf.sizeOfString(compte)
				+ Buf.sizeOfString(mdp) + Buf.sizeOfString(info) + 4;
	}

	/**
	 * Only service counts, so two records with the same service are equal.
	 */
	public boolean equals(Object m) {
		if (this == m)
			return true;
		return service.equals(((Mdp) m).service);
	}

	public int hashCode() {
		return service.hashCode();
	}
	
  // =================== Clés ===================
  public static final String CHECK = "CheckKey";

  Mdp(Galdator galdator, String cle) throws Exception {
    this(galdator);
    service = CHECK;
    compte = CHECK;
    // mdp contient la clé chiffrée par elle-même
    setCle(cle);
  }

  protected boolean isCheck() {
    return service.equals(CHECK);
  }

  /**
   * The key matches when encrypting it with itself reproduces the stored mdp.
   */
  protected boolean checkCle(String cle) {
    try {
      return mdp.equals(Util.crypte(cle, cle));
    } catch (Exception ee) {
      return false;
    }
  }

  protected void setCle(String cle) throws Exception {
    mdp = Util.crypte(cle, cle);
  }

}
