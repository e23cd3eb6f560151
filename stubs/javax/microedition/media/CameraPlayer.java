/*
 * Player state changes without the checks of the JSR-135 Player, which throws
 * IllegalStateException on a closed player. getSnapshot ignores its image type and returns the
 * camera.picture file's bytes.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

// Device stand-in: a camera player that is its own VideoControl. What the camera "sees" is the PNG
// file named by the system property camera.picture; a snapshot gives its bytes.
final class CameraPlayer implements Player, VideoControl
{
  private int state = UNREALIZED;

  public void realize()
  {
    this.state = REALIZED;
  }

  public void prefetch()
  {
    this.state = PREFETCHED;
  }

  public void start()
  {
    this.state = STARTED;
  }

  public void stop()
  {
    this.state = PREFETCHED;
  }

  public void deallocate()
  {
    this.state = REALIZED;
  }

  public void close()
  {
    this.state = CLOSED;
  }

  public long setMediaTime(long time)
  {
    return 0;
  }

  public long getMediaTime()
  {
    return TIME_UNKNOWN;
  }

  public int getState()
  {
    return this.state;
  }

  public long getDuration()
  {
    return TIME_UNKNOWN;
  }

  public String getContentType()
  {
    return "image/png";
  }

  public void setLoopCount(int count)
  {
  }

  public void addPlayerListener(PlayerListener listener)
  {
  }

  public void removePlayerListener(PlayerListener listener)
  {
  }

  public Control getControl(String type)
  {
    return type.endsWith("VideoControl") ? this : null;
  }

  public Control[] getControls()
  {
    return new Control[] { this };
  }

  public Object initDisplayMode(int mode, Object target)
  {
    return null;
  }

  public void setDisplayLocation(int x, int y)
  {
  }

  public void setDisplayFullScreen(boolean fullScreen)
  {
  }

  public void setVisible(boolean visible)
  {
  }

  public byte[] getSnapshot(String imageType) throws MediaException
  {
    if (this.state == CLOSED)
    {
      throw new MediaException("camera closed");
    }
    try
    {
      return Files.readAllBytes(Paths.get(System.getProperty("camera.picture")));
    }
    catch (IOException e)
    {
      throw new MediaException("camera: " + e.getMessage());
    }
  }
}
