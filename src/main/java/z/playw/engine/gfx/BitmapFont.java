package z.playw.engine.gfx;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text laid out in boxes. No font image ships with the game, so it draws with the MIDP system
 * font. A wrapped text is a table of lines, each {first char, char count}.
 */
public final class BitmapFont
{
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public final int lineHeight = font.getHeight();

    /**
     * Breaks text into lines no wider than width, after the last space that fits; a word wider
     * than the line is cut where the line is full. The spaces at a break are dropped.
     */
    public final short[][] wrap(final char[] text, final int width)
    {
        final Vector lines = new Vector();
        int start = 0;
        while (start < text.length)
        {
            int end = start;
            int lastSpace = -1;
            while (end < text.length && font.charsWidth(text, start, end + 1 - start) <= width)
            {
                if (text[end] == ' ')
                {
                    lastSpace = end;
                }
                ++end;
            }
            if (end < text.length && text[end] != ' ' && lastSpace > start)
            {
                end = lastSpace;
            }
            else if (end == start)
            {
                ++end;
            }
            lines.addElement(new short[] {(short) start, (short) (end - start)});
            for (start = end; start < text.length && text[start] == ' '; ++start)
            {
            }
        }
        final short[][] table = new short[lines.size()][];
        lines.copyInto(table);
        return table;
    }

    /**
     * Draws lineCount lines of the table from firstLine on, one lineHeight apart, each placed in
     * the width as the anchor's horizontal part says.
     */
    public final void drawWrapped(final Graphics g, final char[] text, final short[][] lines, final int x, final int y, final int width, final int anchor, final int firstLine, final int lineCount)
    {
        g.setFont(font);
        for (int i = firstLine; i < firstLine + lineCount && i < lines.length; ++i)
        {
            g.drawChars(text, lines[i][0], lines[i][1], anchorX(x, width, anchor), y + (i - firstLine) * lineHeight, Graphics.TOP | horizontal(anchor));
        }
    }

    /**
     * One line at the top of the box, placed in its width as the anchor's horizontal part says.
     */
    public final void drawText(final Graphics g, final String text, final int x, final int y, final int width, final int height, final int anchor)
    {
        g.setFont(font);
        g.drawString(text, anchorX(x, width, anchor), y, Graphics.TOP | horizontal(anchor));
    }

    private static int horizontal(final int anchor)
    {
        final int h = anchor & (Graphics.HCENTER | Graphics.RIGHT);
        return h == 0 ? Graphics.LEFT : h;
    }

    private static int anchorX(final int x, final int width, final int anchor)
    {
        switch (horizontal(anchor))
        {
            case Graphics.HCENTER:
                return x + width / 2;
            case Graphics.RIGHT:
                return x + width;
        }
        return x;
    }
}
