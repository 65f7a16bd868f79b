/*
 * Shows a savings-account simulator as a Swing panel, and the class is also the table's own model.
 * A form with a monthly deposit, an annual rate and an initial deposit feeds submit. submit parses
 * the fields into capitalR, versementR and tauxR, clears the per-year cache and tells the table to
 * refresh. The table then pulls each cell through getValueAt, which computes the balance for year
 * row+1 lazily through getEpargne and calculEpargne and derives the gains from it. The button, or
 * releasing Enter or Tab in any field, triggers submit; createPanel must run first, since it
 * creates the text fields that ok and submit read.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class SimulateurPlacement1 extends AbstractTableModel implements KeyListener{
    
    protected static final int DUREE=0;
    protected static final int EPARGNE=1;
    protected static final int GAINS=2;
    protected static final int GAINPOUR=3;
    
    /**
     * Number of table rows, one per year from 1 to MAXANNEE; initMensualites sizes the cache array
     * from it.
     */
    protected int MAXANNEE=50;

    protected Galdator galdator;
    /**
     * Values parsed by the last submit; the computations read these and never the text fields, so
     * edits only take effect after submit.
     */
    protected double capitalR=0, versementR=0, tauxR=0;
    protected JTextField capital, taux, versement;
    protected JTable table;
    /**
     * Per-year balance cache indexed directly by year, with index 0 unused; -1 marks a year not
     * yet computed.
     */
    protected double []epargne=null;
    

    SimulateurPlacement1(Galdator galdator){
	this.galdator=galdator;
	initMensualites();
    }


    /**
     * Allocates MAXANNEE+1 slots so that year MAXANNEE is a valid index, and resets every slot to
     * -1 so each year is recomputed from the current inputs.
     */
    protected void initMensualites(){
	epargne=new double[MAXANNEE+1];
	for(int i=0;i<epargne.length;i++){
	    epargne[i]=-1;
	}
    }
         
  
    /**
     * Puts the form on top, the result table in the centre and the descriptive label on the left;
     * getTablePanel is what creates the JTable bound to this model.
     */
    protected JPanel createPanel(){
	JPanel p=new JPanel();
	p.setLayout(new BorderLayout());

	p.add(getSimulationPanel(),"North");
	p.add(getTablePanel(),"Center");
	p.add(getInfoPanel(),"West");

	p.setBorder(BorderFactory.createEmptyBorder(0,10,20,20));
	return p;
    }


    protected JPanel getInfoPanel(){
	JPanel p=new JPanel(new BorderLayout());
	p.setBorder(BorderFactory.createEmptyBorder(40,10,40,10));
	JLabel l=new JLabel("<HTML><CENTER><B><FONT COLOR=blue>SIMULATEUR DE<BR>LIVRET D\'EPARGNE<FONT><BR></B><br><br><br><br><br><br><i>Complétez le formulaire ci-dessus<br>afin de calculer<br>votre capital et le rendement<br>de votre épargne<br>en fonction de sa durée.</i></CENTER></HTML>");
	p.add(l);
	return p;

    }

    protected JPanel getSimulationPanel(){
	GridBagConstraints c=new GridBagConstraints();
	JPanel p=new JPanel(new GridBagLayout());

	c.gridx=0;c.gridy=0;

	
	Galdator.inPanel(p,c,null);	
	JLabel t;
	t=new JLabel("Versement mensuel");
	t.setFont(Util.LARGE);
	Galdator.inPanel(p,c,t,2,false);	
	Galdator.inPanel(p,c,versement=new JTextField(18),0,false);	
	String s="Versement mensuel le cas échéant (à la fin du mois)";
	t.setToolTipText(s);
	versement.setToolTipText(s);
	// The class itself listens to keys so that keyReleased can submit on Enter or Tab.
	versement.addKeyListener(this);

	Galdator.inPanel(p,c,t=new JLabel("Taux d'intérêt"),2,false);	
	Galdator.inPanel(p,c,taux=new JTextField(10),0,false);	
	s="Taux annuel - ex: 5%";
	t.setToolTipText(s);
	taux.setToolTipText(s);
	taux.addKeyListener(this);

	JButton b=new JButton("Calcule");
	Galdator.inPanel(p,c,b,0,true);	
    s="Lance le calcul";b.setToolTipText(s);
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
	Galdator.inPanel(p,c,capital=new JTextField(18),0,false);	
  s="Versement initial (ex: 15000€)";
	t.setToolTipText(s);
	capital.setToolTipText(s);
	capital.addKeyListener(this);
	


	p.setBorder(BorderFactory.createEmptyBorder(0,0,20,0));
	return p;
    }

    private JPanel getTablePanel(){
	JPanel p=new JPanel(new BorderLayout());
	JScrollPane sc=new JScrollPane(createTable());
	p.add(sc,"Center");
	return p;
    }

    /**
     * Binds the table to this model and gives all four columns the same renderer and a minimum
     * width.
     */
    protected JTable createTable(){
	    table=new JTable(this);
	    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	    table.setPreferredScrollableViewportSize(new Dimension(450,360));
	    RendererPerso cr=new RendererPerso();
	    TableColumnModel tc=null;

	    tc=table.getColumnModel();

	    tc.getColumn(DUREE).setCellRenderer(cr);
	    tc.getColumn(DUREE).setMinWidth(40);
	    
	    tc.getColumn(EPARGNE).setCellRenderer(cr);
	    tc.getColumn(EPARGNE).setMinWidth(100); 

	    tc.getColumn(GAINS).setCellRenderer(cr);
	    tc.getColumn(GAINS).setMinWidth(100);

	    tc.getColumn(GAINPOUR).setCellRenderer(cr);
	    tc.getColumn(GAINPOUR).setMinWidth(100);
	  
	    
	   
	return table;
    }




    /**
     * Styles cells by column: the duration is italic and centred, the balance and gains are bold,
     * and every other column is right-aligned. Every fifth year (rows 4, 9, 14 and so on) gets the
     * Util.CBLEUTE background and the other rows white.
     */
    class RendererPerso extends DefaultTableCellRenderer{
	public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int col){
	    JLabel cell=(JLabel)super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
	    
	    if(col==DUREE)cell.setFont(cell.getFont().deriveFont(Font.ITALIC));
	    else if(col==EPARGNE || col==GAINS)cell.setFont(cell.getFont().deriveFont(Font.BOLD));

	    if(col==DUREE)cell.setHorizontalAlignment(SwingConstants.CENTER);
	    else cell.setHorizontalAlignment(SwingConstants.RIGHT);

	    if((row+1)%5==0)cell.setBackground(Util.CBLEUTE);
		else cell.setBackground(Color.white);

	    return cell;
	}
    }



    //-----------------------------TableModel
    public Class<? extends String> getColumnClass(int col){
	return String.class;
    }

	/**
	 * Headers are HTML so each label can break over two lines; any index other than the first
	 * three gets the percentage title.
	 */
	public String getColumnName(int col){
	    return "<html><center>"+( col==DUREE ? "Durée<br>du placement": (col==EPARGNE? "Epargne<br> disponible": (col==GAINS? "Gains du placement<br>(intérêts-frais)":"Gains en %")))+"</center></html>";
	}

	public int getRowCount(){
	    return MAXANNEE;
	}

	public int getColumnCount(){
	    return 4;
	}

 	/**
 	 * Row r shows year r+1, so row 0 reads "1 an" and row 1 reads "2 ans"; the three computed
 	 * columns stay blank while ok() reports missing input.
 	 */
 	public Object getValueAt(int row,int col){
	    int an=row+1;
	    switch(col){
	    case DUREE:return(an+" an"+(an>1 ? "s":""));
	    case EPARGNE:if(!ok())return "";return new Montant(getEpargne(an)).toString();
	    case GAINS:if(!ok())return "";return new Montant(getGains(an)).toString();
	    case GAINPOUR:if(!ok())return "";return Util.formatPourcent(getGainsPour(an));
	    default:return "";
	    }
	}
	public boolean isCellEditable(int row,int col){
	    return(false);
	}
	public void setValueAt(Object value,int row,int col){
	}


    /**
     * Parses the form in the order capital, monthly deposit, rate. An unreadable or NaN amount
     * becomes 0, and its field is rewritten with the rounded value. An unreadable rate leaves
     * through the outer catch before fireTableDataChanged, after the cache and both amounts have
     * already been replaced.
     */
    protected void submit(){       
	// The cache is cleared first so that no balance computed from old inputs survives.
	initMensualites();

	double c1=0,c2=0;

	try{
	    Montant m;

	    try{
	    m=new Montant(capital.getText().trim());
	    if(m.isNaN())throw new Exception();
	    c1=m.getMontant(Montant.EURO);
	    }catch(Exception e){c1=0;m=new Montant(0.0);}
	    capital.setText(m.getRound());
	    capitalR=c1;

	    try{
	    m=new Montant(versement.getText().trim());
	    if(m.isNaN())throw new Exception();
	    c2=m.getMontant(Montant.EURO);
	    }catch(Exception e){c2=0;m=new Montant(0.0);}
	    versement.setText(m.getRound());
	    versementR=c2;


	    double tr1=0;
	    String t1=Util.getPourcent(taux.getText().trim());
	    tr1=Double.parseDouble(t1);
	    taux.setText(Util.formatPourcent(tr1,3));
	    tauxR=tr1;
						       
	}catch(Exception e1){return;}
	fireTableDataChanged();	
    }


    /**
     * Output needs a rate and at least one of the two amounts; the check reads the field text, not
     * the parsed values.
     */
    protected boolean ok(){
	if( (capital.getText().trim().length()==0 && versement.getText().trim().length()==0) || taux.getText().trim().length()<=0) return false;
	return true;
    }


    protected double getCapital(){
	return(capitalR);
    }

    protected double getVersement(){
	return(versementR);
    }

    protected double getTaux(){
	return(tauxR);
    }

	protected double getEpargne(int an){
	    if(epargne[an]==-1)epargne[an]=calculEpargne(an);
	    return epargne[an];	
	}
	
	
	/**
	 * Total money paid in by the end of year an: the initial deposit plus twelve monthly deposits
	 * per year, so 1000 and 100 over 2 years give 3400.
	 */
	protected double getCapital(int an){
	    return (  getCapital()+  getVersement()*(12*an)  );
	}

	protected double getGains(int an){
	    return (getEpargne(an)-getCapital(an));
	}

	/**
	 * Gains as a fraction of the money paid in; returns 0 when nothing was paid in, which avoids
	 * dividing by zero.
	 */
	protected double getGainsPour(int an){
	    double capital=getCapital(an);
	    if(capital==0)return 0;
	    return (getGains(an)/capital);
	}

	/**
	 * Adds each deposit at the month's end and accrues a twelfth of the annual rate on the running
	 * balance, crediting that interest only at year end, so interest compounds yearly. Example
	 * with no initial deposit, 100 per month and rate 0.12: the balance reaches 1200, the interest
	 * sums to 1+2+...+12 = 78, and the year ends at 1278.
	 */
	protected double calculEpargne(int an){
	    //an>0
	    double taux=getTaux();
	    double c1=getCapital();
	    double i=0, v=getVersement();

	    for(int i1=0;i1<an;i1++){
		i=0;
		for(int j=0;j<12;j++){
		    c1+=v;
		    i+=(c1*(taux/12));
		}
		c1+=i;
	    }

	    return c1;
	}


  //---------------------keylistener
  public void keyPressed(KeyEvent e){}
   public void keyTyped(KeyEvent e){}
  /**
   * Only Enter and Tab trigger a recalculation; other keys are ignored, so typing does not reparse
   * a half-entered value.
   */
  public void keyReleased(KeyEvent e){
      int ch=e.getKeyCode()  ;   
      if(ch!=KeyEvent.VK_ENTER && ch!=KeyEvent.VK_TAB)return;
     submit();
  }



}
