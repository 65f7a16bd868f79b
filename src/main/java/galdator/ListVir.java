package galdator;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

// liste des virements et modele de la table associee
final public class ListVir extends AbstractTableModel
{

	// liste des virements, implementee par une ArrayList
	protected ArrayList <Virement> list;

	// capacite d'origine de la liste
	private int capacity;

	// table resultante
	protected JTable table;

	// Objet global
	private Galdator galdator;

	protected ListVir(Galdator o)
	{
		this(o, 100);
	}

	protected ListVir(Galdator o, int cap)
	{
		galdator = o;
		capacity = cap;
		list = new ArrayList <Virement> (capacity);
	}

	// retourne un curseur sur la liste
	protected Iterator <Virement> iterator()
	{
		return(list.iterator());
	}

	// nombre de virements
	protected int size()
	{
		return(list.size());
	}

	// acces externe a la table resultante
	protected JTable getTable()
	{
		return(table);
	}

	// ajout a la liste, sans controle
	protected void add(Virement m)
	{
		list.add(m);
	}

	// trie la liste selon le comparateur des virements
	private void sort()
	{
		Collections.sort(list, Virement.getComparator());
	}
	// ***********************************************************
	// INTERFACE TABLE
	// ***********************************************************

	// effectue un trie puis rafraichit la table
	protected void resume()
	{
		// Unlike ListRub, the real list is sorted, so table rows are list indices.
		sort();
		fireTableDataChanged();
	}


	// creation de la table
	protected JTable createTable()
	{
		DefaultTableCellRenderer cr;
		MyRenderer mr;

		// trie systematiquement
		sort();

		// crée la JTable
		table = new JTable(this);
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		// largeur minimale de chaque colonne
		for (int i=0; i<Virement.getColCount(); i++) 
		{
			// Columns can shrink no narrower than the width Virement gives as preferred.
			table.getColumnModel().getColumn(i).setMinWidth(Virement.getColPreferredWidth(i));
		}

		// creation 
		cr = new DefaultTableCellRenderer();
		mr = new MyRenderer(Font.BOLD, JLabel.RIGHT);

		// et on affecte les Renderer, un MyRenderer pour les montants 
		// puis un DefaultTableCellRenderer centré
		cr.setHorizontalAlignment(JLabel.RIGHT);
		table.getColumnModel().getColumn(Virement.MONTANT).setCellRenderer(mr);

		cr = new DefaultTableCellRenderer();
		cr.setHorizontalAlignment(JLabel.CENTER);
		table.getColumnModel().getColumn(Virement.DATE).setCellRenderer(cr);
		table.getColumnModel().getColumn(Virement.FIN).setCellRenderer(cr);
		table.getColumnModel().getColumn(Virement.PERIODE).setCellRenderer(cr);

		// les rubriques editees par le JComboBox commun des rubriques
		table.getColumnModel().getColumn(Virement.DEBIT).setCellEditor(new DefaultCellEditor(galdator.data.listRub.comboInTable));
		table.getColumnModel().getColumn(Virement.CREDIT).setCellEditor(new DefaultCellEditor(galdator.data.listRub.comboInTable));

		return(table);
	}


	// affiche les mouvements filtres sur le libelle du virement
	protected void showMouv(int row)
	{
		Object o = getValueAt(row, Virement.LIBELLE);
		// A null label leaves the current filter as it is.
		if (o==null) return;
		galdator.selectFiltre( (String) o);
	}

	//**************************************************
	// Interface TableModel
	//**************************************************
	// le type de la classe de la colonne
	public Class<?> getColumnClass(int col)
	{
		return(Virement.getColClass(col));
	}

	// nom de la colonne
	public String getColumnName(int col)
	{
		return(Virement.getColName(col));
	}

	// le nombre de virements
	public int getRowCount()
	{	
		return(list.size());
	}

	// le nomnbre de colonnes de la table
	public int getColumnCount()
	{	
		return(Virement.getColCount());
	}

	// la valeur de l'objet a la colonne et a la position ligne
	public Object getValueAt(int row, int col)
	{
		Virement v = list.get(row);
		return(v.getColValue(col));
	}

	// toutes les cellules sont editables
	public boolean isCellEditable(int row, int col)
	{
		return(true);
	}

	// edite la table. les rubriques (colonnes 5 et 6) sont converties
	// a partir de leur libelle
	public void setValueAt(Object value, int row, int col)
	{
		// An unchanged value is ignored, so the save mode is not set for it.
		if (value.equals(getValueAt(row, col))) return;

		Virement v = list.get(row);
		if (col==Virement.DEBIT || col==Virement.CREDIT)
		{ 
			// The label is resolved to a Rubrique through getRubrique, which upper-cases it. An
			// unknown label is dropped silently.
			value = galdator.data.listRub.getRubrique((String) value);
			if (value==null) return;
		}
		v.setColValue(col, value);
		galdator.setSaveMode(Galdator.MODIF);
	}	

	// memorisation des virements
	// - nombre de virements
	// - chaque virement un a un
	protected void memoBinary(Buf buf)
	{
		buf.memoInteger(size());
		Iterator <Virement> it;
		for (it=iterator(); it.hasNext(); ) it.next().memoBinary(buf);
	}

	// relecture
	protected void readBinary(Buf buf)
	{
		int i, n;
		Virement m;

		// The list is replaced with 100 free slots beyond n; it is not sorted until resume or
		// createTable.
		for (i=0, n=buf.readInteger(), list=new ArrayList <Virement> (n+100); i<n; i++)
		{
			m = new Virement();
			m.readBinary(buf);
			add(m);
		}
	}

	// taille binaire de la liste
	protected int sizeOf()
	{
		int n;
		Iterator <Virement> it;
		// 4 counts the leading count written by memoBinary.
		for (it=iterator(), n=4; it.hasNext();  n+= it.next().sizeOf()); 
		return(n);
	}


	// FIN DE LA CLASSE
}
