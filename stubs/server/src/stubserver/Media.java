// Stand-in for the app's server: not a rebuild of the real one, but a small working replacement
// for local runs and tests. This file makes the placeholder material files at run time.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

/** Placeholder pictures (one solid-colour shape) and silent MP3 files. */
final class Media {
    private Media() {
    }

    /** A colour that depends only on the key, so each category/code looks different. */
    static Color colorFor(String key) {
        float hue = (key.hashCode() & 0xffff) / 65536f;
        return Color.getHSBColor(hue, 0.55f, 0.9f);
    }

    /** Character picture: transparent PNG with one filled ellipse. */
    static byte[] characterPng(String key) {
        BufferedImage img = new BufferedImage(160, 240, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colorFor("char:" + key));
        g.fillOval(20, 20, 120, 200);
        g.dispose();
        return encode(img, "png");
    }

    /** Background picture: JPEG filled with a pale colour and one darker rectangle. */
    static byte[] backgroundJpeg(String key) {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = colorFor("bg:" + key);
        g.setColor(c.brighter());
        g.fillRect(0, 0, 320, 180);
        g.setColor(c.darker());
        g.fillRect(40, 100, 240, 60);
        g.dispose();
        return encode(img, "jpg");
    }

    /** Top news banner: a wide PNG, one coloured band with the word NEWS. */
    static byte[] bannerPng(String key) {
        BufferedImage img = new BufferedImage(640, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colorFor("banner:" + key).darker());
        g.fillRect(0, 0, 640, 80);
        g.setColor(Color.WHITE);
        g.setFont(g.getFont().deriveFont(java.awt.Font.BOLD, 48f));
        g.drawString("NEWS", 262, 58);
        g.dispose();
        return encode(img, "png");
    }

    /** Reads any picture ImageIO understands and writes it back as PNG; null if unreadable. */
    static byte[] toPng(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            return img == null ? null : encode(img, "png");
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(img, format, out)) throw new IOException("no writer for " + format);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A valid MPEG-1 Layer III stream of silent frames: 128 kbit/s, 44.1 kHz, mono. Each frame is
     * a 4-byte header, 17 bytes of zeroed side information (part2_3_length 0, so no Huffman data
     * and all samples decode to zero) and zero padding up to the frame size of 417 bytes. One
     * frame holds 1152 samples (about 26 ms).
     */
    static byte[] silentMp3(int frames) {
        int frameSize = 144 * 128000 / 44100; // 417, padding bit 0
        byte[] out = new byte[frameSize * frames];
        for (int f = 0; f < frames; f++) {
            int o = f * frameSize;
            out[o] = (byte) 0xFF;     // sync
            out[o + 1] = (byte) 0xFB; // sync, MPEG-1, Layer III, no CRC
            out[o + 2] = (byte) 0x90; // bitrate index 9 (128 kbit/s), 44.1 kHz, no padding
            out[o + 3] = (byte) 0xC4; // mono, original
        }
        return out;
    }
}
