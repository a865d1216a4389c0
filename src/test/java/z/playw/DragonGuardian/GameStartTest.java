/*
 * Runs in name order against the one emulated game. The first test checks that the start reaches
 * the stage 0 battle in story mode. The second checks that the pause menu's second item stops the
 * game and its MIDlet, and the third that a new Game clears stage 6 and stops after the result.
 */
package z.playw.DragonGuardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * In name order: the first test sees the game as it started, the second ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStartTest
{
    @Test
    public void aStartsAndReachesTheBattleOfStageZero() throws Exception
    {
        final Game game = Emulator.start();
        assertEquals(3, game.state);
        assertEquals(0, Game.gameMode);
        assertTrue(BattleScene.actors[0] instanceof Hero);
        assertTrue(game.battle.isStoryMode());
    }

    @Test
    public void bExitsFromThePauseMenu() throws Exception
    {
        final Game game = Emulator.start();
        // Key code -7 leads to state 4; DOWN moves to the next item and FIRE picks it.
        Emulator.press(game, -7);
        assertEquals(4, game.state);
        Emulator.press(game, game.getKeyCode(Canvas.DOWN));
        Emulator.press(game, game.getKeyCode(Canvas.FIRE));
        assertFalse(game.running);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }

    @Test
    public void cEndsAfterTheLastStage() throws Exception
    {
        Emulator.start();
        // The previous test stopped the first game, so a new Game is built on whatever MIDlet is
        // current.
        final Game game = new Game(MIDletBridge.getCurrentMIDlet());
        Emulator.load(game, 6);
        Emulator.clearStage(game);
        assertEquals(8, game.state);
        assertEquals(1, Game.resultCode);
        Emulator.press(game, game.getKeyCode(Canvas.FIRE));
        assertFalse(game.running);
        // gameMode stays 6, so no later stage is loaded.
        assertEquals(6, Game.gameMode);
    }
}
