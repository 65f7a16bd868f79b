/*
 * Provides the search-and-calculate field: every key release sends the current text to
 * galdator.selectionne with a move direction, and Enter also evaluates the text as arithmetic and
 * appends " = result". Evaluation runs calculette, then calcul, CalculIn, CutX and Cuto, and Op.
 * Each step writes its result into StringBuffer arguments and returns the next offset, or -1 on
 * failure with messages collected in err. The inner MyField draws a cross at the right of the
 * field that clears the text.
 */
package galdator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Element graphique gerant le champ de saisie d'une recherche utilisateur dans
 * le tableau des transactions et le calcul de l'expression saisie à la suite d'un
 * RTN.
 */
public class Calcul extends JPanel implements KeyListener
{
	protected MyField field;
	private Galdator galdator;
	
	public Calcul(Galdator o)
	{
		galdator = o;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBackground(Util.BKGD);
		JLabel l = new JLabel("Recherche & calcul :");
		l.setForeground(Util.MYBLUE);
		l.setToolTipText("<html>Saisissez un mot à rechercher<br>ou une expression arithmétique à calculer</html>");
		add(l);

		field = new MyField(35);
		field.setFont(new Font("Helvetica",Font.BOLD,12));
		field.setForeground(Color.blue);
		add(field);
		
		field.addKeyListener(this);
	}

	protected void setText(String s)
	{		
		field.setText(s);
	}
	
	public void keyPressed(KeyEvent e)
	{
	}
	
	public void keyTyped(KeyEvent e)
	{
	}
	
	public void keyReleased(KeyEvent e)
	{
		String a = field.getText();
		
		// -1 for the up arrow, 1 for down or Enter, 0 for any other key; the search runs on every
		// release, before any calculation.
		int flagNext = 0;
		int code = e.getKeyCode();
		if(code == KeyEvent.VK_UP)
			flagNext = -1;
		else if(code == KeyEvent.VK_DOWN || code == KeyEvent.VK_ENTER)
			flagNext = 1;

		// Renvoi immediat de la recherche
		galdator.selectionne(a, flagNext);
		
		char ch = e.getKeyChar();
		if(ch != '\n')
			return;
		
		// On retire un eventuel resultat precedent (" = ...")

		int i = a.lastIndexOf('=');
		// E.g. "12+3 = 15" has '=' at index 5 preceded by a space, so i becomes 4 and the
		// expression is cut back to "12+3"; an '=' at index 0 is left in place.
		if(i > 0 && a.charAt(i - 1) == ' ')
			i--;

		if(i > 0)
			a = a.substring(0, i);

		String s;
		try {
			s = calculette(a);
			// An empty expression is skipped, since calculette would return zero for it.
			if(s == null || a.length() == 0)
				return;
		}
		catch(Exception ex) {
			return;
		}
		
		// Test si devise pour EUR ou FRF
		char c = a.charAt(a.length() - 1);
		// A trailing F, € or E keeps Montant's own formatting; otherwise the euro amount is shown.
		if(c == 'F' || c == '\u20ac' || c == 'E')
			s = new Montant(s, true).toString();
		else
			s = "" +  new Montant(s, true).getMontant(Montant.EURO);
		
		a += " = " + s;

		field.setText(a);
	}

	/*********************************************************************
	 *
	 *                     Misc.
	 *
	 *********************************************************************/

	private static void replace(StringBuffer s, String a)
	{
		// Sets the whole content of s to a.
		if(s.length() == 0)
			s.append(a);
		else
			s.replace(0, s.length(), a);
	}

	private static boolean IsOp(char op)
	{
		if(op != '+' && op != '-' && op != '*' && op != '/')
			return false;
		return true;
	}

	/*********************************************************************
	 *
	 *                     Cutters
	 *
	 *********************************************************************/

	private static int Cuto(StringBuffer op, char[] s, int offset, StringBuffer err)
	{
		// Skips spaces and, if an operator follows, stores it in op and returns the offset after
		// it. A non-operator gives -1 with no message, which callers use to apply a default. End
		// of input gives -1 with "Expression incomplete" added to err.
		for(; offset < s.length && Character.isSpaceChar(s[offset]); offset++);

		if(offset == s.length) {
			err.append("Expression incomplete");
			return(- 1);
		}

		if(!IsOp(s[offset]))
			return(- 1);

		replace(op, "" + s[offset]);
		offset++;
		return offset;
	}

