package z.playw.DragonGuardian;

/**
 * The story told at the start of a stage.
 */
public final class Dialogs
{
    /**
     * scripts[stage][line] = {speaker, text}, both indexes of Game.strings. Speaker 83 is the hero.
     * An empty script shows no story.
     */
    public static final int[][][] scripts = {
        {{83, 10}, {80, 11}, {83, 12}},
        {{81, 13}, {83, 14}},
        {},
        {{82, 15}, {83, 16}},
        {},
        {{80, 17}, {83, 18}},
        {{81, 19}, {83, 20}, {81, 21}}};
}
