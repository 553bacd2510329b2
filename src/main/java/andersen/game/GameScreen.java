/*
 * Runs a full-screen game loop on its own thread: each pass hands queued pointer events, then key
 * events, to the hooks, calls onStep, and draws through render. On the emulator it draws through
 * repaint and serviceRepaints; elsewhere it draws into the off-screen Graphics and calls
 * flushGraphics. The platform's input callbacks only append events to Vectors, so onPointer, onKey
 * and onStep run on the loop thread. The thread exits once 300 seconds pass without a call to
 * start, resume, a key press or a pointer press, and the next such call creates a fresh thread. No
 * thread runs before start.
 */
package andersen.game;

import andersen.ui.CanvasWrapper;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen extends GameCanvas implements Runnable {

    private MIDlet midlet;
    private boolean emulatorMode;
    /**
     * Guards t and keepAliveUntil, which the loop thread and the input callbacks both read and
     * change.
     */
    private Object lock = new Object();
    private boolean rimDevice;

    /**
     * Passing false to GameCanvas keeps key events going to keyPressed and keyReleased.
     * emulatorMode and rimDevice stay false when the platform property is absent.
     */
    public GameScreen(MIDlet m) {
        super(false);
        this.setFullScreenMode(true);
        midlet = m;
        Display d = Display.getDisplay(m);
        d.setCurrent(this);

        emulatorMode = false;
        String platform;
        if ((platform = System.getProperty("microedition.platform")) != null) {
            if ("microemulator-2.0".equals(platform.toLowerCase())) {
                emulatorMode = true;
            }
        }
        rimDevice = platform != null && "RIM WIRELESS HANDHELD".equals(platform.toUpperCase());
    }

    private Thread t;
    private boolean started = false;
    /**
     * Set after the first onInit, so a thread created after a timeout does not run onInit again.
     */
    private boolean init = false;

    /**
     * started must be set first, because startThread creates no thread while it is false.
     */
    public final void start() {
        started = true;
        startThread();
    }

    /**
     * Each call moves the deadline to 300000 ms from now, even while a thread runs; a new thread
     * is made only when t is null.
     */
    private void startThread() {
        synchronized (lock) {
            keepAliveUntil = System.currentTimeMillis() + 300000L;
            if (t == null) {
                if (started) {
                    t = new Thread(this);
                    t.start();
                }
            }
        }
    }


    private boolean stopRequested;
    private int runCount = 0;
    private long keepAliveUntil;

    /**
     * Each handler call is wrapped on its own, so an exception in one goes to onError and the rest
     * of the pass still runs.
     */
    public void run() {
        stopRequested = false;
        int n = runCount++;
        if (!init) {
            try {
                this.onInit();
            } catch (Throwable e) {
                this.onError("[start]" + e);
            }
            init = true;
        }
        while (!stopRequested) {
            // Checked under the lock, so a press either extends the deadline first or finds no
            // thread and starts one.
            synchronized (lock) {
                if (System.currentTimeMillis() >= keepAliveUntil) {
                    // Cleared inside the lock, so a press after this point creates a new thread
                    // instead of counting on this one.
                    if (t == Thread.currentThread()) t = null;
                    break;
                }
            }

            try {
                dispatchPointers();
            } catch (Throwable e) {
                this.onError("[pointer]" + e);
            }

            try {
                dispatchKeys();
            } catch (Throwable e) {
                this.onError("[key]" + e);
                e.printStackTrace();
            }
            try {
                this.onStep();
            } catch (Throwable e) {
                this.onError("[step]" + e);
                e.printStackTrace();
            }


            // On the emulator, repaint queues a call to paint and serviceRepaints waits for it to
            // finish.
            if (emulatorMode) {
                this.repaint();
                this.serviceRepaints();

            } else {

                // Elsewhere the loop draws into the off-screen buffer, and flushGraphics still
                // runs when render throws.
                CanvasWrapper cgw = new CanvasWrapper(this.getGraphics());
                cgw.setClip(0, 0, this.getWidth(), this.getHeight());


                try {
                    this.render(cgw);
                } catch (Throwable e) {
                    this.onError("[render]" + e);
                    e.printStackTrace();
                }

                this.flushGraphics();
            }

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }

        // Cleared so startThread can create a fresh thread, unless one has already replaced it.
        synchronized (lock) {
            if (t == Thread.currentThread()) t = null;
        }
        System.out.println("EndThread: " + n);
    }

    /**
     * Does not wait for the loop. It stops at its next check of stopRequested, which may be after
     * onExit.
     */
    public final void quit() {
        synchronized (lock) {
            if (t != null) {
                stopRequested = true;
                t = null;
            }
        }

        // onExit runs on the caller's thread, and any exception from notifyDestroyed is ignored.
        try {
            this.onExit();
        } catch (Throwable e) {
            this.onError("[end]" + e);
        }

        try {
            midlet.notifyDestroyed();
        } catch (Exception e) {
        }
    }


    private boolean pause = false;

    public final void pause() {
        if (!pause) {
            pause = true;
        }
    }

    public final void resume() {
        if (pause) {
            pause = false;
        }
        startThread();
    }


    /**
     * Called as the canvas leaves and returns to the screen; showing it again restarts the loop if
     * it timed out.
     */
    protected void hideNotify() {
        pause();
    }

    protected void showNotify() {
        resume();
    }

    /**
     * Hooks default to doing nothing. onKey gets type 0 press, 1 repeat or 2 release with a code
     * from mapKeyCode; onPointer gets 0 press, 1 drag or 2 release.
     */
    public void onInit() {
    }

    public void onExit() {
    }

    public void onStep() {
    }

    public void onKey(int eventType, int eventCode) {
    }

    public void onPointer(int eventType, int x, int y) {
    }

    public void render(CanvasWrapper g) {
    }

    public void onError(String msg) {
    }

    /**
     * On other devices this does nothing, since the loop draws and flushes by itself.
     */
    public void paint(javax.microedition.lcdui.Graphics g) {
        if ((emulatorMode || rimDevice) && g != null) {
            g.setClip(0, 0, this.getWidth(), this.getHeight());

            try {
                this.render(new CanvasWrapper(g));
            } catch (Throwable e) {
                this.onError("[render]" + e);
            }
        }
    }


    /**
     * The type and code at one index form one event, and both lists change only while
     * keyEventTypes is held.
     */
    private Vector keyEventTypes = new Vector();
    private Vector keyEventCodes = new Vector();

    /**
     * Events come out oldest first while keyEventTypes is held, so keyPressed on the UI thread
     * waits during onKey. While an arrow is held, each pass past nextRepeatTime sends one type 1
     * event.
     */
    private void dispatchKeys() {
        synchronized (keyEventTypes) {
            while (keyEventTypes.size() > 0) {
                int eventType = ((Integer) keyEventTypes.elementAt(0)).intValue();
                int eventCode = ((Integer) keyEventCodes.elementAt(0)).intValue();
                keyEventTypes.removeElementAt(0);
                keyEventCodes.removeElementAt(0);
                this.onKey(eventType, eventCode);
            }

            if (heldKey != 1234567890) {
                if (nextRepeatTime < System.currentTimeMillis()) {
                    nextRepeatTime = System.currentTimeMillis() + repeatDelay;
                    this.onKey(1, heldKey);
                    // After the 500 ms wait, repeats come 100, 95, 90 and on down to 20 ms apart,
                    // then stay at 20.
                    if (repeatDelay > 20) repeatDelay -= 5;
                }
            }
        }
    }

    /**
     * 1234567890 is the no-key value from mapKeyCode and the empty mark for heldKey, so it is
     * never queued.
     */
    private void queueKey(int eventType, int eventCode) {
        if (eventCode == 1234567890) return;
        synchronized (keyEventTypes) {
            keyEventTypes.addElement(new Integer(eventType));
            keyEventCodes.addElement(new Integer(eventCode));

            // Type 0 is a press, and the four directions come from mapKeyCode. Any other
            // event stops the repeat, even a release of a different key.
            if (eventType == 0) {
                if (eventCode == Canvas.UP || eventCode == Canvas.DOWN || eventCode == Canvas.LEFT || eventCode == Canvas.RIGHT) {
                    heldKey = eventCode;
                    repeatDelay = repeatInterval;
                    nextRepeatTime = System.currentTimeMillis() + initialRepeatDelay;
                }
            } else {
                heldKey = 1234567890;
            }

        }
    }

    /**
     * Both in milliseconds: the wait before the first repeat, and the first gap between repeats.
     */
    private int initialRepeatDelay = 500;

    private int repeatInterval = 100;

    /**
     * The arrow code whose press started repeating, or 1234567890 when none.
     */
    private int heldKey = 1234567890;
    private long nextRepeatTime;
    private long repeatDelay;
    /**
     * Checked only when getGameAction gives no direction or fire for the code.
     */
    private int[] softLeftKeyCodes = new int[]{6, -6, 21, -21, -202};
    private int[] softRightKeyCodes = new int[]{7, -7, 22, -22, -203};
    private int[] fireKeyCodes = new int[]{8, -8};

    /**
     * Digits and letters pass through. Game actions map to their Canvas codes (UP 1, DOWN 6, LEFT 2,
     * RIGHT 5, FIRE 8), soft keys to -6 and -7, and the listed fire codes to 1000; anything else
     * returns 1234567890, which queueKey drops.
     */
    private int mapKeyCode(int eventCode) {
        if (eventCode >= Canvas.KEY_NUM0 && eventCode <= Canvas.KEY_NUM9)
            return eventCode;

        if (eventCode >= Canvas.KEY_POUND && eventCode <= Canvas.KEY_STAR)
            return eventCode;

        if (eventCode >= 'a' && eventCode <= 'z')
            return eventCode;

        if (eventCode >= 'A' && eventCode <= 'Z')
            return eventCode;


        int gameKeyCode = 0;
        // getGameAction throws IllegalArgumentException for an invalid key code; gameKeyCode then
        // stays 0 and matches no case.
        try {
            gameKeyCode = this.getGameAction(eventCode);
        } catch (Exception e) {
        }

        switch (gameKeyCode) {
            case Canvas.UP:
                return Canvas.UP;
            case Canvas.DOWN:
                return Canvas.DOWN;
            case Canvas.LEFT:
                return Canvas.LEFT;
            case Canvas.RIGHT:
                return Canvas.RIGHT;
            case Canvas.FIRE:
                return Canvas.FIRE;
        }

        /* get soft-key codes */
        for (int i = 0; i < softLeftKeyCodes.length; i++) {
            if (eventCode == softLeftKeyCodes[i]) return -6;
        }
        for (int i = 0; i < softRightKeyCodes.length; i++) {
            if (eventCode == softRightKeyCodes[i]) return -7;
        }
        for (int i = 0; i < fireKeyCodes.length; i++) {
            if (eventCode == fireKeyCodes[i]) return 1000;
        }
        return 1234567890;
    }

    /**
     * startThread comes first, so a loop that timed out runs again to drain this press; releases
     * do not restart it.
     */
    public void keyPressed(int eventCode) {
        startThread();
        try {
            Thread.sleep(1);
        } catch (Exception ex) {
        }
        queueKey(0, mapKeyCode(eventCode));
    }

    public void keyReleased(int eventCode) {
        queueKey(2, mapKeyCode(eventCode));
    }


    private Vector pointerEventTypes = new Vector();
    private Vector pointerXs = new Vector();
    private Vector pointerYs = new Vector();

    private void dispatchPointers() {
        synchronized (pointerEventTypes) {
            while (pointerEventTypes.size() > 0) {
                int eventType = ((Integer) pointerEventTypes.elementAt(0)).intValue();
                int eventX = ((Integer) pointerXs.elementAt(0)).intValue();
                int eventY = ((Integer) pointerYs.elementAt(0)).intValue();
                pointerEventTypes.removeElementAt(0);
                pointerXs.removeElementAt(0);
                pointerYs.removeElementAt(0);
                this.onPointer(eventType, eventX, eventY);
            }
        }
    }

    private void queuePointer(int eventType, int eventX, int eventY) {
        synchronized (pointerEventTypes) {

            pointerEventTypes.addElement(new Integer(eventType));
            pointerXs.addElement(new Integer(eventX));
            pointerYs.addElement(new Integer(eventY));

        }
    }

    /**
     * Only a press restarts the loop; drags and releases queued while it is stopped wait for the
     * next press.
     */
    protected void pointerPressed(int x, int y) {
        startThread();
        queuePointer(0, x, y);
    }

    protected void pointerDragged(int x, int y) {
        queuePointer(1, x, y);
    }

    protected void pointerReleased(int x, int y) {
        queuePointer(2, x, y);
    }

    /**
     * Class.forName throws when the javax.microedition.pim package is absent, and catching any
     * Throwable leaves false.
     */
    public static boolean hasPim() {
        boolean hasPim = false;
        try {
            if (Class.forName("javax.microedition.pim.PIM") != null) {
                hasPim = true;
            }
        } catch (Throwable e) {
        }
        return hasPim;
    }
}
