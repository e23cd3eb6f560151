/*
 * Draws text in fixed-width cells, each as wide as glyph 0 plus one pixel of gap. drawWrapped
 * fills lines word by word and hands each finished line to drawText.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import TorleNia.SpriteSheet;

// Bitmap font: glyph i of the charset is frame i of animation 0 of a .AF sheet.
public final class FontRenderer
{
  private SpriteSheet glyphs;
  private String charset;
  private int space;

  public FontRenderer(byte[] afData, String charset, boolean createImage) throws IOException
  {
    this.glyphs = new SpriteSheet();
    this.glyphs.init(afData, createImage);
    this.charset = charset;
    // Every glyph takes the width of the first frame, so the font is monospaced.
    this.space = this.glyphs.frameWidth(0);
  }

  public int stringWidth(String text)
  {
    // With 5-pixel glyphs, "abc" measures 3 × 6 = 18.
    return text.length() * (this.space + 1);
  }

  public void drawText(Graphics graphics, String text, int x, int y, int anchor)
  {
    if ((anchor & Graphics.HCENTER) != 0)
    {
      x -= stringWidth(text) / 2;
    }
    for (int i = 0; i < text.length(); i++)
    {
      // A character missing from the charset draws nothing but still takes a cell.
      int glyph = this.charset.indexOf(text.charAt(i));
      if (glyph != -1)
      {
        this.glyphs.drawFrame(graphics, 0, glyph, x, y, 0);
      }
      x += this.space + 1;
    }
  }

  // Word wrap inside width; with HCENTER each line is centred in it.
  public void drawWrapped(Graphics graphics, String text, int x, int y, int width, int height, int anchor)
  {
    // Adds two pixels of leading between lines.
    int lineHeight = this.glyphs.frameHeight(0) + 2;
    int lineX = ((anchor & Graphics.HCENTER) != 0) ? x + width / 2 : x;
    String line = "";
    int start = 0;
    // <= length lets the last word after the final space be read; a trailing space yields an empty
    // last word.
    while (start <= text.length())
    {
      int end = text.indexOf(' ', start);
      if (end == -1)
      {
        end = text.length();
      }
      String word = text.substring(start, end);
      // A word moves to a new line only when the line already holds something, so a word wider
      // than width still goes out alone.
      if ((line.length() > 0) && (stringWidth(line + " " + word) > width))
      {
        // Only the HCENTER bit is passed on.
        drawText(graphics, line, lineX, y, anchor & Graphics.HCENTER);
        y += lineHeight;
        line = word;
      }
      else
      {
        line = (line.length() > 0) ? line + " " + word : word;
      }
      start = end + 1;
    }
    drawText(graphics, line, lineX, y, anchor & Graphics.HCENTER);
  }
}
