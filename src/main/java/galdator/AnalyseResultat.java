/*
 * Builds the income-and-expense analysis view, with a rubric table of gains followed by expenses
 * beside an evolution chart. Checking a row flips that rubric's result flag and redraws through
 * resumeEvolution1. Double-clicking a label opens that rubric's own evolution. resumeEvolution
 * first stores in reliquat the goods and outstanding balance held before the chosen period, then
 * recomputes the balance for the period itself.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Regroupe l'affichage d'un compte de résultat : répartition de revenu / dépense par rub.
 */
public final class AnalyseResultat extends Analyse
{

	protected final static String[] PERIODE = { "12 mois flottants", "par année", "par trimestre", "par mois" };


	// solde des biens et encours avant le début de la période demandée
	Solde reliquat;

	public AnalyseResultat(Galdator o)
	{
		galdator = o;
		classe = null;
		reliquat = new Solde();
		total = new Solde();
		drawEvolution = new DrawEvolutionResultat(o, this);

	}

	/**
	 * Gains come first, then expenses; doubleClick and setValueAt index this array by table row,
	 * so row order must follow it.
	 */
	protected SimpleRub[] getRub()
	{
		SimpleRub[] dep = galdator.data.depense.getRub();
		SimpleRub[] gain = galdator.data.gain.getRub();
		SimpleRub[] sr = new SimpleRub[dep.length + gain.length];
		System.arraycopy(gain, 0, sr, 0, gain.length);
		System.arraycopy(dep, 0, sr, gain.length, dep.length);
		return sr;
	}

	protected String getFullClasseName()
	{
		return "RUBRIQUE";
	}

	public String getColumnName(int col)
	{
		if (col == LIBELLE)
			return "Rubrique";
		return super.getColumnName(col);
	}

	protected boolean isRubChecked(SimpleRub r)
	{
		return r.checkedResultat;
	}

	protected void setRubChecked(SimpleRub r, boolean flag)
	{
		r.checkedResultat = flag;
	}

	protected boolean isNeg()
	{
		return true;
	}

	protected Color getRubColor(SimpleRub r)
	{
		// Expense rubrics are drawn red, every other class green.
		return (r.rub.getClasse() == Rubrique.DEPENSE) ? Color.red : Color.green;
	}

	protected JPanel getPanel()
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(getControlPanel(), BorderLayout.NORTH);
		p.add(drawEvolution, BorderLayout.CENTER);
		p.add(getRubriquePanel(), BorderLayout.EAST);
		return p;
	}



	protected JPanel getControlPanel()
	{
		return new JPanel();
	}

	protected void resetRadio()
	{}

	protected void doubleClick(MouseEvent e)
	{
		if (table.columnAtPoint(e.getPoint()) != LIBELLE)
			return;

		int row = table.rowAtPoint(e.getPoint());
		SimpleRub r = getRub()[row];
		galdator.selectRubEvolution(r);
	}

	protected void resume()
	{
		resumeRepartition();
		resumeEvolution();
	}

	public void setValueAt(Object value, int row, int col)
	{
		SimpleRub r = getRub()[row];
		// Only the check column is edited here, and value must be a Boolean.
		if (col == CHECK) {
			resetRadio();
			setRubChecked(r, ((Boolean) value).booleanValue());
			resumeEvolution1();
		}
	}


	protected void resumeEvolution()
	{
		long memoF = galdator.periode.getFin();
		long memoD = galdator.periode.getDebut();

		// The period is moved to end just before its start (memoD - 1) so resumeBilan gives the
		// prior balance; the saved bounds are restored before the second resumeBilan.
		galdator.periode.setDebut();
		galdator.periode.setFin(memoD - 1);
		galdator.data.resumeBilan();
		reliquat.setSolde(galdator.data.bien.total);
		reliquat.incSolde(galdator.data.encours.total);
		galdator.periode.setDebut(memoD);
		galdator.periode.setFin(memoF);

		galdator.data.resumeBilan();

		resumeEvolution1();
	}

	protected void resumeEvolution1()
	{
		// Calls the parent computation directly, not this class's resumeEvolution, so a checkbox
		// toggle redraws without recomputing reliquat.
		super.resumeEvolution();
		fireTableDataChanged();
	}
};
