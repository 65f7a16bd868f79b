/*
 * Swing window that asks for a file name and exports to it. The name can be typed or picked
 * through a file dialog. Export is started by the Exporter button or by the Enter key. The file is
 * filled with the PARFILE text of every movement linked to the first selected Rubrique. On success
 * the window closes; on failure it stays open so the name can be changed.
 */
package galdator;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class Exportation extends JFrame {

	private static final int UNK=0,OFX=1,CMI=2,QIF=3,QVD=4;

	private Galdator galdator=Galdator.instance;
	private String fileName;

	private JTextField file;
	private JButton exporter;

	public Exportation() {

		// Needed so that processWindowEvent receives the window-closing event.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setIconImage(PeriodePanel.getImage(Galdator.ICON));
		try {
			setTitle("Exportation");

			getContentPane().add(getPanel(),BorderLayout.CENTER);
			pack();

			// Centred horizontally over the main window, with its vertical middle at one third of
			// the main window's height. For example, with a main window at x=100, width=800 and a
			// dialog width of 400, the dialog's x is 100+(800-400)/2=300.
			setLocation(galdator.getX()+(galdator.getWidth()-getWidth())/2,galdator.getY()+galdator.getHeight()/3-getHeight()/2);


			setVisible(true);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}
	//enable widgets related to the file name field
	private void widgetUpdate() {
		// Exporter stays usable only while the field holds non-blank text.
		exporter.setEnabled(file.getText().trim().length()>0);
	}

	private JPanel getPanel() {

		final JPanel pan=new JPanel(new BorderLayout(5,5));
		pan.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		//Fichier d'exportation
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
				widgetUpdate();
				// Runs after every key release, so the button state follows typing; Enter then
				// starts the export.
				if(e.getKeyCode()==KeyEvent.VK_ENTER) export();
			}
		});
		pan1.add(new JLabel("Fichier d'exportation"));
		pan1.add(file);
		JButton bt=new JButton("Parcourir...");
		bt.setMargin(new Insets(0,0,0,0));
		bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FileDialog fd=new FileDialog(Galdator.instance);
				fd.setVisible(true);
				// A cancelled dialog returns no files, so the field keeps its text.
				if(fd.getFiles().length==0)return;
				file.setText(fd.getFiles()[0].getAbsolutePath());
				widgetUpdate();
			}
		});
		pan1.add(bt);
		JLabel lab=new JLabel("<html><center><i>"+
		"Le fichier d\'exportation va contenir<br>tous les mouvements sélectionnées au format QVD</i></center></html>");
		JPanel pan1a=new JPanel();
		pan1a.add(lab);
		JPanel pan11=new JPanel(new BorderLayout(5,5));
		pan11.add(pan1a,BorderLayout.NORTH);
		pan11.add(pan1,BorderLayout.CENTER);
		pan.add(pan11,BorderLayout.NORTH);

		//boutons
		JPanel pan3=new JPanel();
		// exporter keeps this button for widgetUpdate; bt is then reused for the next buttons.
		pan3.add(exporter=bt=new JButton("Exporter..."));
		bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		pan3.add(bt=new JButton("Aide"));
		bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(pan,"Vous êtes sur le point d'exporter les mouvements sélectionnés dans un fichier d'exportation.");
			}
		});
		pan3.add(bt=new JButton("Annuler"));
		bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Exportation.this.dispose();
			}
		});
		pan.add(pan3,BorderLayout.SOUTH);

		return(pan);
	}
	private void export() {
		String f=file.getText();
		try {
			exporter(f);
			JOptionPane.showMessageDialog(galdator,"L'exportation a réussi.");
			dispose();
		}
		catch(Exception e) {
			JOptionPane.showMessageDialog(galdator,"L'exportation a échoué.");
		}
	}
	private void exporter(String file) throws Exception {
		// Creates or overwrites the file. try-with-resources flushes and closes the buffered
		// stream, even when write throws.
		try (BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file))) {
			Export export=new Export(galdator);
			// Exports only the first selected Rubrique, using each movement's PARFILE text.
			export.write(Export.PARFILE,out, galdator.data.selectionRub[0]);
		}
		catch(Exception e) {
			e.printStackTrace();
			// Rethrown so that export shows the failure message and leaves the window open.
			throw e;
		}
	}
	protected void processWindowEvent(WindowEvent e) {
		// Closing the window disposes it before the default handling runs.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			dispose();
		}
		super.processWindowEvent(e);
	}
}
