/*
 * Wraps one frame's Graphics so widgets draw pictures by their top-left corner and tile
 * backgrounds without changing the caller's clip.
 */
package andersen.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The Graphics of one frame, which every widget draws through.
 */
public final class CanvasWrapper
{
    public final Graphics graphics;

    public CanvasWrapper(Graphics graphics)
    {
        this.graphics = graphics;
    }

    public final void setClip(int x, int y, int w, int h)
    {
        graphics.setClip(x, y, w, h);
    }

    public final void drawImage(Picture picture, int x, int y)
    {
        if (picture != null)
        {
            graphics.drawImage(picture.image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Tiles the picture over the rectangle; nothing is drawn outside it.
     */
    public final void drawBackground(Picture picture, int x, int y, int w, int h)
    {
        if (picture == null)
        {
            return;
        }
        // The clip is saved because clipRect can only narrow it, and the narrowing must be undone
        // after tiling.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.clipRect(x, y, w, h);
        // Tiles step by the picture's size: a 10-wide picture over 25 pixels lands at x, x+10 and
        // x+20, and the clip cuts the last tile.
        for (int tileY = y; tileY < y + h; tileY += picture.getHeight())
        {
            for (int tileX = x; tileX < x + w; tileX += picture.getWidth())
            {
                drawImage(picture, tileX, tileY);
            }
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
}
