/*
 * Runs one level of play: loadStage is called once per step number to allocate the shared entity
 * arrays and load sprites, level data, background and HUD piece by piece, then reset, update and
 * render drive the stage each frame. update hands the time to Hero and the loader, then updates
 * the entities, enemies and effects arrays in that order, and ends the level when finishing is
 * set. render draws the scrolling background, boss bar, entities, screen effects and status bar,
 * and advances the scroll. keyPressed and keyReleased keep a static bitmask of keys that the game
 * reads through keyCode and keyValue. The static arrays must exist, via step 0, before step 5,
 * reset, update or render run, and unload drops them all.
 */
package z.playw.DragonGuardian;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import z.playw.engine.sprite.Frame;
import z.playw.engine.sprite.Sprite;
import z.playw.engine.resource.Assets;

public final class Level {
    /**
     * When set, render offsets the whole frame by a small random amount and undoes it at the end.
     */
    private boolean shaking;
    private boolean flashing;
    /**
     * whiteFlash and whiteOut last one frame: render clears both after drawing them.
     */
    private boolean whiteFlash;
    private boolean whiteOut;
    /**
     * Set through setFinishing; update then ends the level on its next call, and only reset clears
     * it.
     */
    private boolean finishing;
    private LevelLoader loader = new LevelLoader();

    /**
     * Loaded by step 23 of loadStage; render tiles it and reads its width to wrap the scroll.
     */
    private static Image background;
    private Sprite hud;
    /**
     * Pixel width of the boss bar's current colour layer, from 0 to 280.
     */
    private int barWidth;
    /**
     * Width of the boss bar frame; it grows by 5 per frame up to 280 as an opening animation.
     */
    private int barTarget;
    /**
     * Set once barTarget has reached 280; after that barWidth jumps straight to its target.
     */
    public boolean barFull;

    /**
     * Shared arrays of 50, 50 and 10 slots made by step 0; entities slot 0 gets the hero in step
     * 5.
     */
    public static Entity[] entities;
    public static Entity[] enemies;
    public static Entity[] effects;

    private Sprite heroBody;
    public Sprite heroWeapon;
    public Sprite heroImage;

    public Sprite enemy01, enemy02, enemy03, enemy04, enemy04Alt, enemy05,
            enemy06, enemy07, enemy08, enemy09, enemy10, enemy12, boss1,
            bossFire, boss3, boss4, boss5, boss6, boss2, boss7, bullet,
            unusedSprite, fire02, fire03, dandan, mofa, boom00, boom01,
            boom02, tsSprite, blood, tanHao, bonus;

    public GameCanvas game = null;
    private int scrollX = 0;
    /**
     * Background offset in MathUtil fixed-point form, kept within one image width by render.
     */
    private int scrollBase = 0; 
    /**
     * Fixed-point amount added to scrollBase on every render that is not paused.
     */
    private int scrollSpeed = 0;
    private boolean paused;
    /**
     * Last resolved key bit, or -1 when no key applies.
     */
    public static int keyCode = -1;
    /**
     * Key bits are set in keyMask on release and cleared on press.
     */
    private static int keyMask = 0;
    /**
     * Bit of the most recent press; update zeroes it at its end, so it holds for a single update.
     */
    public static int keyValue = 0;
    /**
     * When false, the next keyPressed only clears keyMask and keyValue and re-enables keys,
     * ignoring that key.
     */
    public boolean keysEnabled = true;
    private long time = 0;

    /**
     * Slot where getHero last found the hero, tried first on the next call.
     */
    private int heroIndex = 0;

    /**
     * render copies its Graphics here and draws the background, boss bar and status bar through
     * it.
     */
    private static Graphics graphics;

    public static Entity[] getEnemies() {
        return enemies;
    }

    public Level(GameCanvas gameCanvas) {
        this.game = gameCanvas;
    }

