/*
 * The first startApp builds the canvas, sets screen 1, starts the canvas thread and shows it.
 * Later calls return early, and a constructor IOException ends the MIDlet.
 */
package TorleNia;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class PhotoManagerMIDlet extends MIDlet
{
  private PhotoManagerCanvas canvas;

  protected void startApp()
  {
    if (this.canvas != null)
    {
      return;
    }
    try
    {
      this.canvas = new PhotoManagerCanvas(this);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      notifyDestroyed();
      return;
    }
    AppState.screenState = 1;
    new Thread(this.canvas).start();
    Display.getDisplay(this).setCurrent(this.canvas);
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
  }
}
