/*
 * Runs one scrolling battle stage: loadAssets builds it one step per call, update advances input,
 * stage data and every actor, and render draws the background, boss bar, HUD, hit counter and
 * dialogue panel in a fixed layer order. Input arrives through keyPressed and keyReleased, which
 * keep held keys as bits in keyState, the newest key in keyCode and a release pulse in keyMask
 * that update reads and then clears. The four static actor arrays are shared with the actors
 * themselves, and update passes actors to each of them as the world to act on. Story mode pauses
 * the hero and lets the release pulse page through dialogue lines instead of reaching hero input.
 * Step 0 of loadAssets must come before step 5 and before any update or render, and releaseAssets
 * drops the tables again.
 */
package z.playw.DragonGuardian;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.engine.graphics.Animation;
import z.playw.engine.graphics.FrameRect;
import z.playw.engine.resource.ResourceManager;

/**
 * Only one set of actor tables and key state exists at a time, because they are static; instance
 * fields hold the per-stage sprites and screen effects.
 */
public final class BattleScene
{
    /**
     * Returns the shared array itself, so callers see and change the live table; it is null before
     * loadAssets step 0 and after releaseAssets.
     */
    public final static Actor[] getEnemies()
    {
        return enemies;
    }
    /**
     * Filled by loadAssets step 10 from "lv<stage>.dat", stepped in update before any actor, and
     * cleared by releaseAssets.
     */
    private LevelData levelData;
    /**
     * HUD sprite sheet from loadAssets step 41; render uses it on every frame, so that step must
     * run before the first render.
     */
    private Animation uiSprites;
    /**
     * Fixed-point background offset, converted with MathUtil.toFixed and toInt; render keeps its
     * integer part within zero to the background width.
     */
    private int scrollOffset;
    /**
     * Fixed-point amount added to scrollOffset once per render while scrolling is not stopped;
     * negative values work because render wraps below zero.
     */
    private int scrollSpeed;
    /**
     * barWidth is the current boss-bar fill width, barFrameWidth the frame width during the opening
     * animation, up to 154.
     */
    private int barWidth;
    private int barFrameWidth;
    /**
     * Set by render once the frame has finished growing; after that barWidth jumps straight to its
     * target instead of growing 5 pixels per frame.
     */
    public boolean barFull;
    /**
     * While true, render shifts the whole frame by a random offset and shifts back at the end.
     */
    private boolean shaking;
    /**
     * While true, render paints the screen black after the background, boss bar and actors, then
     * redraws the actors, so only actors and later layers show.
     */
    private boolean blackout;
    /**
     * One-frame effect: render paints white under the redrawn actors and then clears the flag.
     */
    private boolean whiteFlash;
    /**
     * One-frame effect like whiteFlash, but the white is painted over the redrawn actors instead
     * of under them.
     */
    private boolean flashScreen;
    /**
     * Freezes scrollOffset in render and makes getPhase report 0.
     */
    private boolean scrollStopped;
    /**
     * Stored by setPhase; readers get it through getPhase, which hides it while scrolling is
     * stopped.
     */
    private int phase;
    /**
     * Checked at the end of update after all actors have moved, so a stage end set during a frame
     * leaves the battle on that same update.
     */
    private boolean levelEnding;
    /**
     * Fifty slots after loadAssets step 0; slot 0 gets the hero in step 5, and every actor update
     * receives this array, not its own table.
     */
    public static Actor[] actors;
    /**
     * Fifty slots; render draws them in two passes split by enemy type.
     */
    public static Actor[] enemies;
    /**
     * Fifty slots, stepped last in update and drawn before the HUD.
     */
    public static Actor[] bullets;
    /**
     * Ten slots, drawn after the HUD inside the play-area clip.
     */
    public static Actor[] effects;
    public Animation heroBody;
    public Animation heroWeapon;
    public Animation heroShadow;
    /**
     * Enemy sheets like this one load in steps 3, 4 and 22 only when the stage's asset list names
     * them, so any of them may stay null for a stage.
     */
    public Animation enemy01;
    public Animation enemy02;
    public Animation enemy03;
    public Animation enemy04;
    public Animation enemy04Alt;
    public Animation enemy05;
    public Animation enemy06;
    public Animation enemy07;
    public Animation enemy08;
    public Animation enemy09;
    public Animation enemy10;
    public Animation enemy12;
    public Animation enemyFont;
    /**
     * Boss sheets load in steps 1 and 2 only for stages that list them; boss5Alt and boss7Fire
     * load only together with boss5 and boss7.
     */
    public Animation boss1;
    public Animation bossFire;
    public Animation boss3;
    public Animation boss4;
    public Animation boss5;
    public Animation boss6;
    public Animation boss2;
    public Animation boss7;
    public Animation bulletSprite;
    public Animation enemy05Fire;
    public Animation fire01;
    public Animation fire02;
    public Animation fire03;
    public Animation dandan;
    public Animation boss5Alt;
    public Animation boss7Fire;
    /**
     * Step 12 loads at most one of mofa, xue and thunder, picked by Hero.magicType 0, 1 or 3.
     */
    public Animation mofa;
    public Animation xue;
    public Animation boom00;
    public Animation boom01;
    public Animation boom02;
    public Animation hun;
    public Animation thunder;
    public Animation tsSprite;
    public Animation blood;
    public Animation tanHao;
    /**
     * Loaded with tanHao only when the stage lists Stone.aej; kuang in the same step is loaded for
     * every stage.
     */
    public Animation stone;
    public Animation kuang;
    public Animation levelupLine;
    /**
     * Hit-counter sheet from step 15; render reads it only while the hero's hit count is above
     * zero.
     */
    private Animation hitSprites;
    public Animation bonus;
    public Animation dun;
    /**
     * Static, so it is shared by all instances; its width is both the tile stride in render and
     * the length the scroll offset wraps at.
     */
    private static Image mapBackground;
    /**
     * Dialogue panel sheet from step 25; startStory and the story branch of update read it, so
     * that step must run first.
     */
    private Animation panelSprites;
    public Game game;
    /**
     * Slot where getHero last found the hero; it lets getHero skip the scan while that slot still
     * holds an active faction-0 actor.
     */
    private int heroIndex;
    /**
     * Static copy of the Graphics most recently passed to render.
     */
    private static Graphics graphics;
    public static int[][] slotGrid = new int[30][5];
    private boolean storyMode;
    /**
     * Row of Dialogs.scripts for the running story, or -1 when none has started.
     */
    private int stageIndex;
    /**
     * Entry within that row; each entry holds the speaker's string index at [0] and the text's
     * string index at [1].
     */
    private int lineIndex;
    /**
     * Current text wrapped to the panel width; textOffset is the first shown line and advances two
     * lines per page.
     */
    private short[][] textLines;
    private int textOffset;
    /**
     * Bit of the newest pressed key, or -1 for none; update treats 16384 as the pause key.
     */
    public static int keyCode = -1;
    /**
     * One bit per key currently held; presses set bits and releases clear them.
     */
    private static int keyState;
    /**
     * Bit of the key released since the last stepped update; update compares it with 512 to page
     * dialogue and then clears it.
     */
    public static int keyMask;
    /**
     * While false, the next keyReleased call drops all held and pulse bits, ignores that release
     * and sets this back to true.
     */
    public boolean keyReady;
    /**
     * Time passed to the latest update, before game.timeOffset is subtracted; getTime returns it.
     */
    private long timeNow;

