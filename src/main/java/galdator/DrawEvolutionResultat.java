package galdator;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Trace l'evolution du resultat
 */
public class DrawEvolutionResultat extends DrawEvolution {

public DrawEvolutionResultat(Galdator galdator,AnalyseResultat resultat) {
	super();
	this.galdator=galdator;
	this.analyse=resultat;

	setLayout(new FlowLayout(FlowLayout.RIGHT));

	JPanel p=new JPanel();

	// Choix de la periode de cumul
	periode=new MyCombo(AnalyseResultat.PERIODE);
	periode.setSelectedIndex(0);
	periode.addActionListener(new ActionListener () {
  		public void actionPerformed(ActionEvent e) {
			DrawEvolutionResultat.this.analyse.resumeEvolution();
  	  		}
  	  		});
	p.add(periode);
	add(p);

	graph=CUMUL;

	addMouseListener(this);
	addMouseMotionListener(this);
	addMouseWheelListener(this);
	}

public void mouseMoved(MouseEvent e) {
	Point p=e.getPoint();

	if (r==null) return;

	int periode=getPeriode();

	for (int i=0;i<r.length;i++) {
		if (r[i].contains(p)) {
			galdator.calcul.setText(evolLabel[i]+" (sur "+Analyse.DUREE[periode]+" mois) :     "+new Montant(evol[i]).getRound());
			}
		}
	}

public void mouseReleased(MouseEvent e) {
	// Seul les double clic sont pris en compte
	if (e.getClickCount()<2) return;

	int periode=getPeriode();
	int i;
	long fin;
	Point p=e.getPoint();

	if (r==null) return;

	for (i=0;i<r.length;i++) {
		if (!r[i].contains(p)) continue;
		if (periode>Analyse.MOIS) fin=MyDate.finDuMois(evolPeriode[i]);
		else fin=evolPeriode[i+1]-1L;
		galdator.periode.setTmpPeriode(evolPeriode[i],fin);
		analyse.setSelectRubrique();
		galdator.tabbedPane.setSelectedIndex(Galdator.SOLDE);
		break;
		}
	}

public void myPaint(Graphics g,int W,int H) {
	int i,j,rx,ox,y,y1,M,M1,hMax,h;
	String sMax,sMin;
	double ech,c,z;
	boolean decal;

	// Evolution des résultats
	g.setFont(FONT);
	g.setColor(Color.yellow);
	FontMetrics fm=g.getFontMetrics();
	ox=0;

	hMax=2*Math.min(H,W)/3;
	sMax=new Montant(max).getRound();
	sMin=new Montant(min).getRound();
	// Marge avec l'axe des Y
	M=20+Math.max(fm.stringWidth(sMax),fm.stringWidth(sMin));
	M1=M-15;
	double w=(W-M-W/10.)/(evol.length);
	double x=M;
	ox=0;
	double fct=hMax/(max-min);
	ech=ECH[0];
	z=1;
	double limitMax=new Montant(max).getMontant(Montant.CURRENTUNIT);
	double limitMin=new Montant(min).getMontant(Montant.CURRENTUNIT);
	double limit=limitMax-limitMin;
	
	// Ligne 0 (y) = 70 en haut
	y=70+(max==0?0:+(H-120)+(int)( (H-120)*min/(max-min) ) );
	for (i=0;limit/ech>5;) {
		ech=ECH[i];
		ech*=z;
		i++;
		if (i==ECH.length) {
			i=0;
			z*=10;
			}
		}
	// Axe
	g.setColor(Color.black);
	
	// Y
	y1=40;
	g.drawLine(M1,y,M1,y1);
	int [] trX=new int[]{M1,M1-5,M1+5};
	int [] trY=new int[]{y1,y1+5,y1+5};
	g.fillPolygon(trX,trY,3);

	if (min<0) {
		y1=H-40;
		g.drawLine(M1,y,M1,y1);
		trX=new int[]{M1,M1-5,M1+5};
		trY=new int[]{y1,y1-5,y1-5};
		g.fillPolygon(trX,trY,3);
		}
	// X
	g.drawLine(M1,y,W-M,y);

	// Graduations positives

	for (c=ech;c<limitMax;c+=ech) {
			h=(int)(c*hMax/limit);	// c est dans l'unité affichée
			sMax=new Montant(c,Montant.CURRENTUNIT).getRound();
			g.setColor(Color.black);
			g.drawString(sMax,M1-fm.stringWidth(sMax)-5,y-h);
			g.setColor(Color.gray);
			g.drawLine(M1-2,y-h,W-M,y-h);
			}

	// Graduations negatives
	if (min<0) {
		for (c=ech;c<-limitMin;c+=ech) {
							h=(int)(c*hMax/limit);
							sMax=new Montant(-c,Montant.CURRENTUNIT).getRound();
							g.setColor(Color.black);
							g.drawString(sMax,M1-fm.stringWidth(sMax)-5,y+h);
							g.setColor(Color.gray);
							g.drawLine(M1-2,y+h,W-M,y+h);
							}
			}

	// Courbe
	j=0;
	r=new Rectangle[evol.length];

	for (i=0;i<evol.length;i++) {
		c=evol[i];
		h=(int)Math.round(c*fct);
		g.setColor(Color.yellow);
		r[i]=(h<0?new Rectangle((int)Math.round(x),y,(int)Math.round(w),-h):new Rectangle((int)Math.round(x),y-h,(int)Math.round(w),h));
		g.fillRect(r[i].x,r[i].y,r[i].width,r[i].height);
		g.setColor(Color.black);
		g.drawRect(r[i].x,r[i].y,r[i].width,r[i].height);
		if ( (c==max || c==min) && c!=0) {
			sMax=new Montant(c).getRound();
			rx=(int)(x+w/2)-fm.stringWidth(sMax)/2;
			g.drawString(sMax,rx,y-h+(c<0?12:-2));
			}
		x+=w;
		}

	// Evolution
	g.setColor(Color.gray);
	x=M;
	ox=0;
	decal=(fm.stringWidth(evolLabel[0])>w);
	for (i=0;i<evol.length;i++) {
		rx=(int)(x+w/2)-fm.stringWidth(evolLabel[i])/2;
		int signe=(evol[i]<0?-1:1);
		if (rx>ox) {
			g.drawString(evolLabel[i],rx,y+signe*((signe==1?12:2)+(decal?12*(j++%2):0)));
			ox=rx+fm.stringWidth(evolLabel[i]);
			}
		else if (rx>ox-w/2) {
			g.drawString(evolLabel[i],rx,y+signe*((signe==1?12:2)+(decal?12*(j++%2):0)));
			ox=rx+fm.stringWidth(evolLabel[i]);
			}
		x+=w;
		}

	// Matérialisation de l'axe des X
	g.setColor(Color.black);
	g.drawLine(M,y,W-M,y);
	
	// Evolution du total
	g.setColor(BLEU);
	x=M;
	int xc=0,yc=0,oldx=0,oldy=0;
	double min=0,max=0,m=0;
	for (i=0;i<evol.length;i++) {
		m-=evol[i];
		if (m>max) max=m;
		if (m<min) min=m;
		}
	y1=50;
	fct=(y-y1)/(max-min);
	analyse.total.setSolde(((AnalyseResultat)analyse).reliquat);
	m=0;
	Stroke stroke=((Graphics2D)g).getStroke();
	try {
		((Graphics2D)g).setStroke(STROKE);

		for (i=0;i<=evol.length;i++) {
			xc=(int)x;
			h=(int)Math.round(m*fct);
			yc=y+h;
			if (i>0) {
				g.drawLine(oldx,oldy,xc,yc);
				if ( (m==min || m==max) && i!=evol.length) {
					sMax=analyse.total.getRound();
					g.drawString(sMax,xc-fm.stringWidth(sMax)/2,yc+(m==min?-2:12));
					}
				}
			else {
				sMax=analyse.total.getRound();
				g.drawString(sMax,xc-fm.stringWidth(sMax)-3,yc-12);
				}
			if (i==evol.length) break;
			m-=evol[i];
			analyse.total.incSolde(new Montant(evol[i]));
			oldx=xc;
			oldy=yc;
			x+=w;
			}
		g.drawString(analyse.total.getRound(),xc+5,yc);
		}
	finally {
		((Graphics2D)g).setStroke(stroke);
		}

	// Titre
	drawTitre(g,W,H);
	}

public void drawTitre(Graphics g,int W,int H) {
	String []p;
	p=new String[2];
	p[0]="Recettes sur la période   ";
	Solde s=new Solde(analyse.total);
	s.decSolde(((AnalyseResultat)analyse).reliquat);
	p[1]=s.getRound();

	FontMetrics fm1=g.getFontMetrics(DrawRepartition.FTITRE1);
	FontMetrics fm2=g.getFontMetrics(DrawRepartition.FTITRE2);
	int w=0;
	for (int i=0;i<p.length;i++) {
		w+=(i%2==0?fm1.stringWidth(p[i]):fm2.stringWidth(p[i]));
		}
	int x=W/2-w/2;
	int y=H-10;
	for (int i=0;i<p.length;i++) {
		if (i%2==0) {
			g.setFont(DrawRepartition.FTITRE1);
			g.setColor(Color.blue);
			g.drawString(p[i],x,y);
			x+=fm1.stringWidth(p[i]);
			}
		else {
			g.setFont(DrawRepartition.FTITRE2);
			g.setColor(s.getSolde()<0?Color.red:Color.black);
			g.drawString(p[i],x,y);
			x+=fm2.stringWidth(p[i]);
			}
		}
	}
	
protected void help() {

	JOptionPane.showMessageDialog(this,
	"Dans ce formulaire, vous analysez l'évolution de vos avoirs. Il s'agit de la somme\n"+
	"de vos gains à laquelle est retranchée la somme de vos dépenses et cela mesuré\n"+
	"par périodes consécutives (mois, trimestres, ou années).\n"+
	"Le graphique représente donc l'évolution de votre bilan financier.\n"+
	"\n"+
	"Les rectangles jaunes indiquent les recettes (positives ou négatives) par période,\n"+
	"la ligne bleu montre le cumul de ces recettes, c'est-à-dire l'évolution de vos avoirs.\n"+
	"Cette ligne utilise sa propre échelle.\n"+
	"\n"+
	"Les mouvements concernés sont ceux de la période en haut de l'écran.\n"+
	"\n"+
	"Les rubriques apparaissant dans la table à droite du graphique sont respectivement\n"+
	"les rubriques de gains en vert et les rubriques de dépenses en rouge.\n"+
	"Les rubriques dites \"clôturées\" sont cumulées en une seule suivant la position\n"+
	"du sélecteur \"Toutes rubriques\" en bas à droite de l'écran.\n"+
	"\n"+
	"Si vous double-cliquez sur le nom d'une rubrique dans la table,\n"+
	"Galdator vous affiche automatiquement l'évolution de cette rubrique sur la même période.\n"+
	"\n"+
	"La sélection \"12 mois flottants\" signifie que le graphique concerne les 12 derniers\n"+
	"mois pleins. Vous pouvez modifier la période explicitement, ou utiliser la molette\n"+
	"de la souris sur le sélecteur d'années pour comparer rapidement d'une année sur l'autre.\n"+
	"\n"+
	"Vous pouvez également déplacer votre souris sur les différentes rectangles\n"+
	"du graphique afin d'afficher la valeur associée (dans la calculette).\n"+
	"Si vous double-cliquez sur une zone, Galdator vous affiche automatiquement\n"+
	"les soldes des rubriques correspondants.\n"+
	"\n"+
	"\n"
	);

	}

}
