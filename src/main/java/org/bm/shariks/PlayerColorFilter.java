/*
 * Tints only gray pixels toward a player color, keeping their alpha and leaving colored pixels
 * unchanged.
 */
package org.bm.shariks;

import java.awt.Color;
import java.awt.image.RGBImageFilter;
import java.io.Serializable;

public class PlayerColorFilter extends RGBImageFilter implements Serializable {
    private Color color;

    PlayerColorFilter(Color color) {
        this.color = color;
        // The result ignores x and y, so palette entries can be filtered instead of every pixel.
        canFilterIndexColorModel = true;
    }

    public int filterRGB(int x, int y, int rgb) {
        int a = (rgb >> 24) & 0xff;
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >>  8) & 0xff;
        int b = (rgb >>  0) & 0xff;

        if(r != g | r != b) {
            // Only gray pixels are tinted
            return rgb;
        }

        // Each channel becomes the average of the tint and the gray level; for example, gray 200
        // with pure green (0,255,0) becomes (100,227,100).
        r = (color.getRed()   + r) / 2;
        g = (color.getGreen() + g) / 2;
        b = (color.getBlue()  + b) / 2;

        return (a & 0xff) << 24 |
               (r & 0xff) << 16 |
               (g & 0xff) <<  8 |
               (b & 0xff) <<  0;
    }
}
