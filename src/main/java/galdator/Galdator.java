package galdator;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  <B>Description :</b> Prise en compte des demandes d'action de l'utilisateur,
 *     coordination des tâches et centralisation des structures de donnés.
 **/

public final class Galdator extends JFrame implements ClipboardOwner,
						     Runnable,ChangeListener {

   /**
    * BINVERSION must change whenever the layout of the binary data changes. Older binary files are
    * then ignored and read back from the text file.
    */
   static final String DATAFILE = "Galdator.txt";	// Fichier de données ASCII
   static final String DATABIN  = "Galdator.bin";	// Fichier de données binaire
   static final String VERSION  = "v8.05";	// Nom de la version
   static final String COPYRIGHT= "par Paul Martin";
						// Le nom de l'auteur ;-)
   static final byte [] BINVERSION = { 'P','F','1','1'};
   						// Indicatif du binaire
     
   
   // Types d'onglets possibles
   protected static final int AJOUT       = 0;
   /**
    * These indices must match the order of the tabbedPane.add calls in jbInit, because the tab
    * index is compared with them everywhere.
    */
   protected static final int SOLDE       = 1;
   protected static final int MOUVEMENT   = 2;
   protected static final int ANA_RESULTAT= 3;
   protected static final int ANA_DEPENSE = 4;
   protected static final int ANA_GAIN    = 5;
   protected static final int VIREMENT    = 6;
   protected static final int RUBRIQUE    = 7;
   protected static final int MOTDEPASSE  = 8;
   protected static final int INFLATION   = 9;
   protected static final int SIMULATEUR  = 10;
   
    // Etat du menu "enregistrer"
   protected static final int NONEED = 0;
   /**
    * ADD tells save() to skip the backup, and the flag is also passed to ParfileWriter. MODIF
    * means the text and binary files must both be rewritten.
    */
   protected static final int ADD    = 1;
   protected static final int MODIF  = 2;
   
   /**
    * This is the number of numbered text copies kept next to Galdator.txt.
    */
   static final int MAXBACKUP=5;	// Nombre max de backup
   
   private Thread banner;
   private Banner bannerWin;		// La bandeau de temporisation

   protected Calcul   calcul;		// La fenêtre écho du calcul arithmétique
   protected Data     data;		// Table des données
   protected Periode  periode;		// Gestionnaire des périodes
   protected ClassePanel  soldePanel;	// Le solde des comptes
   protected BilanPanel bilanPanel;	// La saisie comptable
   protected PeriodePanel periodePanel;	// Panneau d'information des périodes
   protected MouvPanel  mouvPanel;	// Panneau des mouvements
   protected VirPanel   virPanel;	// Panneau des virements
   protected RubPanel   rubPanel;	// Panneau des descriptions
   protected MdpPanel   mdpPanel;	// Panneau des mdp
   protected Analyse    depense;	// Panneau des répartitions des dépenses
   protected Analyse    gain;		// Panneau des répartitions des recettes
   protected AnalyseResultat resultat;	// Panneau de l'analyse des résultats
   protected Analyse    benefice;	// Panneau des répartitions du résultat
   protected Inflation  inflation;	// L'onglet d'information de l'inflation
   
   protected MyJTabbedPane  tabbedPane;	// Mes onglets
   
   protected JMenuItem menuQuitteSans;	// Le menu quitter sans sauvegarder
   protected JMenuItem menuSauve;	// Le menu sauvegarder immédiatement
   protected JMenuItem menuValideImport;// Le menu valider importations
   protected JMenuItem menuValideExport;// Le menu exporter mouvements
   protected JMenuItem menuAnnuleImport;// Le menu annule les importations
   protected JMenuItem copier;		// Le menu "Copier"
  
   private int   saveMode=NONEED;	// Mode de sauvegarde des données
   
   private boolean FIRST=false;		// Flag de première lancée
   
   static final String LOGO="GaldatorLogo.gif";// L'image du logo
   static final String ICON="GaldatorIcon.gif";// L'icone de Galdator
   protected static Galdator instance; 	// Référence sur l'application courante
   
    /**
     * Constructeur
     */
    public Galdator() {
       instance = this;
       this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
       setIconImage(PeriodePanel.getImage(ICON));
       banner = new Thread(this);
       banner.start();
       
       try { 
 	  // This gives the banner thread time to start before the data loading takes over.
 	  Thread.currentThread().sleep(100);	// Laisse le temps au thread de se lancer
       Date dStart=new Date();	// Démarrage du compteur banner

       // Prépare tout
       data		= new Data(this);
       // load() fills the Data created just above. Periode is built only after the data has been
       // read.
       load();	// Lit le contenu du fichier de données
       periode		= new Periode(this); 
       data.resume();		// Résume les données des mouvements
       data.init();		// Complète les autres tables du Data
       depense		= new Analyse(this,data.depense);
       gain		= new Analyse(this,data.gain);
       resultat		= new AnalyseResultat(this);
       // jbInit needs depense, gain and resultat, because their panels become tabs.
       jbInit();
       setTitle("Galdator "+Galdator.VERSION);
       pack();

       // Position l'application au centre de l'écran
       Dimension dEcran=Toolkit.getDefaultToolkit().getScreenSize();
       Dimension dFrame=getSize();
       // The frame size is capped at the screen size before centering, so the location never goes
       // negative. Example: a 1000x900 frame on a 1280x800 screen is placed at (140,0).
       if( dFrame.height> dEcran.height ) dFrame.height= dEcran.height;
       if( dFrame.width > dEcran.width )  dFrame.width = dEcran.width;
       setLocation((dEcran.width -dFrame.width) /2,
                   (dEcran.height-dFrame.height)/2);

       setEtatMenu();
       setVisible(true);

       // Attend un peu... juste pour voir un peu le logo !
       Date d;
       // The banner stays up for at least 3000 ms from dStart, checked every 500 ms.
       do {
	  try { 
	     Thread.currentThread().sleep(500);
	  } catch( Exception e ) {}
	  d=new Date();
       } while( d.getTime()-dStart.getTime()<3000 );
       if( bannerWin!=null ) bannerWin.dispose();
 
     } catch( Exception e ) {
       e.printStackTrace();
     }
    
     // Tout, ça, c'est des traitements secondaires...
     try {
       Thread th = new Thread(this) {
          public void run() {
	     try { 
 	        // The dialogs and table updates below run on the Swing thread, and the constructor
 	        // does not wait for them.
 	        Thread.currentThread().sleep(1000);	// Laisse le temps au thread
	     } catch( InterruptedException e ) {}	// de se lancer
	     try {	// Dialogues et tables ne se touchent que dans le fil de Swing
	        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
	     if( FIRST ) firstTime();
	     else {
	        // If updating the transfers changed anything, the data is marked for saving, unless a
	        // MODIF is already pending.
	        if( data.majVirements() ) setSaveMode(ADD);	// Complète les résultats...
		data.resume();
		bilanPanel.resume();
	     }
	        }});
	     } catch( Exception e ) { e.printStackTrace(); }
	  }
       };
       th.start();
     } catch( Exception e ) { e.printStackTrace(); }
     bilanPanel.setFocus();
    }
   
   /** Retourne la clé courant */
   protected String getCle() {
      String cle=null;
      int tab=tabbedPane.getSelectedIndex();
      String cleMdp=mdpPanel.getCle();
      String cleRub=rubPanel.getCle();
      
      if( tab==MOTDEPASSE ) cle=cleMdp;
      else if( tab==RUBRIQUE ) cle=cleRub;
      else cle = cleMdp.length()>cleRub.length() ? cleMdp : cleRub;
      if( cle.trim().length()==0 ) cle="";
      if( !cleMdp.equals(cle) ) mdpPanel.setCle(cle);
      if( !cleRub.equals(cle) ) rubPanel.setCle(cle);
      return cle;
   }
   
   /** Indique la présence d'une cle */
   protected boolean hasCle() { if( getCle().length()>0 ) return true; return false; }
   
   /** Montre le logo Galdator */
   public void run() { bannerWin = new Banner(this, "Galdator.jpg"); }
      

   /** Indique une première utilisation */
   protected void setFirstTime(boolean flag) { FIRST=flag; }
   
   /** Proposition de rubriques par défaut */
   protected void firstTime() {
      // Any answer other than YES_OPTION (0) leaves the rubrics as they are.
      if( JOptionPane.showConfirmDialog(this,
      "Bienvenue sur Galdator\n \nMerci de votre confiance.\n"
      + "Pour votre première prise en main, voulez-vous qu'Galdator crée pour vous\n"
      + "une série de rubriques en exemple (vous pourrez les renommer\n"
      + "par la suite) ?","",JOptionPane.YES_NO_OPTION)!=0 ) return;
      
      // Only the entries 1 to 4 of Rubrique.DEF are used, and each value of i becomes the rubric's
      // class.
      for( int i=1; i<=4; i++ ) {
         for( int j=0; j<Rubrique.DEF[i].length; j++ ) {
	    Rubrique r = new Rubrique(this);
	    r.setClasse(i);
	    r.setLib( Rubrique.DEF[i][j] );
	    r.setOrdre(Rubrique.getNextOrdre());	// Attribue l'ordre suivant
	    data.listRub.add(r);	// Ajout à la fin
	 }
      }
      // MODIF makes sure the new rubrics get written, and also triggers a backup on save.
      setSaveMode(MODIF); 	// Il faut que ces rubriques soient enregistrées
      data.resume();
      data.listRub.resume();
   }
   
   
   /**
     * Création des composants de la fenêtre.
     */
    private void jbInit() throws Exception {
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
	
	JMenuBar jBar = new JMenuBar(); setJMenuBar(jBar);
        JMenu j=new JMenu("Fichier");
	jBar.add(j); jBar.setBackground(Util.BKGD);
	    JMenuItem ji;
            menuQuitteSans=ji=new JMenuItem("Quitter sans sauvegarder...");
                  ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { quitteSansSauvegarder(); }} );
	    j.add(ji);
            menuSauve=ji=new JMenuItem("Sauvegarder immédiatement...");
	    ji.setAccelerator(KeyStroke.getKeyStroke("control S"));
	          ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { save(); }} );
	    j.add(ji);
	    copier=ji=new JMenuItem("Copier");
	          ji.setEnabled(false); j.add(ji);
	          ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { copier(); }} );
	    j.add(ji=new JMenuItem("Imprimer..."));
	          ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { imprimer(); }} );
	    j.add(ji=new JMenuItem("Quitter"));
	          ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { quitte(); }} );
	j=new JMenu("Importer");
	jBar.add(j);
	    j.add(ji=new JMenuItem("Importer un fichier bancaire..."));
	          ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { importer(); }} );
	    menuValideImport=ji=new JMenuItem("Valider les importations en cours");
	    j.add(ji);
	          ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { data.valideImport(); }} );
	    menuAnnuleImport=ji=new JMenuItem("Annuler les importations en cours");
	    j.add(ji);
	          ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { data.annuleImport(); }} );
	j=new JMenu("Exporter");
	jBar.add(j);
	    menuValideExport=ji=new JMenuItem("Exporter les mouvements de la rubrique sélectionnée");
		  ji.setEnabled(false);
	    j.add(ji);
	          ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { exporter(); }} );
	j=new JMenu("Aide");
	jBar.add(j);
	    j.add(ji=new JMenuItem("Aide à propos du formulaire courant..."));
	          ji.setAccelerator(KeyStroke.getKeyStroke("F1"));
	          ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { help(); }} );
	    j.add(ji=new JMenuItem("A propos"));
	          ji.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { aPropos(); }} );
	virPanel   = new VirPanel(this);		// Le panel des virements
	
	JPanel haut  = new JPanel(new BorderLayout());
	haut.setBackground(Util.BKGD); contentPane.setBackground(Util.BKGD); 
	haut.add(periodePanel= new PeriodePanel(this),BorderLayout.CENTER);
	
	JPanel psim = new JPanel(new BorderLayout());
	psim.setBackground(Util.BKGD);
	psim.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	JTabbedPane sim = new JTabbedPane();
	sim.add("Livret d'Epargne",(new SimulateurPlacement1(this)).createPanel());
	sim.add("Assurance vie",(new SimulateurPlacement2(this)).createPanel());
	sim.add("Emprunt/capital",(new SimulateurEmprunt(this)).createPanel());
	sim.add("Emprunt/versement",(new SimulateurEmprunt2(this)).createPanel());
	psim.add( sim,BorderLayout.CENTER);
	
	tabbedPane = new MyJTabbedPane();
        tabbedPane.addChangeListener(this);
	tabbedPane.add("Ajout",bilanPanel = new BilanPanel(this));
	tabbedPane.add("Soldes",soldePanel   = new ClassePanel(this));
	tabbedPane.add("Mouvements",mouvPanel	   = new MouvPanel(this));
	tabbedPane.add("Bilan",resultat.getPanel());
	tabbedPane.add("Dépenses",depense.getPanel());
	tabbedPane.add("Gains",gain.getPanel());
	tabbedPane.add("Virements",virPanel);
	tabbedPane.add("Rubriques",rubPanel	   = new RubPanel(this));
	tabbedPane.add("<html><i>Sécurité</i></html>",mdpPanel = new MdpPanel(this));
	tabbedPane.add("<html><i>Inflation</i></html>",(inflation = new Inflation(this)).createPanel());
	tabbedPane.add("<html><i>Simulation</i></html>",psim);
	contentPane.add(haut,BorderLayout.NORTH);
        contentPane.add(tabbedPane,BorderLayout.CENTER);
	contentPane.add(getBottomPanel(),BorderLayout.SOUTH);
	contentPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	
	periodePanel.setEnabled(false);
   }

   /* Recherche les mouvements non cochés dont la somme fait la position courante */
   protected void findMouvNonCoches() {
      System.out.println("Je dois déterminer les mouvements non cochés...");
      findMouvNonCoches1();
      System.out.println("C'est terminé");
   }
   
   /**
    * Looks for the rows whose amounts add up to the running balance of the single selected rubric,
    * and marks them false in ok. It works on the selected rows or, if none are selected, on every
    * row in table order. It does nothing unless the Mouvements tab is showing and exactly one
    * rubric is selected.
    */
   protected void findMouvNonCoches1() {
      if( tabbedPane.getSelectedIndex()!=MOUVEMENT ) return;
      if( data.selectionRub==null || data.selectionRub.length!=1 ) return;
      Rubrique rub = data.selectionRub[0];
      System.out.println("On travaille sur la rubrique "+rub.getLib());
      int [] sel = data.getTable().getSelectedRows();	
       	      			// Les lignes courantes sélectionnées
      if( sel.length==0 ) sel=null;	// Aucune : toutes les lignes
       
      int n = sel==null ? data.getRowCount() : sel.length;
      boolean [] ok = new boolean[n];	// Les mouvements déjà traités
      int ic=0;			// On commence au début
      int nok=0; 		// Nombre d'éléments sélectionnés 
      Mouvement m=null;		// Mouvement courant
      boolean trouve;		// Vrai si le mouvement doit être reporté
      Solde solde = new Solde(); // Le solde courant
      Vector<Mouvement>v = new Vector<Mouvement>(); // Mouvements rectificatifs
      
      while(true) {
         trouve=false;
	 int oic=ic;
	 
	 // Recherche le mouvement débité non encore traité
	 while( !trouve && ic<n ) {
	    int row = sel==null ? ic : sel[ic];
	    m = data.mouv.get(row);	// Récupère le mouvement
	    // A row whose credit rubric is rub stops the scan. Its amount is subtracted from the
	    // balance, and every row passed on the way is added to it.
	    if( m.getCred()==rub ) trouve=true;
	    System.out.println((trouve?"J'enlève ":"J'ajoute ")+m.getLib()+" : "+m.getRealMontant());
	    if( trouve ) solde.decSolde(m.getRealMontant());
	    else solde.incSolde(m.getRealMontant());
	    ok[ic]=true;
	    ic++;
	 }
	 
	 if( !trouve ) {		// Fin ?
	    // Corrections gathered in v are added only once the scan is over. The tables are then
	    // summarised and refreshed once.
	    if( v.size()>0 ) {
               Enumeration<Mouvement>e=v.elements();
	       while( e.hasMoreElements() ) data.listMouv.add(e.nextElement());
	       data.resume();
	       data.fireTableDataChanged();
	    }
	    return;
	 }
	 // Si rien n'a été crédité depuis lors continue
	 System.out.println("["+(ic-1)+"] Montant en débit : "+m.getRealMontant());
	 System.out.println("                    Solde : "+solde);
	 // If the balance is at most 1e-05, nothing is left over. Every row before the stop counts as
	 // settled and the scan goes on after it.
	 if( solde.getSolde()<=1e-05 ) {
	    for( int i=0; i<ic-1; i++ ) ok[i]=true;
	    continue;
	 }
	 
	 // Construit le tableau des crédits sur la période
	 if( ic-oic-1+nok<=0 ) continue;
	 // The size counts the rows from oic up to the one before the stop, plus nok rows held false
	 // by earlier matches. nval may end up smaller.
	 Montant [] val = new Montant[ic-oic-1+nok];
	 int nval=0;
	 // Candidates are taken newest first, from the row just before the stop back to row 0. Rows
	 // before oic join only if an earlier match left them false.
	 for( int i=ic-2; i>=0; i-- ) {
	    if( i<oic && ok[i] ) continue;
	    // Every candidate is first marked settled. calcul then sets the rows of the match back to
	    // false, so false means "part of the sum".
	    if( !ok[i] ) ok[i]=true;
	    int row = sel==null ? i : sel[i];
	    Mouvement m1 = data.mouv.get(row); 	// Récupère le mouvement
	    System.out.println("["+nval+"] "+m1.getRealMontant()+" "+m1.getDate()+" "+m1.getLib()); 
	    val[nval]=m1.getRealMontant();
	    val[nval++].pos = i;	// indice dans ok[]
	 }
	 // The value 0 means "no approximate sum yet". calcul replaces it with its first candidate's
	 // gap.
	 minDiff=0;
	 int [] c=new int[0];
	 int [] r=new int[nval];
	 for( int i=0; i<nval; i++ ) r[i]=i;
	 Solde soldeCourant = new Solde();
	 // This returns how many rows form an exact match, or 0 if there is none. The matched rows are
	 // left false in ok.
	 int j = calcul(soldeCourant,val,ok,c,r,solde);
	 nok+=j;
	 if( j==0 ) {
	    System.out.println("Problème à partir de position "+ic);
	    // If there is no exact match, bestSol holds the closest sum that stayed at or under the
	    // balance. Its rows are flagged, and the gap becomes a correction row.
	    if( minDiff!=0 ) {
	       System.out.println("Solution probable:");
	       Solde s = new Solde();
	       for( j=0; j<bestSol.length; j++ ) {
	          if( j==0 ) System.out.print(solde+"=");
		  else System.out.print("+");
		  s.incSolde(val[bestSol[j]]);
	          System.out.print(val[bestSol[j]]);
		  ok[val[bestSol[j]].pos]=false;
	       }
	       
	       // Peut proposer l'ajout d'un rectificatif ?
	       double diff = Solde.diffFranc(solde,s);
	       System.out.println(" [+"+diff+"F]");
	       Mouvement m1;
	       // The sign of diff chooses the pair: rub with "DIVERS -", or "DIVERS +" with rub. The
	       // running balance moves by the same amount. The correction is dated MyDate.MSY before
	       // the stopping row.
	       if( diff>0 ) {
	          Montant x = new Montant(diff,3);
		  m1 = new Mouvement("   *** RECTIFICATIF ***",
	                   x,m.getRealDate()-MyDate.MSY,
			   rub,
			   data.listRub.getRubrique("DIVERS -"));
			   solde.incSolde(x);
	       } else {
	          Montant x = new Montant(-diff,3);
		  m1 = new Mouvement("   *** RECTIFICATIF ***",
	                   x,m.getRealDate()-MyDate.MSY,
			   data.listRub.getRubrique("DIVERS +"),
			   rub);
			   solde.decSolde(x);
	       }
	       v.addElement(m1);
	   }
	 }
      }
   }
   
   /**
    * bestSol holds indices into the val array of the search that just ran. They are valid only
    * until the next search.
    */
   private int [] bestSol = null;	// Meilleure solution approchée trouvée
   private double minDiff;		// Ecart min avec une solution

   /* Recherche récursive d'une combinaison de montants égale au solde */
   private int calcul(Solde soldeCourant,Montant[]val,
   		boolean[]ok,int[]c,int[]r,Solde solde){
      // This is a depth-first search over combinations without repetition. c holds the chosen
      // indices into val and r the ones still allowed, always after the last chosen. Example:
      // target 30, val [20,10,15]. It tries 20 and records a gap of 10, then tries 20+10, which
      // hits 30 and returns 2.
      int [] c1 = new int[c.length+1];
      System.arraycopy(c,0,c1,0,c.length);
      for( int i=0; i<r.length; i++ ) {
         c1[c.length]=r[i]; 	// Ajout un nouveau terme
	 Solde nouveauSolde = soldeCourant.copy(); 
	 nouveauSolde.incSolde( val[r[i]] );
	 // A sum above the target is dropped, along with everything that would extend it.
	 if( nouveauSolde.gt(solde) ) continue;
	 double diff = Math.abs(Solde.diffFranc(nouveauSolde,solde));
	 // Sums within 0.01 franc of the target count as exact. The first one found wins and its rows
	 // are marked false in ok.
	 if( diff<0.01 ) {
	    for( int j=0; j<c1.length; j++ ) {
	       if( j==0 ) System.out.print(nouveauSolde+"=");
	       else System.out.print("+");
	       System.out.print(val[c1[j]]);
	       ok[val[c1[j]].pos]=false;
	    }
	    System.out.println();
	    return c1.length;
	 }
	 // This keeps the closest sum so far. minDiff==0 stands for "none yet".
	 if( diff<minDiff || minDiff==0 ) {minDiff=diff; bestSol=new int[c1.length]; System.arraycopy(c1,0,bestSol,0,c1.length);}
	 if( r.length-i-1<=0 ) continue;
	 int [] r1 = new int[r.length-i-1];
	 System.arraycopy(r,i+1,r1,0,r1.length);
	 int a;
	 // Any non-zero result comes from an exact match further down and is passed straight up. The
	 // search can take exponential time in the number of candidates.
	 if( (a=calcul(nouveauSolde,val,ok,c1,r1,solde))!=0 ) return a;
      }
      return 0;
   }   
   
   /* Imprime l'onglet courant */
   protected void imprimer() { new Impression(this); }
   
   /* Change le mot clé de cryptage des données */
   protected void recrypte(String oldCle,String cle) {
      mdpPanel.setCle(cle);
      rubPanel.setCle(cle);
      data.listRub.recode(oldCle,cle);
      data.listMdp.recode(oldCle,cle);
      data.listRub.fireTableDataChanged();
      data.listMdp.fireTableDataChanged();
   }

   /** Affiche un message pour fonctionnalités non imlantés */
   protected void notYet() {
      JOptionPane.showMessageDialog(this,"Cette fonctionnalité n'a pas encore\nété implantée.\n\nDésolé !");
   }

   /** Notification au clic d'un onglet */
   public void stateChanged(ChangeEvent e) {
      // This can run while jbInit is still adding tabs, before rubPanel, mdpPanel or calcul exist,
      // hence the null checks.
      copier.setEnabled(false);
      if( rubPanel!=null ) rubPanel.stopMode();	// Arréte l'edition
      if( mdpPanel!=null ) mdpPanel.stopMode();	// Arréte l'edition
      if( calcul!=null )   calcul.setText("");	// Efface le calcul
      int i = ((JTabbedPane) e.getSource()).getSelectedIndex();
      if( i==AJOUT ) {
         bilanPanel.resume();
	 bilanPanel.setFocus();
      } else if( i==SOLDE ) data.resume();
      else if( i==MOUVEMENT ) {
         copier.setEnabled(true);	// Permet la copie dans le presse papiers
	 data.resumeMouv();
      } else if( i==INFLATION ) inflation.showCurrentYear();
      else if( i==RUBRIQUE ) rubPanel.setEnable();
      else if( i==MOTDEPASSE ) mdpPanel.setEnable();
      else if( i==ANA_GAIN ||
               i==ANA_DEPENSE ||
	       i==ANA_RESULTAT ) {
          // If resumeTmpPeriode returns true, the data summary is skipped.
          if( periode.resumeTmpPeriode() ) return;
	  data.resume(); 
      }	      
   }
   
   
   
  /** Très importante. Notifie une sélection courante par autreRecherche
    * @param s tokens courants
    * @param flagNext modification d'un précédent filtre ?
    **/
   protected boolean selectionne(String s,int flagNext) {
      int i = tabbedPane.getSelectedIndex();
      
      // Si texte vide --> on désélectionne tout...
      if( s.trim().length()==0 ) {
         // Blank text clears the selection on the current tab. It returns true even on tabs that
         // have no selection.
         if( i == SOLDE ) soldePanel.unselectionne();
         else if( i == ANA_DEPENSE ) depense.unselectionne();
         else if( i == ANA_GAIN    ) gain.unselectionne();
         else if( i == ANA_RESULTAT        ) resultat.unselectionne();
         else if( i == RUBRIQUE   ) rubPanel.unselectionne();
         else if( i == MOTDEPASSE    ) mdpPanel.unselectionne();
	 else if( i == MOUVEMENT  ) mouvPanel.unselectionne();
	 else if( i == VIREMENT  ) virPanel.unselectionne();
         return true;
      }
      // Text that is not blank but shorter than 2 characters selects nothing and leaves the
      // current selection as it is.
      if( s.length()<2 ) return false;
      
      if( i == SOLDE ) return soldePanel.selectionne(s,flagNext);
      if( i == ANA_DEPENSE ) return depense.selectionne(s,flagNext);
      if( i == ANA_GAIN    ) return gain.selectionne(s,flagNext);
      if( i == ANA_RESULTAT        ) return resultat.selectionne(s,flagNext);
      if( i == RUBRIQUE   ) return rubPanel.selectionne(s,flagNext);
      if( i == MOTDEPASSE    ) return mdpPanel.selectionne(s,flagNext);
      if( i == MOUVEMENT  ) return mouvPanel.selectionne(s,flagNext);
      if( i == VIREMENT  ) return virPanel.selectionne(s,flagNext);
      return false;
   }
   
   /** Sélectionne un filtre et passe dans l'onglet mouvement */
   protected void selectFiltre(String s) {
      data.selectRubrique( (Rubrique)null);
      mouvPanel.filtre.setText(s); 
      data.setFiltre(s);
      tabbedPane.setSelectedIndex(MOUVEMENT);
   }
   
   /** Sélectionne une rubrique dans les mouvements */
   protected void selectRubrique(Object o) { 
      mouvPanel.filtre.setText("");
      data.setFiltre("");
      data.selectRubrique( o instanceof String ? data.listRub.getRubrique((String)o) : 
      					         (Rubrique)o   );
      tabbedPane.setSelectedIndex(MOUVEMENT);
   }
   
   /** Sélectionne une succession de rubriques dans les mouvements */
   protected void selectRubrique(Vector<Rubrique> v) { 
      mouvPanel.filtre.setText("");
      data.setFiltre("");
      data.selectRubrique( v);
      tabbedPane.setSelectedIndex(MOUVEMENT);
   }

   /** Affiche l'évolution d'une rubrique simple */
   protected void selectRubEvolution(SimpleRub r) {
      // Only gain and expense rubrics have an evolution view; other classes are ignored.
      if( r.rub.getClasse()==Rubrique.GAIN ) {
         tabbedPane.setSelectedIndex(ANA_GAIN);
	 gain.tabbedPane.setSelectedIndex(Analyse.EVOLUTION);
	 gain.selectSimple(r);
      } else if( r.rub.getClasse()==Rubrique.DEPENSE ) {
         tabbedPane.setSelectedIndex(ANA_DEPENSE);
	 depense.tabbedPane.setSelectedIndex(Analyse.EVOLUTION);
	 depense.selectSimple(r);
      }
   }
   
   /** Affiche la répartition d'une rubrique simple */
   protected void selectRubRepartion(SimpleRub r) {
      if( r.rub.getClasse()==Rubrique.GAIN ) {
         tabbedPane.setSelectedIndex(ANA_GAIN);
	 gain.tabbedPane.setSelectedIndex(Analyse.REPARTITION);	// Onglet répartition
      } else if( r.rub.getClasse()==Rubrique.DEPENSE ) {
         tabbedPane.setSelectedIndex(ANA_DEPENSE);
	 depense.tabbedPane.setSelectedIndex(Analyse.REPARTITION);	// Onglet répartition
      }
   }
   
   /** Crée le panel du bas contenant les options */
   private JPanel getBottomPanel() {
     JPanel general = new JPanel( new BorderLayout() );
     general.add(calcul = new Calcul(this),BorderLayout.WEST);
     general.setBackground(Util.BKGD);
     general.setBorder(BorderFactory.createEmptyBorder(3, 5, 5, 5));
     
     JPanel p = new JPanel( new FlowLayout(FlowLayout.RIGHT));
     p.setBackground(Util.BKGD);
     ButtonGroup g = new ButtonGroup();
     JRadioButton r = new JRadioButton("Euro"); 
         r.setSelected(true);
	 r.setBackground(Util.BKGD); r.setForeground(Util.MYBLUE);
	 r.setToolTipText("Affichage en euro");
	 r.setMargin(new Insets(0, 0, 0, 0));
         r.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { data.selectCurrentUnit(Montant.EURO); }} );
	 g.add(r); p.add(r);
     r = new JRadioButton("Fr"); 
         r.setToolTipText("Affichage en francs");
	 r.setBackground(Util.BKGD); r.setForeground(Util.MYBLUE);
	 r.setMargin(new Insets(0, 0, 0, 0));
         r.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { data.selectCurrentUnit(Montant.FRANC); }} );
	 g.add(r); p.add(r);
     JCheckBox b = new JCheckBox("Inflation corrigée"); 
         b.setSelected(false);
	 b.setBackground(Util.BKGD); b.setForeground(Util.MYBLUE);
	 b.setToolTipText("En euros/francs de l'année courante (inflation pris en compte)");
	 b.setMargin(new Insets(0, 0, 0, 0));
         b.addActionListener(new ActionListener() { 
	    public void actionPerformed(ActionEvent e) {
               data.deviseConstante( ((JCheckBox)e.getSource()).isSelected() ); }} );
         p.add(b);
     b = new JCheckBox("Toutes rubriques"); 
         b.setSelected(false);
	 b.setBackground(Util.BKGD); b.setForeground(Util.MYBLUE);
	 b.setToolTipText("<html>Afficher toutes les rubriques<br>même celles clôturées</html>");
	 b.setMargin(new Insets(0, 0, 0, 0));
         b.addActionListener(new ActionListener() { 
	    public void actionPerformed(ActionEvent e) {
               data.allRubVisible( ((JCheckBox)e.getSource()).isSelected() ); }} );
         p.add(b);
	 
     general.add(p,BorderLayout.EAST);
     return general;
   }

   
   /** Retourne le mode de sauvegarde */
   protected int getSaveMode() { return saveMode; }
   
   /** Modifie le mode de sauvegarde */
   protected void setSaveMode(int i) {
      // MODIF outranks ADD. A pending ADD request never lowers a MODIF. Only save() brings the
      // mode back to NONEED.
      if( saveMode==MODIF && i==ADD ) return;
      saveMode=i;
      setEtatMenu();
   }
   
   /** Modifie l'état visuelle du menu enregistrer */
   protected void setEtatMenu() {
      if( menuSauve != null ) menuSauve.setEnabled(saveMode!=NONEED);
      if( menuValideImport != null ) menuValideImport.setEnabled(data.hasImport());      
      if( menuValideExport != null )
            menuValideExport.setEnabled(data.selectionRub!=null && data.selectionRub.length==1);
      if( menuAnnuleImport != null ) menuAnnuleImport.setEnabled(data.hasImport());
      // The null guards let this run before the menus and virPanel are built.
      if( instance.virPanel != null ) instance.virPanel.setEtatMenu();
   }
   
   /** Effectue la lecture des données:
    *	- Si Galdator.bin est plus récent que Galdator.txt
    * 	- 1. Lecture de la version binaire, si elle existe
    *	- 2. Sinon lecture de la version texte Galdator.txt
    */
   private void load() throws Exception {
      File fb = new File( DATABIN );
      File f  = new File( DATAFILE );
      
      if( !f.exists() && !fb.exists() ) {
         setFirstTime(true);
	 return;
      }
      
      // A missing Galdator.bin reports lastModified 0, so an existing text file always wins in
      // that case.
      if( f.exists() && f.lastModified()>fb.lastModified() ) {
         new ParfileReader( DATAFILE, this );
	 saveMode=MODIF; 	/* Les données ont été modifiées à la main
				ou par une autre version de Galdator */
      } else {
         try {
            // A false result means the header did not match. In that case the text file is read
            // and the binary is rebuilt on the next save.
            if( !loadBinary() ) {
               new ParfileReader( DATAFILE, this );
	       saveMode=MODIF; /* Les données doivent être transformées en binaire */
	    }
	 } catch( Exception e ) {
	    e.printStackTrace();
	    // Whatever the failed binary read left behind is thrown away, and the text file is read
	    // into a fresh Data.
	    data = new Data(this);	// Réinitialise les données
	    saveMode=ADD;		/* Par contre il faut resauver en binaire */
	    JOptionPane.showMessageDialog(this,
                    "La lecture binaire est impossible.\n("+e+")\n\n"+
	            "Galdator va reprendre les données\n"+
		    "via la sauvegarde ASCII !");
            new ParfileReader( DATAFILE, this );
	    saveMode=MODIF;	/* Les données doivent être transformées en binaire */
	 }
      }
   }
   
   /** Retourne le nom du fichier de backup de niveau i */
   private String getBackupName(int i) {
      return "Galdator"+i+".txt";
   }
   
   /** Backup les fichiers */
   private void backup() throws Exception {
      // With MAXBACKUP 5, the files shift 4→5, 3→4, 2→3, 1→2, and only Galdator5.txt is deleted
      // first. Galdator.txt then becomes Galdator1.txt.
      for( int i=MAXBACKUP;i>1; i-- ) {
         String newName = getBackupName(i);
	 String oldName = getBackupName(i-1);
	 File fNew = new File(newName);
	 File fOld = new File(oldName);
	 if( fOld.isFile() && fOld.canRead() ) {
	    if( i==MAXBACKUP ) fNew.delete();
	    fOld.renameTo(fNew);
	 }
      }
      
      // Il reste à faire le backup du dernier document Galdator.txt
      File fBak = new File(getBackupName(1));
      fBak.delete();
      File f  = new File( DATAFILE );
      f.renameTo(fBak);
   }
   
   /** Sauve les données:
    *   - en format texte sous le nom de Galdator.txt
    *   - en format binaire sous le nom de Galdator.bin
    */
   private void save() {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
   	 // The backup must come before the writer, because it moves Galdator.txt out of the way.
   	 if( saveMode!=ADD ) backup();	// Si ADD il n'y avais pas de données
         new ParfileWriter(this,DATAFILE,saveMode==ADD); 	// ASCII
         saveBinary();
      } catch( Exception ex ) {
         ex.printStackTrace();
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         JOptionPane.showMessageDialog(this,"La sauvegarde est impossible.\n("+ex+")");
         return;
      }
      // This is reached only when no exception was thrown. After a failure the mode stays set, so
      // quitte() keeps the application open.
      setSaveMode(NONEED);	// Désactive la sauvegarde
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }
   
   
   /**  Exportations, par exemple vers des logiciels externes comme Excel ! */
   public void exporter() { new Exportation(); }

   /**  Importe des mouvements comptables */
   public void importer() { new Importation(); }

   /** Quitte sans sauver ni les mouvements ni les importations */
   public void quitteSansSauvegarder(){
      if( JOptionPane.showConfirmDialog(this,
         "Voulez-vous réellement quitter Galdator\n"
	 +"sans sauvegarder les modifications\n"
	 +"que vous venez d'effectuer ?","",
	 JOptionPane.YES_NO_OPTION)!=0 ) return;
      System.exit(0);
   }
      
   /** Ecritude des fichiers au format binaire */  
   protected void saveBinary() {
      Date deb = new Date();
      int taille=data.sizeOf();
      Buf buf = new Buf(taille);
      data.memoBinary(buf);
      try {
         File f = new File( DATABIN );
	 f.delete();
	 RandomAccessFile rf = new RandomAccessFile(f,"rw");
	 // File layout: the BINVERSION header followed by the data.sizeOf() bytes filled by
	 // memoBinary.
	 rf.write( BINVERSION );
	 rf.write( buf.buf );
	 rf.close();
      } catch( Exception e ) { e.printStackTrace(); }
      Date fin = new Date();
      long duree = fin.getTime()-deb.getTime();
      System.out.println("Ecriture binaire en "+((double)duree/1000.)+"s");
   }

   /** Charge le fichier binaire */
   protected boolean loadBinary() throws Exception {
      Date deb = new Date();
      File f = new File( DATABIN );
      RandomAccessFile rf = new RandomAccessFile(f,"r");
      byte [] version = new byte[BINVERSION.length];
      rf.readFully(version);
      String va = new String(version);
      String vb = new String(BINVERSION);
      // The first 4 bytes must equal BINVERSION. If they differ, the caller falls back to the text
      // file.
      if( !va.equals(vb) ) {
         System.out.println("Données binaires non compatible ! (trouvé ["+va+"], attend ["+vb+"]");
	 rf.close();
         return false;
      }
      // The body is the rest of the file after the header, and it is read in one block.
      int taille = (int)rf.length()-BINVERSION.length;
      Buf buf = new Buf(taille);
      rf.readFully(buf.buf);
      rf.close();
      data.readBinary(buf);
      Date fin = new Date();
      long duree = fin.getTime()-deb.getTime();
      System.out.println("Lecture binaire en "+((double)duree/1000.)+"s de\n"+
		      ""+data.listRub.size()+" rubriques, "+
		      ""+data.listVir.size()+" virements, "+
		      ""+Inflation.nbIndices()+" indices, "+
		      ""+data.listMouv.size()+" mouvements"+
		      (data.listMdp.size()>0 ? (", "+(data.listMdp.size()-1)+" mdp") : ""));
      return true;
   }
   
   /** Opération de terminaison de l'application */
   public void quitte(){
      if( data.hasImport() ) {
	 int rep = JOptionPane.showConfirmDialog(this,
         "Vous avez importés des mouvements à partir d'un fichier externe.\nSouhaitez-vous les sauvegarder ?");
	 if( rep==JOptionPane.CANCEL_OPTION ||
	     rep==JOptionPane.CLOSED_OPTION ) return;
         if( rep==JOptionPane.YES_OPTION ) data.valideImport();
	 else { data.annuleImport(); saveMode=MODIF; }
      }     
      // save() clears the mode only on success, so checking again tells whether the save failed.
      if( saveMode!=NONEED ) save();
      if( saveMode!=NONEED ) return;	// La sauvegarde a échoué : Galdator reste ouvert
      System.exit(0);
   }
   
   /**
    * Capture les evenements de fermerture de l'application
    */
   protected void processWindowEvent(WindowEvent e) {
     // The closing event is not passed to the parent. The window closes only through System.exit
     // in quitte().
     if( e.getID() == WindowEvent.WINDOW_CLOSING ) quitte();	// ne revient que si Galdator reste ouvert
     else super.processWindowEvent(e);
   }
   
   /** 
    * Retourne l'onglet courant
    */
   protected int getCurrentTab() {
      return tabbedPane.getSelectedIndex();
   }   
      
   /**
    * Called on F1
    */
   protected void help() {
      int i = tabbedPane.getSelectedIndex();   
      switch(i) {
         case AJOUT   :		bilanPanel.help();     break;
	 case SOLDE   :		soldePanel.help();     break;
	 case MOUVEMENT :		mouvPanel.help();     break;
	 case ANA_RESULTAT :	resultat.drawEvolution.help();     break;
	 case ANA_DEPENSE : {
	    int j=depense.tabbedPane.getSelectedIndex();
	    if( j==Analyse.REPARTITION ) depense.drawRepartition.help();
	    else if( j==Analyse.EVOLUTION ) depense.drawEvolution.help();
	    break;
	 }
	 case ANA_GAIN : {
	    int j=gain.tabbedPane.getSelectedIndex();
	    if( j==Analyse.REPARTITION ) gain.drawRepartition.help();
	    else if( j==Analyse.EVOLUTION ) gain.drawEvolution.help();
	    break;
	 }
	 case VIREMENT :  virPanel.help();      break;
	 case RUBRIQUE :  rubPanel.help();      break;
	 case MOTDEPASSE  :  mdpPanel.help();      break;
	 case INFLATION  :  inflation.help();      break;
	 case SIMULATEUR :  helpSimulateur();      break;
	 // Tabs without a help case show the "not implemented" message.
	 default : notYet();
      }
   }
   
   /** Help spécifique pour l'onglet des simulateurs */
   protected void helpSimulateur() {
         JOptionPane.showMessageDialog(this,
 "Vous êtes dans le formulaire des simulateurs.\n"
+"\n"
+"Galdator vous permet de simuler quelques opérations financières\n"
+"courantes tels que des emprunts ou des placements\n"
+"afin de mesurer entre autres le coût ou le gain\n"
+"de telles opérations en fonction de leur durée.\n"
+"\n"
+"Ces simulateurs se basent sur les méthodes de calculs les plus courants\n"
+"dans ces types d'opérations financières. Veuillez toutefois vérifier\n"
+"que vos contrats n'aient pas de clauses particulières comme des assurances\n"
+"sur le capital restant dû, ou autres frais variables...\n"
+"\n");
   }   
    
   
   /**
    * Boite d'info.
    */
   public void aPropos(){
      JOptionPane.showMessageDialog(this,
         "Galdator "+VERSION+"\n"
	+"a été élaboré et écrit par Paul Martin.\n"
	+" \n"
	+"Ce logiciel est gratuit mais ses droits sont réservés\n"
	+"au bénéfice de l'auteur. L'auteur ne pourra être tenu\n"
	+"pour responsable des pertes ou des dégats éventuels survenus\n"
	+"sur les données de l'utilisateur.\n"
	+" \n"
	+"Aucun service \"après-vente\" ne sera fourni, même en insistant !\n"
	+"Si Galdator vous donne satisfaction l'auteur ne refusera pas\n"
	+"une bonne bouteille.\n"
	+" \n"
	+"Paul Martin - 1 rue des Lilas\n"
        +"00000 Villeneuve  - paul.martin@mail.example");
   }
   
   /** Pour implanter ClipboardOwner */   
   public void lostOwnership(Clipboard clip,Transferable tr) {}
   
   /** Ne conserve que les chiffres, les virgules et le signe moins (forme pour Excel) */
   private String enFormeForExcel(String s) {
      StringBuffer b = new StringBuffer();
      char [] a =s.toCharArray();
      // Example: "-1 234,50 E" becomes "-1234,50".
      for( int i=0; i<a.length; i++ ) if( Character.isDigit(a[i])
      					||a[i]==','||a[i]=='-') b.append(a[i]);
      return b.toString();
   }

   /** Copie le tableau des mouvements courant dans le presse papier */
   private void copier(){
      Toolkit tk = Toolkit.getDefaultToolkit();
      StringBuffer s = new StringBuffer();
      JTable table = data.getTable();
      int n = data.getColumnCount();
      int m = table.getSelectedRowCount();
      int [] sel;
      if( m==0 ) {
         if( JOptionPane.showConfirmDialog(this,
            "Aucune ligne n'a été sélectionnée dans la table.\nVoulez-vous copier toute la table ?\n("
	    +data.getRowCount()+" mouvement(s))","",JOptionPane.YES_NO_OPTION)!=0 ) return;
         // sel stays null, so rows are read in table order from 0.
         m = data.getRowCount();
	 sel=null;
      } else sel = table.getSelectedRows();
      
      for( int col=0; col<n; col++ )  {
         // Column 1 is never copied, neither in the header nor in the rows, and cells are
         // separated by tabs.
         if( col==1 ) continue;
         if( col!=0 ) s.append("\t");
         s.append(data.getColumnName(col));
      } s.append("\n");
      for( int i=0; i<m; i++ ) {	
         int row = sel==null ? i : sel[i];
         for( int col=0; col<n; col++ )  {
            if( col==1 ) continue;
            if( col!=0 ) s.append("\t");
	    Object o = data.getValueAt(row,col);
            // Column 3 is always reduced to a number, and column 4 only when a single rubric is
            // selected. Values of 2 characters or fewer leave the cell empty.
            if( col==3 ||
	       (col==4 && data.selectionRub!=null && data.selectionRub.length==1) ) {
	       String a = o.toString();
	       if( a.length()>2 ) s.append(enFormeForExcel(a));
            } else {
               // A value starting with '+' gets a space in front of it.
               if( o.toString().startsWith("+") ) s.append(' ');
	       s.append( o.toString() );
	    }
         }
         s.append("\n");
      }
      
      StringSelection st = new StringSelection(s.toString());
      Clipboard cp = tk.getSystemClipboard();
      cp.setContents(st,this);
      JOptionPane.showMessageDialog(this,
          "Les lignes de la table ont été copiées dans le presse-papier.\nVous pouvez maintenant les \"Coller\" dans une autre\napplication telle Excel.");
   }
   
    
    /** Lancement sans paramètre */
    public static void main(String[] args) {
      try {
          // If the Metal look cannot be set, the system look is tried.
          UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
      } catch( Exception e ) { 
        try { UIManager.setLookAndFeel(
	   UIManager.getSystemLookAndFeelClassName());
	} catch( Exception e1 ) {e1.printStackTrace(); }
      }
      new Galdator();
    }
    
    /*---------------------------------------------------------------*/
    
    /** Simulation d'un label en gras dans un panel en GridBagLayout
      * @param pane le panel
      * @param gc contraintes gcirdbag
      * @param l le label (figure en gras roman)
      */
    public static void inPanel(JPanel pane,GridBagConstraints gc,Component l) {
       inPanel(pane,gc,l,true);
    }
    public static void inPanel(JPanel pane,GridBagConstraints gc,Component l,boolean b) {
       if( l!=null ) {
	  // If l is not null, true gives Util.LARGE and false gives Util.ITALIC.
	  if( b ) l.setFont(Util.LARGE);
	  else l.setFont(Util.ITALIC);
       }
       inPanel(pane,gc,l,1,true);
    }
    public static void inPanel(JPanel pane,GridBagConstraints gc,Component l,int pos,boolean flush){
        // Position par défaut
	if( gc.gridx == GridBagConstraints.RELATIVE ) { gc.gridy=0; gc.gridx=0; }
	gc.fill = GridBagConstraints.NONE;
	gc.insets=new Insets(2,5,2,5);
	gc.anchor=pos==0 ? GridBagConstraints.WEST :
	          pos==1 ? GridBagConstraints.CENTER :
	          	   GridBagConstraints.EAST;
	// A null component adds a blank label with weighty 100, which takes up the spare vertical
	// space.
	if( l==null ) {
	   gc.weighty=100; pane.add(new JLabel(" "),gc);
	} else {
	   gc.weighty=1;   pane.add(l,gc);
	}
	// flush moves to column 0 of the next row; otherwise the next call goes one column to the
	// right.
	if( flush ) {
	   gc.gridx=0;
	   gc.gridy++;
	} else gc.gridx++;
    }

    /**
     * Redéfinition de l'objet MyJTabbedPane en permet en plus le passage en arrière ou en avant
     * entre les derniers onglets sélectionnés par l'utilisateur
     */
    public class MyJTabbedPane extends JTabbedPane implements MouseMotionListener,MouseListener {
       Rectangle avant=null, apres=null;
       boolean inAvant=false, inApres=false;
       ArrayList<Integer>list=new ArrayList<Integer>();
       int current=-1;

       public MyJTabbedPane() { 
          addMouseMotionListener(this);
	  addMouseListener(this);
       }
       
       /**
        * Each selection cuts off the forward history after current, appends the new index and
        * keeps at most 6 entries. Example: list [0,2,5] with current 1, then selecting 7, gives
        * [0,2,7] with current 2.
        */
       public void setSelectedIndex(int index) {
          super.setSelectedIndex(index);
	  if( current!=-1 ) while( list.size()>current+1 ) list.remove(list.size()-1);
	  list.add(index); current++;
	  // When there are more than 6 entries, the oldest is dropped and current moves back one, so
	  // it still points at the same tab.
	  while( list.size()>6 && current>0 ) { list.remove(0); current--; }
       }
       
       boolean getOkAvant() { if( current>0 ) return true; return false; }
       boolean getOkApres() { if( current<list.size()-1 ) return true; return false; }
       
       void avant() {
	  if( !getOkAvant() ) return;
          // avant and apres call the parent's setSelectedIndex, so moving through the history does
          // not record a new entry.
          super.setSelectedIndex(list.get(--current));
       }
       void apres() {
	  if( !getOkApres() ) return;
          super.setSelectedIndex(list.get(++current));
       }
       
       public void paintComponent(Graphics g) {
	  super.paintComponent(g);
	  int offset=10;
	  boolean okAvant=getOkAvant();
	  boolean okApres=getOkApres();
	  if( okAvant && inAvant ) {
	     g.setColor(Color.LIGHT_GRAY);
	     g.fillRect(avant.x,avant.y,avant.width,avant.height);
	  }
	  g.setColor(okAvant ? Color.black : Color.lightGray);
          // The arrows are drawn 28 and 14 pixels from the right edge. The rectangles returned are
          // the areas used for hovering and clicking.
          avant = drawArrow(g,getWidth()-2*(offset+4),14,-1);
	  if( okApres && inApres ) {
	     g.setColor(Color.LIGHT_GRAY);
	     g.fillRect(apres.x,apres.y,apres.width,apres.height);
	  }
	  g.setColor(okApres ? Color.black : Color.lightGray);
          apres = drawArrow(g,getWidth()-1*(offset+4),14,1);
       }
       
       Rectangle drawArrow(Graphics g,int x,int y,int sens) {
          int size=15;
	  g.setFont(g.getFont().deriveFont((float)size).deriveFont(Font.BOLD));
	  y+=g.getFontMetrics().getMaxDescent();	// Centré sur la baseline
	  g.drawString(sens==1 ? ">":"<",x,y);
	  // This is the hit area around the arrow, 15 pixels square, measured from the adjusted
	  // baseline.
	  return new Rectangle(x-5,y-size+2,size,size);
       }
       
       public void mouseDragged(MouseEvent e) { }
       public void mouseMoved(MouseEvent e) {
          boolean oInAvant=inAvant, oInApres=inApres;
          inAvant = avant!=null && avant.contains(e.getX(),e.getY());
          inApres = apres!=null && apres.contains(e.getX(),e.getY());
	  // A repaint happens only when the pointer enters or leaves an arrow.
	  if( oInAvant!=inAvant || oInApres!=inApres ) repaint();
       }
       
       public void mouseClicked(MouseEvent e) { }
       public void mousePressed(MouseEvent e) { }
       public void mouseReleased(MouseEvent e) { 
          if( inAvant && getOkAvant() ) avant(); 
	  else if( inApres && getOkApres() ) apres();
       }
       /**
        * Entering and leaving use the same test, so the highlight goes away when the pointer
        * leaves the tab bar.
        */
       public void mouseEntered(MouseEvent e) { mouseMoved(e); }
       public void mouseExited(MouseEvent e) { mouseMoved(e); }
    }
}
