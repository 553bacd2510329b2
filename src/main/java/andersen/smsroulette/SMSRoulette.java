package andersen.smsroulette;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import andersen.app.TextRenderer;
import andersen.game.GameMidlet;
import andersen.ui.ImageLoader;
import andersen.ui.Widget;
import stats.UsageStats;

/**
 * The game's MIDlet: starts the canvas, and serves it the phone's input box, sound, web link and
 * usage statistics.
 */
public final class SMSRoulette extends GameMidlet implements CommandListener
{
    private SMSRouletteCanvas canvas;
    private TextBox inputBox;
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command cancelCommand = new Command("Avbryt", Command.CANCEL, 2);
    private Player tickPlayer;

    protected void startApp()
    {
        if (canvas == null)
        {
            GameService.serverUrl = getAppProperty("Game-Server-URL");
            try
            {
                UsageStats.startSession("SMSRoulette");
            }
            catch (Throwable e)
            {
            }
            canvas = new SMSRouletteCanvas(this);
            canvas.start();
        }
        else
        {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.resume();
        }
    }

    protected void pauseApp()
    {
        canvas.pause();
    }

    protected void destroyApp(boolean unconditional)
    {
        canvas.quit();
    }

    /**
     * Sets the canvas's fonts and the rows' background pictures for a screen of w by h pixels.
     */
    public void initLayout(int w, int h)
    {
        int size = w >= 200 && h >= 200 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
        canvas.headingFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        canvas.bodyFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size));
        canvas.inputFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, size));
        canvas.buttonFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size));
        canvas.nameFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        IconTextItem.backgroundNormal = ImageLoader.load("/itemnormal.png");
        IconTextItem.backgroundSelected = ImageLoader.load("/itemselected.png");
        IconTextItem.backgroundFocused = ImageLoader.load("/itemfocused.png");
        ActionItem.backgroundNormal = ImageLoader.load("/fieldnormal.png");
        ActionItem.backgroundSelected = IconTextItem.backgroundSelected;
        ActionItem.backgroundFocused = IconTextItem.backgroundFocused;
    }

    /**
     * A text box titled title and holding text, for a phone number when onlyNumbers is set. OK
     * hands the text to the canvas; both commands return to it.
     */
    public void showInputBox(String title, String text, boolean onlyNumbers)
    {
        inputBox = new TextBox(title, text, 160, onlyNumbers ? TextField.PHONENUMBER : TextField.ANY);
        inputBox.addCommand(okCommand);
        inputBox.addCommand(cancelCommand);
        inputBox.setCommandListener(this);
        Display.getDisplay(this).setCurrent(inputBox);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == okCommand)
        {
            canvas.onTextEntered(inputBox.getString());
        }
        Display.getDisplay(this).setCurrent(canvas);
        // The whole canvas is drawn again over the text box.
        Widget.setOrigin(0, 0);
    }

    /**
     * Ticks once a second until stopTick; a phone without sound stays quiet.
     */
    public void playTick()
    {
        stopTick();
        try
        {
            tickPlayer = Manager.createPlayer(getClass().getResourceAsStream("/tick.wav"), "audio/x-wav");
            tickPlayer.setLoopCount(-1);
            tickPlayer.start();
        }
        catch (Throwable e)
        {
            tickPlayer = null;
        }
    }

    public void stopTick()
    {
        try
        {
            if (tickPlayer != null)
            {
                tickPlayer.close();
            }
        }
        catch (Throwable e)
        {
        }
        tickPlayer = null;
    }

    public void openUrl(String url)
    {
        try
        {
            platformRequest(url);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Ends the usage-statistics session that startApp began.
     */
    public void endFlurry()
    {
        try
        {
            UsageStats.endSession();
        }
        catch (Throwable e)
        {
        }
    }
}
