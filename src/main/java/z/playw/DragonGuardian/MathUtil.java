package z.playw.DragonGuardian;

import java.util.Random;

/**
 * Fixed-point numbers with 8 fraction bits, and random numbers.
 */
public final class MathUtil
{
    private static final Random random = new Random();

    public static int toFixed(final int value)
    {
        return value << 8;
    }

    public static int toInt(final int fixed)
    {
        return fixed >> 8;
    }

    /**
     * A number from min to max, both included.
     */
    public static int random(final int min, final int max)
    {
        return min + random.nextInt(max - min + 1);
    }
}
