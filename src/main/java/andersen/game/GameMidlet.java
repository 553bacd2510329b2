/*
 * Declares no members, so concrete subclasses supply the MIDlet lifecycle methods themselves.
 */
package andersen.game;

import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet {
}
