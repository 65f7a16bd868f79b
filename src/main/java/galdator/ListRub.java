package galdator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

// Variables d'instance ou de classe et assimilees : 
// comboGeneral : utilisee plutot dans le panel general
// comboInTable : utilisee en edition dans les JTable
// *************************************************************************
// 	ASSIMILE A UN VECTOR
// *************************************************************************
public final class ListRub extends AbstractTableModel
{
	// mode tri courant
	private int MODETRI;
												
	// les differentes colonnes de la table
	static final int RUBRIQUE	= 0,
									 CLASSE		= 1,
									 CLOTURE	= 2,
									 MIN			= 3,
									 MAX			= 4,
									 BANK			= 5,
									 NUM			= 6,
									 DESCRIPTION= 7;

	// nom des colonnes
	static final String TABLENAME[] = {
		"Nom de la<br>rubrique",
		"Classe",
		"Clôturée",
		"Solde min<br>(alarme)",
		"Solde max<br>(alarme)",
		"Rubrique<br>bancaire",
		"N° du compte<br>bancaire associé",
		"Information"
	};

	// liste des rubriques, c'est la vraie liste
	protected ArrayList <Rubrique> list;
	/**
	 * The table shows only this copy, filtered on visibility and sorted by MODETRI. Row indices
	 * from the JTable always refer to sortedList, never to list.
	 */
	protected ArrayList <Rubrique> sortedList;	// servira au trie

	// capacite d'origine de la liste
	private int capacity;

	// table resultante
	protected JTable table;

	// une liste (vraie liste) par classe (plus une entree non utilisee)
	protected JList<String> listClasse[];

	// combo des rubriques utilisee comme editeur dans les tables
	protected JComboBox<String> comboInTable;

	// combo des rubriques du panel general
	protected JComboBox<String> comboGeneral;

	// hierarchie de menu affichant les rubriques par classe
	protected JMenu popupRub;

	// solde a ne pas recalculer
	private Periode lastPeriode;
	/**
	 * Together with lastPeriode this lets computeSolde skip a rerun for the same period. It is
	 * reset by unvalidateSolde and by clearSolde.
	 */
	private boolean soldeValid;
	private Galdator galdator;

	// **************************************************************************
	// **************************************************************************
	// **************************************************************************
	// CONSTRUCTION
	// **************************************************************************
	// **************************************************************************
	// **************************************************************************

	protected ListRub(Galdator o)
	{
		this(o, 100);
	}

	protected ListRub(Galdator o, int cap)
	{
		galdator		= o;
		capacity	= cap;
		list		= new ArrayList <Rubrique>(capacity);

		// mode tri par defaut
		MODETRI=0;

		// aucune date
		lastPeriode=null;
		// Starting invalid makes the first computeSolde always run, even with a null period.
		soldeValid=false;

		// 5 listes de rubriques, une par classe + une en rab non utilisee
		// pour pouvoir y acceder par indice de classe
		listClasse		= new JList[5];

		// les 2 combos box utilisees soit dans les tables, soit dans le 
		// panel general
		comboInTable	= new JComboBox<String>();
		comboGeneral	= new JComboBox<String>();

		// un JMenu
		popupRub		= new JMenu("Modifier la rubrique d'origine...");
	}



	// **************************************************************************
	// **************************************************************************
	// **************************************************************************
	// VECTOR-LIKE
	// **************************************************************************
	// **************************************************************************
	// **************************************************************************

	// retourne un curseur sur la liste
	protected Iterator <Rubrique> iterator()
	{
		return(list.iterator());
	}

	// nombre de rubriques
	protected int size()
	{
		return list.size();
	}

	// acces externe a la table resultante
	protected JTable getTable()
	{
		return(table);
	}

	// ajout a la liste, sans controle
	protected void add(Rubrique m)
	{
		list.add(m);
	}

