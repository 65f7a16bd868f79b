package galdator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Aide aux tests : lance le vrai Galdator dans le dossier courant (un dossier de travail
 * propre aux tests), sur un Galdator.txt écrit par le test, et répond à ses dialogues.
 */
final class Appli {

   /**
    * The running instance; relance disposes its windows before making a new one.
    */
   static Galdator g;

   /** Un enregistrement du fichier de données : ses lignes %X puis une ligne vide */
   static String rec(String... lignes) {
      // Lines are joined by CRLF, and an empty line ends the record. For example, rec("%R A","%O
      // 1") gives "%R A\r\n%O 1\r\n\r\n".
      return String.join("\r\n",lignes)+"\r\n\r\n";
   }

   /** Rubriques et mouvements de novembre 2025, communs à la plupart des tests */
   static final String DONNEES =
        rec("%R CPT COURANT","%O 1","%C BIENS","%F M","%N 12345678")
      + rec("%R LIVRET","%O 2","%C BIENS")
      + rec("%R ALIMENTAIRE","%O 3","%C DEPENSES")
      + rec("%R LOISIRS","%O 4","%C DEPENSES")
      + rec("%R EMPLOYEUR","%O 5","%C GAINS")
      + rec("%R SANTE","%O 6","%C EN-COURS")
      + rec("%M 2000.0E","%L Salaire","%D 05/11/2025","%S EMPLOYEUR","%T CPT COURANT")
      + rec("%M 150.5E","%L Courses","%D 10/11/2025","%S CPT COURANT","%T ALIMENTAIRE")
      + rec("%M 300.0E","%L Epargne","%D 12/11/2025","%S CPT COURANT","%T LIVRET")
      + rec("%M 40.0E","%L Cinema","%D 20/11/2025","%S CPT COURANT","%T LOISIRS","%F M");

   /** Efface les fichiers de données du dossier courant */
   static void nettoie() {
      File [] f = new File(".").listFiles();
      // Deletes every file whose name starts with "Galdator". Other files, such as the bank
      // statements written by tests, stay.
      for( File x : f ) if( x.getName().startsWith("Galdator")) x.delete();
   }

   /** Écrit un fichier dans le jeu de caractères des fichiers de Galdator */
   static void ecrit(String nom,String contenu) throws Exception {
      // Export.charset is used so accented text is read back exactly as the program writes it.
      Files.write(new File(nom).toPath(),contenu.getBytes(Export.charset));
   }

   static String lit(String nom) throws Exception {
      return new String(Files.readAllBytes(new File(nom).toPath()),Export.charset);
   }

   /** Démarre Galdator dans un dossier qui ne contient que ce Galdator.txt */
   static Galdator demarre(String donnees) throws Exception {
      nettoie();
      ecrit(Galdator.DATAFILE,donnees);
      return relance();
   }

   /** Ferme le Galdator courant et en démarre un autre sur les fichiers présents */
   static Galdator relance() throws Exception {
      if( g!=null ) {
         edt(() -> { for( Window w : Window.getWindows() ) w.dispose(); });
         // infHashMap is static, so it outlives the disposed windows. It is reset to null so the
         // next instance does not start from the previous one's state.
         Field f = Inflation.class.getDeclaredField("infHashMap");	// état statique du précédent
         f.setAccessible(true);
         f.set(null,null);
      }
      g = new Galdator();
      // Attend la fin du fil secondaire du démarrage (virements, bienvenue)
      for( Thread t : Thread.getAllStackTraces().keySet() ) {
         // Each Galdator inner-class thread is waited on for at most 20 s.
         if( t.getClass().getName().startsWith("galdator.Galdator$") ) t.join(20000);
      }
      // An empty task waits for the events queued during startup.
      edt(() -> {});
      return g;
   }

   /** Démarre Galdator en répondant au dialogue que le démarrage ouvre ; rend son message */
   static String relanceEnRepondant(int reponse) throws Exception {
      String [] message = new String[1];
      // The startup dialog appears while relance is still running, so it is answered from another
      // thread. If that fails, message[0] stays null.
      Thread t = new Thread(() -> {
         try { message[0] = dialogue(reponse); } catch( Exception e ) { }
      });
      t.start();
      relance();
      t.join();
      return message[0];
   }

