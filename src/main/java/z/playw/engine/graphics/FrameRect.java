package z.playw.engine.graphics;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A rectangle marked on a group of an Animation, found by its id: a fill area, a text area, an
 * anchor. group is 1 or 0, the list of the group's section it was read from.
 */
public final class FrameRect
{
    public int x;
    public int y;
    public int width;
    public int height;
    public byte group;
    private int id;

    public final int getId()
    {
        return this.id;
    }

    /**
     * A record is the id byte, then x, y, width and height as shorts.
     */
    public final void read(final DataInputStream in) throws IOException
    {
        this.id = in.readByte();
        this.x = in.readShort();
        this.y = in.readShort();
        this.width = in.readShort();
        this.height = in.readShort();
    }
}
