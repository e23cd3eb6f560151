/*
 * Static fields shared by the canvas, loaders and network threads; screenState is the screen
 * number each thread sets, and waiting marks a request still running.
 */
package TorleNia;

import javax.microedition.lcdui.List;

public final class AppState
{
  static int screenState;
  static boolean waiting;
  static List resultList;
  static String accessToken;
  static String pageId;
  static int imageWidth;
  static int imageHeight;
  static boolean postedToAlbum;
  static boolean likePosted;
  static boolean commentPosted;
  static boolean tagPosted;
  static String loginMessage = "Welcome. Press OK to log in to facebook from your browser";
}