    /**
     * Each stage value loads one group of resources, so the caller walks through the steps in
     * turn. Values with no case load nothing but still clear GameState.boss. Cases guarded by
     * hasAsset load a sprite only if the name is in this level's list; the others load always.
     * Step 5 writes entities[0], so step 0 must run first.
     */
    public final void loadStage(int level, int stage) {
        switch (stage) {
        default: 
            break;
            
            case 0:
            entities = new Entity[50];
            enemies = new Entity[50];
            effects = new Entity[10];
            break;
            
            case 1:
            if (hasAsset(level, "boss3.aej")) {
                boss3 = new Sprite(Assets.getInstance().getData("boss3.aej"), 0, false);
            }
            if (hasAsset(level, "boss1.aej")) {
                boss1 = new Sprite(Assets.getInstance().getData("boss1.aej"), 0, false);
            }
            if (hasAsset(level, "boss4.aej")) {
                boss4 = new Sprite(Assets.getInstance().getData("boss4.aej"), 0, false);
            }
            if (hasAsset(level, "boss5.aej")) {
                boss5 = new Sprite(Assets.getInstance().getData("boss5.aej"), 0, false);
                new Sprite(Assets.getInstance().getData("boss5_1.aej"), 0, false);
            }
            break;
   
            case 2:
            if (hasAsset(level, "boss6.aej")) {
                boss6 = new Sprite(Assets.getInstance().getData("boss6.aej"), 0, false);
            }
            if (hasAsset(level, "boss2.aej")) {
                boss2 = new Sprite(Assets.getInstance().getData("boss2.aej"), 0, false);
            }
            if (hasAsset(level, "boss7.aej")) {
                boss7 = new Sprite(Assets.getInstance().getData("boss7.aej"), 0, false);
                new Sprite(Assets.getInstance().getData("boss7_fire.aej"), 0, false);
            }
            break;
                
            case 3:
            if (hasAsset(level, "enemy01.aej")) {
                enemy01 = new Sprite(Assets.getInstance().getData("enemy01.aej"), 0, false);
            }
            if (hasAsset(level, "enemy02.aej")) {
                enemy02 = new Sprite(Assets.getInstance().getData("enemy02.aej"), 0, false);
            }
            if (hasAsset(level, "enemy03.aej")) {
                enemy03 = new Sprite(Assets.getInstance().getData("enemy03.aej"), 0, false);
            }
            if (hasAsset(level, "enemy04.aej")) {
                enemy04 = new Sprite(Assets.getInstance().getData("enemy04.aej"), 0, false);
            }
            if (hasAsset(level, "enemy04_1.aej")) {
                enemy04Alt = new Sprite(Assets.getInstance().getData("enemy04_1.aej"), 0, false);
            }
            break;

            case 4:
            if (hasAsset(level, "enemy05.aej")) {
                enemy05 = new Sprite(Assets.getInstance().getData("enemy05.aej"), 0, false);
            }
            if (hasAsset(level, "enemy06.aej")) {
                enemy06 = new Sprite(Assets.getInstance().getData("enemy06.aej"), 0, false);
            }
            if (hasAsset(level, "enemy07.aej")) {
                enemy07 = new Sprite(Assets.getInstance().getData("enemy07.aej"), 0, false);
            }
            if (hasAsset(level, "enemy08.aej")) {
                enemy08 = new Sprite(Assets.getInstance().getData("enemy08.aej"), 0, false);
            }
            break;

            case 5:
            heroBody = new Sprite(Assets.getInstance().getData("heroBody.aej"), 0, false);
            heroWeapon = new Sprite(Assets.getInstance().getData("heroWeapon0.aej"), 0, false);
            heroImage = new Sprite(Assets.getInstance().getData("hero1.aej"), 0, true);
            entities[0] = new Hero();
            entities[0].setGroup(0);
            entities[0].setSprite(heroBody);
            break;

            case 6:
            bullet = new Sprite(Assets.getInstance().getData("bullet.aej"), 0, false);
            fire02 = new Sprite(Assets.getInstance().getData("fire02.aej"), 0, false);
            fire03 = new Sprite(Assets.getInstance().getData("fire03.aej"), 0, false);
            dandan = new Sprite(Assets.getInstance().getData("dandan.aej"), 0, false);
            break;

            case 7:
            tsSprite = new Sprite(Assets.getInstance().getData("TS.aej"), 0, false);
            blood = new Sprite(Assets.getInstance().getData("blood.aej"), 0, false);
            break;

            case 8:
            bossFire = new Sprite(Assets.getInstance().getData("boss_fire.aej"), 0, false);
            break;

            case 9:
            boom00 = new Sprite(Assets.getInstance().getData("boom00.aej"), 0, false);
            boom01 = new Sprite(Assets.getInstance().getData("boom01.aej"), 0, false);
            boom02 = new Sprite(Assets.getInstance().getData("boom02.aej"), 0, false);
            break;

            case 10:
            // The data file is picked by level number, so level 2 reads "lv2.dat".
            loader.load(Assets.getInstance().getData("lv" + level + ".dat"));
            break;

            case 12:
            mofa = new Sprite(Assets.getInstance().getData("mofa.aej"), 0, false);
            break;

            case 13:
            if (hasAsset(level, "Stone.aej")) {
                new Sprite(Assets.getInstance().getData("Stone.aej"), 0, false);
                tanHao = new Sprite(Assets.getInstance().getData("TanHao.aej"), 0, false);
            }
            break;

            case 16:
            bonus = new Sprite(Assets.getInstance().getData("BONUS.aej"), 0, false);
            break;

            case 22:
            if (hasAsset(level, "enemy09.aej")) {
                enemy09 = new Sprite(Assets.getInstance().getData("enemy09.aej"), 0, false);
            }
            if (hasAsset(level, "enemy10.aej")) {
                enemy10 = new Sprite(Assets.getInstance().getData("enemy10.aej"), 0, false);
            }
            if (hasAsset(level, "enemy12.aej")) {
                enemy12 = new Sprite(Assets.getInstance().getData("enemy12.aej"), 0, false);
            }
            break;

            case 23:
            background = Assets.getInstance().loadImage("map00.png");
            break;

            case 41:
            hud = new Sprite(Assets.getInstance().getData("PlayerUI.aej"), 0, false);
            // Loading the HUD also resets GameState.bossTime to -1 and bossStep to 0.
            GameState.bossTime = -1L;
            GameState.bossStep = 0;
            break;
        }
        // Runs for every step, whatever the switch did.
        GameState.boss = null;
    }

