package TorleNia;

// Loads the thumbnails of the grid's current page.
public final class ViewRefresher extends Thread
{
  private PhotoManagerCanvas canvas;

  public ViewRefresher(PhotoManagerCanvas canvas)
  {
    this.canvas = canvas;
  }

  public void run()
  {
    this.canvas.loadPhotos(this.canvas.visiblePhotoCount, this.canvas.pageOffset);
  }
}
