/*
 * Drives the game on a MIDP canvas: a thread calls step, then repaints and waits for the paint to
 * finish, sleeping 40 ms between passes. step moves between the loading, battle, pause and result
 * states, and paint draws the matching screen. Loading feeds BattleScene.loadAssets one step per
 * pass, then builds the shared animation cache and restarts the stage. Key events become
 * BattleScene chars and go to the battle while fighting; otherwise they land in menuKey, which the
 * menu states read and clear. Progress is kept in a record store as five ints.
 */
package z.playw.DragonGuardian;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import z.playw.engine.gfx.BitmapFont;
import z.playw.engine.graphics.Animation;
import z.playw.engine.resource.ResourceManager;

/**
 * The canvas and its loop. States: 2 loading (subState is the index of the next loading step), 3
 * battle, 4 pause menu, 8 result screen (resultCode 1 stage clear, 0 game over). gameMode is the
 * stage. Scene time is clock - timeOffset, and timeOffset grows by the time spent paused.
 */
public final class Game extends Canvas implements Runnable
{
    /**
     * The steps BattleScene.loadAssets knows: 0 first, 5 after it.
     */
    private static final int[] LOAD_STEPS = {0, 5, 41, 3, 4, 22, 8, 1, 2, 9, 6, 11, 12, 7, 14, 13, 15, 16, 20, 23, 10, 25};
    /**
     * The record store name used by the constructor and by saveGame. Record 1 holds the five ints
     * in the order saveGame writes them.
     */
    private static final String SAVE = "save";
    /**
     * Wall-clock milliseconds, taken at the top of each loop pass; step and setState read it.
     */
    public static long clock;
    public static int gameMode;
    public static int resultCode;
    /**
     * 1 while the battle is being played; the hero's death sets 0.
     */
    public static int battleState;
    /**
     * Starts empty; LevelData.load replaces it with one row per wave.
     */
    public static int[][] cellMap = new int[0][];
    public static String[] strings;
    public static BitmapFont layoutFont;
    public static BitmapFont textFont;
    /**
     * Per hero type, the columns Hero.stat names.
     */
    public static int[][] heroTable = {{100, 15, 3, 5, 20, 30, 40, 100, 0}};
    /**
     * The key last pressed in a menu, as a BattleScene char; 0 for none.
     */
    private static int menuKey;
    public long timeOffset;
    public int menuIndex;
    public int savedHp;
    public int savedMp;
    final BattleScene battle = new BattleScene(this);
    private final MIDlet midlet;
    byte state;
    private byte subState;
    private long stateTime;
    /**
     * Set by prepareStageClear: the next stage starts with savedHp and savedMp.
     */
    private boolean carry;
    volatile boolean running = true;