	// renvoie true si la premiere description non vide est en clair ou
	// dechiffrable avec la cle courante, false sinon ou si aucune description
	protected boolean isDecrypted()
	{
		Rubrique r;
		Iterator <Rubrique> it;

		// Only the first non-empty description decides the result. A plain one gives true; an
		// encrypted one gives true only if it decrypts with the current key, since any exception
		// gives false.
		for (it=this.iterator(); it.hasNext(); )
		{
			r = it.next();
			if (r.description==null || r.description.length()==0) continue;
			if (!Util.isCrypt(r.description)) return(true);
			try 
			{
				Util.decrypte(r.description, galdator.getCle());
				return(true);
			}
			catch (Exception e) 
			{
				return(false);
			}
		}
		return(false);
	}

	// recode les descriptons des rubriques
	protected void recode(String oldCle, String cle)
	{
		Rubrique r;
		boolean newCle, oCle;
		Iterator <Rubrique> it;

		// An empty key means no encryption. With no old key, an encrypted description is not
		// decrypted first; with no new key, the text is left in clear.
		newCle =(cle.length()>0);
		oCle =(oldCle.length()>0);

		for (it=iterator(); it.hasNext(); )
		{
			r = it.next();
			if (r.description == null || r.description.length()==0) continue;
			try 
			{
				if (oCle && Util.isCrypt(r.description))
					r.description = Util.decrypte(r.description, oldCle);
				if (newCle)
					r.description = Util.crypte(r.description, cle);
			}
			catch(Exception e) 
			{
				// A failure on one description is only printed: the loop goes on and the save mode
				// is still set to MODIF.
				e.printStackTrace();
			}
		}
		galdator.setSaveMode(Galdator.MODIF);
	}

	// renvoie le mode de triage actuellement utilisee, ne pas le modifier
	protected int getModeTri()
	{
		return(MODETRI);
	}

	// trie la liste sans changer de mode de trie
	// la vraie liste bouge mais l'utilisateur ne le voit pas
	protected void sort(int mode)
	{
		// The mode is set on Rubrique, which serves the shared comparator. initSortedList sets
		// MODETRI back before sorting sortedList.
		Rubrique.setModeTri(mode);
		Collections.sort(list, Rubrique.getComparator());
	}

	// retourne la iemme rubrique. ne gere pas les valeurs saugrenues
	protected Rubrique get(int i)
	{
		return(list.get(i));
	}

	// retourne la rubrique dont le libelle est s, passe en MAJUSCULES.
	// le match doit etre parfait. renvoie null comme signal d'absence
	protected Rubrique getRubrique(String s)
	{
		int i, n;
		Rubrique r;
		
		if (s==null) return(null);

		// Names are stored in upper case (see setValueAt), so the match is exact but effectively
		// case-insensitive for the caller.
		s = s.toUpperCase();

		for (i=0, n=list.size(), r=null; i<n; i++) 
		{
			r=list.get(i);
			if (s.equals(r.getRealLib()))
				return(r);		
		}
		return(null);
	}

	// renvoie le libelle de la rubrique commencant par s, null si non trouve
	// ou si plusieurs rubriques conviennent.
	// Les rubriques cloturees ne sont prises en consideration que si toutes
	// les rubriques sont visibles
	protected String findRubrique(String s)
	{
		int i, n, m;
		String rep;
		Rubrique r;

		// on ne renvoie que si une seule reponse.
		for (i=0, n=list.size(), m=0, rep=null, s=s.toLowerCase(), r=null; i<n; i++) 
		{
			r = list.get(i);
			if (!galdator.data.isAllRubVisible() && r.isClot()) continue;

			if (r.getRealLib().toLowerCase().startsWith(s)) 
			{
				// si deux reponses, on jette tout
				if (++m==2) return(null);
				// une premiere reponse
				rep=r.getLib();
			}
		}
		return(rep);
	}

