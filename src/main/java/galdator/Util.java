/*
 * Gathers shared Swing colours and Helvetica fonts, percentage formatting and parsing, and a
 * reversible, key-based text cipher. crypte and decrypte first check isCrypt, so text already in
 * the wanted state passes through unchanged, and then both call crypte1. crypte1 builds a Random
 * seed from the key and shifts every character modulo 128 by the random stream. Encryption pads
 * the text, derives a one-byte gap and writes hex. Decryption accepts three prefixed forms and
 * replays the same stream.
 */
package galdator;

import java.awt.Color;
import java.awt.Font;
import java.util.Random;

public final class Util {

	/**
	 * isCrypt counts a string exactly equal to this marker as encrypted, alongside the three
	 * prefixes.
	 */
	public static final String CRYPTE = " *** crypté ***";

	public static final String PREFIX_CRYPT_PLUS = "Crypte + ";
	public static final String PREFIX_CRYPT_HEXA = "Crypté !!";
	public static final String PREFIX_CRYPT_ASCII = "Crypté ! ";

	public static final Color CBLEUTE = new Color(232, 242, 254);
	public static final Color GREEN = new Color(19, 121, 25);
	public static final Color MYBLUE = Color.darkGray;
	public static final Color BKGD = new Color(236, 233, 216);

	public static final Font LARGE = new Font("Helvetica", Font.BOLD, 16);
	public static final Font MEDIUM = new Font("Helvetica", Font.BOLD, 14);
	public static final Font ITALIC = new Font("Helvetica", Font.ITALIC, 14);
	public static final Font SMALL = new Font("Helvetica", Font.PLAIN, 10);

	public static String formatPourcent(double x) {
		return formatPourcent(x, 2);
	}

	/*
	 * Permet d'obtenir formats les pourcentages aec jusqu'à 3 digits de précision.
	 */
	public static String formatPourcent(double x, int prec) {
		// Exact zero is handled here because the rounding path would give "0,0 %".
		if (x == 0)
			return "0 %";
		// prec 0 gives 1, 1 gives 10, 2 gives 100, and any other value gives 1000. Example: x =
		// 0.12345 with prec 2 gives round(1234.5) = 1235, divided by 100 is 12.35, so the result
		// is "12,35 %".
		double fct = (prec == 0) ? 1 : (prec == 1) ? 10 : (prec == 2) ? 100 : 1000;
		double d = Math.round((x * 100) * fct) / fct;

		// Double's text form uses a dot and keeps ".0" on whole values, so 0.5 gives "50,0 %".
		String s = "" + d;
		return s.replace(".", ",") + " %";
	}

