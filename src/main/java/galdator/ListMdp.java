package galdator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Classe pour la liste des mots de passe avec gestion des fonctions de table
 * du panel de saisie
 * */
public final class ListMdp extends AbstractTableModel
{
/**
 * Column indices follow the order of TABLENAME; getValueAt, setValueAt and the width and renderer
 * setup all rely on this order.
 */
static final int SERVICE = 0;
static final int COMPTE  = SERVICE + 1;
static final int MOTDEPASSE  = COMPTE + 1;
static final int INFO  = MOTDEPASSE + 1;

/**
 * Nom des champs pour la table
 * */
static final String [] TABLENAME = new String [] {"Service", "Compte", "Mot de passe", "Information"};


/**
 * liste de tous les mots de passe
 * */
protected ArrayList <Mdp> list;


/**
 * Taille par défaut
 * */
private int capacity;


/**
 * table pour l'affichage
 * */
protected JTable table;


/**
 * reférence à la classe principale
 * */
private Galdator galdator;


 // consctruction
protected ListMdp(Galdator galdator)
   { this(galdator, 15); }


protected ListMdp(Galdator galdator, int cap)
   { this.galdator = galdator;
     capacity     = cap;
     list         = new ArrayList<Mdp>(capacity);
   }




/**
 * itérateur sur la liste
 * */
protected Iterator<Mdp> iterator()
   { return list.iterator(); }



/**
 * retourne le nombre d'éléments
 * */
protected int size()
   { return list.size(); }


  // retourne la table graphique
protected JTable getTable()
   { return table; }


  // ajoute un mdp
protected void add(Mdp m)
   { list.add(m); }



/**
 * Teste si le premier mot de passe renseigné est déchiffrable avec la clé courante
 * */
protected boolean isDecrypted()
  { for (Iterator<Mdp> it=iterator(); it.hasNext(); )
       { Mdp r = it.next();
         // Entries with no password are skipped; if none has one, the result is false.
         if (r.mdp==null || r.mdp.length()==0)
         	continue;

         // Only the first entry with a password decides: a value stored in clear counts as
         // readable.
         if (!Util.isCrypt(r.mdp))
         	return true;

         // A wrong key shows up as an exception from decrypte; the decrypted text itself is
         // discarded.
         try
          { Util.decrypte(r.mdp, galdator.getCle());
          }
         catch(Exception e)
          { return false; }

         return true;
       }
    return false;
   }



/**
 * The check entry is always kept at index 0, so it is replaced rather than added a second time.
 */
protected void setCheck(Mdp check)
  { if (hasCheck())
	   list.set(0, check);
	else
	   list.add(0, check);
   }


protected Mdp getCheck()
   { if (!hasCheck())
   	  return null;

     return list.get(0);
   }


/**
 * Retourne true s'il y a un élément de controle de mot de passe
 * */
protected boolean hasCheck()
   { if (list.size()>0 && list.get(0).isCheck())
        return true;
     return false;
   }


/**
 * Appelé lors d'un changement de clé de décyptage
 * On parcours la liste et on décode les éléments crypté
 * On ne crypte rien s'il n'ya pas nouveau mot de passe
 * */
protected void recode(String oldCle, String cle)
  { boolean newCle = (cle.length()>0);
    // An empty key means "no key": with no old key nothing is decrypted, and with no new key
    // values stay in clear.
    boolean oCle   = (oldCle.length()>0);

    for (Iterator<Mdp> it=iterator(); it.hasNext(); )
       { Mdp r = it.next();

         try
          { if (r.isCheck())
         	 { r.setCle(cle);
         	   continue;
         	 }


            // A field is decrypted only if it is currently encrypted, so a clear value is simply
            // encrypted with the new key.
            if (r.compte!=null && r.compte.length()>0)
              { if (oCle && Util.isCrypt(r.compte))
              	   r.compte = Util.decrypte(r.compte, oldCle);

                if (newCle)
                   r.compte = Util.crypte(r.compte, cle);
              }

            if (r.mdp!=null && r.mdp.length()>0)
              { if (oCle && Util.isCrypt(r.mdp))
              	   r.mdp = Util.decrypte(r.mdp, oldCle);

                if (newCle)
                   r.mdp = Util.crypte(r.mdp, cle);
              }

            if (r.info!=null && r.info.length()>0)
              { if (oCle && Util.isCrypt(r.info))
              	   r.info = Util.decrypte(r.info, oldCle);

                if (newCle)
                   r.info = Util.crypte(r.info, cle);
              }
          }
         catch(Exception e)
          {e.printStackTrace();
           // A failure leaves the rest of this entry unchanged, and the loop goes on with the next
           // entries.
           JOptionPane.showMessageDialog(galdator, "Problème au changement de clé. Veuillez quitter sans sauvegarder");
          }
       }

    // The data is marked modified even when some entries failed.
    galdator.setSaveMode(Galdator.MODIF);
   }



protected void sort()
   { Collections.sort(list, Mdp.getComparator()); }