	// renvoie la rubrique correspondant au compte bancaire donné
	// renvoie null comme signal d'absence et les comparaisons ne sont pas 
	// sensibles a la casse. A defaut d'identite parfaite, renvoie la rubrique
	// dont le numero partage la plus longue fin commune avec num, si cette
	// fin depasse la moitie de la longueur de num
	protected Rubrique getByNum(String num)
	{
		int i, j, k, max;
		char a[], n[];
		Rubrique r, rub;

		for (Iterator <Rubrique> it=list.iterator(); it.hasNext(); )
		{
			r = it.next();
			if (r.num.length()==0) continue;
			if (r.num.equalsIgnoreCase(num)) return(r);
		}

		// aucune identité parfaite, recherche la plus grande similitude
		rub=null;
		max=0;
		a=num.toUpperCase().toCharArray();
		for (Iterator <Rubrique> it=list.iterator(); it.hasNext(); )
		{
			r = it.next();
			if (r.num.length()==0) continue;

			n = r.num.toUpperCase().toCharArray();

			// compte les caracteres identiques en partant de la fin
			for (i=a.length-1, j=n.length-1, k=0; i>=0 && j>=0 && a[i]==n[j]; i--, j--, k++);

			// gagné, on ressort
			if (k==a.length) return(r);

			// cherche la plus grande similitude
			if (k>max) 
			{
				max=k;
				rub=r;
			}
		}
		// renvoie la rubrique la plus similaire si le nombre de caractères
		// identiques est supérieur à la moitié du nombre
		if (rub!=null && max>a.length/2) return(rub);

		return(null);
	}

	// renvoie le tableau des rubriques commencant par prefix
	protected Rubrique[] getByPrefix(String prefix)
	{
		Rubrique[] a;
		ArrayList <Rubrique> b;

		prefix = prefix.toUpperCase();

		b = new ArrayList(100);
		for (Rubrique r : list)
		{
			if (galdator.data.isAllRubVisible() || !r.isClot())
				if (r.lib.toUpperCase().indexOf(prefix)==0) b.add(r);
		}
		a = new Rubrique[b.size()];
		return(b.toArray(a));
	}

	// remet a zero le solde de chaque rubrique pour la periode donnee
	protected void clearSolde(long debut, long fin)
	{
		for (Rubrique r : list) 
			r.clearSolde(debut, fin);

		// Clearing makes the cache stale, so a recompute is never skipped afterwards.
		unvalidateSolde();
	}

	// necessaire pour que le prochain recalcul des soldes ne soit pas ignore car
	// identique au precedent
	protected void unvalidateSolde()
	{
		soldeValid = false;
	}

	// Recalcule les soldes de chaque rubrique pour tous les mouvements,
	// eventuellement limites a une periode. Les mouvements lies ou en
	// erreur sont ignores
	protected void computeSolde(){computeSolde(null);}
	protected void computeSolde(Periode p)
	{
		Rubrique deb, cred;
		Iterator <Mouvement> it;

		// calcul deja fait pour la meme periode
		if (soldeValid && (p==lastPeriode || (p!=null &&lastPeriode!=null &&p.equals(lastPeriode)))) 
		{
			return;
		}

		long nbjour;
		// -1 bounds mean no date limit; they are only compared when p is not null.
		long debut =(p!=null)?p.getDebut():-1;	// si p vaut null on ne tiens pas compte
		long fin =(p!=null)?p.getFin():-1;	// des dates, pas de limite

		clearSolde(debut, fin);

		// ajoute les mouvements des rubriques concernees, avec ou sans date
		for (it=galdator.data.listMouv.iterator(); it.hasNext(); ) 
		{
			Mouvement m = it.next();

			// un mouvement lie ou en erreur n'influence pas les soldes
			if (m.isLinked()) continue;
			if (m.isError()) continue;

			// exclu le mouvement s'il est hors de la periode
			if (p!=null) 
			{
				nbjour = m.getNbjour();
				if (nbjour<debut || nbjour>fin) continue;
			}
			// Récuperation du montant à ajouter
			Montant x = m.getRealMontant();
			long date = m.getRealDate();

			// une rubrique nulle n'est pas mise a jour
			deb = m.getDeb();
			cred = m.getCred();
			// The debit rubrique loses the amount and the credit rubrique gains it. A null side is
			// skipped, so a move with one side still updates the other.
			if (deb!=null)	deb.decSolde(x, date);
			if (cred!=null)	cred.incSolde(x, date);

			// soldes des mouvements marques
			if (m.isMarq()) 
			{
				// Marked moves feed a second running total, on top of the normal one.
				if (deb!=null)	deb.decSoldeM(x, date);
				if (cred!=null)	cred.incSoldeM(x, date);
			}
		}

		// cela permet de le comparer et d'eviter un re-calcul
		// qui n'a pas lieu d'etre
		if (p==null)
			lastPeriode = null;
		else
			lastPeriode = new Periode(galdator, debut, fin);

		// Set only at the end: if the loop throws, the next call recomputes.
		soldeValid = true;
	}


