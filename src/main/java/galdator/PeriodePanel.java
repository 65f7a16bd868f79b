/*
 * Lays out the period bar: Periode's date row, a year combo, a month combo and the "12 dern.mois"
 * and "Tout" buttons, with the logo and program name painted at the right. Combo choices go to
 * Periode.set, and the buttons go to set12derniers and setDefault after clearing the combos.
 * Periode.resume calls back reinitEnabled and resume here to recolour labels and refresh the bilan
 * panel or the data. resumeEvolPeriode picks the time step of the three evolution charts from the
 * period length. galdator.periode must exist before this panel is built.
 */
package galdator;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class PeriodePanel extends JPanel implements ItemListener
{
    private static String[] MOIS = { "Janv", "Févr", "Mars", "Avril", "Mai", "Juin", "Juil", "Août", "Sept", "Oct", "Nov", "Déc" };
    protected MyCombo anneeChoice;
    private MyCombo moisChoice;
    protected JButton toutButton, dernier12;
    private Galdator galdator;
    
    public PeriodePanel(Galdator o)
    {
        galdator = o;
        setLayout(new FlowLayout());
        setBackground(Util.BKGD);

        add(galdator.periode.getPanel());
        add(getControlPanel());
        add(getButtonPanel());
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 150));
        setOpaque(false);
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() != ItemEvent.SELECTED) return;	// un changement = DESELECTED puis SELECTED
        // evenements provoques par resetChoice : ignores
        if (choiceEvent > 0) {choiceEvent--; return;}

        unselectTout();
        int year, month;
        // Index 0 is the placeholder and maps to -1; a month is found by its position in MOIS,
        // which matches Calendar's 0-based months.
        if (anneeChoice.getSelectedIndex() == 0) year = -1; else year = Integer.parseInt((String)(anneeChoice.getSelectedItem()));
        if (moisChoice.getSelectedIndex()  == 0) month = -1; else {
            String s = (String)moisChoice.getSelectedItem();
            for (month = 0; month < MOIS.length && !s.equals(MOIS[month]); month++) ;
        }
        // set returns a year only when just a month was chosen; that year is then shown in the
        // year combo.
        year = galdator.periode.set(year, month);
        if (year >= 0) anneeChoice.setSelectedItem("" + year);
    }

    /**
     * Years run from the current one down to the year of the earliest day, so index 1 is the
     * newest.
     */
    private MyCombo getAnnee()
    {
        MyCombo c = new MyCombo();
        int fin = MyDate.getYear(galdator.data.listMouv.getNbjourMin()), deb = MyDate.getYear(MyDate.getToday());
        c.addItem("Année ?");
        for (int i = deb; i >= fin; i--) c.addItem("" + i);
        c.addItemListener(this);
        return c;
    }
    
    private MyCombo getMois()
    {
        MyCombo c = new MyCombo();
        c.addItem("Mois ?");
        for (int i = 0; i < MOIS.length; i++) c.addItem(MOIS[i]);
        c.addItemListener(this);
        return c;
    }

    /**
     * Each combo not already on its placeholder fires a SELECTED event when reset, so one event
     * per such combo is counted for itemStateChanged to skip.
     */
    protected void resetChoice()
    {
        if (anneeChoice.getSelectedIndex() != 0) choiceEvent++;
        if (moisChoice.getSelectedIndex()  != 0) choiceEvent++;
        anneeChoice.setSelectedIndex(0);
        moisChoice.setSelectedIndex(0);
    }
    
    /**
     * Upcoming combo events to ignore; resetChoice raises it and itemStateChanged lowers it.
     */
    private int choiceEvent = 0;
    
    private void unselectTout()
    {
        toutButton.setSelected(false);
    }
    
    protected void resetSelector()
    {
        resetChoice();
        unselectTout();
    }
        
    private JPanel getControlPanel()
    {
        JPanel p = new JPanel();
        p.setBackground(Util.BKGD);

        MyCombo c = anneeChoice = getAnnee();
        p.add(c);
        c = moisChoice = getMois();
        p.add(c);

        p.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 50));
        return p;
    }
    
    private JPanel getButtonPanel()
    {
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setBackground(Util.BKGD);
        JButton r = dernier12 = new JButton("12 dern.mois");
        r.setToolTipText("Sur les 12 derniers mois pleins");
        r.setMargin(new Insets(0, 3, 0, 3));
        r.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                PeriodePanel.this.resetChoice();
                PeriodePanel.this.galdator.periode.set12derniers();
                PeriodePanel.this.resumeEvolPeriode();
            }});
        p.add(r);
        r = toutButton = new JButton("Tout");
        // Starts disabled; reinitEnabled enables it whenever the period is not the full range.
        r.setEnabled(false);
        r.setToolTipText("Du début jusqu'à aujourd'hui");
        r.setMargin(new Insets(0, 3, 0, 3));
        r.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                PeriodePanel.this.resetChoice();
                PeriodePanel.this.galdator.periode.setDefault();
                PeriodePanel.this.resumeEvolPeriode();
            }});
        p.add(r);

        p.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 50));
        return p;
    }
    
    /**
     * flag true, meaning the period is narrower than the full range, enables Tout and shows du and
     * au in red; false shows them in black.
     */
    protected void reinitEnabled(boolean flag)
    {
        toutButton.setEnabled(flag);
        Color c = !flag ? Color.black : Color.red;
        galdator.periode.du.setForeground(c);
        galdator.periode.au.setForeground(c);
    }

    /**
     * Spans of 2*365 days or more use yearly steps, shorter ones monthly; a long span ending today
     * uses the twelve-month step. Example: 800 days up to today gives DOUZEMOIS, 800 days ending
     * earlier gives ANNEE, 300 days gives MOIS.
     */
    protected void resumeEvolPeriode()
    {
        int p = galdator.periode.getFin()-galdator.periode.getDebut() >= 2*365 ? Analyse.ANNEE : Analyse.MOIS;
        if (p == Analyse.ANNEE && galdator.periode.getFin() == MyDate.getToday()) p = Analyse.DOUZEMOIS;
        galdator.resultat.drawEvolution.setPeriode(p);
        
        galdator.gain.drawEvolution.setPeriode(p);
        galdator.depense.drawEvolution.setPeriode(p);
    }
    
    protected void resume()
    {
        // When tabbedPane is not set yet, or a tab other than AJOUT is selected, the data is
        // refreshed instead of the bilan panel.
        if (galdator.tabbedPane != null && galdator.tabbedPane.getSelectedIndex() == Galdator.AJOUT) galdator.bilanPanel.resume();
        else galdator.data.resume();
    }

    protected static Image logo = null;

    /**
     * A path starting with '/' is read as a classpath resource into bytes, anything else as a file
     * name. MediaTracker blocks until loading ends so the size is known. Any exception, including
     * one from an empty name, prints a stack trace and returns null. The finally block closes a
     * stream left open by a failed read.
     */
    protected static Image getImage(String file)
    {
        Image img = null; DataInputStream in = null;
        try {
            if (file.charAt(0) == '/') {
                in = new DataInputStream(PeriodePanel.class.getResourceAsStream(file));
                byte[] buf = Banner.readFully(in);
                in.close(); in = null;
                img = Toolkit.getDefaultToolkit().createImage(buf);
            }
            else img = Toolkit.getDefaultToolkit().createImage(file);
            MediaTracker m = new MediaTracker(Galdator.instance);
            m.addImage(img, 0); m.waitForID(0);
            return img;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {if (in != null) in.close();} catch (Exception e) {}
        }
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The logo is loaded on the first paint and kept in the static field; if loading fails, it
        // is tried again on the next paint and nothing more is drawn.
        if (logo == null) logo = getImage(Galdator.LOGO);
        if (logo == null) return;
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Util.BKGD);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The logo sits 10 pixels from the right edge and 5 from the top.
        g.drawImage(logo, getWidth() - logo.getWidth(this) - 10, 5, this);
        g.setFont(new Font("Monotype Corsiva", Font.PLAIN, 24));
        FontMetrics m = g.getFontMetrics();
        g.setColor(Color.gray);
        // The name ends 10 pixels left of the logo, with its baseline set to sit roughly centred
        // on the logo's height.
        g.drawString("Galdator", getWidth() - logo.getWidth(this)-m.stringWidth("Galdator") - 20, logo.getHeight(this)/2+m.getHeight()/2 - 3);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

}
