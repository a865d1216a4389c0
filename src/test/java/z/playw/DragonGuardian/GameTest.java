/*
 * Tests pausing, stage results, saving and loading on the shared emulated game, reading the saved
 * stage straight from the record store to compare it with what the game reports.
 */
package z.playw.DragonGuardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest
{
    private Game game;

    @Before
    public void start() throws Exception
    {
        this.game = Emulator.start();
    }

    private int fire()
    {
        return this.game.getKeyCode(Canvas.FIRE);
    }

    private static int savedStage() throws Exception
    {
        final RecordStore store = RecordStore.openRecordStore("save", false);
        // The saved stage is the first int of record 1 in the store named "save".
        final int stage = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        store.closeRecordStore();
        return stage;
    }

    @Test
    public void rightSoftKeyPausesAndSceneTimeStandsStillUntilContinue()
    {
        Emulator.load(this.game, 4);
        Emulator.press(this.game, -7);
        assertEquals(4, this.game.state);
        // Scene time is the clock minus timeOffset; it must stay fixed while paused, so timeOffset
        // grows along with the clock.
        final long sceneTime = Game.clock - this.game.timeOffset;
        Emulator.run(this.game, 1000L);
        assertEquals(sceneTime, Game.clock - this.game.timeOffset);
        // The release of the menu's key is dropped, so the hero does not attack.
        Emulator.press(this.game, fire());
        assertEquals(3, this.game.state);
        assertEquals(0, this.game.battle.getHero().getState());
        // Of the press's two updates only one counts as scene time, 40 ms, and the hero's state
        // stays at 0.
        assertEquals(sceneTime + 40L, Game.clock - this.game.timeOffset);
    }

    @Test
    public void clearedStageLeadsToTheResultAndContinueSavesAndLoadsTheNext() throws Exception
    {
        Emulator.load(this.game, 1);
        Emulator.clearStage(this.game);
        assertEquals(8, this.game.state);
        assertEquals(1, Game.resultCode);
        Emulator.press(this.game, fire());
        assertEquals(2, this.game.state);
        assertEquals(2, Game.gameMode);
        // After stage 1's result, continue saves stage 2 and loads it, ending in state 3 with a
        // hero in the first actor slot.
        assertEquals(2, savedStage());
        while (this.game.state == 2)
        {
            Emulator.run(this.game, 40L);
        }
        assertEquals(3, this.game.state);
        assertTrue(BattleScene.actors[0] instanceof Hero);
    }

    @Test
    public void levelEndOfStageFiveSavesAndCarriesHpAndMpIntoStageSix() throws Exception
    {
        Emulator.load(this.game, 5);
        this.game.battle.getHero().hp = 37;
        this.game.battle.getHero().mp = 42;
        Emulator.clearStage(this.game);
        // Clearing stage 5 goes straight from the battle to state 2, saving 5 and setting mode 6.
        assertEquals(5, savedStage());
        assertEquals(6, Game.gameMode);
        assertEquals(2, this.game.state);
        assertEquals(37, this.game.savedHp);
        final int mp = this.game.savedMp;
        // MP may grow while the stage is cleared, so it is only bounded here, but it must then
        // come through into stage 6 unchanged.
        assertTrue(mp >= 42 && mp < 100);
        while (this.game.state == 2)
        {
            Emulator.run(this.game, 40L);
        }
        assertEquals(37, this.game.battle.getHero().getHp());
        assertEquals(mp, this.game.battle.getHero().getMp());
    }

    @Test
    public void savedGameIsReadBackAtStart()
    {
        Game.gameMode = 3;
        Hero.level = 2;
        Hero.gold = 77;
        Hero.potions = 1;
        this.game.saveGame();
        Game.gameMode = 0;
        Hero.level = 0;
        Hero.gold = 0;
        Hero.potions = 3;
        // Right after construction, the new Game has restored the saved statics overwritten above
        // and is in state 2.
        final Game loaded = new Game(MIDletBridge.getCurrentMIDlet());
        assertEquals(3, Game.gameMode);
        assertEquals(2, Hero.getLevel());
        assertEquals(77, Hero.getGold());
        assertEquals(1, Hero.getPotions());
        assertEquals(2, loaded.state);
        assertFalse(loaded == this.game);
    }
}
