/*
 * MIDlet entry point: the constructor records the instance and builds the GameCanvas, startApp
 * starts the game, and destroyApp clears the display before notifying destruction.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {
    static cMIDlet instance;
    static GameCanvas game;
    
    public cMIDlet() {
        cMIDlet.instance = this;
        cMIDlet.game = new GameCanvas();
    }

    public void startApp() {
        game.startGame();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean conditional) {
        GameCanvas.clearDisplay();
        notifyDestroyed();
    }

}
