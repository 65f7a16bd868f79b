/*
 * Holds the start and end of the reporting period as day numbers converted through MyDate, and
 * keeps the two date text fields and the Go button in step with them. Typed edits are applied by
 * adjustPeriode. Other changes come from the period panel's combos and buttons through set,
 * setDefault, set12derniers, decale and setPeriode. A change normally ends with resume, which
 * updates the Tout button and label colours on galdator.periodePanel and refreshes the views. A
 * saved period (debutMemo, finMemo) lets a temporary period be shown and then restored once.
 */
package galdator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Periode
{
    Galdator galdator;
    /**
     * Inclusive bounds of the period, as day numbers; content treats both ends as inside.
     */
    private long debut, fin;
    private JTextField fieldDeb, fieldFin;
    private JButton valider;
    
    public Periode(Galdator o, long d, long f)
    {
        this(o);
        setDebut(d);
        setFin(f);
    }
    
    public Periode(Galdator o) 
    {
        galdator = o;
        JTextField t;

        fieldDeb = t = new JTextField(8);
        t.setForeground(Util.GREEN);
        t.setFont(t.getFont().deriveFont(Font.BOLD));
        // Any typed character other than Enter marks the fields as edited by enabling Go; Enter is
        // handled by the action listener, which applies the edit.
        t.addKeyListener(new KeyAdapter() {public void keyTyped(KeyEvent e) {
            if (e.getKeyChar() != '\n') Periode.this.validerEnable(true);
        }});
        t.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                Periode.this.adjustPeriode();
            }});

        fieldFin = t = new JTextField(8);
        t.setForeground(Util.GREEN);
        t.setFont(t.getFont().deriveFont(Font.BOLD));
        t.addKeyListener(new KeyAdapter() {public void keyTyped(KeyEvent e) {
            if (e.getKeyChar() != '\n') Periode.this.validerEnable(true);
        }});
        t.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                Periode.this.adjustPeriode();
            }});

        setDebut();
        setFin();
    }
    
    /**
     * true marks pending edits (black text, Go enabled); false marks applied values (blue text, Go
     * disabled, focus on Go). Needs getPanel to have run, since valider is only assigned there.
     */
    private void validerEnable(boolean flag)
    {
        fieldDeb.setForeground(!flag ? Color.blue : Color.black);
        fieldFin.setForeground(!flag ? Color.blue : Color.black);
        valider.setEnabled(flag);
        if (!flag) valider.requestFocus();
    }
    
    protected void setDebut()
    {
        setDebut(galdator.data.listMouv.getNbjourMin());
    }
    /**
     * Stores the bound and rewrites the text field; code that assigns debut directly, as
     * setLastMonth does, leaves the field unchanged until this is called.
     */
    protected void setDebut(long nbjour)
    {
        debut = nbjour;
        fieldDeb.setText(MyDate.date(MyDate.getDateFromNbjour(nbjour)));
    }

    /**
     * True when the period reaches back to the earliest day or before and forward to today or
     * later; resume uses it to decide whether Tout is enabled.
     */
    protected boolean isAll()
    {
        if (debut > galdator.data.listMouv.getNbjourMin()) return false;
        if (fin < MyDate.getToday()) return false;
        return true;
    }
    
    protected void setFin()
    {
        setFin(MyDate.getToday());
    }
    protected void setFin(long nbjour)
    {
        fin = nbjour;
        fieldFin.setText(MyDate.date(MyDate.getDateFromNbjour(nbjour)));
    }
    
    protected void setDefault()
    {
        setDebut();
        setFin();
        resume();
    }

    protected long getDebut()
    {
        return debut;
    }
    protected long getFin()
    {
        return fin;
    }
    
    /**
     * Three forms: the whole range gives the current balance, a range starting on the earliest day
     * gives the balance at the end date, anything else names both dates.
     */
    protected String getLabelPeriode()
    {
        if (debut == galdator.data.listMouv.getNbjourMin() && fin == MyDate.getToday()) return "Solde courant : ";
        else {
            String f = MyDate.date(MyDate.getDate(fin), "d MMMM yyyy");
            String d = MyDate.date(MyDate.getDate(debut), "d MMMM yyyy");
            if (debut == galdator.data.listMouv.getNbjourMin()) return "Solde au " + f + " : ";
            else                       return "Solde entre le " + d + " et le " + f + " : ";
        }
    }
    
    /**
     * An empty start field falls back to the earliest day, while the end field is always parsed.
     * Clearing the combos and the saved temporary period afterwards keeps neither from overriding
     * the typed dates.
     */
    private void adjustPeriode() {
        validerEnable(false);
        String s = fieldDeb.getText().trim();
        if (s.length() == 0) setDebut();
        else setDebut(MyDate.getNbjour(MyDate.makeDate(s)));
        setFin(MyDate.getNbjour(MyDate.makeDate(fieldFin.getText())));
        galdator.periodePanel.resetSelector();
        resetTmpPeriode();
        resume();
    }

    /**
     * Moves fin back to the last day of the previous month unless it is already a month end, then
     * sets debut to the 1st of the month n-1 months earlier, giving n whole months. Example: fin
     * on the 15th, n = 12: fin becomes the end of last month and debut the 1st of the month eleven
     * months before that. Neither text field is updated here.
     */
    protected void setLastMonth(int n)
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(new Date(MyDate.getDate(fin)));
        if (cal.get(Calendar.DAY_OF_MONTH) != cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            cal.add(Calendar.MONTH, -1);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
            fin = MyDate.getNbjour(cal.getTime().getTime());
        }
        cal.add(Calendar.MONTH, -(n-1));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        debut = MyDate.getNbjour(cal.getTime().getTime());
    }
    /**
     * Keeps fin and moves debut back n-1 months on the same day of month, so n = 1 gives debut
     * equal to fin.
     */
    protected void setLastMonthD(int n)
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(new Date(MyDate.getDate(fin)));
        cal.add(Calendar.MONTH, -(n-1));
        debut = MyDate.getNbjour(cal.getTime().getTime());
    }
    
    /**
     * Shifts both bounds one year forward when avant is true, back otherwise, and changes nothing
     * if the new end passes today or the new start falls before the earliest day. The given chart
     * keeps its min and max scale across the shift.
     */
    protected void decale(DrawEvolution drawPanel, boolean avant)
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(new Date(MyDate.getDate(debut)));
        cal.add(Calendar.YEAR, avant ? 1 : -1);
        long ndebut = MyDate.getNbjour(cal.getTime().getTime());

        cal.setTime(new Date(MyDate.getDate(fin)));
        cal.add(Calendar.YEAR, avant ? 1 : -1);
        long nfin = MyDate.getNbjour(cal.getTime().getTime());
        if (nfin > MyDate.getToday()) return;
        if (ndebut < galdator.data.listMouv.getNbjourMin()) return;

        fin = nfin;
        debut = ndebut;
        setFin(fin);
        setDebut(debut);
        galdator.periodePanel.anneeChoice.setSelectedIndex(0);
        if (drawPanel != null) drawPanel.setKeepMinMax(true);
        resume();
    }

    /**
     * Twelve months back plus one day makes the period one year inclusive: fin on the 10th gives
     * debut on the 11th of the same month a year earlier. Fields and views are not refreshed here.
     */
    protected void setUnAnAvant()
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(new Date(MyDate.getDate(fin)));
        cal.add(Calendar.MONTH, -12);
        cal.add(Calendar.DATE, 1);
        debut = MyDate.getNbjour(cal.getTime().getTime());
    }
    /**
     * Same rule over one month: fin on the 10th gives debut on the 11th of the previous month.
     */
    protected void setUnMoisAvant()
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(new Date(MyDate.getDate(fin)));
        cal.add(Calendar.MONTH, -1);
        cal.add(Calendar.DATE, 1);
        debut = MyDate.getNbjour(cal.getTime().getTime());
    }

    /**
     * Period saved by setTmpPeriode; a debutMemo of 0 means nothing is saved.
     */
    private long debutMemo = 0, finMemo = 0;

    /**
     * Saves the current bounds before showing d to f. A second call without a restore in between
     * saves the temporary period instead of the first one.
     */
    protected void setTmpPeriode(long d, long f)
    {
        debutMemo = debut;
        finMemo = fin;
        setDebut(d);
        setFin(f);
        resume();
    }
    
    /**
     * Restores through setPeriode, which also clears the saved state, so each saved period can be
     * restored only once.
     */
    protected boolean resumeTmpPeriode()
    {
        if (debutMemo == 0) return false;
        setPeriode(debutMemo, finMemo);
        return true;
    }
    
    protected void resetTmpPeriode()
    {
        debutMemo = 0;
    }
    
    protected void setPeriode(long d, long f)
    {
        setDebut(d);
        setFin(f);
        resetTmpPeriode();
        resume();
    }

    /**
     * setFin puts fin at today first, so setLastMonth counts twelve full months back from the end
     * of last month; setDebut(debut) then copies the new debut into its field.
     */
    protected void set12derniers()
    {
        setFin();
        setLastMonth(12);
        setDebut(debut);
        resume();
    }
    
    /**
     * -1 means "not chosen" for either argument, and month is 0-based as in Calendar. Both -1:
     * nothing changes. Month only: that month of fin's year, and that year is returned so the
     * caller can show it. Year only: 1 January to 31 December. Both: that month of that year.
     * Every case except month-only returns -1.
     */
    protected int set(int year, int month)
    {
        if (year == -1 && month == -1) return -1;
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(new Date(MyDate.getDate(debut)));
        cal.setTime(new Date(MyDate.getDate(fin)));
        int n = cal.get(Calendar.YEAR);
        if (year == -1) {
            cal.set(n, month, 1);
            setDebut(MyDate.getNbjour(cal.getTime().getTime()));
            cal.set(n, month, cal.getActualMaximum(Calendar.DATE));
            setFin(MyDate.getNbjour(cal.getTime().getTime()));
        }
        else if (month == -1) {
            cal.set(year, Calendar.JANUARY, 1);
            setDebut(MyDate.getNbjour(cal.getTime().getTime()));
            cal.set(year, Calendar.DECEMBER, 31);
            setFin(MyDate.getNbjour(cal.getTime().getTime()));
            n = -1;
        }
        else {
            cal.set(year, month, 1);
            setDebut(MyDate.getNbjour(cal.getTime().getTime()));
            cal.set(year, month, cal.getActualMaximum(Calendar.DATE));
            setFin(MyDate.getNbjour(cal.getTime().getTime()));
            n = -1;
        }
        resetTmpPeriode();
        galdator.periodePanel.resumeEvolPeriode();
        resume();
        return n;
    }

    /**
     * Unselects Tout unless the period runs exactly from the earliest day to today, then lets the
     * panel set Tout and label colours from isAll and refresh the views.
     */
    protected void resume()
    {
        if (debut != galdator.data.listMouv.getNbjourMin() || fin != MyDate.getToday()) galdator.periodePanel.toutButton.setSelected(false);
        galdator.periodePanel.reinitEnabled(!isAll());
        galdator.periodePanel.resume();
    }

    protected JLabel du = null, au = null;        // pour changer leur couleur
    /**
     * Go starts disabled and is enabled only by a typed edit; the labels are kept in du and au so
     * reinitEnabled can recolour them.
     */
    protected JPanel getPanel()
    {
        JPanel p = new JPanel();
        p.setBackground(Util.BKGD);

        JLabel t;
        du = t = new JLabel("Période du ");
        p.add(t);
        t.setForeground(Util.MYBLUE);
        p.add(fieldDeb);
        au = t = new JLabel(" au ");
        p.add(t);
        t.setForeground(Util.MYBLUE);
        p.add(fieldFin);
        JButton b;
        valider = b = new JButton("Go");
        b.setEnabled(false);
        b.setMargin(new Insets(0, 0, 0, 0));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                Periode.this.adjustPeriode();
            }});
        p.add(b);

        p.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 50));
        p.setOpaque(false);
        return p;
    }
    
    public String toString()
    {
        return "du " + MyDate.date(MyDate.getDateFromNbjour(debut)) + " au " + MyDate.date(MyDate.getDateFromNbjour(fin));
    }
    
    public boolean content(long nbjour)
    {
        return (debut <= nbjour && nbjour <= fin);
    }
    
    /**
     * Equal when both bounds match; p must not be null.
     */
    public boolean equals(Periode p)
    {
        if (debut == p.debut && fin == p.fin) return true;
        return false;
    }
}
