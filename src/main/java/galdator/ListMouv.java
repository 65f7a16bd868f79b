package galdator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Classe encapsulant une ArrayList pour pouvoir y adjoindre des méthodes
 * spécialisées 
 * */
public final class ListMouv {

  /**
   * Compteur de l'ordre d'enregistrement des mouvements
   * */
  private static int ORDRE = 0;
  
  /**
   * Le nombre minimum/maximum de jour correspondant aux mouvements
   * Calculé à chaque ajout d'un element
   * */
  private long nbjourMin,
               nbjourMax;
  
  /**
   * liste de tous les mouvements
   * */
  protected ArrayList <Mouvement> list;
  

  /**
   * Taille par défaut
   * */
  private int capacity;
  

  
  
  /**
   * reférence à la classe principale
   * */
  private Galdator galdator;
  

   // consctruction
  protected ListMouv(Galdator galdator)
     { this(galdator, 1000); }


  protected ListMouv(Galdator galdator, int cap)
     { this.galdator = galdator;           
       capacity     = cap;
       list         = new ArrayList<Mouvement>(capacity);  
       nbjourMax = nbjourMin = MyDate.getToday();
     }
  

  /**
   * itérateur sur la liste
   * */
  protected Iterator<Mouvement> iterator()
     { return list.iterator(); }


  
  /**
   * retourne le nombre d'éléments
   * */
  protected int size()
     { return list.size(); }



  /**
   * retour le nb de jour du + ancien
   * */
  protected long getNbjourMin()
     { return nbjourMin; }



  /**
   * retour le nb de jour du + recent
   * */
  protected long getNbjourMax()
     { return nbjourMax; }



  /**
   * ajout simple
   * */
  protected void add(Mouvement o) 
     { add(o, null); }
  
  
  
  /**
   * ajout classique non import
   * */
  protected void add(Mouvement m, Mouvement m1)
     { int ordre = ORDRE,
           pos   = -1;
    
       // Inserting after m1: every movement ordered after m1 moves up by one. For example, if m1
       // has 4, then 5 and 6 become 6 and 7, and m takes 5.
       if (m1!=null)
         { for (int i=0; i<list.size(); i++)
             { Mouvement ma = list.get(i);
               // If m1 is not in the list, pos stays -1 and m is appended.
               if (ma==m1) pos = i+1;
               if (ma.ordre > m1.ordre) ma.ordre++;
             }    
           ordre = m1.ordre + 1;
         }
     
       m.setOrdre(ordre);
       // The shared counter advances even when m takes an order after m1.
       ORDRE++;
     
     // mini et maxi du nb de jours des mouvements
       long nbjour = m.getNbjour();
       // The first element replaces the "today" bounds set by the constructor or readBinary.
       if (list.size()==0)
          nbjourMax = nbjourMin = nbjour;
       else
       if (nbjour > nbjourMax)
          nbjourMax = nbjour;
       else 
       if (nbjour < nbjourMin)
          nbjourMin = nbjour;

       // indique la necessité de recalculer les soldes
       galdator.data.listRub.unvalidateSolde();
       
       if (pos==-1) list.add(m);
         else list.add(pos, m);
    }
  
  
  /**
   * ajout particulier d'un mouvement dans la fusion
   * */
  protected void addImport(Mouvement m)
     { m.setImport(true);
       // The import flag is set before add, so annuleImport and the save can tell this movement
       // apart.
       add(m);
     }
  
  
  /**
   * retourne true si le mouvement est deja dans la liste
   * */
  protected boolean contains(Mouvement m)
     { for (Iterator<Mouvement> it=list.iterator(); it.hasNext();)
      	 { Mouvement m1 = it.next();
           if (m.equals(m1)) return true;
      	 }
       return false;
     }
     

