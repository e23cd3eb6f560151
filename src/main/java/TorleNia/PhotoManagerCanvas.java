package TorleNia;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

import unnamed.AdScreen;
import unnamed.FontRenderer;

/**
 * Runnable supplies the frame loop in run(), CommandListener receives the commands of the
 * feedback, search, friend and comment forms, and ItemStateListener is registered on the friend
 * form.
 */
public final class PhotoManagerCanvas extends Canvas
  implements Runnable, CommandListener, ItemStateListener
{
  /**
   * The owning MIDlet; every Display.getDisplay call and every platformRequest that opens the
   * browser goes through it.
   */
  MIDlet midlet;
  /**
   * Logical screen size in pixels; it matches the constants inside scaleX and scaleY, which assume
   * a 240 by 320 display, and it bounds the keypad pointer movement.
   */
  private int screenWidth = 240;
  private int screenHeight = 320;
  /**
   * Working ARGB copy of the viewed photo in state 23: effects and tints are written here and
   * paint draws it with drawRGB whenever pixelsChanged is false. Its length is fixed by the first
   * loadPixels after releasePixels.
   */
  private int[] pixels;
  Settings settings;
  /**
   * Lower bound for the grid pointer: a DOWN key in state 28 only starts panning while gridCursorY
   * is below this value.
   */
  private int viewHeight = 320;
  private String platform;
  String userId = "";
  /**
   * Set once in the constructor from hasPointerEvents. The pointer handlers do nothing when it is
   * false and the key handlers do nothing when it is true, so only one input path is live on a
   * device.
   */
  private boolean hasPointer;
  /**
   * Images returned by downloadImage, indexed like photoUrls; loadPhotos stores each one here and
   * in photoImages.
   */
  Image[] albumImages;
  private Image likeIcon;
  /**
   * Photo object IDs indexed by selectedPhotoIndex; the like, comment and tag requests put the
   * selected one into their Graph API path.
   */
  String[] albumIds;
  private Image logoImage;
  private Image undoIcon;
  private Image pointerImage;
  private Image upArrow;
  private Image buttonStrip;
  /**
   * Menu geometry arrays are sized slotCount + 3, i.e. 10 slots, one more than the nine entries in
   * menuItemIds.
   */
  private int slotCount = 7;
  private int iconX = 0;
  private int iconY = 0;
  private int menuX = 0;
  private int menuY = 0;
  private int iconWidth = 170;
  private int menuItemHeight = 30;
  /**
   * Top-left corner of each menu entry as last drawn by drawMenu; the state 3 pointer handlers
   * test touches against these together with menuItemWidths and menuItemHeights.
   */
  private int[] menuXs = new int[this.slotCount + 3];
  private int[] menuYs = new int[this.slotCount + 3];
  private int menuSpacing = 10;
  private Command birthdayCommand = new Command("This Weeks Birthday", Command.BACK, 0);
  private SpriteSheet splashSprite;
  SpriteSheet buttonSprites;
  private int gridGap = 15;
  private int[] photoX;
  private int[] photoY;
  /**
   * After loadPixels this is the freshly read, untouched copy of currentImage; convolution in the
   * viewer reads from it while writing into pixels.
   */
  private int[] currentPixels;
  private int[] sourcePixels;
  /**
   * Unedited copy of the viewed photo. Undo, every effect and every palette step in state 23 first
   * copy it back over pixels, so effects never stack.
   */
  private int[] originalPixels;
  /**
   * In the editor (state 25) this is the buffer paint shows while pixelsChanged is true, and the
   * array the editor's convolution reads from.
   */
  int[] savedPixels;
  /**
   * Editor output buffer: effects and tints in state 25 write here and paint shows it when
   * pixelsChanged is false. convolvePixels also points it at whichever target it filled.
   */
  int[] editedPixels;
  /**
   * Editor baseline: every effect, tint step and undo in state 25 starts by copying it over
   * editedPixels.
   */
  int[] undoPixels;
  int[] tempPixels;
  private int[] workPixels;
  Displayable currentDisplayable;
  /**
   * Chooses what paint shows: true after loadPixels and on leaving the viewer, so the decoded
   * Image or savedPixels is drawn; false after any filter, tint or convolution, so the edited
   * buffers are drawn instead.
   */
  boolean pixelsChanged = false;
  Graphics currentGraphics;
  private String storeText;
  private String storeId;
  private String facebookUrl;
  private String moreGamesUrl;
  /**
   * Scan position and end index reused by loadStore for each KEY-value# entry in the store text.
   */
  private int parseIndex;
  private int parseEnd;
  /**
   * Six numbered paragraphs drawn one by one on the instructions screen (state 10) at fixed
   * heights.
   */
  private String[] instructionLines = { "1. This app requires high speed network connectivity for optimal performance.", "2. This app requires to interact with facebook server to fetch user data.", "3. For Best output 10 photos per album page is allowed to be browsed.", "4. Please be patient while data is being fetched.", "5. Some task like photo downloading & uploading may take few seconds /minutes depending upon network speed.", "6. If you have added any album or photos or friends recently, please use update app option to update this app" };
  private int skipX;
  private int skipY;
  private int skipWidth;
  private int skipHeight;
  /**
   * Counts paint calls on the splash screen; see state 1 in paint for the frame ranges it selects.
   */
  private int splashFrame;
  Image iconImage;
  private SpriteSheet menuSprites;
  private FontRenderer fontRenderer;
  private SpriteSheet aboutSprite;
  private SpriteSheet logoSprite;
  private LogoAnimator logoAnimator;
  int currentIndex;
  String[] photoUrls;
  private int okX;
  private int okY;
  private int cancelX;
  private int cancelY;
  private int buttonWidth;
  private int fontHeight;
  int listIndex;
  String storedUserId;
  private int photoColumns;
  /**
   * Only its length is read: keyPressed caps the highlighted menu index at menuItemIds.length +
   * menuGroupSizes.length - 4, which is 9 + 3 - 4 = 8, the last entry.
   */
  private int[] menuGroupSizes;
  /**
   * One highlight flag per menu entry, parallel to menuItemIds. A set flag draws frame 1 of the
   * entry's sprite and marks the entry the next FIRE or pointer release acts on. Entry 0 starts
   * highlighted for keypad use; the constructor clears it on pointer devices.
   */
  private boolean[] menuSelected;
  /**
   * Sprite animation IDs for the nine menu entries: the first six are drawn from menuSprites as a
   * vertical list, the last three from buttonSprites in the bottom bar.
   */
  private int[] menuItemIds;
  private int[] menuItemWidths;
  private int[] menuItemHeights;
  private int pendingIndex;
  private int backX;
  private int backY;
  private Form searchForm;
  private TextField yourNameField;
  private TextField commentField;
  private Command searchCommand;
  private Command backCommand;
  Form friendForm;
  private Form commentForm;
  private Command friendBackCommand;
  private Command tagCommand;
  private Command postCommentCommand;
  private Command backFromCommentCommand;
  private TextField friendSearchField;
  ChoiceGroup friendChoices;
  boolean isTagging;
  /**
   * Friend IDs indexed by position in friendChoices; the tag command reads friendIds[j] for each
   * selected choice j, so the two must stay in the same order.
   */
  String[] friendIds;
  int selectedFriend;
  private Command backFromSearchCommand;
  boolean isLoadingFeed;
  int pageIndex;
  String[] albumNames;
  String[] albumCaptions;
  String[] albumLikes;
  String[] albumComments;
  String[] albumTags;
  Image[] thumbnails;
  String commentCount;
  String likeCount;
  private NetworkTask feedLoader;
  private Form feedbackForm;
  private TextField feedbackNameField;
  private TextField feedbackTextField;
  private Command feedOkCommand;
  private Command feedBackCommand;
  /**
   * Progress row drawn by drawButton: dotCount squares 15 px wide spaced dotGap apart, with
   * dotIndex the square whitened on the next frame.
   */
  private int dotCount;
  private int dotGap;
  private int dotIndex;
  private String commentMessage;
  int friendCount;
  String[] friendNames;
  String[] friendUrls;
  String[] friendLinks;
  private int thumbX;
  private int thumbY;
  private int thumbWidth;
  private int thumbHeight;
  /**
   * Pressed flags for the viewer's action buttons; only the first four are read, in actionIds
   * order: like, comment, tag and share. Index 2 also turns on tap-to-tag on the photo.
   */
  private boolean[] actionEnabled;
  private int buttonCount;
  private int rowGap;
  private int[] buttonX;
  private int[] buttonY;
  private int scrollPos;
  private int zoomLevel;
  private int rotation;
  private int brightness;
  private int contrast;
  String[] tagNames;
  String[] friendTags;
  private int likeButtonX;
  private int likeButtonY;
  private int commentButtonX;
  private int commentButtonY;
  private int tagX;
  private int tagY;
  private int tipCounter;
  private int photoAreaX;
  private int photoAreaY;
  private int photoAreaWidth;
  private int photoAreaHeight;
  /**
   * Sprite IDs of the four action buttons drawn along the bottom of the viewer; their positions
   * are recorded in buttonX and buttonY for hit-testing.
   */
  private int[] actionIds;
  private int homeIconId;
  private int nextPageIconId;
  /**
   * Frame whose width and height form the hit box at imageX/imageY in the viewer's touch handler.
   */
  private int fieldIndex;
  private boolean isHomePressed;
  private boolean isBackPressed;
  private int imageX;
  private int imageY;
  private int thumbStartX;
  private int thumbBoxWidth;
  private int thumbBoxHeight;
  private int thumbGap;
  private int uploadButtonX;
  private int downloadButtonX;
  boolean isPostingLike;
  private int undoX;
  private int undoY;
  private boolean isUndoPressed;
  /**
   * Frames the processing notice has been shown; at 15 it resets and clears isProcessing, roughly
   * 0.6 s at the 40 ms loop.
   */
  private int processingTicks;
  boolean noImages;
  private int cursorX;
  private int cursorY;
  private int gridCursorX;
  private int gridCursorY;
  private int editCursorX;
  private int editCursorY;
  int photoCount;
  /**
   * 3x3 weights for convolvePixels; they sum to 1 (-2-1+0-1+1+1+0+1+2), so a flat area keeps its
   * value and only changes along the diagonal brighten or darken.
   */
  private int[][] edgeKernel;
  private int[][] colorPalette;
  /**
   * Twenty RGB offsets added to a pixel's gray level by tintPixels; selectedSwatch picks the row
   * and drawPalette shows each as a 5-px stripe.
   */
  private int[][] tintPalette;
  private int paletteX;
  private int paletteY;
  private int selectedSwatch;
  private int upArrowX;
  private int upArrowY;
  private int downArrowX;
  private int downArrowY;
  private boolean upPressed;
  private boolean downPressed;
  /**
   * Horizontal offset of the palette from its resting x; opening the palette sets it to 30 and
   * each paint subtracts 2 until it reaches 0, a 15-frame slide in from the right. The value stays
   * even, so the != 0 test does stop at zero.
   */
  private int sliderOffset;
  private int boxWidth;
  private int boxHeight;
  private int uploadIconId;
  private boolean uploadPressed;
  private int downloadIconId;
  private boolean downloadPressed;
  private Image effectsStrip;
  /**
   * Sprite IDs of the editor's two bottom tools, upload then download; toolSelected holds their
   * pressed flags.
   */
  private int[] toolIds;
  private boolean[] toolSelected;
  private int toolsX;
  private int bottomButtonX;
  private int bottomButtonY;
  private int bottomButtonWidth;
  private boolean isHit;
  String statusMessage;
  /**
   * Marker values for returnState; drawButton treats these three and 16 alike when placing the OK
   * and cancel positions on keypad devices.
   */
  private int stateFriends;
  private int stateSearch;
  private int stateFeed;
  boolean isPhotoOpen;
  private int nextIconWidth;
  private int nextIconHeight;
  private int prevIconWidth;
  private int prevIconHeight;
  /**
   * Page bookkeeping for the photo grid: ten photos per page, pageOffset = pageNumber * 10 is the
   * first index shown and visiblePhotoCount how many follow it.
   */
  int pageCount;
  int rowCount;
  int pageLimit;
  int visiblePhotoCount;
  int totalPhotoCount;
  boolean isNavigating;
  boolean isShowingDetail;
  private boolean showTools;
  private boolean isProcessing;
  Image currentImage;
  boolean isPhotoLoading;
  /**
   * Tells the state 20 dialog, and drawButton's layout, where to go when dismissed: 3 is the menu,
   * 9 the login prompt, and 16, 18, 29 and the stateSearch value each lead somewhere different.
   */
  int returnState;
  private boolean isSkipPressed;
  int pageNumber;
  /**
   * Scratch array for downloadImage; it is reallocated on every call, so it only ever holds the
   * image being fetched.
   */
  private Image[] loadedImages;
  private int scratchX;
  private int scratchY;
  boolean isFeedLoaded;
  private boolean isTagMode;
  private boolean isShareMode;
  private int scrollIndex;
  private ListLoader listLoader;
  Image[] photoImages;
  private boolean[] effectPressed;
  private int menuIndex;
  private boolean isLeftHeld;
  private boolean isRightHeld;
  private boolean isUpHeld;
  private boolean isDownHeld;
  private boolean isEditLeftHeld;
  private boolean isEditRightHeld;
  private boolean isEditUpHeld;
  private boolean isEditDownHeld;
  private int panX;
  private int panY;
  private int editPanX;
  private int editPanY;
  private boolean isEditingSource;
  /**
   * Pixels the keypad pointer moves per 40 ms tick of run() while a direction is held, about 125
   * px per second.
   */
  private int panSpeed;
  /**
   * Pointer sprite width and half height, refreshed on each tick of run() and used to keep the
   * drawn pointer inside the right and bottom screen edges.
   */
  private int pointerWidth;
  private int pointerHalfHeight;
  /**
   * PNG bytes produced by the last upload and handed to MultipartUpload.
   */
  private byte[] encodedPhoto;
  int selectedPhotoIndex;
  private boolean[] selectedFriends;
  boolean isCommentPosting;
  int friendSearchCount;
  /**
   * Most recent request started by this canvas; the likes and comments fetch is kept separately in
   * feedLoader.
   */
  NetworkTask networkTask;
  Image tempImage;
  VideoControl videoControl;
  Player mediaPlayer;
  /**
   * Locator for Manager.createPlayer, chosen in the constructor from the platform's capture
   * properties.
   */
  private String captureUrl;
  private String photoDir;
  private String photoFileName;
  private byte[] pendingBytes;
  /**
   * PNG bytes that savePhoto writes; cleared after each save attempt.
   */
  byte[] pendingPhotoBytes;
  private boolean isPhotoSaved;
  private int photoCellWidth;
  private int photoCellHeight;
  private int navWidth;
  private int navHeight;
  private int pageUpX;
  private int pageUpButtonX;
  private int pageUpY;
  private int pageUpButtonY;
  /**
   * Vertical scroll of the photo grid in pixels, added at draw time and at hit-test time; photoY
   * keeps the unscrolled positions.
   */
  int scrollY;
  private int pageNextX;
  private int pageNextY;
  private boolean isPageNavPressed;
  int pageOffset;
  private int rowHeight;
  private int loadingTicks;
  private int loadingTextOffset;
  /**
   * Highest index drawn with a loaded image in the last state 28 paint; it gates the page buttons
   * and photo taps.
   */
  private int lastLoadedIndex;
  /**
   * Highlight flags for grid photos, reallocated to photoCount on every state 28 paint.
   */
  private boolean[] photoSelected;

  /**
   * Sets every layout constant, then loads all image and sprite sheet resources and the store
   * settings; Image.createImage throws IOException for a missing image resource, which aborts
   * construction. The field values must be set first because the sprite, menu and hit-test code
   * reads them.
   */
  public PhotoManagerCanvas(MIDlet midlet) throws IOException
  {
    this.okX = 0;
    this.okY = 0;
    this.cancelX = 0;
    this.cancelY = 0;
    this.buttonWidth = 55;
    this.fontHeight = 22;
    this.photoColumns = 5;
    this.menuGroupSizes = new int[] { 1, 5, 6 };
    this.menuSelected = new boolean[] { true, false, false, false, false, false, false, false, false };
    this.menuItemIds = new int[] { 1, 3, 4, 5, 2, 7, 1, 5, 6 };
    this.menuItemWidths = new int[this.slotCount + 3];
    this.menuItemHeights = new int[this.slotCount + 3];
    this.pendingIndex = 0;
    this.searchCommand = new Command("Search ", Command.SCREEN, 1);
    this.backCommand = new Command("back ", Command.BACK, 0);
    this.friendForm = new Form("Enter Freinds name");
    this.commentForm = new Form("Type Message");
    this.friendBackCommand = new Command("back ", Command.BACK, 0);
    this.postCommentCommand = new Command("PostComment ", Command.OK, 0);
    this.backFromCommentCommand = new Command("Back ", Command.BACK, 0);
    this.isTagging = false;
    this.backFromSearchCommand = new Command("BackFromSrch", Command.BACK, 0);
    this.isLoadingFeed = false;
    this.pageIndex = 0;
    this.dotCount = 5;
    this.dotGap = 12;
    this.dotIndex = 0;
    this.commentMessage = "";
    this.thumbX = 0;
    this.thumbY = 0;
    this.thumbWidth = 50;
    this.thumbHeight = 50;
    this.actionEnabled = new boolean[] { false, false, false, false, false, false, false, false, false, false };
    this.buttonCount = 10;
    this.rowGap = 14;
    this.buttonX = new int[this.buttonCount];
    this.buttonY = new int[this.buttonCount];
    this.scrollPos = 0;
    this.zoomLevel = 0;
    this.rotation = 0;
    this.brightness = 0;
    this.contrast = 0;
    this.likeButtonX = 0;
    this.likeButtonY = 0;
    this.commentButtonX = 0;
    this.commentButtonY = 0;
    this.tagX = 120;
    this.tagY = 106;
    this.tipCounter = 0;
    this.photoAreaX = 0;
    this.photoAreaY = 0;
    this.actionIds = new int[] { 4, 5, 23, 13 };
    this.homeIconId = 21;
    this.nextPageIconId = 22;
    this.fieldIndex = 9;
    this.thumbStartX = 2;
    this.thumbBoxWidth = 36;
    this.thumbBoxHeight = 36;
    this.thumbGap = 4;
    this.uploadButtonX = 0;
    this.downloadButtonX = 0;
    this.isPostingLike = false;
    this.undoX = 0;
    this.undoY = 0;
    this.noImages = false;
    this.cursorX = 0;
    this.cursorY = 0;
    this.gridCursorX = 0;
    this.gridCursorY = 0;
    this.editCursorX = 0;
    this.editCursorY = 0;
    this.photoCount = 0;
    this.edgeKernel = new int[][] { { -2, -1, 0 }, { -1, 1, 1 }, { 0, 1, 2 } };
    this.colorPalette = new int[][] { { 255, 0, 153 }, { 243, 243, 21 }, { 13, 245, 44 }, { 255, 102, 0 }, { 100, 153, 0 }, { 221, 0, 72 }, { 180, 49, 244 }, { 255, 153, 0 }, { 0, 255, 255 }, { 0, 128, 255 }, { 255, 40, 40 }, { 255, 65, 46 }, { 255, 52, 52 }, { 78, 238, 148 }, { 0, 255, 0 }, { 107, 142, 35 }, { 255, 255, 6 }, { 255, 153, 18 }, { 238, 197, 145 }, { 255, 127, 0 } };
    this.tintPalette = new int[][] { { 128, 64, 64 }, { 128, 0, 0 }, { 64, 0, 0 }, { 128, 64, 0 }, { 0, 64, 64 }, { 0, 72, 72 }, { 0, 64, 128 }, { 0, 0, 128 }, { 157, 51, 0 }, { 113, 0, 56 }, { 128, 0, 128 }, { 64, 0, 64 }, { 64, 0, 128 }, { 106, 53, 0 }, { 0, 0, 64 }, { 82, 88, 3 }, { 0, 63, 125 }, { 53, 0, 53 }, { 55, 55, 28 }, { 0, 98, 0 } };
    this.selectedSwatch = 0;
    this.sliderOffset = 20;
    this.boxWidth = 0;
    this.boxHeight = 0;
    this.uploadIconId = 2;
    this.uploadPressed = false;
    this.downloadIconId = 7;
    this.downloadPressed = false;
    this.toolIds = new int[] { this.uploadIconId, this.downloadIconId };
    this.toolSelected = new boolean[] { false, false, false };
    this.toolsX = 60;
    this.bottomButtonX = 0;
    this.bottomButtonY = 0;
    this.bottomButtonWidth = 42;
    this.stateFriends = 40;
    this.stateSearch = 42;
    this.stateFeed = 41;
    this.isPhotoOpen = false;
    this.nextIconWidth = 0;
    this.nextIconHeight = 0;
    this.prevIconWidth = 0;
    this.prevIconHeight = 0;
    this.visiblePhotoCount = 0;
    this.totalPhotoCount = 0;
    this.showTools = false;
    this.isProcessing = false;
    this.returnState = 0;
    this.pageNumber = 0;
    this.scratchX = 0;
    this.scratchY = 0;
    this.isFeedLoaded = false;
    this.isTagMode = false;
    this.isShareMode = false;
    this.scrollIndex = 0;
    this.effectPressed = new boolean[] { false, false, false, false, false, false };
    this.menuIndex = 0;
    this.isLeftHeld = false;
    this.isRightHeld = false;
    this.isUpHeld = false;
    this.isDownHeld = false;
    this.isEditLeftHeld = false;
    this.isEditRightHeld = false;
    this.isEditUpHeld = false;
    this.isEditDownHeld = false;
    this.panX = 0;
    this.panY = 0;
    this.editPanX = 0;
    this.editPanY = 0;
    this.isEditingSource = false;
    this.panSpeed = 5;
    this.selectedPhotoIndex = 0;
    this.isCommentPosting = false;
    this.friendSearchCount = 0;
    this.photoCellWidth = 0;
    this.photoCellHeight = 0;
    this.pageUpButtonX = 0;
    this.pageUpButtonY = 0;
    this.scrollY = 0;
    this.pageNextX = 0;
    this.pageNextY = 0;
    this.rowHeight = 0;
    this.loadingTicks = 0;
    this.loadingTextOffset = 30;
    this.midlet = midlet;
    // Full screen mode gives the canvas the whole display for its drawn header, buttons and
    // dialogs.
    setFullScreenMode(true);

    this.settings = new Settings();
    Settings.read(3);
    // The platform name becomes part of the source string sent with feedback.
    this.platform = System.getProperty("microedition.platform");
    this.iconImage = Image.createImage("/icon.png");
    this.pointerImage = Image.createImage("/pointer.png");
    this.logoImage = Image.createImage("/photomanger.png");
    this.likeIcon = Image.createImage("/likebtn.png");
    this.buttonStrip = Image.createImage("/btnstrip.png");
    Image.createImage("/loading.png");
    this.upArrow = Image.createImage("/up-arrow.png");
    this.undoIcon = Image.createImage("/undobtn.png");
    if (this.logoSprite == null)
    {
      this.logoSprite = new SpriteSheet();
      this.logoSprite.init(SpriteSheet.load("/logo.AF"), true);
      this.logoAnimator = new LogoAnimator(this.logoSprite, 0);
    }

    if (this.splashSprite == null)
    {
      this.splashSprite = new SpriteSheet();
      this.splashSprite.init(SpriteSheet.load("/Splash.AF"), true);
    }

    if (this.buttonSprites == null)
    {
      this.buttonSprites = new SpriteSheet();
      this.buttonSprites.init(SpriteSheet.load("/btn.AF"), true);
    }

    if (this.fontRenderer == null)
    {
      this.fontRenderer = new FontRenderer(SpriteSheet.load("/Font.AF"), "0123456789!@$%&()/,:.+=-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", true);
    }

    if (this.menuSprites == null)
    {
      this.menuSprites = new SpriteSheet();
      this.menuSprites.init(SpriteSheet.load("/menubtn.AF"), true);
    }

    if (this.aboutSprite == null)
    {
      this.aboutSprite = new SpriteSheet();
      this.aboutSprite.init(SpriteSheet.load("/aboutus.AF"), true);
    }

    // Parses /store.txt before any handler reads storeId, facebookUrl or moreGamesUrl.
    loadStore();

    // A capture locator is only set when the platform reports video capture; the two snapshot
    // checks are complementary, so exactly one of them assigns captureUrl. Otherwise captureUrl
    // stays null for startCamera.
    String property = System.getProperty("supports.video.capture");
    if ((property != null) && (property.equals("true")))
    {
      if (!supportsSnapshot())
        this.captureUrl = "capture://image";
      if (supportsSnapshot())
        this.captureUrl = "capture://video";
    }
    this.effectsStrip = Image.createImage("/effects_strip.png");
    // On touch devices no menu entry starts highlighted, because the press handler sets the
    // highlight for the entry touched.
    if (hasPointerEvents())
    {
      this.hasPointer = true;
      this.menuSelected[0] = false;
      return;
    }
    this.hasPointer = false;
  }

  /**
   * Records this canvas as the current displayable, creates an AdScreen with a mid placement, then
   * starts a NetworkTask on the selected photo's URL in mode 5. selectedPhotoIndex must be set and
   * photoUrls populated before this runs.
   */
  private void showMidAd()
  {
    this.currentDisplayable = this;

    Hashtable params = new Hashtable();
    params.put("zoneId", "YOUR_ZONE_ID");
    params.put("showAt", "mid");

    new AdScreen(this.midlet, params);
    new NetworkTask(this.photoUrls[this.selectedPhotoIndex], true, this.midlet, this, 0).execute(5);
  }

  /**
   * Creates an AdScreen with an end placement; menu entry 5 calls it.
   */
  private void showEndAd()
  {
    Hashtable params = new Hashtable();
    params.put("zoneId", "YOUR_ZONE_ID");
    params.put("showAt", "end");

    new AdScreen(this.midlet, params);
  }

  /**
   * Drops references to all eight viewer and editor buffers. loadPixels only allocates arrays that
   * are null, so this must run before a photo of another size is loaded, or the copies into the
   * old arrays would not fit.
   */
  private void releasePixels()
  {
    if (this.currentPixels != null)
    {
      this.currentPixels = null;
    }

    if (this.pixels != null)
    {
      this.pixels = null;
    }

    if (this.originalPixels != null)
    {
      this.originalPixels = null;
    }

    if (this.sourcePixels != null)
    {
      this.sourcePixels = null;
    }

    if (this.savedPixels != null)
    {
      this.savedPixels = null;
    }

    if (this.editedPixels != null)
    {
      this.editedPixels = null;
    }
    if (this.undoPixels != null)
    {
      this.undoPixels = null;
    }

    if (this.tempPixels != null)
    {
      this.tempPixels = null;
    }
  }

  /**
   * Sets pixelsChanged so paint keeps drawing the Image itself until an effect is applied.
   */
  private void loadPixels(Image image)
  {
    this.pixelsChanged = true;
    if (this.currentPixels == null)
    {
      this.currentPixels = new int[image.getWidth() * image.getHeight()];
    }
    if (this.pixels == null)
    {
      this.pixels = new int[image.getWidth() * image.getHeight()];
    }
    if (this.originalPixels == null)
    {
      this.originalPixels = new int[image.getWidth() * image.getHeight()];
    }
    // sourcePixels is nulled at the end, so every call re-reads the image: the fresh array becomes
    // currentPixels and is copied into originalPixels and pixels. For an 80 x 60 photo each array
    // holds 4800 ints.
    if (this.sourcePixels == null)
    {
      this.sourcePixels = new int[image.getHeight() * image.getWidth()];
      image.getRGB(this.sourcePixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

      this.currentPixels = this.sourcePixels;
      System.arraycopy(this.currentPixels, 0, this.originalPixels, 0, this.currentPixels.length);
      System.arraycopy(this.currentPixels, 0, this.pixels, 0, this.currentPixels.length);
      this.sourcePixels = null;
    }
  }

  /**
   * Reads the bundled /store.txt one byte per char and pulls out the text between each KEY- marker
   * and the next '#', e.g. 'STORE-abc#' gives 'abc'. The store ID, Facebook link and more-games
   * link are kept in fields; every marker must appear with a closing '#' after it.
   */
  private void loadStore()
  {
    InputStream stream = getClass().getResourceAsStream("/store.txt");
    StringBuffer buffer = new StringBuffer();
    try
    {
      int read;
      while ((read = stream.read()) != -1)
      {
        buffer.append((char)read);
      }
      this.storeText = buffer.toString();
      stream.close();
    }
    catch (Exception e)
    {
    }
    // A read failure above is swallowed, so this parsing relies on storeText having been set.
    // indexOf returns the marker's start, so the marker length is added to land on the first value
    // character; the value ends at the next '#'.
    this.parseIndex = this.storeText.indexOf("STORE-");
    this.parseIndex += "STORE-".length();
    this.parseEnd = this.storeText.indexOf("#", this.parseIndex);
    this.storeId = this.storeText.substring(this.parseIndex, this.parseEnd);

    this.parseIndex = this.storeText.indexOf("FACEBOOK-");
    this.parseIndex += "FACEBOOK-".length();
    this.parseEnd = this.storeText.indexOf("#", this.parseIndex);
    this.facebookUrl = this.storeText.substring(this.parseIndex, this.parseEnd);

    this.parseIndex = this.storeText.indexOf("LEADER-");
    this.parseIndex += "LEADER-".length();
    this.parseEnd = this.storeText.indexOf("#", this.parseIndex);
    this.storeText.substring(this.parseIndex, this.parseEnd);

    this.parseIndex = this.storeText.indexOf("MOREGAMES-");
    this.parseIndex += "MOREGAMES-".length();
    this.parseEnd = this.storeText.indexOf("#", this.parseIndex);
    this.moreGamesUrl = this.storeText.substring(this.parseIndex, this.parseEnd);

    this.parseIndex = this.storeText.indexOf("SPARKY-");
    this.parseIndex += "SPARKY-".length();
    this.parseEnd = this.storeText.indexOf("#", this.parseIndex);
    this.storeText.substring(this.parseIndex, this.parseEnd);

    this.parseIndex = this.storeText.indexOf("GREEDY-");
    this.parseIndex += "GREEDY-".length();
    this.parseEnd = this.storeText.indexOf("#", this.parseIndex);
    this.storeText.substring(this.parseIndex, this.parseEnd);
  }

  /**
   * Integer.toHexString drops leading zeros, so each chunk adds one to eight characters; chunks
   * are appended until the length is reached and the excess is cut off. A 50-character ID needs at
   * least seven chunks.
   */
  private static String randomHexString(int length)
  {
    Random random = new Random();
    StringBuffer buffer = new StringBuffer();
    while (buffer.length() < length)
    {
      buffer.append(Integer.toHexString(random.nextInt()));
    }
    return buffer.toString().substring(0, length);
  }

  /**
   * Maps a non-negative random value into [min, max] with a modulo; randomInRange(1, 100000)
   * returns value % 100000 + 1.
   */
  private static int randomInRange(int min, int max)
  {
    Random random = new Random();
    int value = Math.abs(random.nextInt());
    if (value < 0)
    {
      value = -value;
    }
    return value % (max - min + 1) + min;
  }

  /**
   * Draws a rounded blue dialog with a white 2-px border and wrapped text, and records where its
   * OK and cancel buttons sit so the touch and key handlers can hit-test them. With clearScreen it
   * first paints the gray background and header; with showProgress it adds the animated square
   * row.
   */
  public final void drawButton(Graphics graphics, String text, int x, int y, int width, int height, SpriteSheet okSprite, SpriteSheet extraSprite, boolean showProgress, boolean clearScreen)
  {
    if (clearScreen)
    {
      graphics.setColor(226, 226, 226);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      drawHeader(graphics);
    }
    graphics.setColor(255, 255, 255);
    graphics.fillRoundRect(x - 2, y - 2, width + 4, height + 4, 3, 3);
    graphics.setColor(93, 123, 194);
    graphics.fillRoundRect(x, y, width, height, 3, 3);
    // The text column always starts at x 36 and wraps within 151 px, whatever x is passed in.
    this.fontRenderer.drawWrapped(graphics, text, scaleX(15), y, scaleX(63), height, 65);

    // The default OK position depends on whether an OK sprite is supplied; in the sprite case it
    // is moved again below before drawing.
    if (okSprite == null)
    {
      this.okX = scaleX(43);
    }
    else
    {
      this.okX = scaleX(53);
    }

    // Buttons straddle the dialog's bottom edge: their top sits half a button height above it.
    // With y 96, height 128 and a 40-px frame, okY is 96 + 128 - 20 = 204.
    int halfButton = this.buttonSprites.frameHeight(this.fontHeight) / 2;

    // On keypad devices, dialogs shown with returnState 16 or one of the three stateXxx markers
    // pin the OK row near the bottom at scaleY(89), 284 px, except in state 19.
    if ((AppState.screenState != 19) && ((this.returnState == 16) || (this.returnState == this.stateSearch) || (this.returnState == this.stateFeed) || (this.returnState == this.stateFriends)))
    {
      if (!this.hasPointer)
      {
        this.okY = scaleY(89);
      }
      else
      {
        this.okY = y + height - halfButton;
      }
    }
    else
    {
      this.okY = y + height - halfButton;
    }

    this.cancelX = scaleX(43);

    // Cancel follows the same placement rule as OK, without the state 19 exception.
    if ((this.returnState != 16) && (this.returnState != this.stateSearch) && (this.returnState != this.stateFeed) && (this.returnState != this.stateFriends))
    {
      this.cancelY = y + height - halfButton;
    }
    else if (!this.hasPointer)
    {
      this.cancelY = scaleY(89);
    }
    else
    {
      this.cancelY = y + height - halfButton;
    }

    // A button is only drawn when an OK sprite is passed: frame fontHeight / 2, i.e. 11, the same
    // frame whose height the touch handlers use for the OK and cancel hit boxes.
    if (okSprite != null)
    {
      this.okX = scaleX(40);
      this.okY = y + height - halfButton;
      this.buttonSprites.drawFrame(graphics, this.fontHeight / 2, 0, this.okX, this.okY, 0);
    }
    if (showProgress)
    {
      // Row of squares with one highlighted square that advances every frame.
      int dotX = scaleX(25);
      int dotY = scaleY(36);
      int[] dotXs = new int[this.dotCount];
      // Squares sit at x 60, 87, 114, 141 and 168 (15 px wide plus a 12-px gap), all at y 115.
      for (int i = 0; i < this.dotCount; i++)
      {
        setBlueColor(graphics);
        graphics.fillRect(dotX, dotY, 15, 15);
        dotXs[i] = dotX;
        dotX += 15 + this.dotGap;
      }
      // One square is whitened per call; after the fifth, the next call highlights none and
      // restarts at 0, so the cycle is six frames long.
      if (this.dotIndex < this.dotCount)
      {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(dotXs[this.dotIndex], dotY, 15, 15);
        this.dotIndex++;
        return;
      }
      this.dotIndex = 0;
    }
  }

  /**
   * Switches to the menu state and opens the update page in the platform browser for the user ID
   * stored in settings slot 3; if no connection can be made the error is only printed.
   */
  private void openUpdatePage()
  {
    AppState.screenState = 3;
    this.storedUserId = Settings.read(3);
    try
    {
      this.midlet.platformRequest("http://photoapp.example/fbmanager/update_new.php?uid=" + this.storedUserId);
    }
    catch (ConnectionNotFoundException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Starts the album request for the stored user ID; NetworkTask receives requestType 15 and mode
   * 4 and handles the reply.
   */
  private void requestAlbums()
  {
    this.storedUserId = Settings.read(3);

    this.networkTask = new NetworkTask("http://photoapp.example/fbmanager/update1.php?uid=" + this.storedUserId, true, this.midlet, this, 0);

    this.networkTask.requestType = 15;
    this.networkTask.execute(4);
  }

  /**
   * Blue bar 240 x 41 px across the top with the logo at x 48.
   */
  private void drawHeader(Graphics graphics)
  {
    setBlueColor(graphics);
    graphics.fillRect(0, 0, scaleX(100), scaleY(13));
    graphics.drawImage(this.logoImage, scaleX(20), 0, 0);
  }

  /**
   * Redraws the whole menu and records each entry's position and size for pointer hit-tests, so
   * menu touches rely on at least one paint in state 3 having happened.
   */
  private void drawMenu(Graphics graphics)
  {
    graphics.setColor(226, 226, 226);
    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    this.menuX = scaleX(23);
    this.menuY = scaleY(20);
    drawHeader(graphics);
    this.iconX = scaleX(10);
    this.iconY = scaleY(88);
    setBlueColor(graphics);
    graphics.fillRect(0, scaleY(87), scaleX(100), scaleY(15));
    // Entries 0-5 stack down from (55, 64), each step being the entry height plus 6 px; entries
    // 6-8 run left to right from x 24 in the bottom bar at y 281, each step the button width plus
    // 30 px. All rows take the size of frame 1 and all buttons that of frame 6.
    for (int i = 0; i < this.menuItemIds.length; i++)
    {
      if (i < 6)
      {
        this.menuSprites.drawFrame(graphics, this.menuItemIds[i], this.menuSelected[i] ? 1 : 0, this.menuX, this.menuY, 0);

        this.menuXs[i] = this.menuX;
        this.menuYs[i] = this.menuY;

        this.menuItemHeight = this.menuSprites.frameHeight(1);
        this.prevIconWidth = this.menuSprites.frameWidth(1);
        this.prevIconHeight = this.menuItemHeight;
        this.menuItemWidths[i] = this.prevIconWidth;
        this.menuItemHeights[i] = this.prevIconHeight;
        this.menuY += this.menuItemHeight + this.menuSpacing / 2 + 1;
      }
      else
      {
        this.buttonSprites.drawFrame(graphics, this.menuItemIds[i], this.menuSelected[i] ? 1 : 0, this.iconX, this.iconY, 0);

        this.menuXs[i] = this.iconX;
        this.menuYs[i] = this.iconY;

        this.iconWidth = this.buttonSprites.frameWidth(6);
        this.nextIconWidth = this.iconWidth;
        this.nextIconHeight = this.buttonSprites.frameHeight(6);
        this.menuItemWidths[i] = this.nextIconWidth;
        this.menuItemHeights[i] = this.nextIconHeight;
        this.iconX += this.iconWidth + 30;
      }
    }
  }

  /**
   * A new form and field are built each time, 150 characters at most; postComment later reads
   * commentField, so this form must have been shown before the post command fires.
   */
  private void showCommentForm()
  {
    this.commentForm = new Form("Please enter atleast three words");
    this.commentField = new TextField(" ", "", 150, TextField.ANY);
    this.commentForm.append(this.commentField);
    this.commentForm.addCommand(this.postCommentCommand);
    this.commentForm.addCommand(this.backFromCommentCommand);
    this.commentForm.setCommandListener(this);
    Display.getDisplay(this.midlet).setCurrent(this.commentForm);
  }

  /**
   * Rebuilds the friend picker: a 10-character search field and a single-choice list seeded with
   * 'Select All'. The tag command is recreated as Share or Tag from isShareMode, and commandAction
   * compares against this new instance.
   */
  private void showFriendForm()
  {
    this.friendForm = new Form("Please enter atleast three words");
    this.friendSearchField = new TextField("Find", "", 10, TextField.ANY);
    this.friendChoices = new ChoiceGroup("Select Friend", Choice.EXCLUSIVE);
    this.friendForm.append(this.friendSearchField);
    this.friendForm.append(this.friendChoices);
    this.friendChoices.append("Select All", null);
    this.friendForm.addCommand(this.searchCommand);
    this.friendForm.addCommand(this.friendBackCommand);
    if (this.isShareMode)
    {
      this.tagCommand = new Command("Share", Command.SCREEN, 0);
    }
    else
    {
      this.tagCommand = new Command("Tag", Command.SCREEN, 0);
    }
    this.friendForm.addCommand(this.tagCommand);
    this.friendForm.setCommandListener(this);
    this.friendForm.setItemStateListener(this);
    Display.getDisplay(this.midlet).setCurrent(this.friendForm);
  }

  /**
   * Starts the likes fetch in mode 11 on the separate feedLoader task.
   */
  private void loadLikes()
  {
    this.isPhotoLoading = false;
    this.feedLoader = new NetworkTask(this.midlet, this);
    this.feedLoader.execute(11);
  }

  /**
   * Same as loadLikes but in mode 10, for the comments list.
   */
  private void loadComments()
  {
    this.isPhotoLoading = false;
    this.feedLoader = new NetworkTask(this.midlet, this);
    this.feedLoader.execute(10);
  }

  /**
   * Public entry point that requests the stored user's response data (requestType 2, mode 2) after
   * clearing the photo-open and feed-loading flags; a failure while building or starting the task
   * moves to the state 20 dialog.
   */
  public final void fetchResponse()
  {
    this.userId = Settings.read(3);
    this.isPhotoOpen = false;
    this.isLoadingFeed = false;
    try
    {
      this.networkTask = new NetworkTask("http://www.photoapp.example/fbmanager/response.php?uid=" + this.userId, true, this.midlet, this, 0);

      this.networkTask.requestType = 2;
      this.networkTask.execute(2);
    }
    catch (Exception e)
    {
      AppState.screenState = 20;
    }
  }

  /**
   * The name field holds up to 16 characters and the feedback field 150; commandAction validates
   * both when FeedOK is chosen.
   */
  private void showFeedbackForm()
  {
    this.feedbackForm = new Form("Please Fill The Details");
    this.feedbackNameField = new TextField("Your Name:", "", 16, TextField.ANY);
    this.feedbackTextField = new TextField("FEEDBACK:", "", 150, TextField.ANY);
    this.feedOkCommand = new Command("FeedOK", Command.OK, 0);
    this.feedBackCommand = new Command("Back", Command.BACK, 0);
    this.feedbackForm.append(this.feedbackNameField);
    this.feedbackForm.append(this.feedbackTextField);
    this.feedbackForm.addCommand(this.feedOkCommand);
    this.feedbackForm.addCommand(this.feedBackCommand);
    this.feedbackForm.setCommandListener(this);
    Display.getDisplay(this.midlet).setCurrent(this.feedbackForm);
  }

  private static void setBlueColor(Graphics graphics)
  {
    graphics.setColor(60, 110, 170);
  }

  /**
   * Nearest-neighbour resize to newWidth that keeps the aspect ratio, returned as an immutable
   * copy: a 400 x 300 image scaled to 80 becomes 80 x 60.
   */
  public static Image scaleImage(Image image, int newWidth)
  {
    int width = image.getWidth();
    int height = image.getHeight();
    int targetWidth = newWidth;
    int targetHeight = newWidth * height / width;
    if (newWidth == -1)
      targetWidth = targetHeight * width / height;
    Image scaled = Image.createImage(targetWidth, targetHeight);
    Graphics graphics = scaled.getGraphics();
    // Nearest-neighbour scaling: draw each target pixel through a 1x1 clip.
    for (int y = 0; y < targetHeight; y++)
    {
      for (int x = 0; x < targetWidth; x++)
      {
        graphics.setClip(x, y, 1, 1);
        // The source is shifted so that source pixel (x*width/targetWidth, y*height/targetHeight)
        // lands under the 1x1 clip; for x 10, width 400 and target 80 it draws at x 10 - 50 = -40,
        // putting source column 50 at column 10. An 80 x 60 result costs 4800 drawImage calls.
        graphics.drawImage(image, x - x * width / targetWidth, y - y * height / targetHeight, Graphics.TOP | Graphics.LEFT);
      }
    }
    return Image.createImage(scaled);
  }

  /**
   * Posts a like on the selected photo through the Graph API likes edge with the stored access
   * token; NetworkTask runs it in mode 3.
   */
  private void requestLike()
  {
    this.networkTask = new NetworkTask("https://graph.facebook.com/" + this.albumIds[this.selectedPhotoIndex] + "/likes?access_token=" + AppState.accessToken, true, this.midlet, this, 0);

    this.networkTask.execute(3);
  }

  /**
   * Percent-encodes the comment, turns its spaces into %20 and sends it to the selected photo's
   * comments edge in mode 3. Nothing is sent when the field returns null.
   */
  private void postComment()
  {
    if (this.commentField.getString() != null)
    {
      this.commentMessage = replaceAll(encodeParam(this.commentField.getString()), " ", "%20");

      this.networkTask = new NetworkTask("https://graph.facebook.com/" + this.albumIds[this.selectedPhotoIndex] + "/Comments?access_token=" + AppState.accessToken + "&&message=" + this.commentMessage + "", true, this.midlet, this, 0);

      this.networkTask.execute(3);
    }
  }

  /**
   * Draws the six 36 x 36 effect cells from effectsStrip at x 2, 42, 82, 122, 162 and 202, y 38;
   * the touch and key handlers hit-test them with the same formula. It also resets the back and
   * download-tool pressed flags on every frame.
   */
  private void drawEffectButtons(Graphics graphics)
  {
    this.isBackPressed = false;

    this.toolSelected[1] = false;

    for (int i = 0; i < 6; i++)
    {
      graphics.drawRegion(this.effectsStrip, i * this.thumbBoxWidth, 0, this.thumbBoxHeight, this.thumbBoxHeight, Sprite.TRANS_NONE, this.thumbStartX + i * (this.thumbBoxWidth + this.thumbGap), scaleY(12), 0);
    }
  }

  /**
   * Copies the whole source into target; a null source is ignored and target must be non-null and
   * at least as long.
   */
  private static void copyPixels(int[] source, int[] target)
  {
    if (source != null)
    {
      System.arraycopy(source, 0, target, 0, source.length);
    }
  }

  /**
   * Same copy as copyPixels; the undo paths use this one.
   */
  private static void copyPixelsFrom(int[] source, int[] target)
  {
    if (source != null)
    {
      System.arraycopy(source, 0, target, 0, source.length);
    }
  }

  /**
   * Applies a per-pixel color filter in place over rows 1..h-2 and columns 1..w-2 of
   * AppState.imageWidth x imageHeight, leaving the one-pixel border unchanged, so data must hold
   * at least w*h values. Alpha is kept. Clearing pixelsChanged makes paint show the buffer.
   */
  private void applyFilter(int filter, int[] data)
  {
    this.pixelsChanged = false;
    for (int row = 1; row < AppState.imageHeight - 1; row++)
    {
      for (int col = 1; col < AppState.imageWidth - 1; col++)
      {
        int alpha = data[(row * AppState.imageWidth + col)] >>> 24;
        int red = data[(row * AppState.imageWidth + col)] >> 16 & 0xFF;
        int green = data[(row * AppState.imageWidth + col)] >> 8 & 0xFF;
        int blue = data[(row * AppState.imageWidth + col)] & 0xFF;
        switch (filter)
        {
        case 1:
        {
          // Grayscale
          int gray = red * 30 / 100 + green * 59 / 100 + blue * 11 / 100 & 0xFF;
          // Weights are 30, 59 and 11 per cent: (200, 100, 50) gives 60 + 59 + 5 = 124 in every
          // channel.
          green = gray;
          blue = gray;
          red = gray;
          break;
        }
        case 2:
          // Negative
          red = 255 - red;
          green = 255 - green;
          blue = 255 - blue;
          break;
        case 3:
        {
          // Posterize
          int newRed = red - red % 45;
          // Each channel drops to the nearest lower multiple of 45, e.g. 200 becomes 180 and 255
          // becomes 225, leaving six levels per channel.
          int newGreen = green - green % 45;
          int newBlue = blue - blue % 45;
          if (newRed > 255)
            newRed = 255;
          if (newRed < 0)
            newRed = 0;
          if (newGreen > 255)
            newGreen = 255;
          if (newGreen < 0)
            newGreen = 0;
          if (newBlue > 255)
            newBlue = 255;
          if (newBlue < 0)
            newBlue = 0;
          // Posterize and the toning filter write their own result and continue, skipping the
          // shared write at the end of the loop.
          data[(row * AppState.imageWidth + col)] = (alpha << 24 | newRed << 16 | newGreen << 8 | newBlue);
          continue;
        }
        case 4:
          // Values above 127 are folded down, e.g. 200 becomes 55, so every channel ends up in
          // 0..127.
          if (red > 127)
            red = 255 - red;
          if (green > 127)
            green = 255 - green;
          if (blue > 127)
            blue = 255 - blue;
          break;
        case 5:
        {
          // Sepia-like toning
          int gray = (red + green + blue) / 3;
          // The average gray is shifted to a warm tone: red +120, green +40, blue -90, each
          // clamped; gray 100 gives (220, 140, 10).
          int baseBlue = gray;
          int modGreen = gray;
          int modRed = gray + 120;
          modGreen += 40;
          if (modRed > 255)
            modRed = 255;
          if (modGreen > 255)
            modGreen = 255;
          if (baseBlue > 255)
            baseBlue = 255;
          if (modRed <= 79)
            modRed = 255;
          if (modGreen <= 39)
            modGreen = 255;
          int modBlue = baseBlue - 90;
          if (modBlue < 0)
            modBlue = 0;
          if (modBlue > 255)
            modBlue = 255;
          data[(row * AppState.imageWidth + col)] = (alpha << 24 | modRed << 16 | modGreen << 8 | modBlue);
          continue;
        }
        // Unknown filter numbers leave the pixel untouched.
        default:
          continue;
        }
        data[(row * AppState.imageWidth + col)] = (alpha << 24 | red << 16 | green << 8 | blue);
      }
    }
  }

  /**
   * Draws the tint palette: twenty 15 x 5 stripes stacked from y 128 at x 216 plus sliderOffset,
   * an up arrow above them, a down arrow below, and a double white outline on the selected stripe.
   * Arrow positions are stored for the hit-tests, which treat each arrow as 25 x 20 and widen it
   * by 10 px on every side.
   */
  private void drawPalette(Graphics graphics, int unused)
  {
    this.paletteX = scaleX(90) + this.sliderOffset;
    this.paletteY = scaleY(40);
    this.upArrowX = (this.paletteX - 8);
    this.upArrowY = (this.paletteY - 33);
    this.downArrowX = this.upArrowX;
    // The down arrow sits 3 px below the last stripe: 20 stripes x 5 px = 100.
    this.downArrowY = (this.paletteY + 100 + 3);
    for (int k = 0; k < 20; k++)
    {
      graphics.setColor(this.tintPalette[k][0], this.tintPalette[k][1], this.tintPalette[k][2]);
      graphics.fillRect(this.paletteX, this.paletteY + k * 5, 15, 5);
    }

    if (this.upPressed)
      graphics.setColor(75, 75, 75);
    else
      graphics.setColor(0, 0, 0);
    graphics.drawImage(this.upArrow, this.upArrowX, this.upArrowY, 0);
    if (this.downPressed)
      graphics.setColor(75, 75, 75);
    else
      graphics.setColor(0, 0, 0);
    graphics.drawRegion(this.upArrow, 0, 0, this.upArrow.getWidth(), this.upArrow.getHeight(), Sprite.TRANS_ROT180, this.downArrowX, this.downArrowY, 0);

    graphics.setColor(255, 255, 255);
    // The outline follows selectedSwatch: swatch 3 is framed at y 128 + 15 = 143.
    graphics.drawRect(this.paletteX, this.paletteY + 5 * this.selectedSwatch, 15, 5);
    graphics.drawRect(this.paletteX - 1, this.paletteY - 1 + 5 * this.selectedSwatch, 17, 7);
  }

  /**
   * Converts each interior pixel to its average gray and adds the chosen palette offset, clamping
   * at 255; gray 150 with swatch 0 (128, 64, 64) becomes (255, 214, 214). It works in place on
   * already tinted data too, so callers restore the unedited buffer first to keep tints from
   * stacking.
   */
  private void tintPixels(int swatch, int[] data)
  {
    this.pixelsChanged = false;
    for (int row = 1; row < AppState.imageHeight - 1; row++)
    {
      for (int col = 1; col < AppState.imageWidth - 1; col++)
      {
        int alpha = data[(row * AppState.imageWidth + col)] >>> 24;
        int gray = ((data[(row * AppState.imageWidth + col)] >> 16 & 0xFF) + (data[(row * AppState.imageWidth + col)] >> 8 & 0xFF) + (data[(row * AppState.imageWidth + col)] & 0xFF)) / 3;
        int red = gray + this.tintPalette[swatch][0];
        int green = gray + this.tintPalette[swatch][1];
        int blue = gray + this.tintPalette[swatch][2];
        if (red > 255)
          red = 255;
        if (green > 255)
          green = 255;
        if (blue > 255)
          blue = 255;
        data[(row * AppState.imageWidth + col)] = (alpha << 24 | red << 16 | green << 8 | blue);
      }
    }
  }

  /**
   * Convolves the interior of source with edgeKernel into target, clamping each channel to 0..255
   * and keeping the source alpha; target's border is left as it was. source and target must be
   * different arrays, or neighbour reads would see pixels already written.
   */
  private void convolvePixels(int[] source, int[] target)
  {
    this.pixelsChanged = false;
    int red = 0;
    int green = 0;
    int blue = 0;

    for (int row = 1; row < AppState.imageHeight - 1; row++)
    {
      for (int col = 1; col < AppState.imageWidth - 1; col++)
      {
        int alpha = source[(row * AppState.imageWidth + col)] >>> 24;
        for (int dy = -1; dy < 2; dy++)
        {
          for (int dx = -1; dx < 2; dx++)
          {
            int r = source[((row + dy) * AppState.imageWidth + (col + dx))] >> 16 & 0xFF;
            int g = source[((row + dy) * AppState.imageWidth + (col + dx))] >> 8 & 0xFF;
            int b = source[((row + dy) * AppState.imageWidth + (col + dx))] & 0xFF;
            red += r * this.edgeKernel[(dy + 1)][(dx + 1)];
            green += g * this.edgeKernel[(dy + 1)][(dx + 1)];
            blue += b * this.edgeKernel[(dy + 1)][(dx + 1)];
          }
        }
        if (red < 0)
          red = 0;
        if (green < 0)
          green = 0;
        if (blue < 0)
          blue = 0;
        if (red > 255)
          red = 255;
        if (green > 255)
          green = 255;
        if (blue > 255)
          blue = 255;
        target[(row * AppState.imageWidth + col)] = (alpha << 24 | red << 16 | green << 8 | blue);
        // The accumulators live outside the loops, so they are zeroed after each pixel.
        green = 0;
        blue = 0;
        red = 0;

        // Leaves editedPixels referring to target once any interior pixel has been written.
        this.editedPixels = target;
      }
    }
  }

  /**
   * Draws whichever screen AppState.screenState names and, as a side effect, stores the positions
   * of the buttons it draws; the input handlers hit-test those stored values. It is driven by the
   * repaint in run() about every 40 ms.
   */
  public final void paint(Graphics graphics)
  {
    this.currentGraphics = graphics;
    switch (AppState.screenState)
    {
    case 1:
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0, 0, 0);
      // Frames 0-59 show the animated logo and 60-100 the still splash; the logo sheet is freed on
      // frame 60 and the splash sheet on frame 101, which also moves on to the instructions screen
      // (state 10).
      if (this.splashFrame < 60)
      {
        this.logoAnimator.draw(graphics, scaleX(3), scaleY(40), 0, false);
      }
      else if ((this.splashFrame >= 60) && (this.splashFrame <= 100))
      {
        if (this.splashFrame == 60)
        {
          this.logoSprite.release();
          this.logoSprite = null;
        }
        this.splashSprite.drawFrame(graphics, 0, 0, 0, 0, 0);
      }
      else
      {
        this.splashFrame = 0;
        this.splashSprite.release();
        this.splashSprite = null;
        AppState.screenState = 10;
      }
      this.splashFrame += 1;
      return;
    case 3:
      drawMenu(graphics);
      return;
    case 9:
      // Login prompt dialog with an OK button.
      drawButton(graphics, this.statusMessage, scaleX(12), scaleY(30), scaleX(75), scaleY(45), this.buttonSprites, null, false, true);
      break;
    case 10:
      // Instructions screen: a full-width box, a centred heading with an underline, the six
      // paragraphs, and a skip button whose rectangle is stored for the touch release check.
      this.skipX = scaleX(40);
      this.skipY = scaleY(93);
      this.skipWidth = 80;
      this.skipHeight = 33;
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      drawButton(graphics, "", scaleX(3), scaleY(2), scaleX(95), scaleY(98), null, null, false, false);

      // The heading is centred on the width of the title plus two spaces, and the underline uses
      // the same width.
      this.fontRenderer.drawText(graphics, "INSTRUCTIONS", scaleX(50) - this.fontRenderer.stringWidth("INSTRUCTIONS  ") / 2, scaleY(2), 0);

      graphics.setColor(255, 255, 255);
      graphics.fillRect(scaleX(50) - this.fontRenderer.stringWidth("INSTRUCTIONS  ") / 2, scaleY(7), this.fontRenderer.stringWidth("INSTRUCTIONS  "), 2);
      this.fontRenderer.drawWrapped(graphics, this.instructionLines[0], scaleX(7), scaleY(8), scaleX(80), scaleY(80), 0);

      this.fontRenderer.drawWrapped(graphics, this.instructionLines[1], scaleX(7), scaleY(19), scaleX(80), scaleY(80), 0);

      this.fontRenderer.drawWrapped(graphics, this.instructionLines[2], scaleX(7), scaleY(32), scaleX(80), scaleY(80), 0);

      this.fontRenderer.drawWrapped(graphics, this.instructionLines[3], scaleX(7), scaleY(48), scaleX(80), scaleY(80), 0);

      this.fontRenderer.drawWrapped(graphics, this.instructionLines[4], scaleX(7), scaleY(57), scaleX(80), scaleY(80), 0);

      this.fontRenderer.drawWrapped(graphics, this.instructionLines[5], scaleX(7), scaleY(73), scaleX(80), scaleY(80), 0);

      // The skip button is an outlined box when idle and a larger solid box while pressed.
      if (!this.isSkipPressed)
      {
        setBlueColor(this.currentGraphics);
        graphics.fillRect(this.skipX, this.skipY, 75, 28);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(this.skipX - 3, this.skipY - 3, this.skipWidth, this.skipHeight);
      }
      else
      {
        setBlueColor(this.currentGraphics);
        graphics.fillRect(this.skipX - 3, this.skipY - 3, 78, 33);
      }
      this.fontRenderer.drawText(graphics, "SKIP", scaleX(50), scaleY(96), 0);
      return;
    case 12:
      // While AppState.waiting is set, the waiting dialog shows statusMessage with the progress
      // squares.
      if (AppState.waiting)
      {
        drawButton(graphics, this.statusMessage, scaleX(12), scaleY(30), scaleX(75), scaleY(35), null, null, true, true);
        return;
      }
      break;
    case 20:
      // General message dialog with OK; returnState decides where dismissing it leads.
      drawButton(graphics, this.statusMessage, scaleX(10), scaleY(30), scaleX(80), scaleY(40), this.buttonSprites, null, false, true);
      return;
    case 21:
      // About screen: one full-screen frame plus the home button, which uses frame 0 while pressed
      // and 1 otherwise.
      this.aboutSprite.drawFrame(graphics, 0, 0, scaleX(0), scaleY(0), 0);
      this.backX = scaleX(2);
      this.backY = scaleY(87);
      this.buttonSprites.drawFrame(graphics, this.homeIconId, this.isHomePressed ? 0 : 1, this.backX, this.backY, 0);
      return;
    case 22:
      // Credits screen: the header, centred lines of text each measured with one trailing space,
      // and the home button.
      setBlueColor(graphics);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      drawHeader(graphics);
      this.fontRenderer.drawText(graphics, "CONCEPT BY:", 120 - this.fontRenderer.stringWidth("CONCEPT BY: ") / 2, scaleY(20), 0);

      this.fontRenderer.drawText(graphics, "SAMPLE SOFTWARE STUDIO", scaleX(15), scaleY(25), 0);

      this.fontRenderer.drawText(graphics, "ART & DESIGN BY:", scaleX(50) - this.fontRenderer.stringWidth("ART & DESIGN BY: ") / 2, scaleY(35), 0);

      this.fontRenderer.drawText(graphics, "ALEX MORGAN", scaleX(50) - this.fontRenderer.stringWidth("ALEX MORGAN ") / 2, scaleY(40), 0);

      this.fontRenderer.drawText(graphics, "JORDAN LEE", scaleX(50) - this.fontRenderer.stringWidth("JORDAN LEE ") / 2, scaleY(45), 0);

      this.fontRenderer.drawText(graphics, "DEVELOPED BY:", scaleX(50) - this.fontRenderer.stringWidth("DEVELOPED BY: ") / 2, scaleY(55), 0);

      this.fontRenderer.drawText(graphics, "SAM TAYLOR", scaleX(50) - this.fontRenderer.stringWidth("SAM TAYLOR ") / 2, scaleY(60), 0);

      this.fontRenderer.drawText(graphics, "CHRIS PARKER", scaleX(50) - this.fontRenderer.stringWidth("CHRIS PARKER ") / 2, scaleY(65), 0);

      this.fontRenderer.drawText(graphics, "ROBIN GRAY", scaleX(50) - this.fontRenderer.stringWidth("ROBIN GRAY ") / 2, scaleY(70), 0);

      this.fontRenderer.drawText(graphics, "JAMIE FOX", scaleX(50) - this.fontRenderer.stringWidth("JAMIE FOX ") / 2, scaleY(75), 0);

      this.backX = scaleX(2);
      this.backY = scaleY(87);
      this.buttonSprites.drawFrame(graphics, this.homeIconId, this.isHomePressed ? 0 : 1, this.backX, this.backY, 0);
      return;
    case 23:
      // Photo viewer. Its layout is recomputed every frame: the photo at (0, 64), a top bar with
      // home, upload, download and undo, a like and comment strip on the left, four action buttons
      // along the bottom, the effect row, the optional palette and the overlays.
      this.boxWidth = this.buttonSprites.frameWidth(this.uploadIconId);
      this.boxHeight = this.buttonSprites.frameHeight(this.uploadIconId);
      graphics.setColor(226, 226, 226);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

      setBlueColor(graphics);
      graphics.fillRect(0, 0, scaleX(100), scaleY(13));
      this.photoAreaX = scaleX(0);
      this.photoAreaY = scaleY(20);
      this.photoAreaWidth = AppState.imageWidth;
      this.photoAreaHeight = AppState.imageHeight;
      // With no photos in the album only the notice is drawn; its OK box leads back to the album
      // list.
      if (this.noImages)
      {
        drawButton(graphics, "There is no image in this album. Go back to try again", scaleX(10), scaleY(25), scaleX(80), scaleY(40), this.buttonSprites, null, false, false);
        break;
      }
      // pixelsChanged means no effect has been applied since the last load, so the decoded Image
      // is drawn; otherwise the pixels buffer is. The last branch needs currentImage to be set.
      if (this.pixelsChanged)
      {
        if (this.currentImage != null)
        {
          graphics.setColor(255, 255, 255);
          graphics.fillRect(this.photoAreaX - 4, this.photoAreaY - 4, this.currentImage.getWidth() + 8, this.currentImage.getHeight() + 8);
          graphics.drawImage(this.currentImage, this.photoAreaX, this.photoAreaY, 0);
        }
      }
      else if (this.pixels != null)
      {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(this.photoAreaX - 4, this.photoAreaY - 4, AppState.imageWidth + 8, AppState.imageHeight + 8);
        graphics.drawRGB(this.pixels, 0, AppState.imageWidth, this.photoAreaX, this.photoAreaY, AppState.imageWidth, AppState.imageHeight, true);
      }
      else
      {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(this.photoAreaX - 4, this.photoAreaY - 4, this.currentImage.getWidth() + 8, this.currentImage.getHeight() + 8);
        graphics.drawImage(this.currentImage, this.photoAreaX, this.photoAreaY, 0);
      }

      this.imageX = scaleX(74);
      this.backX = scaleX(5);
      this.backY = 1;
      // The back hit box takes the size of frame homeIconId / 2, frame 10.
      this.navWidth = this.buttonSprites.frameWidth(this.homeIconId / 2);
      this.navHeight = this.buttonSprites.frameHeight(this.homeIconId / 2);
      this.buttonSprites.drawFrame(graphics, this.homeIconId, this.isHomePressed ? 0 : 1, this.backX, this.backY, 0);

      this.imageY = scaleY(0);
      this.uploadButtonX = scaleX(25);
      this.downloadButtonX = scaleX(53);
      this.buttonSprites.drawFrame(graphics, this.uploadIconId, this.uploadPressed ? 0 : 1, this.uploadButtonX, this.imageY, 0);

      this.buttonSprites.drawFrame(graphics, this.downloadIconId, this.downloadPressed ? 0 : 1, this.downloadButtonX, this.imageY, 0);

      // Like sits at (5, 112) and comment at (5, 192); likeIcon is a strip whose first 22 px are
      // the like glyph and the next 22 px the comment glyph. Their counts are drawn 20 px below
      // each.
      this.likeButtonX = (scaleX(4) - 4);
      this.likeButtonY = scaleY(35);
      this.commentButtonX = (scaleX(4) - 4);
      this.commentButtonY = scaleY(60);
      graphics.drawRegion(this.buttonStrip, 0, 0, this.buttonStrip.getWidth(), this.buttonStrip.getHeight(), Sprite.TRANS_MIRROR_ROT90, this.likeButtonX - 5, scaleY(30), 0);

      graphics.drawRegion(this.likeIcon, 0, 0, 22, this.likeIcon.getHeight(), Sprite.TRANS_NONE, this.likeButtonX, this.likeButtonY, 0);

      graphics.drawRegion(this.likeIcon, 22, 0, 22, this.likeIcon.getHeight(), Sprite.TRANS_NONE, this.commentButtonX, this.commentButtonY, 0);

      if (this.likeCount != null)
      {
        graphics.drawString("  " + this.likeCount, this.likeButtonX - 10, this.likeButtonY + 20, 0);
      }
      if (this.commentCount != null)
      {
        graphics.drawString("  " + this.commentCount, this.likeButtonX - 10, this.commentButtonY + 20, 0);
      }
      this.undoX = scaleX(81);
      this.undoY = -1;

      // undoIcon holds two 42-px halves: the left one is drawn while pressed, the right one
      // otherwise.
      if (this.isUndoPressed)
      {
        graphics.drawRegion(this.undoIcon, 0, 0, this.bottomButtonWidth, this.undoIcon.getHeight(), Sprite.TRANS_NONE, this.undoX, this.undoY, 0);
      }
      else
      {
        graphics.drawRegion(this.undoIcon, this.bottomButtonWidth, 0, this.bottomButtonWidth, this.undoIcon.getHeight(), Sprite.TRANS_NONE, this.undoX, this.undoY, 0);
      }
      this.thumbX = scaleX(2);
      this.thumbY = scaleY(88);
      // Action buttons step 64 px (width 50 plus gap 14) from x 4 at y 281, giving x 4, 68, 132
      // and 196; the positions are saved for hit-testing.
      for (int i = 0; i < this.actionIds.length; i++)
      {
        this.buttonSprites.drawFrame(graphics, this.actionIds[i], this.actionEnabled[i] ? 0 : 1, this.thumbX, this.thumbY, 0);

        this.buttonX[i] = this.thumbX;
        this.buttonY[i] = this.thumbY;
        this.thumbX += this.thumbWidth + this.rowGap;
      }

      // The processing notice stays up for 15 frames, then clears itself.
      if (this.isProcessing)
      {
        drawButton(graphics, "Processing your image.Please wait for few seconds...", scaleX(10), scaleY(25), scaleX(80), scaleY(40), null, null, false, false);

        this.processingTicks += 1;
        if (this.processingTicks == 15)
        {
          this.processingTicks = 0;
          this.isProcessing = false;
        }
      }

      if (this.isPhotoSaved)
      {
        drawButton(graphics, "Image saved to gallery", scaleX(10), scaleY(25), scaleX(80), scaleY(35), this.buttonSprites, null, false, false);
      }

      if (AppState.postedToAlbum)
      {
        drawButton(graphics, "Image Posted To your facebook Album", scaleX(10), scaleY(35), scaleX(80), scaleY(40), this.buttonSprites, null, false, false);
      }

      // Only one confirmation shows at a time: like wins over comment, comment over tag.
      if (AppState.likePosted)
      {
        this.statusMessage = "Your like posted successfully";
        drawButton(graphics, this.statusMessage, scaleX(15), scaleY(30), scaleX(70), scaleY(40), this.buttonSprites, null, false, false);
      }
      else if (AppState.commentPosted)
      {
        this.statusMessage = "Your Comment posted successfully";
        drawButton(graphics, this.statusMessage, scaleX(15), scaleY(30), scaleX(70), scaleY(40), this.buttonSprites, null, false, false);
      }
      else if (AppState.tagPosted)
      {
        this.statusMessage = "You have successfully tagged this pic.";
        drawButton(graphics, this.statusMessage, scaleX(15), scaleY(30), scaleX(70), scaleY(40), this.buttonSprites, null, false, false);
      }

      // While tagging is enabled the hint is drawn on frames where tipCounter is still below 40;
      // the counter only grows here.
      if (this.actionEnabled[2])
      {
        this.tipCounter += 1;
        if (this.tipCounter < 40)
          drawButton(graphics, "Tag enabled.Please Click anywhere on Photo to tag it  ", scaleX(10), scaleY(30), scaleX(75), scaleY(40), null, null, false, false);
      }

      drawEffectButtons(graphics);
      // The palette slides in 2 px per frame until sliderOffset reaches 0.
      if (this.showTools)
      {
        if (this.sliderOffset != 0)
          this.sliderOffset -= 2;
        drawPalette(graphics, 2);
      }

      // Keypad devices get a drawn pointer at (96 + panX, 128 + panY); the key handlers test this
      // last drawn position.
      if (!this.hasPointer)
      {
        this.cursorX = (scaleX(40) + this.panX);
        this.cursorY = (scaleY(40) + this.panY);
        graphics.drawImage(this.pointerImage, this.cursorX, this.cursorY, 0);
      }
      return;
    case 25:
      // Editor screen: the same effect row, palette and processing notice as the viewer, but the
      // image comes from savedPixels or editedPixels and the bottom bar holds upload, download,
      // home and undo.
      graphics.setColor(226, 226, 226);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      drawHeader(graphics);
      this.photoAreaX = scaleX(1);
      this.photoAreaY = scaleY(15);
      if (this.pixelsChanged)
      {
        // While pixelsChanged is set the untouched savedPixels are shown, after an effect the
        // editedPixels.
        if (this.savedPixels != null)
        {
          setBlueColor(graphics);
          graphics.fillRect(this.photoAreaX - 4, this.photoAreaY - 4, AppState.imageWidth + 8, AppState.imageHeight + 8);
          graphics.drawRGB(this.savedPixels, 0, AppState.imageWidth, this.photoAreaX, this.photoAreaY, AppState.imageWidth, AppState.imageHeight, true);
        }
      }
      else if (this.editedPixels != null)
      {
        setBlueColor(graphics);
        graphics.fillRect(this.photoAreaX - 4, this.photoAreaY - 4, AppState.imageWidth + 8, AppState.imageHeight + 8);
        graphics.drawRGB(this.editedPixels, 0, AppState.imageWidth, this.photoAreaX, this.photoAreaY, AppState.imageWidth, AppState.imageHeight, true);
      }

      this.boxWidth = 50;
      this.boxHeight = 50;
      this.imageX = scaleX(50);
      this.imageY = scaleY(88);
      setBlueColor(graphics);
      graphics.fillRect(0, scaleY(87), scaleX(100), this.menuSprites.frameHeight(0) + 5);
      // Tool buttons sit at x 60 plus i times (tool width + 24), y 281; the handlers compute the
      // same x.
      for (int i = 0; i < this.toolIds.length; i++)
      {
        this.buttonSprites.drawFrame(graphics, this.toolIds[i], this.toolSelected[i] ? 0 : 1, this.toolsX + i * (this.buttonSprites.frameWidth(this.uploadIconId) + scaleX(10)), scaleY(88), 0);
      }
      this.backX = scaleX(5);
      this.backY = scaleY(85);
      this.buttonSprites.drawFrame(graphics, this.homeIconId, this.isHomePressed ? 0 : 1, scaleX(2), scaleY(90), 0);

      this.bottomButtonX = scaleX(80);
      this.bottomButtonY = (scaleY(88) - 2);

      if (this.isUndoPressed)
      {
        graphics.drawRegion(this.undoIcon, 0, 0, this.bottomButtonWidth, this.undoIcon.getHeight(), Sprite.TRANS_NONE, this.bottomButtonX, this.bottomButtonY, 0);
      }
      else
      {
        graphics.drawRegion(this.undoIcon, this.bottomButtonWidth, 0, this.bottomButtonWidth, this.undoIcon.getHeight(), Sprite.TRANS_NONE, this.bottomButtonX, this.bottomButtonY, 0);
      }

      if (this.isPhotoSaved)
      {
        drawButton(graphics, "Image saved to gallery", scaleX(10), scaleY(30), scaleX(80), scaleY(35), this.buttonSprites, null, false, false);
      }

      if (AppState.postedToAlbum)
      {
        drawButton(graphics, "Image Posted To your facebook Album", scaleX(10), scaleY(30), scaleX(80), scaleY(35), this.buttonSprites, null, false, false);
      }

      // Undo's hit position is copied from the bottom button so touch and key paths test the same
      // box.
      this.undoX = this.bottomButtonX;
      this.undoY = this.bottomButtonY;

      drawEffectButtons(graphics);
      if (this.showTools)
      {
        if (this.sliderOffset != 0)
          this.sliderOffset -= 2;
        drawPalette(graphics, 2);
      }
      if (this.isProcessing)
      {
        drawButton(graphics, "Processing your image.Please wait for few seconds...", scaleX(10), scaleY(25), scaleX(80), scaleY(40), null, null, false, false);

        this.processingTicks += 1;
        if (this.processingTicks == 15)
        {
          this.processingTicks = 0;
          this.isProcessing = false;
        }
      }

      if (!this.hasPointer)
      {
        this.editCursorX = (scaleX(40) + this.editPanX);
        this.editCursorY = (scaleY(40) + this.editPanY);
        graphics.drawImage(this.pointerImage, this.editCursorX, this.editCursorY, 0);
      }
      return;
    case 28:
    {
      // Grid of the current page's thumbnails, two per row, with a status banner, scroll arrows,
      // and home and next buttons once the page has loaded. photoSelected, photoX and photoY are
      // reallocated on every paint.
      this.photoSelected = new boolean[this.photoCount];
      graphics.setColor(226, 226, 226);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      int x = scaleX(5);
      int startX = scaleX(5);
      int y = scaleY(25);
      this.photoX = new int[this.photoCount];
      this.photoY = new int[this.photoCount];
      // Indices run from pageOffset over visiblePhotoCount entries, so photoImages, photoX and
      // photoY must be at least pageOffset + visiblePhotoCount long.
      for (int m = this.pageOffset; m < this.visiblePhotoCount + this.pageOffset; m++)
      {
        if (this.photoImages[m] != null)
        {
          this.photoCellWidth = this.photoImages[m].getWidth();
          this.photoCellHeight = this.photoImages[m].getHeight();
          graphics.drawImage(this.photoImages[m], x, y + this.scrollY, 0);
          this.photoX[m] = x;
          this.photoY[m] = y;
          this.lastLoadedIndex = m;
          // After a photo, x moves right by its width plus 15; the parity of the absolute index
          // ends a row, which stays aligned because pageOffset is a multiple of 10.
          x += this.photoImages[m].getWidth() + this.gridGap;
          // Two photos per row.
          if (m % 2 != 0)
          {
            x = startX;
            if (m > this.pageOffset)
            {
              // Rows are as tall as the taller of the pair: with 80 x 60 and 80 x 70 photos the
              // second sits at x 12 + 80 + 15 = 107 and the next row starts at y 80 + 70 + 15 =
              // 165.
              if ((this.photoImages[(m - 1)] != null) && (this.photoImages[(m - 1)].getHeight() >= this.photoImages[m].getHeight()))
              {
                this.rowHeight = this.photoImages[(m - 1)].getHeight();
              }
              else
              {
                this.rowHeight = this.photoImages[m].getHeight();
              }
            }
            y += this.rowHeight + this.gridGap;
          }
        }
        else
        {
          setBlueColor(graphics);
          this.loadingTicks += 1;
          // Missing images show a loading label whose dots cycle with loadingTicks, counted once
          // per placeholder drawn: under 20 two dots, 21-39 three, otherwise five and a reset. x
          // and y are not advanced, so placeholders share one spot.
          if (this.loadingTicks < 20)
          {
            graphics.drawString("loading..", x, y + this.scrollY + this.loadingTextOffset / 2, 0);
          }
          else if ((this.loadingTicks > 20) && (this.loadingTicks < 40))
          {
            graphics.drawString("loading...", x, y + this.scrollY + this.loadingTextOffset / 2, 0);
          }
          else
          {
            graphics.drawString("loading.....", x, y + this.scrollY + this.loadingTextOffset / 2, 0);
            this.loadingTicks = 0;
          }
        }
      }

      drawHeader(graphics);
      String message;

      // Home, next-page and the tap message appear only once the page's last index has been drawn
      // with an image; for offset 10 and 10 visible, lastLoadedIndex must exceed 18.
      if (this.lastLoadedIndex > this.visiblePhotoCount + this.pageOffset - 2)
      {
        this.backX = scaleX(2);
        this.backY = scaleY(12);
        this.navWidth = this.buttonSprites.frameWidth(this.homeIconId / 2);
        this.navHeight = this.buttonSprites.frameHeight(this.homeIconId / 2);
        this.buttonSprites.drawFrame(graphics, this.homeIconId, this.isHomePressed ? 0 : 1, this.backX, this.backY, 0);

        this.pageNextX = scaleX(90);
        this.pageNextY = scaleY(12);
        this.buttonSprites.drawFrame(graphics, this.nextPageIconId, this.isPageNavPressed ? 0 : 1, this.pageNextX, this.pageNextY, 0);

        message = "Tap any pic to continue..";
      }
      else
      {
        message = "Please wait, pics are being loaded...";
      }
      graphics.setColor(0, 255, 200);
      // Scroll arrows: up at (192, 112), and down, the same image turned 180 degrees, at (192,
      // 224).
      this.pageUpButtonX = scaleX(80);
      this.pageUpButtonY = scaleY(35);
      drawButton(graphics, message, scaleX(16), scaleY(12), scaleX(70), scaleY(11), null, null, false, false);

      graphics.drawImage(this.upArrow, this.pageUpButtonX, this.pageUpButtonY, 0);

      this.pageUpX = scaleX(80);
      this.pageUpY = scaleY(70);
      graphics.drawRegion(this.upArrow, 0, 0, this.upArrow.getWidth(), this.upArrow.getHeight(), Sprite.TRANS_ROT180, this.pageUpX, this.pageUpY, 0);

      if (!this.hasPointer)
      {
        this.gridCursorX = (scaleX(40) + this.panX);
        this.gridCursorY = (scaleY(40) + this.panY);
        graphics.drawImage(this.pointerImage, this.gridCursorX, this.gridCursorY, 0);
      }
      return;
    }
    default:
      break;
    }
  }

  /**
   * Strict test, so edges do not count: with x 10 and width 20 only px 11..29 match. The result is
   * also left in isHit.
   */
  private boolean isInside(int px, int py, int x, int y, int width, int height)
  {
    if ((px > x) && (px < x + width) && (py > y) && (py < y + height))
    {
      this.isHit = true;
    }
    else
    {
      this.isHit = false;
    }
    return this.isHit;
  }

  /**
   * Fetches the URL over HTTP and returns the image scaled to 80 px wide; request, decode and
   * out-of-memory failures give null. index must be below photoCount.
   */
  private Image downloadImage(String url, int index, boolean unused) throws IOException
  {
    this.loadedImages = new Image[this.photoCount];

    HttpConnection connection = null;
    DataInputStream stream = null;
    try
    {
      connection = (HttpConnection)Connector.open(url);
      // An unknown length (-1) gives an empty buffer, so readFully returns at once and the stream
      // is passed to SpriteSheet.readAll instead; with a Content-Length of 5000 the 5000 bytes are
      // read directly.
      byte[] data = new byte[Math.max((int)connection.getLength(), 0)];
      stream = new DataInputStream(connection.openInputStream());
      stream.readFully(data);
      if (data.length == 0)
      {
        data = SpriteSheet.readAll(stream);
      }
      try
      {
        this.loadedImages[index] = scaleImage(Image.createImage(data, 0, data.length), 80);
      }
      catch (OutOfMemoryError e)
      {
      }
    }
    catch (Exception e)
    {
      return this.loadedImages[index];
    }
    finally
    {
      if (connection != null)
        connection.close();
      if (stream != null)
        stream.close();
    }
    return this.loadedImages[index];
  }

  /**
   * Starts a ViewRefresher thread for the new page and puts this canvas back on screen.
   */
  private void refreshView()
  {
    new ViewRefresher(this).start();

    Display.getDisplay(this.midlet).setCurrent(this);
  }

  /**
   * Downloads photos start to start + count - 1 one after another on the calling thread, skipping
   * null URLs. On the first batch (start 0) the grid becomes current after each image so
   * thumbnails appear as they arrive; later batches fill the arrays silently. A failure switches
   * to the 'Please Try again' dialog and the loop goes on.
   */
  public final void loadPhotos(int count, int start)
  {
    for (int i = start; i < count + start; i++)
    {
      if (this.albumImages.length > 0)
      {
        try
        {
          if (this.photoUrls[i] == null)
            continue;
          AppState.waiting = false;
          if (start == 0)
          {
            this.albumImages[i] = downloadImage(this.photoUrls[i], i, false);

            this.photoImages[i] = this.albumImages[i];
            AppState.screenState = 28;
            Display.getDisplay(this.midlet).setCurrent(this);
          }
          else
          {
            this.albumImages[i] = downloadImage(this.photoUrls[i], i, false);

            this.photoImages[i] = this.albumImages[i];
          }
        }
        catch (Exception e)
        {
          this.statusMessage = "Please Try again";
          AppState.screenState = 20;
        }
      }
    }
  }

  public final void pointerDragged(int x, int y)
  {
  }

  /**
   * Touch press handler: mostly sets pressed flags so the next paint shows the pressed frame,
   * while pointerReleased performs the action. Some states act on press: state 20 cancel with
   * returnState 29, the viewer's no-images OK, tag placement and overlay dismissal, and state 27,
   * where any touch starts ListLoader.
   */
  public final void pointerPressed(int x, int y)
  {
    if (this.hasPointer)
    {
      switch (AppState.screenState)
      {
      case 3:
        // Marks the touched menu entry; pointerReleased then acts on it. Any pending result list
        // is emptied first.
        for (int j = 0; j < this.menuItemIds.length; j++)
        {
          if (isInside(x, y, this.menuXs[j], this.menuYs[j], this.menuItemWidths[j], this.menuItemHeights[j]))
          {
            System.out.println("i here is " + j);
            if (AppState.resultList != null)
            {
              AppState.resultList.deleteAll();
            }
            this.menuSelected[j] = true;
          }
        }
        break;
      case 9:
        if (isInside(x, y, this.cancelX, this.cancelY, this.buttonWidth, this.buttonSprites.frameHeight(11)))
        {
          return;
        }
        break;
      case 10:
        if (isInside(x, y, this.skipX, this.skipY, this.skipWidth, this.skipHeight))
        {
          this.isSkipPressed = true;
          return;
        }
        break;
      case 12:
        if (isInside(x, y, this.backX, this.backY, this.buttonWidth, this.buttonWidth))
        {
          return;
        }
        break;
      case 13:
      case 14:
      case 15:
      case 19:
        if (isInside(x, y, this.okX, this.okY, this.buttonWidth, this.buttonSprites.frameHeight(11)))
        {
          return;
        }
        break;
      case 20:
        if (isInside(x, y, this.cancelX, this.cancelY, this.buttonWidth, this.buttonSprites.frameHeight(11)))
        {
          // For returnState 29 the cancel press alone returns to the menu and opens the update
          // page.
          if (this.returnState == 29)
          {
            AppState.screenState = 3;
            openUpdatePage();
            return;
          }
          if (AppState.resultList != null)
          {
            AppState.resultList.deleteAll();
          }
          return;
        }
        if (isInside(x, y, this.okX, this.okY, this.buttonWidth, this.buttonSprites.frameHeight(11)))
        {
          this.isUndoPressed = true;
          return;
        }
        break;
      case 21:
        if (isInside(x, y, this.backX, this.backY, this.buttonWidth, this.buttonWidth))
        {
          this.isHomePressed = true;
          return;
        }
        break;
      case 22:
        if (isInside(x, y, this.backX, this.backY, this.buttonWidth, this.buttonWidth))
        {
          return;
        }
        break;
      // Checks run in order and most return on a match, so the back, undo and OK areas take
      // priority over anything tested after them.
      case 23:
        if (isInside(x, y, this.backX, this.backY, this.thumbWidth, this.thumbHeight))
        {
          this.isHomePressed = true;
          return;
        }
        if (this.noImages && isInside(x, y, this.okX, this.okY, this.boxWidth, this.boxHeight))
        {
          this.noImages = false;
          Display.getDisplay(this.midlet).setCurrent(AppState.resultList);
          return;
        }
        if (!this.noImages)
        {
          if (isInside(x, y, this.undoX, this.undoY, this.boxWidth, this.boxHeight))
          {
            this.isUndoPressed = true;
            return;
          }
          if (this.showTools)
          {
            if ((x > this.upArrowX - 10 && x < this.upArrowX + 25 + 10) && (y > this.upArrowY - 10 && y < this.upArrowY + 20 + 10))
            {
              this.upPressed = true;
            }
            if ((x > this.downArrowX - 10 && x < this.downArrowX + 25 + 10) && (y > this.downArrowY - 10 && y < this.downArrowY + 20 + 10))
            {
              this.downPressed = true;
            }
          }
          // A touch on the dialog's OK box dismisses every confirmation overlay.
          if (isInside(x, y, this.okX, this.okY, this.boxWidth, this.boxHeight))
          {
            this.isPhotoSaved = false;
            AppState.postedToAlbum = false;
            AppState.commentPosted = false;
            AppState.likePosted = false;
            AppState.tagPosted = false;
            return;
          }
          // With tagging on, a touch inside the photo, minus its bottom 50 px, records the tag
          // point and opens the friend picker in tag mode.
          if (isInside(x, y, this.photoAreaX, this.photoAreaY, this.photoAreaWidth, this.photoAreaHeight - 50) && this.actionEnabled[2])
          {
            this.tagX = x;
            this.tagY = y;
            this.selectedFriend = 0;
            this.isShareMode = false;
            this.isTagMode = true;
            showFriendForm();
            return;
          }
          // Once like, comment and tag are all posted, the remaining controls are ignored.
          if (AppState.commentPosted && AppState.likePosted && AppState.tagPosted)
          {
            break;
          }
          if (isInside(x, y, this.uploadButtonX, this.imageY, this.boxWidth, this.boxHeight))
          {
            this.uploadPressed = true;
            return;
          }
          if (isInside(x, y, this.downloadButtonX, this.imageY, this.boxWidth, this.boxHeight))
          {
            this.downloadPressed = true;
            return;
          }
          // Pressing an effect cell reloads the pixel buffers from currentImage, so the release
          // can start from originalPixels, and shows the processing notice.
          for (int i = 0; i < 6; i++)
          {
            if (isInside(x, y, this.thumbStartX + i * (this.thumbBoxWidth + this.thumbGap), scaleY(12), this.thumbBoxWidth, this.thumbBoxHeight))
            {
              this.isProcessing = true;
              loadPixels(this.currentImage);
              this.effectPressed[i] = true;
            }
          }
          if (isInside(x, y, this.imageX, this.imageY, this.buttonSprites.frameWidth(this.fieldIndex), this.buttonSprites.frameHeight(this.fieldIndex)))
          {
            this.isBackPressed = true;
            return;
          }
          if (isInside(x, y, this.commentButtonX, this.commentButtonY, this.likeIcon.getWidth(), this.likeIcon.getHeight()))
          {
            return;
          }
          if (isInside(x, y, this.likeButtonX, this.likeButtonY, this.likeIcon.getWidth(), this.likeIcon.getHeight()))
          {
            return;
          }
          if (isInside(x, y, 0, 0, 0, 0))
          {
            if (this.scrollIndex > 0)
            {
              this.scrollIndex -= 1;
            }
            return;
          }
          if (isInside(x, y, 0, 0, 0, 0))
          {
            if (this.scrollIndex < this.buttonCount - 2)
            {
              this.scrollIndex += 1;
            }
            return;
          }
          // Action buttons only get their pressed flag here; pointerReleased runs the action. Tag
          // (index 2) keeps its flag, which is what turns on tap-to-tag.
          for (int i = 0; i < this.actionIds.length; i++)
          {
            if (isInside(x, y, this.buttonX[i], this.buttonY[i], this.thumbWidth, this.thumbWidth))
            {
              this.actionEnabled[i] = true;
            }
          }
          return;
        }
        break;
      case 25:
        // Editor effect presses only set the pressed and processing flags; the buffers are
        // prepared on release.
        for (int i = 0; i < 6; i++)
        {
          if (isInside(x, y, this.thumbStartX + i * (this.thumbBoxWidth + this.thumbGap), scaleY(12), this.thumbBoxWidth, this.thumbBoxHeight))
          {
            this.isProcessing = true;
            this.effectPressed[i] = true;
          }
        }
        if (isInside(x, y, this.undoX, this.undoY, this.boxWidth, this.boxHeight))
        {
          this.isUndoPressed = true;
          return;
        }
        if (isInside(x, y, this.backX, this.backY, this.boxWidth, this.boxHeight))
        {
          this.isHomePressed = true;
          return;
        }
        if (this.showTools)
        {
          if ((x > this.upArrowX - 10 && x < this.upArrowX + 25 + 10) && (y > this.upArrowY - 10 && y < this.upArrowY + 20 + 10))
          {
            this.upPressed = true;
          }
          if ((x > this.downArrowX - 10 && x < this.downArrowX + 25 + 10) && (y > this.downArrowY - 10 && y < this.downArrowY + 20 + 10))
          {
            this.downPressed = true;
          }
        }
        // A tool press marks the button; the upload or save runs on release.
        for (int i = 0; i < this.toolIds.length; i++)
        {
          if (isInside(x, y, this.toolsX + i * (this.buttonSprites.frameWidth(this.uploadIconId) + scaleX(10)), scaleY(88), this.boxWidth, this.boxHeight))
          {
            this.toolSelected[i] = true;
            return;
          }
        }
        if (isInside(x, y, this.okX, this.okY, this.boxWidth, this.boxHeight))
        {
          this.isPhotoSaved = false;
          AppState.postedToAlbum = false;
          return;
        }
        break;
      case 27:
        // Any touch on the camera screen starts ListLoader with this canvas.
        this.listLoader = new ListLoader(this);
        this.listLoader.start();
        return;
      case 28:
        if (isInside(x, y, this.pageUpButtonX, this.pageUpButtonY, this.upArrow.getWidth(), this.upArrow.getHeight()))
        {
          return;
        }
        if (isInside(x, y, this.pageUpX, this.pageUpY, this.upArrow.getWidth(), this.upArrow.getHeight()))
        {
          return;
        }
        if (isInside(x, y, this.pageNextX, this.pageNextY, this.navWidth, this.navHeight))
        {
          this.isPageNavPressed = true;
          return;
        }
        if (isInside(x, y, this.backX, this.backY, this.navWidth, this.navHeight))
        {
          this.isHomePressed = true;
          return;
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Touch release handler: performs the action of the control under the finger, by state. Actions
   * usually switch AppState.screenState and run network, file or pixel work on the calling thread.
   */
  public final void pointerReleased(int x, int y)
  {
    if (this.hasPointer)
    {
      switch (AppState.screenState)
      {
      case 3:
        // The release must land inside some entry; the action is then chosen by the highlight set
        // on press, not by the entry released over.
        for (int j = 0; j < this.menuItemIds.length; j++)
        {
          if (isInside(x, y, this.menuXs[j], this.menuYs[j], this.menuItemWidths[j], this.menuItemHeights[j]))
          {
            // Albums: frees all pixel buffers, shows the waiting dialog and starts the album
            // request.
            if (this.menuSelected[0])
            {
              System.out.println("in albummm...");
              this.menuSelected[0] = false;
              releasePixels();
              clearPixels();
              this.isBackPressed = false;
              this.showTools = false;
              AppState.waiting = true;
              this.statusMessage = "Getting your facebook album info...";
              AppState.screenState = 12;
              requestAlbums();
              return;
            }
            // Camera: starts the viewfinder and switches to state 27, where the next touch starts
            // ListLoader; this branch does not return, so the later flags are still checked.
            if (this.menuSelected[1])
            {
              this.menuSelected[1] = false;
              startCamera();
              AppState.screenState = 27;
            }
            if (this.menuSelected[2])
            {
              this.menuSelected[2] = false;
              AppState.screenState = 21;
              return;
            }
            if (this.menuSelected[3])
            {
              this.menuSelected[3] = false;
              AppState.screenState = 22;
              return;
            }
            if (this.menuSelected[4])
            {
              System.out.println("in update...");
              this.menuSelected[4] = false;
              openUpdatePage();
              return;
            }
            if (this.menuSelected[5])
            {
              this.menuSelected[5] = false;
              showEndAd();
              return;
            }
            if (this.menuSelected[6])
            {
              this.menuSelected[6] = false;
              try
              {
                this.midlet.platformRequest(this.facebookUrl);
                return;
              }
              catch (ConnectionNotFoundException e)
              {
                e.printStackTrace();
                return;
              }
            }
            if (this.menuSelected[7])
            {
              this.menuSelected[7] = false;
              showFeedbackForm();
            }
            if (this.menuSelected[8])
            {
              this.menuSelected[8] = false;
              try
              {
                this.midlet.platformRequest(this.moreGamesUrl);
              }
              catch (ConnectionNotFoundException e)
              {
                e.printStackTrace();
              }
            }
          }
        }
        return;
      case 9:
        if (isInside(x, y, this.cancelX, this.cancelY, this.buttonWidth, this.buttonSprites.frameHeight(11)))
        {
          // A stored user ID containing 'null' means no login yet: a new 50-character hex ID is
          // stored and read back. Otherwise the waiting dialog shows and the login status is
          // checked through the camera page request.
          if (Settings.read(3).indexOf("null") != -1)
          {
            Settings.write(3, randomHexString(50));
            this.userId = Settings.read(3);
            if (this.statusMessage.indexOf("Friends") != 1)
            {
              startFriendsLoad();
              return;
            }
          }
          else
          {
            AppState.waiting = true;
            this.statusMessage = "Checking your login status .....";
            AppState.screenState = 12;
            requestCameraPage();
          }
          return;
        }
        return;
      case 10:
        // State 10 breaks out of the switch to reach the skip-button check after it; state 22 does
        // the same when its back button is missed.
        break;
      case 20:
        if (isInside(x, y, this.cancelX, this.cancelY, this.buttonWidth, this.buttonSprites.frameHeight(11)))
        {
          // Cancel routes by returnState; any other value leaves the dialog up.
          if (this.returnState == this.stateSearch)
          {
            AppState.waiting = true;
            this.statusMessage = "Checking update status.Please wait...";
            AppState.screenState = 12;
            openUpdatePage();
            return;
          }
          if (this.returnState == 3)
          {
            AppState.screenState = 3;
            return;
          }
          if (this.returnState == 18)
          {
            AppState.screenState = 18;
            return;
          }
          if (this.returnState == 9)
          {
            AppState.screenState = 9;
            return;
          }
          return;
        }
        // OK returns to state 16 when that is the return state and to the menu otherwise.
        if (isInside(x, y, this.okX, this.okY, this.buttonWidth, this.buttonSprites.frameHeight(11)))
        {
          if (this.returnState == 16)
          {
            AppState.screenState = 16;
            this.isUndoPressed = false;
            return;
          }
          AppState.screenState = 3;
          this.isUndoPressed = false;
          return;
        }
        return;
      case 21:
        if (isInside(x, y, this.backX, this.backY, this.buttonWidth, this.buttonWidth))
        {
          this.isHomePressed = false;
          AppState.screenState = 3;
          return;
        }
        return;
      case 22:
        if (isInside(x, y, this.backX, this.backY, this.buttonWidth, this.buttonWidth))
        {
          AppState.screenState = 3;
          return;
        }
        break;
      case 23:
        if (!this.noImages)
        {
          // Back frees the pixel buffers and the decoded image and returns to the grid;
          // pixelsChanged is set so the next photo opens showing its Image.
          if (isInside(x, y, this.backX, this.backY, this.thumbWidth, this.thumbHeight))
          {
            releasePixels();
            this.pixelsChanged = true;
            this.showTools = false;
            if (this.currentImage != null)
            {
              this.currentImage = null;
            }
            AppState.screenState = 28;
            return;
          }
          // Undo restores the unedited copy into the shown buffer.
          if (isInside(x, y, this.undoX, this.undoY, this.boxWidth, this.boxHeight))
          {
            this.isUndoPressed = false;
            copyPixelsFrom(this.originalPixels, this.pixels);
            return;
          }
          if (this.showTools)
          {
            // Arrow taps move the swatch within 0..19, restoring the unedited pixels before
            // tinting so each step shows a single tint.
            if ((x > this.upArrowX - 10 && x < this.upArrowX + 25 + 10) && (y > this.upArrowY - 10 && y < this.upArrowY + 20 + 10) && this.selectedSwatch > 0)
            {
              this.selectedSwatch -= 1;
              copyPixels(this.originalPixels, this.pixels);
              tintPixels(this.selectedSwatch, this.pixels);
            }
            if ((x > this.downArrowX - 10 && x < this.downArrowX + 25 + 10) && (y > this.downArrowY - 10 && y < this.downArrowY + 20 + 10) && this.selectedSwatch < 19)
            {
              this.selectedSwatch += 1;
              copyPixels(this.originalPixels, this.pixels);
              tintPixels(this.selectedSwatch, this.pixels);
            }
          }
          // Upload shows the waiting state and then encodes and posts the photo on this thread.
          if (isInside(x, y, this.uploadButtonX, this.imageY, this.boxWidth, this.boxHeight))
          {
            this.uploadPressed = false;
            AppState.waiting = true;
            this.statusMessage = "Uploading Photo to your facebook album...";
            AppState.screenState = 12;
            uploadPhoto();
          }
          if (isInside(x, y, this.downloadButtonX, this.imageY, this.boxWidth, this.boxHeight))
          {
            this.downloadPressed = false;
            // When pixelsChanged is set, AppState's image size is taken from currentImage and the
            // buffers are reloaded from it before saving; otherwise the current edited pixels are
            // saved as they are.
            if (this.pixelsChanged)
            {
              this.isProcessing = true;
              AppState.imageWidth = this.currentImage.getWidth();
              AppState.imageHeight = this.currentImage.getHeight();
              loadPixels(this.currentImage);
              this.currentPixels = this.pixels;
              savePhotoToGallery(this.currentPixels);
              this.showTools = false;
              return;
            }
            this.currentPixels = this.pixels;
            savePhotoToGallery(this.currentPixels);
            this.showTools = false;
            return;
          }
          // Each effect starts from originalPixels: cell 0 is grayscale, 1 the warm tone, 2
          // convolution from currentPixels, 3 negative, 4 the fold, and 5 opens the palette at
          // swatch 0 with the slide-in reset to 30.
          for (int i = 0; i < 6; i++)
          {
            if (isInside(x, y, this.thumbStartX + i * (this.thumbBoxWidth + this.thumbGap), scaleY(12), this.thumbBoxWidth, this.thumbBoxHeight))
            {
              this.effectPressed[i] = false;
              copyPixels(this.originalPixels, this.pixels);
              switch (i)
              {
              case 0:
                this.showTools = false;
                applyFilter(1, this.pixels);
                return;
              case 1:
                this.showTools = false;
                applyFilter(5, this.pixels);
                return;
              case 2:
                this.showTools = false;
                convolvePixels(this.currentPixels, this.pixels);
                return;
              case 3:
                this.showTools = false;
                applyFilter(2, this.pixels);
                return;
              case 4:
                this.showTools = false;
                applyFilter(4, this.pixels);
                return;
              case 5:
                this.effectPressed[5] = false;
                this.showTools = true;
                this.selectedSwatch = 0;
                this.sliderOffset = 30;
                tintPixels(0, this.pixels);
                break;
              default:
                break;
              }
              return;
            }
          }
          // Like and comment counts are parsed as integers and the list is only fetched when the
          // count is above zero, so the count strings must be numeric.
          if (isInside(x, y, this.commentButtonX, this.commentButtonY, this.likeIcon.getWidth(), this.likeIcon.getHeight()))
          {
            if (Integer.parseInt(this.commentCount) > 0)
            {
              AppState.waiting = true;
              this.statusMessage = "Reading Comments please wait...";
              AppState.screenState = 12;
              loadComments();
            }
            return;
          }
          if (isInside(x, y, this.likeButtonX, this.likeButtonY, this.likeIcon.getWidth(), this.likeIcon.getHeight()))
          {
            if (Integer.parseInt(this.likeCount) > 0)
            {
              AppState.waiting = true;
              this.statusMessage = "Reading Likes please wait...";
              AppState.screenState = 12;
              loadLikes();
            }
            return;
          }
          if (isInside(x, y, 0, 0, 0, 0))
          {
            return;
          }
          if (isInside(x, y, 0, 0, 0, 0))
          {
            return;
          }
          // Action buttons: 0 posts a like, 1 opens the comment form and turns tagging off, 2
          // leaves tagging on, 3 opens the friend picker to share.
          for (int i = 0; i < this.actionIds.length; i++)
          {
            if (isInside(x, y, this.buttonX[i], this.buttonY[i], this.thumbWidth, this.thumbWidth))
            {
              if (i == 0)
              {
                this.actionEnabled[0] = false;
                AppState.waiting = true;
                this.isPostingLike = true;
                this.isCommentPosting = false;
                this.statusMessage = "Posting Like .Please wait...";
                AppState.screenState = 12;
                requestLike();
                return;
              }
              if (i == 1)
              {
                this.actionEnabled[1] = false;
                this.actionEnabled[2] = false;
                showCommentForm();
                return;
              }
              if (i == 2)
              {
                return;
              }
              if (i == 3)
              {
                this.isShareMode = true;
                this.isTagMode = false;
                this.actionEnabled[3] = false;
                showFriendForm();
                return;
              }
            }
          }
          return;
        }
        return;
      case 25:
        // Editor back frees all buffers and returns to the menu.
        if (isInside(x, y, this.backX, this.backY, this.boxWidth, this.boxHeight))
        {
          this.isHomePressed = false;
          releasePixels();
          this.isEditingSource = false;
          this.showTools = false;
          AppState.screenState = 3;
          return;
        }
        // Undo restores undoPixels into editedPixels.
        if (isInside(x, y, this.undoX, this.undoY, this.boxWidth, this.boxHeight))
        {
          this.isUndoPressed = false;
          copyPixelsFrom(this.undoPixels, this.editedPixels);
          return;
        }
        if (this.showTools)
        {
          if ((x > this.upArrowX - 10 && x < this.upArrowX + 25 + 10) && (y > this.upArrowY - 10 && y < this.upArrowY + 20 + 10) && this.selectedSwatch > 0)
          {
            copyPixels(this.undoPixels, this.editedPixels);
            this.selectedSwatch -= 1;
            tintPixels(this.selectedSwatch, this.editedPixels);
          }
          if ((x > this.downArrowX - 10 && x < this.downArrowX + 25 + 10) && (y > this.downArrowY - 10 && y < this.downArrowY + 20 + 10) && this.selectedSwatch < 19)
          {
            this.selectedSwatch += 1;
            copyPixels(this.undoPixels, this.editedPixels);
            tintPixels(this.selectedSwatch, this.editedPixels);
          }
        }
        // Tool 0 uploads the edited image; tool 1 saves it, asking savePhoto not to encode when
        // pixelsChanged is set and otherwise encoding editedPixels, which become savedPixels.
        for (int i = 0; i < this.toolIds.length; i++)
        {
          if (isInside(x, y, this.toolsX + i * (this.buttonSprites.frameWidth(this.uploadIconId) + scaleX(10)), scaleY(88), this.boxWidth, this.boxHeight))
          {
            if (i == 0)
            {
              this.toolSelected[0] = false;
              AppState.waiting = true;
              this.statusMessage = "Uploading Photo to your facebook album...";
              AppState.screenState = 12;
              uploadEditedPhoto();
              return;
            }
            if (i == 1)
            {
              this.toolSelected[1] = false;
              this.returnState = 25;
              if (this.pixelsChanged)
              {
                savePhoto(null, false);
                this.showTools = false;
                return;
              }
              this.savedPixels = this.editedPixels;
              savePhoto(this.savedPixels, true);
              this.showTools = false;
              return;
            }
          }
        }
        // Editor effects mirror the viewer's, always starting from undoPixels and writing
        // editedPixels; isEditingSource makes a later upload send editedPixels. Cell 4 leaves the
        // palette as it is.
        for (int i = 0; i < 6; i++)
        {
          if (isInside(x, y, this.thumbStartX + i * (this.thumbBoxWidth + this.thumbGap), scaleY(12), this.thumbBoxWidth, this.thumbBoxHeight))
          {
            this.effectPressed[i] = false;
            this.isEditingSource = true;
            switch (i)
            {
            case 0:
              copyPixels(this.undoPixels, this.editedPixels);
              this.showTools = false;
              applyFilter(1, this.editedPixels);
              break;
            case 1:
              copyPixels(this.undoPixels, this.editedPixels);
              this.showTools = false;
              applyFilter(5, this.editedPixels);
              break;
            case 2:
              copyPixels(this.undoPixels, this.editedPixels);
              this.showTools = false;
              convolvePixels(this.savedPixels, this.editedPixels);
              break;
            case 3:
              copyPixels(this.undoPixels, this.editedPixels);
              this.showTools = false;
              applyFilter(2, this.editedPixels);
              break;
            case 4:
              copyPixels(this.undoPixels, this.editedPixels);
              applyFilter(4, this.editedPixels);
              break;
            case 5:
              this.effectPressed[5] = false;
              copyPixels(this.undoPixels, this.editedPixels);
              this.showTools = true;
              this.selectedSwatch = 0;
              this.sliderOffset = 30;
              tintPixels(0, this.editedPixels);
              break;
            default:
              break;
            }
          }
        }
        return;
      case 28:
        // Next page: pages before the last two advance by 10 with the count unchanged, the step
        // onto the last page sets visiblePhotoCount to totalPhotoCount, and on the last page
        // nothing happens. With pageCount 3, page 0 goes to 1 by the first branch and page 1 to 2
        // by the second.
        if (isInside(x, y, this.pageNextX, this.pageNextY, this.navWidth, this.navHeight))
        {
          if (this.pageNumber < this.pageCount - 2)
          {
            this.pageNumber += 1;
            this.scrollY = 0;
            this.pageOffset = (this.pageNumber * 10);
            refreshView();
          }
          else if (this.pageNumber != this.pageCount - 1)
          {
            this.pageNumber += 1;
            this.scrollY = 0;
            this.visiblePhotoCount = this.totalPhotoCount;
            this.pageOffset = (this.pageNumber * 10);
            refreshView();
          }
          this.isPageNavPressed = false;
          return;
        }
        // Back on the first page resets the viewer flags and returns to the album list; on later
        // pages it steps back one page with a full 10 photos.
        if (isInside(x, y, this.backX, this.backY, this.navWidth, this.navHeight))
        {
          if (this.pageOffset == 0)
          {
            this.isHomePressed = false;
            this.isNavigating = false;
            this.noImages = false;
            this.isShowingDetail = false;
            this.isLoadingFeed = false;
            this.isPhotoOpen = false;
            this.pageNumber = 0;
            this.pageOffset = 0;
            Display.getDisplay(this.midlet).setCurrent(AppState.resultList);
            return;
          }
          if (this.pageNumber > 0)
          {
            this.pageNumber -= 1;
            this.pageOffset = (this.pageNumber * 10);
            this.visiblePhotoCount = 10;
          }
          return;
        }
        // The up arrow moves the grid content down 50 px, the down arrow moves it up.
        if (isInside(x, y, this.pageUpButtonX, this.pageUpButtonY, this.upArrow.getWidth(), this.upArrow.getHeight()))
        {
          this.scrollY += 50;
          return;
        }
        if (isInside(x, y, this.pageUpX, this.pageUpY, this.upArrow.getWidth(), this.upArrow.getHeight()))
        {
          this.scrollY -= 50;
          return;
        }
        // Photo taps only count once the page has finished loading; each cell is tested with the
        // size of the last drawn image, offset by scrollY.
        if (this.lastLoadedIndex > this.pageOffset + this.visiblePhotoCount - 2)
        {
          for (int j = this.pageOffset; j < this.pageOffset + this.visiblePhotoCount; j++)
          {
            if (isInside(x, y, this.photoX[j], this.photoY[j] + this.scrollY, this.photoCellWidth, this.photoCellHeight))
            {
              this.selectedPhotoIndex = j;
              showMidAd();
              return;
            }
          }
          return;
        }
        return;
      default:
        return;
      }
      // Skip: with no stored login the login prompt (state 9) shows next, otherwise the menu.
      if (isInside(x, y, this.skipX, this.skipY, this.skipWidth, this.skipHeight))
      {
        this.isSkipPressed = false;
        if (Settings.read(3).indexOf("null") != -1)
        {
          this.statusMessage = AppState.loginMessage;
          AppState.screenState = 9;
          return;
        }
        this.statusMessage = "";
        AppState.screenState = 3;
        return;
      }
    }
  }

  /**
   * Starts the login check for the stored user ID: requestType 9, mode 4, with the second
   * constructor flag false.
   */
  private void requestCameraPage()
  {
    this.userId = Settings.read(3);

    this.networkTask = new NetworkTask("http://www.photoapp.example/fbmanager/camera.php?uid=" + this.userId, false, this.midlet, this, 0);

    this.networkTask.requestType = 9;
    this.networkTask.execute(4);
  }

  /**
   * Clears the held-direction flags that run() reads, which stops the pointer; in states 23 and 28
   * it also clears the selected photo's highlight and the home and page pressed flags.
   */
  public final void keyReleased(int keyCode)
  {
    if (!this.hasPointer)
    {
      switch (AppState.screenState)
      {
      case 23:
        this.isLeftHeld = false;
        this.isRightHeld = false;
        this.isUpHeld = false;
        this.isDownHeld = false;
        this.photoSelected[this.selectedPhotoIndex] = false;
        this.isHomePressed = false;
        this.isPageNavPressed = false;
        break;
      case 25:
        this.isEditLeftHeld = false;
        this.isEditRightHeld = false;
        this.isEditUpHeld = false;
        this.isEditDownHeld = false;
        this.isHomePressed = false;
        this.isPageNavPressed = false;
        return;
      case 28:
        this.isLeftHeld = false;
        this.isRightHeld = false;
        this.isUpHeld = false;
        this.isDownHeld = false;
        this.photoSelected[this.selectedPhotoIndex] = false;
        this.isHomePressed = false;
        this.isPageNavPressed = false;
        return;
      default:
        break;
      }
    }
  }

  /**
   * Keypad handler: direction keys move the menu highlight or set held flags for the pointer, and
   * FIRE acts on what is highlighted or under the drawn pointer, following the touch release
   * logic.
   */
  public final void keyPressed(int keyCode)
  {
    int action = getGameAction(keyCode);
    if (!this.hasPointer)
    {
      switch (AppState.screenState)
      {
      case 3:
        switch (action)
        {
        // UP and DOWN move the single highlight between entries 0 and 8.
        case UP:
          if (this.menuIndex > 0)
          {
            this.menuIndex -= 1;
            this.menuSelected[this.menuIndex] = true;
            this.menuSelected[(this.menuIndex + 1)] = false;
            return;
          }
          break;
        case DOWN:
          if (this.menuIndex < this.menuItemIds.length + this.menuGroupSizes.length - 4)
          {
            this.menuIndex += 1;
            System.out.println("menuctrV" + this.menuIndex);
            this.menuSelected[(this.menuIndex - 1)] = false;
            this.menuSelected[this.menuIndex] = true;
          }
          break;
        // FIRE acts on the highlighted entry; several branches do not return, but on keypad
        // devices at most one flag is set at a time.
        case FIRE:
          if (this.menuSelected[0])
          {
            this.menuSelected[0] = false;
            releasePixels();
            clearPixels();
            this.isBackPressed = false;
            this.showTools = false;
            AppState.waiting = true;
            this.statusMessage = "Getting your facebook album info...";
            AppState.screenState = 12;
            requestAlbums();
            return;
          }
          // Camera entry frees the buffers, starts the viewfinder and starts ListLoader at once,
          // where the touch path waits for a tap in state 27.
          if (this.menuSelected[1])
          {
            releasePixels();
            clearPixels();
            this.menuSelected[1] = false;
            startCamera();
            this.listLoader = new ListLoader(this);
            this.listLoader.start();
          }
          if (this.menuSelected[2])
          {
            this.menuSelected[2] = false;
            AppState.screenState = 21;
            return;
          }
          if (this.menuSelected[3])
          {
            this.menuSelected[3] = false;
            AppState.screenState = 22;
            return;
          }
          if (this.menuSelected[4])
          {
            this.menuSelected[4] = false;
            openUpdatePage();
          }
          if (this.menuSelected[5])
          {
            this.menuSelected[5] = false;
            showEndAd();
          }
          if (this.menuSelected[6])
          {
            try
            {
              this.midlet.platformRequest(this.facebookUrl);
            }
            catch (ConnectionNotFoundException e)
            {
              e.printStackTrace();
            }
          }
          if (this.menuSelected[7])
          {
            showFeedbackForm();
          }
          if (this.menuSelected[8])
          {
            try
            {
              this.midlet.platformRequest(this.moreGamesUrl);
              return;
            }
            catch (ConnectionNotFoundException e)
            {
              e.printStackTrace();
              return;
            }
          }
          break;
        default:
          break;
        }
        break;
      case 9:
        // Same login branch as the touch release in state 9.
        if (action == FIRE)
        {
          if (Settings.read(3).indexOf("null") != -1)
          {
            Settings.write(3, randomHexString(50));
            this.userId = Settings.read(3);
            if (this.statusMessage.indexOf("Friends") != 1)
            {
              startFriendsLoad();
              return;
            }
          }
          else
          {
            AppState.waiting = true;
            this.statusMessage = "Checking your login status .....";
            AppState.screenState = 12;
            requestCameraPage();
          }
          return;
        }
        break;
      case 10:
        if (action == FIRE)
        {
          this.isSkipPressed = false;
          if (Settings.read(3).indexOf("null") != -1)
          {
            this.statusMessage = AppState.loginMessage;
            AppState.screenState = 9;
            return;
          }
          this.statusMessage = "";
          AppState.screenState = 3;
          return;
        }
        break;
      case 20:
        // FIRE dismisses the dialog by returnState; unlike the touch path, other values return to
        // the menu.
        if (action == FIRE)
        {
          if (this.returnState == 29)
          {
            AppState.screenState = 3;
            openUpdatePage();
            return;
          }
          if (this.returnState == 3)
          {
            AppState.screenState = 3;
            return;
          }
          if (this.returnState == 18)
          {
            AppState.screenState = 18;
            return;
          }
          if (this.returnState == 9)
          {
            AppState.screenState = 9;
            return;
          }
          AppState.screenState = 3;
          this.isUndoPressed = false;
          return;
        }
        break;
      case 21:
        // About and credits screens go back to the menu on the back soft key.
        if (keyCode == SoftKeys.backKey(this))
        {
          AppState.screenState = 3;
          return;
        }
        break;
      case 22:
        if (keyCode == SoftKeys.backKey(this))
        {
          AppState.screenState = 3;
          return;
        }
        break;
      case 23:
        // Direction keys set a held flag and clear its opposite; run() pans the pointer while a
        // flag stays set.
        if (action == LEFT && this.cursorX >= 0)
        {
          this.isLeftHeld = true;
          this.isRightHeld = false;
        }
        if (action == RIGHT && this.cursorX < this.screenWidth)
        {
          this.isLeftHeld = false;
          this.isRightHeld = true;
        }
        if (action == UP && this.cursorY >= 0)
        {
          this.isUpHeld = true;
          this.isDownHeld = false;
        }
        if (action == DOWN && this.cursorY < this.screenHeight)
        {
          this.isUpHeld = false;
          this.isDownHeld = true;
        }
        // FIRE acts at the drawn pointer position (cursorX, cursorY) against the layout the last
        // paint stored.
        if (action == FIRE)
        {
          if (this.noImages)
          {
            this.noImages = false;
            Display.getDisplay(this.midlet).setCurrent(AppState.resultList);
            return;
          }
          if (!this.noImages)
          {
            if (isInside(this.cursorX, this.cursorY, this.okX, this.okY, this.boxWidth, this.boxHeight))
            {
              this.isPhotoSaved = false;
              AppState.postedToAlbum = false;
              AppState.commentPosted = false;
              AppState.likePosted = false;
              AppState.tagPosted = false;
              return;
            }
            // When upload, comment, like and save confirmations are all set, FIRE does nothing
            // further.
            if (AppState.postedToAlbum && AppState.commentPosted && AppState.likePosted && this.isPhotoSaved)
            {
              break;
            }
            if (isInside(this.cursorX, this.cursorY, this.photoAreaX, this.photoAreaY, this.photoAreaWidth, this.photoAreaHeight - 50) && this.actionEnabled[2])
            {
              this.tagX = this.cursorX;
              this.tagY = this.cursorY;
              this.selectedFriend = 0;
              this.isShareMode = false;
              this.isTagMode = true;
              showFriendForm();
              return;
            }
            // Back from the viewer clears the photo, every confirmation flag and the selected
            // index before returning to the grid.
            if (isInside(this.cursorX, this.cursorY, this.backX, this.backY, this.navWidth, this.navHeight))
            {
              releasePixels();
              if (this.currentImage != null)
              {
                this.currentImage = null;
              }
              this.selectedPhotoIndex = 0;
              this.pixelsChanged = true;
              this.showTools = false;
              this.isPhotoSaved = false;
              AppState.postedToAlbum = false;
              AppState.commentPosted = false;
              AppState.likePosted = false;
              AppState.tagPosted = false;
              AppState.screenState = 28;
              return;
            }
            if (isInside(this.cursorX, this.cursorY, this.undoX, this.undoY, this.boxWidth, this.boxHeight))
            {
              this.isUndoPressed = false;
              copyPixelsFrom(this.originalPixels, this.pixels);
              return;
            }
            if (this.showTools)
            {
              if ((this.cursorX > this.upArrowX - 10 && this.cursorX < this.upArrowX + 25 + 10) && (this.cursorY > this.upArrowY - 10 && this.cursorY < this.upArrowY + 20 + 10) && this.selectedSwatch > 0)
              {
                this.selectedSwatch -= 1;
                copyPixels(this.originalPixels, this.pixels);
                tintPixels(this.selectedSwatch, this.pixels);
              }
              if ((this.cursorX > this.downArrowX - 10 && this.cursorX < this.downArrowX + 25 + 10) && (this.cursorY > this.downArrowY - 10 && this.cursorY < this.downArrowY + 20 + 10) && this.selectedSwatch < 19)
              {
                this.selectedSwatch += 1;
                copyPixels(this.originalPixels, this.pixels);
                tintPixels(this.selectedSwatch, this.pixels);
              }
            }
            if (isInside(this.cursorX, this.cursorY, this.uploadButtonX, this.imageY, this.boxWidth, this.boxHeight))
            {
              this.uploadPressed = false;
              AppState.waiting = true;
              this.statusMessage = "Uploading Photo to your facebook album...";
              AppState.screenState = 12;
              uploadPhoto();
            }
            if (isInside(this.cursorX, this.cursorY, this.downloadButtonX, this.imageY, this.boxWidth, this.boxHeight))
            {
              this.downloadPressed = false;
              if (this.pixelsChanged)
              {
                this.isProcessing = true;
                AppState.imageWidth = this.currentImage.getWidth();
                AppState.imageHeight = this.currentImage.getHeight();
                loadPixels(this.currentImage);
                this.currentPixels = this.pixels;
                savePhotoToGallery(this.currentPixels);
                this.showTools = false;
                return;
              }
              this.currentPixels = this.pixels;
              savePhotoToGallery(this.currentPixels);
              this.showTools = false;
              return;
            }
            // With no separate press event, the buffers are loaded from currentImage here, right
            // before the effect.
            for (int j = 0; j < 6; j++)
            {
              if (isInside(this.cursorX, this.cursorY, this.thumbStartX + j * (this.thumbBoxWidth + this.thumbGap), scaleY(12), this.thumbBoxWidth, this.thumbBoxHeight))
              {
                loadPixels(this.currentImage);
                copyPixels(this.originalPixels, this.pixels);
                switch (j)
                {
                case 0:
                  this.showTools = false;
                  applyFilter(1, this.pixels);
                  return;
                case 1:
                  this.showTools = false;
                  applyFilter(5, this.pixels);
                  return;
                case 2:
                  this.showTools = false;
                  convolvePixels(this.currentPixels, this.pixels);
                  return;
                case 3:
                  this.showTools = false;
                  applyFilter(2, this.pixels);
                  return;
                case 4:
                  this.showTools = false;
                  applyFilter(4, this.pixels);
                  return;
                case 5:
                  this.effectPressed[5] = false;
                  this.showTools = true;
                  this.selectedSwatch = 0;
                  this.sliderOffset = 30;
                  tintPixels(0, this.pixels);
                  break;
                default:
                  break;
                }
                return;
              }
            }
            if (isInside(this.cursorX, this.cursorY, this.commentButtonX, this.commentButtonY, this.likeIcon.getWidth(), this.likeIcon.getHeight()))
            {
              if (Integer.parseInt(this.commentCount) > 0)
              {
                AppState.waiting = true;
                this.statusMessage = "Reading Comments please wait...";
                AppState.screenState = 12;
                loadComments();
              }
              return;
            }
            if (isInside(this.cursorX, this.cursorY, this.likeButtonX, this.likeButtonY, this.likeIcon.getWidth(), this.likeIcon.getHeight()))
            {
              if (Integer.parseInt(this.likeCount) > 0)
              {
                AppState.waiting = true;
                this.statusMessage = "Reading Likes please wait...";
                AppState.screenState = 12;
                loadLikes();
              }
              return;
            }
            for (int j = 0; j < this.actionIds.length; j++)
            {
              if (isInside(this.cursorX, this.cursorY, this.buttonX[j], this.buttonY[j], this.thumbWidth, this.thumbWidth))
              {
                if (j == 0)
                {
                  this.actionEnabled[0] = false;
                  AppState.waiting = true;
                  this.isPostingLike = true;
                  this.isCommentPosting = false;
                  this.statusMessage = "Posting Like .Please wait...";
                  AppState.screenState = 12;
                  requestLike();
                  return;
                }
                if (j == 1)
                {
                  this.actionEnabled[1] = false;
                  showCommentForm();
                  return;
                }
                // The tag button turns tagging on; the next FIRE inside the photo opens the friend
                // picker.
                if (j == 2)
                {
                  this.actionEnabled[2] = true;
                  this.isTagMode = true;
                  return;
                }
                if (j == 3)
                {
                  this.isShareMode = true;
                  this.isTagMode = false;
                  this.actionEnabled[3] = false;
                  showFriendForm();
                  return;
                }
              }
            }
            return;
          }
        }
        break;
      case 25:
        // Editor pointer movement uses its own held flags and editPanX/editPanY.
        if (action == LEFT && this.editCursorX >= 0)
        {
          this.isEditLeftHeld = true;
          this.isEditRightHeld = false;
        }
        if (action == RIGHT && this.editCursorX < this.screenWidth)
        {
          this.isEditLeftHeld = false;
          this.isEditRightHeld = true;
        }
        if (action == UP && this.editCursorY >= 0)
        {
          this.isEditUpHeld = true;
          this.isEditDownHeld = false;
        }
        if (action == DOWN && this.editCursorY < this.screenHeight)
        {
          this.isEditUpHeld = false;
          this.isEditDownHeld = true;
        }
        if (action == FIRE)
        {
          if (isInside(this.editCursorX, this.editCursorY, this.okX, this.okY, this.boxWidth, this.boxHeight))
          {
            this.isPhotoSaved = false;
            AppState.postedToAlbum = false;
            return;
          }
          if (isInside(this.editCursorX, this.editCursorY, this.backX, this.backY, this.boxWidth, this.boxHeight))
          {
            this.isHomePressed = false;
            releasePixels();
            this.showTools = false;
            this.isEditingSource = false;
            AppState.screenState = 3;
            return;
          }
          // Undo is tested against the bottom button's own rectangle, sized by bottomButtonWidth
          // and the icon height.
          if (isInside(this.editCursorX, this.editCursorY, this.bottomButtonX, this.bottomButtonY, this.bottomButtonWidth, this.undoIcon.getHeight()))
          {
            this.isUndoPressed = false;
            copyPixelsFrom(this.undoPixels, this.editedPixels);
            return;
          }
          if (this.showTools)
          {
            if ((this.editCursorX > this.upArrowX - 10 && this.editCursorX < this.upArrowX + 25 + 10) && (this.editCursorY > this.upArrowY - 10 && this.editCursorY < this.upArrowY + 20 + 10) && this.selectedSwatch > 0)
            {
              copyPixels(this.undoPixels, this.editedPixels);
              this.selectedSwatch -= 1;
              tintPixels(this.selectedSwatch, this.editedPixels);
            }
            if ((this.editCursorX > this.downArrowX - 10 && this.editCursorX < this.downArrowX + 25 + 10) && (this.editCursorY > this.downArrowY - 10 && this.editCursorY < this.downArrowY + 20 + 10) && this.selectedSwatch < 19)
            {
              this.selectedSwatch += 1;
              copyPixels(this.undoPixels, this.editedPixels);
              tintPixels(this.selectedSwatch, this.editedPixels);
            }
          }
          for (int j = 0; j < this.toolIds.length; j++)
          {
            if (isInside(this.editCursorX, this.editCursorY, this.toolsX + j * (this.buttonSprites.frameWidth(this.uploadIconId) + scaleX(10)), scaleY(88), this.boxWidth, this.boxHeight))
            {
              if (j == 0)
              {
                this.toolSelected[0] = false;
                AppState.waiting = true;
                this.statusMessage = "Uploading Photo to your facebook album...";
                AppState.screenState = 12;
                uploadEditedPhoto();
                return;
              }
              if (j == 1)
              {
                this.toolSelected[1] = false;
                if (this.pixelsChanged)
                {
                  this.showTools = false;
                  savePhoto(null, false);
                  return;
                }
                this.showTools = false;
                savePhoto(this.editedPixels, true);
                return;
              }
            }
          }
          for (int j = 0; j < 6; j++)
          {
            if (isInside(this.editCursorX, this.editCursorY, this.thumbStartX + j * (this.thumbBoxWidth + this.thumbGap), scaleY(12), this.thumbBoxWidth, this.thumbBoxHeight))
            {
              this.effectPressed[j] = false;
              this.isEditingSource = true;
              switch (j)
              {
              case 0:
                copyPixels(this.undoPixels, this.editedPixels);
                this.showTools = false;
                applyFilter(1, this.editedPixels);
                break;
              case 1:
                copyPixels(this.undoPixels, this.editedPixels);
                this.showTools = false;
                applyFilter(5, this.editedPixels);
                break;
              case 2:
                copyPixels(this.undoPixels, this.editedPixels);
                this.showTools = false;
                // For convolution, undoPixels are first copied into savedPixels so the kernel
                // reads the unedited image while writing editedPixels.
                if (this.undoPixels != null && this.savedPixels != null)
                {
                  System.arraycopy(this.undoPixels, 0, this.savedPixels, 0, this.undoPixels.length);
                }
                convolvePixels(this.savedPixels, this.editedPixels);
                break;
              case 3:
                copyPixels(this.undoPixels, this.editedPixels);
                this.showTools = false;
                applyFilter(2, this.editedPixels);
                break;
              case 4:
                copyPixels(this.undoPixels, this.editedPixels);
                applyFilter(4, this.editedPixels);
                break;
              case 5:
                this.effectPressed[5] = false;
                copyPixels(this.undoPixels, this.editedPixels);
                this.showTools = true;
                this.selectedSwatch = 0;
                this.sliderOffset = 30;
                tintPixels(0, this.editedPixels);
                break;
              default:
                break;
              }
            }
          }
          return;
        }
        break;
      case 27:
        // FIRE on the camera screen starts ListLoader.
        if (action == FIRE)
        {
          this.listLoader = new ListLoader(this);
          this.listLoader.start();
          return;
        }
        break;
      case 28:
        // Direction keys only set held flags and return; any other key acts at the grid pointer
        // position.
        if (action == LEFT)
        {
          if (this.gridCursorX > 0)
          {
            this.isLeftHeld = true;
          }
          return;
        }
        if (action == RIGHT)
        {
          if (this.gridCursorX < this.screenWidth)
          {
            this.isLeftHeld = false;
            this.isRightHeld = true;
          }
          return;
        }
        if (action == UP)
        {
          if (this.gridCursorY > 0)
          {
            this.isUpHeld = true;
            this.isDownHeld = false;
          }
          return;
        }
        if (action == DOWN)
        {
          if (this.gridCursorY < this.viewHeight)
          {
            this.isUpHeld = false;
            this.isDownHeld = true;
          }
          return;
        }
        // Page navigation and back follow the touch release path but also set the pressed flags
        // and reset selectedPhotoIndex.
        if (isInside(this.gridCursorX, this.gridCursorY, this.pageNextX, this.pageNextY, this.navWidth, this.navHeight))
        {
          if (this.pageNumber < this.pageCount - 2)
          {
            this.pageNumber += 1;
            this.scrollY = 0;
            this.isPageNavPressed = true;
            this.pageOffset = (this.pageNumber * 10);
            refreshView();
          }
          else if (this.pageNumber != this.pageCount - 1)
          {
            this.pageNumber += 1;
            this.scrollY = 0;
            this.isPageNavPressed = true;
            this.visiblePhotoCount = this.totalPhotoCount;
            this.pageOffset = (this.pageNumber * 10);
            refreshView();
          }
          this.isPageNavPressed = false;
          return;
        }
        if (isInside(this.gridCursorX, this.gridCursorY, this.backX, this.backY, this.navWidth, this.navHeight))
        {
          if (this.pageOffset == 0)
          {
            this.isHomePressed = true;
            this.isNavigating = false;
            this.noImages = false;
            this.isShowingDetail = false;
            this.isLoadingFeed = false;
            this.isPhotoOpen = false;
            this.pageNumber = 0;
            this.pageOffset = 0;
            this.selectedPhotoIndex = 0;
            Display.getDisplay(this.midlet).setCurrent(AppState.resultList);
            return;
          }
          if (this.pageNumber > 0)
          {
            this.pageNumber -= 1;
            this.isHomePressed = true;
            this.pageOffset = (this.pageNumber * 10);
            this.visiblePhotoCount = 10;
            this.selectedPhotoIndex = 0;
          }
          return;
        }
        if (isInside(this.gridCursorX, this.gridCursorY, this.pageUpButtonX, this.pageUpButtonY, this.upArrow.getWidth(), this.upArrow.getHeight()))
        {
          this.scrollY += 50;
          return;
        }
        if (isInside(this.gridCursorX, this.gridCursorY, this.pageUpX, this.pageUpY, this.upArrow.getWidth(), this.upArrow.getHeight()))
        {
          this.scrollY -= 50;
          return;
        }
        if (this.lastLoadedIndex > this.pageOffset + this.visiblePhotoCount - 2)
        {
          for (int j = this.pageOffset; j < this.pageOffset + this.visiblePhotoCount; j++)
          {
            if (isInside(this.gridCursorX, this.gridCursorY, this.photoX[j], this.photoY[j] + this.scrollY, this.photoCellWidth, this.photoCellHeight))
            {
              this.selectedPhotoIndex = j;
              this.photoSelected[j] = true;
              showMidAd();
              return;
            }
          }
          return;
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Converts a percentage of the 240-px width to pixels with truncation: scaleX(43) is 10320 / 100
   * = 103.
   */
  public static int scaleX(int percent)
  {
    return percent * 240 / 100;
  }

  /**
   * Drops the editor buffers and workPixels; releasePixels covers the others but not workPixels.
   */
  private void clearPixels()
  {
    if (this.savedPixels != null)
    {
      this.savedPixels = null;
    }
    if (this.workPixels != null)
    {
      this.workPixels = null;
    }
    if (this.editedPixels != null)
    {
      this.editedPixels = null;
    }
  }

  /**
   * Converts a percentage of the 320-px height to pixels with truncation: scaleY(89) is 28480 /
   * 100 = 284.
   */
  public static int scaleY(int percent)
  {
    return percent * 320 / 100;
  }

  /**
   * Frame loop for the thread that runs this Runnable: every 40 ms it moves the keypad pointer 5
   * px along each held axis and requests a repaint, forever.
   */
  public final void run()
  {
    while (true)
    {
      try
      {
        this.pointerWidth = this.pointerImage.getWidth();
        this.pointerHalfHeight = (this.pointerImage.getHeight() / 2);
        // Viewer and grid share panX/panY; each bound passes if either pointer is still inside, so
        // the shared offset can move while one of them is at an edge.
        if ((AppState.screenState == 23) || (AppState.screenState == 28))
        {
          if ((this.isLeftHeld) && ((this.cursorX > 0) || (this.gridCursorX > 0)))
          {
            this.panX -= this.panSpeed;
          }

          // Right and bottom limits subtract the pointer width and half its height so the sprite
          // stays on screen.
          if ((this.isRightHeld) && ((this.cursorX < this.screenWidth - this.pointerWidth) || (this.gridCursorX < this.screenWidth - this.pointerWidth)))
          {
            this.panX += this.panSpeed;
          }

          if ((this.isUpHeld) && ((this.cursorY > 0) || (this.gridCursorY > 0)))
          {
            this.panY -= this.panSpeed;
          }

          if ((this.isDownHeld) && ((this.cursorY < this.screenHeight - this.pointerHalfHeight) || (this.gridCursorY < this.screenHeight - this.pointerHalfHeight)))
          {
            this.panY += this.panSpeed;
          }
        }

        if (AppState.screenState == 25)
        {
          if ((this.isEditLeftHeld) && (this.editCursorX > 0))
          {
            this.editPanX -= this.panSpeed;
          }

          if ((this.isEditRightHeld) && (this.editCursorX < this.screenWidth - this.pointerWidth))
          {
            this.editPanX += this.panSpeed;
          }

          if ((this.isEditUpHeld) && (this.editCursorY > 0))
          {
            this.editPanY -= this.panSpeed;
          }

          if ((this.isEditDownHeld) && (this.editCursorY < this.screenHeight - this.pointerHalfHeight))
          {
            this.editPanY += this.panSpeed;
          }
        }

        // An interrupted sleep is printed and the loop still repaints.
        Thread.sleep(40L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      repaint();
    }
  }

  /**
   * Encodes the viewer's current pixels as PNG with AppState's dimensions and posts them as a
   * multipart upload to the photos edge of the page ID in settings slot 0, using the token in slot
   * 1; both are also copied into AppState. Runs on the calling thread.
   */
  private void uploadPhoto()
  {
    // If no effect has been applied yet, the buffers are refreshed from currentImage so there is
    // pixel data to encode.
    if (this.pixelsChanged)
      loadPixels(this.currentImage);
    this.pixelsChanged = false;
    if (this.pixels != null)
    {
      this.currentPixels = this.pixels;
    }

    if (this.editedPixels != null)
    {
      this.savedPixels = this.editedPixels;
    }

    try
    {
      this.encodedPhoto = PngEncoder.encode(AppState.imageWidth, AppState.imageHeight, this.currentPixels);

      Hashtable params = new Hashtable();
      params.put("custom_param", "param1");
      params.put("custom_param2", "param2");
      AppState.pageId = Settings.read(0);
      AppState.accessToken = Settings.read(1);
      String url = "https://graph.facebook.com/" + AppState.pageId + "/photos?access_token=" + AppState.accessToken;
      // A null encode result sends nothing.
      if (this.encodedPhoto == null)
        return;
      try
      {
        MultipartUpload upload = new MultipartUpload(url, params, "upload_field", "original_filename.png", "image/png", this.encodedPhoto, false);

        upload.send();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      return;
    }
  }

  /**
   * Uploads the editor's image, editedPixels when an effect was applied in the editor and
   * savedPixels otherwise, through the same PNG and multipart path as uploadPhoto but with the
   * last MultipartUpload flag set.
   */
  private void uploadEditedPhoto()
  {
    this.workPixels = new int[AppState.imageWidth * AppState.imageHeight];
    this.pixelsChanged = false;
    if (this.isEditingSource)
      this.workPixels = this.editedPixels;
    else
      this.workPixels = this.savedPixels;
    try
    {
      this.encodedPhoto = PngEncoder.encode(AppState.imageWidth, AppState.imageHeight, this.workPixels);

      Hashtable params = new Hashtable();
      params.put("custom_param", "param1");
      params.put("custom_param2", "param2");
      AppState.pageId = Settings.read(0);
      AppState.accessToken = Settings.read(1);
      String url = "https://graph.facebook.com/" + AppState.pageId + "/photos?access_token=" + AppState.accessToken;
      if (this.encodedPhoto == null)
        return;
      try
      {
        MultipartUpload upload = new MultipartUpload(url, params, "upload_field", "original_filename.png", "image/png", this.encodedPhoto, true);

        upload.send();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      return;
    }
  }

  /**
   * Handles commands from the feedback, search, friend-picker and comment forms; commands are
   * matched by identity against the instances this class created.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == this.feedBackCommand)
    {
      AppState.screenState = 3;
      Display.getDisplay(this.midlet).setCurrent(this);
      return;
    }
    if (command == this.feedOkCommand)
    {
      Alert nameAlert = new Alert("INFO", " PLEASE ENTER YOUR NAME ", null, AlertType.INFO);
      Alert shortNameAlert = new Alert("INFO", " PLEASE ENTER ATLEAST 3 CHARACTERS  ", null, AlertType.INFO);
      Alert longNameAlert = new Alert("INFO", " CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED ", null, AlertType.INFO);
      Alert emptyFeedbackAlert = new Alert("INFO", " YOU CANT LEAVE FEEDBACK  FIELD EMPTY  ", null, AlertType.INFO);
      Alert longFeedbackAlert = new Alert("INFO", " CHARACTER LIMIT EXCEEDED MAX 150  CHARACTERS ALLOWED ", null, AlertType.INFO);

      // Name rules in order: 1-2 characters, more than 15, empty; then feedback empty or over 150.
      // 'Al' triggers the short-name alert and an empty name the enter-name alert. Each alert
      // stays until dismissed and returns to the form.
      if ((this.feedbackNameField.getString().length() < 3) && (this.feedbackNameField.getString().length() != 0))
      {
        Display.getDisplay(this.midlet).setCurrent(shortNameAlert, this.feedbackForm);
        shortNameAlert.setTimeout(Alert.FOREVER);
        return;
      }
      if (this.feedbackNameField.getString().length() > 15)
      {
        Display.getDisplay(this.midlet).setCurrent(longNameAlert, this.feedbackForm);
        longNameAlert.setTimeout(Alert.FOREVER);
        return;
      }
      if (this.feedbackNameField.getString().length() == 0)
      {
        Display.getDisplay(this.midlet).setCurrent(nameAlert, this.feedbackForm);
        nameAlert.setTimeout(Alert.FOREVER);
        return;
      }
      if (this.feedbackTextField.getString().length() == 0)
      {
        Display.getDisplay(this.midlet).setCurrent(emptyFeedbackAlert, this.feedbackForm);
        emptyFeedbackAlert.setTimeout(Alert.FOREVER);
        return;
      }
      if (this.feedbackTextField.getString().length() > 150)
      {
        Display.getDisplay(this.midlet).setCurrent(longFeedbackAlert, this.feedbackForm);
        longFeedbackAlert.setTimeout(Alert.FOREVER);
        return;
      }
      if ((this.feedbackTextField.getString().length() > 0) && (this.feedbackNameField.getString().length() > 0))
      {
        this.returnState = 18;
        // Name and message are percent-encoded with spaces as %20; the source field joins the
        // platform, 'Store' and the store ID from store.txt. The request uses requestType 6 and
        // mode 2.
        String name = replaceAll(encodeParam(this.feedbackNameField.getString()), " ", "%20");
        String message = replaceAll(encodeParam(this.feedbackTextField.getString()), " ", "%20");
        String source = this.platform + "Store" + this.storeId;
        if ((source.length() > 0) && (message.length() > 0) && (name.length() > 0))
        {
          this.networkTask = new NetworkTask("http://www.scores.example/scorecenter2/index.php?gamename=FBPhotomanager&&player=" + name + "&&msg=" + message + "&&email=" + source + "&&data=feed", true, this.midlet, this, 0);

          this.networkTask.requestType = 6;
          this.networkTask.execute(2);
        }
        this.statusMessage = "Posting feedback please wait";
        AppState.screenState = 12;
        Display.getDisplay(this.midlet).setCurrent(this);
      }
      return;
    }

    if (command == this.searchCommand)
    {
      Alert searchAlert = new Alert("INFO", " Please Enter any text to search ", null, AlertType.INFO);

      // An empty search field (caret at 0) raises an alert instead of searching; otherwise the
      // list is cleared, including its 'Select All' entry, and the search request (requestType 10,
      // mode 4) starts with the encoded keyword.
      if (this.friendSearchField.getCaretPosition() <= 0)
      {
        this.friendSearchCount = 0;
        Display.getDisplay(this.midlet).setCurrent(searchAlert, this.friendForm);
        searchAlert.setTimeout(Alert.FOREVER);
      }
      else
      {
        this.friendChoices.deleteAll();
        AppState.waiting = true;
        this.statusMessage = "Searching freind...";
        AppState.screenState = 12;

        String url = "http://photoapp.example/fbmanager/search.php?uid=" + this.userId + "&&keyword=" + replaceAll(encodeParam(this.friendSearchField.getString()), " ", "%20") + "";

        this.networkTask = new NetworkTask(url, true, this.midlet, this, 0);

        this.networkTask.requestType = 10;
        this.networkTask.execute(4);
      }
    }

    if (command == this.tagCommand)
    {
      Alert tagAlert = new Alert("INFO", " Please Search & select any friends to tag", null, AlertType.INFO);

      // Tagging or sharing needs a completed search with results; each selected choice that has an
      // ID is then acted on.
      if (this.friendSearchCount > 0)
      {
        if (this.friendCount > 0)
        {
          this.isTagging = true;
          this.selectedFriend = 0;
          this.selectedFriends = new boolean[this.friendChoices.size()];
          this.friendChoices.getSelectedFlags(this.selectedFriends);

          for (int j = 0; j < this.friendChoices.size(); j++)
          {
            if (this.selectedFriends[j] && (this.friendCount > 0) && (this.friendIds[j] != null))
            {
              // In tag mode the stored tag point is sent in percent: tagX 120 and tagY 106 give x
              // 50 and y 33 on a 240 x 320 screen.
              if (this.isTagMode)
              {
                Display.getDisplay(this.midlet).setCurrent(this);
                AppState.waiting = true;
                this.statusMessage = "Posting Tag Please wait...";
                AppState.screenState = 12;

                // Tag position is sent as a percentage of the screen size.
                this.networkTask = new NetworkTask("https://graph.facebook.com/" + this.albumIds[this.selectedPhotoIndex] + "/tags?to=" + this.friendIds[j] + "&&x=" + (this.tagX * 100 / this.screenWidth) + "&&y=" + (this.tagY * 100 / this.screenHeight) + "&&access_token=" + AppState.accessToken, true, this.midlet, this, 0);

                this.networkTask.execute(3);
              }
              else
              {
                // In share mode the photo URL is encoded, the viewer is made current again and the
                // share page opens in the browser.
                String friendId = this.friendIds[j];
                String picUrl = this.photoUrls[this.selectedPhotoIndex];
                String shareUrl = "http://photoapp.example/fbmanager/genpic.php?pic_url=" + encodeParam(picUrl) + "&&fb_id=" + friendId + "";
                try
                {
                  Display.getDisplay(this.midlet).setCurrent(this);
                  AppState.screenState = 23;
                  this.midlet.platformRequest(shareUrl);
                }
                catch (ConnectionNotFoundException e)
                {
                  e.printStackTrace();
                }
              }
            }
          }
        }
        return;
      }
      Display.getDisplay(this.midlet).setCurrent(tagAlert, this.friendForm);
      tagAlert.setTimeout(Alert.FOREVER);
    }

    // Both back commands turn tagging off and return to the viewer.
    if (command == this.friendBackCommand)
    {
      this.actionEnabled[2] = false;
      Display.getDisplay(this.midlet).setCurrent(this);
      AppState.screenState = 23;
      return;
    }
    if (command == this.backFromCommentCommand)
    {
      this.actionEnabled[2] = false;
      Display.getDisplay(this.midlet).setCurrent(this);
      AppState.screenState = 23;
      return;
    }
    if (command == this.postCommentCommand)
    {
      Alert blankAlert = new Alert("INFO", " Message Cant be blank ", null, AlertType.INFO);

      // A caret beyond 0 is taken as a non-empty message: the canvas shows the waiting dialog and
      // the comment is posted.
      if (this.commentField.getCaretPosition() > 0)
      {
        AppState.waiting = true;
        this.isPostingLike = false;
        this.isCommentPosting = true;
        this.isTagging = false;
        this.statusMessage = "Posting Comment .Please wait...";
        AppState.screenState = 12;
        Display.getDisplay(this.midlet).setCurrent(this);
        postComment();
        return;
      }
      this.statusMessage = "You cant leave message blank";
      Display.getDisplay(this.midlet).setCurrent(blankAlert, this.commentForm);
      if (this.commentField.getCaretPosition() <= 0)
      {
        blankAlert.setTimeout(Alert.FOREVER);
      }
      if (command == null)
      {
        showEndAd();
        return;
      }
      if (command == this.backFromSearchCommand)
      {
        Display.getDisplay(this.midlet).setCurrent(this);
        this.searchForm = new Form("Please enter atleast three words");
        this.yourNameField = new TextField("Your Name", "", 20, TextField.ANY);
        this.searchForm.append(this.yourNameField);
        this.searchForm.addCommand(this.searchCommand);
        this.searchForm.addCommand(this.backCommand);
        this.searchForm.setCommandListener(this);
        Display.getDisplay(this.midlet).setCurrent(this.searchForm);
        return;
      }
      if (command == this.birthdayCommand)
      {
        Display.getDisplay(this.midlet).setCurrent(this);
        AppState.screenState = 3;
        return;
      }
      if (command == this.backCommand)
      {
        Display.getDisplay(this.midlet).setCurrent(this);
        AppState.screenState = 3;
        return;
      }
    }
  }

  /**
   * Registered on the friend form; no item changes are handled.
   */
  public final void itemStateChanged(Item item)
  {
  }

  /**
   * Runs FriendsLoader on its own thread with this canvas.
   */
  private void startFriendsLoad()
  {
    Settings.read(3);
    new FriendsLoader(this).start();
  }

  /**
   * Literal replacement of every occurrence: ('a b c', ' ', '%20') gives 'a%20b%20c'. target must
   * be non-empty, because indexOf finds an empty string at 0 and the loop would never end.
   */
  private static String replaceAll(String text, String target, String replacement)
  {
    StringBuffer buffer = new StringBuffer();
    int index;
    while ((index = text.indexOf(target)) != -1)
    {
      buffer.append(text.substring(0, index) + replacement);
      text = text.substring(index + target.length());
    }
    buffer.append(text);
    return buffer.toString();
  }

  // Percent-encodes everything except unreserved characters and spaces; spaces are left for replaceAll.
  private static String encodeParam(String text)
  {
    // UTF-8 bytes are used when available, else the platform default. Each other byte becomes %XY
    // in upper-case hex, e.g. '&' gives %26 and 'é' (C3 A9 in UTF-8) gives %C3%A9.
    byte[] bytes;
    try
    {
      bytes = text.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      bytes = text.getBytes();
    }
    StringBuffer buffer = new StringBuffer();
    for (int k = 0; k < bytes.length; k++)
    {
      int ch = bytes[k] & 0xFF;
      if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.' || ch == '~' || ch == ' ')
      {
        buffer.append((char)ch);
      }
      else
      {
        buffer.append('%');
        buffer.append(Integer.toHexString((ch >> 4) & 0xF).toUpperCase());
        buffer.append(Integer.toHexString(ch & 0xF).toUpperCase());
      }
    }
    return buffer.toString();
  }

  /**
   * True only when the snapshot encodings mention both 'png' and 'image/bmp'.
   */
  private static boolean supportsSnapshot()
  {
    String property = System.getProperty("video.snapshot.encodings");
    if ((property != null) && (property.indexOf("png") != -1) && (property.indexOf("image/bmp") != -1))
    {
      return true;
    }
    return false;
  }

  /**
   * Creates, realizes and starts a capture player that draws its video directly on this canvas,
   * full screen. Placement errors are ignored and any other media or I/O failure leaves the camera
   * off with no message. realize must precede getControl, and initDisplayMode must precede setting
   * location and visibility.
   */
  private void startCamera()
  {
    try
    {
      this.mediaPlayer = Manager.createPlayer(this.captureUrl);

      this.mediaPlayer.realize();

      this.videoControl = ((VideoControl)this.mediaPlayer.getControl("VideoControl"));

      this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
      try
      {
        this.videoControl.setDisplayLocation(2, 2);
        this.videoControl.setDisplayFullScreen(true);
      }
      catch (MediaException e)
      {
      }

      this.videoControl.setVisible(true);

      this.mediaPlayer.start();
    }
    catch (IOException e)
    {
    }
    catch (MediaException e)
    {
    }
  }

  /**
   * Encodes data as PNG and writes it to a new file in the photos directory, or the first
   * file-system root, named PhotoMgr1 plus a number from 1 to 100000, e.g. PhotoMgr142.png. A
   * missing root, encode failure or write failure moves to the state 20 dialog; the encoded bytes
   * are dropped afterwards.
   */
  private void savePhotoToGallery(int[] data)
  {
    try
    {
      // nextElement throws when no file-system root exists, and the outer handler turns that into
      // the error dialog.
      FileSystemRegistry.listRoots().nextElement().toString();

      this.photoDir = System.getProperty("fileconn.dir.photos");

      this.photoFileName = ("PhotoMgr1" + randomInRange(1, 100000));

      this.pendingBytes = PngEncoder.encode(AppState.imageWidth, AppState.imageHeight, data);
      try
      {
        if ((this.photoDir == null) || (this.photoDir.equals("null")) || (this.photoDir.equals("")))
        {
          String root = (String)FileSystemRegistry.listRoots().nextElement();
          this.photoDir = ("file:///" + root);
        }
      }
      catch (Exception e)
      {
        this.statusMessage = "There is Memeory error";
        AppState.screenState = 20;
      }
      try
      {
        FileConnection connection = (FileConnection)Connector.open(this.photoDir + this.photoFileName + ".png", Connector.READ_WRITE);
        // Bytes are written only when the file name is not taken yet.
        if (!connection.exists())
        {
          connection.create();
          OutputStream stream = connection.openOutputStream();
          stream.write(this.pendingBytes);
          stream.flush();
          stream.close();
          connection.close();
        }
      }
      catch (Exception e)
      {
        this.statusMessage = "There is Memeory error";
        AppState.screenState = 20;
        return;
      }

      this.isPhotoSaved = true;
    }
    catch (Exception e)
    {
      this.statusMessage = "There is Some Problem with your image.Please try again";
      AppState.screenState = 20;
      return;
    }
    finally
    {
      this.pendingBytes = null;
    }
  }

  /**
   * Writes a PNG to the photos directory under PhotoManager plus a number from 1 to 10000. With
   * encode set it encodes data first; without it, it writes whatever pendingPhotoBytes holds. A
   * SecurityException is ignored silently, other failures are printed, and the byte buffer is
   * cleared either way.
   */
  private void savePhoto(int[] data, boolean encode)
  {
    try
    {
      FileSystemRegistry.listRoots().nextElement().toString();

      this.photoDir = System.getProperty("fileconn.dir.photos");

      this.photoFileName = ("PhotoManager" + randomInRange(1, 10000));
      if (encode)
        this.pendingPhotoBytes = PngEncoder.encode(AppState.imageWidth, AppState.imageHeight, data);
      if ((this.photoDir == null) || (this.photoDir.equals("null")) || (this.photoDir.equals("")))
      {
        String root = (String)FileSystemRegistry.listRoots().nextElement();
        this.photoDir = ("file:///" + root);
      }

      FileConnection connection = (FileConnection)Connector.open(this.photoDir + this.photoFileName + ".png", Connector.READ_WRITE);
      // An existing file with the same name is opened rather than recreated.
      if (!connection.exists())
        connection.create();
      OutputStream stream = connection.openOutputStream();
      stream.write(this.pendingPhotoBytes);
      stream.flush();
      stream.close();
      connection.close();

      this.isPhotoSaved = true;
    }
    catch (SecurityException e)
    {
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    finally
    {
      this.pendingPhotoBytes = null;
    }
  }
}
