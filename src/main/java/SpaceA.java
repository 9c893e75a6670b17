/*
 * Drives the MIDlet lifecycle around one GameCanvas. The first start loads the first music track
 * and shows the canvas, and every start or resume starts the canvas thread. Pause stops that
 * thread. Destroy saves records and settings, shuts the canvas down and releases the sound
 * players.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SpaceA
  extends MIDlet
{
  private GameCanvas canvas;


  public final void startApp()
    throws MIDletStateChangeException
  {
    // startApp also runs on resume from pause, so the canvas and track are created only once.
    if(canvas == null)
    {
      SoundManager
        .getInstance()
          .loadTrack1();

      canvas = new GameCanvas(
        this
      );

      Display.getDisplay(this)
        .setCurrent(canvas);
    }

    canvas.startThread();
  }


  public final void pauseApp()
  {
    canvas.stopThread();
  }


  public final void destroyApp(
                              final boolean unconditional
                              )
    throws MIDletStateChangeException
  {
    if(canvas != null)
    {
      canvas.saveRecords();
      canvas.saveSettings();
      canvas.stopThread();
      canvas.shutdown();
      canvas = null;
    }

    SoundManager
      .getInstance()
        .releaseAll();

    notifyDestroyed();
  }


  public final void quit()
  {
    try
    {
      // destroyApp already calls notifyDestroyed. Errors from it are ignored, so the second call
      // still runs.
      destroyApp(true);
    }

    catch (final Exception e){}

    notifyDestroyed();
  }


  public final void vibrate(
                              final int duration
                              )
  {
    // The duration is in milliseconds, as Display.vibrate expects.
    Display.getDisplay(this)
      .vibrate(duration);
  }
}