	// nombre d'elements d'une classe donnee, cloturees comprises
	protected int getNbRubrique(int classe)
	{
		Iterator <Rubrique> it;
		int n;

		for (it=iterator(), n=0; it.hasNext(); )
		{
			if (it.next().getClasse()==classe) n++;
		}
		return(n);
	}

	// **************************************************************************
	// **************************************************************************
	// **************************************************************************
	// RESUME
	// **************************************************************************
	// **************************************************************************
	// **************************************************************************
	// interface permettant de mettre a jour les JList, la JTable
	// et les JComboBox des rubriques en cas d'ajout ou suppression

	protected void resume()
	{
		// suppression des editeurs en cours
		galdator.data.getTable().editingCanceled( new ChangeEvent(this));
		galdator.data.listVir.getTable().editingCanceled( new ChangeEvent(this));

		comboInTable.hidePopup();
		comboGeneral.hidePopup();

		// trie la liste avant de remplir les listes
		sort(MODETRI);
		initSortedList();

		resumeList();
		resumeComboBox();
		fireTableDataChanged();
	}

	// remplit les combos et le menu des rubriques
	protected void resumeComboBox()
	{
		comboInTable.removeAllItems();
		comboGeneral.removeAllItems();

		popupRub.removeAll();

		// Because of this placeholder, indices in comboGeneral are one more than in comboInTable.
		comboGeneral.addItem("- à sélectionner -");

		// parcourt des rubriques de chaque classe
		for (int classe=1; classe<=4; classe++) 
		{
			Iterator <Rubrique> it;
			Rubrique r;
			JMenuItem ji;
			JMenu j;

			for (
				it=list.iterator(), j=new JMenu(Rubrique.getFullClasse(classe)); 
				it.hasNext(); 
			) {
				r=it.next();

				// ignore celles d'une autre classe
				// et les cloturees si il le faut
				if (r.getClasse()!=classe) continue;
				if (!galdator.data.isAllRubVisible() && r.isClot()) continue;
				comboInTable.addItem(r.getLib());
				comboGeneral.addItem(r.getLib());

				// meme chose pour le JMenu
				ji = new JMenuItem(r.getLib());
				ji.addActionListener(galdator.data);
				j.add(ji);
			}
			popupRub.add(j);
		}
	}

	// remplit la liste des libelles de chaque classe (listClasse)
	protected void resumeList()
	{
		for (int i=1; i<=4; i++) 
		{
			if (listClasse[i]==null)
			{
				// Each JList is created only once, on first use, and only refilled afterwards.
				listClasse[i]=new JList();
				// hauteur des cellules selon la resolution de l'ecran
				int h=Toolkit.getDefaultToolkit().getScreenSize().height;
				// Screens under 700 pixels high get 15-pixel cells; others get 21.
				listClasse[i].setFixedCellHeight(h<700?15:21);
			}
			Vector <String> v = new Vector();
			Iterator <Rubrique> it;
			for (it=list.iterator(); it.hasNext(); ) 
			{
				Rubrique r = it.next();
				if (!galdator.data.isAllRubVisible() && r.isClot()) continue;
				if (r.getClasse()!=i) continue;
				v.add(r.getLib());
			}

			// remplissage.
			listClasse[i].setListData(v);
		}
	}


