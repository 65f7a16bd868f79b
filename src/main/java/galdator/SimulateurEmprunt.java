/*
 * Models a fixed-rate loan simulator as a Swing table with one row per duration from 1 to 50
 * years, plus the input form and layout around it. Enter or Tab in a field, or the button, runs
 * submit, which parses the fields into capitalR, fraisR, tauxR and tauxA, clears the per-year
 * caches and refreshes the table. getValueAt then computes each cell lazily: the monthly payment
 * by the annuity formula, the cost and its ratio to capital, and the effective rate by a numeric
 * scan. Protected hooks let a subclass swap the main input, the second column and an extra sixth
 * column.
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

//simulateur d'emprunt a taux fixe : mensualites, cout et TEG selon la duree
public class SimulateurEmprunt extends AbstractTableModel implements KeyListener
{
/**
 * Number of table rows and the highest duration, in years, that the caches can hold.
 */
private int MAXANNEE=50;
/**
 * Column indices shared by getValueAt, getColumnName and the renderer; ADD is shown only when
 * getColumnCount returns 6.
 */
static final int DUREE=0,MENSUALITE=1,TEG=2,COUT=3,COUTPOUR=4,ADD=5;
static final Color C1=Util.CBLEUTE;
private Galdator galdator;
private double capitalR=0,fraisR=0,tauxR=0,tauxA=0;
private JTextField capital,taux,assurance,frais;
private JTable table;
/**
 * Sized MAXANNEE+1 so a year count from 1 to MAXANNEE indexes it directly; slot 0 is never read
 * through the table.
 */
protected double[] mens;//indexe par nombre d'annees, -1 = pas encore calcule
/**
 * Same indexing and -1 marker as mens, holding the annual effective rate found by getTEG.
 */
private double[] teg;

SimulateurEmprunt(Galdator galdator)
{
this.galdator=galdator;
initMensualites();
}

private void initMensualites()
{
mens=new double[MAXANNEE+1];
teg=new double[MAXANNEE+1];
// Every entry goes back to -1 so each duration is recomputed from the current inputs.
for(int i=0;i<mens.length;i++) mens[i]=teg[i]=-1;
}

/**
 * Builds the view with the form on top, the scrolling table in the centre and help text on the
 * left; the table bound to this model is created here.
 */
protected JPanel createPanel()
{
JPanel p=new JPanel();
p.setLayout(new BorderLayout());
p.add(getSimulationPanel(),"North");
p.add(getTablePanel(),"Center");
p.add(getInfoPanel(),"West");
p.setBorder(BorderFactory.createEmptyBorder(0,10,20,20));
return p;
}


/**
 * Adds the first input row, the capital field; a subclass replaces it, and getChampPropre must
 * read whichever field this method creates.
 */
protected void champPropre(JPanel p,GridBagConstraints c)
{
Galdator.inPanel(p,c,null);
JLabel t;
Galdator.inPanel(p,c, t=new JLabel("Capital à emprunter"), 2,false);t.setFont(Util.LARGE);
Galdator.inPanel(p,c, capital=new JTextField(18), 0, false);
String s= "Capital à emprunter, sans les frais (ex: 15000\u20ac)";//&euro;
t.setToolTipText(s); capital.setToolTipText(s);
capital.addKeyListener(this);
}

