package TorleNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// An open photo: its counts, effects, save to gallery and upload.
public class PhotoTest
{
  PhotoManagerCanvas canvas;

  @BeforeClass
  public static void logIn() throws Exception
  {
    Phone.start();
    Phone.logIn();
  }

  // From the menu: the first album, its first photo, after the mid ad.
  @Before
  public void openFirstPhoto() throws Exception
  {
    Phone.openAlbum(0, 28);
    this.canvas = (PhotoManagerCanvas)Phone.current();
    while (this.canvas.photoImages[this.canvas.photoCount - 1] == null)
      Thread.sleep(50);
    Thread.sleep(300);
    Phone.tap(50, 110);
    Phone.waitForTitle("Advertisement");
    Phone.waitFor(23);
    Phone.command("Close");
    assertTrue(Phone.current() == this.canvas);
  }

  static void backToMenu() throws Exception
  {
    Phone.tap(30, 20);
    Phone.waitFor(28);
    Phone.gridToMenu();
  }

  static int[] pixelsOf(BufferedImage image)
  {
    int[] pixels = new int[140 * 130];
    for (int y = 0; y < 130; y++)
      for (int x = 0; x < 140; x++)
        pixels[y * 140 + x] = image.getRGB(60 + x, 36 + y);
    return pixels;
  }

  @Test
  public void aTappedThumbnailOpensWithItsCounts() throws Exception
  {
    assertEquals("2", this.canvas.likeCount);
    assertEquals("1", this.canvas.commentCount);
    assertEquals(240, AppState.imageWidth);
    assertEquals(180, AppState.imageHeight);
    BufferedImage picture = ImageIO.read(new URL(this.canvas.photoUrls[0]));
    int[] shown = Phone.photo();
    for (int y = 0; y < 130; y++)
      for (int x = 0; x < 140; x++)
        assertEquals(picture.getRGB((60 + x) * 320 / 240, (36 + y) * 240 / 180), shown[y * 140 + x]);
    backToMenu();
  }

  @Test
  public void eachEffectChangesThePictureAndUndoRestoresIt() throws Exception
  {
    int[] original = Phone.photo();
    for (int i = 0; i < 6; i++)
    {
      Phone.tap(20 + 40 * i, 52);
      Thread.sleep(1500);
      assertFalse("effect " + i, java.util.Arrays.equals(original, Phone.photo()));
    }
    int[] tinted = Phone.photo();
    Phone.tap(220, 240);
    int[] next = Phone.photo();
    assertFalse(java.util.Arrays.equals(tinted, next));
    Phone.tap(220, 105);
    assertArrayEquals(tinted, Phone.photo());
    Phone.tap(215, 15);
    assertArrayEquals(original, Phone.photo());
    backToMenu();
  }

  @Test
  public void saveWritesThePictureOnScreenToTheGallery() throws Exception
  {
    Phone.tap(20, 52);
    Thread.sleep(1500);
    int[] shown = Phone.photo();
    Phone.tap(147, 18);
    File[] saved = new File(System.getProperty("user.home"), ".microemulator/filesystem/c").listFiles((dir, name) -> name.startsWith("PhotoMgr1"));
    assertEquals(1, saved.length);
    assertArrayEquals(shown, pixelsOf(ImageIO.read(saved[0])));
    Phone.tap(120, 190);
    backToMenu();
  }

  @Test
  public void uploadPostsThePictureToTheUsersAlbum() throws Exception
  {
    int[] shown = Phone.photo();
    Phone.tap(80, 18);
    Phone.waitFor(23);
    assertTrue(AppState.postedToAlbum);
    Phone.tap(120, 240);
    assertFalse(AppState.postedToAlbum);
    backToMenu();
    Phone.openAlbum(0, 28);
    assertEquals(4, this.canvas.photoCount);
    assertArrayEquals(shown, pixelsOf(ImageIO.read(new URL(this.canvas.photoUrls[3]))));
    Phone.gridToMenu();
  }
}
