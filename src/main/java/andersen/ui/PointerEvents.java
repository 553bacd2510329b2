package andersen.ui;

/**
 * Touch input: type 0 press, 1 drag, 2 release. A press selects the selectable widget under it
 * and a release over the same widget activates it. A drag scrolls the window under the press
 * and, once it has moved a few pixels, cancels the press.
 */
public final class PointerEvents
{
    private static Widget pressed;
    private static Window dragged;
    private static int startY;
    private static int lastY;

    public static void dispatch(int type, int x, int y, Window root)
    {
        if (type == 0)
        {
            pressed = root.widgetAt(x, y, false);
            dragged = (Window)root.widgetAt(x, y, true);
            startY = y;
            if (pressed != null)
            {
                Widget.selected = pressed;
                Widget.focused = pressed;
            }
        }
        else if (type == 1)
        {
            if (dragged != null)
            {
                dragged.scrollBy(lastY - y);
            }
            if (Math.abs(y - startY) > 8)
            {
                pressed = null;
                Widget.focused = null;
            }
        }
        else
        {
            Widget.focused = null;
            if (pressed != null && pressed == root.widgetAt(x, y, false))
            {
                pressed.activate();
            }
            pressed = null;
            dragged = null;
        }
        lastY = y;
        root.invalidate();
    }
}
