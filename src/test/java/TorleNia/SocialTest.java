/*
 * Each test opens the first photo of the first album, then uses a button along the bottom of the
 * photo screen. It checks the MIDlet's flags and status message along with what the server
 * recorded or returns. Names, ids and counts come from the server's account data as it stands
 * during the run.
 */
package TorleNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Like, comment, tag, share and read likes and comments on the first album's first photo.
public class SocialTest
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

  /**
   * Fires the command and expects the current screen to be an Alert containing the text. The form
   * stays in hand so the test can fill it and try again.
   */
  static void refused(Form form, String command, String alert) throws Exception
  {
    Phone.command(form, command);
    assertTrue(((Alert)Phone.current()).getString().indexOf(alert) != -1);
  }

  /**
   * Concatenates each item's text with nothing between, so any line breaks come from the items.
   * Every item must be a StringItem or the cast throws.
   */
  static String texts(Form form)
  {
    StringBuilder texts = new StringBuilder();
    for (int i = 0; i < form.size(); i++)
      texts.append(((StringItem)form.get(i)).getText());
    return texts.toString();
  }

  @Test
  public void likeIsPostedAndCounted() throws Exception
  {
    // (25, 300) is the like button. It leads to screen 23 with AppState.likePosted set, and the
    // tap at (120, 220) must clear the flag.
    Phone.tap(25, 300);
    Phone.waitFor(23);
    assertTrue(AppState.likePosted);
    assertEquals("Your like posted successfully", this.canvas.statusMessage);
    Phone.tap(120, 220);
    assertFalse(AppState.likePosted);
    Phone.photoToMenu();
    // Reopening fetches the album again, so the count comes from the server: 2 from the account
    // data plus the user's like.
    Phone.openFirstPhoto();
    assertEquals("3", this.canvas.likeCount);
    Phone.photoToMenu();
  }

  @Test
  public void blankCommentIsRefusedARealOneIsPostedAndListed() throws Exception
  {
    Phone.tap(90, 300);
    Form form = (Form)Phone.waitForTitle("Please enter atleast three words");
    refused(form, "PostComment", "Message Cant be blank");
    ((TextField)form.get(0)).setString("Lovely light");
    Phone.command(form, "PostComment");
    Phone.waitFor(23);
    assertTrue(AppState.commentPosted);
    assertEquals("Your Comment posted successfully", this.canvas.statusMessage);
    Phone.tap(120, 220);

    Phone.tap(25, 200);
    Form comments = (Form)Phone.waitForTitle("Comments");
    // The server lists comments in posting order: the one from the account data, then the new one
    // under the user's name.
    assertEquals("Jordan Lee: Great shot\nSam Taylor: Lovely light\n", texts(comments));
    Phone.command("Back");
    Phone.waitFor(23);
    Phone.photoToMenu();
  }

  @Test
  public void tagAFoundFriendOnTheTappedSpot() throws Exception
  {
    // After the tag button, a second tap picks the spot on the photo. The spot must reach the
    // server as x "50" and y "46", as asserted below.
    Phone.tap(150, 300);
    Phone.tap(120, 150);
    Form form = (Form)Phone.waitForTitle("Please enter atleast three words");
    // Both commands refuse first: Search with an empty field, Tag with no friend chosen.
    refused(form, "Search", "Please Enter any text to search");
    refused(form, "Tag", "Please Search & select any friends to tag");
    ((TextField)form.get(0)).setString("alex");
    Phone.command(form, "Search");
    Phone.waitForTitle("Please enter atleast three words");
    ChoiceGroup friends = (ChoiceGroup)form.get(1);
    // The server matches the keyword as a case-insensitive substring of each friend's name, in
    // account order. Two friends match "alex", and index 1 is Alexis Lee, id 200002.
    assertEquals(2, friends.size());
    assertEquals("Alexis Lee", friends.getString(1));
    friends.setSelectedIndex(1, true);
    Phone.command(form, "Tag");
    Phone.waitFor(23);
    // Half a second more before reading the flag and the server's tag list.
    Thread.sleep(500);
    assertTrue(AppState.tagPosted);
    assertArrayEquals(new String[] { "400001", "200002", "50", "46" }, Phone.server.tags.get(0));
    Phone.tap(120, 220);
    Phone.photoToMenu();
  }

  @Test
  public void shareOpensTheSharePageForTheFriend() throws Exception
  {
    Phone.tap(215, 300);
    Form form = (Form)Phone.waitForTitle("Please enter atleast three words");
    ((TextField)form.get(0)).setString("jordan");
    Phone.command(form, "Search");
    Phone.waitForTitle("Please enter atleast three words");
    ((ChoiceGroup)form.get(1)).setSelectedIndex(0, true);
    Phone.command(form, "Share");
    String page = Phone.waitForBrowser("genpic.php");
    // The share goes through the browser. The picture URL is percent-encoded, and the parameters
    // are joined with "&&", whose empty pair the server's query parser skips.
    assertEquals("http://photoapp.example/fbmanager/genpic.php?pic_url=http%3A%2F%2Fphotoapp.example%2Fpics%2Fbeach.png&&fb_id=200003", page);
    // Fetching the page is what makes the server record the share.
    Phone.open(page);
    assertArrayEquals(new String[] { "http://photoapp.example/pics/beach.png", "200003" }, Phone.server.shares.get(0));
    Phone.waitFor(23);
    Phone.photoToMenu();
  }

  @Test
  public void tappingTheLikeCountListsTheNames() throws Exception
  {
    Phone.tap(25, 120);
    Form likes = (Form)Phone.waitForTitle("Likes");
    // startsWith, because the server keeps likes in insertion order; a like posted earlier in the
    // run adds the user after these two names.
    assertTrue(texts(likes).startsWith("Alex Morgan\nAlexis Lee\n"));
    Phone.command("Back");
    Phone.waitFor(23);
    Phone.photoToMenu();
  }
}
