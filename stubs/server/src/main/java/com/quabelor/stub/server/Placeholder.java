/*
 * Turns a spec into a PNG. Each pixel is tested against the shape centred in the image, and each
 * row is deflated behind a zero filter byte. The signature, an IHDR for 8-bit RGB, IDAT and IEND
 * follow, each chunk closed by a CRC-32 over its type and body.
 */
package com.quabelor.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Placeholder art of the stand-in shop server: one solid shape (circle, square, diamond, triangle
 * or a wide rect) in one colour on a light ground, encoded as a plain RGB PNG. A spec reads
 * "shape #RRGGBB [WIDTHxHEIGHT]", as in the server's data file.
 */
final class Placeholder {

    private static final int GROUND = 0xF2F2F2;

    private Placeholder() {
    }

    static byte[] png(String spec) throws IOException {
        String[] parts = spec.trim().split("\\s+");
        String shape = parts[0];
        int rgb = Integer.parseInt(parts[1].substring(1), 16);
        int w = 120, h = 120;
        if (parts.length > 2) {
            String[] size = parts[2].split("x");
            w = Integer.parseInt(size[0]);
            h = Integer.parseInt(size[1]);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream pixels = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            pixels.write(0);
            for (int x = 0; x < w; x++) {
                int c = inside(shape, x, y, w, h) ? rgb : GROUND;
                pixels.write(c >> 16);
                pixels.write(c >> 8);
                pixels.write(c);
            }
        }
        pixels.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static boolean inside(String shape, int x, int y, int w, int h) {
        double cx = w / 2.0, cy = h / 2.0, r = Math.min(w, h) * 0.4;
        double dx = x + 0.5 - cx, dy = y + 0.5 - cy;
        if ("circle".equals(shape)) {
            return dx * dx + dy * dy <= r * r;
        } else if ("diamond".equals(shape)) {
            return Math.abs(dx) + Math.abs(dy) <= r;
        } else if ("triangle".equals(shape)) {
            return dy >= -r && dy <= r && Math.abs(dx) <= (dy + r) / 2;
        } else if ("rect".equals(shape)) {
            return Math.abs(dx) <= w * 0.45 && Math.abs(dy) <= h * 0.4;
        }
        return Math.abs(dx) <= r && Math.abs(dy) <= r;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt((int) crc.getValue());
    }
}