    /**
     * Sets every field to its idle value; stageIndex and lineIndex start at -1 for no dialogue.
     * The static actor arrays are left alone, so loadAssets must create them.
     */
    public BattleScene(final Game parent)
    {
        levelData = new LevelData();
        scrollOffset = 0;
        scrollSpeed = 0;
        barWidth = 0;
        barFrameWidth = 0;
        barFull = false;
        shaking = false;
        blackout = false;
        whiteFlash = false;
        scrollStopped = false;
        phase = 0;
        levelEnding = false;
        heroBody = null;
        heroWeapon = null;
        heroShadow = null;
        enemy01 = null;
        enemy02 = null;
        enemy03 = null;
        enemy04 = null;
        enemy04Alt = null;
        enemy05 = null;
        enemy06 = null;
        enemy07 = null;
        enemy08 = null;
        enemy09 = null;
        enemy10 = null;
        enemy12 = null;
        enemyFont = null;
        boss1 = null;
        bossFire = null;
        boss3 = null;
        boss4 = null;
        boss5 = null;
        boss6 = null;
        boss2 = null;
        boss7 = null;
        bulletSprite = null;
        enemy05Fire = null;
        fire01 = null;
        fire02 = null;
        fire03 = null;
        dandan = null;
        boss5Alt = null;
        boss7Fire = null;
        mofa = null;
        xue = null;
        boom00 = null;
        boom01 = null;
        boom02 = null;
        hun = null;
        thunder = null;
        tsSprite = null;
        blood = null;
        tanHao = null;
        stone = null;
        kuang = null;
        levelupLine = null;
        hitSprites = null;
        bonus = null;
        dun = null;
        panelSprites = null;
        game = null;
        phase = 0;
        scrollOffset = 0;
        scrollSpeed = 0;
        timeNow = 0L;
        heroIndex = 0;
        storyMode = false;
        stageIndex = -1;
        lineIndex = -1;
        textLines = null;
        textOffset = 0;
        keyReady = true;
        timeNow = 0L;
        // The parent is stored last; update and currentTime call into it, so neither may run
        // before construction ends.
        game = parent;
    }

    /**
     * Example: holding '4' (52) and '6' (54) gives keyState 256 | 1024 with keyCode 1024;
     * releasing '6' clears bit 1024, pulses keyMask to 1024 and falls back to keyCode 256.
     */
    public final void keyReleased(final char key)
    {
        if (keyReady)
        {
            // Each release clears its bit in keyState and puts that bit in keyMask for one update.
            // Codes 48 to 57 are the characters '0' to '9', 35 is '#' and 42 is '*'. Digits 5, 4,
            // 6, 2 and 8 share a bit with codes 2, 3, 4, 5 and 6, so either source gives the same
            // key.
            switch (key)
            {
                case 0:
                    keyState &= ~32768;
                    keyMask = 32768;
                    break;

                case 1:
                    keyState &= ~16384;
                    keyMask = 16384;
                    break;

                case 2:
                case 53:
                    keyState &= ~512;
                    keyMask = 512;
                    break;

                case 3:
                case 52:
                    keyState &= ~256;
                    keyMask = 256;
                    break;

                case 4:
                case 54:
                    keyState &= ~1024;
                    keyMask = 1024;
                    break;

                case 5:
                case 50:
                    keyState &= ~64;
                    keyMask = 64;
                    break;

                case 6:
                case 56:
                    keyState &= ~4096;
                    keyMask = 4096;
                    break;

                case 35:
                    keyState &= ~65536;
                    keyMask = 65536;
                    break;

                case 42:
                    keyState &= ~131072;
                    keyMask = 131072;
                    break;

                case 48:
                    keyState &= ~16;
                    keyMask = 16;
                    break;

                case 49:
                    keyState &= ~32;
                    keyMask = 32;
                    break;

                case 51:
                    keyState &= ~128;
                    keyMask = 128;
                    break;

                case 55:
                    keyState &= ~2048;
                    keyMask = 2048;
                    break;

                case 57:
                    keyState &= ~8192;
                    keyMask = 8192;
                    break;
            }

            // Fall back to a key that is still held down
            if (keyState != 0)
            {
                // Keys are checked in the order 256, 1024, 64, 4096, 512, 16, and only these six
                // bits count. If every key still held is outside them, keyCode becomes -1.
                if ((keyState & 0x100) != 0)
                {
                    keyCode = 256;
                }
                else if ((keyState & 1024) != 0)
                {
                    keyCode = 1024;
                }
                else if ((keyState & 64) != 0)
                {
                    keyCode = 64;
                }
                else if ((keyState & 4096) != 0)
                {
                    keyCode = 4096;
                }
                else if ((keyState & 512) != 0)
                {
                    keyCode = 512;
                }
                else if ((keyState & 16) != 0)
                {
                    keyCode = 16;
                }
                else
                {
                    keyCode = -1;
                }
            }
            else
            {
                keyCode = -1;
            }
        }
        else
        {
            // The ignored release does not touch keyCode, so a stale key code can remain until the
            // next press or release.
            keyState = 0;
            keyMask = 0;
            keyReady = true;
        }
    }

    /**
     * Static, and it does not check keyReady; the newest press always replaces keyCode while older
     * held keys stay in keyState. Characters outside the listed codes change nothing.
     */
    public final static void keyPressed(final char key)
    {
        switch (key)
        {
            case 0:
                keyCode = 32768;
                keyState |= 32768;
                break;

            case 1:
                keyCode = 16384;
                keyState |= 16384;
                break;
            case 2:
            case 53:
                keyCode = 512;
                keyState |= 512;
                break;
            case 3:
            case 52:
                keyCode = 256;
                keyState |= 256;
                break;
            case 4:
            case 54:
                keyCode = 1024;
                keyState |= 1024;
                break;
            case 5:
            case 50:
                keyCode = 64;
                keyState |= 64;
                break;
            case 6:
            case 56:
                keyCode = 4096;
                keyState |= 4096;
                break;
            case 35:
                keyCode = 65536;
                keyState |= 65536;
                break;
            case 42:
                keyCode = 131072;
                keyState |= 131072;
                break;
            case 48:
                keyCode = 16;
                keyState |= 16;
                break;

            case 49:
                keyCode = 32;
                keyState |= 32;
                break;

            case 51:
                keyCode = 128;
                keyState |= 128;
                break;

            case 55:
                keyCode = 2048;
                keyState |= 2048;
                break;

            case 57:
                keyCode = 8192;
                keyState |= 8192;
                break;
        }
    }

