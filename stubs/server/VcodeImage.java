package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in server part: draws the image code the app asks for (GET Vcode?vcode=...) as a PNG,
 * with a small built-in 5x7 block font and its own PNG encoder (zlib from java.util.zip), so it
 * needs neither java.awt nor fonts. Letters are drawn upper case: the app compares the typed code
 * ignoring case. A character outside 0-9/A-Z is drawn as a hollow box.
 */
final class VcodeImage {

    private static final int SCALE = 4;
    private static final int GLYPH_W = 5;
    private static final int GLYPH_H = 7;
    private static final int GAP = 8;
    private static final int MARGIN = 8;

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** Rows of each glyph, top to bottom; bit 4 is the leftmost column. */
    private static final int[][] GLYPHS = {
            {0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E}, // 0
            {0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E}, // 1
            {0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F}, // 2
            {0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E}, // 3
            {0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02}, // 4
            {0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E}, // 5
            {0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E}, // 6
            {0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08}, // 7
            {0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E}, // 8
            {0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C}, // 9
            {0x0E, 0x11, 0x11, 0x11, 0x1F, 0x11, 0x11}, // A
            {0x1E, 0x11, 0x11, 0x1E, 0x11, 0x11, 0x1E}, // B
            {0x0E, 0x11, 0x10, 0x10, 0x10, 0x11, 0x0E}, // C
            {0x1C, 0x12, 0x11, 0x11, 0x11, 0x12, 0x1C}, // D
            {0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x1F}, // E
            {0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x10}, // F
            {0x0E, 0x11, 0x10, 0x17, 0x11, 0x11, 0x0F}, // G
            {0x11, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11}, // H
            {0x0E, 0x04, 0x04, 0x04, 0x04, 0x04, 0x0E}, // I
            {0x07, 0x02, 0x02, 0x02, 0x02, 0x12, 0x0C}, // J
            {0x11, 0x12, 0x14, 0x18, 0x14, 0x12, 0x11}, // K
            {0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x1F}, // L
            {0x11, 0x1B, 0x15, 0x15, 0x11, 0x11, 0x11}, // M
            {0x11, 0x11, 0x19, 0x15, 0x13, 0x11, 0x11}, // N
            {0x0E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E}, // O
            {0x1E, 0x11, 0x11, 0x1E, 0x10, 0x10, 0x10}, // P
            {0x0E, 0x11, 0x11, 0x11, 0x15, 0x12, 0x0D}, // Q
            {0x1E, 0x11, 0x11, 0x1E, 0x14, 0x12, 0x11}, // R
            {0x0F, 0x10, 0x10, 0x0E, 0x01, 0x01, 0x1E}, // S
            {0x1F, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04}, // T
            {0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E}, // U
            {0x11, 0x11, 0x11, 0x11, 0x11, 0x0A, 0x04}, // V
            {0x11, 0x11, 0x11, 0x15, 0x15, 0x15, 0x0A}, // W
            {0x11, 0x11, 0x0A, 0x04, 0x0A, 0x11, 0x11}, // X
            {0x11, 0x11, 0x11, 0x0A, 0x04, 0x04, 0x04}, // Y
            {0x1F, 0x01, 0x02, 0x04, 0x08, 0x10, 0x1F}, // Z
    };

    private static final int[] BOX = {0x1F, 0x11, 0x11, 0x11, 0x11, 0x11, 0x1F};

    /** Ink colours, one per character position in turn. */
    private static final int[][] INKS = {{0x1F, 0x4E, 0x8C}, {0xB0, 0x30, 0x30}, {0x2E, 0x7D, 0x32}, {0x6A, 0x1B, 0x9A}};

    private static final int[] PAPER = {0xF2, 0xF4, 0xF7};

    private VcodeImage() {
    }

    /** The code drawn as a PNG file's bytes. */
    static byte[] png(String code) {
        int n = code.length();
        int width = MARGIN * 2 + n * GLYPH_W * SCALE + Math.max(0, n - 1) * GAP;
        int height = MARGIN * 2 + GLYPH_H * SCALE;
        byte[][] rows = new byte[height][width * 3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                setPixel(rows, x, y, PAPER);
            }
        }
        for (int i = 0; i < n; i++) {
            int k = CHARS.indexOf(Character.toUpperCase(code.charAt(i)));
            int[] glyph = k >= 0 ? GLYPHS[k] : BOX;
            int[] ink = INKS[i % INKS.length];
            int left = MARGIN + i * (GLYPH_W * SCALE + GAP);
            for (int gy = 0; gy < GLYPH_H; gy++) {
                for (int gx = 0; gx < GLYPH_W; gx++) {
                    if ((glyph[gy] & (1 << (GLYPH_W - 1 - gx))) == 0) {
                        continue;
                    }
                    for (int dy = 0; dy < SCALE; dy++) {
                        for (int dx = 0; dx < SCALE; dx++) {
                            setPixel(rows, left + gx * SCALE + dx, MARGIN + gy * SCALE + dy, ink);
                        }
                    }
                }
            }
        }
        return encode(width, height, rows);
    }

    private static void setPixel(byte[][] rows, int x, int y, int[] rgb) {
        rows[y][x * 3] = (byte) rgb[0];
        rows[y][x * 3 + 1] = (byte) rgb[1];
        rows[y][x * 3 + 2] = (byte) rgb[2];
    }

    /** 8-bit truecolour PNG, no filtering, one IDAT chunk. */
    private static byte[] encode(int width, int height, byte[][] rows) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            for (byte[] row : rows) {
                deflater.write(0); // filter type: none
                deflater.write(row);
            }
            deflater.close();

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(8); // bit depth
            header.write(2); // colour type: RGB
            header.write(0); // compression
            header.write(0); // filter method
            header.write(0); // no interlace

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            writeChunk(out, "IHDR", header.toByteArray());
            writeChunk(out, "IDAT", raw.toByteArray());
            writeChunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e); // in-memory streams do not fail
        }
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
