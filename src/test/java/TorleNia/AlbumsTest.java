/*
 * End-to-end tests that drive the app in an emulator through Phone after a single login. They
 * cover the album list and its Back command, paging of a 13-photo album, and thumbnails served
 * without a length. They also cover an empty album and a fresh login when the server does not know
 * the stored uid.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlbumsTest
{
  @BeforeClass
  public static void logIn() throws Exception
  {
    Phone.start();
    Phone.logIn();
  }

  @Test
  public void albumsListsTheAccountsAlbumsAndBackReturnsToTheMenu() throws Exception
  {
    Phone.tap(120, 79);
    List albums = (List)Phone.waitForTitle("Your Albums");
    // The test server lists three albums, with Holidays at index 1.
    assertEquals(3, albums.size());
    assertEquals("Holidays", albums.getString(1));
    Phone.command("Back");
    Phone.waitFor(3);
    assertSame(PhotoManagerCanvas.class, Phone.current().getClass());
  }

  @Test
  public void anAlbumShowsTenThumbnailsAPage() throws Exception
  {
    Phone.openAlbum(1, 28);
    PhotoManagerCanvas canvas = (PhotoManagerCanvas)Phone.current();
    // Thirteen photos: the first page loads ten thumbnails and leaves the eleventh empty.
    assertEquals(13, canvas.photoCount);
    for (int i = 0; i < 10; i++)
      assertNotNull(canvas.photoImages[i]);
    assertNull(canvas.photoImages[10]);

    Phone.tap(230, 55);
    Thread.sleep(2000);
    // The right-edge tap moves to the second page at offset 10, holding the remaining 3 photos.
    assertEquals(10, canvas.pageOffset);
    assertEquals(3, canvas.visiblePhotoCount);
    assertNotNull(canvas.photoImages[12]);
    // Another right tap on the last page keeps the offset at 10.
    Phone.tap(230, 55);
    assertEquals(10, canvas.pageOffset);

    Phone.tap(20, 55);
    assertEquals(0, canvas.pageOffset);
    Phone.gridToMenu();
  }

  @Test
  public void thumbnailsLoadWhenTheServerSendsNoLength() throws Exception
  {
    // Pictures sent without a Content-Length must still decode; the finally block resets the flag
    // for the other tests.
    Phone.server.chunkedPictures = true;
    try
    {
      Phone.openAlbum(0, 28);
      PhotoManagerCanvas canvas = (PhotoManagerCanvas)Phone.current();
      for (int i = 0; i < 3; i++)
        assertNotNull(canvas.photoImages[i]);
      Phone.gridToMenu();
    }
    finally
    {
      Phone.server.chunkedPictures = false;
    }
  }

  @Test
  public void anEmptyAlbumSaysSo() throws Exception
  {
    Phone.openAlbum(2, 23);
    PhotoManagerCanvas canvas = (PhotoManagerCanvas)Phone.current();
    // Zero photos sets noImages, as loadAlbum does.
    assertTrue(canvas.noImages);
    Phone.tap(120, 208);
    Phone.waitForTitle("Your Albums");
    Phone.command("Back");
    Phone.waitFor(3);
  }

  @Test
  public void aLoginTheServiceNoLongerKnowsIsAskedForAgain() throws Exception
  {
    // The real uid is saved and written back at the end so later tests keep their login.
    String uid = Settings.read(3);
    Settings.write(3, "feedfacefeedface");
    Phone.browser.clear();
    Phone.tap(120, 79);
    // The unknown uid makes the check fail and shows screen 20; its OK leads to the browser login
    // page for that uid.
    Phone.waitFor(20);
    Phone.tap(120, 224);
    Phone.open(Phone.waitForBrowser("update_new.php?uid=feedfacefeedface"));
    Phone.openAlbum(1, 28);
    Phone.gridToMenu();
    Settings.write(3, uid);
  }
}
