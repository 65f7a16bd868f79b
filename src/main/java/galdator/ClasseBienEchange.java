/*
 * A variant of the class summary with three columns: label, a bank-statement balance, and the
 * balance. Data rebuild, totals and check handling come from the parent. Only the layout, column
 * names, cell values and balance column index change, so resume still rewrites the right header.
 */
package galdator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ClasseBienEchange extends Classe {

    /**
     * These constants hide the parent's. The parent's methods read its own constants, so every
     * method that depends on the column layout is overridden here.
     */
    static final int LIBELLE = 0, SOLDEBANCAIRE = 1, SOLDE = 2;
    /**
     * Three columns summing to 240 pixels; getColumnCount below reads this array.
     */
    static final int[] WIDTH = new int[]{90, 70, 80};    // Largeur des colonnes

    public ClasseBienEchange(Galdator galdator, int classe) {
        super(galdator, classe);
    }

    /**
     * No trend or share renderers here. A double click always opens the movements, and a single
     * click sums the selection.
     */
    protected JTable createSoldeTable() {
// Créé et rend la table associée à la classe.
        table = new JTable(this);
        int w = 0;
        for (int i = 0; i < WIDTH.length; i++) {
            w += WIDTH[i];
        }
        table.setPreferredScrollableViewportSize(new Dimension(w, HEIGHT));

// Créé les renderers qui seront associés aux colonnes
        MyRenderer cr = new MyRenderer(Font.BOLD, SwingConstants.RIGHT, this, null, null, null, galdator);
        table.getColumnModel().getColumn(SOLDE).setCellRenderer(cr);
        MyRenderer cr1 = new MyRenderer(Font.PLAIN, SwingConstants.RIGHT);
        table.getColumnModel().getColumn(SOLDEBANCAIRE).setCellRenderer(cr1);
        table.getColumnModel().getColumn(LIBELLE).setPreferredWidth(WIDTH[LIBELLE]);
        table.getColumnModel().getColumn(SOLDEBANCAIRE).setPreferredWidth(WIDTH[SOLDEBANCAIRE]);
        table.getColumnModel().getColumn(SOLDE).setPreferredWidth(WIDTH[SOLDE]);

        table.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    showMouv(table.rowAtPoint(e.getPoint()));
                } else {
                    info();
                }
            }

        });
        return table;
    }

    /**
     * Lets resume put the class total in the header of column 2.
     */
    protected int getSoldeIndex() {
        return SOLDE;
    }

    public String getColumnName(int col) {
        switch (col) {
            case LIBELLE:
                return Rubrique.getFullClasse(classe) + " :";
            case SOLDEBANCAIRE:
                return "Relevé Bancaire";
            case SOLDE: {
                Solde x = new Solde(total);
                if (isNeg()) {
                    x.inverse();
                }
                return "" + x;
            }
        }
        return null;
    }

    public int getColumnCount() {
        return WIDTH.length;
    }

    public Object getValueAt(int row, int col) {
        switch (col) {
            case LIBELLE:
                return rub[row].lib;
            case SOLDEBANCAIRE:
                // The bank column shows the soldeM value only for bank headings, and stays blank
                // for the rest.
                return rub[row].rub.isBank() ? rub[row].soldeM.toString() : "";
            case SOLDE:
                return rub[row].solde.toString();
        }
        return null;
    }

}
