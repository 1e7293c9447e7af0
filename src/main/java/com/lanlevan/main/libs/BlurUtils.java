package com.lanlevan.main.libs;

import android.graphics.Bitmap;

/**
 * Blur of header backgrounds: a box blur of the given radius run across the rows and then down
 * the columns, edges repeated.
 */
public class BlurUtils {

    /**
     * Blurs the bitmap itself when canReuseInBitmap is set and it is mutable, else a mutable copy.
     * A radius below 1 leaves the pixels as they are.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] blurred = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Rows, then columns, of the row result.
        blurLines(pixels, blurred, width, height, 1, width, radius);
        blurLines(blurred, pixels, height, width, width, 1, radius);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with the radius pixels on either side along its line. A line has length
     * pixels step apart; lines start lineStep apart.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                sumA += p >>> 24;
                sumR += (p >> 16) & 0xff;
                sumG += (p >> 8) & 0xff;
                sumB += p & 0xff;
            }
            for (int x = 0; x < length; x++) {
                out[start + x * step] = (int) (sumA / window) << 24 | (int) (sumR / window) << 16
                        | (int) (sumG / window) << 8 | (int) (sumB / window);
                int add = in[start + clamp(x + radius + 1, length) * step];
                int remove = in[start + clamp(x - radius, length) * step];
                sumA += (add >>> 24) - (remove >>> 24);
                sumR += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                sumG += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                sumB += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
