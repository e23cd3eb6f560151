/*
 * Runs on its own thread and takes a PNG snapshot from the canvas's video control, then closes the
 * player. It decodes the snapshot into three equal ARGB buffers for the editor: saved, edited and
 * undo. Any failure goes to message screen 20 with return state 3.
 */
package TorleNia;

import javax.microedition.lcdui.Image;

// Takes the camera's snapshot and opens it in the editor (screen 25).
public final class ListLoader extends Thread
{
  private PhotoManagerCanvas canvas;

  public ListLoader(PhotoManagerCanvas canvas)
  {
    this.canvas = canvas;
  }

  public void run()
  {
    try
    {
      byte[] png = this.canvas.videoControl.getSnapshot(null);
      this.canvas.mediaPlayer.close();
      Image image = Image.createImage(png, 0, png.length);
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = new int[width * height];
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      // The encoded PNG is kept as well as the decoded pixels.
      this.canvas.pendingPhotoBytes = png;
      this.canvas.savedPixels = pixels;
      this.canvas.editedPixels = new int[pixels.length];
      this.canvas.undoPixels = new int[pixels.length];
      // Both working buffers start as exact copies of the snapshot.
      System.arraycopy(pixels, 0, this.canvas.editedPixels, 0, pixels.length);
      System.arraycopy(pixels, 0, this.canvas.undoPixels, 0, pixels.length);
      AppState.imageWidth = width;
      AppState.imageHeight = height;
      this.canvas.pixelsChanged = true;
      AppState.screenState = 25;
    }
    catch (Exception e)
    {
      this.canvas.statusMessage = "Please Try again";
      this.canvas.returnState = 3;
      AppState.screenState = 20;
    }
  }
}
