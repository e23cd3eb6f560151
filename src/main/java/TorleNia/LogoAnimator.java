package TorleNia;

import javax.microedition.lcdui.Graphics;

// Plays one animation of a sheet: each draw shows the next frame.
public final class LogoAnimator
{
  private SpriteSheet sheet;
  private int anim;
  private int frame;

  public LogoAnimator(SpriteSheet sheet, int anim)
  {
    this.sheet = sheet;
    this.anim = anim;
  }

  public void draw(Graphics graphics, int x, int y, int transform, boolean hold)
  {
    this.sheet.drawFrame(graphics, this.anim, this.frame, x, y, transform);
    if (!hold)
    {
      this.frame = (this.frame + 1) % this.sheet.frameCount(this.anim);
    }
  }
}