    /**
     * Drops all loaded sprites, arrays and loader data. Afterwards getHero returns null, while
     * reset, update, render and stopEnemies need loadStage step 0 to run again before use.
     */
    public final void unload() {
        entities = null;
        enemies = null;
        effects = null;
        background = null;
        hud = null;
        heroBody = null;
        heroWeapon = null;
        heroImage = null;
        bullet = null;
        unusedSprite = null;
        fire02 = null;
        fire03 = null;
        dandan = null;
        tsSprite = null;
        blood = null;
        bossFire = null;
        boom00 = null;
        boom01 = null;
        boom02 = null;
        loader.clear();
        mofa = null;
        tanHao = null;
        bonus = null;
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
        boss3 = null;
        boss1 = null;
        boss4 = null;
        boss5 = null;
        boss6 = null;
        boss2 = null;
        boss7 = null;
        GameState.boss = null;
    }

    /**
     * Clears the resolved key, the key mask and the last press together.
     */
    public static void resetKeys() {
        keyCode = -1;
        keyMask = 0;
        keyValue = 0;
    }

    /**
     * Clears the key's bit in keyMask and records it in keyValue; control keys '\002' to '\006'
     * share bits with digits '5', '4', '6', '2' and '8'. Then keyCode falls back to the first bit
     * still set, in the order 0x100, 0x400, 0x40, 0x1000, 0x200, 0x10, or -1. For example,
     * pressing '4' while keyMask holds 0x400 from an earlier '6' release clears 0x100 and sets
     * keyCode to 1024. Characters outside the switch change only keyCode.
     */
    public final void keyPressed(char key) {
        if (!keysEnabled) {
            keyMask = 0;
            keyValue = 0;
            keysEnabled = true;
        } else {
            switch (key) {
                case '\000':
                keyMask &= ~0x8000;
                keyValue = 0x8000;
                break;
                case '\001':
                keyMask &= ~0x4000;
                keyValue = 0x4000;
                break;
                case '\002':
                case '5':
                keyMask &= ~0x200;
                keyValue = 0x200;
                break;
                case '\003':
                case '4':
                keyMask &= ~0x100;
                keyValue = 0x100;
                break;
                case '\004':
                case '6':
                keyMask &= ~0x400;
                keyValue = 0x400;
                break;
                case '\005':
                case '2':
                keyMask &= ~0x40;
                keyValue = 0x40;
                break;
                case '\006':
                case '8':
                keyMask &= ~0x1000;
                keyValue = 0x1000;
                break;
                case '#':
                // These masks are complements of single bits, so 0xfffeffff clears 0x10000 just as
                // ~0x8000 clears 0x8000 above.
                keyMask &= 0xfffeffff;
                keyValue = 65536;
                break;
                case '*':
                keyMask &= 0xfffdffff;
                keyValue = 131072;
                break;
                case '0':
                keyMask &= 0xffffffef;
                keyValue = 16;
                break;
                case '1':
                keyMask &= 0xffffffdf;
                keyValue = 32;
                break;
                case '3':
                keyMask &= 0xffffff7f;
                keyValue = 128;
                break;
                case '7':
                keyMask &= 0xfffff7ff;
                keyValue = 2048;
                break;
                case '9':
                keyMask &= 0xffffdfff;
                keyValue = 8192;
                break;
            }
            // Fall back to a direction or fire key that is still held
            if (keyMask != 0) {
                if ((keyMask & 0x100) != 0) {
                    keyCode = 256;
                    return;
                }
                if ((keyMask & 0x400) != 0) {
                    keyCode = 1024;
                    return;
                }
                if ((keyMask & 0x40) != 0) {
                    keyCode = 64;
                    return;
                }
                if ((keyMask & 0x1000) != 0) {
                    keyCode = 4096;
                    return;
                }
                if ((keyMask & 0x200) != 0) {
                    keyCode = 512;
                    return;
                }
                if ((keyMask & 0x10) != 0) {
                    keyCode = 16;
                    return;
                }
                keyCode = -1;
            } else {
                keyCode = -1;
            }
        }
    }