   interface Action { void run() throws Exception; }

   /** Exécute dans le fil de Swing et attend la fin */
   static void edt(Action a) throws Exception {
      Exception [] e = new Exception[1];
      // Exceptions are carried out of the Swing thread and rethrown here rather than wrapped by
      // invokeAndWait.
      SwingUtilities.invokeAndWait(() -> { try { a.run(); } catch( Exception x ) { e[0]=x; } });
      if( e[0]!=null ) throw e[0];
   }

   /** Lance dans le fil de Swing sans attendre (l'action ouvre un dialogue modal) */
   static void plusTard(Action a) {
      // Nobody waits here, so a failure can only surface on the Swing thread.
      SwingUtilities.invokeLater(() -> { try { a.run(); } catch( Exception x ) { throw new RuntimeException(x); } });
   }

   /** Attend le prochain dialogue JOptionPane, y répond et rend son message */
   static String dialogue(int reponse) throws Exception {
      // Polls up to 200 times, 50 ms apart (about 10 s), before failing.
      for( int i=0; i<200; i++ ) {
         for( Window w : Window.getWindows() ) {
            if( !(w instanceof JDialog) || !w.isShowing() ) continue;
            List<JOptionPane> p = composants((JDialog)w,JOptionPane.class);
            if( p.isEmpty() ) continue;
            Thread.sleep(100);	// un dialogue modal doit d'abord entrer dans sa boucle
            String message = String.valueOf(p.get(0).getMessage());
            // Setting the value closes the dialog as if that button had been pressed.
            SwingUtilities.invokeAndWait(() -> p.get(0).setValue(reponse));
            // Lets the action run what follows the closed dialog before returning.
            edt(() -> {});
            return message;
         }
         Thread.sleep(50);
      }
      throw new AssertionError("aucun dialogue");
   }

   /** Lance l'action, répond au dialogue qu'elle ouvre et rend son message */
   static String dialogue(int reponse,Action a) throws Exception {
      // invokeAndWait would block on the modal dialog, so the action is only queued.
      plusTard(a);
      return dialogue(reponse);
   }

   /** Attend une fenêtre visible de ce titre */
   static Frame fenetre(String titre) throws Exception {
      for( int i=0; i<200; i++ ) {
         for( Frame f : Frame.getFrames() ) if( f.isShowing() && titre.equals(f.getTitle()) ) return f;
         Thread.sleep(50);
      }
      throw new AssertionError("pas de fenêtre "+titre);
   }

   /** Clique sur le bouton « Ajouter » du panneau et attend la fenêtre de saisie qu'il ouvre */
   static Frame ajoute(Container panneau,String titre) throws Exception {
      plusTard(() -> bouton(panneau,"Ajouter").doClick());
      return fenetre(titre);
   }

   /** Les composants d'un type donné, dans l'ordre de l'écran */
   static <T> List<T> composants(Container c,Class<T> type) {
      List<T> l = new ArrayList<>();
      for( Component x : c.getComponents() ) {
         if( type.isInstance(x) ) l.add(type.cast(x));
         if( x instanceof Container ) l.addAll(composants((Container)x,type));
      }
      return l;
   }

   /** Le bouton (ou la case, l'élément de menu) qui porte ce texte */
   static AbstractButton bouton(Container c,String texte) {
      for( AbstractButton b : composants(c,AbstractButton.class) ) {
         // The text is trimmed so that labels padded with spaces still match; the first match
         // wins.
         if( b.getText()!=null && b.getText().trim().equals(texte) ) return b;
      }
      throw new AssertionError("pas de bouton "+texte);
   }

