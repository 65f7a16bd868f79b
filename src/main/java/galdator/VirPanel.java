/*
 * A Swing panel that shows the transfer table of galdator.data.listVir in a scroll pane, with
 * buttons to add, delete, generate pending movements now, and open help. The delete and generate
 * actions change the shared data, refresh it with resume, and mark the document modified through
 * setSaveMode(Galdator.MODIF). selectionne does a case-insensitive, wrap-around search on the
 * label column. setEtatMenu enables the generate button according to waitingVirements.
 */
package galdator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Interface de gestion des virements automatisés 
 */
public class VirPanel extends JPanel {

    private Galdator galdator;
    /**
     * Kept so setEtatMenu can toggle the generate button. It stays null until getControlPanel has
     * run, which is why setEtatMenu checks it.
     */
    private JButton generer  = null;

    public VirPanel(Galdator galdator) {
        this.galdator = galdator;

        setLayout(new BorderLayout());
        add(getControlPanel(), BorderLayout.SOUTH);
        add(getTablePanel(),   BorderLayout.CENTER);

        setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
    }

    private JPanel getTablePanel() {
        JPanel p = new JPanel(new BorderLayout());
        JScrollPane sc = new JScrollPane(galdator.data.listVir.createTable());
        p.add(sc, BorderLayout.CENTER);
        return p;
    }

    private JPanel getControlPanel() {

        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        JButton b;

        b = new JButton("Ajouter");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ajouter();
            }
        });
        p.add(b);

        b = new JButton("Supprimer");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                supprimer();
            }
        });
        p.add(b);

        generer = b = new JButton("Générer immédiatement");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                maj();
            }
        });
        p.add(b);

        b = new JButton("Aide");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                galdator.help();
            }
        });
        p.add(b);

        return p;
    }

    /**
     * Cherche (incrementalement) la clé dans le libellé des virements,
     * sans tenir compte des majuscules/minuscules.
     * 
     * @param cle texte recherché
     * @param next sens de la recherche (0 : depuis le début)
     */
    protected boolean selectionne(String cle, int next) {
        // The key is lowercased once here, and each label is lowercased before the substring test.
        cle = cle.toLowerCase();

        int sel = galdator.data.listVir.table.getSelectedRow();

        // next is added to the row index at each step: 1 searches forward and -1 backward. 0
        // restarts at row 0 going forward. Example: with 5 rows, row 3 selected and next = 1, rows
        // 4, 0, 1, 2, 3 are checked, so each row is visited once, the current one last.
        int sens = next;
        if (next == 0) {
            sel = -1;
            sens = 1;
        }

        int n =  galdator.data.listVir.table.getRowCount();

        for (int i = 0; i < n; i++) {
            sel += sens;

            // Wraps past either end, so with no selection (-1) and next = -1 the search starts at
            // the last row.
            if (sel == n) sel = 0;
            else if (sel < 0) sel = n-1;

            String val = (String) galdator.data.listVir.table.getValueAt(sel, Virement.LIBELLE);

            if (val.toLowerCase().indexOf(cle) >= 0) {
                galdator.data.listVir.table.setRowSelectionInterval(sel, sel);
                showCurrentSelection();
                return true;
            }
        }
        // Also returns false on an empty table, where the loop never runs.
        return false;
    }

    protected void unselectionne() {
        galdator.data.listVir.table.getSelectionModel().clearSelection();
    }

    /**
     * A single Runnable, reused for each deferred scroll request.
     */
    Runnable doScroll = new Runnable() {
        public void run() {
            showCurrentSelectionSuite();
        }
    };

    protected void showCurrentSelection() {
        try {
            // The scroll is queued on the event dispatch thread, so it runs after the events
            // already waiting there.
            SwingUtilities.invokeLater(doScroll);
        } catch (Exception e) {}
    }

    private void showCurrentSelectionSuite() {

        int sel = galdator.data.listVir.table.getSelectedRow();
        if (sel >= 0) {

            // Brings the selected row's first cell, spacing included, into view.
            galdator.data.listVir.table.scrollRectToVisible(galdator.data.listVir.table.getCellRect(sel, 0, true));
        }
    }
    
    protected void setEtatMenu() {
        if (generer != null) {
            generer.setEnabled(galdator.data.waitingVirements());
        }
    }
    
    private void ajouter() {
        new NouveauVir(galdator);
    }

    private void maj() {

        // Only YES_OPTION (0) goes on; No or closing the dialog aborts.
        if (JOptionPane.showConfirmDialog(this, "Voulez-vous générer immédiatement tous les mouvements\nen instance ?", "", JOptionPane.YES_NO_OPTION) != 0)
            return;

        // The document is marked modified only when majVirements reports a change, but both lists
        // are refreshed either way.
        if (galdator.data.majVirements()) galdator.setSaveMode(Galdator.MODIF);

        galdator.data.listVir.resume();
        galdator.data.resume();

    }

    private void supprimer() {
        // The selected table row is used directly as the list index, so the table must show the
        // list in the same order.
        int n = galdator.data.listVir.table.getSelectedRow();
        if (n < 0)
            return;

        Virement v = galdator.data.listVir.list.get(n);
        if (JOptionPane.showConfirmDialog(this, "Voulez-vous réellement supprimer\n" + "le virement \""+v.getLib()+"\" ?", "", JOptionPane.YES_NO_OPTION) != 0)
            return;

        galdator.data.listVir.list.remove(n);
        galdator.setSaveMode(Galdator.MODIF);
        galdator.data.listVir.resume();
    }

    protected void help() {

        // Explains scheduling: amount zero deletes a transfer, and period zero suspends it.
        JOptionPane.showMessageDialog(this, 
                "Vous êtes dans le formulaire de gestion des virements.\n\n" +
                        "Un virement décrit un mouvement qui est généré automatiquement à échéances périodiques.\n" +
                        "Il décrit entièrement le mouvement (libellé, montant...) mais également\n" +
                        "la périodicité (en nombre de mois). La date est celle de la prochaine échéance.\n\n" +

                        "A chaque démarrage, Galdator génère tous les mouvements dont la date d'échéance\n" +
                        "est antérieure à la date courante (à moins que vous n'ayez demandé une confirmation manuelle,\n" +
                        "il sera alors nécessaire d'entériner chaque nouveau mouvement concerné).\n\n" +

                        "La suppression d'un virement se fait en modifiant son montant à zéro.\n" +
                        "La suspension temporaire d'un virement se fait en indiquant une période nulle\n" +
                        "qq soit la date d'échéance.\n\n");
    }
}
