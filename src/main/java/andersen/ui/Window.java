package andersen.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A widget that lays out its children in a row (direction 1) or a column (direction 2). Align 3
 * spreads them over the main axis; otherwise they are packed from the start, or centred along it
 * when center is 1, with gap pixels between them. Across the main axis each child is centred.
 * A column taller than the window scrolls.
 */
public class Window extends Widget
{
    Vector children = new Vector();
    private int direction;
    private int align;
    private int center;
    private int gap;
    private boolean background;
    private int backgroundColor;
    private Bitmap backgroundImage;
    private boolean border;
    private int borderColor;
    private int innerBorderColor;
    private int borderWidth;
    private boolean clipX;
    private boolean clipY;
    private boolean scrollable = true;
    int scrollY;
    private int contentHeight;

    public Window(String name, int x, int y, int w, int h, int direction, int align, int center, int gap)
    {
        super(name, x, y, w, h);
        this.direction = direction;
        this.align = align;
        this.center = center;
        this.gap = gap;
    }

    /**
     * The window lays itself out again after each add while it is scrollable.
     */
    public void add(Widget child)
    {
        children.addElement(child);
        child.parent = this;
        if (scrollable)
        {
            relayout();
        }
    }

    public final Widget find(String name)
    {
        for (int i = 0; i < children.size(); i++)
        {
            Widget child = (Widget)children.elementAt(i);
            if (name.equals(child.getId()))
            {
                return child;
            }
            if (child instanceof Window)
            {
                Widget found = ((Window)child).find(name);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    public final void setBackground(boolean background, int color)
    {
        this.background = background;
        backgroundColor = color;
    }

    /**
     * The picture is tiled over the window.
     */
    public final void setBackgroundImage(Bitmap picture, int mode)
    {
        backgroundImage = picture;
    }

    /**
     * A frame of the given width: its outer line in color, the lines inside it in innerColor.
     */
    public final void setBorder(boolean border, int color, int innerColor, int width)
    {
        this.border = border;
        borderColor = color;
        innerBorderColor = innerColor;
        borderWidth = width;
        relayout();
    }

    public final void setClipped(boolean clipX, boolean clipY)
    {
        this.clipX = clipX;
        this.clipY = clipY;
    }

    public final void setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
    }

    private int inset()
    {
        return border ? borderWidth : 0;
    }

    public final void relayout()
    {
        int inset = inset();
        int mainSize = (direction == 1 ? getWidth() : getHeight()) - 2 * inset;
        int crossSize = (direction == 1 ? getHeight() : getWidth()) - 2 * inset;
        int total = 0;
        int count = children.size();
        for (int i = 0; i < count; i++)
        {
            Widget child = (Widget)children.elementAt(i);
            total += direction == 1 ? child.getWidth() : child.getHeight();
        }
        int space = gap;
        int pos = inset;
        if (align == 3 && count > 1)
        {
            space = (mainSize - total) / (count - 1);
        }
        else if (center == 1 && mainSize > total + gap * (count - 1))
        {
            pos += (mainSize - total - gap * (count - 1)) / 2;
        }
        for (int i = 0; i < children.size(); i++)
        {
            Widget child = (Widget)children.elementAt(i);
            if (direction == 1)
            {
                child.x = pos;
                child.y = inset + (crossSize - child.getHeight()) / 2;
                pos += child.getWidth() + space;
            }
            else
            {
                child.x = inset + (crossSize - child.getWidth()) / 2;
                child.y = pos;
                pos += child.getHeight() + space;
            }
        }
        contentHeight = direction == 1 ? getHeight() : pos - space + inset;
        scrollBy(0);
        invalidate();
    }

    /**
     * Scrolls the column by dy pixels within its content. Returns false when it could not move.
     */
    final boolean scrollBy(int dy)
    {
        int old = scrollY;
        scrollY = Math.max(0, Math.min(scrollY + dy, contentHeight - getHeight()));
        invalidate();
        return scrollY != old;
    }

    final boolean canScroll()
    {
        return scrollable && contentHeight > getHeight();
    }

    public void paint(CanvasWrapper canvas)
    {
        if (!isVisible(canvas))
        {
            return;
        }
        Graphics g = canvas.graphics;
        int left = getX();
        int top = getY();
        int inset = inset();
        if (background)
        {
            g.setColor(backgroundColor & 0xFFFFFF);
            g.fillRect(left, top, getWidth(), getHeight());
        }
        canvas.drawBackground(backgroundImage, left, top, getWidth(), getHeight());
        int clipLeft = g.getClipX();
        int clipTop = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (clipX)
        {
            g.clipRect(left + inset, clipTop, getWidth() - 2 * inset, clipH);
        }
        if (clipY)
        {
            g.clipRect(g.getClipX(), top + inset, g.getClipWidth(), getHeight() - 2 * inset);
        }
        for (int i = 0; i < children.size(); i++)
        {
            ((Widget)children.elementAt(i)).paint(canvas);
        }
        g.setClip(clipLeft, clipTop, clipW, clipH);
        for (int i = 0; border && i < borderWidth; i++)
        {
            g.setColor((i == 0 ? borderColor : innerBorderColor) & 0xFFFFFF);
            g.drawRect(left + i, top + i, getWidth() - 1 - 2 * i, getHeight() - 1 - 2 * i);
        }
    }

    public void tick()
    {
        super.tick();
        for (int i = 0; i < children.size(); i++)
        {
            ((Widget)children.elementAt(i)).tick();
        }
    }

    public boolean handleKey(int type, int code)
    {
        for (int i = 0; i < children.size(); i++)
        {
            if (((Widget)children.elementAt(i)).handleKey(type, code))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A key event for the screen (type 0 press, 1 repeat, 2 release). A soft key activates the
     * widget bound to it; up (1) and down (6) move the selection and scroll; any other key goes
     * to the widgets, where the selected one acts on it.
     */
    public final void onKey(int type, int code)
    {
        if (type == 0)
        {
            Widget softKey = findSoftKey(code);
            if (softKey != null)
            {
                softKey.activate();
                return;
            }
        }
        if (type != 2 && (code == Canvas.UP || code == Canvas.DOWN))
        {
            moveSelection(code == Canvas.UP ? -1 : 1);
            return;
        }
        handleKey(type, code);
    }

    private Widget findSoftKey(int code)
    {
        Vector list = new Vector();
        collect(list, false);
        for (int i = 0; i < list.size(); i++)
        {
            Widget widget = (Widget)list.elementAt(i);
            if (widget.getSoftKey() == code)
            {
                return widget;
            }
        }
        return null;
    }

    /**
     * Adds the shown widgets in screen order: the selectable ones, or the scrolling windows.
     */
    final void collect(Vector list, boolean scrollers)
    {
        for (int i = 0; i < children.size(); i++)
        {
            Widget child = (Widget)children.elementAt(i);
            if (!child.visible)
            {
                continue;
            }
            if (scrollers ? child instanceof Window && ((Window)child).canScroll() : child.isSelectable())
            {
                list.addElement(child);
            }
            if (child instanceof Window)
            {
                ((Window)child).collect(list, scrollers);
            }
        }
    }

    final Window scroller()
    {
        Vector list = new Vector();
        collect(list, true);
        return list.isEmpty() ? null : (Window)list.elementAt(0);
    }

    final void selectFirst()
    {
        Vector list = new Vector();
        collect(list, false);
        selected = list.isEmpty() ? null : (Widget)list.elementAt(0);
        invalidate();
    }

    /**
     * Selects the next selectable widget in the direction. While the scrolling window can still
     * move that way and the next widget is not wholly in its view, it scrolls by half a view
     * instead, so that text between selectable widgets can be read.
     */
    private void moveSelection(int direction)
    {
        Vector list = new Vector();
        collect(list, false);
        int index = list.indexOf(selected) + direction;
        if (selected == null && direction < 0)
        {
            index = -1;
        }
        Widget next = index >= 0 && index < list.size() ? (Widget)list.elementAt(index) : null;
        Window view = scroller();
        if (view != null && !view.shows(next) && view.scrollBy(direction * view.getHeight() / 2))
        {
            if (view.shows(next))
            {
                selected = next;
            }
            return;
        }
        if (next != null)
        {
            selected = next;
            invalidate();
        }
    }

    private boolean contains(Widget widget)
    {
        while (widget != null && widget != this)
        {
            widget = widget.parent;
        }
        return widget == this;
    }

    private boolean shows(Widget widget)
    {
        return widget != null && contains(widget) && widget.getY() >= getY()
            && widget.getY() + widget.getHeight() <= getY() + getHeight();
    }

    /**
     * The deepest shown widget under the point that is selectable, or a scrolling window.
     */
    final Widget widgetAt(int px, int py, boolean scrollers)
    {
        if (!contains(px, py))
        {
            return null;
        }
        for (int i = children.size() - 1; i >= 0; i--)
        {
            Widget child = (Widget)children.elementAt(i);
            Widget found = null;
            if (child instanceof Window)
            {
                found = ((Window)child).widgetAt(px, py, scrollers);
            }
            else if (!scrollers && child.isSelectable() && child.contains(px, py))
            {
                found = child;
            }
            if (found != null)
            {
                return found;
            }
        }
        return (scrollers ? canScroll() : isSelectable()) ? this : null;
    }
}
