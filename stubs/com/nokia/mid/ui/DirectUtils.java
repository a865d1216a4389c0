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
                // Only the part inside the clip is drawn: the emulator's drawRGB does not clip.
                final int left = Math.max(x, g.getClipX());
                final int top = Math.max(y, g.getClipY());
                final int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
                final int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
                if (left >= right || top >= bottom)
                {
                    return;
                }
                final int[] argb = new int[(right - left) * (bottom - top)];
                for (int row = top; row < bottom; ++row)
                {
                    for (int col = left; col < right; ++col)
                    {
                        final int pixel = pixels[offset + (row - y) * scanlength + col - x];
                        // Each 4-bit channel c widens to 8 bits as c * 17, so 0xF becomes 0xFF.
                        argb[(row - top) * (right - left) + col - left] = (pixel >> 12 & 15) * 17 << 24 | (pixel >> 8 & 15) * 17 << 16 | (pixel >> 4 & 15) * 17 << 8 | (pixel & 15) * 17;
                    }
                }
                g.drawRGB(argb, 0, right - left, left, top, right - left, bottom - top, transparency);
            }
        };
    }
}
