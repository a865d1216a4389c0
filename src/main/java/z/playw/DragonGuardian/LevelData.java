package z.playw.DragonGuardian;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The stage script of lvN.dat: a short scroll speed (fixed-point, per rendered frame), a byte wave
 * count, then per wave a short delay in ms, a byte enemy count and per enemy a byte type and short
 * x and y. The boss comes in the last wave. Game.cellMap[wave][enemy] is -1 until that enemy has
 * spawned, then its slot in BattleScene.enemies.
 */
public final class LevelData
{
    private int scrollSpeed;
    private short[] delays;
    private short[][] spawns;
    /**
     * Scene time since when the field has been clear, -1 while enemies live.
     */
    private long clearTime;

    public final void load(final byte[] data)
    {
        try
        {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            this.scrollSpeed = in.readShort();
            final int waves = in.readByte();
            this.delays = new short[waves];
            this.spawns = new short[waves][];
            Game.cellMap = new int[waves][];
            for (int wave = 0; wave < waves; ++wave)
            {
                this.delays[wave] = in.readShort();
                final int count = in.readByte();
                this.spawns[wave] = new short[count * 3];
                Game.cellMap[wave] = new int[count];
                for (int i = 0; i < count; ++i)
                {
                    this.spawns[wave][i * 3] = in.readByte();
                    this.spawns[wave][i * 3 + 1] = in.readShort();
                    this.spawns[wave][i * 3 + 2] = in.readShort();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        this.clearTime = -1L;
    }

    public final void clear()
    {
        this.delays = null;
        this.spawns = null;
    }

    /**
     * While enemies live the scroll stops. Once the field is clear it scrolls, and the next wave
     * spawns its delay after that; with no wave left the level ends.
     */
    public final void update(final long timeNow, final long sceneTime, final Actor[] actors, final BattleScene scene)
    {
        final Actor[] enemies = BattleScene.getEnemies();
        for (int i = 0; i < enemies.length; ++i)
        {
            if (enemies[i] != null && enemies[i].isActive())
            {
                scene.setScrollStopped(true);
                this.clearTime = -1L;
                return;
            }
        }
        scene.setScrollStopped(false);
        scene.setScrollSpeed(this.scrollSpeed);
        int wave = 0;
        while (wave < this.delays.length && Game.cellMap[wave][0] != -1)
        {
            ++wave;
        }
        if (wave == this.delays.length)
        {
            scene.setLevelEnding(true);
            return;
        }
        if (this.clearTime < 0L)
        {
            this.clearTime = sceneTime;
        }
        if (sceneTime - this.clearTime >= this.delays[wave])
        {
            for (int i = 0; i < Game.cellMap[wave].length; ++i)
            {
                final Enemy enemy = new Enemy();
                enemy.spawn(this.spawns[wave][i * 3], this.spawns[wave][i * 3 + 1], this.spawns[wave][i * 3 + 2], sceneTime, scene);
                Game.cellMap[wave][i] = Actor.add(enemies, enemy);
            }
        }
    }
}
