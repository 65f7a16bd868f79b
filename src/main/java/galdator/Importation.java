/*
 * Imports bank statement files (OFX, CMI, QIF or QVD) into Galdator's movement list through a
 * small Swing window. The file is read twice: load() parses it once to collect the bank accounts
 * it names and show them for rubric mapping. load2() then parses it again with those choices and
 * hands the movements over. importer() reads lines, detects the format from the first piece and
 * routes each tag or command letter to setters that fill the current Mouvement and Montant.
 * valider() filters each finished movement by period, account and duplicates before queueing it in
 * list.
 */
package galdator;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Window fields are shared parser state: importer() resets them at the start of each pass, and the
 * setters and valider() read and update them as lines are consumed.
 */
public final class Importation extends JFrame {
	
	/**
	 * Format codes; UNK stays in force until the first piece of the file matches a known header.
	 */
	private static final int UNK=0;
	private static final int OFX=1;
	private static final int CMI=2;
	private static final int QIF=3;
	private static final int QVD=4;
	
	private Galdator galdator = Galdator.instance;

	/**
	 * Accounts found in the file, rebuilt by load() and kept for load2() so the user's rubric and
	 * skip choices apply on the second pass.
	 */
	private ListCpt listCpt;
	private ArrayList<Mouvement> list;
	private String fileName;
	private int format;
	/**
	 * Day numbers bounding the retained period; when both fields are empty they start inverted and
	 * valider() widens them to the span of the data.
	 */
	private long dateMin, dateMax;
	private boolean flagDateMissing;
	private boolean flagSkip;
	/**
	 * Movement and amount being built; valider() needs both non-null, and clearing mnt afterwards
	 * stops the same movement from being queued twice.
	 */
	private Mouvement mvt = null;
	private Montant mnt = null;
	/**
	 * rub is the rubric for the current account (debit or credit depending on sign); deb and cred
	 * are the explicit QVD sides.
	 */
	private Rubrique rub, deb, cred;
	private int unit=Montant.EURO;
	private InfoCpt lastCpt;
	private boolean inHead;
	/**
	 * Set only by QVD detection and then ANDed per movement, so it stays true only if every QVD
	 * movement named both rubrics.
	 */
	private boolean flagAllRubOk;
	private JTextField file;
	private JButton importer;
	private JPanel panResult;
	private JTextField dfMin,dfMax;

