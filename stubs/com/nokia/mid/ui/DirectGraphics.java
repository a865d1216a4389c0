/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: only the
 * members the game calls.
 */
package com.nokia.mid.ui;

public interface DirectGraphics
{
    /**
     * Pixels as shorts, 4 bits each of alpha, red, green and blue.
     */
    int TYPE_USHORT_4444_ARGB = 4444;

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);
}
