package galdator;

import java.awt.Color;
import java.util.Comparator;

/**
 * This is a display copy of a Rubrique taken at construction, so its label, order and colour do
 * not follow later changes.
 */
public final class SimpleRub implements Comparator<Object> {
	/**
	 * Gestion d'une rubrique simple
	 */

	protected static final int DEFAUT=0, VALEUR=1;
		
	// Rubrique d'origine
	protected Rubrique	rub;
	// Nom de la rubrique
	protected String	lib;
	// ORDRE d'EDITION
	protected int		ordre;
	protected boolean flagClot;
	protected Color color;
	
	// Solde global + solde du mois
	protected Solde		solde;
	protected Solde		soldeM;
	protected Solde		moy;
	protected Montant	moyenne;
	protected double 	tendance;
	
	// Pour l'affichage de diagramme
	protected double pourcent;
	protected String pourcentChecked;
	
	// Flag de selection de la rubrique
	protected boolean checked, checkedResultat;
	
	// Mode de tri des rubriques
	protected static int TRI = DEFAUT;
	
	protected static Comparator<Object> getComparator() {
		// Reduit a la methode "compare"
		return new SimpleRub(); 
	}
	
	/**
	 * Used for the comparator, it still takes a colour from the shared sequence.
	 */
	public SimpleRub() {
		color = Rubrique.getNextColor(); 
	}
	
	public SimpleRub(Rubrique r) {
		color = r.getColor();
		lib = r.getLib();
		ordre = r.getOrdre();
		checked = true;
		checkedResultat = true;
		rub = r;
	};
	
	// La representation graphique de SimpleRub peut etre faite
	// en fonction
	// - du solde du taux
	// - du solde financier
	
	// Cas d'une rubrique utilisee par compactage des lignes
	protected boolean isCloture() {
		// This matches the label of the line that groups closed rubriques, not flagClot.
		return lib.equals("Rub.clôturées");
	}
	
	// ========================================================================
	// Methodes appelees lors du tri des rubriques
	public int compare(Object o1, Object o2) {
	    switch (TRI) {
	    case VALEUR :
	    	// Tri descendant
	    	return (int)(100D * Solde.diffFranc(((SimpleRub) o2).solde,((SimpleRub) o1).solde));
	    case DEFAUT :
	    default :
	    	return ((SimpleRub) o1).ordre - ((SimpleRub) o2).ordre;
	    }
	}
}