    /**
     * Returns the stage to its opening state without reloading assets, so loadAssets must already
     * have filled the actor table.
     */
    public final void restartStage()
    {
        // This local shadows the field and uses the offset-adjusted clock, the same time base
        // actors get in update.
        final long timeNow = currentTime();

        for (int i = 0; i < BattleScene.actors.length; ++i)
        {
            if (BattleScene.actors[i] != null)
            {
                // Each actor is reset with the faction it already has, so the hero stays faction 0
                // and getHero still finds it.
                BattleScene.actors[i].reset(timeNow, BattleScene.actors[i].getFaction());
            }
        }

        int i = 0;
        int c;
        // Every cell of Game.cellMap is set to -1, whatever the row lengths are.
        for (int rows = Game.cellMap.length; i < rows; ++i)
        {

            for (c = 0; c < Game.cellMap[i].length; ++c)
            {
                Game.cellMap[i][c] = -1;
            }
        }

        levelEnding = false;
        // Puts the background back at pixel 0 in fixed-point form.
        initScroll(0);
        scrollSpeed = 0;
        phase = 0;
        resetKeys();
        scrollStopped = false;
        shaking = false;
        blackout = false;
        whiteFlash = false;
        // Leaving story mode clears enemy highlights and unpauses the hero through getHero, which
        // is why the actors must exist here.
        setStoryMode(false, timeNow);
        stageIndex = -1;
        lineIndex = -1;
        flashScreen = false;
        // Hands the battle state back to Game as 1 after every local flag has been reset.
        Game.battleState = 1;
    }

    /**
     * Order per update: dialogue paging or hero input, stage data, then actors, enemies, effects
     * and bullets, then the hero's hit tally, then the stage-end check.
     */
    public final void update(final long timeNow)
    {
        this.timeNow = timeNow;


        // While the pause key is the newest held key, nothing is stepped and keyMask is not
        // cleared, so a pending release still counts on the next stepped update.
        if (BattleScene.keyCode != 16384)
        {
            // Actors and stage data run on the offset-adjusted clock, while the field keeps the
            // raw time.
            final long currentTime = this.currentTime();
            if (this.storyMode)
            {
                // 512 is the pulse from releasing code 2 or '5'.
                if (BattleScene.keyMask == 512)
                {
                    if (this.textOffset < this.textLines.length - 2)
                    {
                        this.textOffset += 2;
                    }
                    else
                    {
                        ++this.lineIndex;
                        if (this.lineIndex < Dialogs.scripts[this.stageIndex].length)
                        {
                            final FrameRect rect = this.panelSprites.getFrameRect(0, 0L, false, 0);
                            // Wrap width is the screen width minus the panel text inset on both
                            // sides; an inset of 8 gives 160 pixels.
                            this.textLines = Game.layoutFont.wrap(Game.strings[Dialogs.scripts[this.stageIndex][this.lineIndex][1]].toCharArray(), 176 - (rect.x << 1));
                            this.textOffset = 0;
                        }
                        else
                        {
                            // Past the last script line the story ends and the hero is unpaused.
                            this.setStoryMode(false, currentTime);
                        }
                    }
                }
            }
            else
            {
                // Hero input is read only outside story mode, so dialogue key presses never move
                // the hero.
                Hero.handleKeys(this.timeNow);
            }
            // Stage data runs before the actors so anything it adds to the table is stepped on
            // this same update.
            this.levelData.update(this.timeNow, currentTime, BattleScene.actors, this);
            for (int i = 0; i < BattleScene.actors.length; ++i)
            {
                if (BattleScene.actors[i] != null && BattleScene.actors[i].isActive())
                {
                    BattleScene.actors[i].update(currentTime, BattleScene.actors, this);
                }
            }
            for (int i = 0; i < BattleScene.enemies.length; ++i)
            {
                if (BattleScene.enemies[i] != null && BattleScene.enemies[i].isActive())
                {
                    BattleScene.enemies[i].update(currentTime, BattleScene.actors, this);
                }
            }
            for (int i = 0; i < BattleScene.effects.length; ++i)
            {
                if (BattleScene.effects[i] != null && BattleScene.effects[i].isActive())
                {
                    BattleScene.effects[i].update(currentTime, BattleScene.actors, this);
                }
            }
            for (int i = 0; i < BattleScene.bullets.length; ++i)
            {
                if (BattleScene.bullets[i] != null && BattleScene.bullets[i].isActive())
                {
                    BattleScene.bullets[i].update(currentTime, BattleScene.actors, this);
                }
            }
            // Hit tallies are settled after all four tables have moved, so hits from this frame's
            // bullets are counted.
            this.getHero().updateHits(currentTime, BattleScene.actors);
            if (this.levelEnding)
            {
                // Any mode other than 5 goes to game state 8 with resultCode 1; mode 5 saves,
                // switches to mode 6 and goes to state 2.
                if (Game.gameMode != 5)
                {
                    this.game.leaveBattle();
                    this.game.prepareGameOver();
                    this.game.setState((byte) 8);
                    this.game.menuIndex = 0;
                    Game.resultCode = 1;
                }
                else
                {
                    Game.clearKeys();
                    this.game.saveGame();
                    Game.gameMode = 6;
                    // HP and MP are read before leaveBattle, while the hero still exists in the
                    // actor table.
                    this.game.savedHp = this.getHero().getHp();
                    this.game.savedMp = this.getHero().getMp();
                    this.game.leaveBattle();
                    this.game.prepareStageClear();
                    this.game.setState((byte) 2);
                    this.game.setSubState((byte) 0, Game.clock);
                }
            }
            // Cleared only here, so a release pulse lasts exactly one stepped update.
            BattleScene.keyMask = 0;
        }
        else
        {
            this.game.openPauseMenu();
        }
    }

