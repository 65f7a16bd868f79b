/*
 * Builds the rubrique management panel: a scrolled table taken from the shared rubrique list on
 * the left, and on the right an encryption key field with a "Nouvelle clé ?" button above the
 * Ajouter, Déplacer and Supprimer buttons. Moving and deleting take two steps: the button stores
 * the chosen rubrique in a pending field, and deplacerSuite or supprimerSuite later use the
 * currently selected row as the target. stopMode clears both pending fields. Key entry (decrypte),
 * key change (cryptePanel then recrypte) and the check Mdp kept in the mouvement-password list
 * work together through oldCle. resume sets which buttons are enabled from the pending delete, the
 * selection and the sort mode.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class RubPanel extends JPanel {
	private JButton ajouter,noyer,deplacer;
	/**
	 * Rubrique chosen by deplacer that is waiting for a target row; null when no move is pending.
	 */
	private Rubrique deplacerEnCours=null;
	/**
	 * Rubrique waiting for the rubrique that will take over its mouvements; while it is non-null,
	 * resume disables all three buttons.
	 */
	private Rubrique supprimerEnCours=null;
	/**
	 * Key the data was last decrypted or re-encrypted with; galdator.recrypte receives it as the
	 * old key.
	 */
	private String oldCle="";
	private JPasswordField cle;
	private JLabel labelCle;
	private JButton nouvelleCle;
	private Galdator galdator;
	
	/* ***** CONSTRUCTEUR ***** */
	public RubPanel(Galdator o) {
		galdator=o;
		setLayout(new BorderLayout());
		add(getTablePanel(), BorderLayout.CENTER);
		add(getControlPanel(), BorderLayout.EAST);
		setBorder(BorderFactory.createEmptyBorder(20,20,20,0));
		// Must run after getControlPanel, because resume enables and disables the buttons created
		// there.
		resume();
	}

	private JPanel getTablePanel() {
		JPanel p=new JPanel(new BorderLayout());	
		JScrollPane sc=new JScrollPane(galdator.data.listRub.createTable());
		p.add(sc,BorderLayout.CENTER);
		return p;
	}
	
    protected String getCle() {
      return cle.getText().trim();
    }

    protected void setCle(final String s) {
      cle.setText(s);
    }

    /**
     * Case-insensitive substring search on the RUBRIQUE column that wraps around. A flagNext of 0
     * starts again from the first row; 1 or -1 steps forward or back from the selected row.
     * Example with 5 rows, row 4 selected and flagNext 1: rows 0, 1, 2, 3 and then 4 itself are
     * tested.
     */
    protected boolean selectionne(String s,int flagNext) {
      s = s.toLowerCase();
      int sel=galdator.data.listRub.table.getSelectedRow();
      int sens=flagNext;
      // With no selected row, getSelectedRow returns -1, so flagNext 1 starts at row 0 and
      // flagNext -1 wraps to row n-1.
      if (flagNext == 0) { sel=-1; sens=1; }
      int n=galdator.data.listRub.table.getRowCount();
      // Exactly n steps, so each row is tested once and the starting row is tested last.
      for(int i=0; i<n;i++){
        sel += sens;
        if (sel == n) sel=0;
        else if (sel <  0) sel=n-1;
        String val=(String)galdator.data.listRub.getValueAt(sel,ListRub.RUBRIQUE);
        if (val.toLowerCase().indexOf(s) >= 0) {
          galdator.data.listRub.table.setRowSelectionInterval(sel,sel);
          showCurrentSelection();
          return true;
        }
      }
      return false;
    }

    protected void unselectionne() {
      galdator.data.listRub.table.getSelectionModel().clearSelection();
    }


    /**
     * Runs the scroll later through invokeLater instead of inside the call that changed the
     * selection.
     */
    Runnable doScroll = new Runnable() {
          public void run() { 	
            showCurrentSelectionSuite();
          }
    };

    protected void showCurrentSelection() {
        try {
          // invokeLater queues doScroll on the event dispatch thread, so the scroll happens after
          // the current event has been handled.
          SwingUtilities.invokeLater(doScroll);
        }
        catch (Exception e) {}
    }

    private void showCurrentSelectionSuite() {
      int sel=galdator.data.listRub.table.getSelectedRow();
      if (sel >= 0) {
        // scrollRectToVisible on the table asks the enclosing JScrollPane to bring the selected
        // row's first cell into view.
        galdator.data.listRub.table.scrollRectToVisible(galdator.data.listRub.table.getCellRect(sel,0,true));
      }
    }

	/**
	 * Opens a separate window to set a new key. Valider requires both fields to match; a non-empty
	 * key must also pass Util.crypteCleOk, while an empty key skips that test. On any failure both
	 * fields are cleared and the window stays open. Otherwise the window closes once the data has
	 * been re-encrypted.
	 */
	private void cryptePanel() {
		final JFrame f=new JFrame("Chiffrement");
		JPanel p=(JPanel)f.getContentPane();
		p.setLayout(new BorderLayout(5,5));
		p.add(new JLabel("<html><center>Le chiffrement consiste à rendre innaccessible<br>"+
				"le champ \"<i>Description</i>\" de vos rubriques<br>"+
				"à toute personne qui ne dispose pas de la bonne clé de chiffrement.<br><br>"+
				"Veuillez saisir votre nouvelle clé de chiffrement<br>"+
				"ainsi que la confirmation de cette clé<br>"+
				"puis appuyez sur le bouton <b>Valider</b><br> <br></center></html>",JLabel.CENTER),
				BorderLayout.NORTH);
		JPanel p1=new JPanel(new GridLayout(2,2,5,5));
		p1.add(new JLabel("Clé de chiffrement",JLabel.RIGHT));
		final JPasswordField cle;
		p1.add(cle=new JPasswordField(8));
		p1.add(new JLabel("Confirmation",JLabel.RIGHT));
		final JPasswordField cleb;
		p1.add(cleb=new JPasswordField(8));
		p.add(p1,BorderLayout.CENTER);
		JButton b=new JButton("Valider");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String c1=cle.getText();
				String c2=cleb.getText();
				if (!c1.equals(c2)) {
					JOptionPane.showMessageDialog(f, "Les deux clés ne correspondent pas");
					cle.setText("");
					cleb.setText("");
					return;
				}
				if (c1.length()>0 && !Util.crypteCleOk(c1)) {
					cle.setText("");
					cleb.setText("");
					JOptionPane.showMessageDialog(f, "Clé trop courte !");
					return;
				}
				try {
					// A check Mdp is built from the new key and stored before recrypte runs, so
					// decrypte can test later keys against it; an exception here means the key is
					// rejected.
					Mdp check=new Mdp(galdator,c1);
					galdator.data.listMdp.setCheck(check);
				} catch(Exception e1) {
					e1.printStackTrace();
					cle.setText("");
					cleb.setText("");
					JOptionPane.showMessageDialog(f, "Clé invalide - réeessayez");
					return;
				}
				recrypte(c1);
				f.dispose();
			}
		});
		JButton b1=new JButton("Annuler");
		b1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				f.dispose();
			}
		});
		JPanel p2=new JPanel();
		p2.add(b);
		p2.add(b1);
		p.add(p2,BorderLayout.SOUTH);
		p.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		f.pack();
		// Centres the window on the main frame: main x plus half the main width minus half this
		// window's width, and the same for y.
		f.setLocation(galdator.getLocation().x+galdator.getWidth()/2-f.getWidth()/2,
		galdator.getLocation().y+galdator.getHeight()/2-f.getHeight()/2);
		f.setVisible(true);
	}

	private JPanel getControlPanel() {
		GridBagConstraints c=new GridBagConstraints();
		c.gridy=0; c.gridx=0;
		JPanel p=new JPanel(new GridBagLayout());
		Galdator.inPanel(p,c,null);
		labelCle=new JLabel("<html>Clé de<br>chiffrement :</html>");
		Galdator.inPanel(p,c,labelCle,1,true);
		cle=new JPasswordField(8);
		// Pressing Enter in the key field tries the typed key at once through setEnable.
		cle.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_ENTER) {
					setEnable();
				}
			}
		});
		Galdator.inPanel(p,c,cle,0,true);
		nouvelleCle=new JButton("Nouvelle clé ?");
		nouvelleCle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cryptePanel();
			}
		});
		nouvelleCle.setMargin(new Insets(0,0,0,0));
		Galdator.inPanel(p,c,nouvelleCle,1,true);
		Galdator.inPanel(p,c,null);
		Galdator.inPanel(p,c,null);
		JButton b;
		ajouter=b=new JButton("   Ajouter   ");
		b.setToolTipText("Créer une nouvelle rubrique");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ajouter();
			}
		});
		Galdator.inPanel(p, c, b, 2, true);
		deplacer=b=new JButton("  Déplacer ");
		b.setToolTipText("<html>Modifier l'ordre d'apparition<br>de la rubrique sélectionnée</html>");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deplacer();
			}
		});
		Galdator.inPanel(p, c, b, 2, true);
		noyer=b=new JButton("Supprimer");
		b.setToolTipText("Supprimer la rubrique sélectionnée");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				noyer();
			}
		});
		Galdator.inPanel(p, c, b, 2, true);
		return p;
	}
	
	/**
	 * Tries the current key, then enables "Nouvelle clé ?" only when galdator.hasCle() is true.
	 */
	protected void setEnable() {
		decrypte();
		nouvelleCle.setEnabled(galdator.hasCle());
	}
		
	private void recrypte(String cle) {
		galdator.recrypte(oldCle,cle);
		// Records the new key so that the next change or decryption starts from it.
		oldCle=cle;
		setEnable();
	}
	
	/**
	 * An empty key skips verification, and so does a missing check Mdp. A key the check rejects
	 * clears the field, shows an error and leaves oldCle unchanged. An accepted key is stored in
	 * oldCle, echoed in the field, and the table is redrawn so the Description column shows with
	 * the new key.
	 */
	private void decrypte() {
		String c=galdator.getCle();
		if (c.length()>0) {
			Mdp check=galdator.data.listMdp.getCheck();
			if (check!=null) {
				if (!check.checkCle(c)) {
					cle.setText("");
					JOptionPane.showMessageDialog(galdator,"Mauvaise clé. Veuillez ré-essayer !");
					return;
				}
			}
		}
		oldCle=c;
		cle.setText(c);
		galdator.data.listRub.fireTableDataChanged();
	}

	
	private void ajouter() {
		new NouvelleRub(galdator);		
	}
	
	/**
	 * First step of a move. It needs a selected row, and the row index is used directly as an
	 * index into sortedList.
	 */
	private void deplacer() {
		int n=galdator.data.listRub.table.getSelectedRow();
		if (n<0) return;
		Rubrique r=galdator.data.listRub.sortedList.get(n);
		JOptionPane.showMessageDialog(this,
			"Cliquez sur la rubrique qui doit précéder\nla rubrique \""+r.getLib()+"\"");
		deplacerEnCours=r;
	}
	
	/**
	 * Second step of a move: confirms it, then shifts the ordre values between the moved rubrique
	 * (deb) and the target (fin) so the moved one ends just below the target.
	 */
	protected void deplacerSuite() {
		ListRub list=galdator.data.listRub;
		int n=list.table.getSelectedRow();
		if (n<0) return;
		Rubrique t=list.sortedList.get(n);
		if (JOptionPane.showConfirmDialog(this,
		"Voulez-vous réellement déplacer\n"+
		"la rubrique \""+deplacerEnCours.getLib()+"\" sous \n"+
		"la rubrique \""+t.getLib()+"\" ?","",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
			deplacerEnCours=null;
			return;
		}
		int deb=list.sortedList.indexOf(deplacerEnCours);
		int fin=list.sortedList.indexOf(t);
		// Moving down, e.g. ordre 10,20,30,40 with deb 0 and fin 2: y is 30, row 2 takes 20, row 1
		// takes 10 and row 0 takes 30. The new order is B,C,A,D.
		if (deb<fin) {
			int y=list.sortedList.get(fin).getOrdre();
			for(int i=fin; i>deb;i--) {
				t=list.sortedList.get(i);
				t.setOrdre(list.sortedList.get(i-1).getOrdre());
			}
			t=list.sortedList.get(deb);
			t.setOrdre(y);
		} else if (deb>fin) {
			fin++;	// sous la cible, et non à sa place
			int y=list.sortedList.get(fin).getOrdre();
			for(int i=fin; i<deb;i++) {
				t=list.sortedList.get(i);
				t.setOrdre(list.sortedList.get(i+1).getOrdre());
			}
			t=list.sortedList.get(deb);
			t.setOrdre(y);
		}
		deplacerEnCours=null;
		list.resume();
		galdator.setSaveMode(Galdator.MODIF);
	}
	
	/**
	 * Searches mouvements (stopping at the first hit) and virements for the rubrique on either the
	 * debit or credit side. An unused rubrique is removed at once. A used one becomes pending only
	 * after the user confirms.
	 */
	private void noyer() {
		ListRub list=galdator.data.listRub;
		int n=list.table.getSelectedRow();
		if (n<0) return;
		Rubrique r=list.sortedList.get(n);
		Iterator<Mouvement> it=galdator.data.listMouv.iterator();
		boolean trouve=false;
		while(it.hasNext()) {
			Mouvement m=it.next();
			if (r==m.getDeb() || r==m.getCred()) {
				trouve=true;
				break;
			}
		}
		for (Virement v : galdator.data.listVir.list) if (r==v.getDeb() || r==v.getCred()) trouve=true;
		if (trouve) {
			if (JOptionPane.showConfirmDialog(this,
				"La rubrique \""+r.getLib()+"\" n'est pas vide !\n"+
				"Vous allez devoir cliquer sur une rubrique\n"+
				"qui recevra ses mouvements.\n \n"+
				"Poursuivre ?","",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
					supprimerEnCours=null;
					return;
			}
			supprimerEnCours=r;
			System.out.println("Je dois supprimer la rubrique "+r.getLib());
		} else { supprimer(r); galdator.setSaveMode(Galdator.MODIF); }
	}
	
	/**
	 * Ignores a click on the pending rubrique itself and keeps waiting. Once confirmed, both sides
	 * of every mouvement and virement that point to the pending rubrique are moved to the target,
	 * then the pending rubrique is removed. A mouvement between the two ends with the target on
	 * both sides.
	 */
	protected void supprimerSuite() {
		ListRub list=galdator.data.listRub;
		int n=list.table.getSelectedRow();
		if (n<0) return;
		Rubrique t=list.sortedList.get(n);
		if (t==supprimerEnCours) return;	// attend la rubrique qui recevra ses mouvements
	
		if (JOptionPane.showConfirmDialog(this,
			"Voulez-vous réellement fusionner\n"+
			"la rubrique \""+supprimerEnCours.getLib()+"\" dans \""+t.getLib()+"\" ?","",
			JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
				supprimerEnCours=null;
				return;
		}
		Iterator<Mouvement> it=galdator.data.listMouv.iterator();
		while(it.hasNext()) {
			Mouvement m=it.next();
			if (supprimerEnCours==m.getDeb()) m.setDeb(t);
			if (supprimerEnCours==m.getCred()) m.setCred(t);
		}
		for (Virement v : galdator.data.listVir.list) {
			if (supprimerEnCours==v.getDeb()) v.setDeb(t);
			if (supprimerEnCours==v.getCred()) v.setCred(t);
		}
		supprimer(supprimerEnCours);
		supprimerEnCours=null;
		galdator.setSaveMode(Galdator.MODIF);
	}
	
	private void supprimer(Rubrique r) {
		// Removes the rubrique from the full list rather than sortedList, then resume is called on
		// the list.
		galdator.data.listRub.list.remove(r);
		galdator.data.listRub.resume();
	}

	protected boolean supprimerEnCours() {
		if (supprimerEnCours!=null) return true;
		else return false;
	}
	
	protected boolean deplacerEnCours() {
		if (deplacerEnCours!=null) return true;
		else return false;
	}
	
	/**
	 * Cancels a pending move or delete without changing any data.
	 */
	protected void stopMode() {
		supprimerEnCours=null;
		deplacerEnCours=null;
	}
	
	/**
	 * A pending move does not disable any button; only a pending delete does. Otherwise Ajouter is
	 * always enabled and Supprimer needs a selected row. Déplacer also requires the list's sort
	 * mode to be Rubrique.DEFAUT.
	 */
	protected void resume() {
		if (supprimerEnCours()) {
			ajouter.setEnabled(false);
			noyer.setEnabled(false);
			deplacer.setEnabled(false);			
		} else {
			ajouter.setEnabled(true);
			if (galdator.data.listRub.table.getSelectedRow()<0) {
				noyer.setEnabled(false);
				deplacer.setEnabled(false);			
			} else {
				noyer.setEnabled(true);
				deplacer.setEnabled(galdator.data.listRub.getModeTri()==Rubrique.DEFAUT);			
			}			
		}		
	}

    /**
     * Shows fixed help text in a modal dialog over this panel.
     */
    protected void help() {
      JOptionPane.showMessageDialog(this,
        "Vous êtes dans le formulaire de gestion des rubriques.\n"+
        "\n"+
        "Les rubriques sont de 4 catégories :\n"+
        ". Les BIENS : cpt courant, liquide, livret...\n"+
        ". Les DEPENSES : alimentaire, habillement, transport...\n"+
        ". Les GAINS : employeur, allocations...\n"+
        ". Les ENCOURS : sécu, prêts, avance...\n"+
        "\n"+
        "L'ordre d'apparition par défaut des rubriques peut être modifié\n"+
        "en utilisant le bouton \"Déplacer\".\n"+
        "La suppression d'une rubrique peut se faire via la transposition\n"+
        "de tous ses mouvements dans une autre rubrique.\n"+
        "\n"+
        "La clôture d'une rubrique consiste à suspendre son affichage\n"+
        "dans les analyses. Il est possible d'afficher temporairement les rubriques\n"+
        "clôturées via le sélecteur \"Toutes rubriques\" en bas à droite de l'écran.\n"+
        "Une rubrique clôturée peut être déclôturée si besoin est.\n"+
        "\n"+
        "Les colonnes \"Min\" et \"Max\" permettent de contrôler les seuils d'alertes associés\n"+
        "à la rubrique. Les soldes apparaîtront en rouge en cas de dépassement.\n"+
        "Dans le cas de rubriques de DEPENSES ou de GAINS, ces seuils concernent\n"+
        "la moyenne mensuelle et non pas le solde total.\n"+
        "\n"+
        "La colonne \"Bancaire\" permet d'indiquer les rubriques associées à un compte\n"+
        "bancaire. Ces rubriques peuvent afficher simultanément deux soldes, l'un correspondant\n"+
        "aux mouvements saisies, et l'autre aux mouvements enregistrés par la banque.\n"+
        "\n"+
        "La colonne \"Description\" permet de saisir entre autres les numéros de comptes\n"+
        "bancaires et différents codes sachant que cette colonne peut être cryptée\n"+
        "via une clé saisie dans la marge droite. Attention il n'y aucune possibilité\n"+
        "de décrypter cette colonne si vous ne vous souvenez plus de votre clé.");
    }
}
