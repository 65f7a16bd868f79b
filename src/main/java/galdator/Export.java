/*
 * Writes the movements (Mouvement) whose debit or credit side is a given Rubrique to a stream in
 * one of four modes. write emits an optional header, then one record per matching movement in data
 * order, then a tail. All text is encoded in ISO-8859-1.
 */
package galdator;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;

public class Export {
	/**
	 * Mode codes passed to write. They choose the header and the record layout.
	 */
	static final int TSV=0,CSV=1,QIF=2,PARFILE=3;

	static final Charset charset = Charset.forName("iso-8859-1");
	static final String CR=System.getProperty("line.separator");
	private Galdator galdator;	

	Export(Galdator o) {
		galdator=o;
	}
	public void write(int mode, OutputStream out,Rubrique r) throws Exception {

		writeHeader(mode,out,r);

		Iterator<Mouvement> it=galdator.data.mouv.iterator();
		while(it.hasNext()) {
			Mouvement m=it.next();
			// Matches by reference, so a movement is written once even if both sides are r.
			if(m.getDeb()==r || m.getCred()==r)	writeRecord(mode, out,r,m);
		}

		writeTail(mode,out);
	}
	private void writeRecord(int mode, OutputStream out,Rubrique r, Mouvement m) throws Exception {

		String s=null;
		String rub=null;
		// Tab for TSV, the platform line separator for PARFILE, and a semicolon otherwise. QIF
		// does not use this separator.
		String c=mode==TSV?"\t":mode==PARFILE?CR:";";
		// The counterpart label is the side opposite r. It is written as the text "null" when that
		// side is absent.
		if(m.getCred()==r) {
			rub=m.getDeb()==null?"null":m.getDeb().getLib();
		}
		else {
			rub=m.getCred()==null?"null":m.getCred().getLib();
		}
		String montant=Montant.format(m.getRealMontant().getMontant(),2,false,false);
		switch(mode) {
		case TSV:
		case CSV:
			s=m.getDate()+
			c+
			m.getLib()+
			c+
			montant+
			c+
			rub+
			CR;
		break;
		case QIF:
			s=
			"D"+m.getDate()+CR+
			"T"+montant+CR+
			"P"+m.getLib()+CR+
			"L"+rub+CR+
			"^"+CR;
		break;
		case PARFILE:
			s=m.getParfile();
			break;
		}
		// Raised for an unknown mode or a null parfile text. Records already written stay in the
		// stream.
		if(s==null)throw new Exception("null string");

		out.write(s.getBytes(charset));
	}

	private void writeHeader(int mode,OutputStream out,Rubrique r) throws Exception {

		switch(mode) {
		case QIF:
			// Only QIF gets a header line.
			out.write(("!Type:Bank"+CR).getBytes(charset));
		break;
		}
	}
	private void writeTail(int mode,OutputStream out) throws Exception {
	}
}