	public Importation() {
		super();
		format = UNK;
		inHead = true;
		// Required so processWindowEvent receives the window closing event.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setIconImage(PeriodePanel.getImage(Galdator.ICON));
		try {
			setTitle("Importation");
			getContentPane().add(getPanel(), BorderLayout.CENTER);
			pack();
			// Centres the dialog horizontally over the main window and places its middle at one
			// third of that window's height.
			setLocation(
					galdator.getX() + (galdator.getWidth() - getWidth()) / 2,
					galdator.getY() + galdator.getHeight() / 3 - getHeight() / 2);
			setVisible(true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * The Importer button works only after load() has stored fileName, which it does only once a
	 * preview has been built.
	 */
	private void widgetUpdate() {
		importer.setEnabled(fileName != null);
	}
	
	private JPanel getPanel() {
		final JPanel pan=new JPanel(new BorderLayout(5,5));
		pan.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		JPanel pan1=new JPanel();
		file=new JTextField("",20);
		file.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}
			@Override
			public void keyPressed(KeyEvent e) {
			}
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter in the path field triggers the same preview pass as the file browser.
				if (e.getKeyCode()==KeyEvent.VK_ENTER) load();
				widgetUpdate();
			}});
		pan1.add(new JLabel("Fichier bancaire"));
		pan1.add(file);
		JButton bt=new JButton("Parcourir...");
		bt.setMargin(new Insets(0,0,0,0));
		bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FileDialog fd=new FileDialog(Galdator.instance);
				fd.setVisible(true);
				// An empty selection means the dialog was cancelled.
				if (fd.getFiles().length == 0)
					return;
				file.setText(fd.getFiles()[0].getAbsolutePath());
				load();
				widgetUpdate();
			}});
		pan1.add(bt);
		final JLabel lab=new JLabel("<html><center><i>"+
				"Le fichier bancaire doit suivre un des formats suivants:  OFX, QIF, CMI ou QVD<br>"+
				"Vous pourrez valider ou annuler les importations a posteriori."
				+"</i></center></html>");
		JPanel pan1a=new JPanel();
		pan1a.add(lab);
		JPanel pan11=new JPanel(new BorderLayout(5,5));
		pan11.add(pan1a,BorderLayout.NORTH);
		pan11.add(pan1,BorderLayout.CENTER);
		JPanel pan1b=new JPanel();
		pan1b.add(new JLabel("Période retenue du "));
		dfMin=new JTextField(8);
		pan1b.add(dfMin);
		pan1b.add(new JLabel(" au "));
		dfMax=new JTextField(8);
		pan1b.add(dfMax);
		pan11.add(pan1b,BorderLayout.SOUTH);
		pan.add(pan11,BorderLayout.NORTH);
		panResult=new JPanel(new BorderLayout());
		JScrollPane scrollPane=new JScrollPane(panResult);
		pan.add(scrollPane,BorderLayout.CENTER);
		JPanel pan3=new JPanel();
		pan3.add(importer=bt=new JButton("Importer..."));
		bt.setEnabled(false);
		bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load2();
			}});
		pan3.add(bt=new JButton("Aide"));
		bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(pan,
						"Vous êtes sur le point d'importer un fichier bancaire.\n"+
						"Ceci vous permettra d'incorporer rapidement une série de mouvements\n"+
						"sans avoir à les saisir individuellement et/ou de cocher automatiquement\n"+
						"les cases \"Relevé bancaire\" des mouvements déjà saisis manuellement.\n\n"+
						"Galdator reconnait les fichiers bancaires OFX, CMI, QIF et QVD\n"+
						"que vous pouvez obtenir de votre banque par exemple en récupérant tous les\n"+
						"mouvements correspondants à ceux des dates couvrant chaque relevé bancaire.\n\n"+
						"Les mouvements déjà saisis aupréalable manuellement seront automatiquement\n"+
						"associées à ceux correspondant issus du fichier bancaire. Ils apparaitront\n"+
						"sous la forme de 2 lignes consécutives en fond vert dans le tableau des\n"+
						"mouvements. En revanche si les mouvements importés en doublon seront\n"+
						"simplement ignorés.\n"+
						"Les nouveaux mouvements apparaitront en orange, à moins qu'une des deux\n"+
						"rubriques de débit ou crédit n'ait pu être déterminée. En ce cas, le mouvement\n"+
						"apparaitra en rouge, et son montant ne sera pas pris en compte dans le calcul\n"+
						"des soldes tant que ces rubriques ne seront pas fixées.\n\n"+
						"Vous pourrez a posteriori associer ou dissocier des mouvements à l'aide du menu\n"+
						"contextuel du tableau des mouvements.\n\n"+
						"La validation des importations sera effective lorsque vous quitterez Galdator\n"+
						"ou si vous l'indiquez explicitement via le menu \"Importer->Valider\" les importations.\n" +
						"A contrario, vous pouvez annuler les mouvements importés\n" +
						"via le menu \"Importer->Annuler les importations\"."
						);
			}});
		pan3.add(bt=new JButton("Annuler"));
		bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}});
		pan.add(pan3,BorderLayout.SOUTH);
		return pan;
	}
	
	/**
	 * Preview pass: clears account state and fileName first, so a failed or empty parse leaves
	 * Importer disabled.
	 */
	private void load() {
		lastCpt = null;
		listCpt = new ListCpt();
		flagAllRubOk = false;
		fileName = null;
		rub = null;
		String s=file.getText();
		if (!new File(s).canRead()) {
			JOptionPane.showMessageDialog(this,"Ce fichier est innaccessible");
			return;
		}
		
		try {
			importer(s);
			if (list.size()==0) {
				JOptionPane.showMessageDialog(this,"Aucun mouvement n'a été trouvé");
				return;
			}
			// With no period given, the widened bounds are written back to the fields, so the
			// second pass in load2() filters on exactly the span just seen.
			if (flagDateMissing) {
				if (dateMin>0) dfMin.setText(MyDate.getDateFromNbjour(dateMin));
				if (dateMax<Long.MAX_VALUE) dfMax.setText(MyDate.getDateFromNbjour(dateMax));
			}
					
			// A QVD file with all rubrics resolved needs no mapping, so it is imported without the
			// preview.
			if (flagAllRubOk) {
				validateImport(); // validation immédiate
				dispose();
				return;
			}
			
			panResult.removeAll();
			panResult.add(listCpt.createPanel(),BorderLayout.CENTER);
			// Height grows 35 pixels per account row on top of 250, capped at 520; three accounts
			// give 355.
			setPreferredSize(new Dimension(750,Math.min(520,35*listCpt.listInfo.size()+250)));
			panResult.getParent().validate();
			pack();
			fileName=s;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,"L'importation a échouée ! (format inconnu ?)");
		}
	}

	/**
	 * Second pass: reparses the same file so setRub() now picks up the rubric and skip choices
	 * stored in listCpt.
	 */
	private void load2() {
		try {
			importer(fileName);
			validateImport(); // validation immédiate
			dispose();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,"L'importation a échouée !");
		}
	}

	/**************************************************************************/
	
	class InfoCpt {
		/**
		 * Bank account identifier as read from the file, or "???" when the format carries none.
		 */
		String numCpt;
		Rubrique rub;
		/**
		 * First movement counted for this account, shown as an example in the mapping table.
		 */
		Mouvement ex;
		/**
		 * Movements counted for the account by valider(), including ones later found to be already
		 * present.
		 */
		int nb;
		boolean skip;
		InfoCpt(String n, Rubrique r, Mouvement m) {
			numCpt=n;
			rub=r;
			ex=m;
			nb=0;
		}
	}
	
	class ListCpt {
		private  ArrayList<InfoCpt> listInfo= new ArrayList<InfoCpt>();

		/**
		 * Linear search by account number; returns null when the account has not been seen yet.
		 */
		InfoCpt get(String numCpt) {
			for (InfoCpt info: listInfo) if (info.numCpt.equals(numCpt))
				return info;
			return null;
		}

		void add(InfoCpt info) {
			listInfo.add(info);
		}

		boolean hasUnknownCpt() {
			for (InfoCpt info: listInfo) if (info.rub==null) return true;
			return false;
		}
		
		JPanel createPanel() {
			GridBagLayout g;
			GridBagConstraints c;
			g=new GridBagLayout();
			JPanel pan=new JPanel(g);
			c=new GridBagConstraints();
			
			// Formats without account tags register nothing, so a single "???" row stands for all
			// movements, using the first one as its example.
			if (listInfo.size()==0) {
				InfoCpt i=new InfoCpt("???",null,list.get(0));
				i.nb=list.size();
				add(i);
			}
			// Skip checkboxes appear only when there is more than one account to choose between.
			final boolean flagBox=listInfo.size()>1;
			if (flagBox) Galdator.inPanel(pan,c,new JLabel(" "),1,false);
			Galdator.inPanel(pan,c,new JLabel("Rubrique"),1,false);
			Galdator.inPanel(pan,c,new JLabel("Num.bancaire"),0,false);
			Galdator.inPanel(pan,c,new JLabel("Nbre"),1,false);
			Galdator.inPanel(pan,c,new JLabel("Exemple de mouvement"),0,true);
			for (InfoCpt info: listInfo) {
				if (flagBox) {
					JCheckBox box=new JCheckBox();
					box.setActionCommand(info.numCpt);
					box.setSelected(!info.skip);
					box.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							String a=e.getActionCommand();
							// The action command carries the account number, which links the
							// shared listener back to its InfoCpt.
							InfoCpt i=get(a);
							i.skip=!i.skip;
						}});
					Galdator.inPanel(pan,c,box,0,false);
				}
				JComboBox<String> combo=galdator.data.listRub.getComboBoxBank();
				combo.setActionCommand(info.numCpt);
				if (info.rub!=null) combo.setSelectedItem(info.rub.getLib());
				combo.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						@SuppressWarnings("unchecked")
						JComboBox<String> jComboBox = (JComboBox<String>) e.getSource();
						String s=(String)jComboBox.getSelectedItem();
						Rubrique r=galdator.data.listRub.getRubrique(s);
						if (r!=null) {
							String a=e.getActionCommand();
							InfoCpt i=get(a);
							// The "???" row has no real account number, so it is never stored on
							// the rubric.
							boolean flagMemo=!i.numCpt.equals("???");
							// When the rubric already holds a non-empty number, it is replaced
							// only if the user answers the first option (yes) of the confirmation.
							if (flagMemo && r.getNum().trim().length()>0 &&
								JOptionPane.showConfirmDialog(Galdator.instance,
										"<html>Le numéro de compte bancaire précédemment associé à la rubrique "+s+
										" était "+r.getNum()+"." +
										"<br>Souhaitez-vous le remplacer définitivement par "+i.numCpt+" ?</html>")!=0)
								flagMemo=false;
							if (flagMemo) r.setNum(i.numCpt);
							// Also sets the window-level rub, which valider() uses on the second
							// pass for formats that never call setRub().
							i.rub=rub=r;
						}
					}});
				JLabel num=new JLabel(info.numCpt);
				JLabel nb=new JLabel(""+info.nb);
				nb.setFont(nb.getFont().deriveFont(Font.PLAIN));
				JLabel ex=new JLabel(info.ex==null ? "" :
					info.ex.getDate()+" : "+info.ex.getRealMontant()+" : "+info.ex.getLib());
				ex.setFont(ex.getFont().deriveFont(Font.ITALIC));
				Galdator.inPanel(pan,c,combo   ,0,false);
				Galdator.inPanel(pan,c,num     ,0,false);
				Galdator.inPanel(pan,c,nb      ,2,false);
				Galdator.inPanel(pan,c,ex      ,0,true);
			}
			return pan;
		}
	}
	
	/**************************************************************************/
	
	class Split {
		/**
		 * Splits one file line into pieces: for OFX each piece starts at a '<' tag, so
		 * "<STMTTRN><TRNAMT>-5" yields "<STMTTRN>" and "<TRNAMT>-5"; any other format returns the
		 * whole line once.
		 */
		int format;
		String s;
		int pos;
		boolean next;
		Split(String s1, int fmt) {
			s=s1;
			pos=0;
			format=fmt;
			next=true;
		}
		boolean hasNext() {
			if (format!=OFX) return next;
			
			if (pos<s.length()) return true;
			return false;
		}
		String next() {
			if (format!=OFX) {
				next=false;
				return s;
			}
			// Searching from pos+1 skips the '<' at pos itself, so each piece keeps its own
			// opening bracket.
			int offset=s.indexOf('<',pos+1);
			if (offset==-1) offset=s.length();
			String s1=s.substring(pos, offset);
			pos=offset;
			return s1;
		}
	}

	/**
	 * Parses the file into list, applying the period from the date fields; throws on an unreadable
	 * file or unparsable values, which callers report as a failed import.
	 */
	private void importer(String file) throws Exception {
		flagDateMissing=false;
		String s=dfMin.getText();
		// flagDateMissing ends true only when both fields are empty; a filled maximum clears it
		// even if the minimum is empty.
		if (s.trim().length()>0) dateMin=MyDate.getNbjour(s);
		else {dateMin=0;flagDateMissing=true;}
		s=dfMax.getText();
		if (s.trim().length()>0) {dateMax=MyDate.getNbjour(s);flagDateMissing=false;}
		else dateMax=Long.MAX_VALUE;
		if (flagDateMissing) {dateMin=Long.MAX_VALUE;dateMax=0;}
		Scanner scan=new Scanner(new File(file),Export.charset);
		int line=0;
		try {
			flagSkip=false;
			cred=null;
			deb=null;
			unit=Montant.EURO;
			format=UNK;
			inHead=true;
			mvt=null;
			mnt=null;
			list=new ArrayList<Mouvement>();
			while (scan.hasNextLine()) {
				String s2=scan.nextLine();
				if (s2.trim().length()==0) continue;
				// The splitter takes the format known before the line, so the header line is read
				// whole even for OFX.
				for (Split split=new Split(s2,format);split.hasNext();) {
					 s=split.next();
					 // Counts pieces rather than file lines, so line==1 means the very first piece
					 // of the file.
					 ++line;
					 int pos;
					 if (format==UNK) {
						  if (line==1 && s.startsWith("OFXHEADER")) {
							  System.out.println("Format reconnu: OFX");
							  format=OFX;
						  }
						  else if (line==1 && s.startsWith("CyberMUT")) {
							  System.out.println("Format reconnu: CMI");
							  format=CMI;
							  // The CMI header piece carries no data and is skipped.
							  continue;
						  }
						 else if (line==1 && s.startsWith("!Type:Bank")) {
							  System.out.println("Format reconnu: QIF");
							  format=QIF;
							  reset();
						  }
						 else if (line==1 && (s.startsWith("%R ") || s.startsWith("%M "))) {
							  System.out.println("Format reconnu: QVD");
							  format=QVD;
							  // For QIF and QVD, movements start at once, so reset() creates the
							  // first movement before any data piece arrives.
							  reset();
							  flagAllRubOk=true;
						  }
					  }
					  
					if (format==OFX) {
						if (s.indexOf("<STMTTRN>")>=0)
							reset();
						else if ((pos=s.indexOf("<CURDEF>"))>=0) {
							setUnit(s.substring(pos+8).trim());
						}
						else if ((pos=s.indexOf("<NAME>"))>=0) {
							setLib(s.substring(pos+6).trim());
						}
						else if ((pos=s.indexOf("<MEMO>"))>=0) {
							setLib(s.substring(pos+6).trim());
						}
						else if ((pos=s.indexOf("<TRNAMT>"))>=0)
							setMontant(s.substring(pos+8).trim());
						else if ((pos=s.indexOf("<DTUSER>"))>=0)
							setDate(date(s.substring(pos+8).trim()));
						else if ((pos=s.indexOf("<DTPOSTED>"))>=0)
							setDate(date(s.substring(pos+10).trim()));
						else if ((pos=s.indexOf("<ACCTID>"))>=0)
							setRub(s.substring(pos+8).trim());
						else if (s.indexOf("</STMTTRN>")>=0)
							valider();
					}
					else
					if (format==QVD) {
						// QVD pieces have a marker character first, the command letter second and
						// the value from index 3.
						char ch=s.charAt(1); // lettre de commande
						String s1=s.substring(3);
						if (ch=='L') {
							setLib(s1);
						}
						else if (ch=='M') {
							// An amount command opens a new QVD movement, so the previous one is
							// completed first.
							valider();
							reset();
							setMontant(s1);
						}
						else if (ch=='D') {
							setDate(s1);
						}
						else if (ch=='S') {
							deb=galdator.data.listRub.getRubrique(s1);
						}
						else if (ch=='T') {
							cred=galdator.data.listRub.getRubrique(s1);
						}
					}
					else
					if (format==CMI) {
						char ch=s.charAt(0); // lettre de commande
						String s1=s.substring(1);
						// CMI alternates account headers, with currency and account number, and
						// movement blocks; '|' ends a header or separates movements, and ']'
						// closes a block and returns to header mode.
						if (inHead) {
							if (s.charAt(0)=='$')
								setUnit(s.substring(1));
							if (s.charAt(0)=='C')
								setRub(s.substring(1));
							if (s.charAt(0)=='|') {
								inHead=false;
								reset();
							}
						}
						else {
							if (ch=='|') {
								valider();
								reset();
							}
							else if (ch=='L') {
								setLib(s1);
							}
							else if (ch=='C') {
								setLib(s1);
							}
							else if (ch=='M') {
								setMontant(s1);
							}
							else if (ch=='D') {
								setDate(s1);
							} else if (ch==']') {
								valider();
								inHead=true;
							}
						}
					}
					else
					if (format==QIF) {
						char ch=s.charAt(0); // lettre de commande
						String s1=s.substring(1);
						// '^' ends a QIF record.
						if (ch=='^') {
							valider();
							reset();
						}
						else if (ch=='P') {
							setLib(s1);
						}
						else if (ch=='C') {
							setLib(s1);
						}
						else if (ch=='T') {
							setMontant(s1);
						}
						else if (ch=='D') {
							setDate(s1);
						}
					}
				}
			}
			// Flushes the last movement, which a file may end without terminator; a movement
			// already queued is not added again because mnt was cleared.
			valider();
		} finally {
			scan.close();
		}
	}
	
	/**
	 * Starts a fresh movement; clearing deb and cred keeps QVD rubrics from carrying over, and
	 * inHead=false matters only for CMI.
	 */
	private void reset() {
		mvt=new Mouvement();
		mnt=null;
		inHead=false;
		cred=deb=null;
	}

	private void setUnit(String s) throws Exception {
		unit=Montant.getUnit(s);
	}
	
	private void setLib(String s) {
		mvt.addLib(s);
	}

	private void setMontant(String s) {
		mnt = new Montant(s,true,unit);
	}

	private void setDate(String s) {
		mvt.setDate(s);
	}

	/**
	 * An account already in listCpt reuses the rubric and skip flag chosen in the preview; a new
	 * one is matched to a rubric by its bank number and registered.
	 */
	private void setRub(String s) {
		InfoCpt i=listCpt.get(s);
		if (i!=null) {
			rub=i.rub;
			flagSkip=i.skip;
			lastCpt=i;
		}
		else {
			rub=galdator.data.listRub.getByNum(s);
			listCpt.add(lastCpt=new InfoCpt(s,rub,null));
		}
	}
		
	/**
	 * Completes the current movement and returns 1 if it was queued, 0 if it was incomplete,
	 * skipped, outside the period or already present.
	 */
	private int valider() {
		if (mvt != null && mnt != null) {
			
			if (flagSkip) {
				System.out.println("Mouvement skippé => "+mvt);
				return 0;
			}
			
			long d = mvt.getNbjour();
			// Without a period, every dated movement is kept and stretches the bounds; otherwise
			// out-of-range days are dropped.
			if (flagDateMissing) {
				if (d<=dateMin) dateMin=d;
				if (d>=dateMax) dateMax=d;
			} else if (d<dateMin || d>dateMax) return 0;
			
			mvt.setMontant(mnt);
			if (format==QVD) {
				mvt.setDeb(deb);
				mvt.setCred(cred);
				flagAllRubOk&=deb!=null && cred!=null;
			}
			else if (rub!=null){
				// A negative amount means money left the account, so the account rubric is the
				// debit side; otherwise it is credited.
				if (mnt.isNeg())
					mvt.setDeb(rub);
				else mvt.setCred(rub);
			}
			// The stored amount is always positive; the sign survives only in which side holds the
			// rubric.
			if (mnt.isNeg()) mnt.inverse();
			mvt.setMarq(true);
			if (lastCpt!=null) {
				// The count is incremented before the duplicate check, so the preview shows every
				// movement seen for the account.
				++lastCpt.nb;
				if (lastCpt.ex==null)
					lastCpt.ex = mvt;
			}
			// Movements already in Galdator are not queued again.
			if (galdator.data.listMouv.contains(mvt)) {
				System.out.println("Mouvement déjà présent: "+mvt+" => ignoré");
				mnt=null;
				return 0;
			}
			list.add(mvt);
			mnt=null;
			return 1;
		}
		return 0;
	}
	
	/**************************************************************************/
	
	private void validateImport() {
		for (Mouvement m: list)
			galdator.data.listMouv.addImport(m);
		galdator.data.fusionImport();
	}
	
	/**
	 * Reads the first eight characters as year, month and day digits and reorders them into
	 * day/month/year; shorter input throws StringIndexOutOfBoundsException.
	 */
	private String date(String s) {
		String y=s.substring(0,4);
		String m=s.substring(4,6);
		String d=s.substring(6,8);
		return d+"/"+m+"/"+y;
	}


	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID()==WindowEvent.WINDOW_CLOSING)
			dispose();
		super.processWindowEvent(e);
	}
}
