package z.playw.DragonGuardian;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless emulator, once a test JVM, and steps the game by
 * hand with Game.clock.
 */
final class Emulator
{
    private static Game game;

    /**
     * The game GameMIDlet started, once it has reached the battle; its own loop stops there, so the
     * test steps it.
     */
    static synchronized Game start() throws InterruptedException
    {
        if (game == null)
        {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", GameMIDlet.class.getName()});
            for (int i = 0; i < 400 && (game == null || game.state != 3); ++i)
            {
                Thread.sleep(50L);
                final Displayable current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                game = current instanceof Game ? (Game) current : null;
            }
            game.running = false;
            Thread.sleep(200L);
        }
        return game;
    }

    /**
     * Updates the game every 40 ms of clock for ms.
     */
    static void run(final Game game, final long ms)
    {
        for (long t = 0; t < ms; t += 40L)
        {
            Game.clock += 40L;
            game.step();
        }
    }

    /**
     * Loads the stage and updates until the battle begins.
     */
    static void load(final Game game, final int stage)
    {
        Game.gameMode = stage;
        game.setState((byte) 2);
        game.setSubState((byte) 0, Game.clock);
        while (game.state != 3)
        {
            run(game, 40L);
        }
    }

    static void press(final Game game, final int keyCode)
    {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }
}
