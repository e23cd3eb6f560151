package javax.microedition.media;

import java.io.IOException;

// Device stand-in for the camera. It stands before the host on the class path and takes the place of
// the host's Manager, whose createPlayer(String) gives null: a "capture://" locator gives a CameraPlayer.
public final class Manager
{
  public static Player createPlayer(String locator) throws IOException, MediaException
  {
    if (!locator.startsWith("capture://"))
    {
      throw new MediaException("no player for " + locator);
    }
    return new CameraPlayer();
  }
}