    /**
     * Sets keyCode to the key's bit and sets that bit in keyMask; unlisted characters change
     * nothing. Releasing '\001' gives 16384, which update treats as the menu key.
     */
    public static void keyReleased(char key) {
        switch (key) {
            case '\000':
            keyCode = 32768;
            keyMask |= 0x8000;
            return;
            case '\001':
            keyCode = 16384;
            keyMask |= 0x4000;
            // Uses break rather than return; the switch ends next, so the effect is the same.
            break;
            case '\002':
            case '5':
            keyCode = 512;
            keyMask |= 0x200;
            return;
            case '\003':
            case '4':
            keyCode = 256;
            keyMask |= 0x100;
            return;
            case '\004':
            case '6':
            keyCode = 1024;
            keyMask |= 0x400;
            return;
            case '\005':
            case '2':
            keyCode = 64;
            keyMask |= 0x40;
            return;
            case '\006':
            case '8':
            keyCode = 4096;
            keyMask |= 0x1000;
            return;
            case '#':
            keyCode = 65536;
            keyMask |= 0x10000;
            return;
            case '*':
            keyCode = 0x20000;
            keyMask |= 0x20000;
            return;
            case '0':
            keyCode = 0x10;
            keyMask |= 0x10;
            return;
            case '1':
            keyCode = 32;
            keyMask |= 0x20;
            return;
            case '3':
            keyCode = 0x80;
            keyMask |= 0x80;
            return;
            case '7':
            keyCode = 0x800;
            keyMask |= 0x800;
            return;
            case '9':
            keyCode = 0x2000;
            keyMask |= 0x2000;
            return;
        }
    }