    /**
     * Checks the cached slot first, then scans from the last slot down to the first for an active
     * faction-0 actor and caches it. Example: if slot 0 goes inactive and slot 7 holds an active
     * faction-0 actor, slot 7 is returned and cached. Returns null when the table is null or no
     * such actor exists.
     */
    public final Hero getHero()
    {
        if (BattleScene.actors == null)
        {
            return null;
        }
        if (BattleScene.actors[this.heroIndex] != null && BattleScene.actors[this.heroIndex].isActive())
        {
            if (BattleScene.actors[this.heroIndex].getFaction() == 0)
            {
                return (Hero) BattleScene.actors[this.heroIndex];
            }
        }
        for (int i = BattleScene.actors.length - 1; i >= 0; --i)
        {
            if (BattleScene.actors[i] != null && BattleScene.actors[i].isActive())
            {
                if (BattleScene.actors[i].getFaction() == 0)
                {
                    this.heroIndex = i;
                    return (Hero) BattleScene.actors[i];
                }
            }
        }
        return null;
    }

    /**
     * The stage clock: the global clock minus the game's time offset; actor updates and animations
     * all run on it.
     */
    private long currentTime()
    {
        return Game.clock - this.game.timeOffset;
    }

    /**
     * Only height is used: the bar always spans the full 176-pixel width from the top. Example
     * with height 30: black lines at rows 0, 2, 27 and 29 over the fill colour.
     */
    private static void drawTopBar(final Graphics g, final int x, final int y, final int width, final int height)
    {
        g.setColor(-2241400);
        g.fillRect(0, 0, 176, height);
        g.setColor(0);
        g.drawLine(0, 0, 176, 0);
        g.drawLine(0, 2, 176, 2);
        g.drawLine(0, height - 3, 176, height - 3);
        g.drawLine(0, height - 1, 176, height - 1);
    }

