/*
 * Reads the "#"-separated lines of account.txt into in-memory maps. It then serves plain HTTP, and
 * TLS keyed from graph.p12, through one handler that answers each request under a lock on the
 * server object. Paths under /fbmanager/ reply with an "OK" line and "#"-separated rows, or with
 * NOLOGIN until that uid has fetched update_new.php. /pics/ returns uploaded bytes, or a file
 * under pictures that some photo names. Any other path needs the account's access_token and is
 * read as /id/edge. A multipart POST to the user's photos edge stores the upload_field part as a
 * new photo, numbered from 900001, at the end of the first album.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the web services the program names, which cannot be had here: the photoapp service
 * (/fbmanager/), the scores service (/scorecenter2/), the graph API (https) and the picture files
 * (/pics/), on 127.0.0.1 ports 80 and 443. One account comes from stubs/account.txt; logins, likes,
 * comments, tags, uploads, shares and feedback are kept in memory. The account's access token is in
 * the data file, so a phone that logged in earlier still reaches the graph after a restart. Run: java standin.StandInServer [stubs dir]
 */
public final class StandInServer implements HttpHandler
{
  private static final char[] PASSWORD = "standin".toCharArray();

  private final File dir;
  private String userId;
  private String userName;
  private String token;
  private final Map<String, String> people = new LinkedHashMap<>();
  private final List<String> friends = new ArrayList<>();
  private final Map<String, String> albums = new LinkedHashMap<>();
  private final Map<String, List<String>> albumPhotos = new HashMap<>();
  private final Map<String, String> photoPictures = new HashMap<>();
  private final Map<String, byte[]> uploads = new HashMap<>();
  private final Map<String, Set<String>> likes = new HashMap<>();
  private final Map<String, List<String[]>> comments = new HashMap<>();
  private final Set<String> logins = new HashSet<>();
  private int nextId = 900001;
  /** Each tag as photo id, friend id, x, y. */
  public final List<String[]> tags = new ArrayList<>();
  /** Each share as picture url, friend id. */
  public final List<String[]> shares = new ArrayList<>();
  /** Each feedback as player, message. */
  public final List<String[]> feedback = new ArrayList<>();
  /** When set, pictures go out chunked, with no length, as some image servers send them. */
  public volatile boolean chunkedPictures = Boolean.getBoolean("standin.chunkedPictures");

  private StandInServer(File dir) throws IOException
  {
    this.dir = dir;
    for (String line : Files.readAllLines(new File(dir, "account.txt").toPath(), StandardCharsets.UTF_8))
    {
      String[] f = line.split("#");
      switch (f[0])
      {
      case "user":
        this.userId = f[1];
        this.userName = f[2];
        this.token = f[3];
        this.people.put(f[1], f[2]);
        break;
      case "friend":
        this.friends.add(f[1]);
        this.people.put(f[1], f[2]);
        break;
      case "album":
        this.albums.put(f[1], f[2]);
        this.albumPhotos.put(f[1], new ArrayList<>());
        break;
      case "photo":
        this.albumPhotos.get(f[1]).add(f[2]);
        this.photoPictures.put(f[2], f[3]);
        break;
      case "like":
        likesOf(f[1]).add(f[2]);
        break;
      case "comment":
        commentsOf(f[1]).add(new String[] { f[2], f[3] });
        break;
      default:
        break;
      }
    }
  }

  public static void main(String[] args) throws Exception
  {
    start(args.length > 0 ? args[0] : "stubs");
    System.out.println("stand-in services on 127.0.0.1:80 and :443");
  }

