package galdator;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Tampon binaire du fichier Galdator.bin : les valeurs y sont écrites
 * puis relues à une position courante, dans le même ordre.
 */
public final class Buf {

   protected byte [] buf;		// Le contenu binaire
   private ByteBuffer bb;		// Accès typé à la position courante

   public Buf(int taille) {
      buf = new byte[taille];
      bb = ByteBuffer.wrap(buf);
   }

   /** Les octets UTF-8 d'une chaîne (un libellé absent est écrit vide) */
   private static byte [] octets(String s) {
      return (s==null ? "" : s).getBytes(StandardCharsets.UTF_8);
   }

   /** Taille occupée par une chaîne : sa longueur puis ses octets */
   protected static int sizeOfString(String s) {
      return 4 + octets(s).length;
   }

   protected void memoInteger(int i)     { bb.putInt(i); }
   protected void memoLong(long l)       { bb.putLong(l); }
   protected void memoBoolean(boolean b) { bb.put((byte)(b ? 1 : 0)); }
   protected void memoByte(byte b)       { bb.put(b); }
   protected void memoString(String s) {
      byte [] a = octets(s);
      bb.putInt(a.length);
      bb.put(a);
   }

   protected int readInteger()     { return bb.getInt(); }
   protected long readLong()       { return bb.getLong(); }
   protected boolean readBoolean() { return bb.get()!=0; }
   protected byte readByte()       { return bb.get(); }
   protected String readString() {
      byte [] a = new byte[bb.getInt()];
      bb.get(a);
      return new String(a,StandardCharsets.UTF_8);
   }
}
