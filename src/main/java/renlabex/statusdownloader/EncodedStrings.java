/*
 * Holds two string constants. Each one is built once, when the class loads, by making an anonymous
 * Object, calling its toString at once, and keeping the result. Each toString fills a fixed-size
 * byte array one index at a time from shifted int values and turns the bytes into a String.
 */
package renlabex.statusdownloader;

public final class EncodedStrings {

    /**
     * The anonymous object's toString runs only once, inside this initializer, so the field keeps
     * only the resulting String.
     */
    public static final String textOne = new Object() {
        // A scratch slot that is overwritten before every use, so each byte depends only on the
        // value assigned just above it.
        int value;

        public String toString() {
            value = 1306060894;
            // Length 25, and indices 0 through 24 are each assigned exactly once, so no byte is
            // left at its default of zero.
            byte[] result = new byte[25];
            // An unsigned right shift moves the wanted bits into the low byte, and the (byte) cast
            // keeps only those 8 bits. For example, a shift of 24 keeps the top byte of the int.
            result[0] = (byte) (value >>> 1);
            value = -983702148;
            result[1] = (byte) (value >>> 18);
            value = -321407917;
            result[2] = (byte) (value >>> 7);
            value = 1689307919;
            result[3] = (byte) (value >>> 15);
            value = 1954018115;
            result[4] = (byte) (value >>> 24);
            value = 1806591151;
            result[5] = (byte) (value >>> 13);
            value = -520322313;
            result[6] = (byte) (value >>> 9);
            value = -1466897530;
            result[7] = (byte) (value >>> 3);
            value = -995688305;
            result[8] = (byte) (value >>> 12);
            value = -874713974;
            result[9] = (byte) (value >>> 22);
            value = 1302055326;
            result[10] = (byte) (value >>> 24);
            value = -557160547;
            result[11] = (byte) (value >>> 17);
            value = 831781553;
            result[12] = (byte) (value >>> 18);
            value = -1545169034;
            result[13] = (byte) (value >>> 12);
            value = -537370224;
            result[14] = (byte) (value >>> 8);
            value = -1540830856;
            result[15] = (byte) (value >>> 3);
            value = -1796457021;
            result[16] = (byte) (value >>> 22);
            value = 82433793;
            result[17] = (byte) (value >>> 17);
            value = -844070313;
            result[18] = (byte) (value >>> 15);
            value = -1110394178;
            result[19] = (byte) (value >>> 18);
            value = -1528126495;
            result[20] = (byte) (value >>> 17);
            value = 514258382;
            result[21] = (byte) (value >>> 2);
            value = -1933529949;
            result[22] = (byte) (value >>> 5);
            value = -756920723;
            result[23] = (byte) (value >>> 5);
            value = -161590867;
            result[24] = (byte) (value >>> 17);


            // new String(byte[]) decodes with the platform default charset, so the bytes become
            // characters under that charset.
            return new String(result);
        }
    }.toString();

    /**
     * Built the same way as textOne, with its own value and shift for each index.
     */
    public static final String statusFolder = new Object() {
        int value;

        public String toString() {
            value = -153118813;
            // Length 26, and indices 0 through 25 are each assigned once.
            byte[] result = new byte[26];
            result[0] = (byte) (value >>> 7);
            value = 1119699441;
            result[1] = (byte) (value >>> 19);
            value = 1389372840;
            result[2] = (byte) (value >>> 17);
            value = 390270588;
            result[3] = (byte) (value >>> 11);
            value = 1884767143;
            result[4] = (byte) (value >>> 12);
            value = -1828299874;
            result[5] = (byte) (value >>> 3);
            value = 933642500;
            result[6] = (byte) (value >>> 2);
            value = -1207540838;
            result[7] = (byte) (value >>> 23);
            value = 1880516654;
            result[8] = (byte) (value >>> 24);
            value = 1891282110;
            result[9] = (byte) (value >>> 2);
            value = 651380734;
            result[10] = (byte) (value >>> 14);
            value = -1772602154;
            result[11] = (byte) (value >>> 20);
            value = -492260832;
            result[12] = (byte) (value >>> 7);
            value = -1704564567;
            result[13] = (byte) (value >>> 22);
            value = -1333392633;
            result[14] = (byte) (value >>> 23);
            value = 1625679330;
            result[15] = (byte) (value >>> 5);
            value = 1718772463;
            result[16] = (byte) (value >>> 4);
            value = 1401071531;
            result[17] = (byte) (value >>> 9);
            value = 33411877;
            result[18] = (byte) (value >>> 10);
            value = 1668334101;
            result[19] = (byte) (value >>> 9);
            value = 1446669004;
            result[20] = (byte) (value >>> 15);
            value = 1468964932;
            result[21] = (byte) (value >>> 13);
            value = 1662677981;
            result[22] = (byte) (value >>> 8);
            value = -580576471;
            result[23] = (byte) (value >>> 16);
            value = -1105406289;
            result[24] = (byte) (value >>> 14);
            value = 797374672;
            result[25] = (byte) (value >>> 24);

            // Decoded the same way as textOne, with the platform default charset.
            return new String(result);
        }
    }.toString();

}
