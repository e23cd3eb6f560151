package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

// Device stand-in: the JSR-135 video control members the program calls; the host has none.
public interface VideoControl extends Control
{
  int USE_DIRECT_VIDEO = 1;

  Object initDisplayMode(int mode, Object target);

  void setDisplayLocation(int x, int y);

  void setDisplayFullScreen(boolean fullScreen) throws MediaException;

  void setVisible(boolean visible);

  byte[] getSnapshot(String imageType) throws MediaException;
}