//formulaire de saisie : capital, taux, frais, assurance
private JPanel getSimulationPanel()
{
JLabel t;
GridBagConstraints c = new GridBagConstraints();
JPanel p=new JPanel(new GridBagLayout());

c.gridx = 0; c.gridy = 0;
champPropre(p,c);

Galdator.inPanel(p,c, t=new JLabel("Taux d'intérêt"), 2,false);
Galdator.inPanel(p,c, taux=new JTextField(10), 0, false);
String s="Taux annuel (hors assurance) - ex: 5%";
t.setToolTipText(s); taux.setToolTipText(s);
taux.addKeyListener(this);

JButton b;
// The button, like Enter or Tab in any field, triggers submit.
Galdator.inPanel(p,c, b=new JButton("Calcule"), 0, true);
b.setToolTipText("Lance le calcul");
b.addActionListener( new ActionListener()
{ public void actionPerformed(ActionEvent e){ submit(); } });

Galdator.inPanel(p,c, t=new JLabel("Frais"), 2,false);
Galdator.inPanel(p,c, frais=new JTextField(18), 0, false);
s= "<html>Frais fixes (dossier, hypothèque<br>- payés en plus des mensualités). ex: 200\u20ac)</html>";//&euro;
t.setToolTipText(s); frais.setToolTipText(s);
frais.addKeyListener(this);

Galdator.inPanel(p,c, t=new JLabel("Taux assurance"), 2,false);
Galdator.inPanel(p,c, assurance=new JTextField(10), 0, false);
s= "Taux de l'assurance (% sur le capital) - ex: 1%";
t.setToolTipText(s); assurance.setToolTipText(s);
assurance.addKeyListener(this);
p.setBorder(BorderFactory.createEmptyBorder(0,0,20,0));
return p;
}

protected String getSubTitre(){ return "le montant de vos mensualités,"; }

//panneau d'information a gauche du tableau
private JPanel getInfoPanel()
{
JPanel p=new JPanel(new BorderLayout());
p.setBorder(BorderFactory.
createEmptyBorder(40,10,40,10));
// getSubTitre lets a subclass change the line naming what the simulator computes.
JLabel l=new JLabel(
"<HTML><CENTER><B><FONT COLOR=blue>SIMULATEUR D'EMPRUNT<BR>"+
"à taux fixe</FONT></B><br><br><br><br><br><br><i>"+
"Complétez le formulaire ci-dessus<br>"+
"afin de connaître<br>"+getSubTitre()+"<br>"+
"le coût de votre emprunt<br>"+
"et son TEG (Taux Effectif Global)<br>"+
"en fonction de sa durée."+
"</i></CENTER></HTML>");
p.add(l);
return p;
}

private JPanel getTablePanel()
{
JPanel p=new JPanel(new BorderLayout());
JScrollPane sc=new JScrollPane(createTable());
p.add(sc,"Center");
return p;
}

private JTable createTable()
{
table=new JTable(this);
table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
table.setPreferredScrollableViewportSize(new Dimension(450, 360));
RendererPerso cr=new RendererPerso();
table.getColumnModel().getColumn(DUREE).setCellRenderer(cr);
table.getColumnModel().getColumn(DUREE).setMinWidth(40);
table.getColumnModel().getColumn(MENSUALITE).setCellRenderer(cr);
table.getColumnModel().getColumn(MENSUALITE).setMinWidth(100);
table.getColumnModel().getColumn(COUT).setCellRenderer(cr);
table.getColumnModel().getColumn(COUT).setMinWidth(100);
table.getColumnModel().getColumn(COUTPOUR).setCellRenderer(cr);
table.getColumnModel().getColumn(COUTPOUR).setMinWidth(85);
table.getColumnModel().getColumn(COUTPOUR).setMaxWidth(85);
table.getColumnModel().getColumn(TEG).setCellRenderer(cr);
table.getColumnModel().getColumn(TEG).setMinWidth(85);
table.getColumnModel().getColumn(TEG).setMaxWidth(85);
// Only a model reporting six columns gets the ADD column styled; with five columns, column index
// ADD does not exist.
if(getColumnCount()==6)
{
table.getColumnModel().getColumn(ADD).setCellRenderer(cr);
table.getColumnModel().getColumn(ADD).setMinWidth(85);
table.getColumnModel().getColumn(ADD).setMaxWidth(85);
}
return table;
}

