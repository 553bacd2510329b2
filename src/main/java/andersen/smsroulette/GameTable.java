/*
 * Paints the round's table across the window's full height: the left and right pictures at their
 * own widths, the centre one stretched over the rest, and the logo two thirds of the way down. The
 * window's children come next through super.paint, and the countdown is drawn last over them. tick
 * works out the whole seconds left and invalidates only when that number changes, so the timer
 * repaints about once a second. A null left or right picture takes no width.
 */
package andersen.smsroulette;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import andersen.ui.Bitmap;
import andersen.ui.CanvasWrapper;
import andersen.ui.Window;

/**
 * The round's screen: the table pictures behind its content and, in the top right corner, the
 * timer with the seconds left until the deadline.
 */
public final class GameTable extends Window
{
    public static Bitmap tableLeft;
    public static Bitmap tableCenter;
    public static Bitmap tableRight;
    public static Bitmap tableLogo;
    public static Bitmap timer;
    private long deadline;
    /**
     * -1 differs from every value secondsLeft() returns, which is never negative, so the first
     * tick always invalidates.
     */
    private long secondsLeft = -1;

    public GameTable(String name, int x, int y, int w, int h, int direction, int align, int center, int gap, long deadline)
    {
        super(name, x, y, w, h, direction, align, center, gap);
        this.deadline = deadline;
    }

    private long secondsLeft()
    {
        // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, 1 ms gives 1,
        // and a passed deadline gives 0 or less, which max holds at 0.
        return Math.max(0, (deadline - System.currentTimeMillis() + 999) / 1000);
    }

    public final void tick()
    {
        long left = secondsLeft();
        if (secondsLeft != left)
        {
            secondsLeft = left;
            invalidate();
        }
        super.tick();
    }

    public final void paint(CanvasWrapper canvas)
    {
        if (!isVisible(canvas))
        {
            return;
        }
        int left = getX();
        int top = getY();
        int leftWidth = tableLeft == null ? 0 : tableLeft.getWidth();
        int rightWidth = tableRight == null ? 0 : tableRight.getWidth();
        canvas.drawBackground(tableLeft, left, top, leftWidth, getHeight());
        canvas.drawBackground(tableCenter, left + leftWidth, top, getWidth() - leftWidth - rightWidth, getHeight());
        canvas.drawBackground(tableRight, left + getWidth() - rightWidth, top, rightWidth, getHeight());
        if (tableLogo != null)
        {
            canvas.drawImage(tableLogo, left + (getWidth() - tableLogo.getWidth()) / 2, top + getHeight() * 2 / 3);
        }
        super.paint(canvas);
        Graphics g = canvas.graphics;
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Worked out again at paint time rather than read from the cached field.
        String seconds = "" + secondsLeft();
        // The digits end 6 px from the right edge, and the timer picture sits 2 px to their left,
        // both 6 px below the top.
        int textX = left + getWidth() - font.stringWidth(seconds) - 6;
        if (timer != null)
        {
            canvas.drawImage(timer, textX - timer.getWidth() - 2, top + 6);
        }
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(seconds, textX, top + 6, Graphics.TOP | Graphics.LEFT);
    }
}