	private static int CutX(StringBuffer x, char[] s, int offset, StringBuffer err)
	{
		// Reads one operand: an optional sign, then a parenthesised group evaluated recursively by
		// calcul or a run of digits, dots and commas. An optional % then divides it by 100, and
		// the sign is applied last. For "-(2+3)%", x becomes 5, then 0.05, then -0.05.
		StringBuffer sgn = new StringBuffer();

		// Cas 1: On commence par un signe
		int n = Cuto(sgn, s, offset, err);
		if(n == - 1) {
			// Cas 2: Pas de signe ==> positif par defaut
			replace(sgn, "+");
			n = offset;
		}

		for(; n < s.length && Character.isSpaceChar(s[n]); n++);

		if(n < s.length && s[n] == '(') {
			// p counts open parentheses, so a nested group is matched to its own closing one.
			int m = n + 1,
					p = 1;
			for(; m < s.length; m++) {
				if(s[m] == '(')
					p++;
				else if(s[m] == ')') {
					p--;
					if(p == 0)
						break;
				}
			}
			if(m == s.length || s[m] != ')') {
				err.append("Problème de parenthèses");
				return(- 1);
			}

			char[] tmp = new char[m - n - 1];
			System.arraycopy(s, n + 1, tmp, 0, m - n - 1);
			if(calcul(x, tmp, 0, err) == - 1)
				return(- 1);

			n = m + 1;
		}
		else {
			// Recherche de chiffres
			int m = n;
			for(; m < s.length &&
					(Character.isDigit(s[m]) || s[m] == '.' || s[m] == ','); m++);
			if(m == n) {
				err.append("Opérande manquante");
				return(- 1);
			}

			replace(x, new String(s, n, m - n));
			n = m;
		}


		if(n < s.length && s[n] == '%') {
			replace(x, "" +
					(Double.parseDouble(x.toString()) / 100));
			n++;
		}

		if(sgn.charAt(0) == '-') {
			replace(x, "" + (-Double.parseDouble(x.toString())));
		}
		else if(sgn.charAt(0) != '+') {
			err.append("Signe inconnu (" + sgn + ")");
			return(- 1);
		}

		return n;
	}

	/*********************************************************************
	 *
	 *                     Operators
	 *
	 *********************************************************************/

	private static boolean Op(StringBuffer y, double x1, char op,
	                          double x2, StringBuffer err)
	{
		// Writes x1 op x2 into y as a double string; division by zero and unknown operators set
		// err and return false.
		switch(op) {

			case '+':
				replace(y, "" + (x1 + x2));
				break;

			case '-':
				replace(y, "" + (x1 - x2));
				break;

			case '/':
				if(x2 == 0) {
					err.append("Division par zero");
					return false;
				}
				replace(y, "" + (x1 / x2));
				break;

			case '*':
				replace(y, "" + (x1 * x2));
				break;

			default:
				err.append("Opérateur inconnue (" + op + ")");
				return false;
		}

		return true;
	}


	/*********************************************************************
	 *
	 *                     Calcul
	 *
	 *********************************************************************/

	private static int CalculIn(StringBuffer y,
	                            char[] s,
	                            int offset,
	                            StringBuffer x1,
	                            StringBuffer err)
	{
		// Evaluates one "operator operand" step: y receives x1 op operand, and the offset of the
		// next operator is returned. When the next operator is * or / and the current one is not,
		// those terms are first folded into the operand by recursive calls using x2 as both input
		// and output. E.g. "2+3*4": the first step sets y=2; the second reads +3, sees *, folds
		// 3*4 into x2=12, then sets y=2+12=14 and returns the end offset.
		StringBuffer op = new StringBuffer();
		StringBuffer nop = new StringBuffer();
		StringBuffer x2 = new StringBuffer();
		boolean flag_stack = false;

		// Passer le premier operateur
		int n = Cuto(op, s, offset, err);
		if(n == - 1) {
			// Premier operateur default => +
			replace(op, "+");
			n = offset;
		}

		// Lever le premier operande
		offset = n;
		n = CutX(x2, s, offset, err);
		if(n == - 1)
			return(- 1);

		// Lever le second operateur
		offset = n;
		n = Cuto(nop, s, offset, err);
		if(n != - 1 && n < s.length) {
			// Reste t-il du contenu ?
			int m = n;
			for(; m < s.length && Character.isSpaceChar(s[m]); m++);
			// When only spaces follow the second operator, parsing jumps to the end and that
			// operator is also computed from the same two operands into y.
			if(m == s.length) {
				flag_stack = true;
				n = m;
			}

			// Multiply oder divide, that is the question : de gauche à droite,
			// un terme à la fois, tant que suivent des * ou des /
			else if((nop.charAt(0) == '*' || nop.charAt(0) == '/') && op.charAt(0) != '*' && op.charAt(0) != '/') {
				for(; offset < s.length && (s[offset] == '*' || s[offset] == '/'); offset = m) {
					m = CalculIn(x2, s, offset, x2, err);
					if(m == - 1)
						return(- 1);
				}
			}
		}

		// Calculer l'operation
		double xa1 = x1.length() == 0 ? 0 :
				Double.parseDouble(x1.toString()),
				xa2 = x2.length() == 0 ? 0 :
						Double.parseDouble(x2.toString());

		if(!Op(y, xa1, op.charAt(0), xa2, err))
			return(- 1);

		if(flag_stack && !Op(y, xa1, nop.charAt(0), xa2, err))
			return(- 1);

		return offset;
	}

