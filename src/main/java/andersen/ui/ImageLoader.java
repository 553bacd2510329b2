package andersen.ui;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
    /**
     * Returns null when the resource is missing or can't be decoded.
     */
    public static Bitmap load(String path)
    {
        try
        {
            return new Bitmap(Image.createImage(path));
        }
        catch (Exception e)
        {
            System.out.println("Image not loaded: " + path);
            return null;
        }
    }
}
