package TorleNia;

import javax.microedition.io.ConnectionNotFoundException;

// After a new uid: opens the login page in the browser, then waits on screen 9 for OK.
public final class FriendsLoader extends Thread
{
  private PhotoManagerCanvas canvas;

  public FriendsLoader(PhotoManagerCanvas canvas)
  {
    this.canvas = canvas;
  }

  public void run()
  {
    try
    {
      this.canvas.midlet.platformRequest("http://photoapp.example/fbmanager/update_new.php?uid=" + Settings.read(3));
    }
    catch (ConnectionNotFoundException e)
    {
      e.printStackTrace();
    }
    this.canvas.statusMessage = "Log in to facebook in the browser, then press OK";
    AppState.screenState = 9;
  }
}
