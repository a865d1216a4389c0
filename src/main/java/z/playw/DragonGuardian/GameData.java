package z.playw.DragonGuardian;

/**
 * Tables of the battle.
 */
public final class GameData
{
    /**
     * Boss bar layers, from the colour of the first third of the boss's HP to the last.
     */
    public static final int[] bossColors = {0xE03020, 0xE0B020, 0x30C040};
    /**
     * Per stage, the optional sprite files BattleScene.loadAssets loads for it.
     */
    public static final String[][] stageAssets = {
        {"enemy01.aej", "enemy02.aej", "boss1.aej"},
        {"enemy03.aej", "enemy04.aej", "enemy04_1.aej", "boss2.aej"},
        {"enemy05.aej", "enemy06.aej", "boss3.aej"},
        {"enemy07.aej", "enemy08.aej", "Stone.aej", "boss4.aej"},
        {"enemy09.aej", "enemy10.aej", "boss5.aej"},
        {"enemy01.aej", "enemy03.aej", "enemy12.aej", "boss6.aej"},
        {"enemy09.aej", "enemy10.aej", "enemy12.aej", "boss7.aej"}};
    /**
     * Per enemy type: sprite (an index of Enemy.sprites), max HP, damage, speed in pixels per
     * update, gold, experience, kind (0 walks up and strikes, 1 boss, 2 shoots). Types 20 to 30 are
     * stronger kin of types 0 to 10.
     */
    public static final int[][] enemies = {
        {0, 20, 5, 2, 5, 20, 0},
        {1, 30, 6, 2, 6, 25, 0},
        {2, 30, 7, 2, 7, 30, 0},
        {3, 40, 8, 2, 8, 35, 0},
        {4, 40, 8, 3, 8, 35, 0},
        {5, 30, 8, 2, 10, 40, 2},
        {6, 50, 9, 2, 10, 40, 0},
        {7, 50, 10, 2, 12, 45, 0},
        {8, 60, 10, 2, 12, 45, 0},
        {9, 60, 11, 3, 14, 50, 0},
        {10, 70, 12, 2, 14, 50, 0},
        {11, 80, 12, 3, 16, 55, 0},
        {12, 150, 10, 1, 50, 100, 1},
        {13, 180, 12, 1, 60, 120, 1},
        {14, 210, 14, 1, 70, 140, 1},
        {15, 240, 16, 1, 80, 160, 1},
        {16, 270, 18, 1, 90, 180, 1},
        {17, 300, 20, 1, 100, 200, 1},
        {18, 360, 22, 1, 150, 300, 1},
        {19, 40, 15, 1, 5, 20, 0},
        {0, 50, 10, 3, 10, 40, 0},
        {1, 60, 11, 3, 11, 45, 0},
        {2, 60, 12, 3, 12, 50, 0},
        {3, 70, 13, 3, 13, 55, 0},
        {4, 70, 13, 3, 13, 55, 0},
        {5, 60, 13, 3, 15, 60, 0},
        {6, 80, 14, 3, 15, 60, 0},
        {7, 80, 15, 3, 16, 65, 0},
        {8, 90, 15, 3, 16, 65, 0},
        {9, 90, 16, 3, 18, 70, 0},
        {10, 100, 17, 3, 18, 70, 0}};
}
