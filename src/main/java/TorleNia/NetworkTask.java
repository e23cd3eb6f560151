/*
 * execute records the mode and starts a thread on this object; run dispatches on that mode.
 * Successful branches set AppState.screenState, and errors go through message to screen 20 with a
 * state to return to. Replies come in two formats. Photoapp text replies start with OK on success
 * and carry '#'-ended fields, which fields parses. Graph JSON replies are scanned key by key with
 * value. The task also listens for commands on the lists and forms it shows, so picking an album
 * starts a mode 7 run on the same object.
 */
package TorleNia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

// Runs one request of the canvas on its own thread, then moves the canvas on.
// Modes: 3 graph POST (like, comment or tag), 5 open the selected photo, 7 an album's photos,
// 10 and 11 the comments and likes of the open photo; any other mode GETs the url and acts by requestType.
public final class NetworkTask implements Runnable, CommandListener
{
  /**
   * Chooses how act handles a default-mode reply: 9 stores the login, 15 checks the token, 2 lists
   * albums, 10 lists friends, 6 reports feedback; run's error path also reads it.
   */
  int requestType;
  private String url;
  private MIDlet midlet;
  private PhotoManagerCanvas canvas;
  private int mode;
  /**
   * Album ids in list order, so resultList's selected index maps straight to its id.
   */
  private String[] albumIds;
  private Command backCommand = new Command("Back", Command.BACK, 0);

  /**
   * Neither the boolean nor the int argument is read.
   */
  public NetworkTask(String url, boolean unused, MIDlet midlet, PhotoManagerCanvas canvas, int unusedCount)
  {
    this(midlet, canvas);
    this.url = url;
  }

  public NetworkTask(MIDlet midlet, PhotoManagerCanvas canvas)
  {
    this.midlet = midlet;
    this.canvas = canvas;
  }

  /**
   * Each call starts a separate thread on this object; commandAction reuses the object by setting
   * url before calling execute(7).
   */
  public void execute(int mode)
  {
    this.mode = mode;
    new Thread(this).start();
  }

  public void run()
  {
    try
    {
      switch (this.mode)
      {
      case 3:
        // The graph edge in the URL decides which flag is set: /likes sets likePosted, /comments
        // sets commentPosted, and anything else counts as a tag. Lowercasing first makes the match
        // case-insensitive.
        fetch(this.url, HttpConnection.POST);
        String lower = this.url.toLowerCase();
        if (lower.indexOf("/likes") != -1)
          AppState.likePosted = true;
        else if (lower.indexOf("/comments") != -1)
          AppState.commentPosted = true;
        else
          AppState.tagPosted = true;
        AppState.screenState = 23;
        break;
      case 5:
        openPhoto();
        break;
      case 7:
        loadAlbum();
        break;
      case 10:
        showNames("comments", "from", "Comments");
        break;
      case 11:
        showNames("likes", "name", "Likes");
        break;
      default:
        // A reply of "OK\n123#abc#" gives ok true and the fields [123, abc].
        String body = new String(fetch(this.url, HttpConnection.GET), "UTF-8");
        act(body.startsWith("OK"), fields(body));
      }
      // Cleared after every mode that returns without an exception, including paths that already
      // went through message.
      AppState.waiting = false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // A failed login check returns to the login wait screen 9; every other failure returns to 3.
      message("Please Try again", (this.requestType == 9) ? 9 : 3);
    }
  }