    /**
     * Resets every present entity with the elapsed time and its own group, so slots keep their
     * roles. Then it empties the canvas grid to -1, zeroes the scroll, keys and screen effects,
     * and sets GameCanvas.gameState to 1. entities must be non-null.
     */
    public final void reset() {
        long elapsed = getElapsedTime();

        for (int i = 0; i < entities.length; i++) {
            if (entities[i] != null) {
                entities[i].reset(elapsed, entities[i].getGroup());
            }
        }

        for (int i = 0; i < GameCanvas.grid.length; i++) {
            for (int j = 0; j < GameCanvas.grid[i].length; j++) {
                GameCanvas.grid[i][j] = -1;
            }
        }

        finishing = false;
        setScroll(0);
        scrollSpeed = scrollX = 0;
        resetKeys();
        paused = false;
        shaking = flashing = whiteFlash = whiteOut = false;

        GameCanvas.gameState = 1;
    }

    /**
     * The menu key returns at once, before any update and without clearing keyValue. Otherwise the
     * loader runs before the entities, enemies and effects, and all three receive the entities
     * array. afterUpdate then runs on the hero, so a live group-0 entity must exist.
     */
    public final void update(long now) {
        time = now;
        
        if (keyCode == 16384) {
            game.showMenu();
            return;
        } else {
            long elapsed = getElapsedTime();

            Hero.setTime(time);
            loader.update(time, elapsed, entities, this);

            int i;
            for (i = 0; i < entities.length; i++) {
                if ((entities[i] != null) && (entities[i].isActive())) {
                    entities[i].update(elapsed, entities, this);
                }
            }

            for (i = 0; i < enemies.length; i++) {
                if ((enemies[i] != null) && (enemies[i].isActive())) {
                    enemies[i].update(elapsed, entities, this);
                }
            }

            for (i = 0; i < effects.length; i++) {
                if ((effects[i] != null) && (effects[i].isActive())) {
                    effects[i].update(elapsed, entities, this);
                }
            }

            getHero().afterUpdate(elapsed, entities);

            // Stages other than 5 move on to the next level and set state 8. Stage 5 completes the
            // game, sets stage 6 and saves the hero's HP and MP before stopLevel, then saves
            // progress and switches state.
            if (finishing) {
                if (GameCanvas.stage != 5) {
                    this.game.stopLevel();
                    this.game.advanceLevel();
                    this.game.setState((byte) 8);
                    this.game.selection = 0;
                    GameCanvas.levelDone = 1;
                } else {
                    this.game.completeGame();
                    GameCanvas.stage = 6;

                    this.game.savedHp = getHero().getHp();
                    this.game.savedMp = getHero().getMp();

                    this.game.stopLevel();
                    this.game.saveProgress();

                    this.game.setState((byte) 2);

                    this.game.changeState((byte) 0, GameCanvas.currentTime);
                }
            }
        }

        // Clearing keyValue here means a press is seen by a single update only.
        keyValue = 0;
    }

    /**
     * Tries the cached slot first, then scans from the last slot down for an active entity in
     * group 0, caching its slot. The cast expects every active group-0 entity to be a Hero.
     * Returns null if entities is null or no such entity exists.
     */
    public final Hero getHero() {
        if (entities == null) {
            return null;
        }
        
        if ((entities[heroIndex] != null) && (entities[heroIndex].isActive())
                && (entities[heroIndex].getGroup() == 0)) {
            return (Hero) entities[heroIndex];
        }
        for (int i = entities.length - 1; i >= 0; i--) {
            if ((entities[i] != null) && (entities[i].isActive()) && (entities[i].getGroup() == 0)) {
                heroIndex = i;
                return (Hero) entities[i];
            }
        }
        return null;
    }

