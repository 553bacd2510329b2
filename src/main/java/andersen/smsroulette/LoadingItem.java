/*
 * A text label followed by an animated run of zero to three dots. The caller must call tick
 * repeatedly, and tick invalidates the widget only when the dot frame changes. The size reserves
 * room for the longest dot run so that the width stays fixed.
 */
package andersen.smsroulette;

import andersen.ui.CanvasWrapper;
import andersen.ui.Widget;
import andersen.app.TextRenderer;

public final class LoadingItem extends Widget
{
    private String[] dots = {"", ".", "..", "..."};
    private String baseText;
    private int frame;
    private TextRenderer font;

    public LoadingItem(String name, TextRenderer font)
    {
        // The real size is set by the setText call below.
        super(name, 0, 0, 0, 0);
        this.font = font;
        setText("");
    }

    public final void setText(String text)
    {
        baseText = text;
        invalidate();
        setHeight(font.getHeight());
        // Reserve room for the longest dot sequence
        setWidth(font.textWidth(baseText + dots[dots.length - 1]));
    }

    public final void tick()
    {
        // The dot animation advances every 500 ms
        int newFrame = (int)((System.currentTimeMillis() / 500L) % dots.length);
        if (newFrame != frame)
        {
            frame = newFrame;
            invalidate();
        }
    }

    public final void paint(CanvasWrapper canvas)
    {
        if (!isVisible(canvas))
        {
            return;
        }

        font.setColor(0xFF000000);
        font.drawText(canvas, baseText + dots[frame], getX(), getY(), 0);
    }
}
