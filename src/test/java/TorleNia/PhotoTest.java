/*
 * Tests the first photo of the first album, opened afresh before each test after one login for the
 * class. Each test returns to the menu so the next @Before can open the photo again. Pixels are
 * compared over the 140 by 90 block Phone.photo() copies from the screen. pixelsOf takes the same
 * block out of an image file, such as a gallery save or an uploaded picture.
 */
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

  @Before
  public void openFirstPhoto() throws Exception
  {
    this.canvas = Phone.openFirstPhoto();
  }

  static int[] pixelsOf(BufferedImage image)
  {
    // Offset (60, 36) fits a picture painted at screen (0, 64), since the screen block starts at
    // (60, 100).
    return pixelsOf(image, 60, 36);
  }

  // The same area as Phone.photo(), from a picture shown at left, top.
  static int[] pixelsOf(BufferedImage image, int left, int top)
  {
    int[] pixels = new int[140 * 90];
    for (int y = 0; y < 90; y++)
      for (int x = 0; x < 140; x++)
        pixels[y * 140 + x] = image.getRGB(left + x, top + y);
    return pixels;
  }

  @Test
  public void aTappedThumbnailOpensWithItsCounts() throws Exception
  {
    assertEquals("2", this.canvas.likeCount);
    assertEquals("1", this.canvas.commentCount);
    // The 320 by 240 source is shown at 240 by 180, so each shown pixel is checked against the
    // source pixel at 4/3 of its coordinates. Block pixel (0, 0) is shown pixel (60, 36), which
    // reads source (80, 48).
    assertEquals(240, AppState.imageWidth);
    assertEquals(180, AppState.imageHeight);
    BufferedImage picture = ImageIO.read(new URL(this.canvas.photoUrls[0]));
    int[] shown = Phone.photo();
    for (int y = 0; y < 90; y++)
      for (int x = 0; x < 140; x++)
        assertEquals(picture.getRGB((60 + x) * 320 / 240, (36 + y) * 240 / 180), shown[y * 140 + x]);
    Phone.photoToMenu();
  }

  @Test
  public void eachEffectChangesThePictureAndUndoRestoresIt() throws Exception
  {
    int[] original = Phone.photo();
    // Six effect buttons along y 52, 40 pixels apart from x 20. After 1.5 seconds, each must leave
    // the picture different from the original.
    for (int i = 0; i < 6; i++)
    {
      Phone.tap(20 + 40 * i, 52);
      Thread.sleep(1500);
      assertFalse("effect " + i, java.util.Arrays.equals(original, Phone.photo()));
    }
    int[] tinted = Phone.photo();
    // A tap at (220, 240) must change the view and a tap at (220, 105) must restore the tinted
    // pixels. Then (215, 15) must bring back the original, undoing all six effects.
    Phone.tap(220, 240);
    int[] next = Phone.photo();
    assertFalse(java.util.Arrays.equals(tinted, next));
    Phone.tap(220, 105);
    assertArrayEquals(tinted, Phone.photo());
    Phone.tap(215, 15);
    assertArrayEquals(original, Phone.photo());
    Phone.photoToMenu();
  }

  @Test
  public void saveWritesThePictureOnScreenToTheGallery() throws Exception
  {
    Phone.tap(20, 52);
    Thread.sleep(1500);
    int[] shown = Phone.photo();
    // Deletes what CameraTest.gallery lists for "PhotoMgr1" first, so the count of one below
    // counts only this save.
    for (File old : CameraTest.gallery("PhotoMgr1"))
      old.delete();
    Phone.tap(147, 18);
    File[] saved = CameraTest.gallery("PhotoMgr1");
    assertEquals(1, saved.length);
    // The saved file, read at the default offset, must equal the pixels shown after the effect.
    assertArrayEquals(shown, pixelsOf(ImageIO.read(saved[0])));
    Phone.tap(120, 190);
    Phone.photoToMenu();
  }

  // Posts the picture on screen, which stays on screen after the message.
  static void upload(int[] shown) throws Exception
  {
    // An upload shows screen 23 with AppState.postedToAlbum set. The tap at (120, 240) must clear
    // the flag and leave the same pixels on screen.
    Phone.tap(80, 18);
    Phone.waitFor(23);
    assertTrue(AppState.postedToAlbum);
    Phone.tap(120, 240);
    assertFalse(AppState.postedToAlbum);
    assertArrayEquals(shown, Phone.photo());
  }

  @Test
  public void uploadPostsThePictureOnScreenUneditedOrEditedToTheUsersAlbum() throws Exception
  {
    int[] unedited = Phone.photo();
    upload(unedited);
    Phone.tap(140, 52);
    Thread.sleep(1500);
    int[] negative = Phone.photo();
    assertFalse(java.util.Arrays.equals(unedited, negative));
    upload(negative);
    Phone.photoToMenu();
    // The server appends each upload to the first album, so the reopened grid must hold five
    // photos, with the two uploads at indices 3 and 4 in upload order.
    Phone.openAlbum(0, 28);
    assertEquals(5, this.canvas.photoCount);
    assertArrayEquals(unedited, pixelsOf(ImageIO.read(new URL(this.canvas.photoUrls[3]))));
    assertArrayEquals(negative, pixelsOf(ImageIO.read(new URL(this.canvas.photoUrls[4]))));
    Phone.gridToMenu();
  }
}