class RendererPerso extends DefaultTableCellRenderer 
{
public Component getTableCellRendererComponent(JTable table,Object value,
                                               boolean isSelected,boolean hasFocus,
                                               int row, int col)
{
JLabel cell = (JLabel) super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);

if(col==DUREE) cell.setFont( cell.getFont().deriveFont(Font.ITALIC) );
else if(col==MENSUALITE || col==COUT) cell.setFont( cell.getFont().deriveFont(Font.BOLD) );
if(col==DUREE) cell.setHorizontalAlignment(SwingConstants.CENTER);
else cell.setHorizontalAlignment(SwingConstants.RIGHT);
// Rows with index 4, 9, 14 and so on, that is every fifth year, get the tinted background.
if((row+1)%5==0) cell.setBackground(C1);
else cell.setBackground(Color.white);

return cell;
}
}

protected String getTitreCol2(){ return "Montant<br> des mensualités"; }
public Class<? extends String> getColumnClass(int col){return String.class;}
public String getColumnName(int col)
{
return "<html><center>"+
(col==DUREE ? "Durée<br>de l'emprunt" :
col==MENSUALITE ? getTitreCol2() :
col==COUT ? "Coût de l'emprunt<br>(intérêts+frais+assur.)" :
col==COUTPOUR ? "Coût en %": 
"TEG")+"</center></html>";
}
public int getRowCount(){ return MAXANNEE; }
public int getColumnCount(){ return 5; }
protected Object getValuePropre(int an){ return new Montant(getMensualite(an)).toString(); }
protected Object getAdd(int an){ return ""; }
public Object getValueAt(int row, int col)
{
// Row 0 is a 1-year loan, so an also indexes the caches directly.
int an=row+1;
switch(col)
{
case DUREE: return an+" an"+(an>1?"s":"");
// Until submit has stored a positive input and rate, ok() is false and every computed cell is
// blank.
case MENSUALITE: if(!ok()) return ""; return getValuePropre(an);
case TEG:	if(!ok()) return ""; return Util.formatPourcent(getTEG(an));
case COUT:if(!ok()) return ""; return new Montant(getCout(an)).toString();
case COUTPOUR:if(!ok()) return ""; return Util.formatPourcent(getCoutPourcent(an));
case ADD:if(!ok()) return ""; return getAdd(an);
default: return "";
}
}

public boolean isCellEditable(int row,int col)
{
return false;
}

public void setValueAt(Object value,int row,int col)
{
}


/**
 * Parses the capital field, rewrites it rounded and stores it in capitalR; a non-number throws,
 * which makes submit return before refreshing.
 */
protected void getChampPropre() throws Exception
{
double c1=0;
Montant m=new Montant(capital.getText().trim());
if(m.isNaN()) throw new Exception();
else c1=m.getMontant(Montant.EURO);
capital.setText(m.getRound());
capitalR=c1;
}
private void submit()
{
// Caches are cleared first, before any parsing, so no value from earlier inputs is reused.
initMensualites();
double tr1=0,tr2=0;
try
{
getChampPropre();
double c2=0;
Montant m;
// Fees are optional: any parse failure falls back to 0 and the field is rewritten as 0.
try
{
m=new Montant(frais.getText().trim());
if(m.isNaN()) throw new Exception();
else c2=m.getMontant(Montant.EURO);
}
catch(Exception e){ c2=0; m=new Montant(0); }
frais.setText(m.getRound());
fraisR=c2;

// The rate has no fallback: a parse error jumps to the outer catch and skips the refresh, while
// values already stored above stay set.
String t1=Util.getPourcent(taux.getText().trim());
tr1=Double.parseDouble(t1);
taux.setText(Util.formatPourcent(tr1,3));
tauxR=tr1;

// Insurance is optional and defaults to 0, like the fees.
try
{
t1=Util.getPourcent(assurance.getText().trim());
tr2=Double.parseDouble(t1);
}
catch(Exception e){ tr2=0; }
assurance.setText(Util.formatPourcent(tr2,3));
tauxA=tr2;
}
catch(Exception e1){ return; }

// Makes the JTable reread every cell, which refills the caches on demand.
fireTableDataChanged();
}

