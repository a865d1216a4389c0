package z.playw.DragonGuardian;

import javax.microedition.lcdui.Graphics;

import z.playw.engine.graphics.Animation;

/**
 * Everything in BattleScene's pools. x is the centre and y the feet; faction 0 is the hero's side,
 * 1 the enemies'. A plain Actor is an effect or a shot: it moves by speedX, a shot with damage
 * hurts the hero it touches and ends, and so does anything whose sequence does not loop once the
 * sequence has played or that leaves the screen.
 */
public class Actor
{
    int x;
    int y;
    int speedX;
    int damage;
    int type;
    int hp;
    int maxHp;
    boolean highlighted;
    Animation animation;
    int sequence;
    private boolean loop;
    private long sequenceTime;
    private int faction;
    private boolean active;

    public final boolean isActive()
    {
        return this.active;
    }

    public final void setActive(final boolean active)
    {
        this.active = active;
    }

    public final int getFaction()
    {
        return this.faction;
    }

    public final void setFaction(final int faction)
    {
        this.faction = faction;
    }

    public final int getType()
    {
        return this.type;
    }

    public final void setAnimation(final Animation animation)
    {
        this.animation = animation;
    }

    public final void setHighlighted(final boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    public final int getHp()
    {
        return this.hp;
    }

    public final int getMaxHp()
    {
        return this.maxHp;
    }

    /**
     * Plays the sequence from time on; a sequence that does not loop stops on its last frame.
     */
    final void play(final int sequence, final boolean loop, final long time)
    {
        this.sequence = sequence;
        this.loop = loop;
        this.sequenceTime = time;
    }

    final boolean isPlayed(final long time)
    {
        return !this.loop && this.animation.isSequenceEnded(this.sequence, (int) (time - this.sequenceTime));
    }

    /**
     * Full HP, active, sequence 0 looping.
     */
    public void reset(final long time, final int faction)
    {
        this.faction = faction;
        this.hp = this.maxHp;
        this.active = true;
        play(0, true, time);
    }

    public void update(final long time, final Actor[] actors, final BattleScene scene)
    {
        this.x += this.speedX;
        if (this.damage > 0 && actors[0].isNear(this, 8))
        {
            ((Hero) actors[0]).hurt(this.damage, time);
            this.active = false;
        }
        if (this.x < -16 || this.x > 192 || isPlayed(time))
        {
            this.active = false;
        }
    }

    public void draw(final Graphics g, final long time)
    {
        this.animation.draw(g, this.sequence, time - this.sequenceTime, this.x, this.y, this.loop);
    }

    /**
     * True when other stands at most reach pixels to either side and 8 pixels up or down.
     */
    final boolean isNear(final Actor other, final int reach)
    {
        return Math.abs(other.x - this.x) <= reach && Math.abs(other.y - this.y) <= 8;
    }

    /**
     * Puts actor into the first empty or inactive slot of pool; returns the slot, -1 when full.
     */
    static int add(final Actor[] pool, final Actor actor)
    {
        for (int i = 0; i < pool.length; ++i)
        {
            if (pool[i] == null || !pool[i].active)
            {
                pool[i] = actor;
                return i;
            }
        }
        return -1;
    }
}
