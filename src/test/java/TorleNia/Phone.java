/*
 * Starts the server and the headless MIDlet, then gives tests blocking helpers. Taps are a press
 * and a release with pauses between. Commands are fired through the display. Waits poll
 * AppState.screenState, the current screen's title, or the logged browser URLs, and each gives up
 * after 20 seconds with an AssertionError naming what was seen instead. The navigation helpers
 * start from screen 3 and end on it, so tests can chain them.
 */
package TorleNia;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import standin.StandInServer;

// Test harness: the stand-in services and the real MIDlet in MicroEmulator's headless mode,
// driven by pointer events and commands as the device would drive it.
final class Phone
{
  /**
   * Set by start; tests read back what it recorded, such as feedback, tags and shares.
   */
  static StandInServer server;
  /**
   * Copy-on-write, so waitForBrowser can iterate while the message listener adds entries without a
   * ConcurrentModificationException.
   */
  static final List<String> browser = new CopyOnWriteArrayList<String>();

  static void start() throws Exception
  {
    server = StandInServer.start("stubs");
    // Keeps the trimmed text after "URL: " in each emulator message; a message "Open URL: abc "
    // adds "abc".
    Message.addListener((level, title, text, error) -> {
      if (text != null && text.indexOf("URL: ") != -1)
        browser.add(text.substring(text.indexOf("URL: ") + 5).trim());
    });
    // A 240 by 320 screen; the tap coordinates used by all the tests are for that size.
    Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "TorleNia.PhotoManagerMIDlet" });
    // Polls every 20 ms for up to 20 seconds until the MIDlet and its first screen exist.
    long end = System.currentTimeMillis() + 20000;
    while (MIDletBridge.getMIDletAccess() == null || current() == null)
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("the MIDlet did not start");
      Thread.sleep(20);
    }
  }

  // First start through the login: SKIP, OK (the login page opens), the page as the browser opens it, OK.
  static void logIn() throws Exception
  {
    waitFor(10);
    tap(120, 312);
    waitFor(9);
    tap(120, 240);
    // The server answers the app's later pages with NOLOGIN until it has seen update_new.php for
    // that uid, so the harness fetches the URL the MIDlet asked to open, as a browser would.
    open(waitForBrowser("update_new.php"));
    tap(120, 240);
    waitFor(3);
  }

  /**
   * Matches on substring against every URL logged so far, earlier ones included; callers clear the
   * list first where an old match would mislead.
   */
  static String waitForBrowser(String page) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end)
    {
      for (String url : browser)
        if (url.indexOf(page) != -1)
          return url;
      Thread.sleep(20);
    }
    throw new AssertionError("the device was not asked to open " + page + "; asked " + browser);
  }

  /**
   * The \A delimiter makes the first token run to the end of input, so this returns the whole
   * body. An empty body makes next() throw NoSuchElementException.
   */
  static String open(String url) throws java.io.IOException
  {
    try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8"))
    {
      return page.useDelimiter("\\A").next();
    }
  }

  // Menu: Albums, then the album at index in the list; waits for its grid with the first page's
  // thumbnails all loaded, as each one sets the grid current again (or for the empty message).
  static void openAlbum(int index, int screen) throws Exception
  {
    tap(120, 79);
    javax.microedition.lcdui.List albums = (javax.microedition.lcdui.List)waitForTitle("Your Albums");
    albums.setSelectedIndex(index, true);
    display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, albums);
    waitFor(screen);
    // Only screen 28, the photo grid, gets the thumbnail wait; other targets, such as the empty
    // message, return at once.
    if (screen != 28)
      return;
    PhotoManagerCanvas canvas = (PhotoManagerCanvas)current();
    long end = System.currentTimeMillis() + 20000;
    // Waits until the slot for the last visible thumbnail on the first page holds an image.
    while (canvas.photoImages[canvas.visiblePhotoCount - 1] == null)
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("the first page's thumbnails did not load");
      Thread.sleep(50);
    }
    Thread.sleep(300);
  }

  // From the menu: the first album, its first photo, after the mid ad.
  static PhotoManagerCanvas openFirstPhoto() throws Exception
  {
    openAlbum(0, 28);
    PhotoManagerCanvas canvas = (PhotoManagerCanvas)current();
    // Tapping the first thumbnail first shows a screen titled Advertisement. Its Close command
    // must return to the same canvas object that showed the grid.
    tap(50, 110);
    waitForTitle("Advertisement");
    waitFor(23);
    command("Close");
    if (current() != canvas)
      throw new AssertionError("the photo is not shown after the ad");
    return canvas;
  }

  static void photoToMenu() throws Exception
  {
    // A tap at the top left returns from the photo to the grid (screen 28).
    tap(30, 20);
    waitFor(28);
    gridToMenu();
  }

  static void gridToMenu() throws Exception
  {
    // Grid to the album list, then Back to the menu.
    tap(20, 55);
    waitForTitle("Your Albums");
    command("Back");
    waitFor(3);
  }

  // The photo area of the screen as the canvas paints it now.
  static int[] photo() throws Exception
  {
    // Paints the current canvas into an off-screen image of screen size. It then copies the 140 by
    // 90 block whose top left is (60, 100), with scan length 140, so pixel (x, y) of the block
    // lands at index y * 140 + x.
    javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
    ((PhotoManagerCanvas)current()).paint(image.getGraphics());
    int[] pixels = new int[140 * 90];
    image.getRGB(pixels, 0, 140, 60, 100, 140, 90);
    return pixels;
  }

  static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current()
  {
    return display().getCurrent();
  }

  static void tap(int x, int y) throws InterruptedException
  {
    // Pauses 100 ms after the press and after the release, giving the MIDlet time to handle each
    // event before the next one.
    display().pointerPressed(x, y);
    Thread.sleep(100);
    display().pointerReleased(x, y);
    Thread.sleep(100);
  }

  static void waitFor(int screen) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 20000;
    while (AppState.screenState != screen && System.currentTimeMillis() < end)
      Thread.sleep(20);
    // Rechecks after the loop, since the loop also ends on timeout. A match is followed by 200 ms
    // more before returning.
    if (AppState.screenState != screen)
      throw new AssertionError("screen " + AppState.screenState + ", waited for " + screen);
    Thread.sleep(200);
  }

  static Displayable waitForTitle(String title) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end)
    {
      Displayable shown = current();
      if (shown != null && title.equals(shown.getTitle()))
        return shown;
      Thread.sleep(20);
    }
    throw new AssertionError("no screen titled " + title + "; showing " + current());
  }

  static void command(String label) throws Exception
  {
    command(current(), label);
  }

  static void command(Displayable shown, String label) throws Exception
  {
    // Displayable exposes no public command list here, so getCommands is looked up by reflection
    // with access forced; it yields a Vector of Command objects.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    for (Object each : (Vector)commands.invoke(shown))
    {
      Command command = (Command)each;
      // Labels are compared after trim, so a label padded with spaces still matches. The first
      // match wins.
      if (command.getLabel().trim().equals(label))
      {
        // Delivers the command as the platform would on a soft key, then waits 200 ms.
        display().commandAction(command, shown);
        Thread.sleep(200);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + shown);
  }
}
