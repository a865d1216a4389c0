package z.playw.DragonGuardian;

import javax.microedition.lcdui.Graphics;

/**
 * The player, BattleScene.actors[0]. Level, experience, gold and potions are static: they go on
 * from stage to stage and into the saved game. States: 0 stands, 1 walks, 2 attacks, 3 casts
 * magic, 8 hurt (no input and no further hurt for a while), 9 dead.
 */
public final class Hero extends Actor
{
    public static int heroType;
    public static int magicType;
    static int level;
    static int exp;
    static int gold;
    static int potions = 3;
    private static boolean paused;
    int mp;
    private int state;
    private long stateTime;
    private long mpTime;
    /**
     * The attack or magic of the current state has landed.
     */
    private boolean struck;
    private boolean facingLeft;
    private int hitCount;
    private long lastHitTime;
    private BattleScene scene;

    /**
     * Game.heroTable columns: max HP, attack, walk speed, attack gained a level, magic damage,
     * magic cost, potion heal, experience a level takes per level number, weapon file number.
     */
    private static int stat(final int column)
    {
        return Game.heroTable[heroType][column];
    }

    /**
     * The held key moves the hero; the released one attacks (512), casts magic ('1', 32) or
     * drinks a potion ('3', 128). Input waits while the story pauses the hero and while an attack,
     * a cast or a hurt plays.
     */
    public static void handleKeys(final long time)
    {
        final Hero hero = (Hero) BattleScene.actors[0];
        if (paused || hero.state > 1)
        {
            return;
        }
        final int speed = stat(2);
        int state = 0;
        switch (BattleScene.keyCode)
        {
            case 256:
                hero.x = Math.max(hero.x - speed, 0);
                hero.facingLeft = true;
                state = 1;
                break;
            case 1024:
                hero.x = Math.min(hero.x + speed, 176);
                hero.facingLeft = false;
                state = 1;
                break;
            case 64:
                hero.y = Math.max(hero.y - speed, 90);
                state = 1;
                break;
            case 4096:
                hero.y = Math.min(hero.y + speed, 204);
                state = 1;
                break;
        }
        switch (BattleScene.keyMask)
        {
            case 512:
                state = 2;
                break;
            case 32:
                if (hero.mp >= stat(5))
                {
                    hero.mp -= stat(5);
                    state = 3;
                }
                break;
            case 128:
                if (potions > 0)
                {
                    --potions;
                    hero.hp = Math.min(hero.hp + stat(6), hero.maxHp);
                }
                break;
        }
        hero.setState(state, time);
    }

    public static void setPaused(final boolean paused, final long time)
    {
        Hero.paused = paused;
    }

    static boolean isPaused()
    {
        return paused;
    }

    public static int getLevel()
    {
        return level;
    }

    public static int getPotions()
    {
        return potions;
    }

    public static int getGold()
    {
        return gold;
    }

    public final int getMp()
    {
        return this.mp;
    }

    public final int getState()
    {
        return this.state;
    }

    public final int getHitCount()
    {
        return this.hitCount;
    }

    public final long getLastHitTime()
    {
        return this.lastHitTime;
    }

    /**
     * Sequences: 0 stand, 1 walk, 2 attack, 3 cast, 4 hurt, 5 dead; standing and walking loop.
     */
    private void setState(final int state, final long time)
    {
        if (this.state != state)
        {
            this.state = state;
            this.stateTime = time;
            this.struck = false;
            play(state < 8 ? state : state - 4, state < 2, time);
        }
    }

    /**
     * At the start of the stage, with full HP and MP.
     */
    public final void reset(final long time, final int faction)
    {
        this.maxHp = stat(0);
        this.mp = 100;
        this.mpTime = time;
        this.x = 30;
        this.y = 150;
        this.state = 0;
        this.facingLeft = false;
        this.hitCount = 0;
        super.reset(time, faction);
    }

    /**
     * MP refills by 1 each half second; an attack or a cast ends with its sequence, a hurt after
     * 600 ms.
     */
    public final void update(final long time, final Actor[] actors, final BattleScene scene)
    {
        this.scene = scene;
        if (time - this.mpTime >= 500)
        {
            this.mpTime = time;
            if (this.mp < 100)
            {
                ++this.mp;
            }
        }
        if ((this.state == 2 || this.state == 3) && isPlayed(time) || this.state == 8 && time - this.stateTime >= 600)
        {
            setState(0, time);
        }
    }

    /**
     * Lands the attack, once, on the enemies in front within 32 pixels, or the magic on every
     * enemy with its effect and a white flash. Each enemy hit counts into the combo, which lapses
     * 1.5 s after its last hit.
     */
    public final void updateHits(final long time, final Actor[] actors)
    {
        if ((this.state == 2 || this.state == 3) && !this.struck)
        {
            this.struck = true;
            if (this.state == 3)
            {
                final Actor effect = new Actor();
                effect.setAnimation(magicType == 1 ? this.scene.xue : magicType == 3 ? this.scene.thunder : this.scene.mofa);
                effect.x = this.x;
                effect.y = this.y;
                effect.reset(time, 0);
                effect.play(0, false, time);
                Actor.add(BattleScene.effects, effect);
                this.scene.setWhiteFlash(true);
            }
            final Actor[] enemies = BattleScene.getEnemies();
            for (int i = 0; i < enemies.length; ++i)
            {
                final Actor enemy = enemies[i];
                if (enemy != null && enemy.isActive() && (this.state == 3 || enemy.isNear(this, 32) && enemy.x < this.x == this.facingLeft))
                {
                    ((Enemy) enemy).hurt(this.state == 3 ? stat(4) : stat(1) + level * stat(3), time, this);
                    ++this.hitCount;
                    this.lastHitTime = time;
                }
            }
        }
        if (this.hitCount > 0 && time - this.lastHitTime > 1500)
        {
            this.hitCount = 0;
        }
    }

    /**
     * A hurt hero is invincible until it stands again; at 0 HP it dies and the battle is lost.
     */
    final void hurt(final int damage, final long time)
    {
        if (this.state >= 8)
        {
            return;
        }
        this.hp -= damage;
        if (this.hp > 0)
        {
            setState(8, time);
            return;
        }
        this.hp = 0;
        setState(9, time);
        Game.battleState = 0;
    }

    /**
     * Gold and experience of a kill; each level takes its number times heroTable column 7.
     */
    final void reward(final int goldGain, final int expGain)
    {
        gold += goldGain;
        exp += expGain;
        while (exp >= (level + 1) * stat(7))
        {
            exp -= (level + 1) * stat(7);
            ++level;
        }
    }

    public final void draw(final Graphics g, final long time)
    {
        this.scene.heroShadow.draw(g, 0, 0, this.x, this.y, true);
        super.draw(g, time);
        if (this.state == 2)
        {
            this.scene.heroWeapon.draw(g, this.facingLeft ? 1 : 0, time - this.stateTime, this.x, this.y, false);
        }
    }
}
