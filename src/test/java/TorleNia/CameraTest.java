/*
 * One test walks the camera flow. It checks that the editor shows the camera picture and that
 * saving writes it to the emulated gallery. It applies each of six effects and checks that other
 * buttons change and restore the picture. It then uploads a gray version and compares it with the
 * album's newest photo.
 */
package TorleNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

public class CameraTest
{
  /**
   * Returns the files in the emulator's c: root whose names start with prefix, or an empty array
   * when the directory is missing.
   */
  static File[] gallery(String prefix)
  {
    File[] files = new File(System.getProperty("user.home"), ".microemulator/filesystem/c").listFiles((dir, name) -> name.startsWith(prefix));
    return (files == null) ? new File[0] : files;
  }

  @Test
  public void aSnapshotIsEditedSavedAndUploaded() throws Exception
  {
    Phone.start();
    Phone.logIn();
    MenuTest.item(1);
    Phone.waitFor(27);
    Phone.tap(120, 160);
    Phone.waitFor(25);
    File seen = new File(System.getProperty("camera.picture"));
    int[] original = PhotoTest.pixelsOf(ImageIO.read(seen), 58, 52);
    assertArrayEquals(original, Phone.photo());

    // Old saves are removed first so the only match afterwards is the new file.
    for (File old : gallery("PhotoManager"))
      old.delete();
    Phone.tap(150, 300);
    // Saving an unedited snapshot writes the camera's bytes unchanged.
    assertArrayEquals(Files.readAllBytes(seen.toPath()), Files.readAllBytes(gallery("PhotoManager")[0].toPath()));
    Phone.tap(120, 205);

    // Each of the six buttons along the top must change the picture.
    for (int i = 0; i < 6; i++)
    {
      Phone.tap(20 + 40 * i, 52);
      Thread.sleep(1500);
      assertFalse("effect " + i, Arrays.equals(original, Phone.photo()));
    }
    int[] tinted = Phone.photo();
    Phone.tap(220, 240);
    assertFalse(Arrays.equals(tinted, Phone.photo()));
    Phone.tap(220, 105);
    assertArrayEquals(tinted, Phone.photo());
    Phone.tap(215, 300);
    assertArrayEquals(original, Phone.photo());

    Phone.tap(20, 52);
    Thread.sleep(1500);
    int[] gray = Phone.photo();
    gallery("PhotoManager")[0].delete();
    Phone.tap(150, 300);
    assertArrayEquals(gray, PhotoTest.pixelsOf(ImageIO.read(gallery("PhotoManager")[0]), 58, 52));
    Phone.tap(120, 205);

    Phone.tap(85, 300);
    Phone.waitFor(25);
    assertTrue(AppState.postedToAlbum);
    Phone.tap(120, 205);
    String album = Phone.open("https://graph.facebook.com/300001/photos?access_token=" + AppState.accessToken);
    // The last source in the reply is taken as the uploaded photo.
    String source = album.substring(album.lastIndexOf("\"source\":\"") + 10, album.lastIndexOf("\",\"likes\""));
    assertEquals(4, album.split("\"source\"").length - 1);
    assertArrayEquals(gray, PhotoTest.pixelsOf(ImageIO.read(new java.net.URL(source)), 58, 52));

    Phone.tap(30, 300);
    Phone.waitFor(3);
  }
}
