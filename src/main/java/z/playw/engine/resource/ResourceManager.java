/*
 * Loads resources packaged at the root of the jar's class path, either whole as a byte array or as
 * an MIDP image, through one shared instance that is created lazily. A read failure is printed and
 * turns into null, so callers have to check the result.
 */
package z.playw.engine.resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the resources packed in the jar.
 */
public final class ResourceManager
{
    private static ResourceManager instance;

    public static ResourceManager getInstance()
    {
        // The instance is created on the first call and reused by every later call.
        if (instance == null)
        {
            instance = new ResourceManager();
        }
        return instance;
    }

    /**
     * The whole resource as bytes; an error is printed and gives null.
     */
    public final byte[] open(final String name)
    {
        try
        {
            // The leading slash makes the name absolute, so it is found from the class path root
            // rather than from this class's package.
            final InputStream in = getClass().getResourceAsStream("/" + name);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;)
            {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static Image loadImage(final String name)
    {
        try
        {
            return Image.createImage("/" + name);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
