package TorleNia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A .AF sheet: a byte of animation count; for each animation a byte of frame count and, for each
// frame, its rectangle as four shorts (x, y, width, height) in the sheet; then the PNG of the sheet.
public final class SpriteSheet
{
  private short[][] frames;
  private Image image;

  public static byte[] load(String name) throws IOException
  {
    InputStream stream = SpriteSheet.class.getResourceAsStream(name);
    if (stream == null)
    {
      throw new IOException("missing resource " + name);
    }
    byte[] data = readAll(stream);
    stream.close();
    return data;
  }

  // The rest of the stream, to its end; the caller closes it.
  public static byte[] readAll(InputStream stream) throws IOException
  {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] chunk = new byte[4096];
    int read;
    while ((read = stream.read(chunk)) != -1)
    {
      buffer.write(chunk, 0, read);
    }
    return buffer.toByteArray();
  }

  public void init(byte[] data, boolean createImage) throws IOException
  {
    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
    this.frames = new short[stream.readUnsignedByte()][];
    for (int anim = 0; anim < this.frames.length; anim++)
    {
      this.frames[anim] = new short[stream.readUnsignedByte() * 4];
      for (int i = 0; i < this.frames[anim].length; i++)
      {
        this.frames[anim][i] = stream.readShort();
      }
    }
    int used = data.length - stream.available();
    if (createImage)
    {
      this.image = Image.createImage(data, used, data.length - used);
    }
  }

  public int frameCount(int anim)
  {
    return this.frames[anim].length / 4;
  }

  public int frameWidth(int anim)
  {
    return this.frames[anim][2];
  }

  public int frameHeight(int anim)
  {
    return this.frames[anim][3];
  }

  public void drawFrame(Graphics graphics, int anim, int frame, int x, int y, int transform)
  {
    short[] rects = this.frames[anim];
    graphics.drawRegion(this.image, rects[frame * 4], rects[frame * 4 + 1], rects[frame * 4 + 2], rects[frame * 4 + 3], transform, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public void release()
  {
    this.image = null;
    this.frames = null;
  }
}
