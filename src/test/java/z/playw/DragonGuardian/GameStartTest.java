package z.playw.DragonGuardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameStartTest
{
    @Test
    public void startsAndReachesTheBattleOfStageZero() throws Exception
    {
        final Game game = Emulator.start();
        assertEquals(3, game.state);
        assertEquals(0, Game.gameMode);
        assertTrue(BattleScene.actors[0] instanceof Hero);
        assertTrue(game.battle.isStoryMode());
    }
}