   /** L'élément de menu de la barre de Galdator qui porte ce texte */
   static javax.swing.JMenuItem menu(String texte) {
      javax.swing.JMenuBar b = g.getJMenuBar();
      for( int i=0; i<b.getMenuCount(); i++ ) {
         for( Component c : b.getMenu(i).getMenuComponents() ) {
            // Only the direct items of each menu are searched, not items inside submenus.
            if( c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem)c).getText().equals(texte) )
               return (javax.swing.JMenuItem)c;
         }
      }
      throw new AssertionError("pas de menu "+texte);
   }

   /** Un double-clic (ou un simple clic) de l'utilisateur sur une cellule */
   static void clic(javax.swing.JTable t,int row,int col,int nb) throws Exception {
      edt(() -> {
         java.awt.Rectangle r = t.getCellRect(row,col,true);
         java.awt.event.MouseEvent e = new java.awt.event.MouseEvent(t,java.awt.event.MouseEvent.MOUSE_CLICKED,
               System.currentTimeMillis(),0,r.x+2,r.y+2,nb,false,java.awt.event.MouseEvent.BUTTON1);
         t.dispatchEvent(e);
      });
   }

   /** Saisit un mouvement dans l'onglet Ajout et clique sur le bouton donné */
   static void saisit(String bouton,String lib,String montant,String date,String deb,String cred) throws Exception {
      edt(() -> {
         g.tabbedPane.setSelectedIndex(Galdator.AJOUT);
         String [] noms = { "lib","montant","date","deb","cred" };
         String [] valeurs = { lib,montant,date,deb,cred };
         for( int i=0; i<noms.length; i++ ) ((javax.swing.JTextField)champ(g.bilanPanel,noms[i])).setText(valeurs[i]);
         // SHIFT types no character, so the text stays as set while the release still reaches the
         // form.
         javax.swing.JTextField c = champ(g.bilanPanel,"cred");	// une touche relâchée valide le formulaire
         c.dispatchEvent(new java.awt.event.KeyEvent(c,java.awt.event.KeyEvent.KEY_RELEASED,System.currentTimeMillis(),
               0,java.awt.event.KeyEvent.VK_SHIFT,java.awt.event.KeyEvent.CHAR_UNDEFINED));
      });
      // The click may open a modal error dialog, so it is queued; the caller reads that dialog
      // with dialogue.
      plusTard(() -> bouton(g.bilanPanel,bouton).doClick());
      edt(() -> {});
   }

   /** Code de sortie demandé par System.exit, -1 tant qu'il n'y en a pas eu */
   static int sortie = -1;

   /** Empêche System.exit de terminer la JVM des tests, en retenant son code */
   @SuppressWarnings("removal")
   static void retientSortie(boolean flag) {
      // false removes the manager. Otherwise every permission is allowed and only exit is stopped,
      // by throwing after noting its code.
      System.setSecurityManager(!flag ? null : new SecurityManager() {
         public void checkPermission(java.security.Permission p) { }
         public void checkExit(int status) { sortie = status; throw new SecurityException("exit "+status); }
      });
   }

   /** Ouvre Importer > Importer un fichier bancaire..., tape le chemin du fichier puis Entrée */
   static Frame importe(String fichier) throws Exception {
      plusTard(() -> menu("Importer un fichier bancaire...").doClick());
      Frame f = fenetre("Importation");
      tape(composants(f,javax.swing.JTextField.class).get(0),fichier);
      return f;
   }

   /** L'utilisateur sélectionne une ligne de la table : un clic relâché dessus */
   static void relache(javax.swing.JTable t,int row) throws Exception {
      // The row is selected first. The release is queued because its handler may open a modal
      // dialog.
      edt(() -> t.setRowSelectionInterval(row,row));
      plusTard(() -> {
         java.awt.Rectangle r = t.getCellRect(row,0,true);
         t.dispatchEvent(new java.awt.event.MouseEvent(t,java.awt.event.MouseEvent.MOUSE_RELEASED,
               System.currentTimeMillis(),0,r.x+2,r.y+2,1,false,java.awt.event.MouseEvent.BUTTON1));
      });
      edt(() -> {});
   }

   /** Tape un texte dans le champ puis Entrée */
   static void tape(javax.swing.JTextField t,String texte) throws Exception {
      edt(() -> t.setText(texte));
      plusTard(() -> t.dispatchEvent(new java.awt.event.KeyEvent(t,java.awt.event.KeyEvent.KEY_RELEASED,
            System.currentTimeMillis(),0,java.awt.event.KeyEvent.VK_ENTER,'\n')));
      edt(() -> {});
   }

   /** Un champ privé d'un objet du programme */
   @SuppressWarnings("unchecked")
   static <T> T champ(Object o,String nom) throws Exception {
      // getDeclaredField only looks in the object's own class, not its superclasses.
      Field f = o.getClass().getDeclaredField(nom);
      f.setAccessible(true);
      return (T)f.get(o);
   }
}
