/*
 * Runs the MIDlet lifecycle. The first startApp builds the single GameCanvas and shows it, a later
 * start resumes it only when it is paused, and pauseApp hides it if it is not. The static instance
 * lets other code end the MIDlet through notifyDestroyed.
 */
package ZaldaLia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class GameMain extends MIDlet
{
    private GameCanvas canvas;
    private Display display;
    public static GameMain instance;

    public GameMain()
    {
        instance = this;
    }

    protected void startApp()
    {
        // startApp runs again after every pause, so the canvas and its game thread are created
        // only on the first call.
        if (canvas == null)
        {
            canvas = new GameCanvas();
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
        }
        else if (canvas.paused)
        {
            canvas.showNotify();
        }
    }

    protected void pauseApp()
    {
        if (!canvas.paused)
        {
            canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    }

    public void exitMidlet()
    {
        try
        {
            destroyApp(true);
            notifyDestroyed();
        }
        catch (MIDletStateChangeException e)
        {
            e.printStackTrace();
        }
    }
}