    /**
     * Layers from bottom to top: background, boss bar, actors, blackout or flash, three enemy
     * types, bullets, HUD, hero, other enemies, effects, hit counter, dialogue panel.
     */
    public final void render(final Graphics g)
    {
        int translateX = 0;
        int translateY = 0;
        final long currentTime = this.currentTime();
        if (this.shaking)
        {
            translateX = MathUtil.random(-1, 1);
            translateY = MathUtil.random(-1, 1);
            // A negative random value moves two more pixels away from zero and any other value
            // moves two pixels up, so the shake never sits within one pixel of rest.
            translateX += ((translateX < 0) ? -2 : 2);
            translateY += ((translateY < 0) ? -2 : 2);
            g.translate(translateX, translateY);
        }
        BattleScene.graphics = g;
        // The clip is saved around the background so its full-screen clip does not leak into the
        // caller's settings.
        final int[] savedClip = new int[4];
        Game.saveClip(BattleScene.graphics, savedClip);
        BattleScene.graphics.setClip(0, 0, 176, 208);
        // Tiles start at minus the offset modulo the image width; with width 100 and offset 30
        // they land at x = -30, 70 and 170. Anchor 20 is Graphics.TOP | Graphics.LEFT, with the
        // map placed below the 36-pixel bar.
        for (int x = -MathUtil.toInt(this.scrollOffset) % BattleScene.mapBackground.getWidth(); x < 176; x += BattleScene.mapBackground.getWidth())
        {
            BattleScene.graphics.drawImage(BattleScene.mapBackground, x, 36, 20);
        }
        Game.restoreClip(BattleScene.graphics, savedClip);
        // Boss health bar, drawn in three colour layers
        if (Enemy.boss != null && Enemy.boss.isActive())
        {
            final FrameRect leftCap = this.uiSprites.getFrameRect(3, 0L, true, 3);
            final FrameRect rightCap = this.uiSprites.getFrameRect(4, 0L, true, 3);
            // HP splits into three equal layers. Example: max 300, HP 250 gives segment 100, layer
            // 2 and target 50 * 154 / 100 = 77 pixels.
            final int segment = Enemy.boss.getMaxHp() / 3;
            int layer = Enemy.boss.getHp() / segment;
            final int target = Enemy.boss.getHp() % segment * 154 / segment;

            // The fill grows 5 pixels per frame toward the target only during the opening; a
            // falling target, or any target once barFull is set, is taken at once.
            if (this.barWidth < target && !this.barFull)
            {
                this.barWidth += 5;
                if (this.barWidth >= target)
                {
                    this.barWidth = target;
                }
            }
            else
            {
                this.barWidth = target;
            }
            // barFrameWidth grows 5 pixels per frame up to 154 during the opening animation, and
            // barFull is set on the frame after it gets there.
            if (this.barFrameWidth < 154)
            {
                this.barFrameWidth += 5;
                if (this.barFrameWidth >= 154)
                {
                    this.barFrameWidth = 154;
                }
            }
            else
            {
                this.barFull = true;
                this.barFrameWidth = 154;
            }
            int frameWidth = this.barFrameWidth;
            // The frame is never narrower than its two end caps together.
            if (frameWidth < leftCap.width + rightCap.width)
            {
                frameWidth = leftCap.width + rightCap.width;
            }
            int offset = 0;
            final int tileWidth = this.uiSprites.getWidth(5, 0);
            // The layer below is painted at full frame width first, so the current layer's fill
            // shows over a full bar of the next colour down.
            if (layer > 0)
            {
                BattleScene.graphics.setColor(GameData.bossColors[layer - 1]);
                BattleScene.graphics.fillRect(11 + leftCap.x, 183 + leftCap.y, frameWidth, leftCap.height);
            }
            // Full HP gives layer 3, so the index is clamped to the last entry of bossColors.
            if (layer >= GameData.bossColors.length - 1)
            {
                layer = GameData.bossColors.length - 1;
            }
            BattleScene.graphics.setColor(GameData.bossColors[layer]);
            BattleScene.graphics.fillRect(11 + leftCap.x, 183 + leftCap.y, this.barWidth, leftCap.height);
            // Middle tiles fill the gap between the caps; the last tile may overrun under the
            // right cap.
            while (offset < frameWidth - (leftCap.width + rightCap.width))
            {
                this.uiSprites.draw(BattleScene.graphics, 5, currentTime, 11 + leftCap.width + offset, 183, true);
                offset += tileWidth;
            }
            this.uiSprites.draw(BattleScene.graphics, 3, currentTime, 11, 183, true);
            this.uiSprites.draw(BattleScene.graphics, 4, currentTime, frameWidth + 11, 183, true);
        }

        // Drawn from the last slot down, so lower slots such as the hero's slot 0 land on top; the
        // clip is reset per actor because draws may change it.
        for (int i = BattleScene.actors.length - 1; i >= 0; --i)
        {
            if (BattleScene.actors[i] != null && BattleScene.actors[i].isActive())
            {
                BattleScene.graphics.setClip(0, 0, 176, 208);
                BattleScene.actors[i].draw(BattleScene.graphics, currentTime);
            }
        }
        // Scrolling advances per rendered frame, not per update.
        if (!this.scrollStopped)
        {
            this.scrollOffset += this.scrollSpeed;
            // Wraps negative offsets: with width 200, an integer offset of -5 becomes 195.
            // initScroll stores whole pixels, so any fraction is dropped on each wrap.
            while (MathUtil.toInt(this.scrollOffset) < 0)
            {
                this.initScroll(MathUtil.toInt(this.scrollOffset) + BattleScene.mapBackground.getWidth());
            }
            // Wraps past the width: 205 becomes 5; offsets already in range are left with their
            // fraction.
            int wrapped = MathUtil.toInt(this.scrollOffset) % BattleScene.mapBackground.getWidth();
            if (wrapped != MathUtil.toInt(this.scrollOffset))
            {
                this.initScroll(MathUtil.toInt(this.scrollOffset) % BattleScene.mapBackground.getWidth());
            }
        }

        if (this.blackout)
        {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            for (int i = BattleScene.actors.length - 1; i >= 0; --i)
            {
                if (BattleScene.actors[i] != null && BattleScene.actors[i].isActive())
                {
                    BattleScene.actors[i].draw(g, currentTime);
                }
            }
        }

        if (this.whiteFlash || this.flashScreen)
        {
            g.setColor(16777215);
            if (this.whiteFlash)
            {
                g.fillRect(0, 0, 176, 208);
            }
            for (int i = BattleScene.actors.length - 1; i >= 0; --i)
            {
                if (BattleScene.actors[i] != null && BattleScene.actors[i].isActive())
                {
                    BattleScene.actors[i].draw(g, currentTime);
                }
            }
            if (this.flashScreen)
            {
                g.fillRect(0, 0, 176, 208);
            }
            // Both flags last one frame, whichever one started the flash.
            this.whiteFlash = false;
            this.flashScreen = false;
        }
        for (int i = 0; i < BattleScene.enemies.length; ++i)
        {
            // Enemies of types 30, 29 and 19 are drawn here, under bullets and the HUD and without
            // the play-area clip; all other types are drawn after the HUD.
            if (BattleScene.enemies[i] != null && BattleScene.enemies[i].isActive() && (BattleScene.enemies[i].getType() == 30 || BattleScene.enemies[i].getType() == 29 || BattleScene.enemies[i].getType() == 19))
            {
                BattleScene.enemies[i].draw(g, currentTime);
            }
        }
        for (int i = 0; i < BattleScene.bullets.length; ++i)
        {
            if (BattleScene.bullets[i] != null && BattleScene.bullets[i].isActive())
            {
                BattleScene.bullets[i].draw(g, currentTime);
            }
        }

        // The bar is 6 pixels shorter than HUD frame 0, which is drawn anchored at the right edge.
        drawTopBar(g, 0, 0, 176, this.uiSprites.getHeight(0, 0) - 6);
        this.uiSprites.draw(g, 31, currentTime, 176, 0, true);
        final int levelDigitWidth = this.uiSprites.getWidth(8, 0);
        // Left block is frame 28 plus two level digits and 2 pixels; right block is frame 7 plus
        // five count digits; the gauge takes what remains after the cap.
        final int leftWidth = this.uiSprites.getWidth(28, 0) + (levelDigitWidth << 1) + 2;
        final int digitWidth = this.uiSprites.getWidth(18, 0);
        final int rightWidth = this.uiSprites.getWidth(7, 0) + digitWidth * 5;
        final int capWidth = this.uiSprites.getWidth(33, 0);
        // Example: 176 - 30 - 50 - 6 leaves a 90-pixel gauge.
        final int gaugeWidth = 176 - leftWidth - rightWidth - capWidth;
        Game.drawBar(g, this.uiSprites, 32, 0, 0, gaugeWidth, true);
        final FrameRect hpRect = this.uiSprites.getFrameRect(32, 0L, true, 0);
        final FrameRect mpRect = this.uiSprites.getFrameRect(32, 0L, true, 1);
        // HP fills in proportion to max HP, so 40 of 80 on a 90-pixel gauge gives 45; MP is scaled
        // against a fixed 100.
        int fill = this.getHero().getHp() * gaugeWidth / this.getHero().getMaxHp();
        g.setColor(16776960);
        g.fillRect(hpRect.x, hpRect.y, fill, hpRect.height);
        fill = this.getHero().getMp() * gaugeWidth / 100;
        g.setColor(255);
        g.fillRect(mpRect.x, mpRect.y, fill, mpRect.height);
        this.uiSprites.draw(g, 33, currentTime, gaugeWidth, 0, true);
        int hudX = gaugeWidth + capWidth + 1;
        hudX += this.uiSprites.getWidth(28, 0);
        this.getHero();
        // Level is shown one higher than Hero.getLevel returns.
        Game.drawNumber(g, Hero.getLevel() + 1, hudX, 18 - (this.uiSprites.getHeight(8, 0) >> 1), 0, this.uiSprites, 8, true);
        hudX -= this.uiSprites.getWidth(28, 0);
        // Hero state 8 swaps the level icon from frame 28 to frame 29.
        if (this.getHero().getState() == 8)
        {
            this.uiSprites.draw(g, 29, currentTime, hudX, 18 - (this.uiSprites.getHeight(28, 0) >> 1), true);
        }
        else
        {
            this.uiSprites.draw(g, 28, currentTime, hudX, 18 - (this.uiSprites.getHeight(28, 0) >> 1), true);
        }
        hudX = 176 - rightWidth;
        // The right block has two 18-pixel rows: potions in the lower one, centred and raised 2
        // pixels, gold in the upper one lowered 2.
        this.uiSprites.draw(g, 6, currentTime, hudX, 18 + (18 - this.uiSprites.getHeight(6, 0) >> 1) - 2, true);
        final int countX = 176 - digitWidth * 5;
        this.getHero();
        Game.drawNumber(g, Hero.getPotions(), countX, 18 + (18 - this.uiSprites.getHeight(18, 0) >> 1) - 2, 0, this.uiSprites, 18, true);
        this.uiSprites.draw(g, 7, currentTime, hudX, (18 - this.uiSprites.getHeight(7, 0) >> 1) + 2, true);
        this.getHero();
        Game.drawNumber(g, Hero.getGold(), countX, (18 - this.uiSprites.getHeight(18, 0) >> 1) + 2, 0, this.uiSprites, 18, true);

        // The hero is drawn again after the HUD, so it shows over the top bar as well as over the
        // actor layer.
        this.getHero().draw(g, currentTime);
        for (int i = 0; i < BattleScene.enemies.length; ++i)
        {
            if (BattleScene.enemies[i] != null && BattleScene.enemies[i].isActive() && (BattleScene.enemies[i].getType() != 30 && BattleScene.enemies[i].getType() != 29 && BattleScene.enemies[i].getType() != 19))
            {
                // Play-area clip: everything below the 36-pixel bar, 172 pixels high.
                g.setClip(0, 36, 176, 172);
                BattleScene.enemies[i].draw(g, currentTime);
            }
        }
        for (int i = 0; i < BattleScene.effects.length; ++i)
        {
            if (BattleScene.effects[i] != null && BattleScene.effects[i].isActive())
            {
                g.setClip(0, 36, 176, 172);
                BattleScene.effects[i].draw(g, currentTime);
            }
        }

        int hits;
        // The counter slides in from the left over 200 ms after the first hit; with a 60-pixel
        // sheet and 100 ms elapsed, it sits at x = 30. Later hits show it fully in place.
        if ((hits = this.getHero().getHitCount()) > 0)
        {
            final int fullX = this.hitSprites.getWidth(0, 0);
            int slideX = fullX;
            final long elapsed = currentTime - this.getHero().getLastHitTime();
            if (this.getHero().getHitCount() == 1)
            {
                if (elapsed <= 200L)
                {
                    slideX = (int) (fullX * elapsed / 200L);
                }
                else
                {
                    slideX = fullX;
                }
            }
            g.setClip(0, 36, 176, 172);
            this.hitSprites.draw(g, 0, currentTime, slideX, 36, true);
            final FrameRect unitsRect = this.hitSprites.getFrameRect(0, 0L, true, 5);
            // Digits are centred in parts 5 (units) and 4 (tens) of the counter frame; frame digit
            // + 1 draws each digit.
            int unitsX = slideX + unitsRect.x + (unitsRect.width >> 1);
            int unitsY = 36 + unitsRect.y + (unitsRect.height >> 1);
            final FrameRect tensRect = this.hitSprites.getFrameRect(0, 0L, true, 4);
            int tensX = slideX + tensRect.x + (tensRect.width >> 1);
            int tensY = 36 + tensRect.y + (tensRect.height >> 1);
            int digit = hits % 10;
            // Digit frames run on time since the last hit, so their animation restarts with every
            // hit.
            this.hitSprites.draw(g, digit + 1, elapsed, unitsX, unitsY, false);
            if ((digit = hits / 10) > 0)
            {
                // Tens above 9 are held at 9, so 123 hits shows tens 9 and units 3.
                if (digit > 9)
                {
                    digit = 9;
                }
                g.setClip(0, 36, 176, 172);
                this.hitSprites.draw(g, digit + 1, elapsed, tensX, tensY, false);
            }
        }
        // The dialogue panel is drawn last over the whole screen, covering the HUD bar with frame
        // 0's height.
        if (this.storyMode)
        {
            g.setClip(0, 0, 176, 208);
            drawTopBar(g, 0, 0, 176, this.panelSprites.getHeight(0, 0));
            this.panelSprites.draw(g, 0, 0, 0, 0, true);
            this.panelSprites.draw(g, 2, 0, 176 - this.panelSprites.getWidth(2, 0), 0, true);
            final FrameRect textRect = this.panelSprites.getFrameRect(0, 0L, false, 0);
            // Text is drawn from the lines wrapped in update or startStory, starting at
            // textOffset.
            Game.textFont.drawWrapped(g, Game.strings[Dialogs.scripts[this.stageIndex][this.lineIndex][1]].toCharArray(), this.textLines, textRect.x, textRect.y + 2, 176 - (textRect.x << 1), 4, this.textOffset, 2);
            final FrameRect arrowRect = this.panelSprites.getFrameRect(2, 0L, false, 0);
            // Frame 4 is placed at frame 2's anchor on the right panel.
            this.panelSprites.draw(g, 4, currentTime, arrowRect.x + 176 - this.panelSprites.getWidth(2, 0), arrowRect.y + 2, true);
            final FrameRect nameRect = this.panelSprites.getFrameRect(3, 0L, false, 0);
            // Speaker 83 is shown on the left, everyone else on the right
            if (Dialogs.scripts[this.stageIndex][this.lineIndex][0] == 83)
            {
                this.panelSprites.draw(g, 3, 0, 0, this.panelSprites.getHeight(0, 0), false);
                Game.textFont.drawText(g, Game.strings[Dialogs.scripts[this.stageIndex][this.lineIndex][0]], nameRect.x, nameRect.y + this.panelSprites.getHeight(0, 0) + (Game.textFont.lineHeight / 2), nameRect.width, nameRect.height, 17);
            }
            else
            {
                this.panelSprites.draw(g, 3, 0, 176 - this.panelSprites.getWidth(3, 0), this.panelSprites.getHeight(2, 0), false);
                Game.textFont.drawText(g, Game.strings[Dialogs.scripts[this.stageIndex][this.lineIndex][0]], nameRect.x + 176 - this.panelSprites.getWidth(3, 0), nameRect.y + this.panelSprites.getHeight(2, 0) + (Game.textFont.lineHeight / 2), nameRect.width, nameRect.height, 17);
            }
        }
        if (this.shaking)
        {
            // Undoes the shake offset so the caller's Graphics leaves with its original
            // translation.
            g.translate(-translateX, -translateY);
        }
    }