    /**
     * Reads the strings and the saved game, if any, then loads the saved stage.
     */
    public Game(final MIDlet midlet)
    {
        this.midlet = midlet;
        // Both font fields share one instance.
        layoutFont = textFont = new BitmapFont();
        strings = readLines(ResourceManager.getInstance().open("text.txt"));
        try
        {
            final RecordStore store = RecordStore.openRecordStore(SAVE, true);
            // A new store has no records, so gameMode and Hero's static fields keep their
            // defaults.
            if (store.getNumRecords() > 0)
            {
                // The reads must match saveGame's write order exactly, or the fields shift.
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                gameMode = in.readInt();
                Hero.level = in.readInt();
                Hero.exp = in.readInt();
                Hero.gold = in.readInt();
                Hero.potions = in.readInt();
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Every start begins loading at step 0 of the saved stage.
        setState((byte) 2);
        setSubState((byte) 0, clock);
    }

    private static String[] readLines(final byte[] data)
    {
        final Vector lines = new Vector();
        try
        {
            final String text = new String(data, "UTF-8");
            // Only text followed by a '\n' becomes a string: "a\nb\n" gives {"a", "b"}, while
            // "a\nb" gives only {"a"}.
            for (int start = 0, end; (end = text.indexOf('\n', start)) >= 0; start = end + 1)
            {
                lines.addElement(text.substring(start, end));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // The lines gathered so far are still returned; with nothing gathered, the result is
            // an empty array.
            e.printStackTrace();
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Stage, hero level, experience, gold and potions.
     */
    public final void saveGame()
    {
        try
        {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(gameMode);
            out.writeInt(Hero.level);
            out.writeInt(Hero.exp);
            out.writeInt(Hero.gold);
            out.writeInt(Hero.potions);
            final byte[] data = bytes.toByteArray();
            final RecordStore store = RecordStore.openRecordStore(SAVE, true);
            // The record is overwritten when it exists, so the store keeps a single record.
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void run()
    {
        while (this.running)
        {
            clock = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            try
            {
                // The 40 ms sleep comes on top of the time step and paint take, so the loop runs
                // at most about 25 passes a second.
                Thread.sleep(40L);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * One update at clock.
     */
    final void step()
    {
        if (this.state == 2)
        {
            // Only one step runs per pass, so paint can redraw the progress bar between steps.
            if (this.subState < LOAD_STEPS.length)
            {
                this.battle.loadAssets(gameMode, LOAD_STEPS[this.subState++]);
                return;
            }
            // After every shared-cache set is built, as Animation.initCache needs.
            Animation.initCache(0);
            this.battle.restartStage();
            // Applied after restartStage, because the restart resets the hero to full HP and MP.
            if (this.carry)
            {
                this.carry = false;
                this.battle.getHero().hp = this.savedHp;
                this.battle.getHero().mp = this.savedMp;
            }
            // A stage whose script is empty starts straight into the fight.
            if (Dialogs.scripts[gameMode].length > 0)
            {
                this.battle.startStory(gameMode, clock - this.timeOffset);
            }
            setState((byte) 3);
        }
        if (this.state == 3)
        {
            this.battle.update(clock);
            // The state is checked again, so that a change of state made during update is not
            // overwritten by the game-over screen.
            if (this.state == 3 && battleState != 1)
            {
                leaveBattle();
                prepareGameOver();
                setState((byte) 8);
                this.menuIndex = 0;
                resultCode = 0;
            }
        }
        else if (this.state == 4)
        {
            // Time spent in this menu is added to timeOffset, which freezes scene time. For
            // example, a 3000 ms pause adds 3000, and the battle resumes at the same scene time.
            this.timeOffset += clock - this.stateTime;
            this.stateTime = clock;
            if (isMenuChosen())
            {
                // Entry 1 quits; entry 0 resumes the battle.
                if (this.menuIndex == 1)
                {
                    exit();
                    return;
                }
                setState((byte) 3);
                this.battle.keyReady = false;
            }
        }
        else if (this.state == 8 && isMenuChosen())
        {
            // Continue goes on to the next stage after a clear, or plays the stage again after a
            // game over; after the last stage the game ends.
            if (this.menuIndex == 1 || resultCode == 1 && gameMode == 6)
            {
                exit();
                return;
            }
            // Only a clear moves on a stage and saves. After a game over the same stage reloads,
            // and nothing is saved.
            if (resultCode == 1)
            {
                ++gameMode;
                saveGame();
            }
            setState((byte) 2);
            setSubState((byte) 0, clock);
        }
    }

    /**
     * Up and down (or '2' and '8') move the cursor between the two entries; fire (or '5')
     * chooses.
     */
    private boolean isMenuChosen()
    {
        // The key is read once and cleared, so a single press acts on only one step.
        final int key = menuKey;
        menuKey = 0;
        // Up or down toggles menuIndex between 0 and 1 with XOR, because the menu has two entries.
        if (key == 5 || key == 6 || key == '2' || key == '8')
        {
            this.menuIndex ^= 1;
        }
        return key == 2 || key == '5';
    }

    private void exit()
    {
        // Stops the loop in run after its current pass.
        this.running = false;
        this.midlet.notifyDestroyed();
    }

    public final void setState(final byte state)
    {
        this.state = state;
        // stateTime records when the state began; the pause menu uses it to measure paused time.
        this.stateTime = clock;
    }

    public final void setSubState(final byte subState, final long time)
    {
        // The caller supplies the time; the constructor and step pass clock.
        this.subState = subState;
        this.stateTime = time;
    }

    public final void openPauseMenu()
    {
        clearKeys();
        setState((byte) 4);
        this.menuIndex = 0;
    }

    public final void leaveBattle()
    {
        this.battle.releaseAssets();
        // Pairs with Animation.initCache(0) in step, which rebuilds the cache once the next
        // loading finishes.
        Animation.resetCache(0);
    }

    public final void prepareGameOver()
    {
        clearKeys();
    }

    public final void prepareStageClear()
    {
        // The caller sets savedHp and savedMp; step copies them onto the hero after the next stage
        // restarts.
        this.carry = true;
    }

    public static void clearKeys()
    {
        BattleScene.resetKeys();
        menuKey = 0;
    }

    protected final void keyPressed(final int keyCode)
    {
        if (this.state == 3)
        {
            // In battle, presses go to the static BattleScene handler; releases go to the battle
            // instance.
            BattleScene.keyPressed(toKey(keyCode));
        }
        else
        {
            // Outside battle, only the latest press is kept, for isMenuChosen to read.
            menuKey = toKey(keyCode);
        }
    }

    protected final void keyReleased(final int keyCode)
    {
        if (this.state == 3)
        {
            this.battle.keyReleased(toKey(keyCode));
        }
    }

    /**
     * BattleScene's chars: 0 left soft, 1 right soft, 2 fire, 3 left, 4 right, 5 up, 6 down, and
     * the digit, '*' and '#' keys as themselves.
     */
    private char toKey(final int keyCode)
    {
        if (keyCode == -6 || keyCode == -7)
        {
            // Maps -6 to 0 and -7 to 1.
            return (char) (-6 - keyCode);
        }
        // Digits, '*' and '#' pass through as their own char codes, ahead of any game action they
        // might map to.
        if (keyCode == '*' || keyCode == '#' || keyCode >= '0' && keyCode <= '9')
        {
            return (char) keyCode;
        }
        switch (getGameAction(keyCode))
        {
            case FIRE:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case UP:
                return 5;
            case DOWN:
                return 6;
        }
        // 0xFFFF stands for a key with no mapping.
        return 0xFFFF;
    }

    protected final void paint(final Graphics g)
    {
        if (this.state == 3)
        {
            this.battle.render(g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        if (this.state == 2)
        {
            textFont.drawText(g, strings[5], 0, 80, 176, 20, Graphics.HCENTER);
            g.drawRect(28, 104, 120, 8);
            // The bar fills in proportion to the steps done: with 11 of the 22 steps done, 120 *
            // 11 / 22 gives 60 pixels.
            g.fillRect(28, 104, 120 * this.subState / LOAD_STEPS.length, 8);
            return;
        }
        // The title is strings[2] for the pause menu, strings[3] for a clear and strings[4] for a
        // game over. The entries are strings[0] and strings[1].
        textFont.drawText(g, strings[this.state == 4 ? 2 : resultCode == 1 ? 3 : 4], 0, 60, 176, 20, Graphics.HCENTER);
        for (int i = 0; i < 2; ++i)
        {
            textFont.drawText(g, (i == this.menuIndex ? "> " : "") + strings[i], 0, 96 + i * 20, 176, 20, Graphics.HCENTER);
        }
    }

    public static void saveClip(final Graphics g, final int[] clip)
    {
        clip[0] = g.getClipX();
        clip[1] = g.getClipY();
        clip[2] = g.getClipWidth();
        clip[3] = g.getClipHeight();
    }

    public static void restoreClip(final Graphics g, final int[] clip)
    {
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Tiles the sequence from x over width.
     */
    public static void drawBar(final Graphics g, final Animation animation, final int sequence, final int x, final int y, final int width, final boolean play)
    {
        // The tile width comes from frame 0. Whole tiles are drawn, so the last one can pass
        // width: a width of 50 with 16-pixel tiles draws 4 tiles, covering 64 pixels.
        final int tile = animation.getWidth(sequence, 0);
        for (int offset = 0; offset < width; offset += tile)
        {
            animation.draw(g, sequence, 0, x + offset, y, play);
        }
    }

    /**
     * The decimal digits of value from x on, digit d drawn as sequence firstSequence + d.
     */
    public static void drawNumber(final Graphics g, final int value, int x, final int y, final int spacing, final Animation animation, final int firstSequence, final boolean play)
    {
        final String digits = Integer.toString(value);
        for (int i = 0; i < digits.length(); ++i)
        {
            // Subtracting '0' turns the digit char into an offset: 305 draws firstSequence + 3, +
            // 0 and + 5.
            final int sequence = firstSequence + digits.charAt(i) - '0';
            animation.draw(g, sequence, 0, x, y, play);
            // Each digit advances x by its own frame width plus spacing, so digits of different
            // widths still line up.
            x += animation.getWidth(sequence, 0) + spacing;
        }
    }
}
