/*
 * Runs one play stage: it loads the stage's sprites in numbered steps, tracks key input as
 * bitmasks, updates and paints the actor arrays each frame, and plays a stage-intro dialog. The
 * static arrays heroes, enemies, bullets and particles are created by loadAssets step 0 and
 * dropped by releaseAssets. Between those calls, update steps every active actor and paint draws
 * them. Key state is static and shared: pressKey sets bits, releaseKey clears them and records the
 * released key in keyDown, and update reads keyDown and zeroes it at the end of each frame. While
 * a dialog is open, the hero is paused and a release of key 512 pages through the text. paint
 * draws in a fixed order: background, boss bar, heroes, overlays, bullets, top UI, enemies,
 * particles, combo counter, then the dialog box.
 */
package z.playw.DragonGuardian;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.lib.graphics.Sprite;
import z.playw.lib.graphics.SpriteFrame;
import z.playw.lib.resource.ResourceLoader;

/**
 * The actor arrays, key state, background and Graphics reference are static, so every instance
 * shares them. Sprites, scroll, bar and dialog state belong to each instance.
 */
public final class GameScene {

    /**
     * 角色数组
     */
    public static Actor[] heroes;
    /**
     * 怪物数组
     */
    public static Actor[] enemies;
    /**
     * 子弹数组
     */
    public static Actor[] bullets;
    /**
     * 特效数组
     */
    public static Actor[] particles;
    /**
     * 角色身体
     */
    public Sprite heroBody;
    /**
     * 角色武器
     */
    public Sprite heroWeapon;
    /**
     * Created in step 5 together with heroBody, with the constructor flag set to true, as hun also
     * is.
     */
    public Sprite hero1;
    /**
     * The enemy and boss sprites are loaded only when LevelConfig.stageAssets for the stage names
     * their file. Otherwise they keep their previous value, which is null after releaseAssets.
     */
    public Sprite enemy01;
    public Sprite enemy02;
    public Sprite enemy03;
    public Sprite enemy04;
    public Sprite enemy04Alt;
    public Sprite enemy05;
    public Sprite enemy06;
    public Sprite enemy07;
    public Sprite enemy08;
    public Sprite enemy09;
    public Sprite enemy10;
    public Sprite enemy12;
    public Sprite enemyFont;
    public Sprite boss1;
    public Sprite bossFire;
    public Sprite boss3;
    public Sprite boss4;
    public Sprite boss5;
    public Sprite boss6;
    public Sprite boss2;
    public Sprite boss7;
    /**
     * Unlike the enemy sprites, the bullet and fire sprites are loaded in step 6 for every stage.
     */
    public Sprite bullet;
    public Sprite enemy05Fire;
    public Sprite fire01;
    public Sprite fire02;
    public Sprite fire03;
    public Sprite dandan;
    public Sprite boss5Part;
    public Sprite boss7Fire;
    /**
     * Step 12 loads at most one of mofa, xue and lei, chosen by Hero.magicType values 0, 1 and 3.
     * Any other value loads none of them.
     */
    public Sprite mofa;
    public Sprite xue;
    public Sprite boom00;
    public Sprite boom01;
    public Sprite boom02;
    public Sprite hun;
    public Sprite lei;
    public Sprite tsSprite;
    public Sprite blood;
    public Sprite stone;
    public Sprite kuang;
    public Sprite levelupLine;
    public Sprite bonus;
    public Sprite dun;
    /**
     * Loaded in step 0x17 and tiled horizontally at y 36 by paint. Its width is also the wrap
     * length for scrollX.
     */
    private static Image background;
    /**
     * PlayerUI frames that paint uses: 3 and 4 are the boss bar ends and 5 its tiled middle, 32
     * and 33 the HP/MP bar and its cap, 8 and 18 the digit sets, and 6, 7, 28, 29 and 31 icons.
     */
    private Sprite uiSprites;
    /**
     * The animated widths, in pixels, of the boss bar's fill and frame. paint caps both at 210,
     * and the setters let callers restart the animation.
     */
    private int barWidth, barFrameWidth;
    /**
     * Set once barFrameWidth has reached 210. While it is false, barWidth climbs 5 px per frame
     * toward its target instead of jumping to it.
     */
    public boolean barDone;
    public GameCore game = null;
    /**
     * Returned by getPhase, except while scrolling is stopped, when getPhase returns 0.
     */
    private int phase = 0;
    /**
     * Kept in MathUtil fixed-point form. paint wraps its integer part into the range 0 to
     * background width minus 1.
     */
    private int scrollX = 0;
    /**
     * Added raw to scrollX on each painted frame, so it uses the same fixed-point units as
     * scrollX.
     */
    private int scrollSpeed = 0;
    private boolean scrollStopped;
    /**
     * 上一按键码
     */
    public static int lastKeyMask = -1;
    /**
     * 按键码
     */
    private static int keyMask = 0;
    /**
     * Holds the bit of the key released most recently. update zeroes it at the end of every frame,
     * so a release is seen for one frame only.
     */
    public static int keyDown = 0;
    /**
     * When false, the next releaseKey call wipes all key bits and sets this back to true, instead
     * of releasing that one key.
     */
    public boolean keysEnabled = true;
    /**
     * The time last passed to update, exposed through getNow.
     */
    private long now = 0;
    /**
     * Cache for getHero: the slot where the active team-0 hero was last found.
     */
    private int heroIndex = 0;
    /**
     * The Graphics of the paint call in progress.
     */
    private static Graphics gfx;
    public static int[][] slots = new int[30][5];
    private boolean shaking;
    /**
     * When set, paint covers the scene with black and redraws only the heroes on top.
     */
    private boolean blackoutBg;
    /**
     * One-shot flags: paint consumes flashWhite and flashBlack on the next frame and clears both.
     */
    private boolean flashWhite;
    private boolean flashBlack;
    private boolean inDialog;
    /**
     * Indexes into DialogData.scripts. The value -1 means no dialog has been started.
     */
    private int stageIndex;
    private int lineIndex;
    /**
     * Line breaks of the current dialog string, from GameCore.wrapFont. lineOffset is the first
     * line shown, and it advances two lines at a time.
     */
    private short[][] wrappedLines;
    private int lineOffset;
    /**
     * The dialog box sprite, loaded in step 0x19. startStage, update and paint read its frames
     * while a dialog is open.
     */
    private Sprite kuang1Sprite;
    /**
     * Checked at the end of every update. resetStage is what clears it.
     */
    private boolean pendingExit;
    public Sprite tanHao;
    /**
     * The combo counter sprite. Frame 0 is the label, and digit d is drawn with frame d + 1.
     */
    private Sprite hits;
    /**
     * Loaded from the per-stage lv file in step 0xa, stepped by update each frame and cleared by
     * releaseAssets.
     */
    private EffectManager effects = new EffectManager();