	/**
	 * Turns typed text such as "12,5 %" into "0.125". A null or empty string, or text that is not
	 * a number, throws inside the try, and the method returns "".
	 */
	public static String getPourcent(String s) {

		try {
			s = s.trim();
			if (s.charAt(s.length() - 1) == '%')
				s = s.substring(0, s.length() - 1);

			s = s.trim().replace(',', '.');
			double taux = Double.parseDouble(s);

			taux /= 100;
			return "" + taux;
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * Already-encrypted text is returned as is, so calling it twice does not encrypt twice.
	 */
	protected static String crypte(String s, String cle) throws Exception {
		if (Util.isCrypt(s))
			return s;

		return (crypte1(s, cle, 1));
	}

	protected static String decrypte(String s, String cle) throws Exception {
		if (!Util.isCrypt(s))
			return s;

		return (crypte1(s, cle, -1));
	}

	/**
	 * Keys need at least 6 characters, and crypte1 throws when this returns false.
	 */
	protected static boolean crypteCleOk(String cle) {
		if (cle == null || cle.length() < 6)
			return false;

		return true;
	}

	/**
	 * Chiffre (sens = 1) ou déchiffre (sens = -1) la chaîne s.
	 * 
	 * Le chiffrement utilise un "random" initialisé par la clé : chaque caractère
	 * est décalé (modulo 128) par une valeur aléatoire. Le résultat chiffré est
	 * préfixé par PREFIX_CRYPT_PLUS, suivi d'un écart (gap) et du texte, en
	 * hexadécimal.
	 */
	private static String crypte1(String s, String cle, int sens) throws Exception {

		if (!Util.crypteCleOk(cle))
			throw new Exception("Clé de chiffrement invalide");

		boolean flagPlus = false;
		int gap = 0;

		char[] toEncrypt = s.toCharArray();
		char[] tabCle = cle.toCharArray();

		Random rand = new Random();

		int factor = 1;
		// Each key character is weighted by the running product of (30 + previous characters). For
		// "ab" this gives 97·1 + 98·127 = 12543. factor is an int and wraps on long keys, but the
		// seed stays deterministic.
		long seed = 0;
		for (int i = 0; i < tabCle.length; factor *= (30 + tabCle[i++]))
			seed += tabCle[i] * factor;

		rand.setSeed(seed);

		if (sens != -1) {
			// complète par des espaces jusqu'à une taille multiple de 40
			int n = toEncrypt.length;
			// Pads with spaces to a multiple of 40: 45 characters become 80.
			int multiple = n % 40;
			if (multiple > 0) {
				char[] tab = new char[n + (40 - multiple)];
				for (int i = 0; i < tab.length; tab[i++] = ' ')
					;

				System.arraycopy(toEncrypt, 0, tab, 0, toEncrypt.length);
				toEncrypt = tab;
			}

			// This first pass only computes the gap, the byte-masked sum of the shifted
			// characters. The stream is then reseeded with seed + gap, so the real shifts depend
			// on the text. The gap is written into the output so decryption can reseed the same
			// way.
			for (int i = 0; i < toEncrypt.length; i++) {
				int car = toEncrypt[i];
				// Java's % keeps the sign, so the shift ranges from -127 to 127, and the next
				// lines bring the result back to 0..127.
				car = (car + rand.nextInt() % 128) % 128;
				if (car < 0)
					car += 128;

				gap += car;
			}

			gap &= 0xFF;
			rand.setSeed(seed + gap);
		} else if (s.startsWith(PREFIX_CRYPT_ASCII)) {
			// Skips seed % 1000 + 1 random values, or none if the seed is negative, before
			// decoding this older form.
			for (int i = (int) (seed % 1000); i >= 0; rand.nextInt(), i--)
				;

			toEncrypt = s.substring(PREFIX_CRYPT_ASCII.length(), s.length()).toCharArray();
		} else if (s.startsWith(PREFIX_CRYPT_HEXA)) {
			for (int i = (int) (seed % 1000); i >= 0; rand.nextInt(), i--)
				;

			toEncrypt = decode(s.substring(PREFIX_CRYPT_HEXA.length()));
		} else {
			flagPlus = true;

			// The two hex digits after the prefix hold the gap: "3F" gives 3·16 + 15 = 63.
			String sGap = s.substring(PREFIX_CRYPT_PLUS.length(), PREFIX_CRYPT_PLUS.length() + 2);
			gap = (Character.digit(sGap.charAt(0), 16) << 4) + Character.digit(sGap.charAt(1), 16);
			rand.setSeed(seed + gap);

			String s1 = s.substring(PREFIX_CRYPT_PLUS.length() + 2);
			toEncrypt = decode(s1);
		}

		// encode / decode	
		for (int i = 0; i < toEncrypt.length; i++) {
			int car = toEncrypt[i];
			// Decryption subtracts the same shift that encryption added. Only characters 0..127
			// come back unchanged.
			car = (car + sens * (rand.nextInt() % 128)) % 128;
			if (car < 0)
				car += 128;

			toEncrypt[i] = (char) car;
		}

		// The encrypted form is the prefix, 2 hex digits of gap, then 2 hex digits per character.
		// Only the Plus form is trimmed, which drops the padding and also any original edge
		// spaces.
		if (sens == 1)
			return (PREFIX_CRYPT_PLUS + encode(gap) + encode(toEncrypt));
		else if (!flagPlus)
			return (new String(toEncrypt));
		else
			return (new String(toEncrypt).trim());
	}

	private static String encode(char[] bytes) {
		StringBuilder s = new StringBuilder(bytes.length * 2);

		for (final char ch : bytes) {

			s.append(Util.encode((byte) ch));
		}

		return s.toString();
	}

	private static String encode(int gap) {
		// The byte cast keeps the low 8 bits, so the output is always two digits: 255 gives "FF".
		return String.format("%02X", (byte) gap);
	}

	/**
	 * Expects an even length, since an odd length makes charAt(i + 1) throw.
	 */
	private static char[] decode(String s) {
		int len = s.length();
		char[] bytes = new char[len / 2];

		for (int i = 0, j = 0; i < len; i += 2, j++) {
			int value = Util.decode(s.charAt(i), s.charAt(i + 1));
			bytes[j] = (char) value;
		}

		return bytes;
	}

	private static int decode(char ch1, char ch2) {
		return (Character.digit(ch1, 16) << 4) + Character.digit(ch2, 16);
	}

	/**
	 * Returns false for null.
	 */
	protected static boolean isCrypt(String s) {
		if (s != null && (s.startsWith(PREFIX_CRYPT_ASCII) || s.startsWith(PREFIX_CRYPT_HEXA)
				|| s.startsWith(PREFIX_CRYPT_PLUS) || s.equals(CRYPTE)))
			return true;

		return false;
	}

}
