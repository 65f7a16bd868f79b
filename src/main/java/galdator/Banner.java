/*
 * Shows an undecorated splash window centred on screen. The image is read from a classpath
 * resource into bytes and decoded. The code waits for it to load so its size is known, then paints
 * the program name and version over it.
 */
package galdator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.JWindow;

public final class Banner extends JWindow {
    
	Image im = null;
	
    public Banner(Frame f, String name) {

    	DataInputStream in = new DataInputStream(f.getClass().getResourceAsStream("/" + name));
        byte[] buf = readFully(in);
        try { in.close(); }
        catch(Exception e) {}
        
        im = Toolkit.getDefaultToolkit().createImage(buf);
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(im, 0);
        // Waiting on the MediaTracker lets getWidth and getHeight return the real image size
        // before the window is sized from them.
        try { mt.waitForAll(); }
        catch(Exception e) {}
        setSize(im.getWidth(this), im.getHeight(this));
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();

        setLocation(((screenSize.width - frameSize.width) / 2),
                              ((screenSize.height - frameSize.height) / 2));
        
        setVisible(true);
    }
    
    /**
     * Reads in 8192-byte chunks, keeping each chunk with the count actually read, since a read may
     * fill only part of it. E.g. reads of 8192 then 1808 give a 10000-byte array, with the second
     * chunk copied at offset 8192. Returns null when nothing was read; a read exception ends
     * reading and keeps what was already gathered.
     */
    public static byte[] readFully(InputStream in) {
    	
        int i;
        int j;
        int size = 8192;
        Vector v = new Vector(10);
        Vector vSize = new Vector(10);
        int n = 0;
        int m = 0;
        i = 0;
        j = 0;
        byte tab[];
        byte tmp[] = null;
        try {
        	tmp = new byte[size];
		    while((n = in.read(tmp, 0, size)) != -1) {
		    	i++;
		    	v.addElement(tmp);
		    	vSize.addElement(Integer.valueOf(n));
		    	m += n;
		    	tmp = new byte[size];
	    	}
        }
        catch(Exception e) {
        }
        if(m == 0)
        	return null;
	    tab = new byte[m];
	    j = v.size();
	    n = 0;
	    for(i = 0; i < j; i++) {
	    	tmp = (byte [])v.elementAt(i);
	    	m = ((Integer)vSize.elementAt(i)).intValue();
	    	System.arraycopy(tmp, 0, tab, n, m);
	    	n += m;
	    }
	    return tab;
    }

    public void paint(Graphics g) {
    	
        g.drawImage(im, 0, 0, this);

        int width = getWidth();
        int height = getHeight();

        String s = "Galdator";
        int x = (width / 3) - (g.getFontMetrics().stringWidth(s) / 2);
        // The title is centred on one third of the width, with its baseline at two thirds of the
        // height.
        int y = (2 * height) / 3;
        
        g.setFont(new Font("Helvetica", Font.BOLD, 75));       	
       	g.setColor(Color.yellow);
        x = (width / 3) - (g.getFontMetrics().stringWidth(s) / 2);
       	g.drawString(s, x, y);

        // The version is drawn under the title at the same left x, one font line height plus 2
        // pixels lower.
        s = Galdator.VERSION;
    	g.setFont(new Font("Helvetica", Font.BOLD, 25));
        y += g.getFontMetrics().getHeight() + 2;	        	
       	g.setColor(Color.yellow);
       	g.drawString(s, x, y);
    }
}