	// **************************************************************************
	// **************************************************************************
	// **************************************************************************
	// INFORMATION
	// **************************************************************************
	// **************************************************************************
	// **************************************************************************

	// renvoie le JMenu hierarchique
	protected JMenu getPopup()
	{
		return(popupRub);
	}

	// renvoie un JComboBox avec les rubriques rangees par classe
	protected JComboBox<String> getComboBox()
	{
		Iterator <Rubrique> it;
		Rubrique r;
		Vector <String> v = new Vector();

		for (int classe=1; classe<=4; classe++) 
		{
			it=list.iterator();
			while (it.hasNext()) 
			{
				r=it.next();
				// ignore celles d'une autre classe
				if (r.getClasse()!=classe) continue;
				if (!galdator.data.isAllRubVisible() && r.isClot()) continue;
				v.add(r.getLib());
			}
		}
		// A new combo is built on each call, so it does not follow later changes to the rubriques.
		return(new JComboBox(v));
	}

	// renvoie le JComboBox des rubriques, avec les rubriques classes 1
	// et ??? en première ligne
	protected JComboBox<String> getComboBoxBank()
	{
		Rubrique r;
		Vector <String> v = new Vector();

		// "???" is always item 0, ahead of the class BIEN rubriques.
		v.add("???");
		for (Iterator <Rubrique> it=list.iterator(); it.hasNext(); ) 
		{
			r = it.next();

			// ne compte que celle la bonne classe
			if (r.getClasse()!=Rubrique.BIEN) continue;
			if (!galdator.data.isAllRubVisible() && r.isClot()) continue;
			v.add(r.getLib());
		}
		return(new JComboBox(v));
	}

	// **************************************************************************
	// **************************************************************************
	// **************************************************************************
	// INTERFACE TABLE
	// **************************************************************************
	// **************************************************************************
	// **************************************************************************

	// changer de mode de trie,
	// qui provoque un recalcul du trie et le reaffichage
	protected void setModeTri(int mode)
	{
		// important de verifier pour ne pas refaire un trie
		if (MODETRI==mode) return;

		MODETRI=mode;
		initSortedList();
		fireTableDataChanged();
	}

	// initialise la liste triee affichee dans la table, sans les
	// rubriques cloturees si elles ne sont pas visibles
	protected void initSortedList()
	{
		// A new list is built each time; closed rubriques are left out unless all rubriques are
		// visible.
		sortedList = new ArrayList <Rubrique>(200);
		for (Iterator <Rubrique> it=list.iterator(); it.hasNext(); )
		{
			Rubrique r=it.next();
			if (!galdator.data.isAllRubVisible() && r.isClot()) continue;
			sortedList.add(r);
		}
		// The mode is set again here because sort() may have left Rubrique on another mode.
		Rubrique.setModeTri(MODETRI);
		Collections.sort(sortedList, Rubrique.getComparator());
	}

