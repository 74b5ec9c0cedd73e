package com.quarivik.CMRigMobileETH;

import android.graphics.Bitmap;

import androidx.core.graphics.ColorUtils;

/**
 * The identicon of an Ethereum address, by the blockies algorithm: a xorshift generator seeded
 * from the lower-cased address picks three colours and an 8×8 pattern mirrored left to right.
 */
class Blockies {
    private static final int SIZE = 8;
    private static final int SCALE = 8;

    static Bitmap createIcon(String address) {
        int[] seed = new int[4];
        String text = address.toLowerCase();
        for (int i = 0; i < text.length(); i++) {
            seed[i % 4] = (seed[i % 4] << 5) - seed[i % 4] + text.charAt(i);
        }
        int color = createColor(seed);
        int background = createColor(seed);
        int spot = createColor(seed);

        int[] pixels = new int[SIZE * SCALE * SIZE * SCALE];
        for (int y = 0; y < SIZE; y++) {
            int[] row = new int[SIZE];
            for (int x = 0; x < SIZE / 2; x++) {
                row[x] = (int) Math.floor(rand(seed) * 2.3);
                row[SIZE - 1 - x] = row[x];
            }
            for (int x = 0; x < SIZE; x++) {
                int fill = row[x] == 0 ? background : row[x] == 1 ? color : spot;
                for (int py = 0; py < SCALE; py++) {
                    for (int px = 0; px < SCALE; px++) {
                        pixels[(y * SCALE + py) * SIZE * SCALE + x * SCALE + px] = fill;
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, SIZE * SCALE, SIZE * SCALE, Bitmap.Config.ARGB_8888);
    }

    // xorshift step; as in blockies, the result lies in [0, 2)
    private static double rand(int[] seed) {
        int t = seed[0] ^ (seed[0] << 11);
        seed[0] = seed[1];
        seed[1] = seed[2];
        seed[2] = seed[3];
        seed[3] = seed[3] ^ (seed[3] >> 19) ^ t ^ (t >> 8);
        return (seed[3] & 0xFFFFFFFFL) / 2147483648.0;
    }

    private static int createColor(int[] seed) {
        // hue wraps and saturation and lightness stop at 100%, as CSS's hsl() treats them
        float hue = (float) Math.floor(rand(seed) * 360) % 360;
        float saturation = Math.min(1f, (float) (rand(seed) * 60 + 40) / 100);
        float lightness = Math.min(1f, (float) (rand(seed) + rand(seed) + rand(seed) + rand(seed)) * 25 / 100);
        return ColorUtils.HSLToColor(new float[]{hue, saturation, lightness});
    }
}