  private void act(boolean ok, Vector fields)
  {
    Display display = Display.getDisplay(this.midlet);
    switch (this.requestType)
    {
    // On success the first two fields are the page id and the access token. Both are saved to
    // Settings records 0 and 1 so that commandAction and later starts can read them back.
    case 9:
      if (!ok)
      {
        message("You are not logged in yet. Log in from the browser, then press OK", 9);
        return;
      }
      AppState.pageId = (String)fields.elementAt(0);
      AppState.accessToken = (String)fields.elementAt(1);
      Settings.write(0, AppState.pageId);
      Settings.write(1, AppState.accessToken);
      AppState.screenState = 3;
      return;
    case 15:
      if (!ok)
      {
        message("Your login has expired. Press OK to log in again", 29);
        return;
      }
      this.canvas.fetchResponse();
      return;
    case 2:
      if (!ok)
      {
        message("Please Try again", 3);
        return;
      }
      AppState.resultList = new List("Your Albums", List.IMPLICIT);
      // Fields come in id, name pairs, and integer division drops an odd trailing field: for
      // example, 5 fields give 2 albums.
      this.albumIds = new String[fields.size() / 2];
      for (int i = 0; i < this.albumIds.length; i++)
      {
        this.albumIds[i] = (String)fields.elementAt(2 * i);
        AppState.resultList.append((String)fields.elementAt(2 * i + 1), null);
      }
      // commandAction handles both Back and SELECT on this list.
      AppState.resultList.addCommand(this.backCommand);
      AppState.resultList.setCommandListener(this);
      display.setCurrent(AppState.resultList);
      return;
    case 10:
      if (!ok)
      {
        message("Please Try again", 3);
        return;
      }
      // Uses the same id, name pairing as the album list; friendCount and friendSearchCount both
      // start at the full count.
      int count = fields.size() / 2;
      this.canvas.friendIds = new String[count];
      this.canvas.friendNames = new String[count];
      for (int i = 0; i < count; i++)
      {
        this.canvas.friendIds[i] = (String)fields.elementAt(2 * i);
        this.canvas.friendNames[i] = (String)fields.elementAt(2 * i + 1);
        this.canvas.friendChoices.append(this.canvas.friendNames[i], null);
      }
      this.canvas.friendCount = count;
      this.canvas.friendSearchCount = count;
      AppState.screenState = 23;
      display.setCurrent(this.canvas.friendForm);
      return;
    case 6:
      message(ok ? "Thank you. Your feedback is posted" : "Please Try again", 3);
      return;
    default:
      return;
    }
  }

  public void commandAction(Command command, Displayable displayable)
  {
    // SELECT_COMMAND is the implicit List's selection. It rereads the id and token from Settings,
    // builds the chosen album's photos URL, and starts mode 7 behind the waiting screen 12.
    if ((displayable == AppState.resultList) && (command == List.SELECT_COMMAND))
    {
      AppState.pageId = Settings.read(0);
      AppState.accessToken = Settings.read(1);
      this.url = "https://graph.facebook.com/" + this.albumIds[AppState.resultList.getSelectedIndex()] + "/photos?access_token=" + AppState.accessToken;
      this.canvas.statusMessage = "Getting your photos...";
      AppState.waiting = true;
      AppState.screenState = 12;
      Display.getDisplay(this.midlet).setCurrent(this.canvas);
      execute(7);
      return;
    }
    // Back from the album list returns to the menu state 3; Back from a likes or comments form
    // returns to screen 23, the same screen openPhoto lands on.
    AppState.screenState = (displayable == AppState.resultList) ? 3 : 23;
    Display.getDisplay(this.midlet).setCurrent(this.canvas);
  }

  /**
   * Shared by every error and notice path: it stores the text and the return state on the canvas,
   * ends waiting and switches to screen 20.
   */
  private void message(String text, int returnState)
  {
    this.canvas.statusMessage = text;
    this.canvas.returnState = returnState;
    AppState.waiting = false;
    AppState.screenState = 20;
  }

  private void loadAlbum() throws IOException
  {
    String json = new String(fetch(this.url, HttpConnection.GET), "UTF-8");
    Vector ids = new Vector();
    Vector sources = new Vector();
    Vector likes = new Vector();
    Vector comments = new Vector();
    // Each photo object is found by the literal {"id": prefix. Its source, likes and comments are
    // the first matching keys at or after that point, so this depends on the reply's unspaced
    // layout and key order.
    int at = json.indexOf("{\"id\":");
    while (at != -1)
    {
      ids.addElement(value(json, "id", at));
      sources.addElement(value(json, "source", at));
      likes.addElement(value(json, "likes", at));
      comments.addElement(value(json, "comments", at));
      // at + 1 steps past the current match so the search cannot find it again.
      at = json.indexOf("{\"id\":", at + 1);
    }
    int count = ids.size();
    this.canvas.photoCount = count;
    if (count == 0)
    {
      this.canvas.noImages = true;
      AppState.screenState = 23;
      return;
    }
    this.canvas.albumIds = new String[count];
    this.canvas.photoUrls = new String[count];
    this.canvas.albumLikes = new String[count];
    this.canvas.albumComments = new String[count];
    ids.copyInto(this.canvas.albumIds);
    sources.copyInto(this.canvas.photoUrls);
    likes.copyInto(this.canvas.albumLikes);
    comments.copyInto(this.canvas.albumComments);
    // There are ten thumbnails a page; pageCount rounds up and totalPhotoCount is the size of the
    // last page. For example, 13 photos give 2 pages, 10 visible at first and 3 on the last.
    this.canvas.pageCount = (count + 9) / 10;
    this.canvas.visiblePhotoCount = Math.min(count, 10);
    this.canvas.totalPhotoCount = count - (this.canvas.pageCount - 1) * 10;
    this.canvas.albumImages = new Image[count];
    this.canvas.photoImages = new Image[count];
    // Loads the first page, starting at offset 0.
    this.canvas.loadPhotos(this.canvas.visiblePhotoCount, 0);
  }

