/*
 * Builds a multipart/form-data body in memory: each params entry as a text part, then the file
 * part, then the closing boundary. send starts a background thread that POSTs this body with an
 * explicit Content-Length. A 200 reply sets AppState.postedToAlbum. The thread then clears waiting
 * and goes to screen 25 when launched from the editor, otherwise to 23.
 */
package TorleNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// Posts a file and form fields as multipart/form-data on its own thread.
public final class MultipartUpload implements Runnable
{
  /**
   * The multipart format requires that this marker not appear inside any field value or the file
   * bytes, since the server splits the body wherever it appears.
   */
  private static final String BOUNDARY = "PhotoManagerBoundary7d91e3";
  private String url;
  private Hashtable params;
  private String field;
  private String fileName;
  private String mime;
  private byte[] data;
  private boolean fromEditor;

  public MultipartUpload(String url, Hashtable params, String field, String fileName, String mime, byte[] data, boolean fromEditor)
  {
    this.url = url;
    this.params = params;
    this.field = field;
    this.fileName = fileName;
    this.mime = mime;
    this.data = data;
    this.fromEditor = fromEditor;
  }

  public void send()
  {
    new Thread(this).start();
  }

  public void run()
  {
    HttpConnection connection = null;
    try
    {
      // The whole body is built before the connection opens, so its length is known for the
      // Content-Length header.
      byte[] body = body();
      connection = (HttpConnection)Connector.open(this.url, Connector.READ_WRITE);
      connection.setRequestMethod(HttpConnection.POST);
      connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
      connection.setRequestProperty("Content-Length", String.valueOf(body.length));
      OutputStream stream = connection.openOutputStream();
      stream.write(body);
      stream.close();
      // Any status other than 200 leaves postedToAlbum unchanged and shows no error.
      if (connection.getResponseCode() == HttpConnection.HTTP_OK)
      {
        AppState.postedToAlbum = true;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (connection != null)
          connection.close();
      }
      catch (IOException e)
      {
      }
    }
    // Reached after a success and after an IOException alike, so either way the waiting state ends
    // and the screen moves on.
    AppState.waiting = false;
    AppState.screenState = this.fromEditor ? 25 : 23;
  }

  private byte[] body() throws IOException
  {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    Enumeration keys = this.params.keys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      // Part order follows Hashtable enumeration, which is unspecified; getBytes uses the platform
      // default encoding.
      body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + this.params.get(key) + "\r\n").getBytes());
    }
    body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + this.field + "\"; filename=\"" + this.fileName + "\"\r\nContent-Type: " + this.mime + "\r\n\r\n").getBytes());
    // The file bytes go in raw, with no transfer encoding.
    body.write(this.data);
    body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());
    return body.toByteArray();
  }
}