	protected static int calcul(StringBuffer y, char[] s, int offset,
	                            StringBuffer err)
	{
		// y serves as both running total and result, so each CalculIn combines the total with the
		// next term; the loop stops at the end of input or at -1 on error.
		int i = offset;
		for(; i != - 1 && i < s.length;)
			i = CalculIn(y, s, i, y, err);
		return i;
	}

	/**
	 * The characters calculette keeps; all others, spaces included, are dropped before parsing.
	 */
	private static char[] CHAROK =
			{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
					'+', '-', '/', '*', '%', '(', ')', '.', ',',
					'\u20ac',
					'E',
					'F'
			};

	protected static boolean charOk(char c)
	{
		for(int i = 0; i < CHAROK.length; i++)
			if(c == CHAROK[i])
				return true;
		return false;
	}

	/**
	 * Trims, keeps only CHAROK characters, turns ',' into '.', and sets aside a final F, € or E as
	 * a currency suffix; empty input yields Montant zero. The value is rounded to two decimals,
	 * written without exponent, then suffixed, e.g. "1,5*3 €" gives "4.5€".
	 */
	protected static String calculette(String s)
	{
		StringBuffer b = new StringBuffer();
		char[] a = s.trim().toCharArray();
		if(a.length == 0)
			return new Montant(0.0).toString();

		String devise = "";

		for(int i = 0; i < a.length; i++) {
			char c = a[i];
			if(charOk(c)) {
				if(i == a.length - 1 && (c == 'F' || c == '\u20ac' || c == 'E'))
					devise = "" + a[i];
				else
					b.append(a[i] == ',' ? '.' : a[i]);
			}
		}


		// Coupage de l'expression sans espace blanc
		a = b.toString().toCharArray();
		StringBuffer y = new StringBuffer();
		StringBuffer err = new StringBuffer();
		if(calcul(y, a, 0, err) >= 0 && y.length() > 0)
			return BigDecimal.valueOf(Math.round(Double.parseDouble(y.toString()) * 100) / 100.0).toPlainString() + devise;

		return null;
	}


	/***********************************************************************
	 *
	 *                     C'est la croix! et l'icone ...
	 *
	 ***********************************************************************/

	class MyField extends JTextField implements MouseMotionListener, MouseListener
	{
		/**
		 * A text field with a small cross at its right end that clears the text; regionCross holds
		 * the cross's hit area and is null while the field is empty.
		 */
		private Cursor cursor = null;
		private Rectangle regionCross = null;
		private Color color = Color.darkGray;
		private int w = 10;
		/**
		 * position is 17 (7 + w); the right margin is set to 18 so typed text stops before the
		 * cross.
		 */
		private int position = 7 + w;

		public MyField(int n)
		{
			super(n);
			addMouseMotionListener(this);
			addMouseListener(this);
			Insets i = getMargin();
			i.right = position + 1;
			setMargin(i);
		}

		public void paintComponent(Graphics g)
		{
			try {
				super.paintComponent(g);
				g.setColor(getBackground());
				g.fillRect(getWidth() - position, 0, getWidth() - 16, getHeight());
				// The cross and its hit area exist only while there is text.
				if(getText().length() > 0)
					drawCross(g, getWidth() - (position - 2), getHeight() / 2 - 4);
				else regionCross = null;
			}
			catch(Exception e) {
			}
		}

		public void mouseDragged(MouseEvent e)
		{
		}

		public void mouseMoved(MouseEvent e)
		{
			Cursor nc;

			if(regionCross == null || !regionCross.contains(e.getX(), e.getY())
					|| getText().length() == 0)
				nc = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
			else
				nc = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

			// The last cursor set is cached, so moving within the same zone does not set it again.
			if(nc.equals(cursor))
				return;

			setCursor(nc);
			cursor = nc;
		}

		public void mouseClicked(MouseEvent e)
		{
		}

		public void mousePressed(MouseEvent e)
		{
		}

		public void mouseEntered(MouseEvent e)
		{
		}

		public void mouseReleased(MouseEvent e)
		{
			// The text is cleared only when the button is released inside the cross.
			if(regionCross != null)
				if(regionCross.contains(e.getX(), e.getY()))
					setText("");
		}

		public void mouseExited(MouseEvent e)
		{
		}

		private void drawCross(Graphics g, int x, int y)
		{
			g.setColor(color);
			drawCross(g, x, y, w - 4);
			// Lines span w - 4 = 6 pixels, while the hit area is a w by w square starting 2 pixels
			// up and left of the drawing.
			regionCross = new Rectangle(x - 2, y - 2, w, w);
		}

		void drawCross(Graphics g, int x, int y, int w)
		{
			// Each diagonal is three adjacent lines one pixel apart, giving a 3-pixel stroke.
			g.drawLine(x, y, x + w, y + w);
			g.drawLine(x + 1, y, x + w + 1, y + w);
			g.drawLine(x + 2, y, x + w + 2, y + w);

			g.drawLine(x + w, y, x, y + w);
			g.drawLine(x + w + 1, y, x + 1, y + w);
			g.drawLine(x + w + 2, y, x + 2, y + w);
		}

	}

}