    /**
     * Milliseconds since the game's start time, passed to entity updates, resets and sprite
     * drawing.
     */
    private long getElapsedTime() {
        return GameCanvas.currentTime - this.game.startTime;
    }

    /**
     * Draw order sets layering: background, boss bar, entities, flash effects, enemies of kinds
     * 19, 29 and 30, status bar, hero, then other enemies and effects clipped to the play area
     * below the bar.
     */
    public final void render(Graphics g) {
        long elapsed = getElapsedTime();

        int shakeX = 0;
        int shakeY = 0;

        // Each offset is pushed 2 further from zero, so -1 becomes -3, 0 becomes 2 and 1 becomes
        // 3; the frame always moves.
        if (shaking) {
            shakeX = MathUtil.random(-1, 1);
            shakeY = MathUtil.random(-1, 1);
            if (shakeX < 0) {
                shakeX -= 2;
            } else {
                shakeX += 2;
            }

            if (shakeY < 0) {
                shakeY -= 2;
            } else {
                shakeY += 2;
            }
            g.translate(shakeX, shakeY);
        }
        graphics = g;

        int[] clipRegion = new int[4];

        GameCanvas.saveClip(graphics, clipRegion);
        graphics.setClip(0, 0, 320, 240);
        // Tiles start left of zero by the scroll position within one image. With a 200 px image
        // and scroll 50, copies go at x = -50 and 150. y 36 places the map below the status bar,
        // and anchor 20 is TOP | LEFT.
        for (int x = -MathUtil.fromFixed(scrollBase) % background.getWidth(); x < 320; x += background.getWidth()) {
            graphics.drawImage(background, x, 36, 20);
        }
        GameCanvas.restoreClip(graphics, clipRegion);

        // Boss health bar, split into three coloured layers
        if ((GameState.boss != null) && (GameState.boss.isActive())) {
            Frame leftCap = hud.getFrame(3, 0L, true, 3);
            Frame rightCap = hud.getFrame(4, 0L, true, 3);

            // Max HP is split into three layers. With max 300 and HP 250: segment 100, layer 2,
            // remainder 50, target 50 * 280 / 100 = 140 px.
            int segment = GameState.boss.getMaxHp() / 3;
            int layer = GameState.boss.getHp() / segment;
            int target = GameState.boss.getHp() % segment;
            target = target * 280 / segment;

            // Before the bar is full, barWidth grows by 5 per frame toward the target; otherwise
            // it jumps to it, including when damage lowers the target.
            if ((barWidth < target) && (!barFull)) {
                barWidth += 5;
                if (barWidth >= target) {
                    barWidth = target;
                }
            } else {
                barWidth = target;
            }

            if (barTarget < 280) {
                barTarget += 5;
                if (barTarget >= 280) {
                    barTarget = 280;
                }
            } else {
                barFull = true;
                barTarget = 280;
            }

            // The frame is never narrower than its two end caps together.
            int frameWidth = barTarget;
            if (frameWidth < leftCap.width + rightCap.width) {
                frameWidth = leftCap.width + rightCap.width;
            }

            int tileWidth = hud.getFrameWidth(5, 0);
            // The layer below is drawn full width behind, so the current layer's colour seems to
            // be used up over it.
            if (layer > 0) {
                graphics.setColor(Palette.colors[(layer - 1)]);
                graphics.fillRect(20 + leftCap.x, 215 + leftCap.y, frameWidth, leftCap.height);
            }

            // Caps layer at the last palette entry, for example at full HP where layer is 3.
            if (layer >= Palette.colors.length - 1) {
                layer = Palette.colors.length - 1;
            }

            graphics.setColor(Palette.colors[layer]);
            graphics.fillRect(20 + leftCap.x, 215 + leftCap.y, barWidth, leftCap.height);

            // Repeats the middle piece, frame 5, across the space between the caps.
            for (int i = 0; i < frameWidth - (leftCap.width + rightCap.width); i += tileWidth) {
                hud.draw(graphics, 5, elapsed, 20 + leftCap.width + i, 215, true);
            }

            hud.draw(graphics, 3, elapsed, 20, 215, true);
            hud.draw(graphics, 4, elapsed, 20 + frameWidth, 215, true);
        }

        // Drawn from the last slot down, so lower slots land on top; each draw resets the clip to
        // the full screen.
        for (int i = entities.length - 1; i >= 0; i--) {
            if ((entities[i] != null) && (entities[i].isActive())) {
                graphics.setClip(0, 0, 320, 240);
                entities[i].draw(graphics, elapsed);
            }
        }

        // Advance the background and wrap it into [0, image width)
        if (!paused) {
            scrollBase += scrollSpeed;
            // Negative positions get one image width added until positive, then a modulo keeps
            // them below the width, e.g. -30 with a 200 px image becomes 170.
            while (MathUtil.fromFixed(scrollBase) < 0) {
                setScroll(MathUtil.fromFixed(scrollBase) + background.getWidth());
            }
            if (MathUtil.fromFixed(scrollBase) % background.getWidth() != MathUtil.fromFixed(scrollBase)) {
                setScroll(MathUtil.fromFixed(scrollBase) % background.getWidth());
            }
        }
        
        // Black covers everything drawn so far, then the entities are drawn again so only they
        // show.
        if (flashing) {
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            for (int i = entities.length - 1; i >= 0; i--) {
                if ((entities[i] != null) && (entities[i].isActive())) {
                    entities[i].draw(g, elapsed);
                }
            }
        }
        
        // whiteFlash paints white under the redrawn entities, whiteOut paints it over them; both
        // clear after this frame.
        if ((whiteFlash) || (whiteOut)) {
            g.setColor(16777215);
            if (whiteFlash) {
                g.fillRect(0, 0, 320, 240);
            }
            for (int i = entities.length - 1; i >= 0; i--) {
                if ((entities[i] != null) && (entities[i].isActive())) {
                    entities[i].draw(g, elapsed);
                }
            }
            if (whiteOut) {
                g.fillRect(0, 0, 320, 240);
            }
            whiteFlash = false;
            whiteOut = false;
        }

        // These three enemy kinds are drawn before the status bar and without the play-area clip;
        // the rest are drawn after it.
        for (int i = 0; i < enemies.length; i++) {
            if ((enemies[i] != null) && (enemies[i].isActive())
                    && ((enemies[i].getKind() == 30) || (enemies[i].getKind() == 29)
                    || (enemies[i].getKind() == 19))) {
                enemies[i].draw(g, elapsed);
            }
        }

        // Top status bar
        hud.draw(g, 0, elapsed, 0, 0, true);

        int leftWidth = hud.getFrameWidth(0, 0);
        int rightWidth = hud.getFrameWidth(31, 0);
        // The fill is 6 px shorter than frame 0, with two dark lines along the top edge and two
        // along the bottom.
        int height = hud.getFrameHeight(0, 0) - 6;

        int width = 320 - leftWidth - rightWidth;

        int x = leftWidth;
        int y = 0;

        graphics.setColor(-2241400);
        graphics.fillRect(x, y, width, height);

        graphics.setColor(0);
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, y + 2, x + width, y + 2);
        graphics.drawLine(x, y + height - 3, x + width, y + height - 3);
        graphics.drawLine(x, y + height - 1, x + width, y + height - 1);

