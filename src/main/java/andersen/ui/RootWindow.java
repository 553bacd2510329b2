package andersen.ui;

import andersen.smsroulette.SMSRouletteCanvas;

/**
 * Holds the screen on view. Its own command, set after show, runs once the new screen has been
 * drawn, so that the screen is up while that work runs.
 */
public final class RootWindow extends Window
{
    public RootWindow(String name, int x, int y, int w, int h)
    {
        super(name, x, y, w, h, 2, 0, 0, 0);
    }

    /**
     * Replaces the screen on view; the first selectable widget of the new one is selected.
     */
    public final void show(Window screen, int x, int y)
    {
        children.removeAllElements();
        add(screen);
        setCommand(null, 0, 0, null);
        drawn = false;
        focused = null;
        selectFirst();
    }

    public final void tick()
    {
        super.tick();
        if (drawn && handler != null)
        {
            SMSRouletteCanvas target = handler;
            handler = null;
            target.onCommand(action, param, data);
        }
    }
}
