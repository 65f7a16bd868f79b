/*
 * Reverses the simulator: the user enters a planned monthly payment without insurance, and each
 * row shows the capital it repays over that many years, with the payment including insurance in a
 * sixth column. Overriding the base hooks makes the base form, table and TEG scan run on this
 * computed capital.
 */
package galdator;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SimulateurEmprunt2 extends SimulateurEmprunt
{
/**
 * Parsed by getChampPropre; replaces the capital as the input that ok() checks.
 */
private double versementR=0;
private JTextField versement;


SimulateurEmprunt2(Galdator galdator){ super(galdator); }

protected void champPropre(JPanel p,GridBagConstraints c)
{
Galdator.inPanel(p,c,null);
JLabel t;
Galdator.inPanel(p,c, t=new JLabel("Versement mensuel prévu"), 2,false);t.setFont(Util.LARGE);
Galdator.inPanel(p,c, versement=new JTextField(18), 0, false);
String s="Versement mensuel (sans assurance) - ex: 500 \u20ac";
t.setToolTipText(s); versement.setToolTipText(s);
versement.addKeyListener(this);
}

public String getColumnName(int col)
{
return "<html><center>"+
(col==DUREE ? "Durée<br>de l'emprunt" :
col==MENSUALITE ? "Capital<br> empruntable" :
col==COUT ? "Coût de l'emprunt<br>(intérêts+frais+assur.)" :
col==COUTPOUR ? "Coût en %" : 
col==ADD ? "mensualité<br>effective" :
"TEG")+"</center></html>";
}

/**
 * Six columns make createTable style the ADD column and getValueAt call getAdd.
 */
public int getColumnCount(){ return 6; }
protected String getSubTitre(){ return "le capital empruntable,"; }

protected void getChampPropre() throws Exception
{
double c1=0;
Montant m=new Montant(versement.getText().trim());
if(m.isNaN()) throw new Exception();
else c1=m.getMontant(Montant.EURO);
versement.setText(m.getRound());
versementR=c1;
}
/**
 * Adds the monthly insurance share, taken on the capital for that duration, to the planned
 * payment.
 */
protected Object getAdd(int an)
{ double x=getVersement()+getTauxA()*getCapital(an)/12;
  return new Montant(x).toString();
}
protected Object getValuePropre(int an){ return new Montant(getCapital(an)).toString(); }
protected boolean ok(){ if(getVersement()>0 && getTaux()>0) return true; else return false; }
private double getVersement(){ return versementR; }
protected double getCapital(int an)
{
// Reuses the base mens cache to hold capital instead of a payment, so the reset in submit covers
// it too.
if(mens[an]==-1) mens[an]=calculCapital(an*12);
return mens[an];
}

//cout total sur la duree de l'emprunt
protected double getCout(int an)
{
// Insurance is counted per year as tauxA times capital times an, matching twelve monthly shares.
double total=getVersement() * (an*12) + getFrais() + getTauxA()*getCapital(an)*an;
return total - getCapital(an);
}

private double calculCapital(int nbMens)
{
//capital=mens * (1-(1+t)^-n)/t, t taux mensuel
double mensualite=getVersement();
double taux=getTaux();
// A zero rate returns 0 instead of dividing by zero. Example: payment 500, taux 0.06, 12 months:
// 500*0.0581/0.005 ≈ 5809.5.
if(taux==0) return 0;
double capital=mensualite*(1- Math.pow(1+ taux /12,-nbMens) )/( taux /12);
return capital;
}

}// END SIMULATEURS2
