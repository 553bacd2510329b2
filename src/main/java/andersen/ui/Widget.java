package andersen.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import andersen.smsroulette.SMSRouletteCanvas;

/**
 * A rectangle on screen that may be selected, bound to a soft key, timed and activated. Its
 * position is kept relative to its parent window; getX and getY give screen coordinates.
 * One widget tree is shown at a time, so the selection, the pressed widget and the redraw
 * flag are shared.
 */
public class Widget
{
    static Widget selected;
    static Widget focused;
    private static boolean dirty = true;
    static boolean drawn;
    private static int originX;
    private static int originY;

    private String id;
    int x;
    int y;
    private int width;
    private int height;
    Window parent;
    boolean visible = true;
    private boolean selectable;
    private int softKey;
    private boolean timed;
    private long when;
    SMSRouletteCanvas handler;
    int action;
    int param;
    Object data;

    public Widget(String name, int x, int y, int w, int h)
    {
        this.id = name;
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public final String getId()
    {
        return id;
    }

    public final int getX()
    {
        return parent == null ? originX + x : parent.getX() + x;
    }

    public final int getY()
    {
        return parent == null ? originY + y : parent.getY() - parent.scrollY + y;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final void setWidth(int w)
    {
        width = w;
        resized();
    }

    public final void setHeight(int h)
    {
        height = h;
        resized();
    }

    private void resized()
    {
        if (parent != null)
        {
            parent.relayout();
        }
        invalidate();
    }

    /**
     * True when the widget is shown and lies at least partly inside the canvas's clip.
     */
    public final boolean isVisible(CanvasWrapper canvas)
    {
        Graphics g = canvas.graphics;
        int left = getX();
        int top = getY();
        return visible && left < g.getClipX() + g.getClipWidth() && left + width > g.getClipX()
            && top < g.getClipY() + g.getClipHeight() && top + height > g.getClipY();
    }

    final boolean contains(int px, int py)
    {
        return visible && px >= getX() && px < getX() + width && py >= getY() && py < getY() + height;
    }

    public final boolean isSelected()
    {
        return this == selected;
    }

    public final boolean isFocused()
    {
        return this == focused;
    }

    final boolean isSelectable()
    {
        return selectable;
    }

    public final void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public final void setVisible(boolean visible)
    {
        this.visible = visible;
        invalidate();
    }

    /**
     * Activating the widget calls handler.onCommand(action, param, data).
     */
    public final void setCommand(SMSRouletteCanvas handler, int action, int param, Object data)
    {
        this.handler = handler;
        this.action = action;
        this.param = param;
        this.data = data;
    }

    /**
     * The soft key (-6 left, -7 right) that activates the widget wherever it is on the screen.
     */
    public final void setSoftKey(int keyCode)
    {
        softKey = keyCode;
    }

    final int getSoftKey()
    {
        return softKey;
    }

    /**
     * A timed widget activates itself once, on the first tick at or after the given time.
     */
    public final void setTimed(boolean timed, long when)
    {
        this.timed = timed;
        this.when = when;
    }

    /**
     * Fire (8 or 1000) activates the selected widget. Returns true when the key was used.
     */
    public boolean handleKey(int type, int code)
    {
        if (type == 0 && isSelected() && (code == Canvas.FIRE || code == 1000))
        {
            activate();
            return true;
        }
        return false;
    }

    public void activate()
    {
        if (handler != null)
        {
            handler.onCommand(action, param, data);
        }
    }

    public void paint(CanvasWrapper canvas)
    {
    }

    public final void invalidate()
    {
        dirty = true;
    }

    public void tick()
    {
        if (timed && System.currentTimeMillis() >= when)
        {
            timed = false;
            activate();
        }
    }

    /**
     * Moves the whole widget tree on screen.
     */
    public static void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
        dirty = true;
    }

    /**
     * True when something changed since the last frame, which is then drawn.
     */
    public static boolean needsRepaint()
    {
        if (!dirty)
        {
            return false;
        }
        dirty = false;
        return true;
    }

    /**
     * Ends a frame: the screen shown last is now on view.
     */
    public static void endFrame()
    {
        drawn = true;
    }
}
