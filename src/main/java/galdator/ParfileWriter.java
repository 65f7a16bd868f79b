package galdator;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Iterator;

public final class ParfileWriter {
	private RandomAccessFile rf; // fichier ecrit

	private Galdator galdator;

	// Indique qu'il ne faut pas ecraser le fichier mais rajouter à la suite
	private boolean flagAdd;

	public ParfileWriter(Galdator o, String filename, boolean flag) throws Exception {
		galdator = o;

		flagAdd = flag;

		// ********CALCUL DU TEMPS*********
		Date deb = new Date();

		File f = new File(filename);
		// The file is deleted first because opening in "rw" mode keeps any bytes past the new end
		// of a longer old file. Rubriques are written before the records that name them, which is
		// the order the reader needs.
		if (!flagAdd) {
			f.delete();
			rf = new RandomAccessFile(f, "rw");
			writeRub();
			writeVir();
			writeInf();
			writeMdp();
		}

		else {
			// Append mode only adds mouvements at the end of the file. Mouvements are also the
			// last records of a full write.
			rf = new RandomAccessFile(f, "rw");
			rf.seek(rf.length()); // place le curseur à la fin du fichier
		}

		writeMouv();
		rf.close();

		Date fin = new Date();
		long duree = fin.getTime() - deb.getTime();
		System.out.println("Ecriture ASCII en " + (duree / 1000.0) + "s");
		// ***************************************

	}

	// Ecriture des rubriques dans le fichier
	private void writeRub() throws Exception {
		Iterator<Rubrique> it = galdator.data.listRub.iterator();
		while (it.hasNext()) {
			Rubrique r = it.next();
			r.write(rf);
		}
	}

	// Ecriture des virements
	private void writeVir() throws Exception {
		Iterator<Virement> it = galdator.data.listVir.iterator();
		while (it.hasNext()) {
			Virement v = it.next();
			v.write(rf);
		}
	}

	// Ecriture des mots de passe
	private void writeMdp() throws Exception {
		Iterator<Mdp> it = galdator.data.listMdp.iterator();
		while (it.hasNext()) {
			Mdp v = it.next();
			v.write(rf);
		}
	}

	// Ecriture de l'inflation
	private void writeInf() throws Exception {
		Inflation.write(rf);
	}

	// Ecriture des mouvements
	private void writeMouv() throws Exception {
		Iterator<Mouvement> it = galdator.data.listMouv.iterator();
		while (it.hasNext()) {
			Mouvement m = it.next();

			// Imported mouvements are never written. In append mode only new ones are written, so
			// mouvements already in the file are not written twice.
			if (m.isImport())
				continue; // on ne garde pas les importés

			if (flagAdd && !m.isNew())
				continue; // on n'écris que les nouveaux

			m.write(rf);
		}
	}
}
