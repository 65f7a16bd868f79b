package galdator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

/** Imprimer un objet Galdator */
public final class Impression {

    /**
     * Modes for printTable: SIMPLETABLE opens and closes its own job. NEXTTABLE and LASTTABLE
     * continue the job opened by printPeriodeHeader, and the checks rely on mode >= NEXTTABLE
     * covering both.
     */
    private static final int SIMPLETABLE = -1;
    private static final int NEXTTABLE = 1;
    private static final int LASTTABLE = 2; // pour fermer Graphics

	private PrintJob pjCurrent;
	private Graphics gCurrent;
	private int yCurrent; // position verticale courante
	private int WCurrent;
	private int HCurrent;
	private Galdator galdator;
	
	/** Constructeur d'impression */
	public Impression(Galdator galdator) {
		this.galdator = galdator;

		// Printing starts as soon as the object is built. What is printed depends on the selected
		// tab and, for analyses, on the selected sub-tab.
		int i = this.galdator.tabbedPane.getSelectedIndex();

		if (i == Galdator.ANA_DEPENSE) { // F8: Analyse des dépenses
			int j = this.galdator.depense.tabbedPane.getSelectedIndex();
			if (j == Analyse.REPARTITION) {
				printRepartition(this.galdator.depense);
			} else if (j == Analyse.EVOLUTION) {
				printEvolution(this.galdator.depense);
			}
		} else if (i == Galdator.ANA_GAIN) { // F9: Analyse des gains
			int j = this.galdator.gain.tabbedPane.getSelectedIndex();
			if (j == Analyse.REPARTITION) {
				printRepartition(this.galdator.gain);
			} else if (j == Analyse.EVOLUTION) {
				printEvolution(this.galdator.gain);
			}
		} else if (i == Galdator.ANA_RESULTAT) { // F7: Analyse du résultat
			printEvolution(this.galdator.resultat);
		} else if (i == Galdator.MOUVEMENT) { // F6: Mouvements
			printTable(this.galdator.data.getTable());

		} else if (i == Galdator.VIREMENT) { // Virements
			printTable(this.galdator.data.listVir.table, SIMPLETABLE, true);

		} else if (i == Galdator.RUBRIQUE) { // Rubriques
			printTable(this.galdator.data.listRub.table, SIMPLETABLE, true);

		} else if (i == Galdator.SOLDE) { // F5: Bilan
			// The header opens the job and page shared by the four tables, and only the LASTTABLE
			// call ends the job. If the print dialog is cancelled, pjCurrent is null and every
			// following call returns.
			printPeriodeHeader();
			printTable(this.galdator.data.bien.table, NEXTTABLE, true);
			printTable(this.galdator.data.depense.table, NEXTTABLE, true);
			printTable(this.galdator.data.gain.table, NEXTTABLE, true);
			printTable(this.galdator.data.encours.table, LASTTABLE, true);
		} else {
			this.galdator.notYet();
		}
	}

	/** ajuster largeur colonne, de manière à remplir toute la largeur autorisée */
	private void ajustSize(int[] cSize, int W) {
		// 1) mesurer la taille occupée
		int total = 0;
		for (int i=0 ; i<cSize.length ; i++) {
			total += cSize[i];
		}
		// Every width is scaled by W/total so the columns fill W. For example, widths 100 and 300
		// with W = 800 give 200 and 600. Rounding can leave the sum a pixel off W. A zero total
		// gives a NaN factor, so every width rounds to 0.
		double fct = (double)W/total;
		for (int i=0 ; i<cSize.length ; i++) {
			cSize[i] = (int) Math.round(cSize[i]*fct);
		}
	}

	/** afficher la période et le solde du bilan */
	protected void printPeriodeHeader() {
		pjCurrent = Toolkit.getDefaultToolkit().getPrintJob(galdator, "Galdator", null);
		if (pjCurrent == null) return;

		gCurrent = pjCurrent.getGraphics();
		Graphics g = gCurrent;
		int MARGEHB = 25;
		int MARGEDG = 60;
		WCurrent = (int) pjCurrent.getPageDimension().getWidth() - 2*MARGEDG;
		HCurrent = (int) pjCurrent.getPageDimension().getHeight() - 2*MARGEDG;
		yCurrent = MARGEHB + 20;

		// ===================== En-tête

		Font fb = new Font("Helvetica", Font.BOLD, 16);
		g.setFont(fb);
		FontMetrics fmb = g.getFontMetrics(fb);
		int HLine = fmb.getHeight();

		String s = "Bilan Galdator " + galdator.periode.toString();
		g.drawString(s, MARGEDG + WCurrent/2 - fmb.stringWidth(s)/2, yCurrent);
		yCurrent += HLine;
		s = "-- Solde : " + galdator.soldePanel.soldeField.getText() + " --";
		g.drawString(s, MARGEDG + WCurrent/2 - fmb.stringWidth(s)/2, yCurrent);
		// Leaves 20 more pixels before the first table.
		yCurrent += HLine + 2*10;
		
	}

