package galdator;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Reads the whole parfile into memory and rebuilds rubriques, virements, mouvements, inflation
 * rates and passwords. A record is a group of "%field value" lines ended by an empty line, and its
 * first field name gives the record type. Lines starting with '#' are skipped.
 */
public final class ParfileReader {
	final static int UNKNOWN = 0;

	final static int RUBRIQUE = 1;

	final static int VIREMENT = 2;

	final static int MOUVEMENT = 3;

	final static int INFLATION = 4;

	final static int MOTDEPASSE = 5;

	// ****************Les champs globaux**********************
	private int recordType; // type de l'objet en cours de lecture

	private Object obj; // objet en cours de lecture

	private String infAnnee, infTaux;

	private int nr, nv, nm, np, ni; // compteurs des enregistrements lus

	private String f; // field en cours de lecture

	private Galdator galdator;

	// ********************************************************

	StringBuilder memo;

	// Lecture du fichier parfile
	public ParfileReader(String filename, Galdator galdator) throws Exception {
		this.galdator = galdator;

		ni = np = nm = nv = nr = 0;

		File f = new File(filename);

		try {
			RandomAccessFile rf = new RandomAccessFile(f, "r");
			long size = rf.length();
			// The whole file is read in one block, and its length is cast to int.
			byte buf[] = new byte[(int) size];
			rf.readFully(buf);
			rf.close();

			// ********CALCUL DU TEMPS*********
			Date deb = new Date();

			parseParfile(buf);

			Date fin = new Date();
			long duree = fin.getTime() - deb.getTime();
			System.out.println("Lecture en ASCII " + (duree / 1000.0) + "s de\n" + nr + " rubriques, " + nv + " virements, " + ni + " indices " + nm + " mouvements " + np
					+ " mots de passe");
			// ***************************************
		}
		// Si pas de fichiers parfile, alors tant pis !
		catch (Exception e) {
			// Any failure, a missing file included, leaves the lists as they are and flags a first
			// start instead of throwing.
			galdator.setFirstTime(true);
		}

	}

	// Initialisation d'un nouvel objet
	private void startRecord(String id) {
		// An unknown id gives UNKNOWN. Its fields are then ignored, and nothing is added when the
		// record ends.
		if (id.equals("R")) {
			recordType = RUBRIQUE;
			obj = new Rubrique(galdator);
			nr++;
		} else if (id.equals("V")) {
			recordType = VIREMENT;
			obj = new Virement();
			nv++;
		} else if (id.equals("M")) {
			recordType = MOUVEMENT;
			obj = new Mouvement();
			nm++;
		} else if (id.equals("S")) {
			recordType = MOTDEPASSE;
			obj = new Mdp(galdator);
			np++;
		} else if (id.equals("I")) {
			recordType = INFLATION;
			ni++;
		} else
			recordType = UNKNOWN;
	}

	// Memorisation du nom du champ en cours de lecture
	private void setField(byte buf[], int deb, int len) {
		f = new String(buf, deb, len, Export.charset);
	}

	// Memorisation de la valeur du champ en cours de lecture
	private void setValue() {
		setValue(memo == null ? "" : memo.toString());
		memo = null;
	}

	// Memorisation de la valeur du champ en cours de lecture
	private void setValue(String s) {
		try {

			switch (recordType) {

			// --------------------RUBRIQUE------------------
			case RUBRIQUE:
				Rubrique r = (Rubrique) obj;
				// Unknown field letters are ignored. The same letter means different things by
				// record type: "D" is a description for a rubrique but a date for a virement.
				if (f.equals("R"))
					r.setLib(s);
				else if (f.equals("N"))
					r.setNum(s);
				else if (f.equals("O"))
					r.setOrdre(s);
				else if (f.equals("C"))
					r.setClasse(s);
				else if (f.equals("F"))
					r.setFlags(s);
				else if (f.equals("Y"))
					r.setMin(s);
				else if (f.equals("Z"))
					r.setMax(s);
				else if (f.equals("D"))
					r.setDescription(s);
				return;

			// ---------------VIREMENT--------------------
			case VIREMENT:
				// Debit and credit rubriques are found by name among those already read. Rubriques
				// must therefore come before virements and mouvements in the file, and a name not
				// read yet gives null.
				Virement v = (Virement) obj;
				if (f.equals("V"))
					v.setMontant(s);
				else if (f.equals("L"))
					v.setLib(s);
				else if (f.equals("D"))
					v.setDate(s);
				else if (f.equals("E"))
					v.setFin(s);
				else if (f.equals("F"))
					v.setFlags(s);
				else if (f.equals("P"))
					v.setPeriode(s);
				else if (f.equals("S"))
					v.setDeb(galdator.data.listRub.getRubrique(s));
				else if (f.equals("T"))
					v.setCred(galdator.data.listRub.getRubrique(s));
				return;

			// ---------------MOUVEMENT--------------------
			case MOUVEMENT:
				Mouvement m = (Mouvement) obj;
				if (f.equals("M"))
					m.setMontant(s);
				else if (f.equals("L"))
					m.setLib(s);
				else if (f.equals("D"))
					m.setDate(s);
				else if (f.equals("F"))
					m.setFlags(s);
				else if (f.equals("S"))
					m.setDeb(galdator.data.listRub.getRubrique(s));
				else if (f.equals("T"))
					m.setCred(galdator.data.listRub.getRubrique(s));
				return;

			// ----------------INFLATION--------------------
			case INFLATION:
				// Year and rate are held in fields until the record ends, and then Inflation
				// receives them.
				if (f.equals("I"))
					infAnnee = s;
				else if (f.equals("V"))
					infTaux = s;
				return;

			// ------------------------MOT DE PASSE--------------
			case MOTDEPASSE:
				// Account and password are stored as read, already in ciphered form, without going
				// through setters.
				Mdp p = (Mdp) obj;
				if (f.equals("S"))
					p.setService(s);
				else if (f.equals("L"))
					p.compte = s; // déjà chiffré
				else if (f.equals("M"))
					p.mdp = s;
				else if (f.equals("D"))
					p.info = s;
				else if (f.equals("O"))
					p.setOrdre(s);
				return;
			}// switch
		} // try
		catch (Exception e) {
			// A value that fails is printed and skipped, and reading goes on with the next field.
			System.out.println(e);
		}
	}

