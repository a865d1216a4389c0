/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: it hands out a
 * DirectGraphics that converts 4444 ARGB pixels to 8888 ARGB and draws them with Graphics.drawRGB.
 * Only the members the game calls; manipulation is not supported.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils
{
    public static DirectGraphics getDirectGraphics(final Graphics g)
    {
        return new DirectGraphics()
        {
            public void drawPixels(final short[] pixels, final boolean transparency, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int manipulation, final int format)
            {
                final int[] argb = new int[width * height];
                for (int row = 0; row < height; ++row)
                {
                    for (int col = 0; col < width; ++col)
                    {
                        final int pixel = pixels[offset + row * scanlength + col];
                        // Each 4-bit channel c widens to 8 bits as c * 17, so 0xF becomes 0xFF.
                        argb[row * width + col] = (pixel >> 12 & 15) * 17 << 24 | (pixel >> 8 & 15) * 17 << 16 | (pixel >> 4 & 15) * 17 << 8 | (pixel & 15) * 17;
                    }
                }
                g.drawRGB(argb, 0, width, x, y, width, height, transparency);
            }
        };
    }
}
