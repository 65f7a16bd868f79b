/*
 * Renders table cells for several kinds of tables. The non-null collaborators decide which colour
 * rules apply. The amount bounds come from the Classe, row colours from the Mouvement list,
 * encryption colours from the password list or the rubric list. The font style chosen along the
 * way is applied last.
 */
package galdator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**==========================================================================
 * Classe de rendu des cellules des JTable d'Galdator
*================================================================================*/
public final class MyRenderer extends DefaultTableCellRenderer {

	/**
	 * style is a Font style constant given to deriveFont; pos is the horizontal alignment for the
	 * label.
	 */
	private int
		style, pos;
	private Galdator
		galdator; // encaps galdator pour evaluer cle dispo ou non
	private Classe
		classe;
	private ArrayList<Mouvement>
		mouv;
	private ListMdp
		mdp;
	private ArrayList<Rubrique>
		rub;

	/**
	 * With every list null, only alignment, margin and base style apply, so the null galdator is
	 * never read.
	 */
	public MyRenderer(int style, int pos){ // version simple
		this(style, pos, null, null, null, null, null);
	}
	public MyRenderer(int style, int pos, Classe classe, ArrayList<Mouvement> mouv, ListMdp mdp, ArrayList<Rubrique> rub, Galdator galdator){
		// version complete
		super();
		this.pos       = pos;
		this.style     = style;
		this.galdator   = galdator;
		this.classe    = classe;
		this.mouv      = mouv;
		this.mdp       = mdp;
		this.rub       = rub;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
		Component cell = super.getTableCellRendererComponent(table, value, isSelected,hasFocus,row,col);
		Color c = Color.black;
		// Later branches override earlier ones: bold for a red amount, then italic for a linked
		// movement.
		int sty = style;
		if (cell instanceof JLabel){
			JLabel label = (JLabel)cell;
			label.setHorizontalAlignment(pos);
			Border b = label.getBorder();
			Border m = BorderFactory.createEmptyBorder(0,5,0,5); // affiche marge interne
			label.setBorder(new CompoundBorder(b, m));
			// montant hors des bornes min/max de la rubrique en rouge
			if (classe != null){
				SimpleRub r = classe.getRub()[row];
				if (r != null){
					// The row indexes classe.getRub() directly. With min 100, a cell "50" turns
					// red.
					double montant = (new Montant((String)value,true)).getMontant();
					if (r.rub.min != null && montant < r.rub.min.getMontant()) c = Color.red;
					if (r.rub.max != null && montant > r.rub.max.getMontant()) c = Color.red;
				}
			}
			// Any colour other than black makes the text bold.
			if (c != Color.black) sty = Font.BOLD;
			label.setForeground(c);
		}
		if (mouv != null){
			if (row < mouv.size()){
				Mouvement m = mouv.get(row);
				if (m != null){
					cell.setBackground(m.getBackground(table,isSelected));
					cell.setForeground(Color.black);
					if (m.isLinked()){
						sty = Font.ITALIC;
						// getColValue prefixes ARROW only to fields that differ from the linked
						// movement, so only those turn red.
						if (value instanceof String && ((String)value).startsWith(Mouvement.ARROW))
							cell.setForeground(Color.red);
		}	}	} }
		if (mdp != null && row < mdp.size()){ // ne tient pas compte de col
			Mdp m = mdp.get(row);
			if (m != null){
				// With the check column shown, row 0 reads element 1 of the list.
				if (mdp.hasCheck()) m = mdp.get(row+1); // decal +1 si 1e colonne affiche var MDP courant
				if (col == ListMdp.COMPTE || col == ListMdp.MOTDEPASSE || col == ListMdp.INFO){
					String v = col == ListMdp.COMPTE ? m.compte : col == ListMdp.MOTDEPASSE ? m.mdp : m.info;
					if (galdator.hasCle()){
						// Encrypted values show green when a key is present and gray when it is
						// not; plaintext is orange either way.
						c = Util.isCrypt(v) ? new Color(27,137,0) : new Color(255,137,58);
					} else {
						c = Util.isCrypt(v) ? Color.gray : new Color(255,137,58);
					}
				} else c = Color.black;
				cell.setForeground(c);
		}	}
		if (rub != null && row < rub.size()){ // ne tient pas compte de col
			Rubrique r = rub.get(row);
			if (r != null){
				c = Color.black;
				// Only a non-blank description is coloured; all other columns stay black.
				if (col == ListRub.DESCRIPTION){ // affiche comm en vert ou gris selon cle existe ou non
					String v = r.description;
					if (v != null && v.trim().length() > 0){
						if (galdator.hasCle())  c = Util.isCrypt(v) ? new Color(27,137,0) : Color.black; // se base sur desc
						else c = Util.isCrypt(v) ? Color.gray : Color.black;
					}
				}
				cell.setForeground(c);
		}	}
		// Applied after every branch so the final sty wins.
		cell.setFont(cell.getFont().deriveFont(sty));
		return cell;
	}
}