        hud.draw(g, 31, elapsed, 320 - rightWidth, 0, true);

        int levelDigitWidth = hud.getFrameWidth(8, 0);
        int levelIconWidth = hud.getFrameWidth(28, 0);

        // Sums the widths of the HUD frames on the right side of the bar; the gauge gets what is
        // left between leftWidth and that x.
        x = 320 - ((levelDigitWidth << 1) + 2 + levelIconWidth
                + (hud.getFrameWidth(18, 0) * 5 + (rightWidth >> 1))
                + hud.getFrameWidth(7, 0) + hud.getFrameWidth(33, 0));
        int gaugeWidth = x - leftWidth;

        GameCanvas.drawBar(g, hud, 32, leftWidth, 0, gaugeWidth, true);

        Frame hp = hud.getFrame(32, 0L, true, 0);
        Frame mp = hud.getFrame(32, 0L, true, 1);

        // HP scales to the gauge: HP 50 of 100 with a 120 px gauge gives 60 px. MP is scaled
        // against a maximum of 100.
        int hpBar = getHero().getHp() * gaugeWidth / getHero().getMaxHp();
        graphics.setColor(16776960);
        graphics.fillRect(hp.x + leftWidth, hp.y, hpBar, hp.height);

        int mpBar = getHero().getMp() * gaugeWidth / 100;
        graphics.setColor(255);
        graphics.fillRect(mp.x + leftWidth, mp.y, mpBar, mp.height);

