package z.playw.DragonGuardian;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game full screen and runs its loop; the game ends the MIDlet itself.
 */
public final class GameMIDlet extends MIDlet
{
    private Game game;

    protected final void startApp()
    {
        if (this.game == null)
        {
            this.game = new Game(this);
            this.game.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(this.game);
            new Thread(this.game).start();
        }
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(final boolean unconditional)
    {
    }
}
