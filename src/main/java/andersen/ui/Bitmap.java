/*
 * Wraps a device Image as the Picture type that widgets and the image loader pass around.
 */
package andersen.ui;

import javax.microedition.lcdui.Image;

public final class Bitmap extends Picture
{
    public Bitmap(Image image)
    {
        super(image);
    }
}