    public final boolean isShaking()
    {
        return this.shaking;
    }

    public final void setShaking(final boolean shaking)
    {
        this.shaking = shaking;
    }

    public final boolean isBlackout()
    {
        return this.blackout;
    }

    public final void setBlackout(final boolean blackout)
    {
        this.blackout = blackout;
    }

    /**
     * Static; needs the enemies table to exist, so it must not run before loadAssets step 0 or
     * after releaseAssets.
     */
    public final static void clearEnemyHighlights()
    {
        for (int i = 0; i < BattleScene.enemies.length; ++i)
        {
            if (BattleScene.enemies[i] != null && BattleScene.enemies[i].isActive())
            {
                BattleScene.enemies[i].setHighlighted(false);
            }
        }
    }

    public final boolean isWhiteFlash()
    {
        return this.whiteFlash;
    }

    public final void setWhiteFlash(final boolean whiteFlash)
    {
        this.whiteFlash = whiteFlash;
    }

    public final void setBarWidth(final int barWidth)
    {
        this.barWidth = barWidth;
    }

    public final void setBarFrameWidth(final int barFrameWidth)
    {
        // Setting 0 restarts the growing frame animation, since render adds 5 pixels per frame up
        // to 154.
        this.barFrameWidth = barFrameWidth;
    }