  /**
  * renvoi le mdp à une position
  * */
 protected Mdp get(int i)
    { return list.get(i); }


  /**
  * renvoi le mdp correspondant au service
  * */
 protected Mdp getMdp(String s)
    { if (s==null) return null;
      // The first entry whose service matches wins.
      Mdp r = null;
      int n = list.size();
      for (int i=0; i<n; i++)
          { r = list.get(i);
            if (s.equals(r.getService())) return r;
          }
      return null;
    }


/**
 * invokeLater runs the scroll after the events already queued, so the table has updated its rows
 * first.
 */
Runnable doScroll = new Runnable()
  { public void run() { showCurrentSelectionSuite(); }};


protected void showCurrentSelection()
   { try { SwingUtilities.invokeLater(doScroll); }
     catch (Exception e) {}
   }


private void showCurrentSelectionSuite()
   { int sel = table.getSelectedRow();
     if (sel>=0)
       table.scrollRectToVisible(table.getCellRect(sel, 0, true));
     else
       showLastRow();
   }


/**
 * montre la derniere ligne
 * */
protected void showLastRow()
   { int shift = hasCheck()? 1 : 0;
     // The check entry is hidden, so the last visible row is size-1-shift; for 5 entries with a
     // check entry, that is row 3.
     table.scrollRectToVisible(table.getCellRect(list.size()-1-shift, 0, true));
   }


 /**
  * MaJ de l'affichage
  * */
 protected void resume()
  { // annule une saisie en cours, s'il y en a une
      // Cancel any edit before sorting, because the sort can move another entry under the row
      // being edited.
      galdator.data.getTable().editingCanceled(new ChangeEvent(this));

    // tri et affichage
      sort();
      fireTableDataChanged();
    }


/**
 * appel de la table
 * */
protected JTable createTable()
   { // table
       table = new JTable(this);

     // évite le problème de ne pas accepter la fin d'une saisie sur perte de focus
       table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

     // Une seule selection
       table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

     // taille defaut
       table.setPreferredScrollableViewportSize(new Dimension(680, 360));

     // gestionnaire de mouse click
       table.addMouseListener (new MouseAdapter()
            { public void mouseReleased (MouseEvent e)
			  	{ tableMouse(); }
              });

     // renderers
       table.getColumnModel().getColumn(SERVICE).setMaxWidth(160);
       // Minimum and maximum are equal, so these columns keep a fixed width and INFO takes the
       // remaining space.
       table.getColumnModel().getColumn(SERVICE).setMinWidth(160);

       table.getColumnModel().getColumn(COMPTE).setMaxWidth(160);
       table.getColumnModel().getColumn(COMPTE).setMinWidth(160);

       table.getColumnModel().getColumn(MOTDEPASSE).setMaxWidth(120);
       table.getColumnModel().getColumn(MOTDEPASSE).setMinWidth(120);

     // renderer pour cacher les valeurs chiffrées
       MyRenderer mr = new MyRenderer(Font.PLAIN, JLabel.LEFT, null, null, this, null, galdator);

       // SERVICE keeps the default renderer; only the columns that can be encrypted are masked.
       table.getColumnModel().getColumn(COMPTE).setCellRenderer(mr);
       table.getColumnModel().getColumn(MOTDEPASSE).setCellRenderer(mr);
       table.getColumnModel().getColumn(INFO).setCellRenderer(mr);

       return table;
     }