  /**
   * supprime un mouvement
   * */
  protected void remove(Mouvement m)
     { // indique la necessité de recalculer les soldes
    	 galdator.data.listRub.unvalidateSolde();  
    	 list.remove(m);
    	 // The partner's back-link is cleared so that it no longer points to the removed movement.
    	 if (m.mouvLnk!=null)
    	    m.mouvLnk.mouvLnk = null;
     }
     
     
  
  /**
   * supprime tous les mouv insere par un import
   * */
  protected void annuleImport()
     { ArrayList <Mouvement> a = new ArrayList <Mouvement> (list.size());
       for (Mouvement m : list)
       	   { if (!m.isImport())
       		 	a.add(m);
       	 
       	     // Links are cleared on the kept movements too, since their imported partners are
       	     // gone.
       	     m.mouvLnk = null;
       	   }
       list = a;
       
       // indique la necessité de recalculer les soldes
       galdator.data.listRub.unvalidateSolde();   
     }

  
 
  /**
   * valide les mouv importé, on enleve les liens
   * */
  protected void valideImport()
     { ArrayList <Mouvement> a = new ArrayList <Mouvement> (list.size());
       for (Mouvement m : list)
       	 { if (m.isLinked())
       	     { // si modifié, on met les sources a jour, l'element lié n'est pas conservé
       		   // A linked movement passes its mark, amount and label to its partner and is not
       		   // kept.
       		   m.mouvLnk.setMarq(m.isMarq());
       	       if (!m.getRealMontant().equals(m.mouvLnk.getRealMontant()))
        		 m.mouvLnk.setMontant(m.getRealMontant());     
        	   // The label is appended only if it is not already at the end, e.g. "Loyer" with
        	   // "Mars" gives "Loyer - Mars".
        	   if (!m.mouvLnk.getLib().endsWith(m.getLib()))
        	 	 m.mouvLnk.setLib(m.mouvLnk.getLib()+" - "+m.getLib());
       	     }
       	   else
       	     { // sans lien, l'element devient un mouvement normal
       		   m.mouvLnk = null;
       		   m.setImport(false);
       		   a.add(m);
       	     }
       	 }
       list = a;
 
       // indique la necessité de recalculer les soldes
       galdator.data.listRub.unvalidateSolde();
      }

  
  
  
  
  
  
  
  
  
  
 /*
   sérialisation
 */
  /**
   * creation d'un buffer binaire d'export
   * */
  protected void memoBinary(Buf buf)
    {  // on calcule le nb d'elements non importés
    	// Imported movements are never saved; the count must match the number of records written
    	// below.
    	int n = 0;
       for (Iterator<Mouvement> it=iterator(); it.hasNext(); )
    	 { Mouvement m = it.next();
    	   if (m.isImport())
    		   continue;
    	   n++;
    	 }
       // memorisation du nb d'élément
       buf.memoInteger(n);
       for (Iterator<Mouvement> it=iterator(); it.hasNext(); )
    	 { Mouvement m = it.next();
    	   if (m.isImport())
  		     continue;
    	   m.memoBinary(buf);
    	 }
    }
  
  
  
 /**
   * import d'un buffer binaire
   * */
  protected void readBinary(Buf buf)
     { int n = buf.readInteger();
       list  = new ArrayList <Mouvement> (n+100);
       // The bounds are reset here, then set again from the first movement by add.
       nbjourMax = nbjourMin = MyDate.getToday();
       for (int i=0; i<n; i++)
         { Mouvement m = new Mouvement();
           m.readBinary(buf);
           // add gives each loaded movement a new order from the shared counter, in stream order.
           add(m);
         }
     }
  
  
  /**
   * Taille utilisée pour la sauvegarde
   * */
  protected int sizeOf()
     { int t = 4;
       // The initial 4 is the count; imported movements are left out, as in memoBinary.
       for (Iterator<Mouvement> it=iterator(); it.hasNext(); )
    	 { Mouvement m = it.next();
    	   if (m.isImport()) continue;
    	   t += m.sizeOf();
    	 }
    	 
       return t;
     }
  }