    /**
     * Turns a whole-pixel position into fixed point, so any earlier fraction is lost.
     */
    private void initScroll(final int position)
    {
        this.scrollOffset = MathUtil.toFixed(position);
    }

    public final void setPhase(final int phase)
    {
        this.phase = phase;
    }

    /**
     * Reports 0 while scrolling is stopped, whatever phase was stored.
     */
    public final int getPhase()
    {
        if (this.scrollStopped)
        {
            return 0;
        }
        return this.phase;
    }

    public final void setScrollSpeed(final int scrollSpeed)
    {
        this.scrollSpeed = scrollSpeed;
    }

    public final void setScrollStopped(final boolean scrollStopped)
    {
        this.scrollStopped = scrollStopped;
    }

    public final boolean isScrollStopped()
    {
        return this.scrollStopped;
    }

    /**
     * Raw time from the latest update, not the offset-adjusted stage clock the actors run on.
     */
    public final long getTime()
    {
        return this.timeNow;
    }

    public final void setFlashScreen(final boolean flashScreen)
    {
        this.flashScreen = flashScreen;
    }

    public final boolean isFlashScreen()
    {
        return this.flashScreen;
    }

    /**
     * Takes effect at the end of the next stepped update.
     */
    public final void setLevelEnding(final boolean levelEnding)
    {
        this.levelEnding = levelEnding;
    }