  private void tableMouse()
     { // force un resume afin de pouvoir déplacer l'element
       galdator.mdpPanel.resume();

       // si un déplacement est en cours, on le poursuit
       if (galdator.mdpPanel.deplacerEnCours())
    	   { galdator.mdpPanel.deplacerSuite();
    	   }
      }






/*
  TableModel
*/
/**
 * renvoi la classe d'un element
 * */
public Class <? extends Object> getColumnClass(int col)
  { return Object.class; }


/**
 * nom descriptif pour la colonne
 * */
public String getColumnName(int col)
   { return "<html><center>"+TABLENAME[col]+"</center></html>"; }


/**
 * nombre de ligne
 * */
public int getRowCount()
  { return list.size() - (hasCheck()? 1:0); }


/**
 * nombre de colonnes
 * */
public int getColumnCount()
  { return TABLENAME.length; }


/**
 * retourne l'objet à une position
 * */
public Object getValueAt(int row, int col)
   { if (hasCheck()) row++;
     // row was shifted by one above so that the hidden check entry at index 0 is skipped.
     Mdp r = list.get(row);
     Object o = null;

     try { switch (col)
             { case SERVICE     : o = r.getService(); break;
               case COMPTE      : o = r.getCompte(); break;
               case MOTDEPASSE  : o = r.getMdp(); break;
               case INFO        : o = r.getInfo(); break;
             }
         } catch (Exception e) { System.out.println(e); }

     return o;
    }


 /**
  * retourne true si une colonne peut être modifiée
 */
public boolean isCellEditable(int row, int col)
  { if (hasCheck()) row++;
  	// si ce n'est pas une colonne chiffrée, alors c'est ok
    if (col!=COMPTE && col!=MOTDEPASSE && col!=INFO)
    	return true;

    // teste si la valeur est déjà en place
    String v = (col==COMPTE)? list.get(row).compte: (col==MOTDEPASSE)? list.get(row).mdp: list.get(row).info;
    // An empty value means a new entry, which can be typed only when a key is set.
    if (v.length()==0) // ajout d'un element
    	return galdator.hasCle();

    // récupère la clé de cryptage
    String cle = galdator.getCle();

    // test de controle de clé
    Mdp check = getCheck();
    // If the key does not match the check entry, encrypted columns stay read-only.
    if (check!=null && !check.checkCle(cle))
    	return false;

     if (cle.length()>0) return true;
      else               return false;
 }


 /**
  * modifie une case de la table
  * */
public void setValueAt(Object value, int row, int col)
   { if (hasCheck()) row++;
	  // MaJ de l'ojet
     Mdp r = list.get(row);
     // Values are cast to String and trimmed; an unknown column changes nothing but still
     // refreshes.
     switch (col)
       { case SERVICE   : r.setService(((String)value).trim()); break;
         case COMPTE    : r.setCompte(((String)value).trim()); break;
         case MOTDEPASSE: r.setMdp(((String)value).trim()); break;
         case INFO      : r.setInfo(((String)value).trim()); break;
       }

     // actualise l'affichage
     resume();
     // Both views are refreshed, and the file is marked modified.
     galdator.data.resume();
     galdator.setSaveMode(Galdator.MODIF);
   }






/*
 sérialisation
*/
/**
 * creation d'un buffer binaire d'export
 * */
protected void memoBinary(Buf buf)
  {  buf.memoInteger(this.size());
     // The count includes the check entry, and readBinary reads it back as an ordinary entry.
     for (Iterator<Mdp> it=iterator(); it.hasNext(); )
         it.next().memoBinary(buf);
  }



/**
 * import d'un buffer binaire
 * */
protected void readBinary(Buf buf)
   { int n = buf.readInteger();
     // This replaces the whole list; entries are added in stream order and are not sorted.
     list  = new ArrayList <Mdp> (n+100);
     for (int i=0; i<n; i++)
       { Mdp r = new Mdp(galdator);
         r.readBinary(buf);
         add(r);
       }
   }


/**
 * Taille utilisée pour la sauvegarde
 * */
protected int sizeOf()
   { int m = 4;
     // The initial 4 is the count written first by memoBinary.
     for (Iterator<Mdp> it=iterator(); it.hasNext(); )
          m += it.next().sizeOf();
     return m;
     }
}
