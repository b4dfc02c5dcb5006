/*
 * Runs a splash screen and a help viewer that share static state. The splash constructor decrypts
 * the embedded blob through loadKey and decryptBlob. The blob is keyed by a SHA-1 digest,
 * deciphered with RC4 and checked against a SHA-1 trailer. From the result it fills twenty strings
 * and a logo image, then shows itself. run() repaints until elapsedMs reaches totalMs, raises
 * runState and calls finishLoad; before that, runState stays 0, so nowMillis, openResource and
 * currentDisplayable return 0 or null and paint draws the logo. The help constructor parses
 * /help.txt into titles and page forms, and handleKey then steps a state machine whose screens
 * drawScreen renders.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class HelpCanvas extends Canvas implements KeyEventHandler, Runnable {
    private static final int MAX_STRINGS = 20;
    /**
     * Twenty entries, first filled by loadLogo with the decimal text of integers from the
     * decrypted payload, then rewritten once each by paint through decodeString.
     */
    private static String[] strings = new String[MAX_STRINGS];
    /**
     * The static initializer replaces this array with the embedded blob. loadLogo then replaces it
     * with the decrypted payload and finally sets it to null once the image is built.
     */
    private static byte[] data = new byte[1083];
    /**
     * How many entries of strings paint has already decoded; it stops rising at 20.
     */
    private int loadedCount = 0;

    /**
     * elapsedMs grows by frameDelayMs per shown frame whatever the real frame time, so 2048 / 64
     * gives 32 frames before the splash ends.
     */
    private int frameDelayMs;
    private long totalMs;
    private static long elapsedMs;

    private static MIDlet midlet;
    private Image logoImage;

    /**
     * decryptBlob only proceeds when the blob's first byte equals this value.
     */
    private byte keyByte = 2;
    /**
     * RC4 permutation; rc4I and rc4J carry the stream position from one cipherBytes call to the
     * next.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    private int shaH0;
    private int shaH1;
    private int shaH2;
    private int shaH3;
    private int shaH4;
    /**
     * Despite its name this grows by 512 per 64-byte block, so it counts bits, which finishDigest
     * writes into the padding.
     */
    private long shaByteCount;
    private int shaBufferLen;
    private byte[] shaBuffer;
    private int[] shaWords;
    /**
     * Zero while the splash runs; run() raises it once the frame loop ends, which unlocks the
     * resource and display helpers.
     */
    private static int runState = 0;
    /**
     * Help screen state: 0 not yet opened, 1 title menu, 2 page chosen but not laid out, 3 page
     * shown, 4 left menu.
     */
    static int state;
    /**
     * One entry per title holding the text between its <FORM> and </FORM>, or null when the page
     * has none in range.
     */
    private static String[] pageForms = null;
    private static Vector lines = null;
    private static String[] titles = null;
    private static Vector spareLines = null;
    /**
     * Set by wrapText when a page begins with an image block; handleKey then treats the page as
     * exactly two lines.
     */
    public static boolean singlePage = false;
    String currentTitle;
    int selected;
    int anchor;
    int titleCount;
    static int visibleLines = 7;
    static int textColor = 0;
    static int whiteColor = 0xffffff;
    static int highlightColor = 0xff0000;
    Font font;
    int lineHeight;
    int canvasWidth;
    int canvasHeight;
    int scrollOffset;
    int lineCount;
    int pageIndex;

    /**
     * Walks the bytes from last to first with h = (147 * h) ^ byte, starting at 147, so an empty
     * string hashes to 147. For "A" (65): 147 * 147 = 21609 (0x5469), and 0x5469 ^ 0x41 = 0x5428 =
     * 21544. Bytes are signed, so values above 127 enter as negative numbers.
     */
    private static final int hashString(String str) {
        byte[] bytes = str.getBytes();
        int h = 147;
        try {
            int i = bytes.length;
            while (i > 0) {
                --i;
                h = 147 * h ^ (int)bytes[i];
            }
        } catch (Exception e) {
        }
        return h;
    }
    // --- integrity check values ---
    private static int checkValue0 = -108681091;
    private static long checkValue1 = 911820069;
    private static int checkValue2 = 1955452754;
    private static long checkValue3 = -118880052;
    private static int checkValue4 = 456141970;
    private static long checkValue5 = 1333439271;
    private static int checkValue6 = -93731927;
    private static long checkValue7 = -779149751;
    private static int checkValue8 = 19526;
    private static long checkValue9 = 408513641;
    private static int checkValue10 = -270746416;
    private static long checkValue11 = -1340881207;
    private static int checkValue12 = -1938690742;
    private static long checkValue13 = -1814324598;
    private static int checkValue14 = 19526;
    private static long checkValue15 = -1634563036;
    private static int checkValue16 = -1480140048;
    private static long checkValue17 = -108681091;
    private static int checkValue18 = 19526;
    private static long checkValue19 = 299178279;

    static {
        // decryptBlob accepts this blob only if its first byte matches keyByte and it holds at
        // least 36 bytes.
        byte[] encoded;
        encoded = new byte[]{2, 51, 69, 58, 2, 38, 16, 30, -55, 80, -65, 52, 66, -76, 64, -23, -21, -124, 82, -96, -7, 72, -33, 64, 53, -63, -90, -51, 106, -76, -128, -106, 33, -2, 4, 115, -110, 73, 77, -40, -57, 3, -110, 85, -121, 21, 104, 118, -45, -85, 123, 22, 49, -95, -24, -54, 98, 72, -68, 127, 42, -65, 39, -70, -25, -83, -116, 73, -67, 44, 77, -112, -104, 92, -93, 74, 16, -59, 27, 54, -86, 62, 100, -59, -49, 41, 75, -119, -128, 31, -8, 119, 123, 34, 1, 23, -53, 40, -6, -83, -1, -87, 26, -5, 119, -9, 54, -109, -6, -39, 110, -76, 105, -4, 51, -107, 80, -89, -122, 89, 121, 32, -70, 107, 63, -87, 28, -112, -16, 82, -36, -108, 59, 82, 62, -50, -56, 24, -69, -65, -125, -14, 83, -83, -91, 76, -16, -86, 12, 35, -119, -50, -63, 43, -3, 106, -60, -85, 124, -78, -91, -50, 117, 126, 16, -128, -85, -76, -47, -98, 123, 0, 24, 13, 36, 111, -124, 9, 9, -20, 40, -22, -123, 126, -40, 45, -12, -100, -31, 67, -122, 68, 56, -46, -7, -34, 99, 88, 47, 37, 101, 51, 6, 29, 53, 103, 32, -23, -43, -88, 20, 72, 67, 34, 14, -64, -35, -93, -82, 31, 18, 78, -37, -124, 101, -7, -17, 54, -71, 36, 23, -37, 9, -79, -3, -59, -105, -70, 96, -1, 0, -63, 20, 93, -16, 86, 59, -27, 67, 107, -82, -104, -114, 108, 115, 30, -27, 1, 42, 54, -38, 120, -98, 94, -50, -50, 95, 127, 53, -21, -94, -2, 53, 21, 26, 93, 31, -1, 80, 95, -5, -120, 49, 38, -96, -39, -58, -126, -78, 93, -33, -30, -58, 89, 22, -55, 53, -104, 53, 110, -29, -113, 66, 23, 96, -17, 62, -15, -10, -96, -27, 100, 11, -101, -114, -104, 89, -2, 10, 88, 75, -72, 22, 81, 91, 11, 91, -4, -32, 63, -75, -68, -123, -105, -89, -110, 101, -46, 50, 19, -4, -14, 91, -25, -111, 65, -121, -98, -32, 24, -119, -113, -15, -4, 9, -35, -10, 16, 10, 49, -80, -85, 24, -111, -38, 120, 19, -122, 100, -23, -21, 38, -27, 53, 26, -54, 116, 109, -92, -69, 116, -19, 19, 11, -64, -99, -74, -36, -12, 123, -109, -97, -74, -115, 36, -112, -32, 75, 79, 72, -59, -61, -65, 9, -16, 81, 96, 86, 82, -70, 75, 0, -62, 107, 69, 61, 4, -42, -64, -53, -121, -114, 39, -28, 26, 90, -85, 22, -92, -64, 106, -57, 100, -106, -128, -118, 11, 3, -99, -35, -27, -80, -71, 95, -36, 24, -5, 122, 102, 44, -20, 30, -61, -99, -85, -31, -69, -92, -111, -113, -119, 74, -90, -124, -30, -111, 77, 100, 39, 37, 86, -21, 40, 59, 77, 119, -110, 46, 103, -100, -13, -19, 123, 93, -44, -105, -15, 68, 59, -72, -7, -67, 90, 19, -57, -30, -89, 69, 26, -78, -36, 62, 50, -41, -60, -45, -94, -53, 76, 119, 29, 23, -65, 28, 23, 57, -126, 113, 94, -49, -109, -53, -19, -22, 24, -89, -124, 16, -127, -99, -96, -112, 43, 87, 21, 100, -24, 9, -104, -74, -39, 24, 102, 22, -47, 115, -78, 18, -56, 77, 122, 92, -13, -33, 100, 28, -120, 1, 6, 94, 76, 7, -46, 103, -49, 70, 12, 123, -27, -72, 25, -58, 93, 5, 21, -54, -20, 108, -4, 80, 88, 50, 15, -95, -43, 4, -64, 28, 111, -99, -31, -71, -73, -112, -30, 108, 117, -110, 17, 34, 33, 96, -48, 101, -97, -44, 88, 7, -60, 112, 83, -102, -97, -108, 75, 9, -93, 101, -6, 120, 106, 72, 17, 73, -83, -29, 1, 113, -1, 107, 67, 84, 57, 93, -65, -88, -41, 26, 83, 105, 92, -73, 3, 93, 63, 59, -91, 119, 37, -109, 4, 120, 72, -16, 125, 64, -76, 50, -125, 74, 32, -12, 48, -117, -8, 59, -58, -120, -119, -55, -88, 38, -22, 114, -38, -121, 44, -92, 112, -23, 63, -32, 102, -122, -104, -97, -128, 88, -10, -106, 48, -99, 27, -94, -51, 91, 86, -81, 76, -72, 88, -80, 104, -87, 41, 0, 0, -2, -105, -70, -6, -121, 71, -88, -104, -122, -117, 122, 36, 39, 69, -65, 55, 99, -123, 114, -40, 125, 49, -13, 43, -108, -93, 30, 19, -45, -47, -44, -38, -112, -82, -81, -49, -72, -22, -120, -71, 20, 76, 89, -101, -89, 45, 77, 19, -45, 122, 27, -23, -20, 36, 15, -54, 120, 17, -74, -98, -128, 64, 122, 81, -18, -32, 123, -15, 24, 55, -100, 111, 71, 32, 87, 21, -61, -126, 68, -93, -68, 104, -30, -112, 90, 51, 98, -90, -55, -88, -117, 107, 120, -28, -65, -126, 38, 109, 63, -55, -67, 125, 55, 79, -124, -23, -110, -110, 27, -53, -105, -36, 40, 13, 112, -124, -87, 77, -45, -6, -75, 101, 112, 51, -16, 40, 36, 0, 66, -62, 26, -4, -120, -52, 80, -14, 108, 68, -67, 11, -64, 110, 9, 68, 34, 112, 98, 31, 21, -65, -22, 83, 10, -36, -29, 16, 33, 8, -14, -2, 22, -98, -93, -67, 85, -125, -64, -41, -104, 82, -111, -13, -22, 22, 30, 92, -26, 88, 36, 33, -69, 119, -121, -29, 114, 83, 108, -26, -103, 126, -115, -41, -76, -66, -29, 23, -20, -108, 68, -54, -29, -22, 14, -100, -23, 66, 86, 8, -116, -122, 44, 81, -77, 37, -74, -101, -94, 34, -12, 110, 86, -66, 13, -33, 88, 5, 36, -9, 69, 100, 14, -48, 77, -93, -101, 83, 111, -44, 46, -11, -47, -26, 46, 30, -5, 117, 41, -6, -16, 44, -72, -95, -90, 36, 67, 10, -103, 30, 112, 56, -7, 76, -45, -69, -112, -31, 2, 110, 123, -46, -25, -17, -60, -57, -98, -4, -47, -106, 41, -55, -77, 87, 116, -55, 106, -90, -118, -50, 33, 72, 33, 63, -56, 47, 43, 98, -86, -45, 3, 61, -45, 33, -45, -78, 74, -108, -25, 74, 108, -58, -102, -75, 73, -53, 105, -79, -18, -44, 116, 67, 65, 77, 65, -10, -4, -125, -118, 94, -48, 88, 101, 65, 12, 118, -51, 67, -124, -16, -124, 124, 15, 106, -72, 38, -51, 20, -96, 36, -123, 119, 66, -19, -47, -108, 5, -25, 114, -83, 54, -82, -18, 35, -46, 61, -18, 26, 35, 75, -20, -84, 26, 59, -7, 74, -116, 95};
        data = encoded;
    }

    /**
     * RC4 key schedule. Each sum is masked with 255, so signed key and state bytes still give
     * indexes 0 to 255. An empty key would make j % keyLen divide by zero.
     */
    private void initCipher(byte[] keyMaterial) {
        int keyLen = keyMaterial.length;
        for (int i = 0; i < 256; ++i) {
            this.rc4State[i] = (byte)i;
        }

        int k = 0;

        for (int j = 0; j < 256; ++j) {
            k = k + this.rc4State[j] + keyMaterial[j % keyLen] & 255;
            byte temp = this.rc4State[j];
            this.rc4State[j] = this.rc4State[k];
            this.rc4State[k] = temp;
        }

        // Resetting the stream position means every initCipher starts a new keystream.
        this.rc4I = 0;
        this.rc4J = 0;
    }

    /**
     * Page layout uses a fixed 240 by 280 area rather than the real canvas size; openResource must
     * already return streams (runState at least 1) for /help.txt to load.
     */
    public HelpCanvas(GameCanvas gameCanvas) {
        this.font = GameCanvas.defaultFont;
        this.lineHeight = this.font.getHeight();
        this.canvasWidth = 240;
        this.canvasHeight = 280;
        this.parseHelp("/help.txt");
        state = 0;
    }

    /**
     * Clearing titles matters because addTitle appends to any existing array, so a second
     * parseHelp without this reset would repeat every title.
     */
    public void resetState() {
        singlePage = false;
        state = 0;
        pageForms = null;
        lines = null;
        titles = null;
        spareLines = null;
        System.gc();
    }

    /**
     * Reads a UTF-16 resource two bytes per character. Carriage returns (13) are dropped, so CR LF
     * line ends become LF. Any exception closes the stream and returns null.
     */
    public static String loadText(String path) {
        String result = null;
        StringBuffer sb = new StringBuffer();
        DataInputStream in = null;

        try {
            in = new DataInputStream(openResource("".getClass(), path));
            // These two bytes are always consumed as the byte-order mark, whether or not they are
            // FF FE.
            int mark0 = in.read();
            int mark1 = in.read();
            // UTF-16 text; without the FF FE mark it is read as big-endian
            boolean bigEndian = mark0 != 255 || mark1 != 254;

            while (true) {
                int first = in.read();
                if (first < 0) {
                    in.close();
                    in = null;
                    result = sb.toString();
                    break;
                }

                int second = in.read();
                if (bigEndian) {
                    // Big-endian pairs put the first byte high: 00 41 gives 'A'; with the FF FE
                    // mark, 41 00 gives 'A' instead.
                    char ch = (char)((first & 255) << 8 | second & 255);
                    if (ch != 13) {
                        sb.append(ch);
                    }
                } else {
                    char ch = (char)((second & 255) << 8 | first & 255);
                    if (ch != 13) {
                        sb.append(ch);
                    }
                }
            }
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception closeError) {
                }
            }
        }

        System.gc();
        return result;
    }

    /**
     * Splits src into the static lines vector, preferring a newline when the text before it fits
     * and otherwise the longest prefix narrower than maxWidth. lastBreak holds the previous line's
     * length and seeds the next width search, so lines of similar length need few stringWidth
     * calls.
     */
    public static void wrapText(String src, Font font, int maxWidth, String delimiters) {
        lines = null;
        lines = new Vector();
        String remaining = src;
        int lastBreak = 1;

        try {
            while (!remaining.equals("")) {
                int imageLen;
                // A leading <IMG>...</IMG> becomes one line, wrapping stops, and the rest of the
                // text becomes a second, unwrapped line.
                if ((imageLen = imageTagLength(remaining)) != 0) {
                    lines.addElement(remaining.substring(0, imageLen));
                    String rest;
                    if (imageLen == remaining.length()) {
                        rest = "";
                    } else {
                        rest = remaining.substring(imageLen);
                        if (rest.substring(0, 1).equals("\n")) {
                            rest = rest.substring(1);
                        }
                    }

                    lines.addElement(rest);
                    singlePage = true;
                    return;
                }

                // A newline at index 0 leaves breakPos 0, which adds an empty line and then strips
                // that newline.
                int breakPos = remaining.indexOf("\n");
                if (breakPos > 0 && font.stringWidth(remaining.substring(0, breakPos)) >= maxWidth) {
                    breakPos = -1;
                }

                if (breakPos == -1) {
                    int end;
                    if (lastBreak > remaining.length()) {
                        end = remaining.length();
                    } else {
                        end = lastBreak;
                        // grow fixes the search direction once: forward when the starting prefix
                        // fits, backward when it is already too wide.
                        boolean grow = font.stringWidth(remaining.substring(0, end)) <= maxWidth;
                        if (end < remaining.length()) {
                            // step towards the longest prefix that still fits
                            while (true) {
                                // Keeps stepping while the prefix is too wide or one more
                                // character would still fit; it stops at the first end where the
                                // prefix fits and the next character would not. With a width
                                // fitting 10 characters and end 1, end climbs to 10.
                                if (font.stringWidth(remaining.substring(0, end)) > maxWidth || font.stringWidth(remaining.substring(0, end + 1)) <= maxWidth) {
                                    end += grow ? 1 : -1;
                                    if (end == remaining.length()) {
                                        break;
                                    }
                                    continue;
                                }

                                break;
                            }
                        }
                    }

                    // Backs end up to just after a delimiter character. If none is found before
                    // the start, the width-based end is kept. handleKey passes "", so its pages
                    // never back up.
                    if (!delimiters.equals("")) {
                        int fitEnd = end;

                        while (end < remaining.length()) {
                            int found = delimiters.indexOf(remaining.substring(end - 1, end));
                            if (found != -1) {
                                break;
                            }

                            --end;
                            if (end == 0) {
                                end = fitEnd;
                                break;
                            }
                        }
                    }

                    breakPos = end;
                }

                // The chosen break becomes the next search start, so a 10-character line starts
                // the next search at 10.
                lastBreak = breakPos;
                lines.addElement(remaining.substring(0, breakPos));
                if (breakPos == remaining.length()) {
                    remaining = "";
                } else {
                    remaining = remaining.substring(breakPos);
                    if (remaining.substring(0, 1).equals("\n")) {
                        remaining = remaining.substring(1);
                    }
                }
            }

        } catch (Exception e) {
            System.out.println("getSubsection:" + e);
        }
    }

    /**
     * Returns the combined length of back-to-back <IMG>...</IMG> blocks at the very start of src,
     * or 0 when src does not begin with <IMG>. For "<IMG>a</IMG>x" the close tag is found at 6,
     * end is 6 + 6 = 12, the remainder "x" has no tag, and 12 is returned.
     */
    public static int imageTagLength(String src) {
        int totalLen = 0;
        int lastPos = 0;
        int tagPos = 0;
        String remaining = new String(src);

        while (tagPos >= 0) {
            tagPos = remaining.indexOf("<IMG>", lastPos);
            if (tagPos != 0) {
                break;
            }

            if (lastPos < tagPos) {
                lastPos = tagPos;
            } else if (lastPos == tagPos) {
                // Each pass cuts remaining just past the closing tag and resets lastPos, so the
                // next block must again start at index 0 to be counted.
                int end = remaining.indexOf("</IMG>", tagPos) + "</IMG>".length();
                totalLen += end;
                remaining = remaining.substring(end);
                lastPos = 0;
            }
        }

        return totalLen;
    }

    /**
     * First pass collects one title per <TITLE> element: when an <IMG> block sits inside the
     * title, the title is the text after </IMG>. Second pass pairs each title with the form after
     * it. The file must hold at least one title, since titles.length is read afterwards.
     */
    private void parseHelp(String filename) {
        int titlePos = 0;
        String html = loadText(filename);

        while (titlePos >= 0) {
            String title;
            titlePos = html.indexOf("<TITLE>", titlePos);
            int titleEnd = html.indexOf("</TITLE>", titlePos);
            if (titlePos >= 0) {
                int imgPos = html.indexOf("<IMG>", titlePos);
                if (imgPos >= 0 && imgPos < titleEnd) {
                    html.substring(imgPos + "<IMG>".length(), html.indexOf("</IMG>", titlePos + "</IMG>".length()));
                    title = html.substring(html.indexOf("</IMG>", imgPos) + "</IMG>".length(), titleEnd);
                } else {
                    title = html.substring(titlePos + "<TITLE>".length(), html.indexOf("</TITLE>", titleEnd));
                }

                if (title != null) {
                    this.addTitle(title);
                }

                // Searching on from the closing tag moves past this title; the loop ends when
                // indexOf returns -1.
                titlePos = titleEnd;
            }
        }

        pageForms = new String[titles.length];
        int searchFrom = 0;

        for (int i = 0; i < titles.length; ++i) {
            int titleEnd = html.indexOf("</TITLE>", searchFrom);
            int nextTitle = html.indexOf("<TITLE>", titleEnd);
            int formStart = html.indexOf("<FORM>", titleEnd);
            int formEnd = html.indexOf("</FORM>", titleEnd);
            // A form is kept only if it starts after this title's end, closes after it starts, and
            // closes before the next title unless this is the last one. For
            // "<TITLE>A</TITLE><FORM>x</FORM><TITLE>B</TITLE>", page A gets "x" and page B gets
            // null.
            if (formStart < formEnd && formStart > titleEnd && (formEnd < nextTitle && nextTitle >= 0 || nextTitle < 0)) {
                pageForms[i] = html.substring(formStart + "<FORM>".length(), formEnd);
            }

            searchFrom = nextTitle;
        }
    }

    /**
     * Grows titles by one, copying every existing entry, so n titles cost n copies of the array in
     * total.
     */
    private void addTitle(String title) {
        if (titles != null) {
            String[] previous = new String[titles.length];

            for (int i = 0; i < titles.length; ++i) {
                previous[i] = new String(titles[i]);
            }

            titles = null;
            titles = new String[previous.length + 1];

            int i;
            for (i = 0; i < previous.length; ++i) {
                titles[i] = new String(previous[i]);
            }

            titles[i] = new String(title);
            System.gc();
        } else {
            titles = new String[1];
            titles[0] = new String(title);
        }

    }

    /**
     * Draws only when there are more lines than visibleLines. The track is shortened so its inner
     * height divides evenly into steps + 1 thumbs. For 12 lines: steps 5, 148 % 6 = 4, track 146,
     * thumb 144 / 6 = 24. So offsets 0 to 5 place the thumb from y + 1 down to y + 121, ending at
     * y + 145, inside the track.
     */
    private void drawScrollBar(int x, int y, Graphics g) {
        int steps = this.lineCount - visibleLines;
        byte barWidth = 6;
        int barHeight = 150;
        if (steps >= 1) {
            int barX = this.canvasWidth - barWidth;
            int trackHeight = barHeight - (barHeight - 2) % (steps + 1);
            int barY = y;
            g.setColor(9, 97, 93);
            g.fillRect(barX, barY, barWidth, trackHeight);
            ++barX;
            int thumbHeight = (trackHeight - 2) / (steps + 1);
            ++barY;
            g.setColor(highlightColor);
            g.fillRect(barX, barY + this.scrollOffset * thumbHeight, barWidth - 2, thumbHeight);
        }
    }

    private void drawLines(int x, int y, Graphics g) {
        // Lines are spaced lineHeight + 1 apart, starting at scrollOffset.
        int count = this.lineCount - this.scrollOffset > visibleLines ? visibleLines : this.lineCount - this.scrollOffset;
        g.setColor(textColor);

        for (int i = 0; i < count; ++i) {
            g.drawString((String) lines.elementAt(i + this.scrollOffset), x, y + i * (this.lineHeight + 1), Graphics.TOP | Graphics.LEFT);
        }

        this.drawScrollBar(x, y, g);
    }

    private void drawTitles(int x, int y, Graphics g) {
        // At most four titles are drawn, at the canvas's centre column.
        int count = this.titleCount > 4 ? 4 : this.titleCount;

        for (int i = 0; i < count; ++i) {
            if (selected == i) {
                g.setColor(highlightColor);
            } else {
                g.setColor(textColor);
            }

            g.drawString(titles[i], this.canvasWidth >> 1, y + i * (this.lineHeight + 4), Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Only states 1 and 3 draw; the other states leave whatever the caller has already painted.
     */
    public void drawScreen(Graphics g) {
        switch (state) {
            case 0:
                break;
            case 1:
                this.drawTitles(0, 114, g);
                break;
            case 2:
                break;
            case 3:
                this.drawLines(2, 104, g);
                break;
            case 4:
        }

    }

    public void handleKey(int keyCode) {
        switch (state) {
            case 0:
                // The fixed menu caption; any key in state 0 opens the menu at the first title.
                this.currentTitle = "\u5e2e\u52a9";
                this.selected = 0;
                this.anchor = 0;
                this.titleCount = titles.length;
                state = 1;
                break;
            case 1:
                // These bit masks are tested in order, so a key code matching several acts only on
                // the first. Moving past either end wraps: back from 0 goes to titleCount - 1.
                if ((keyCode & 131076) != 0) {
                    --this.selected;
                    if (this.selected < 0) {
                        this.selected = this.titleCount - 1;
                    }
                } else if ((keyCode & 524544) != 0) {
                    ++this.selected;
                    if (this.selected > this.titleCount - 1) {
                        this.selected = 0;
                    }
                } else if ((keyCode & 3145760) != 0) {
                    // Choosing a title only enters state 2; the page is laid out on the next key
                    // event, whatever key it is.
                    state = 2;
                } else if ((keyCode & 4194304) != 0) {
                    state = 4;
                }
                break;
            case 2:
                this.currentTitle = titles[this.selected];
                // The wrap width leaves one line height of margin for the scroll bar, e.g. 240 -
                // 16 = 224 with a 16-pixel font.
                wrapText(pageForms[this.selected], this.font, this.canvasWidth - this.lineHeight, "");
                this.scrollOffset = 0;
                this.pageIndex = 0;
                if (singlePage) {
                    // An image page was split by wrapText into the image block and one unwrapped
                    // remainder, so it counts as two lines.
                    this.lineCount = 2;
                } else {
                    this.lineCount = lines.size();
                }

                state = 3;
                break;
            case 3:
                if ((keyCode & 131076) != 0) {
                    if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                } else if ((keyCode & 524544) != 0) {
                    if (singlePage) {
                        if (this.scrollOffset < this.lineCount - 1) {
                            ++this.scrollOffset;
                        }
                    } else if (this.scrollOffset < this.lineCount - visibleLines) {
                        ++this.scrollOffset;
                    }
                } else if ((keyCode & 4194304) != 0) {
                    state = 1;
                    // Leaving a page drops its lines and the single-page flag so the next page is
                    // wrapped from scratch.
                    lines = null;
                    this.currentTitle = "\u5e2e\u52a9";
                    singlePage = false;
                    System.gc();
                }
                break;
            case 4:
                singlePage = false;
        }

    }

    /**
     * Each character becomes (c - 1) XOR its index, so a character of value 100 at index 3 becomes
     * 99 ^ 3 = 96. Only the low 16 bits are kept in the char.
     */
    private String decodeString(String encoded) {
        int counter = (char) 0;
        char[] chars = new char[encoded.length()];
        int length = chars.length;
        encoded.getChars(0, encoded.length(), chars, 0);

        for (int i = 0; i < length; ++i) {
            chars[i] = (char) (chars[i] - 1 ^ counter++);
        }

        return new String(chars);
    }

    /**
     * RC4 output step continuing from the saved stream position; the same call both enciphers and
     * deciphers. All state lookups are masked with 255, so signed bytes index correctly.
     */
    private void cipherBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        int i = this.rc4I;
        int k = this.rc4J;

        for (int j = 0; j < length; ++j) {
            i = i + 1 & 255;
            k = k + this.rc4State[i] & 255;
            byte temp = this.rc4State[i];
            this.rc4State[i] = this.rc4State[k];
            this.rc4State[k] = temp;
            dst[dstOffset + j] = (byte) (src[srcOffset + j] ^ this.rc4State[this.rc4State[i] + this.rc4State[k] & 255]);
        }

        this.rc4I = i;
        this.rc4J = k;
    }

    /**
     * Loads the standard SHA-1 starting values and fresh buffers. It must precede every hash,
     * because finishDigest discards the buffers.
     */
    private final void initDigest() {
        this.shaH0 = 1732584193;
        this.shaH1 = -271733879;
        this.shaH2 = -1732584194;
        this.shaH3 = 271733878;
        this.shaH4 = 0;
        this.shaByteCount = 0L;
        this.shaBufferLen = 0;
        this.shaH4 = -1009589776;
        this.shaBuffer = new byte[64];
        this.shaWords = new int[80];
    }

    private static void writeInt(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >>> 24);
        buf[offset + 1] = (byte) (value >>> 16);
        buf[offset + 2] = (byte) (value >>> 8);
        buf[offset + 3] = (byte) value;
    }

    /**
     * One SHA-1 compression of 64 bytes read big-endian. The first byte needs no mask because
     * shifting left by 24 drops its sign-extended bits. The 16 words expand to 80 with a one-bit
     * left rotation, then run through four groups of 20 rounds.
     */
    private void digestBlock(byte[] block, int offset) {
        int[] words = this.shaWords;

        int t;
        for (t = 0; t < 16; offset += 4) {
            words[t] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
            ++t;
        }

        for (t = 16; t < 80; ++t) {
            int mixed = words[t - 3] ^ words[t - 8] ^ words[t - 14] ^ words[t - 16];
            words[t] = mixed << 1 | mixed >>> 31;
        }

        int a = this.shaH0;
        int b = this.shaH1;
        int c = this.shaH2;
        int d = this.shaH3;
        int e = this.shaH4;

        for (t = 0; t < 20; ++t) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[t] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; t < 40; ++t) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; t < 60; ++t) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[t] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; t < 80; ++t) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        this.shaH0 += a;
        this.shaH1 += b;
        this.shaH2 += c;
        this.shaH3 += d;
        this.shaH4 += e;
        this.shaByteCount += 512L;
    }

    /**
     * Applies SHA-1 padding, then writes the five state words big-endian. A 23-byte message gets
     * 0x80 at 23, zeros to 56 and the bit count 184 in bytes 56 to 63: one block. A message
     * leaving more than 55 bytes buffered needs a second block. Nulling the buffers makes a repeat
     * call return the same hash.
     */
    private final void finishDigest(byte[] out, int offset) {
        byte[] buf = this.shaBuffer;
        if (buf != null) {
            int pos = this.shaBufferLen;
            long bitCount = this.shaByteCount + (pos << 3);
            buf[pos++] = -128;
            if (pos > 56) {
                while (pos < 64) {
                    buf[pos++] = 0;
                }

                this.digestBlock(buf, 0);
                pos = 0;
            }

            while (pos < 56) {
                buf[pos++] = 0;
            }

            writeInt(buf, 56, (int) (bitCount >> 32));
            writeInt(buf, 60, (int) bitCount);
            this.digestBlock(buf, 0);
            this.shaBuffer = null;
            this.shaWords = null;
        }

        writeInt(out, offset, this.shaH0);
        writeInt(out, offset + 4, this.shaH1);
        writeInt(out, offset + 8, this.shaH2);
        writeInt(out, offset + 12, this.shaH3);
        writeInt(out, offset + 16, this.shaH4);
    }

    private final byte[] digestResult() {
        byte[] retVal = new byte[20];
        this.finishDigest(retVal, 0);
        return retVal;
    }

    /**
     * Tops up a partly filled buffer first, then hashes whole blocks straight from the caller's
     * array and buffers the rest. With 23 bytes buffered and 50 added, 41 complete the block and 9
     * remain buffered; if fewer than 41 had been added, they would all be appended.
     */
    private final void digestUpdate(byte[] buf, int offset, int length) {
        if (this.shaBufferLen > 0) {
            int free = 64 - this.shaBufferLen;
            if (length >= free) {
                System.arraycopy(buf, offset, this.shaBuffer, this.shaBufferLen, free);
                this.digestBlock(this.shaBuffer, 0);
                this.shaBufferLen = 0;
                offset += free;
                length -= free;
            }
        }

        while (length >= 64) {
            this.digestBlock(buf, offset);
            offset += 64;
            length -= 64;
        }

        System.arraycopy(buf, offset, this.shaBuffer, this.shaBufferLen, length);
        this.shaBufferLen += length;
    }

    public static long nowMillis() {
        return runState >= 1 ? System.currentTimeMillis() : 0L;
    }

    /**
     * Before the splash ends this yields null. With no class given, a leading slash is added so
     * the name resolves from the resource root rather than relative to a class's package.
     */
    public static InputStream openResource(Class cls, String name) {
        if (runState < 1) {
            return null;
        } else if (cls != null) {
            return cls.getResourceAsStream(name);
        } else {
            if (!name.startsWith("/")) {
                name = "/" + name;
            }

            return "".getClass().getResourceAsStream(name);
        }
    }

    /**
     * Null when nothing is current or the splash has not finished.
     */
    public static Displayable currentDisplayable() {
        return Display.getDisplay(midlet).getCurrent() == null
                ? null
                : (runState < 1 ? null : Display.getDisplay(midlet).getCurrent());
    }

    private void incrementRunState() {
        ++runState;
    }

    /**
     * Big-endian read with every byte masked, so 0xFF 0xFF 0xFF 0xFF gives -1.
     */
    private static int readInt(byte[] buf, int offset) {
        return (buf[offset] & 255) << 24
                | (buf[offset + 1] & 255) << 16
                | (buf[offset + 2] & 255) << 8
                | buf[offset + 3] & 255;
    }

    // RC4 keyed with SHA-1 of the header and key; the last 20 bytes hold a SHA-1 check
    private byte[] decryptBlob(byte[] key, byte[] blob) {
        // Byte 0 must be keyByte, bytes 1 to 7 enter the key hash, and the rest is ciphertext. 36
        // is the minimum: 8 plain bytes, an 8-byte inner header and a 20-byte check.
        int totalLen = blob.length;
        if (totalLen >= 36 && blob[0] == this.keyByte) {
            this.initDigest();
            this.digestUpdate(blob, 1, 7);
            this.digestUpdate(key, 0, key.length);
            this.initCipher(this.digestResult());
            byte[] decrypted = new byte[totalLen - 8];
            this.cipherBytes(blob, 8, decrypted, 0, totalLen - 8);
            this.initDigest();
            this.digestUpdate(blob, 0, 8);
            // The check covers the 8 plain bytes plus the deciphered bytes before the trailer. For
            // a 100-byte blob, 92 bytes are deciphered, the first 72 are hashed, and the check
            // sits at 72 to 91.
            this.digestUpdate(decrypted, 0, totalLen - 28);
            byte[] sha = this.digestResult();

            for (int i = 0; i < 20; ++i) {
                if (sha[i] != decrypted[totalLen - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }

            // The inner header gives the output length and a marker that must read -1. The payload
            // starts at decrypted[8] and runs totalLen - 36 bytes: 64 for a 100-byte blob. outLen
            // must be at least that, or arraycopy throws; a larger outLen leaves zero bytes at the
            // end.
            int outLen = readInt(decrypted, 0);
            int marker = readInt(decrypted, 4);
            byte[] result = new byte[outLen];
            if (marker == -1) {
                System.arraycopy(decrypted, 8, result, 0, totalLen - 36);
                return result;
            }

            throw new IllegalArgumentException();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Builds a 16-byte key from two decoded 8-character strings. Each must encode to at least 8
     * bytes, and any exception, including a failed check, yields null.
     */
    private byte[] loadKey() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(this.decodeString("7e37381d").getBytes(), 0, key, 0, 8);
            System.arraycopy(this.decodeString("f6141gd8").getBytes(), 0, key, 8, 8);
            return this.decryptBlob(key, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The payload's first 80 bytes are 20 big-endian integers stored as decimal text; entry 19
     * reads bytes 76 to 79. The rest is image data. A null payload or undecodable image throws, so
     * both failures end in the catch and destroy the MIDlet.
     */
    private void loadLogo() {
        try {
            data = this.loadKey();

            for (int i = 0; i < strings.length; ++i) {
                strings[i] = "" + ((data[i * 4] & 255) << 24 | (data[i * 4 + 1] & 255) << 16 | (data[i * 4 + 2] & 255) << 8 | data[i * 4 + 3] & 255);
            }

            this.logoImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (this.logoImage == null) {
                midlet.notifyDestroyed();
            }

        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Outlines text by drawing it in black one pixel up, left, right and down, then in white on
     * top.
     */
    private static final void DrawEffect(Graphics g, String text, int x, int y) {
        g.setColor(0);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(whiteColor);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static boolean verifyConst14() {
        // The int check value widens to long before comparing. The result is true when the values
        // differ. After the splash elapsedMs is exactly 2048, and the entry is decoded only if
        // paint ran at least 15 times.
        return checkValue14 != hashString(strings[14]) - elapsedMs;
    }

    public static boolean verifyConst7() {
        return checkValue7 != hashString(strings[7]) - elapsedMs;
    }

    public static boolean verifyConst4() {
        return checkValue4 != hashString(strings[4]) - elapsedMs;
    }

    /**
     * Casts the owning MIDlet to its concrete subclass; a different subclass throws
     * ClassCastException, which run() swallows.
     */
    public void finishLoad() throws Exception {
        ((RainbowStrikerEE) midlet).startGame();
        ((RainbowStrikerEE) midlet).showDisplay();
    }

    private void tick() {
    }

    /**
     * midlet is set before loadLogo because loadLogo's failure path calls notifyDestroyed on it.
     * The frame loop does not start here; startThread must be called.
     */
    public HelpCanvas(MIDlet owner, int mode) {
        this.frameDelayMs = 64;
        this.totalMs = 2048L;
        elapsedMs = 0L;
        midlet = owner;
        this.loadLogo();
        this.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run() {
        // Time advances only on shown frames, and by frameDelayMs even when a frame ran longer, so
        // the splash lasts 32 shown frames rather than a fixed wall time.
        while (elapsedMs < totalMs) {
            if (this.isShown()) {
                long start = System.currentTimeMillis();
                this.tick();
                this.repaint();
                this.serviceRepaints();
                int spent = (int) (System.currentTimeMillis() - start);
                if (spent < this.frameDelayMs) {
                    try {
                        Thread.sleep(this.frameDelayMs - spent);
                    } catch (Exception e) {
                    }

                    elapsedMs += (long) this.frameDelayMs;
                } else {
                    elapsedMs += (long) this.frameDelayMs;
                }
            }
        }

        // Raising runState first lets finishLoad and the help screen reach resources and the
        // display.
        this.incrementRunState();

        try {
            this.finishLoad();
        } catch (Exception e) {
        }

    }

    public void startThread() {
        new Thread(this).start();
    }

    /**
     * Before the splash has finished, each paint decodes the next of the 20 strings, exactly once
     * each, then draws the logo centred.
     */
    public void paint(Graphics g) {
        // Once the splash has finished, paint draws nothing.
        if (runState < 1) {
            if (this.loadedCount < 20) {
                strings[this.loadedCount] = this.decodeString(strings[this.loadedCount]);
                ++this.loadedCount;
            }

            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(whiteColor);
            if (this.logoImage != null) {
                g.drawImage(this.logoImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

        }
    }
}