    /**
     * step picks one loading step; each call does one step. Step 0 must run before step 5,
     * which puts the hero in actors[0] with faction 0, the slot getHero tries first. Steps that
     * check hasAsset load only what the stage's asset list names. Every call, whatever the step,
     * clears Enemy.boss.
     */
    public final void loadAssets(final int stageIndex, final int step)
    {
        switch (step)
        {
            case 0:
                // Fresh tables replace any previous ones, dropping every actor they held.
                BattleScene.actors = new Actor[50];
                BattleScene.enemies = new Actor[50];
                BattleScene.bullets = new Actor[50];
                BattleScene.effects = new Actor[10];
                break;
            case 5:
                this.heroBody = new Animation(ResourceManager.getInstance().open("heroBody.aej"), 0, false);
                // The weapon file is picked by column 8 of Game.heroTable for the current
                // Hero.heroType.
                this.heroWeapon = new Animation(ResourceManager.getInstance().open("heroWeapon" + Game.heroTable[Hero.heroType][8] + ".aej"), 0, false);
                this.heroShadow = new Animation(ResourceManager.getInstance().open("hero1.aej"), 0, true);
                BattleScene.actors[0] = new Hero();
                BattleScene.actors[0].setFaction(0);
                BattleScene.actors[0].setAnimation(this.heroBody);
                break;
            case 41:
                this.uiSprites = new Animation(ResourceManager.getInstance().open("PlayerUI.aej"), 0, false);
                // Boss timing restarts for the new stage before any boss spawns.
                Enemy.bossTime = -1L;
                Enemy.bossStage = 0;
                break;
            case 3:
                if (hasAsset(stageIndex, "enemy01.aej"))
                {
                    this.enemy01 = new Animation(ResourceManager.getInstance().open("enemy01.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "enemy02.aej"))
                {
                    this.enemy02 = new Animation(ResourceManager.getInstance().open("enemy02.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "enemy03.aej"))
                {
                    this.enemy03 = new Animation(ResourceManager.getInstance().open("enemy03.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "enemy04.aej"))
                {
                    this.enemy04 = new Animation(ResourceManager.getInstance().open("enemy04.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "enemy04_1.aej"))
                {
                    this.enemy04Alt = new Animation(ResourceManager.getInstance().open("enemy04_1.aej"), 0, false);
                }
                break;
            case 4:
                if (hasAsset(stageIndex, "enemy05.aej"))
                {
                    this.enemy05 = new Animation(ResourceManager.getInstance().open("enemy05.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "enemy06.aej"))
                {
                    this.enemy06 = new Animation(ResourceManager.getInstance().open("enemy06.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "enemy07.aej"))
                {
                    this.enemy07 = new Animation(ResourceManager.getInstance().open("enemy07.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "enemy08.aej"))
                {
                    this.enemy08 = new Animation(ResourceManager.getInstance().open("enemy08.aej"), 0, false);
                }
                break;
            case 22:
                if (hasAsset(stageIndex, "enemy09.aej"))
                {
                    this.enemy09 = new Animation(ResourceManager.getInstance().open("enemy09.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "enemy10.aej"))
                {
                    this.enemy10 = new Animation(ResourceManager.getInstance().open("enemy10.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "enemy12.aej"))
                {
                    this.enemy12 = new Animation(ResourceManager.getInstance().open("enemy12.aej"), 0, false);
                }
                break;
            case 8:
                this.enemyFont = new Animation(ResourceManager.getInstance().open("enemy_font.aej"), 0, false);
                this.bossFire = new Animation(ResourceManager.getInstance().open("boss_fire.aej"), 0, false);
                break;
            case 1:
                if (hasAsset(stageIndex, "boss3.aej"))
                {
                    this.boss3 = new Animation(ResourceManager.getInstance().open("boss3.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "boss1.aej"))
                {
                    this.boss1 = new Animation(ResourceManager.getInstance().open("boss1.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "boss4.aej"))
                {
                    this.boss4 = new Animation(ResourceManager.getInstance().open("boss4.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "boss5.aej"))
                {
                    this.boss5 = new Animation(ResourceManager.getInstance().open("boss5.aej"), 0, false);
                    this.boss5Alt = new Animation(ResourceManager.getInstance().open("boss5_1.aej"), 0, false);
                }
                break;
            case 2:
                if (hasAsset(stageIndex, "boss6.aej"))
                {
                    this.boss6 = new Animation(ResourceManager.getInstance().open("boss6.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "boss2.aej"))
                {
                    this.boss2 = new Animation(ResourceManager.getInstance().open("boss2.aej"), 0, false);
                }
                if (hasAsset(stageIndex, "boss7.aej"))
                {
                    this.boss7 = new Animation(ResourceManager.getInstance().open("boss7.aej"), 0, false);
                    this.boss7Fire = new Animation(ResourceManager.getInstance().open("boss7_fire.aej"), 0, false);
                }
                break;
            case 9:
                this.boom00 = new Animation(ResourceManager.getInstance().open("boom00.aej"), 0, false);
                this.boom01 = new Animation(ResourceManager.getInstance().open("boom01.aej"), 0, false);
                this.boom02 = new Animation(ResourceManager.getInstance().open("boom02.aej"), 0, false);
                break;
            case 6:
                this.bulletSprite = new Animation(ResourceManager.getInstance().open("bullet.aej"), 0, false);
                this.enemy05Fire = new Animation(ResourceManager.getInstance().open("enemy05_fire.aej"), 0, false);
                this.fire01 = new Animation(ResourceManager.getInstance().open("fire01.aej"), 0, false);
                this.fire02 = new Animation(ResourceManager.getInstance().open("fire02.aej"), 0, false);
                this.fire03 = new Animation(ResourceManager.getInstance().open("fire03.aej"), 0, false);
                this.dandan = new Animation(ResourceManager.getInstance().open("dandan.aej"), 0, false);
                break;
            case 11:
                this.hun = new Animation(ResourceManager.getInstance().open("hun.aej"), 0, true);
                break;
            case 12:
                if (Hero.magicType == 0)
                {
                    this.mofa = new Animation(ResourceManager.getInstance().open("mofa.aej"), 0, false);
                }
                if (Hero.magicType == 1)
                {
                    this.xue = new Animation(ResourceManager.getInstance().open("xue.aej"), 0, false);
                }
                if (Hero.magicType == 3)
                {
                    this.thunder = new Animation(ResourceManager.getInstance().open("lei.aej"), 0, false);
                }
                break;
            case 7:
                this.tsSprite = new Animation(ResourceManager.getInstance().open("TS.aej"), 0, false);
                this.blood = new Animation(ResourceManager.getInstance().open("blood.aej"), 0, false);
                break;
            case 14:
                this.levelupLine = new Animation(ResourceManager.getInstance().open("Levelup_line.aej"), 0, false);
                break;
            case 13:
                if (hasAsset(stageIndex, "Stone.aej"))
                {
                    this.stone = new Animation(ResourceManager.getInstance().open("Stone.aej"), 0, false);
                    this.tanHao = new Animation(ResourceManager.getInstance().open("TanHao.aej"), 0, false);
                }
                this.kuang = new Animation(ResourceManager.getInstance().open("kuang.aej"), 0, false);
                break;
            case 15:
                this.hitSprites = new Animation(ResourceManager.getInstance().open("Hits.aej"), 0, false);
                break;
            case 16:
                this.bonus = new Animation(ResourceManager.getInstance().open("BONUS.aej"), 0, false);
                break;
            case 20:
                this.dun = new Animation(ResourceManager.getInstance().open("dun.aej"), 0, false);
                break;
            case 23:
            {
                int mapIndex = stageIndex;
                // Stage 6 reuses map index 2; the file is chosen by index modulo 3, so stage 4
                // loads map01.png and stage 6 map02.png.
                if (stageIndex == 6)
                {
                    mapIndex = 2;
                }
                BattleScene.mapBackground = ResourceManager.loadImage("map0" + mapIndex % 3 + ".png");
                break;
            }
            case 10:
                this.levelData.load(ResourceManager.getInstance().open("lv" + stageIndex + ".dat"));
                break;
            case 25:
                this.panelSprites = new Animation(ResourceManager.getInstance().open("kuang1.aej"), 0, false);
                break;
        }
        Enemy.boss = null;
    }

    /**
     * Once the tables are null, getHero returns null and update or render cannot run until
     * loadAssets has run again from step 0.
     */
    public final void releaseAssets()
    {
        BattleScene.actors = null;
        BattleScene.enemies = null;
        BattleScene.bullets = null;
        BattleScene.effects = null;
        BattleScene.mapBackground = null;
        this.uiSprites = null;
        this.heroBody = null;
        this.heroWeapon = null;
        this.heroShadow = null;
        this.bulletSprite = null;
        this.enemy05Fire = null;
        this.fire01 = null;
        this.fire02 = null;
        this.fire03 = null;
        this.dandan = null;
        this.tsSprite = null;
        this.blood = null;
        this.enemyFont = null;
        this.bossFire = null;
        this.boom00 = null;
        this.boom01 = null;
        this.boom02 = null;
        this.levelData.clear();
        this.hun = null;
        this.mofa = null;
        this.xue = null;
        this.thunder = null;
        this.stone = null;
        this.tanHao = null;
        this.kuang = null;
        this.levelupLine = null;
        this.hitSprites = null;
        this.bonus = null;
        this.dun = null;
        this.enemy01 = null;
        this.enemy02 = null;
        this.enemy03 = null;
        this.enemy04 = null;
        this.enemy04Alt = null;
        this.enemy05 = null;
        this.enemy06 = null;
        this.enemy07 = null;
        this.enemy08 = null;
        this.enemy09 = null;
        this.enemy10 = null;
        this.enemy12 = null;
        this.boss3 = null;
        this.boss1 = null;
        this.boss4 = null;
        this.boss5 = null;
        this.boss5Alt = null;
        this.boss6 = null;
        this.boss2 = null;
        this.boss7 = null;
        this.boss7Fire = null;
        Enemy.boss = null;
    }

    /**
     * Linear, case-sensitive scan of the stage's asset list for an exact file name.
     */
    private static boolean hasAsset(final int stage, final String name)
    {
        for (int i = 0; i < GameData.stageAssets[stage].length; ++i)
        {
            if (name.equals(GameData.stageAssets[stage][i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears held keys, the newest key and the pulse; keyReady is left unchanged.
     */
    public static final void resetKeys()
    {
        BattleScene.keyCode = -1;
        BattleScene.keyState = 0;
        BattleScene.keyMask = 0;
    }

    /**
     * Starts at the first line of the stage's script and pauses the hero; panelSprites from
     * loadAssets step 25 must already exist for the wrap width.
     */
    public final void startStory(final int stageIndex, final long timeNow)
    {
        this.setStoryMode(true, timeNow);
        this.stageIndex = stageIndex;
        this.lineIndex = 0;
        final FrameRect rect = this.panelSprites.getFrameRect(0, 0L, false, 0);
        this.textLines = Game.layoutFont.wrap(Game.strings[Dialogs.scripts[this.stageIndex][this.lineIndex][1]].toCharArray(), 176 - (rect.x << 1));
        this.textOffset = 0;
    }

    /**
     * Either way enemy highlights are cleared and the hero is paused or unpaused with the given
     * time; the getHero call refreshes the cached hero slot.
     */
    private void setStoryMode(final boolean storyMode, final long time)
    {
        if ((this.storyMode = storyMode))
        {
            clearEnemyHighlights();
            this.getHero();
            Hero.setPaused(true, time);
            return;
        }
        clearEnemyHighlights();
        this.getHero();
        Hero.setPaused(false, time);
    }

    /**
     * Read by callers to tell whether update is paging dialogue instead of reading hero input.
     */
    public final boolean isStoryMode()
    {
        return this.storyMode;
    }
}