	// creation de la table
	protected JTable createTable()
	{
		DefaultTableCellRenderer cr;
		MyRenderer mr, mr1;

		initSortedList();

		table = new JTable(this);
		// A cell edit is committed when the table loses focus, not dropped.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setPreferredScrollableViewportSize(new Dimension(680, 360));

		table.addMouseListener(
			new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				// The rubrique panel is refreshed first; then a pending delete or move, if any, is
				// carried on with the clicked row.
				tableMouse();
			}
		}
		);

		// les renderers
		cr=new DefaultTableCellRenderer();
		mr=new MyRenderer(Font.PLAIN, JLabel.RIGHT);
		mr1=new MyRenderer(Font.BOLD, JLabel.LEFT);

		// et on alignes les chaines a droite
		cr.setHorizontalAlignment(JLabel.RIGHT);

		// le nom des rubriques
		table.getColumnModel().getColumn(RUBRIQUE).setMaxWidth(150);
		table.getColumnModel().getColumn(RUBRIQUE).setMinWidth(150);

		// la classe editée par un JCombox
		table.getColumnModel().getColumn(CLASSE).setCellEditor(new DefaultCellEditor(Rubrique.getComboBox()));
		table.getColumnModel().getColumn(CLASSE).setMaxWidth(80);

		// la cloture
		table.getColumnModel().getColumn(CLOTURE).setMaxWidth(40);

		// le numero de compte
		table.getColumnModel().getColumn(NUM).setMaxWidth(180);

		// la bancabilite des rubriques
		table.getColumnModel().getColumn(BANK).setMaxWidth(40);

		// les soldes d'alarme
		table.getColumnModel().getColumn(MIN).setMaxWidth(70);
		table.getColumnModel().getColumn(MAX).setMaxWidth(70);
		table.getColumnModel().getColumn(MIN).setMinWidth(70);
		table.getColumnModel().getColumn(MAX).setMinWidth(70);

		// la description
		table.getColumnModel().getColumn(DESCRIPTION).setMaxWidth(200);
		MyRenderer mr2 = new MyRenderer(Font.PLAIN, JLabel.LEFT, null, null, null, sortedList, galdator);
		table.getColumnModel().getColumn(DESCRIPTION).setCellRenderer(mr2);

		// et on affecte les Renderer
		table.getColumnModel().getColumn(MIN).setCellRenderer(mr);
		table.getColumnModel().getColumn(MAX).setCellRenderer(mr);
		table.getColumnModel().getColumn(RUBRIQUE).setCellRenderer(mr1);

		return(table);
	}

	private void tableMouse()
	{
		galdator.rubPanel.resume();
		if (galdator.rubPanel.supprimerEnCours())  galdator.rubPanel.supprimerSuite();
		else if (galdator.rubPanel.deplacerEnCours())  galdator.rubPanel.deplacerSuite();
	}

	// methodes a implementer
	public Class<?> getColumnClass(int col)
	{
		switch (col)
		{
			case CLOTURE:
			case BANK:
				// Boolean columns are shown and edited as check boxes.
				return Boolean.class;
			default:
				return Object.class;
		}
	}

	// description
	public String getColumnName(int col)
	{
		// The HTML wrapper lets the <br> in TABLENAME break the header onto two lines.
		return("<html><center>"+TABLENAME[col]+"</center></html>");
	}

	// le nombre de rubriques affichees
	public int getRowCount()
	{	return(sortedList.size());}

	// le nomnbre de colonnes de la table
	public int getColumnCount()
	{	return(TABLENAME.length);}

	// la valeur de l'objet a la colonne et a la position ligne c.-a-d
	// on utilise toujours la liste triee
	public Object getValueAt(int row, int col)
	{
		Object o;
		Rubrique r;

		// After a computation limited to a period, the first cell read recomputes over all dates.
		// That sets lastPeriode to null, so later cells skip it.
		if (lastPeriode!=null) computeSolde();

		r = sortedList.get(row);
		o = null;

		try
		{
			switch (col)
			{
				case RUBRIQUE: o = r.getLib(); break;
				// getClasse is used as an index into Rubrique.CLASSE.
				case CLASSE: o = Rubrique.CLASSE[ r.getClasse() ]; break;
				case CLOTURE: o = r.isClot(); break;
				case MIN: o = r.min==null?"":r.min.getRound(); break;
				case MAX: o = r.max==null?"":r.max.getRound(); break;
				case BANK: o = r.isBank(); break;
				case NUM: o = r.getNum(); break;
				case DESCRIPTION: o = r.getDescription(); break;
			}
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		return(o);
	}

	// tout est editable, sauf une description chiffree sans la bonne cle
	public boolean isCellEditable(int row, int col)
	{
		if (col==DESCRIPTION) 
		{
			String v = sortedList.get(row).description;
			// Editability of a description: empty or plain text is always editable. Encrypted text
			// needs a key that passes the stored check, if there is one, and the key must not be
			// empty.
			if (v.length()==0) return(true);

			// si la description en claire, alors on edite encore
			if (!Util.isCrypt(v)) return(true);

			String cle = galdator.getCle();

			// si la clé n'est pas la bonne, non editable
			Mdp check = galdator.data.listMdp.getCheck();
			if (check!=null && !check.checkCle(cle)) return(false);

			// sinon si une clé est fournie => éditable, sinon non ...
			return(cle.length()>0);
		}
		return(true);
	}

	// edite la table
	public void setValueAt(Object value, int row, int col)
	{

		Rubrique r;
		String s;

		// controle global de la validite du changement
		if (value.equals(getValueAt(row, col))) return;

		r=sortedList.get(row);
		switch (col)
		{
			case RUBRIQUE:
				s=((String)value).trim().toUpperCase();

				// controle
				if (s.length()==0)
				{
					JOptionPane.showMessageDialog(galdator, "Vous n'avez pas indiqué de nom\nde rubrique !");
					return;
				}

				// tronque silencieusement + controle d'unicite
				if (s.length()>Rubrique.LIBMAX) s=s.substring(0, Rubrique.LIBMAX);
				if (getRubrique(s)!=null)
				{
					JOptionPane.showMessageDialog(galdator, 
						"Désolé, la rubrique \""+s+"\"\n"+
						"existe déjà !");
					return;
				}
				r.setLib(s);
				break;

			case CLASSE:
				r.setClasse(((String)value));
				// A class change refreshes the data view at once, and again below.
				galdator.data.resume();
				break;
			case CLOTURE: 
				r.setCloture(((Boolean)value).booleanValue()); 
				break;
			case MIN: 
				r.setMin(((String)value)); 
				break;
			case MAX: 
				r.setMax(((String)value)); 
				break;
			case BANK:
				r.setBank(((Boolean)value).booleanValue());
				break;
			case NUM: 
				r.setNum(((String)value).trim());
				break;
			case DESCRIPTION: 
				s = ((String)value).trim();
				r.setDescription(s);
				break;
		}
		// The row may move or vanish from sortedList after this, so row must not be reused.
		resume();
		galdator.data.resume();	
		galdator.setSaveMode(Galdator.MODIF);
	}	

	// memorisation des rubriques
	// - nombre de rubrique
	// - chaque rubrique une a une
	protected void memoBinary(Buf buf)
	{
		// Format: an integer count, then each rubrique in the current order of list.
		buf.memoInteger(size());
		Iterator <Rubrique> it;
		for (it=iterator(); it.hasNext(); ) it.next().memoBinary(buf);
	}

	// relecture
	protected void readBinary(Buf buf)
	{
		int i, n;
		Rubrique r;

		// The list is replaced, not appended to, with 100 free slots beyond n. Nothing is
		// re-sorted or displayed until resume is called.
		for (i=0, n=buf.readInteger(), list=new ArrayList <Rubrique> (n+100); i<n; i++)
		{
			r = new Rubrique(galdator);
			r.readBinary(buf);
			add(r);
		}
	}

	protected int sizeOf()
	{
		int n;
		Iterator <Rubrique> it;
		// The starting 4 accounts for the count written first by memoBinary.
		for (it=iterator(), n=4; it.hasNext();  n+=it.next().sizeOf());
		return(n);
	}
	// FIN DE LA CLASSE
}