	/** imprimer une JTable */
	protected void printTable(JTable t) {
		printTable(t, SIMPLETABLE, false);  // imprimer les lignes sélectionnées
	}

	/** imprimer une JTable. tous = imprimer toutes les lignes, sans tenir compte de la sélection */
	protected void printTable(JTable t, int mode, boolean tous) {

		// ===================== Mesurer lignes à imprimer

		int[] sel = t.getSelectedRows();
		int nRow = sel.length;
		// With tous set, every row is printed without asking. Otherwise an empty selection asks
		// first, and any answer but Yes cancels.
		if (tous || nRow == 0) { // n'imprime que les lignes sélectionnée ou toutes
			if (!tous) {
				if (JOptionPane.showConfirmDialog(galdator,
					"Aucune ligne n'a été sélectionnée dans la table.\n" +
					"Voulez-vous imprimer toute la table ?\n(" +
					t.getRowCount() + " ligne(s))",
					"", JOptionPane.YES_NO_OPTION) != 0)
					return;
			}
			nRow = t.getRowCount();
			sel = null;
		}

		// ===================== Initialiser Graphics et JTable

		PrintJob pj = (mode >= NEXTTABLE) ? pjCurrent : Toolkit.getDefaultToolkit().getPrintJob(galdator, "Galdator", null);
		if (pj == null) return;

		Graphics g = (mode >= NEXTTABLE) ? gCurrent : pj.getGraphics();
		int MARGEHB = 25;
		// A stand-alone table uses 25 pixels on all sides. Chained tables keep the 60-pixel side
		// margin of the header.
		int MARGEDG = (mode != SIMPLETABLE) ? 60 : MARGEHB;
		int W = (mode >= NEXTTABLE) ? WCurrent : (int) pj.getPageDimension().getWidth() - 2*MARGEDG;
		int H = (mode >= NEXTTABLE) ? HCurrent : (int) pj.getPageDimension().getHeight() - 2*MARGEDG;

		// ===================== Calculer largeur des colonnes. Adapter à la taille autorisée

		TableModel tm = t.getModel();
		int nCol = tm.getColumnCount();
		int[] cSize = new int[nCol];
		for (int i=0 ; i<nCol ; i++) {
			cSize[i] = t.getColumnModel().getColumn(i).getWidth();
		}
		ajustSize(cSize, W);

		// ===================== Position du texte dans la colonne

		int[] cPos = new int[nCol];
		// 0=gauche 1=centre 2=droite -1="dessin"
		for (int i=0 ; i<nCol ; i++) {
			Object renderer = t.getColumnModel().getColumn(i).getCellRenderer();
			// Graphic columns are zeroed after the scaling, so the columns to their right shift
			// left and the printed width falls short of W.
			if (renderer instanceof Classe.TendanceRenderer || renderer instanceof Classe.RepartitionRenderer) {
				cPos[i] = -1; // pas de texte
				cSize[i] = 0; // pas de réservation
			} else if (!(renderer instanceof JLabel)) {
				cPos[i] = 0; // gauche
			} else {
				int alig = ((JLabel)renderer).getHorizontalAlignment();
				cPos[i] = (alig == SwingConstants.RIGHT) ? 2 : (alig == SwingConstants.CENTER) ? 1 : 0;
			}
		}
		Font f = new Font("Helvetica", Font.PLAIN, 10);
		Font fb = new Font("Helvetica", Font.BOLD, 12);

		FontMetrics fm = g.getFontMetrics(f);
		FontMetrics fmb = g.getFontMetrics(fb);
		int HLine = fm.getHeight();

		// ===================== Impression en-tête colonnes

		boolean first = true;
		// y = -1 makes a stand-alone table start on a fresh page. Chained tables start at
		// yCurrent.
		int x=-1, y=(mode >= NEXTTABLE) ? yCurrent : -1;

		for (int i=0 ; i<nRow ; i++) { // pour chaque ligne
			int row = (sel == null) ? i : sel[i];
			// A row whose baseline would fall below H starts a new page.
			if (first || y > H) { // nouvelle page
				if (y > H) {
					g.dispose();  // fermer la page précédente
					g = pj.getGraphics();
				}
				x = MARGEDG;
				// On its first page a chained table continues below the previous one. y is reset
				// only for a stand-alone table or a fresh page.
				if (mode < NEXTTABLE || y > H)
					y = MARGEHB + HLine;  // ajustement pour une page vierge

				// Column titles repeat on every page for a stand-alone table. A chained table
				// prints them only where it starts.
				if (mode == SIMPLETABLE || first) { // titre table/suite
					g.setFont(fb);
					for (int j=0 ; j<nCol ; j++) {
						String name = tm.getColumnName(j);
						g.drawString(name, x + (cSize[j]/2 - fmb.stringWidth(name)/2), y);
						x += cSize[j];
					}
					g.drawLine(MARGEDG-10, y+5, MARGEDG+W+10, y+5); // prolongation du trait horizontal
				}
				g.setFont(f);
				y += HLine + 10;
				first = false;
			}
			// impression d'une ligne de la table
			x = MARGEDG;
			for (int col=0 ; col<nCol ; col++) {

				Object value = tm.getValueAt(row, col);
				// A true Boolean is drawn as a tick centred in the column. False leaves the cell
				// blank.
				if (value instanceof Boolean) { // case à cocher
					if ((Boolean)value) {
						drawCoche(g, x + cSize[col]/2, y);
					}
				} else {
					String s = value.toString();
					// Code -1 matches no case and draws no text. Left and right text keep 4 pixels
					// from the column edge.
					switch (cPos[col]) {
					case 1:
						g.drawString(s, x + (cSize[col]/2 - fm.stringWidth(s)/2), y);
						break;
					case 2:
						g.drawString(s, x + (cSize[col] - fm.stringWidth(s) - 4), y);
						break;
					case 0:
						g.drawString(s, x + 4, y);
						break;
					}
				}
				x += cSize[col];
			}
			y += HLine;
		}

		// Only these modes close the page and the job. Other modes store the page state, after one
		// blank line, for the next table.
		if (mode == SIMPLETABLE || mode == LASTTABLE) {
			g.dispose();
			pj.end();
		} else {
			y += HLine;
			pjCurrent = pj;
			gCurrent = g;
			yCurrent = y;
			WCurrent = W;
			HCurrent = H;
		}
} // fin printTable

