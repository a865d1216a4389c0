/*
 * Drives stage 4 by stepping the shared game and checks movement, attacks, magic, potions, enemy
 * hits, wave rewards, the boss sequence, the story and the HP bar. Some checks go through state
 * getters and others through pixels painted into a 176x208 image. Before reloading the stage, each
 * test resets the hero's static level, experience and gold, because the emulated game and its
 * statics outlive a test.
 */
package z.playw.DragonGuardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Stage 4 has no story; its first wave is one enemy of type 9 (60 HP, 11 damage, 14 gold, 50
 * experience) after 800 ms. The hero starts at level 0 with 60 of the 100 experience it needs.
 */
public class BattleTest
{
    private Game game;
    private Hero hero;

    @Before
    public void load() throws Exception
    {
        this.game = Emulator.start();
        Hero.level = 0;
        Hero.exp = 60;
        Hero.gold = 0;
        Emulator.load(this.game, 4);
        // The hero object comes from the battle just loaded, so it is fetched again after every
        // load.
        this.hero = this.game.battle.getHero();
    }

    private Actor firstEnemy()
    {
        // 900 ms is past the 800 ms delay before the first wave.
        Emulator.run(this.game, 900L);
        return BattleScene.enemies[Game.cellMap[0][0]];
    }

    private void standBefore(final Actor enemy, final int distance)
    {
        this.hero.x = enemy.x - distance;
        this.hero.y = enemy.y;
    }

    private int[] row(final int y)
    {
        final Image image = Image.createImage(176, 208);
        this.game.paint(image.getGraphics());
        final int[] row = new int[176];
        image.getRGB(row, 0, 176, 0, y, 176, 1);
        return row;
    }

    @Test
    public void holdingRightMovesTheHeroRight()
    {
        final int x = this.hero.x;
        this.game.keyPressed('6');
        Emulator.run(this.game, 200L);
        this.game.keyReleased('6');
        // 200 ms is five 40 ms updates; in that time the hero ends 15 to the right and is in state
        // 1 while it moves.
        assertEquals(x + 15, this.hero.x);
        assertEquals(1, this.hero.getState());
        // Letting go of the direction stops the hero while a key that does not move it is held.
        this.game.keyPressed('1');
        this.game.keyPressed('6');
        this.game.keyReleased('6');
        Emulator.run(this.game, 200L);
        assertEquals(x + 15, this.hero.x);
    }

    @Test
    public void fireReleaseLandsAHitOnlyInReachAndTheCountLapses()
    {
        final Actor enemy = firstEnemy();
        // This press comes before the hero is in reach, so the enemy loses no HP and no hit is
        // counted.
        Emulator.press(this.game, '5');
        assertEquals(60, enemy.getHp());
        assertEquals(0, this.hero.getHitCount());
        Emulator.run(this.game, 400L);
        // In the hero's reach of 32 but not yet in the enemy's of 20.
        standBefore(enemy, 30);
        Emulator.press(this.game, '5');
        // The release in reach takes 15 of the enemy's 60 HP and counts one hit.
        assertEquals(45, enemy.getHp());
        assertEquals(1, this.hero.getHitCount());
        assertTrue(enemy.highlighted);
        // After 1600 ms without another hit, the count falls back to 0.
        Emulator.run(this.game, 1600L);
        assertEquals(0, this.hero.getHitCount());
    }

    @Test
    public void magicNeedsMpAndAPotionNeedsAPotion()
    {
        final Actor enemy = firstEnemy();
        this.hero.mp = 10;
        // With 10 MP the spell does not go off: the enemy keeps 60 HP and no effect is created.
        Emulator.press(this.game, '1');
        assertEquals(60, enemy.getHp());
        assertNull(BattleScene.effects[0]);
        this.hero.mp = 100;
        Emulator.press(this.game, '1');
        // With 100 MP the spell costs 30 and deals 20, which leaves the enemy at 40.
        assertEquals(70, this.hero.getMp());
        assertEquals(40, enemy.getHp());
        assertTrue(BattleScene.effects[0].isActive());
        Emulator.run(this.game, 600L);
        this.hero.hp = 50;
        Hero.potions = 0;
        // With no potions the key leaves HP at 50; with one potion it restores 40, up to 90, and
        // uses the potion up.
        Emulator.press(this.game, '3');
        assertEquals(50, this.hero.getHp());
        Hero.potions = 1;
        Emulator.press(this.game, '3');
        assertEquals(90, this.hero.getHp());
        assertEquals(0, Hero.getPotions());
    }