    /**
     * 取出敌人
     * 
     * @return 敌人
     */
    public static Actor[] getEnemies() {
        // Returns the shared array itself, which is null before loadAssets step 0 and after
        // releaseAssets.
        return enemies;
    }

    /**
     * Dialog indexes start at -1. Every sprite field stays null until loadAssets runs the matching
     * step.
     */
    public GameScene(GameCore game) {
        this.game = game;
        inDialog = false;
        stageIndex = lineIndex = -1;
    }

    /**
     * 分步载入资源
     */
    public final void loadAssets(int stage, int step) {
        // Called once per step with the stage as the index into LevelConfig.stageAssets.
        // Step 0 must run before step 5, which places the hero in heroes[0]. Step numbers with no
        // case load nothing.
        switch (step) {
            // Each call replaces the arrays and drops any previous actors. Enemies and bullets get
            // 50 slots, particles 10.
            case 0x0:
                heroes = new Actor[50];
                enemies = new Actor[50];
                bullets = new Actor[50];
                particles = new Actor[10];
                break;
            case 0x1:
                // containsAsset indexes LevelConfig.stageAssets by stage, so a stage outside that
                // table throws here, in the first step that checks a name.
                if (containsAsset(stage, "boss3.aej")) {
                    boss3 = new Sprite(ResourceLoader.getInstance().load("boss3.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "boss1.aej")) {
                    boss1 = new Sprite(ResourceLoader.getInstance().load("boss1.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "boss4.aej")) {
                    boss4 = new Sprite(ResourceLoader.getInstance().load("boss4.aej"), 0,
                            false);
                }
                // boss5Part comes with boss5, and its own file name is never checked against the
                // stage list.
                if (containsAsset(stage, "boss5.aej")) {
                    boss5 = new Sprite(ResourceLoader.getInstance().load("boss5.aej"), 0,
                            false);
                    boss5Part = new Sprite(ResourceLoader.getInstance().load("boss5_1.aej"),
                            0, false);
                }
                break;
            case 0x2:
                if (containsAsset(stage, "boss6.aej")) {
                    boss6 = new Sprite(ResourceLoader.getInstance().load("boss6.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "boss2.aej")) {
                    boss2 = new Sprite(ResourceLoader.getInstance().load("boss2.aej"), 0,
                            false);
                }
                // boss7Fire is tied to boss7 in the same way.
                if (containsAsset(stage, "boss7.aej")) {
                    boss7 = new Sprite(ResourceLoader.getInstance().load("boss7.aej"), 0,
                            false);
                    boss7Fire = new Sprite(ResourceLoader.getInstance().load("boss7_fire.aej"), 0,
                            false);
                }
                break;
            case 0x3:
                if (containsAsset(stage, "enemy01.aej")) {
                    enemy01 = new Sprite(ResourceLoader.getInstance().load("enemy01.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "enemy02.aej")) {
                    enemy02 = new Sprite(ResourceLoader.getInstance().load("enemy02.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "enemy03.aej")) {
                    enemy03 = new Sprite(ResourceLoader.getInstance().load("enemy03.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "enemy04.aej")) {
                    enemy04 = new Sprite(ResourceLoader.getInstance().load("enemy04.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "enemy04_1.aej")) {
                    enemy04Alt = new Sprite(ResourceLoader.getInstance().load("enemy04_1.aej"), 0,
                            false);
                }
                break;
            case 0x4:
                if (containsAsset(stage, "enemy05.aej")) {
                    enemy05 = new Sprite(ResourceLoader.getInstance().load("enemy05.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "enemy06.aej")) {
                    enemy06 = new Sprite(ResourceLoader.getInstance().load("enemy06.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "enemy07.aej")) {
                    enemy07 = new Sprite(ResourceLoader.getInstance().load("enemy07.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "enemy08.aej")) {
                    enemy08 = new Sprite(ResourceLoader.getInstance().load("enemy08.aej"), 0,
                            false);
                }
                break;
            // The weapon file is picked by column 8 of the hero's heroData row; a value of 2 gives
            // "heroWeapon2.aej". The hero takes slot 0 on team 0, which is the team getHero
            // searches for.
            case 0x5:
                heroBody = new Sprite(ResourceLoader.getInstance().load("heroBody.aej"), 0,
                        false);
                heroWeapon = new Sprite(ResourceLoader.getInstance().load("heroWeapon"
                        + GameCore.heroData[Hero.heroType][8] + ".aej"), 0, false);
                hero1 = new Sprite(ResourceLoader.getInstance().load("hero1.aej"), 0, true);
                heroes[0] = new Hero();
                heroes[0].setTeam(0);
                heroes[0].setSprite(heroBody);
                break;
            case 0x6:
                bullet = new Sprite(
                        ResourceLoader.getInstance().load("bullet.aej"), 0, false);
                enemy05Fire = new Sprite(
                        ResourceLoader.getInstance().load(
                                "enemy05_fire.aej"), 0, false);
                fire01 = new Sprite(
                        ResourceLoader.getInstance().load("fire01.aej"), 0, false);
                fire02 = new Sprite(
                        ResourceLoader.getInstance().load("fire02.aej"), 0, false);
                fire03 = new Sprite(
                        ResourceLoader.getInstance().load("fire03.aej"), 0, false);
                dandan = new Sprite(
                        ResourceLoader.getInstance().load("dandan.aej"), 0, false);
                break;
            case 0x7:
                tsSprite = new Sprite(ResourceLoader.getInstance().load("TS.aej"), 0,
                        false);
                blood = new Sprite(
                        ResourceLoader.getInstance().load("blood.aej"), 0, false);
                break;
            case 0x8:
                enemyFont = new Sprite(ResourceLoader.getInstance().load("enemy_font.aej"),
                        0, false);
                bossFire = new Sprite(ResourceLoader.getInstance().load("boss_fire.aej"),
                        0, false);
                break;
            case 0x9:
                boom00 = new Sprite(ResourceLoader.getInstance().load("boom00.aej"), 0,
                        false);
                boom01 = new Sprite(ResourceLoader.getInstance().load("boom01.aej"), 0,
                        false);
                boom02 = new Sprite(ResourceLoader.getInstance().load("boom02.aej"), 0,
                        false);
                break;
            // The effect data file name includes the stage number, so stage 3 reads "lv3.dat".
            case 0xa:
                this.effects.load(ResourceLoader.getInstance().load(
                        "lv" + stage + ".dat"));
                break;
            case 0xb:
                hun = new Sprite(ResourceLoader.getInstance().load("hun.aej"), 0, true);
                break;
            case 0xc:
                // The three checks are independent, but a single magicType value matches at most
                // one of them.
                if (Hero.magicType == 0) {
                    mofa = new Sprite(ResourceLoader.getInstance().load("mofa.aej"), 0,
                            false);
                }
                if (Hero.magicType == 1) {
                    xue = new Sprite(ResourceLoader.getInstance().load("xue.aej"), 0,
                            false);
                }
                if (Hero.magicType == 3) {
                    lei = new Sprite(ResourceLoader.getInstance().load("lei.aej"), 0,
                            false);
                }
                break;
            case 0xd:
                // tanHao is loaded only alongside stone, while kuang is loaded for every stage.
                if (containsAsset(stage, "Stone.aej")) {
                    stone = new Sprite(ResourceLoader.getInstance().load("Stone.aej"), 0,
                            false);
                    tanHao = new Sprite(ResourceLoader.getInstance().load("TanHao.aej"), 0,
                            false);
                }
                kuang = new Sprite(ResourceLoader.getInstance().load("kuang.aej"), 0,
                        false);
                break;
            case 0xe:
                levelupLine = new Sprite(ResourceLoader.getInstance().load(
                        "Levelup_line.aej"), 0, false);
                break;
            case 0xf:
                hits = new Sprite(ResourceLoader.getInstance().load("Hits.aej"), 0,
                        false);
                break;
            case 0x10:
                bonus = new Sprite(ResourceLoader.getInstance().load("BONUS.aej"), 0,
                        false);
                break;
            case 0x14:
                dun = new Sprite(ResourceLoader.getInstance().load("dun.aej"), 0, false);
                break;
            case 0x16:
                if (containsAsset(stage, "enemy09.aej")) {
                    enemy09 = new Sprite(ResourceLoader.getInstance().load("enemy09.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "enemy10.aej")) {
                    enemy10 = new Sprite(ResourceLoader.getInstance().load("enemy10.aej"), 0,
                            false);
                }
                if (containsAsset(stage, "enemy12.aej")) {
                    enemy12 = new Sprite(ResourceLoader.getInstance().load("enemy12.aej"), 0,
                            false);
                }
                break;
            // The map is picked by stage mod 3: stage 4 gives 4 % 3 = 1, so map01.png. Stage 6
            // would give 0, but is forced to index 2 and loads map02.png.
            case 0x17:
                int mapIndex = stage;
                if (stage == 6) {
                    mapIndex = 2;
                }
                background = ResourceLoader.getInstance().loadImage("map0"
                        + mapIndex % 3 + ".png");
                break;
            case 0x19:
                kuang1Sprite = new Sprite(ResourceLoader.getInstance().load("kuang1.aej"), 0, false);
                break;
            case 0x29:
                // Besides the UI sprite, this step also resets Engine's boss-show timer and step.
                uiSprites = new Sprite(ResourceLoader.getInstance().load("PlayerUI.aej"), 0, false);
                Engine.bossShowTime = -1L;
                Engine.bossShowStep = 0;
                break;
            default:
                break;
        }

        // Every step, including those with no case, clears Engine.bossTarget, so the boss bar
        // stays hidden until a target is set after loading.
        Engine.bossTarget = null;
    }

    /**
     * 释放资源
     */
    public final void releaseAssets() {
        // Drops the actor arrays, the effects and the sprite references listed here. update and
        // paint dereference the arrays, so neither may run again until loadAssets step 0 recreates
        // them.
        heroes = null;
        enemies = null;
        bullets = null;
        particles = null;
        background = null;
        uiSprites = null;
        heroBody = null;
        heroWeapon = null;
        hero1 = null;
        bullet = null;
        enemy05Fire = null;
        fire01 = null;
        fire02 = null;
        fire03 = null;
        dandan = null;
        tsSprite = null;
        blood = null;
        enemyFont = null;
        bossFire = null;
        boom00 = null;
        boom01 = null;
        boom02 = null;
        this.effects.clear();
        hun = null;
        mofa = null;
        xue = null;
        lei = null;
        stone = null;
        tanHao = null;
        kuang = null;
        levelupLine = null;
        hits = null;
        bonus = null;
        dun = null;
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
        boss5Part = null;
        boss6 = null;
        boss2 = null;
        boss7 = null;
        boss7Fire = null;

        // Clearing the boss target keeps paint from drawing a bar for a boss from the released
        // stage.
        Engine.bossTarget = null;
    }

    /**
     * 重置游戏按键状态
     */
    public static void resetKeys() {
        // A lastKeyMask of -1 means no key is held. This is the same value releaseKey falls back
        // to.
        GameScene.lastKeyMask = -1;
        GameScene.keyMask = 0;
        GameScene.keyDown = 0;
    }

    /**
     * 放开给定按键
     * 
     * @param key
     *            键值
     */
    public final void releaseKey(char key) {
        // While keys are disabled, any release clears every held bit and keyDown and re-enables
        // keys, but leaves lastKeyMask unchanged.
        if (!this.keysEnabled) {
            GameScene.keyMask = 0;
            GameScene.keyDown = 0;
            this.keysEnabled = true;
            return;
        }
        // Each key owns one bit. The AND mask is that bit's complement, and keyDown records the
        // bit. For example, '5' and code 2 share bit 512: 0xfffffdff clears it. An unknown char
        // changes no bit but still recomputes lastKeyMask.
        switch (key) {
            case '\001': // '\001'
                GameScene.keyMask &= 0xffffbfff;
                GameScene.keyDown = 16384;
                break;

            case '\000': // '\000'
                GameScene.keyMask &= 0xffff7fff;
                GameScene.keyDown = 32768;
                break;

            case '3': // '\063'
                GameScene.keyMask &= 0xffffff7f;
                GameScene.keyDown = 128;
                break;

            case '7': // '\067'
                GameScene.keyMask &= 0xfffff7ff;
                GameScene.keyDown = 2048;
                break;

            case '9': // '\071'
                GameScene.keyMask &= 0xffffdfff;
                GameScene.keyDown = 8192;
                break;

            case '1': // '\061'
                GameScene.keyMask &= 0xffffffdf;
                GameScene.keyDown = 32;
                break;

            case '2': // '\062'
            case '\005': // '\005'
                GameScene.keyMask &= 0xffffffbf;
                GameScene.keyDown = 64;
                break;

            case '4': // '\064'
            case '\003': // '\003'
                GameScene.keyMask &= 0xfffffeff;
                GameScene.keyDown = 256;
                break;

            case '6': // '\066'
            case '\004': // '\004'
                GameScene.keyMask &= 0xfffffbff;
                GameScene.keyDown = 1024;
                break;

            case '8': // '\070'
            case '\006': // '\006'
                GameScene.keyMask &= 0xffffefff;
                GameScene.keyDown = 4096;
                break;

            case '5': // '\065'
            case '\002': // '\002'
                GameScene.keyMask &= 0xfffffdff;
                GameScene.keyDown = 512;
                break;

            case '0': // '\060'
                GameScene.keyMask &= 0xffffffef;
                GameScene.keyDown = 16;
                break;

            case '#': // '#'
                GameScene.keyMask &= 0xfffeffff;
                GameScene.keyDown = 0x10000;
                break;

            case '*': // '*'
                GameScene.keyMask &= 0xfffdffff;
                GameScene.keyDown = 0x20000;
                break;
        }
        // After a release, lastKeyMask falls back to a still-held key in the fixed priority 256,
        // 1024, 64, 4096, 512, 16. If none of these is held, it becomes -1.
        if (GameScene.keyMask != 0) {
            if ((GameScene.keyMask & 0x100) != 0) {
                GameScene.lastKeyMask = 256;
                return;
            }
            if ((GameScene.keyMask & 0x400) != 0) {
                GameScene.lastKeyMask = 1024;
                return;
            }
            if ((GameScene.keyMask & 0x40) != 0) {
                GameScene.lastKeyMask = 64;
                return;
            }
            if ((GameScene.keyMask & 0x1000) != 0) {
                GameScene.lastKeyMask = 4096;
                return;
            }
            if ((GameScene.keyMask & 0x200) != 0) {
                GameScene.lastKeyMask = 512;
                return;
            }
            if ((GameScene.keyMask & 0x10) != 0) {
                GameScene.lastKeyMask = 16;
                return;
            }
            // This case is reached when only other bits remain held. If only bit 128 from '3' is
            // left, keyMask is non-zero but lastKeyMask still becomes -1.
            GameScene.lastKeyMask = -1;
        } else {
            GameScene.lastKeyMask = -1;
        }
    }

    /**
     * 按下给定按键
     * 
     * @param key
     *            键值
     */
    public static void pressKey(char key) {
        // Sets the key's bit and makes it lastKeyMask, so the newest press always wins. keyDown is
        // not touched, because it records releases only. An unknown char changes nothing.
        switch (key) {
            case '\001': // '\001'
                GameScene.lastKeyMask = 16384;
                GameScene.keyMask |= 0x4000;
                break;

            case '\000': // '\000'
                GameScene.lastKeyMask = 32768;
                GameScene.keyMask |= 32768;
                break;

            case '3': // '\063'
                GameScene.lastKeyMask = 128;
                GameScene.keyMask |= 128;
                break;

            case '7': // '\067'
                GameScene.lastKeyMask = 2048;
                GameScene.keyMask |= 2048;
                break;

            case '9': // '\071'
                GameScene.lastKeyMask = 8192;
                GameScene.keyMask |= 8192;
                break;

            case '1': // '\061'
                GameScene.lastKeyMask = 32;
                GameScene.keyMask |= 32;
                break;

            case '2': // '\062'
            case '\005': // '\005'
                GameScene.lastKeyMask = 64;
                GameScene.keyMask |= 64;
                break;

            case '4': // '\064'
            case '\003': // '\003'
                GameScene.lastKeyMask = 256;
                GameScene.keyMask |= 256;
                break;

            case '6': // '\066'
            case '\004': // '\004'
                GameScene.lastKeyMask = 1024;
                GameScene.keyMask |= 1024;
                break;

            case '8': // '\070'
            case '\006': // '\006'
                GameScene.lastKeyMask = 4096;
                GameScene.keyMask |= 4096;
                break;

            case '5': // '\065'
            case '\002': // '\002'
                GameScene.lastKeyMask = 512;
                GameScene.keyMask |= 512;
                break;

            case '0': // '\060'
                GameScene.lastKeyMask = 16;
                GameScene.keyMask |= 16;
                break;

            case '#': // '#'
                GameScene.lastKeyMask = 0x10000;
                GameScene.keyMask |= 0x10000;
                break;

            case '*': // '*'
                GameScene.lastKeyMask = 0x20000;
                GameScene.keyMask |= 0x20000;
                break;
        }
    }

    /**
     * 重置关卡状态
     */
    public final void resetStage() {
        // Needs the heroes and enemies arrays to exist. Each hero is reset at scene time and keeps
        // its own team.
        long time = this.currentTime();
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i] != null) {
                heroes[i].reset(time, heroes[i].getTeam());
            }
        }
        // Marks every GameCore stage flag as -1.
        for (int i = 0; i < GameCore.stageFlags.length; i++)
            for (int j = 0; j < GameCore.stageFlags[i].length; j++)
                GameCore.stageFlags[i][j] = -1;
        this.pendingExit = false;
        this.resetScroll(0);
        scrollSpeed = 0;
        this.phase = 0;
        GameScene.resetKeys();
        this.scrollStopped = false;
        this.shaking = false;
        this.blackoutBg = false;
        this.flashWhite = false;
        // Closing the dialog also disables every active enemy and unpauses the hero through
        // setDialog.
        this.setDialog(false, time);
        stageIndex = lineIndex = -1;
        this.flashBlack = false;
        // Leaves GameCore.stageStatus at 1 once the stage state has been reset.
        GameCore.stageStatus = 1;
    }

    public final void update(long now) {
        this.now = now;

        // Bit 16384 comes from key code 1. It opens the menu and returns before any stepping, so
        // keyDown is not cleared on that frame.
        if (GameScene.lastKeyMask == 16384) {
            this.game.openMenu();
            return;
        }
        long time = this.currentTime();
        if (this.inDialog) {
            // Key 512 comes from '5' or code 2 and counts only in the frame it was released.
            if (GameScene.keyDown == 512) {
                // Scroll the dialog text, then move to the next line
                if (this.lineOffset < this.wrappedLines.length - 2) {
                    // The dialog shows two lines per page. With 5 wrapped lines, lineOffset goes
                    // 0, 2, 4; at 4 the test 4 < 3 fails and the next script line is loaded.
                    this.lineOffset += 2;
                } else {
                    this.lineIndex += 1;
                    // Reaching the end of the stage's script closes the dialog and resumes play.
                    if (this.lineIndex >= DialogData.scripts[this.stageIndex].length) {
                        this.setDialog(false, time);
                    } else {
                        SpriteFrame frame = this.kuang1Sprite.getFrame(0, 0L,
                                false, 0);
                        // The text width leaves the box frame's x margin on both sides; a frame.x
                        // of 10 gives 220 px.
                        this.wrappedLines = GameCore.wrapFont.wrap(
                                GameCore.strings[DialogData.scripts[this.stageIndex][this.lineIndex][1]]
                                        .toCharArray(),
                                240 - (frame.x << 1));
                        this.lineOffset = 0;
                    }
                }
            }
        } else {
            // Hero timers advance only outside a dialog, but the actors below are stepped in both
            // modes.
            Hero.updateTimers(this.now);
        }
        // The order is effects, heroes, enemies, particles, bullets. Every actor receives the
        // heroes array as its target list.
        this.effects.update(this.now, time, heroes, this);
        for (int i = 0; i < heroes.length; i++) {
            if ((heroes[i] != null) && (heroes[i].isActive())) {
                heroes[i].update(time, heroes, this);
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            if ((enemies[i] != null) && (enemies[i].isActive())) {
                enemies[i].update(time, heroes, this);
            }
        }
        for (int i = 0; i < particles.length; i++) {
            if ((particles[i] != null) && (particles[i].isActive())) {
                particles[i].update(time, heroes, this);
            }
        }
        for (int i = 0; i < bullets.length; i++) {
            if ((bullets[i] != null) && (bullets[i].isActive())) {
                bullets[i].update(time, heroes, this);
            }
        }
        // After all actors have moved, the hero runs its own per-frame step.
        getHero().updateHero(time, heroes);

        if (this.pendingExit) {
            // Stage 5 does not end the game: it saves, moves to stage 6 carrying over HP and MP,
            // and restarts loading. Every other stage goes to game-over state 8 with resultFlag 1.
            if (GameCore.stage != 5) {
                this.game.stopStage();
                this.game.prepareGameOver();
                this.game.changeState((byte) 8);
                this.game.selection = 0;
                GameCore.resultFlag = 1;
            } else {
                GameCore.resetInput();
                this.game.saveGame();
                GameCore.stage = 6;
                this.game.savedHp = getHero().getHp();
                this.game.savedMp = getHero().getMp();
                this.game.stopStage();
                this.game.startLoading();
                this.game.changeState((byte) 2);
                this.game.changeStateAt((byte) 0, GameCore.currentTime);
            }
        }
        // Clearing keyDown makes each release visible to one update only.
        keyDown = 0;
    }

    /**
     * Tries the cached slot first. Otherwise it scans from the last slot down and caches the first
     * active team-0 actor it finds. Returns null when the arrays are not loaded or no such actor
     * is active.
     */
    public final Hero getHero() {
        if (heroes == null) {
            return null;
        } else if ((heroes[heroIndex] != null) && (heroes[heroIndex].isActive())
                && (heroes[heroIndex].getTeam() == 0)) {
            return (Hero) heroes[heroIndex];
        } else {
            for (int i = heroes.length - 1; i >= 0; i--) {
                if ((heroes[i] != null) && (heroes[i].isActive())
                        && (heroes[i].getTeam() == 0)) {
                    heroIndex = i;
                    return (Hero) heroes[i];
                }
            }
            return null;
        }
    }

    /**
     * Scene time is GameCore.currentTime shifted back by game.timeOffset. The actors, effects and
     * animations here all run on it.
     */
    private long currentTime() {
        return GameCore.currentTime - this.game.timeOffset;
    }

    /**
     * Fills a bar from the top edge across the full 240 px width and height pixels tall, with
     * black rules at rows 0, 2, height - 3 and height - 1.
     */
    private static void drawTopBar(Graphics g, int x, int y, int width, int height) {
        g.setColor(-2241400);
        g.fillRect(0, 0, 240, height);
        g.setColor(0);
        g.drawLine(0, 0, 240, 0);
        g.drawLine(0, 2, 240, 2);
        g.drawLine(0, height - 3, 240, height - 3);
        g.drawLine(0, height - 1, 240, height - 1);
    }

    /**
     * Drawing order sets the layering, so a later step covers an earlier one.
     */
    public final void paint(Graphics g) {
        long time = this.currentTime();
        int shakeX = 0;
        int shakeY = 0;
        if (this.shaking) {
            // The random offset is pushed 2 px away from zero: -1 becomes -3, 0 becomes 2 and 1
            // becomes 3. The translate is undone at the end of paint.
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

        GameScene.gfx = g;
        // The caller's clip is saved so that the full-screen clip set for the background can be
        // undone before the boss bar is drawn.
        int[] clip = new int[4];
        GameCore.saveClip(GameScene.gfx, clip);
        // Tiling starts at the negative remainder of the scroll. With a 256 px image and a scroll
        // of 100, tiles are drawn at -100 and 156. Anchor 20 is TOP|LEFT.
        int x = -MathUtil.toInt(this.scrollX) % background.getWidth();
        GameScene.gfx.setClip(0, 0, 240, 320);
        for (; x < 240; x += background.getWidth()) {
            GameScene.gfx.drawImage(background, x, 36, 20);
        }
        GameCore.restoreClip(GameScene.gfx, clip);
        // Boss health bar
        if ((Engine.bossTarget != null) && (Engine.bossTarget.isActive())) {
            SpriteFrame leftFrame = this.uiSprites.getFrame(3, 0L, true, 3);
            SpriteFrame rightFrame = this.uiSprites.getFrame(4, 0L, true, 3);
            // The boss HP is split into three bars. With max 300, each bar is 100; at 250 HP,
            // barLevel is 2 and the target width is 50 * 210 / 100 = 105.
            int hpPerBar = Engine.bossTarget.getMaxHp() / 3;
            int barLevel = Engine.bossTarget.getHp() / hpPerBar;
            int targetWidth = Engine.bossTarget.getHp() % hpPerBar * 210 / hpPerBar;
            int frameWidth;
            // Growth is animated only before barDone. A shrink, or any change after barDone, snaps
            // to the target at once.
            if ((this.barWidth < targetWidth) && (!this.barDone)) {
                this.barWidth += 5;
                if (this.barWidth >= targetWidth) {
                    this.barWidth = targetWidth;
                }
            } else {
                this.barWidth = targetWidth;
            }
            // barFrameWidth grows 5 px per frame up to 210. barDone turns true only once it has
            // reached 210.
            if (this.barFrameWidth < 210) {
                this.barFrameWidth += 5;
                if (this.barFrameWidth >= 210) {
                    this.barFrameWidth = 210;
                }
            } else {
                this.barDone = true;
                this.barFrameWidth = 210;
            }
            // The frame is never narrower than its two end caps together.
            if (this.barFrameWidth < leftFrame.width + rightFrame.width) {
                frameWidth = leftFrame.width + rightFrame.width;
            } else {
                frameWidth = this.barFrameWidth;
            }
            int segmentWidth = this.uiSprites.getWidth(5, 0);
            // Above the lowest level, a full-width layer in the previous level's color sits under
            // the partial fill. This shows the bars still left.
            if (barLevel > 0) {
                GameScene.gfx.setColor(LevelConfig.barColors[barLevel - 1]);

                GameScene.gfx.fillRect(15 + leftFrame.x,
                        295 + leftFrame.y, frameWidth, leftFrame.height);
            }
            // Clamping covers HP equal to the maximum: 300 / 100 gives 3, which is past the last
            // color.
            if (barLevel >= LevelConfig.barColors.length - 1) {
                barLevel = LevelConfig.barColors.length - 1;
            }
            GameScene.gfx.setColor(LevelConfig.barColors[barLevel]);

            GameScene.gfx.fillRect(15 + leftFrame.x, 295 + leftFrame.y,
                    this.barWidth, leftFrame.height);
            // The middle segment is tiled between the left cap and the right cap.
            for (int offset = 0; offset < frameWidth - (leftFrame.width + rightFrame.width); offset += segmentWidth) {
                this.uiSprites.paint(GameScene.gfx, 5, time, 15 + leftFrame.width
                        + offset, 295, true);
            }
            this.uiSprites.paint(GameScene.gfx, 3, time, 15, 295, true);
            this.uiSprites.paint(GameScene.gfx, 4, time, frameWidth + 15, 295, true);
        }
        for (int i = heroes.length - 1; i >= 0; i--) {
            if ((heroes[i] != null) && (heroes[i].isActive())) {
                GameScene.gfx.setClip(0, 0, 240, 320);
                heroes[i].paint(GameScene.gfx, time);
            }
        }
        // Scrolling advances in paint, not in update, so it moves once per drawn frame.
        if (!this.scrollStopped) {
            this.scrollX += this.scrollSpeed;
            // A negative scroll wraps forward one image width at a time, and a scroll past the
            // width wraps by modulo. With a width of 256, 260 becomes 4.
            while (MathUtil.toInt(this.scrollX) < 0) {
                this.resetScroll(MathUtil.toInt(this.scrollX)
                        + background.getWidth());
            }
            if (MathUtil.toInt(this.scrollX) % background.getWidth() != MathUtil.toInt(this.scrollX)) {
                this.resetScroll(MathUtil.toInt(this.scrollX) % background.getWidth());
            }
        }
        if (this.blackoutBg) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            for (int i = heroes.length - 1; i >= 0; i--) {
                if ((heroes[i] != null) && (heroes[i].isActive())) {
                    heroes[i].paint(g, time);
                }
            }
        }
        // White flash: the screen is filled white, then the heroes are drawn on top. flashBlack
        // instead draws the heroes first and covers them with the same white fill.
        if ((this.flashWhite) || (this.flashBlack)) {
            g.setColor(16777215);
            if (this.flashWhite) {
                g.fillRect(0, 0, 240, 320);
            }
            for (int i = heroes.length - 1; i >= 0; i--) {
                if ((heroes[i] != null) && (heroes[i].isActive())) {
                    heroes[i].paint(g, time);
                }
            }
            if (this.flashBlack) {
                g.fillRect(0, 0, 240, 320);
            }
            this.flashWhite = false;
            this.flashBlack = false;
        }
        // Enemies of kind 30, 29 and 19 are drawn here, before the bullets and the top bar,
        // without the play-area clip. All other kinds are drawn later.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && enemies[i].isActive()
                    && (enemies[i].getKind() == 30 || enemies[i].getKind() == 29 || enemies[i].getKind() == 19)) {
                enemies[i].paint(g, time);
            }
        }
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i] != null && bullets[i].isActive()) {
                bullets[i].paint(g, time);
            }
        }
        // Draw UI (top bar)
        GameScene.drawTopBar(g, 0, 0, 240, this.uiSprites.getHeight(0, 0) - 6);
        // Frame 31 is anchored at the right screen edge.
        this.uiSprites.paint(g, 31, time, 240, 0, true);
        int digitWidth = this.uiSprites.getWidth(8, 0);
        int levelWidth = this.uiSprites.getWidth(28, 0) + (digitWidth << 1) + 2;
        int counterDigitWidth = this.uiSprites.getWidth(18, 0);
        int counterWidth = this.uiSprites.getWidth(7, 0) + counterDigitWidth * 5;
        int capWidth = this.uiSprites.getWidth(33, 0);
        // The HP/MP bar gets whatever width is left after the level box (icon, two digits and 2
        // px), the counter box (label and five digits) and the cap.
        int barLength = 240 - levelWidth - counterWidth - capWidth;
        GameCore.drawBar(g, this.uiSprites, 32, 0, 0, barLength, true);
        SpriteFrame hpFrame = this.uiSprites.getFrame(32, 0L, true, 0);
        SpriteFrame mpFrame = this.uiSprites.getFrame(32, 0L, true, 1);
        // The fills are proportional: 50 of 200 HP on a 120 px bar gives 30 px. MP is always
        // scaled out of 100.
        int hpWidth = getHero().getHp() * barLength / getHero().getMaxHp();
        g.setColor(16776960);
        g.fillRect(hpFrame.x, hpFrame.y,
                hpWidth, hpFrame.height);
        int mpWidth = getHero().getMp() * barLength / 100;
        g.setColor(255);
        g.fillRect(mpFrame.x, mpFrame.y, mpWidth,
                mpFrame.height);
        this.uiSprites.paint(g, 33, time, barLength, 0, true);
        int levelX = barLength + capWidth + 1 + this.uiSprites.getWidth(28, 0);
        getHero();
        // Shows the level plus one.
        GameCore.drawNumber(g, Hero.getLevel() + 1, levelX, 18 - (this.uiSprites.getHeight(8, 0) >> 1), 0,
                this.uiSprites, 8, true);
        int levelIconX = levelX - this.uiSprites.getWidth(28, 0);
        // Frame 29 replaces the level icon while the hero is in state 8.
        if (getHero().getState() == 8) {
            this.uiSprites.paint(g, 29, time, levelIconX, 18
                    - (this.uiSprites.getHeight(28, 0) >> 1), true);
        } else {
            this.uiSprites.paint(g, 28, time, levelIconX, 18
                    - (this.uiSprites.getHeight(28, 0) >> 1), true);
        }
        // The counters are right-aligned. HP potions sit on the lower row, next to frame 6, and MP
        // potions on the upper row, next to frame 7.
        int counterX = 240 - counterWidth;
        this.uiSprites.paint(g, 6, time, counterX, 18
                + ((18 - this.uiSprites.getHeight(6, 0)) >> 1) - 2, true);
        int counterDigitsX = 240 - counterDigitWidth * 5;
        getHero();
        GameCore.drawNumber(g, Hero.getHpPotions(), counterDigitsX,
                18 + ((18 - this.uiSprites.getHeight(18, 0)) >> 1) - 2, 0,
                this.uiSprites, 18, true);
        this.uiSprites.paint(g, 7, time, counterX,
                ((18 - this.uiSprites.getHeight(7, 0)) >> 1) + 2, true);
        getHero();
        GameCore.drawNumber(g, Hero.getMpPotions(), counterDigitsX,
                ((18 - this.uiSprites.getHeight(18, 0)) >> 1) + 2, 0,
                this.uiSprites, 18, true);
        // The hero is painted again here, above the UI and below the enemies and particles.
        getHero().paint(g, time);
        for (int i = 0; i < enemies.length; i++) {
            if ((enemies[i] != null) && (enemies[i].isActive())
                    && (enemies[i].getKind() != 30 && enemies[i].getKind() != 29 && enemies[i].getKind() != 19)) {
                // These enemies and the particles are clipped to the play area below y 36.
                g.setClip(0, 36, 240, 284);
                enemies[i].paint(g, time);
            }
        }
        for (int i = 0; i < particles.length; i++) {
            if ((particles[i] != null) && (particles[i].isActive())) {
                g.setClip(0, 36, 240, 284);
                particles[i].paint(g, time);
            }
        }
        // Combo counter
        int comboHits = getHero().getCombo();
        if (comboHits > 0) {
            int baseY = 36; // Anchor Y (top edge)
            int fullWidth = hits.getWidth(0, 0);
            // Time since the combo's stored time. It drives both the slide-in and the digit
            // animation.
            long elapsed = time - getHero().getComboTime();
            int drawWidth = fullWidth;
            if (getHero().getCombo() == 1) {
                // On the first hit, the label slides in over 200 ms. For example, a 60 px label at
                // elapsed 100 is drawn at 30 px.
                drawWidth = (elapsed > 200L) ? fullWidth
                        : (int) (fullWidth * elapsed / 200L);
            }

            g.setClip(0, 36, 240, 284);
            hits.paint(g, 0, time, drawWidth, 36, true);

            // The digit positions come from frames 5 (units) and 4 (tens) of the label, shifted
            // right by the label's current width.
            SpriteFrame unitsFrame = hits.getFrame(0, 0L, true, 5);
            int unitsX = drawWidth + unitsFrame.x + (unitsFrame.width >> 1);
            int unitsY = baseY + unitsFrame.y + (unitsFrame.height >> 1);

            SpriteFrame tensFrame = hits.getFrame(0, 0L, true, 4);
            int tensX = tensFrame.x + drawWidth + (tensFrame.width >> 1);
            int tensY = baseY + tensFrame.y + (tensFrame.height >> 1);

            // For 27 hits, frame 8 draws the units and frame 3 the tens. Tens above 9 are capped,
            // so 123 shows 9 and 3.
            int digit = comboHits % 10;
            hits.paint(g, digit + 1, elapsed, unitsX, unitsY,
                    false);

            digit = comboHits / 10;
            if (digit > 0) {
                if (digit > 9) digit = 9;
                g.setClip(0, 36, 240, 284);
                hits.paint(g, digit + 1, elapsed, tensX, tensY,
                        false);
            }
        }
        // Dialog box
        if (this.inDialog) {
            // The dialog box sits at the top, over the UI bar. Frame 0 is the left part, frame 2
            // the right, and frame 0's origin sets the text area.
            g.setClip(0, 0, 240, 320);
            GameScene.drawTopBar(g, 0, 0, 240, this.kuang1Sprite
                    .getHeight(0, 0));
            this.kuang1Sprite.paint(g, 0, 0, 0, 0, true);
            this.kuang1Sprite.paint(g, 2, 0, 240
                    - this.kuang1Sprite.getWidth(2, 0), 0, true);
            SpriteFrame frame = this.kuang1Sprite.getFrame(0, 0L, false, 0);
            // Two wrapped lines are drawn, starting at lineOffset, so update's paging matches what
            // is shown.
            GameCore.textFont.drawWrapped(g, GameCore.strings[DialogData.scripts[this.stageIndex][this.lineIndex][1]]
                    .toCharArray(), this.wrappedLines, frame.x, frame.y
                    + 2, 240 - (frame.x << 1), 4, this.lineOffset, 2);
            frame = this.kuang1Sprite.getFrame(2, 0L, false, 0);
            this.kuang1Sprite.paint(g, 4, time, 240
                    - this.kuang1Sprite.getWidth(2, 0) + frame.x, 2 + frame.y, true);
            frame = this.kuang1Sprite.getFrame(3, 0L, false, 0);
            // In a script entry, [0] is the speaker's string index and [1] the text's. When [0]
            // equals 83, the name tag is drawn at the left under frame 0; otherwise it goes at the
            // right under frame 2.
            if (DialogData.scripts[this.stageIndex][this.lineIndex][0] == 83) {
                this.kuang1Sprite.paint(g, 3, 0, 0, this.kuang1Sprite
                        .getHeight(0, 0), false);
                GameCore.textFont.drawText(g,
                        GameCore.strings[DialogData.scripts[this.stageIndex][this.lineIndex][0]],
                        frame.x, this.kuang1Sprite.getHeight(0, 0) + frame.y + (GameCore.textFont.lineHeight / 2), frame.width, frame.height, 17);
            } else {
                this.kuang1Sprite.paint(g, 3, 0, 240 - this.kuang1Sprite.getWidth(3, 0), this.kuang1Sprite.getHeight(2, 0), false);
                GameCore.textFont.drawText(g, GameCore.strings[DialogData.scripts[this.stageIndex][this.lineIndex][0]], frame.x + 240 - this.kuang1Sprite.getWidth(3, 0), frame.y + this.kuang1Sprite.getHeight(2, 0) + (GameCore.textFont.lineHeight / 2), frame.width, frame.height, 17);
            }
        }
        // Undoes the shake translate so the next frame starts from the origin.
        if (this.shaking)
            g.translate(-shakeX, -shakeY);
    }

    public final boolean getShaking() {
        return this.shaking;
    }

    public final void setShaking(boolean shaking) {
        this.shaking = shaking;
    }

    public final boolean getBlackoutBg() {
        return this.blackoutBg;
    }

    public final void setBlackoutBg(boolean blackoutBg) {
        this.blackoutBg = blackoutBg;
    }

    /**
     * Disables every active enemy. It reads the static array, so the array must exist.
     */
    public static void resetEnemies() {
        for (int i = 0; i < GameScene.enemies.length; i++) {
            if ((GameScene.enemies[i] != null) && (GameScene.enemies[i].isActive())) {
                GameScene.enemies[i].setEnabled(false);
            }
        }
    }

    public final boolean getFlashWhite() {
        return flashWhite;
    }

    public final void setFlashWhite(boolean flashWhite) {
        this.flashWhite = flashWhite;
    }

    /**
     * Setting this below the target width lets the fill grow again, as long as barDone is false.
     */
    public final void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public final void setBarFrameWidth(int barFrameWidth) {
        this.barFrameWidth = barFrameWidth;
    }

    /**
     * Converts a whole-pixel position to the fixed-point form that scrollX is stored in.
     */
    private void resetScroll(int scrollX) {
        this.scrollX = MathUtil.toFixed(scrollX);
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * Reports phase 0 while scrolling is stopped, whatever phase was stored.
     */
    public final int getPhase() {
        if (this.scrollStopped) {
            return 0;
        }
        return this.phase;
    }

    /**
     * The speed is in fixed-point units, added on each painted frame.
     */
    public final void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public final void setScrollStopped(boolean scrollStopped) {
        this.scrollStopped = scrollStopped;
    }

    public final boolean getScrollStopped() {
        return this.scrollStopped;
    }

    public final long getNow() {
        return this.now;
    }

    public final void setFlashBlack(boolean flashBlack) {
        this.flashBlack = flashBlack;
    }

    public final boolean getFlashBlack() {
        return this.flashBlack;
    }

    public final void setPendingExit(boolean pendingExit) {
        this.pendingExit = pendingExit;
    }

    /**
     * A linear, case-sensitive search of the stage's asset list.
     */
    private static boolean containsAsset(int stage, String name) {
        for (int i = 0; i < LevelConfig.stageAssets[stage].length; i++)
            if (name.equals(LevelConfig.stageAssets[stage][i]))
                return true;
        return false;
    }

    public final void startStage(int stage, long time) {
        this.setDialog(true, time);
        this.stageIndex = stage;
        this.lineIndex = 0;
        SpriteFrame frame = this.kuang1Sprite.getFrame(0, 0L, false, 0);
        this.wrappedLines = GameCore.wrapFont.wrap(
                GameCore.strings[DialogData.scripts[this.stageIndex][this.lineIndex][1]].toCharArray(),
                240 - (frame.x << 1));
        this.lineOffset = 0;
    }

    /**
     * Opening and closing both disable every active enemy. They differ only in whether the hero is
     * paused or resumed at the given time.
     */
    private void setDialog(boolean inDialog, long time) {
        this.inDialog = inDialog;
        if (this.inDialog) {
            GameScene.resetEnemies();
            this.getHero();
            Hero.setPaused(true, time);
        } else {
            GameScene.resetEnemies();
            getHero();
            Hero.setPaused(false, time);
        }
    }

    public final boolean isInDialog() {
        return this.inDialog;
    }

}
