package z.playw.DragonGuardian;

import javax.microedition.lcdui.Graphics;

import z.playw.engine.graphics.Animation;

/**
 * An enemy or a boss, of a type of GameData.enemies. It walks up to the hero and strikes it in
 * reach, once a second; the shooting kind keeps its distance and fires shots into
 * BattleScene.bullets instead. The boss enters with a blackout, then shakes the screen, while
 * bossStage counts 0, 1, 2 from bossTime.
 */
public final class Enemy extends Actor
{
    public static Enemy boss;
    public static long bossTime;
    public static int bossStage;
    private BattleScene scene;
    private long attackTime;

    /**
     * The sprites GameData.enemies names by index.
     */
    private static Animation[] sprites(final BattleScene s)
    {
        return new Animation[] {s.enemy01, s.enemy02, s.enemy03, s.enemy04, s.enemy04Alt, s.enemy05, s.enemy06, s.enemy07, s.enemy08, s.enemy09, s.enemy10, s.enemy12, s.boss1, s.boss2, s.boss3, s.boss4, s.boss5, s.boss6, s.boss7, s.stone};
    }

    private int stat(final int column)
    {
        return GameData.enemies[this.type][column];
    }

    /**
     * A boss opens the boss bar.
     */
    final void spawn(final int type, final int x, final int y, final long time, final BattleScene scene)
    {
        this.type = type;
        this.x = x;
        this.y = y;
        this.scene = scene;
        this.animation = sprites(scene)[stat(0)];
        this.maxHp = stat(1);
        this.damage = stat(2);
        reset(time, 1);
        if (stat(6) == 1)
        {
            boss = this;
            bossTime = time;
            bossStage = 0;
            scene.setBarWidth(0);
            scene.setBarFrameWidth(0);
            scene.barFull = false;
        }
    }

    public final void update(final long time, final Actor[] actors, final BattleScene scene)
    {
        if (this == boss && bossStage < 2)
        {
            if (time - bossTime >= 800)
            {
                bossTime = time;
                ++bossStage;
            }
            scene.setBlackout(bossStage == 0);
            scene.setShaking(bossStage == 1);
            return;
        }
        if (Hero.isPaused())
        {
            return;
        }
        final Hero hero = (Hero) actors[0];
        final int speed = stat(3);
        final int dx = hero.x - this.x;
        this.y += Math.max(-speed, Math.min(speed, hero.y - this.y));
        if (isPlayed(time))
        {
            play(0, true, time);
        }
        if (stat(6) == 2)
        {
            if (time - this.attackTime >= 1500)
            {
                this.attackTime = time;
                final Actor shot = new Actor();
                shot.setAnimation(scene.bulletSprite);
                shot.x = this.x;
                shot.y = this.y;
                shot.speedX = dx < 0 ? -4 : 4;
                shot.damage = this.damage;
                shot.reset(time, 1);
                Actor.add(BattleScene.bullets, shot);
            }
        }
        else if (Math.abs(dx) > 20)
        {
            this.x += dx > 0 ? Math.min(speed, dx - 20) : Math.max(-speed, dx + 20);
        }
        else if (hero.isNear(this, 20) && time - this.attackTime >= 1000)
        {
            this.attackTime = time;
            play(1, false, time);
            hero.hurt(this.damage, time);
        }
    }

    /**
     * The enemy hit is the one highlighted. At 0 HP it ends and rewards the hero; a boss's end
     * flashes the screen.
     */
    final void hurt(final int damage, final long time, final Hero hero)
    {
        this.hp -= damage;
        BattleScene.clearEnemyHighlights();
        this.highlighted = true;
        if (this.hp <= 0)
        {
            this.hp = 0;
            setActive(false);
            hero.reward(stat(4), stat(5));
            if (this == boss)
            {
                // A boss that falls during its entrance takes the entrance's effects with it.
                this.scene.setBlackout(false);
                this.scene.setShaking(false);
                this.scene.setFlashScreen(true);
            }
        }
    }

    /**
     * A highlighted enemy wears the kuang marker above its head.
     */
    public final void draw(final Graphics g, final long time)
    {
        super.draw(g, time);
        if (this.highlighted)
        {
            this.scene.kuang.draw(g, 0, 0, this.x, this.y - this.animation.getHeight(this.sequence, 0), true);
        }
    }
}
