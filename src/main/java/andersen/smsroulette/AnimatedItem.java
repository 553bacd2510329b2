/*
 * Paints a 45-degree pink arc, centred and half the item's smaller side across, whose start angle
 * follows the time since construction. Each tick invalidates so the arc keeps moving. setTimed is
 * given a moment two seconds after creation.
 */
package andersen.smsroulette;

import javax.microedition.lcdui.Graphics;

import andersen.ui.CanvasWrapper;
import andersen.ui.Widget;

/**
 * A spinning wheel that runs for two seconds, then activates its command.
 */
public final class AnimatedItem extends Widget
{
    private long start = System.currentTimeMillis();

    public AnimatedItem(String name, int w, int h, SMSRoulette midlet)
    {
        super(name, 0, 0, w, h);
        setTimed(true, start + 2000);
    }

    public final void tick()
    {
        invalidate();
        super.tick();
    }

    public final void paint(CanvasWrapper canvas)
    {
        Graphics g = canvas.graphics;
        int size = Math.min(getWidth(), getHeight()) / 2;
        // Half a degree per millisecond, wrapped at a full turn: after 1000 ms, 1000 / 2 % 360 =
        // 140 degrees.
        int angle = (int)((System.currentTimeMillis() - start) / 2 % 360);
        g.setColor(0xCE1870);
        g.fillArc(getX() + (getWidth() - size) / 2, getY() + (getHeight() - size) / 2, size, size, angle, 45);
    }
}
