/*
 * Follows a first start through the login prompt, the browser page for the app's uid, and a check
 * made before logging in. After the login, user id 100001 and the access token are stored, and the
 * photoapp server knows the token.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest
{
  @Test
  public void firstStartLogsInThroughTheBrowser() throws Exception
  {
    Phone.start();
    Phone.waitFor(10);
    Phone.tap(120, 312);
    Phone.waitFor(9);
    Phone.tap(120, 240);
    String page = Phone.waitForBrowser("update_new.php?uid=");
    assertEquals(Settings.read(3), page.substring(page.indexOf("uid=") + 4));

    // Checking before the browser login fails on screen 20, and its OK returns to wait screen 9.
    Phone.tap(120, 240);
    Phone.waitFor(20);
    Phone.tap(120, 224);
    Phone.waitFor(9);

    assertTrue(Phone.open(page).indexOf("Logged in") != -1);
    Phone.tap(120, 240);
    Phone.waitFor(3);
    assertEquals("100001", Settings.read(0));
    assertEquals(AppState.accessToken, Settings.read(1));
    assertTrue(Phone.open("http://photoapp.example/fbmanager/camera.php?uid=" + Settings.read(3)).indexOf(AppState.accessToken) != -1);
  }
}
