/*
 * Starts the game's MIDlet inside MicroEmulator's headless host in this JVM, from a temporary JAD
 * that carries the server URL, and returns a handle that tests drive with key codes. Progress is
 * followed by reading the canvas's private fields by reflection: currentState gives the state
 * number and rootMenu the window on view. await polls that state, press sends keys to the canvas,
 * and type fills the TextBox on view and fires the MIDlet's private okCommand.
 */
package andersen.smsroulette;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import andersen.ui.Widget;
import andersen.ui.Window;

/**
 * The game's MIDlet started by MicroEmulator's headless host in this JVM, as from its JAD, and
 * driven with the device's keys. One phone per test JVM.
 */
final class Phone
{
    /**
     * Key codes as the canvas receives them for navigation and the soft keys; press also takes
     * plain characters, such as '0' or '*'.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final SMSRoulette midlet;
    final SMSRouletteCanvas canvas;

    private Phone(SMSRoulette midlet, SMSRouletteCanvas canvas)
    {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /**
     * The MIDlet found by the previous start; a later start waits for a different instance, so an
     * old MIDlet still reported by MIDletBridge is not taken for the new one.
     */
    private static Object last;

    static Phone start(String serverUrl, String... options) throws Exception
    {
        File jad = File.createTempFile("phone", ".jad");
        Files.writeString(jad.toPath(), "MIDlet-1: SMSRoulette,,andersen.smsroulette.SMSRoulette\nMIDlet-Name: SMSRoulette\n"
            + "MIDlet-Vendor: Andersen\nMIDlet-Version: 1.0\nGame-Server-URL: " + serverUrl + "\n");
        List<String> arguments = new ArrayList<>(Arrays.asList(options));
        // Caller options come before the fixed ones; loading the MIDlet with the system class
        // loader gives it the same classes the test uses, so the casts below succeed.
        arguments.addAll(Arrays.asList("--appclassloader", "system", "andersen.smsroulette.SMSRoulette", "--propertiesjad", jad.getPath()));
        Headless.main(arguments.toArray(new String[0]));
        // Polls up to 200 times, 50 ms apart (about ten seconds), until the new MIDlet shows its
        // canvas.
        for (int i = 0; i < 200; i++)
        {
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof SMSRoulette && midlet != last)
            {
                Displayable current = Display.getDisplay((SMSRoulette)midlet).getCurrent();
                if (current instanceof SMSRouletteCanvas)
                {
                    last = midlet;
                    return new Phone((SMSRoulette)midlet, (SMSRouletteCanvas)current);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    Object field(String name) throws Exception
    {
        // getDeclaredField looks only at SMSRouletteCanvas itself, so a field inherited from a
        // superclass gives NoSuchFieldException.
        Field field = SMSRouletteCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    int state() throws Exception
    {
        return (Integer)field("currentState");
    }

    /** Waits up to ten seconds for the screen of the state to be on view. */
    Phone await(int state) throws Exception
    {
        for (int i = 0; i < 200 && state() != state; i++)
        {
            Thread.sleep(50);
        }
        if (state() != state)
        {
            throw new AssertionError("state " + state() + ", expected " + state);
        }
        // A match is followed by a further 100 ms, so a successful await always takes at least
        // that long.
        Thread.sleep(100);
        return this;
    }

    Phone press(int... keyCodes) throws Exception
    {
        for (int keyCode : keyCodes)
        {
            // Each key is a full press and release, followed by 60 ms before the next key.
            canvas.keyPressed(keyCode);
            canvas.keyReleased(keyCode);
            Thread.sleep(60);
        }
        return this;
    }

    Window screen() throws Exception
    {
        return (Window)field("rootMenu");
    }

    Widget find(String id) throws Exception
    {
        return screen().find(id);
    }

    /** Types text into the input box on view and confirms it. */
    Phone type(String text) throws Exception
    {
        Thread.sleep(100);
        // Throws ClassCastException if the displayable on view is not a TextBox.
        TextBox box = (TextBox)Display.getDisplay(midlet).getCurrent();
        box.setString(text);
        Field ok = SMSRoulette.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        // Calls commandAction directly, as if OK had been chosen on the box.
        midlet.commandAction((javax.microedition.lcdui.Command)ok.get(midlet), box);
        Thread.sleep(100);
        return this;
    }
}
