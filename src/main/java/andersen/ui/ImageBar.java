package andersen.ui;

/**
 * A picture with margin pixels beside it and padding above and below. The selected and focused
 * pictures, where given, replace the normal one in those states.
 */
public final class ImageBar extends Widget
{
    private Bitmap normal;
    private Bitmap selectedPicture;
    private Bitmap focusedPicture;
    private int margin;
    private int padding;

    public ImageBar(String name, Bitmap normal, Bitmap selected, Bitmap focused, int margin, int padding)
    {
        super(name, 0, 0, normal == null ? 0 : normal.getWidth() + 2 * margin, normal == null ? 0 : normal.getHeight() + 2 * padding);
        this.normal = normal;
        this.selectedPicture = selected;
        this.focusedPicture = focused;
        this.margin = margin;
        this.padding = padding;
    }

    public final void paint(CanvasWrapper canvas)
    {
        if (!isVisible(canvas))
        {
            return;
        }
        Bitmap picture = normal;
        if (isFocused() && focusedPicture != null)
        {
            picture = focusedPicture;
        }
        else if (isSelected() && selectedPicture != null)
        {
            picture = selectedPicture;
        }
        canvas.drawImage(picture, getX() + margin, getY() + padding);
        if (isSelected() && picture == normal)
        {
            // Without a picture of its own, the selection is a frame around the picture.
            canvas.graphics.setColor(0xCE1870);
            canvas.graphics.drawRect(getX() + margin - 1, getY() + padding - 1, normal.getWidth() + 1, normal.getHeight() + 1);
        }
    }
}
