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

    /**
     * Holds the key down for one update and lets it go before the next.
     */
    static void press(final Game game, final int keyCode)
    {
        game.keyPressed(keyCode);
        run(game, 40L);
        game.keyReleased(keyCode);
        run(game, 40L);
    }

    /**
     * Every living enemy takes a hit of its HP from the hero.
     */
    static void defeatEnemies(final Game game)
    {
        final Actor[] enemies = BattleScene.getEnemies();
        for (int i = 0; i < enemies.length; ++i)
        {
            if (enemies[i] != null && enemies[i].isActive())
            {
                ((Enemy) enemies[i]).hurt(enemies[i].hp, Game.clock - game.timeOffset, game.battle.getHero());
            }
        }
    }

    /**
     * Updates, defeating each wave as it comes, until the battle is over.
     */
    static void clearStage(final Game game)
    {
        while (game.state == 3)
        {
            run(game, 40L);
            if (game.state == 3)
            {
                defeatEnemies(game);
            }
        }
    }
}