/**
 * Requiring a positive rate also keeps the annuity divisor away from 0.
 */
protected boolean ok(){ if(getCapital()>0 && getTaux()>0) return true; else return false; }
private double getCapital(){ return capitalR; }
/**
 * Here the capital is the same for every duration; the year argument serves subclasses that derive
 * it per duration.
 */
protected double getCapital(int an){ return getCapital(); }
protected double getFrais(){ return fraisR; }
protected double getTaux(){ return tauxR; }
protected double getTauxA(){ return tauxA; }


protected double getMensualite(int an)
{
// Computed once per duration until the next submit. Example: capital 10000, taux 0.06, no
// insurance, an=1: monthly rate 0.005, 1.005^-12 ≈ 0.9419, divisor ≈ 0.0581, payment ≈ 860.66.
if(mens[an]==-1) mens[an]=calculMensualite(an*12);
return mens[an];
}

protected double getCout(int an)
{
// Everything paid over an*12 months plus fixed fees; minus the capital this leaves interest,
// insurance and fees. In the example above: 860.66*12 ≈ 10327.9, a cost of about 327.9 without
// fees.
double total=getMensualite(an) * (an*12) + getFrais();
return total - getCapital(an);
}

private double getCoutPourcent(int an)
{
double capital=getCapital(an);
// A zero capital returns 0 instead of dividing by zero.
if(capital==0) return 0;
return getCout(an)/capital;
}

//sans frais ni assurance le TEG est le taux nominal ;
//sinon recherche du taux mensuel qui actualise les mensualites au capital
private double getTEG(int an)
{
double taux=getTaux();
if(fraisR==0 && tauxA==0) return taux;
// -1 means not yet searched; a stored 0 is also a result, left when the scan finds no rate.
if(teg[an]!=-1) return teg[an];

double capital=getCapital(an);
double frais=getFrais();
double nbMens=an*12;
double div=1-Math.pow(1+taux/12,-nbMens);
// 0 months or a 0 rate makes the divisor 0; 0 is returned and nothing is cached.
if(div==0) return 0;
double mensualite=capital*taux/12/div;
mensualite+=getTauxA()*capital/12;//assurance annuelle sur le capital, repartie sur 12 mois
// Stays 0 if no step of the scan below meets its condition.
teg[an]=0;
//balayage du taux mensuel de taux/12 jusqu'a 2*taux
for(double t=taux/12;
    t<2*taux;
    t+=0.00001)
{
// For each trial monthly rate t, v is the fees plus every payment discounted at t; v falls as t
// rises, so the first t putting v below the capital is kept. Steps are 0.00001 and each costs
// nbMens power calls, up to 600 for 50 years.
double v=frais;
for(int i=0;i<nbMens;i++) v+=mensualite/Math.pow(1+t,i+1);
if(v<capital)
{
// Stored as an annual rate, twelve times the monthly one.
teg[an]=12*t;
break;
}
}
return teg[an];
}

private double calculMensualite(int nbMens)
{
// Reads the stored capital directly, so an override of getCapital(an) does not change this result.
double capital=getCapital();
double taux=getTaux();
double div=1-Math.pow(1+taux/12,-nbMens);
if(div==0) return 0;
double mensualite=capital*taux/12/div;
// Insurance is a yearly rate on the initial capital, split into 12 equal monthly shares added to
// each payment.
double assurance=getCapital()* getTauxA() /12;
return mensualite+assurance;
}

public void keyPressed(KeyEvent e){}
public void keyTyped(KeyEvent e){}
public void keyReleased(KeyEvent e)
{
int ch = e.getKeyCode();
// Only Enter or Tab, on release, recalculates; other keys just edit the field.
if(!(ch == KeyEvent.VK_ENTER || ch == KeyEvent.VK_TAB)) return;
submit();
}

}// END SIMULATEURS
