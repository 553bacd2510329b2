package andersen.ui;

import javax.microedition.lcdui.Image;

/**
 * An image that widgets draw. Bitmap is the same type under the name the canvas uses.
 */
public class Picture
{
    final Image image;

    public Picture(Image image)
    {
        this.image = image;
    }

    public final int getWidth()
    {
        return image.getWidth();
    }

    public final int getHeight()
    {
        return image.getHeight();
    }
}
