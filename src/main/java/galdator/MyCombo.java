/*
 * Combo box with a plain font that listens to its own mouse wheel. Each wheel event moves the
 * selection by the rotation sign, clamped to the first and last item.
 */
package galdator;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComboBox;

/**=========================================================================
 * ComboBox dont la selection suit la molette de la souris
=========================================================================*/
public class MyCombo extends JComboBox<Object>
					implements MouseWheelListener {
	
	MyCombo() {
		super();
		setFont(getFont().deriveFont(java.awt.Font.PLAIN));
		addMouseWheelListener(this);
	}MyCombo(String[] v) {
		super(v);
		setFont(getFont().deriveFont(java.awt.Font.PLAIN));
		addMouseWheelListener(this);
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		int sens = e.getWheelRotation();
		int i    = getSelectedIndex();
		i += sens;
		// Keeps the index in range; on an empty list it ends at -1, which clears the selection.
		if(i < 0) i=0;
		if(i >= getItemCount()) i = getItemCount()-1;
		setSelectedIndex(i);
	}
}
