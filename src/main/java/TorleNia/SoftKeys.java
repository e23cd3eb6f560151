package TorleNia;

import javax.microedition.lcdui.Canvas;

public final class SoftKeys
{
  // Key code of the right soft key; -7 on this family of devices.
  public static int backKey(Canvas canvas)
  {
    return -7;
  }
}
