package andersen.smsroulette;

public final class ScreenStates
{
    /**
     * True for every state that shows a screen: these are painted and ticked.
     */
    public static boolean showsScreen(int state)
    {
        return state >= 100 && state < 200;
    }
}
