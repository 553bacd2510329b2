package andersen.app;

/**
 * Constructed as the canvas's tipSender and used no further.
 */
public class Placeholder
{
}