	private void drawCoche(Graphics g, int x, int y) {
		// Draws a 4-pixel vertical stroke, then an 8-by-8 diagonal rising to the right.
		g.drawLine(x,y-4,x,y);
		g.drawLine(x+1,y,x+1+8,y-8);
	}

	/** dialogue suite à une impression de graphique en format portrait */
	private boolean testPortrait(int W, int H) {
		// A page narrower than tall asks for confirmation, and any answer but Yes returns false.
		if (W < H) {
			if (JOptionPane.showConfirmDialog(galdator,
				"Vous n'avez pas sélectionné le mode \"Portrait\".\n"
				+ "Votre graphique va être certainement tronqué !\n "
				+ "\nVoulez-vous tout de même imprimer ?",
				"", JOptionPane.YES_NO_OPTION) != 0)
				return false;
		}
		return true;
	}

	/** imprimer l'onglet Répartition de l'Analyse */
	protected void printRepartition(Analyse analyse) {
		PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(galdator, "Galdator", null);
		if (pj == null) return;
		Graphics g = pj.getGraphics();

		int W = (int) pj.getPageDimension().getWidth() - 30;
		int H = (int) pj.getPageDimension().getHeight() - 30;
		if (!testPortrait(W, H)) {
				// The job is ended even when the user declines, so it is closed either way.
				pj.end();
				return;
		}
		analyse.drawRepartition.myPaint(g, W, H);
		g.dispose();
		pj.end();
	}

	/** imprimer l'onglet Evolution de l'Analyse */
	protected void printEvolution(Analyse analyse) {
		PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(galdator, "Galdator", null);
		if (pj == null) return;
		Graphics g = pj.getGraphics();

		int W = (int) pj.getPageDimension().getWidth() - 30;
		int H = (int) pj.getPageDimension().getHeight() - 30;
		if (!testPortrait(W, H)) {
				pj.end();
				return;
		}
		// Le graphique demande un Graphics2D, que la page d'un PrintJob n'est pas
		BufferedImage im = new BufferedImage(2*W, 2*H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = im.createGraphics();
		// A new TYPE_INT_RGB image is all black, so the background is painted white first.
		g2.setColor(Color.white);
		g2.fillRect(0, 0, 2*W, 2*H);
		g2.scale(2, 2);
		analyse.drawEvolution.myPaint(g2, W, H);
		g.drawImage(im, 0, 0, W, H, null);
		g.dispose();
		pj.end();
	}
}