        hud.draw(g, 33, elapsed, x, 0, true);
        // The hero is drawn again here so it appears over the status bar.
        getHero().draw(g, elapsed);

        for (int i = 0; i < enemies.length; i++) {
            if ((enemies[i] != null) && (enemies[i].isActive())
                    && ((enemies[i].getKind() != 30) && (enemies[i].getKind() != 29)
                    && (enemies[i].getKind() != 19))) {
                g.setClip(0, 36, 320, 204);
                enemies[i].draw(g, elapsed);
            }
        }

        for (int i = 0; i < effects.length; i++) {
            if ((effects[i] != null) && (effects[i].isActive())) {
                g.setClip(0, 36, 320, 204);
                effects[i].draw(g, elapsed);
            }
        }

        // Undoing the translation puts the origin back for the next frame.
        if (shaking) {
            g.translate(-shakeX, -shakeY);
        }
    }

    public final boolean isShaking() {
        return shaking;
    }

    public final void setShaking(boolean value) {
        shaking = value;
    }

    public final boolean isFlashing() {
        return flashing;
    }

    public final void setFlashing(boolean value) {
        flashing = value;
    }

    /**
     * Only deactivates live enemies; their slots stay filled.
     */
    public static void stopEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if ((enemies[i] != null) && (enemies[i].isActive())) {
                enemies[i].setActive(false);
            }
        }

    }

    public final boolean isWhiteFlash() {
        return whiteFlash;
    }

    public final void setBarWidth(int width) {
        barWidth = width;
    }

    public final void setBarTarget(int target) {
        barTarget = target;
    }

    /**
     * Stores a whole-pixel position in fixed-point form.
     */
    private void setScroll(int value) {
        scrollBase = MathUtil.toFixed(value);
    }

    public final void setScrollX(int x) {
        scrollX = x;
    }

    /**
     * Returns 0 while paused, so callers see no movement then.
     */
    public final int getScrollOffset() {
        if (!paused) {
            return scrollX;
        }
        
        return 0;
    }

    public final void setScrollSpeed(int speed) {
        scrollSpeed = speed;
    }

    public final void setPaused(boolean p) {
        paused = p;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final long getTime() {
        return time;
    }

    public final void setWhiteOut(boolean value) {
        whiteOut = value;
    }

    public final boolean isWhiteOut() {
        return whiteOut;
    }

    public final void setFinishing(boolean value) {
        finishing = value;
    }

    /**
     * Linear search of this level's asset name list; level must index Palette.levelAssets.
     */
    private static boolean hasAsset(int level, String asset) {
        for (int i = 0; i < Palette.levelAssets[level].length; i++) {
            if (asset.equals(Palette.levelAssets[level][i])) {
                return true;
            }
        }
        
        return false;
    }
}
