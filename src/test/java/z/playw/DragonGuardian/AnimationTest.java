/*
 * Tests the animation reader and renderer against jar resources and against small files built byte
 * by byte. The tests check sizes, marked rectangles, frame choice by time, and drawn pixels read
 * back from a 176x208 mutable image, as well as the shared layout font's line wrapping. The
 * emulated game is started once per JVM, which makes its resources and statics available.
 */
package z.playw.DragonGuardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import z.playw.engine.graphics.Animation;
import z.playw.engine.graphics.FrameRect;
import z.playw.engine.resource.ResourceManager;

public class AnimationTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Emulator.start();
    }

    /**
     * The whole resource is parsed from offset 0, and prebuilt goes straight through as the
     * constructor's third argument.
     */
    private static Animation open(final String name, final boolean prebuilt)
    {
        return new Animation(ResourceManager.getInstance().open(name), 0, prebuilt);
    }

    @Test
    public void readsSizesAndMarkedRectangles()
    {
        final Animation ui = open("PlayerUI.aej", true);
        assertEquals(42, ui.getHeight(0, 0));
        assertEquals(6, ui.getWidth(8, 0));
        final FrameRect hp = ui.getFrameRect(32, 0L, true, 0);
        final FrameRect mp = ui.getFrameRect(32, 0L, true, 1);
        assertEquals(4, hp.x);
        assertEquals(8, hp.y);
        assertEquals(8, hp.height);
        assertEquals(22, mp.y);
        // The fourth marked rectangle exists in sequence 3 but not in sequence 32, where null
        // comes back instead.
        assertEquals(4, ui.getFrameRect(3, 0L, true, 3).x);
        assertEquals(null, ui.getFrameRect(32, 0L, true, 3));
    }

    @Test
    public void readsTwoByteSizesAndPositionsWithAHighLowByte() throws IOException
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        // Version 1, extended: frames of 200x2 and 2x130, no palette colours or runs.
        out.write(new byte[] {1, 1, 0, 2, 0, (byte) 200, 0, 2, 0, 2, 0, (byte) 130, 0, 0, 0});
        out.writeInt(0);
        out.writeLong(0L);
        // One group: frame 0 at (0, 0) and frame 1 at (200, 0); one sequence showing it.
        out.write(new byte[] {0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 1, 0, (byte) 200, 0, 0, 0, 1, 0, 1, 0, 1, 0});
        final Animation wide = new Animation(bytes.toByteArray(), 0, true);
        // Frame 0 spans x 0 to 200 and frame 1 spans 200 to 202, so the group is 202 wide; its
        // height is that of the taller frame, 130.
        assertEquals(202, wide.getWidth(0, 0));
        assertEquals(130, wide.getHeight(0, 0));
    }

    @Test
    public void drawsAndMeasuresFrameAndGroup128() throws IOException
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        // Version 0: 129 frames of 2x2, one palette of clear and red, runs of up to 4.
        out.writeByte(0);
        out.writeShort(129);
        for (int i = 0; i < 258; ++i)
        {
            out.writeByte(2);
        }
        out.write(new byte[] {1, 2, 2, 0, 0, (byte) 0xFF, 0});
        // Only frame 128 has a run: four red pixels.
        out.writeInt(1);
        out.write(new byte[129 * 4]);
        out.writeByte(0xC1);
        // 129 groups; only group 128 has a part, frame 128 at (10, 10). Sequence 0 shows it.
        out.writeShort(129);
        out.write(new byte[128 * 2]);
        out.write(new byte[] {0, 1, (byte) 128, 10, 10, 0, 1, 0, 1, (byte) 128, 1, 0});
        final Animation sprite = new Animation(bytes.toByteArray(), 0, true);
        assertEquals(2, sprite.getWidth(0, 0));
        // Sequence 0 shows group 128, whose only part is the 2x2 frame 128, so both widths are 2.
        assertEquals(2, sprite.getWidthAt(0, 0L, true));
        final Image image = Image.createImage(176, 208);
        sprite.draw(image.getGraphics(), 0, 0L, 0, 0, true);
        final int[] row = new int[176];
        // Frame 128 sits at (10, 10) and covers columns 10 and 11 of rows 10 and 11, so pixel (11,
        // 11) must come from the red run.
        image.getRGB(row, 0, 176, 0, 11, 176, 1);
        assertEquals(0xFFFF0000, row[11]);
    }

    @Test
    public void choosesTheFrameByTime()
    {
        final Animation panel = open("kuang1.aej", true);
        final Graphics g = Image.createImage(176, 208).getGraphics();
        // Sequence 4 is two frames of 250 ms.
        assertEquals(0, panel.draw(g, 4, 100L, 0, 0, true));
        assertEquals(1, panel.draw(g, 4, 300L, 0, 0, true));
        assertEquals(0, panel.draw(g, 4, 600L, 0, 0, true));
        assertEquals(1, panel.draw(g, 4, 300L, 0, 0, false));
        // Without looping, a time past the end of the 500 ms sequence returns -1.
        assertEquals(-1, panel.draw(g, 4, 600L, 0, 0, false));
    }

    @Test
    public void drawsTheBoxThroughTheSharedCacheAndPrebuilt()
    {
        final Animation cached = open("kuang.aej", false);
        // The non-prebuilt animation is opened before the cache is set up, and the prebuilt one
        // after it.
        Animation.initCache(0);
        final Animation prebuilt = open("kuang.aej", true);
        final Image image = Image.createImage(176, 208);
        // The marker is a 12x4 box at (-6, -6) from where it is drawn.
        cached.draw(image.getGraphics(), 0, 0, 50, 50, true);
        prebuilt.draw(image.getGraphics(), 0, 0, 100, 50, true);
        final int[] row = new int[176];
        image.getRGB(row, 0, 176, 0, 45, 176, 1);
        // Drawn at (50, 50), the box covers columns 44 to 55 of rows 44 to 47, so column 56 keeps
        // the image's initial white.
        assertEquals(0xFFFFFF00, row[44]);
        assertEquals(0xFFFFFF00, row[55]);
        assertEquals(0xFFFFFFFF, row[56]);
        assertEquals(0xFFFFFFFF, row[93]);
        // The prebuilt copy drawn at x 100 starts at column 94, which leaves column 93 white.
        assertEquals(0xFFFFFF00, row[94]);
        image.getRGB(row, 0, 176, 0, 43, 176, 1);
        // Row 43 lies just above the box's top row, 50 - 6 = 44.
        assertEquals(0xFFFFFFFF, row[44]);
    }

    @Test
    public void wrapsTextIntoLinesNoWiderThanAsked()
    {
        final char[] text = Game.strings[10].toCharArray();
        // Each entry is an offset and a length into text, which is how charsWidth and append read
        // them.
        final short[][] lines = Game.layoutFont.wrap(text, 80);
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        final StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; ++i)
        {
            assertTrue(font.charsWidth(text, lines[i][0], lines[i][1]) <= 80);
            joined.append(i > 0 ? " " : "").append(text, lines[i][0], lines[i][1]);
        }
        assertTrue(lines.length > 2);
        // Joining the lines with single spaces rebuilds the string, so wrapping breaks only at
        // single spaces and drops them.
        assertEquals(Game.strings[10], joined.toString());
    }
}
