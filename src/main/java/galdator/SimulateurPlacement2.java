/*
 * Turns the savings simulator into a life-insurance simulator. It reuses the parent's table, cache
 * and rate parsing and adds fields for an annual management fee, an entry fee on deposits, and a
 * social levy on interest, taken either yearly or once at the end. It overrides submit to read
 * these fields and calculEpargne to apply them. getCapital(an), getGains and getGainsPour are
 * inherited unchanged, so gains are measured against gross deposits and every fee shows up as
 * lower gains.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SimulateurPlacement2 extends SimulateurPlacement1 implements  KeyListener{
   
 
    private JTextField tauxFraisA, tauxVers, tauxPrelA, tauxPrelF;
    /**
     * Rates parsed by submit and read by calculEpargne; each one is 0 when its field is empty or
     * unreadable.
     */
    double tauxVersR=0, tauxFraisAR=0, tauxPrelAR=0, tauxPrelFR=0;

    SimulateurPlacement2(Galdator galdator){
	super(galdator);
    }

    
 
   
    protected JPanel getInfoPanel(){
	JPanel p=new JPanel(new BorderLayout());
	p.setBorder(BorderFactory.createEmptyBorder(40,10,40,10));
	JLabel l=new JLabel("<HTML><CENTER><B><FONT COLOR=blue>SIMULATEUR<BR>D\'ASSURANCE VIE<FONT><BR></B><br><br><br><br><br><br><i>Complétez le formulaire ci-dessus<br>afin de calculer<br>votre assurance vie et le rendement<br>de votre épargne<br>en fonction de sa durée.</i></CENTER></HTML>");
	p.add(l);
	return p;

    }

    /**
     * Lays out the same fields as the parent form, followed by the four fee and levy fields, each
     * wired to this listener so that Enter or Tab recalculates.
     */
    protected JPanel getSimulationPanel(){
	GridBagConstraints c=new GridBagConstraints();
	JPanel p=new JPanel(new GridBagLayout());

	c.gridx=0;c.gridy=0;

	Galdator.inPanel(p,c,null,0,true);

	
	JLabel t;
	t=new JLabel("Versement mensuel");
	t.setFont(Util.LARGE);
	Galdator.inPanel(p,c,t,2,false);
	
	Galdator.inPanel(p,c,versement=new JTextField(16),0,false);
	String s="Versement mensuel";
	versement.setToolTipText(s);t.setToolTipText(s);
	versement.addKeyListener(this);


	Galdator.inPanel(p,c,t=new JLabel("Taux d\'intérêt"),2,false);
	
	Galdator.inPanel(p,c,taux=new JTextField(6),0,false);
	s="Taux annuel - ex: 5%";
	taux.setToolTipText(s);t.setToolTipText(s);
	taux.addKeyListener(this);


	JButton b=new JButton("Calcule");
	Galdator.inPanel(p,c,b,0,true);	
	b.setToolTipText("Lance le calcul");
	b.addActionListener(
	    new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    submit();
		}
	    }
	    );
	
	t=new JLabel("Versement initial");
	t.setFont(Util.LARGE);
	Galdator.inPanel(p,c,t,2,false);
	

	Galdator.inPanel(p,c,capital=new JTextField(16),0,false);
	s="Versement initial (ex: 15000€)";
	t.setToolTipText(s);capital.setToolTipText(s);
	capital.addKeyListener(this);


	Galdator.inPanel(p,c,t=new JLabel("Frais de gestion annuel"),2,false);	
	Galdator.inPanel(p,c,tauxFraisA=new JTextField(6),0,true);
	s="Taux - ex: 0.5%";
	t.setToolTipText(s);tauxFraisA.setToolTipText(s);
	tauxFraisA.addKeyListener(this);

	Galdator.inPanel(p,c,t=new JLabel("Frais sur versement"),2,false);
	Galdator.inPanel(p,c,tauxVers=new JTextField(6),0,false);
	s="Taux - ex: 2%";
	t.setToolTipText(s);tauxVers.setToolTipText(s);
	tauxVers.addKeyListener(this);

	Galdator.inPanel(p,c,t=new JLabel("Prél.sociaux annuel"),2,false);
	Galdator.inPanel(p,c,tauxPrelA=new JTextField(6),0,false);
	s="<html>Taux de cotisation sociale (sur les intérêts)<br>par prélèvement annuel</html>";
	t.setToolTipText(s);tauxPrelA.setToolTipText(s);
	tauxPrelA.addKeyListener(this);


	Galdator.inPanel(p,c,t=new JLabel("ou final"),0,false);
	Galdator.inPanel(p,c,tauxPrelF=new JTextField(6),0,true);
	s="<html>Taux de cotisation sociale (sur les intérêts)<br>par prélèvement final</html>";
	t.setToolTipText(s);tauxPrelF.setToolTipText(s);
	tauxPrelF.addKeyListener(this);
	


	


	p.setBorder(BorderFactory.createEmptyBorder(0,0,20,0));
	return p;
    }

    
    	/**
    	 * Repeats the parent's parsing of capital, deposit and rate, where a bad rate still aborts
    	 * before the table refresh. It then reads the four extra rates, and each falls back to 0
    	 * on error. The entry-fee field is always rewritten as a percentage, while the other three
    	 * are blanked when zero.
    	 */
    	protected void submit(){       
	    initMensualites();
	    
	    double c1=0,c2=0;
	    
	    try{
	    	Montant m;
	    	
	    	
	    	//capital
	    	try{
	    		m=new Montant(capital.getText().trim());
	    		if(m.isNaN())throw new Exception();
	    		c1=m.getMontant(Montant.EURO);
	    	}catch(Exception e){c1=0;m=new Montant(0.0);}
	    	capital.setText(m.getRound());
	    	capitalR=c1;
	    	
	    	//versement
	    	try{
	    		m=new Montant(versement.getText().trim());
	    		if(m.isNaN())throw new Exception();
	    		c2=m.getMontant(Montant.EURO);
	    	}catch(Exception e){c2=0;m=new Montant(0.0);}
	    	versement.setText(m.getRound());
	    	versementR=c2;
	    	
	    	
	    	//taux
	    	double tr1=0;
	    	String t1=Util.getPourcent(taux.getText().trim());
	    	tr1=Double.parseDouble(t1);
	    	taux.setText(Util.formatPourcent(tr1,3));
	    	tauxR=tr1;
	    	
	    	//tauxVersement
	    	double tr2=0;
	    	try{
	    		String t2=Util.getPourcent(tauxVers.getText().trim());
	    		tr2=Double.parseDouble(t2);
	    	}catch(Exception e){tr2=0;}
	    	
	    	tauxVers.setText(Util.formatPourcent(tr2,3));
	    	tauxVersR=tr2;
	    	
	    	
	    	//tauxFraisA
	    	tr2=0;
	    	try{
	    		String t2=Util.getPourcent(tauxFraisA.getText().trim());
	    		tr2=Double.parseDouble(t2);
	    	}catch(Exception e){tr2=0;}
	    	
	    	tauxFraisA.setText(tr2==0 ? "" : Util.formatPourcent(tr2,3));
	    	tauxFraisAR=tr2;
	    	
	    	//tauxPrelA
	    	tr2=0;
	    	// The two levy modes exclude each other. A nonzero annual rate clears the final
	    	// field's text before that field is read, and a nonzero final rate clears the annual
	    	// field's text.
	    	try{
	    		String t2=Util.getPourcent(tauxPrelA.getText().trim());
	    		tr2=Double.parseDouble(t2);
	    		if(tr2!=0)tauxPrelF.setText("");
	    	}catch(Exception e){tr2=0;}
	    	tauxPrelA.setText(tr2==0 ? "" : Util.formatPourcent(tr2,3));
	    	tauxPrelAR=tr2;
	    	
	    	//tauxPrelF
	    	tr2=0;
	    	try{
	    		String t2=Util.getPourcent(tauxPrelF.getText().trim());
	    		tr2=Double.parseDouble(t2);
	    		if(tr2!=0)tauxPrelA.setText("");
	    	}catch(Exception e){tr2=0;}
	    	tauxPrelF.setText(tr2==0 ? "" : Util.formatPourcent(tr2,3));
	    	tauxPrelFR=tr2;
	    	
	    }catch(Exception e1){e1.printStackTrace();return;}
	    fireTableDataChanged();	
	}
	
	
	
	/**
	 * Runs the parent's yearly loop with fees applied in a fixed order. The entry fee comes off
	 * the initial deposit and off each monthly deposit. The annual levy is deducted from the
	 * year's interest before crediting, and the management fee is taken from the balance after
	 * crediting. The final levy, accumulated on each year's gross interest, is taken once at the
	 * end. Example: 1000 initial, rate 0.05, entry fee 0.02, management fee 0.005. The 980 left
	 * after the entry fee earns 49, giving 1029; minus 5.145 this leaves 1023.855 after one year.
	 */
	protected double calculEpargne(int an){
	    //an>0
	    double taux=getTaux();
	    double c1=getCapital();
	    double i=0, v=getVersement();
	    
	    double prelF=0.0;
	    
	    c1=c1 - c1 * tauxVersR;

	    for(int i1=0;i1<an;i1++){
		i=0;
		for(int j=0;j<12;j++){
		    double fr=v*tauxVersR;
		    c1+=(v  - fr);
		    i+=(c1*(taux/12));
		}

 
		double prelA = i * tauxPrelAR;
		// The final levy is computed on gross interest but only removed after the loop, so the
		// withheld amount keeps earning interest until then.
		prelF += i * tauxPrelFR;
		c1+=(i - prelA);
		

		double fraisA=c1*tauxFraisAR;
		c1-=fraisA;

	    }

	    c1=c1 - prelF;

	    return c1;
	}
}
