package galdator;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Affiche une cellule dans la couleur de la rubrique (vide si la rubrique n'est pas cochée)
 */
public class ColorTableCellRenderer extends DefaultTableCellRenderer {

   public Component getTableCellRendererComponent(JTable table,Object value,
   			boolean isSelected,boolean hasFocus,int row,int col) {
      setBackground(null);	// Oublie la couleur de la cellule précédente
      super.getTableCellRendererComponent(table,null,isSelected,hasFocus,row,col);
      if( value!=null ) setBackground((Color)value);
      return this;
   }
}
