/*
 * Drives the menu of a phone that is logged in once for the whole class. Items are tapped by
 * screen position. Each test checks one of three things: the screen state it reaches, the page
 * URLs the MIDlet asks the emulator to open, or the feedback the server records.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

// The menu's items, tapped on a logged-in phone; each test ends back on the menu.
public class MenuTest
{
  @BeforeClass
  public static void logIn() throws Exception
  {
    Phone.start();
    Phone.logIn();
  }

  /**
   * Maps a menu index to a tap point. Indices 0 to 5 are rows at x 120, 36 pixels apart, tapped 15
   * pixels below each row's top, so index 2 taps (120, 151). Indices from 6 on are buttons along y
   * 299, 70 pixels apart from x 44, so index 8 taps (184, 299).
   */
  static void item(int index) throws InterruptedException
  {
    if (index < 6)
      Phone.tap(120, 64 + index * 36 + 15);
    else
      Phone.tap(44 + (index - 6) * 70, 299);
  }

  @Test
  public void helpAndAboutComeBackToTheMenu() throws Exception
  {
    // Items 2 and 3 open screens 21 and 22, and a tap at (20, 295) must bring each back to screen
    // 3 before the next step.
    item(2);
    Phone.waitFor(21);
    Phone.tap(20, 295);
    Phone.waitFor(3);
    item(3);
    Phone.waitFor(22);
    Phone.tap(20, 295);
    Phone.waitFor(3);
  }

  @Test
  public void updateOpensTheLoginPage() throws Exception
  {
    // Clears the URLs logged so far, including the update_new one from logIn, so the wait below
    // can only match a request made by this item.
    Phone.browser.clear();
    item(4);
    // The page carries the value Settings.read(3) returns as uid, and the screen state stays 3.
    assertEquals("http://photoapp.example/fbmanager/update_new.php?uid=" + Settings.read(3), Phone.waitForBrowser("update_new"));
    assertEquals(3, AppState.screenState);
  }

  @Test
  public void facebookPageAndMoreGamesOpenTheStoreLinks() throws Exception
  {
    Phone.browser.clear();
    item(6);
    Phone.waitForBrowser("http://www.photoapp.example/fbmanager/facebook.php");
    item(8);
    Phone.waitForBrowser("http://www.photoapp.example/fbmanager/moregames.php");
  }

  @Test
  public void feedbackIsCheckedThenPosted() throws Exception
  {
    item(7);
    Form form = (Form)Phone.waitForTitle("Please Fill The Details");
    TextField name = (TextField)form.get(0);
    TextField feedback = (TextField)form.get(1);
    // Row i is paired with alert i: an empty name, a two-letter name, a 17-character name and an
    // empty feedback.
    String[][] refused = { { "", "Nice" }, { "Al", "Nice" }, { "Samuel Jonathan T", "Nice" }, { "Sam", "" } };
    String[] alerts = { "PLEASE ENTER YOUR NAME", "PLEASE ENTER ATLEAST 3 CHARACTERS", "CHARACTER LIMIT EXCEEDED", "YOU CANT LEAVE FEEDBACK" };
    for (int i = 0; i < refused.length; i++)
    {
      // Cuts each name to at most 16 characters, so the 17-character row reaches the form as its
      // first 16 and must still draw the limit alert.
      name.setString(refused[i][0].substring(0, Math.min(16, refused[i][0].length())));
      feedback.setString(refused[i][1]);
      Phone.command(form, "FeedOK");
      assertTrue(((Alert)Phone.current()).getString().indexOf(alerts[i]) != -1);
    }
    // No refused entry may reach the server's feedback list.
    assertEquals(0, Phone.server.feedback.size());

    name.setString("Sam Taylor");
    feedback.setString("Great app & fast");
    Phone.command(form, "FeedOK");
    Phone.waitFor(20);
    assertEquals("Great app & fast", Phone.server.feedback.get(0)[1]);
    assertEquals("Sam Taylor", Phone.server.feedback.get(0)[0]);
    // From screen 20, a tap at (120, 224) must lead back to the menu canvas.
    Phone.tap(120, 224);
    Phone.waitFor(3);
    assertSame(PhotoManagerCanvas.class, Phone.current().getClass());
  }
}