  private void openPhoto() throws IOException
  {
    byte[] data = fetch(this.url, HttpConnection.GET);
    // imageWidth and imageHeight record the size after scaleImage, not the downloaded size.
    Image image = PhotoManagerCanvas.scaleImage(Image.createImage(data, 0, data.length), 240);
    AppState.imageWidth = image.getWidth();
    AppState.imageHeight = image.getHeight();
    this.canvas.currentImage = image;
    // The like and comment counts come from the album listing at selectedPhotoIndex, not from this
    // fetch.
    this.canvas.likeCount = this.canvas.albumLikes[this.canvas.selectedPhotoIndex];
    this.canvas.commentCount = this.canvas.albumComments[this.canvas.selectedPhotoIndex];
    this.canvas.pixelsChanged = true;
    AppState.screenState = 23;
  }

  // The likes (names) or comments (name: message) of the open photo, in a Form whose Back returns to it.
  private void showNames(String edge, String marker, String title) throws IOException
  {
    // The photo id is albumIds at selectedPhotoIndex, and the token comes from AppState.
    String json = new String(fetch("https://graph.facebook.com/" + this.canvas.albumIds[this.canvas.selectedPhotoIndex] + "/" + edge + "?access_token=" + AppState.accessToken, HttpConnection.GET), "UTF-8");
    Form form = new Form(title);
    int at = json.indexOf("\"" + marker + "\":");
    while (at != -1)
    {
      String name = value(json, "name", at);
      // For comments, name and message are the first such keys after each "from"; for likes, the
      // "name" marker itself is the entry.
      form.append(marker.equals("from") ? name + ": " + value(json, "message", at) + "\n" : name + "\n");
      at = json.indexOf("\"" + marker + "\":", at + 1);
    }
    form.addCommand(this.backCommand);
    form.setCommandListener(this);
    Display.getDisplay(this.midlet).setCurrent(form);
  }

  // The fields of a photoapp reply: every '#'-ended field after the status line, in order.
  private static Vector fields(String body)
  {
    Vector fields = new Vector();
    // With no newline, indexOf gives -1 and start becomes 0, so the start > 0 test yields no
    // fields.
    int start = body.indexOf('\n') + 1;
    int end;
    while ((start > 0) && ((end = body.indexOf('#', start)) != -1))
    {
      // Any text after the last '#' is ignored.
      fields.addElement(body.substring(start, end).trim());
      start = end + 1;
    }
    return fields;
  }

  // The string or number value of the first "key": at or after from.
  private static String value(String json, String key, int from)
  {
    // The match points at the opening quote, so the value starts key.length() + 3 past it, after
    // both quotes and the colon; for "id": that is 5.
    int start = json.indexOf("\"" + key + "\":", from) + key.length() + 3;
    // A string value runs to the next double quote. Otherwise only digits are read, so an object
    // or negative value gives an empty string.
    if (json.charAt(start) == '"')
    {
      return json.substring(start + 1, json.indexOf('"', start + 1));
    }
    int end = start;
    while (Character.isDigit(json.charAt(end)))
    {
      end++;
    }
    return json.substring(start, end);
  }

  private static byte[] fetch(String address, String method) throws IOException
  {
    // The method is set before getResponseCode, and under HttpConnection's rules that call is what
    // sends the request.
    HttpConnection connection = (HttpConnection)Connector.open(address);
    try
    {
      connection.setRequestMethod(method);
      // Any status but 200 becomes an IOException, which run turns into the retry message.
      if (connection.getResponseCode() != HttpConnection.HTTP_OK)
      {
        throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
      }
      InputStream stream = connection.openInputStream();
      byte[] data = SpriteSheet.readAll(stream);
      stream.close();
      return data;
    }
    finally
    {
      // Closed on success and on failure; on success the stream is closed first.
      connection.close();
    }
  }
}