	// Memorisation de la valeur en cours de lecture
	private void memoValue(byte buf[], int deb, int len) {
		memo = new StringBuilder(2048);
		memo.append(new String(buf, deb, len, Export.charset));
	}

	// Ajout de la valeur en cours de lecture
	private void addMemoValue(byte buf[], int deb, int len) {
		memo.append("\n" + new String(buf, deb, len, Export.charset));
	}

	private void endRecord() {
		// Certains enregistrement ne font que une ligne
		if (memo != null)
			setValue();

		// La valeur est memorisee dans le systeme de donnees
		switch (recordType) {
		// ------------RUBRIQUE----------------
		case RUBRIQUE:
			galdator.data.listRub.add((Rubrique) obj);
			return;

		// ------------VIREMENT-----------------
		case VIREMENT:
			galdator.data.listVir.add((Virement) obj);
			return;

		// ------------MOUVEMENT-----------------
		case MOUVEMENT:
			galdator.data.listMouv.add((Mouvement) obj);
			return;

		// --------------INFLATION---------------
		case INFLATION:
			Inflation.setInflation(infAnnee, infTaux);
			return;

		// -----------MOT DE PASSE----------------
		case MOTDEPASSE:
			galdator.data.listMdp.add((Mdp) obj);
			return;
		}
	}

	// *************************************************************************
	// Analyse du fichier
	private void parseParfile(byte buf[]) {
		int mode = 0, deb = 0;
		boolean getId = true;

		for (int i = 0; i < buf.length; i++) {
			// Only ASCII delimiters are compared, so casting a byte to char is enough here; the
			// text itself is decoded with Export.charset. A '\r' never changes the state, so CRLF
			// and LF files parse alike.
			char c = (char) buf[i];
			if (c == '\r')
				continue;

			switch (mode) {

			// Recherche du %
			case 0:
				if (c == '%') {
					mode = 1;
					deb = i + 1;
				}
				if (c == '#')
					mode = -1; // dans le cas d'un commentaire, on saute la ligne
				break;

			// Lecture du nom du champ
			case 1:
				// The field name ends at a space or a newline. The first name of a record is also
				// its id.
				if (c == ' ' || c == '\n') {
					mode = 2;
					if (getId) {
						startRecord(new String(buf, deb, i - deb, Export.charset));
						getId = false;
					}
					setField(buf, deb, i - deb);
				}
				break;

			// Recherche du premier caractere de la valeur
			case 2:
				if (c != ' ') {
					mode = 3;
					deb = i;
				}
				break;

			// Premiere ligne de la valeur
			case 3:
				if (c == '\n') {
					mode = 4;
					// The '\r' before '\n' is left out of the value. For "%L abc\r\n", deb points
					// at 'a' and i - deb is 4, so 3 bytes, "abc", are kept.
					memoValue(buf, deb, i - deb - (buf[i - 1] == '\r' ? 1 : 0));
				}
				break;

			// Ligne d'une valeur multiple
			case 4:
				// A line that starts with a tab or a space continues the current value, and its
				// indentation is skipped. Anything else falls through to the next case.
				if (c == '\t' || c == ' ')
					break;
				// On a donc trouve un autre texte
				mode = 5; // on descend

			// Recherche du prochain % ou de la fin de l'enregistrement
			case 5:
				// An empty line closes the record. A new '%' stores the value read so far and
				// starts another field. Any other text is appended to the value after a newline.
				if (c == '\n') {
					endRecord();
					getId = true;
					mode = 0;
				} else if (c == '%') {
					setValue(); // c'etait une valeur unique
					deb = i + 1;
					mode = 1;
				} else {
					deb = i; // on se rendort... C'etait une ligne superflue
					mode = 31;
				}
				break;

			// Attenteur de la fin de la ligne inutile
			case -1:
				if (c == '\n')
					mode = 0;
				break;

			// Assoupisseur de la fin d'une ligne inutile
			case 31:
				if (c == '\n') {
					mode = 4;
					addMemoValue(buf, deb, i - deb - (buf[i - 1] == '\r' ? 1 : 0));
				}
				break;
			} // switch
		} // for
	} // parse()

}