    @Test
    public void enemyInReachHurtsTheHeroAndItsDeathEndsInAGameOver()
    {
        final Actor enemy = firstEnemy();
        // At 20 the hero is inside the enemy's reach, so within two updates it takes a hit and
        // goes into state 8.
        standBefore(enemy, 20);
        Emulator.run(this.game, 80L);
        assertEquals(89, this.hero.getHp());
        assertEquals(8, this.hero.getState());
        this.hero.hp = 5;
        Emulator.run(this.game, 1000L);
        // At 5 HP the hero falls within a second, giving state 8 with resultCode 0; FIRE then goes
        // back to state 2 on the same stage 4.
        assertEquals(8, this.game.state);
        assertEquals(0, Game.resultCode);
        Emulator.press(this.game, this.game.getKeyCode(Canvas.FIRE));
        assertEquals(2, this.game.state);
        assertEquals(4, Game.gameMode);
    }

    @Test
    public void waveStopsTheScrollAndItsDefeatRewardsAndLetsTheScriptGoOn()
    {
        Emulator.run(this.game, 400L);
        assertFalse(this.game.battle.isScrollStopped());
        firstEnemy();
        assertTrue(this.game.battle.isScrollStopped());
        // While the first wave fights, the second wave's first entry in cellMap is still -1.
        assertEquals(-1, Game.cellMap[1][0]);
        Emulator.defeatEnemies(this.game);
        // The enemy pays 14 gold, and 60 + 50 = 110 experience passes the 100 needed, so level 0
        // becomes 1.
        assertEquals(14, Hero.getGold());
        assertEquals(1, Hero.getLevel());
        Emulator.run(this.game, 40L);
        assertFalse(this.game.battle.isScrollStopped());
        Emulator.run(this.game, 1500L);
        assertTrue(BattleScene.enemies[Game.cellMap[1][0]].isActive());
        assertTrue(BattleScene.enemies[Game.cellMap[1][1]].isActive());
    }

    @Test
    public void bossEntersOpensTheBarAndItsDefeatEndsTheLevel()
    {
        // Each pass clears the living enemies and steps once, until the boss has appeared.
        while (Enemy.boss == null)
        {
            Emulator.defeatEnemies(this.game);
            Emulator.run(this.game, 40L);
        }
        assertTrue(this.game.battle.isBlackout());
        Emulator.run(this.game, 800L);
        assertTrue(this.game.battle.isShaking());
        Emulator.run(this.game, 800L);
        assertFalse(this.game.battle.isBlackout() || this.game.battle.isShaking());
        // This loop only paints, with no updates; 32 paints are enough for the bar to be full.
        for (int i = 0; i < 32; ++i)
        {
            row(0);
        }
        assertTrue(this.game.battle.barFull);
        assertEquals(GameData.bossColors[2] | 0xFF000000, row(185)[20]);
        Emulator.defeatEnemies(this.game);
        assertTrue(this.game.battle.isFlashScreen());
        Emulator.run(this.game, 40L);
        // Beating the boss flashes the screen, and one update later the battle ends with
        // resultCode 1.
        assertEquals(8, this.game.state);
        assertEquals(1, Game.resultCode);
    }

    @Test
    public void storyShowsItsLinesUntilFireStepsPastThemThenTheHeroMoves()
    {
        Emulator.load(this.game, 0);
        this.hero = this.game.battle.getHero();
        assertTrue(this.game.battle.isStoryMode());
        // While the story is shown, pixel (100, 2) has this colour, and after the story it does
        // not.
        assertEquals(0xFFFFEECC, row(2)[100]);
        this.game.keyPressed('6');
        Emulator.run(this.game, 200L);
        this.game.keyReleased('6');
        // The hero can still walk during the story: 200 ms of holding right takes it to x 30.
        assertEquals(30, this.hero.x);
        int releases = 0;
        while (this.game.battle.isStoryMode())
        {
            Emulator.press(this.game, '5');
            ++releases;
        }
        // Each pass presses and releases fire once, and leaving the story takes at least three
        // passes.
        assertTrue(releases >= 3);
        assertFalse(row(2)[100] == 0xFFFFEECC);
        this.game.keyPressed('6');
        Emulator.run(this.game, 200L);
        assertTrue(this.hero.x > 30);
    }

    @Test
    public void hpFillIsDrawnInProportionToHp()
    {
        // Yellow pixels on row 9 count the fill; half HP must give twice the quarter-HP count,
        // within one pixel, and a quarter count above 10 keeps an empty bar from passing.
        this.hero.hp = this.hero.getMaxHp() / 2;
        final int half = countYellow(row(9));
        this.hero.hp = this.hero.getMaxHp() / 4;
        final int quarter = countYellow(row(9));
        assertTrue(quarter > 10);
        assertEquals(half, 2 * quarter, 1);
    }

    private static int countYellow(final int[] row)
    {
        int count = 0;
        for (int i = 0; i < row.length; ++i)
        {
            count += row[i] == 0xFFFFFF00 ? 1 : 0;
        }
        return count;
    }
}