  public static StandInServer start(String dir) throws Exception
  {
    StandInServer server = new StandInServer(new File(dir));
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(new File(dir, "graph.p12")))
    {
      keys.load(in, PASSWORD);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, PASSWORD);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keyManagers.getKeyManagers(), null, null);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    for (HttpServer each : new HttpServer[] { http, https })
    {
      each.createContext("/", server);
      each.setExecutor(Executors.newCachedThreadPool());
      each.start();
    }
    return server;
  }

  public void handle(HttpExchange exchange) throws IOException
  {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    byte[] body = readAll(exchange.getRequestBody());
    int status = 200;
    String reply;
    byte[] bytes = null;
    synchronized (this)
    {
      if (path.startsWith("/fbmanager/"))
      {
        reply = photoApp(path.substring("/fbmanager/".length()), query);
      }
      else if (path.startsWith("/scorecenter2/"))
      {
        this.feedback.add(new String[] { query.get("player"), query.get("msg") });
        reply = "OK";
      }
      else if (path.startsWith("/pics/"))
      {
        bytes = picture(path.substring("/pics/".length()));
        reply = (bytes == null) ? "no such picture" : null;
        status = (bytes == null) ? 404 : 200;
      }
      else if (!this.token.equals(query.get("access_token")))
      {
        status = 400;
        reply = "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";
      }
      else
      {
        reply = graph(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders().getFirst("Content-Type"), body);
        status = (reply == null) ? 404 : 200;
        reply = (reply == null) ? "{\"error\":{\"message\":\"Unknown path components: " + path + "\",\"code\":2500}}" : reply;
      }
    }
    if (bytes == null)
    {
      bytes = reply.getBytes(StandardCharsets.UTF_8);
    }
    exchange.sendResponseHeaders(status, (this.chunkedPictures && path.startsWith("/pics/")) ? 0 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  private String photoApp(String page, Map<String, String> query)
  {
    String uid = query.get("uid");
    if (page.equals("update_new.php"))
    {
      this.logins.add(uid);
      return "<html><body>Logged in as " + this.userName + ". Go back to the app and press OK.</body></html>";
    }
    if (page.equals("genpic.php"))
    {
      this.shares.add(new String[] { query.get("pic_url"), query.get("fb_id") });
      return "<html><body><img src=\"" + query.get("pic_url") + "\"> shared with " + this.people.get(query.get("fb_id")) + "</body></html>";
    }
    if (!this.logins.contains(uid))
    {
      return "NOLOGIN";
    }
    StringBuilder out = new StringBuilder("OK\n");
    if (page.equals("camera.php"))
    {
      out.append(this.userId).append('#').append(this.token).append("#\n");
    }
    else if (page.equals("response.php"))
    {
      for (Map.Entry<String, String> album : this.albums.entrySet())
      {
        out.append(album.getKey()).append('#').append(album.getValue()).append("#\n");
      }
    }
    else if (page.equals("search.php"))
    {
      String keyword = query.getOrDefault("keyword", "").toLowerCase();
      for (String friend : this.friends)
      {
        if (this.people.get(friend).toLowerCase().contains(keyword))
        {
          out.append(friend).append('#').append(this.people.get(friend)).append("#\n");
        }
      }
    }
    return out.toString();
  }

  private String graph(String method, String path, Map<String, String> query, String contentType, byte[] body)
  {
    String[] parts = path.split("/");
    if (parts.length != 3)
    {
      return null;
    }
    String id = parts[1];
    String edge = parts[2].toLowerCase();
    boolean post = method.equals("POST");
    if (edge.equals("photos") && post && id.equals(this.userId))
    {
      return upload(contentType, body);
    }
    if (edge.equals("photos") && this.albums.containsKey(id))
    {
      List<String> items = new ArrayList<>();
      for (String photo : this.albumPhotos.get(id))
      {
        items.add("{\"id\":\"" + photo + "\",\"source\":\"http://photoapp.example/pics/" + this.photoPictures.get(photo) + "\",\"likes\":" + likesOf(photo).size() + ",\"comments\":" + commentsOf(photo).size() + "}");
      }
      return "{\"data\":[" + String.join(",", items) + "]}";
    }
    if (!this.photoPictures.containsKey(id))
    {
      return null;
    }
    List<String> items = new ArrayList<>();
    switch (edge + (post ? " POST" : ""))
    {
    case "likes POST":
      likesOf(id).add(this.userId);
      return "true";
    case "likes":
      for (String person : likesOf(id))
      {
        items.add("{\"id\":\"" + person + "\",\"name\":\"" + json(this.people.get(person)) + "\"}");
      }
      return "{\"data\":[" + String.join(",", items) + "]}";
    case "comments POST":
      commentsOf(id).add(new String[] { this.userId, query.get("message") });
      return "{\"id\":\"" + id + "_" + commentsOf(id).size() + "\"}";
    case "comments":
      for (String[] comment : commentsOf(id))
      {
        items.add("{\"from\":{\"id\":\"" + comment[0] + "\",\"name\":\"" + json(this.people.get(comment[0])) + "\"},\"message\":\"" + json(comment[1]) + "\"}");
      }
      return "{\"data\":[" + String.join(",", items) + "]}";
    case "tags POST":
      this.tags.add(new String[] { id, query.get("to"), query.get("x"), query.get("y") });
      return "true";
    default:
      return null;
    }
  }

  // A multipart upload: the part named upload_field becomes a new photo of the user's first album.
  private String upload(String contentType, byte[] body)
  {
    String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
    String text = new String(body, StandardCharsets.ISO_8859_1);
    int part = text.indexOf("name=\"upload_field\"");
    if (part == -1)
    {
      return null;
    }
    int start = text.indexOf("\r\n\r\n", part) + 4;
    int end = text.indexOf("\r\n" + boundary, start);
    String photo = String.valueOf(this.nextId++);
    String picture = "upload" + photo + ".png";
    this.uploads.put(picture, text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
    this.photoPictures.put(photo, picture);
    this.albumPhotos.get(this.albums.keySet().iterator().next()).add(photo);
    return "{\"id\":\"" + photo + "\"}";
  }

  private byte[] picture(String name)
  {
    if (this.uploads.containsKey(name))
    {
      return this.uploads.get(name);
    }
    File file = new File(new File(this.dir, "pictures"), name);
    try
    {
      return (this.photoPictures.containsValue(name) && file.isFile()) ? Files.readAllBytes(file.toPath()) : null;
    }
    catch (IOException e)
    {
      return null;
    }
  }

  private Set<String> likesOf(String photo)
  {
    return this.likes.computeIfAbsent(photo, key -> new LinkedHashSet<>());
  }

  private List<String[]> commentsOf(String photo)
  {
    return this.comments.computeIfAbsent(photo, key -> new ArrayList<>());
  }

  private static String json(String text)
  {
    return text.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  // The program joins its parameters with "&&": empty pairs are skipped.
  private static Map<String, String> query(String raw)
  {
    Map<String, String> query = new HashMap<>();
    for (String pair : (raw == null) ? new String[0] : raw.split("&"))
    {
      int equals = pair.indexOf('=');
      if (equals > 0)
      {
        try
        {
          query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        catch (IOException | IllegalArgumentException e)
        {
          query.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
      }
    }
    return query;
  }

  private static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] chunk = new byte[8192];
    int read;
    while ((read = in.read(chunk)) != -1)
    {
      out.write(chunk, 0, read);
    }
    return out.toByteArray();
  }
}
