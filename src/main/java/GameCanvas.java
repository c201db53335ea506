/*
 * Runs a treadmill timing game with title, menu, help, about, scores and exit screens, and sends
 * score uploads, logins and invites over HTTP. A Timer task every 83 ms advances the shared tick
 * and the work of the screen named by screen, steps the midlet's transition and repaints; paint
 * draws that screen into a static 240x299 buffer image. A screen change runs startTransition, then
 * changeScreen when that transition ends, then setScreen on its own thread, which frees old images
 * and loads new ones before setting screen. Screen 33 runs run() on worker; replacing or clearing
 * worker stops it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class GameCanvas extends Canvas
  implements Runnable
{
  /**
   * Current screen code: 90 game, 11 title, 12 main menu, 41 help, 42 about, 50 scores, 33 network
   * request, 20 exit credits, 31 loading, and 30 the blank state changeScreen sets while setScreen
   * loads.
   */
  public int screen;
  public MainMidlet midlet;
  public HeroSprite hero;
  public static Image tryAgainImage;
  public String[] menuItems;
  /**
   * Selected row of menuItems on screen 12, 0 to 6; handleMenuKey wraps it at both ends.
   */
  public byte mainMenuIndex;
  /**
   * Selected row of the in-game pause menu: 0 Resume, 1 sound, 2 Menu.
   */
  public byte menuIndex;
  /**
   * 0 while playing, 1 for the pause menu a soft key opens, 2 for the plain pause hideNotify sets
   * when the canvas is hidden.
   */
  public byte pauseState;
  public boolean paused;
  /**
   * While paused and true, the pause box grows. It also hides the Get Ready text until the timer
   * clears it when the reveal transition ends.
   */
  public boolean fadingOut;
  /**
   * Timer tick count shared by every screen and reset to 0 when a reveal transition ends. In a
   * round the hero runs from tick 40 to 1240, and all blinking reads it. It wraps from 9999 back
   * to 49.
   */
  public static int tick;
  public static int tensDigit;
  public static int onesDigit;
  /**
   * countdown is the clock's left two digits, and tensDigit and onesDigit are its right two, drawn
   * as countdown:tensDigit onesDigit.
   */
  public static int countdown;
  public static int score;
  public static int comboCount;
  /**
   * Half the side of the pause box while it grows or shrinks. At 50 or more the full box shows,
   * and on the pause menu the value then serves as a frame counter for blinking.
   */
  public static int pauseRadius;
  /**
   * Help text scroll in pixels: 0 or a negative multiple of 126, which is nine 14 px lines.
   */
  public static int scrollY;
  /**
   * Ticks counted after the round ends; once it passes 60 the score is saved and the scores screen
   * follows.
   */
  public static int gameOverTimer;
  /**
   * Static, so every canvas shares the one 240x299 off-screen buffer that the first constructor
   * creates.
   */
  public static Graphics bufferGraphics;
  public static Image bufferImage;
  public static Image backgroundImage;
  public static Image waterImage;
  public static Image titleImage;
  public static Image comboBackImage;
  public static Image faceImage;
  public static Image endImage;
  public static Image messageImage;
  public static Image digitImage;
  public static Image consoleImage;
  public static Image developerLogo;
  public static Image titleLogo;
  public static int bounceHeight = 15;
  public static int hintOffset = 0;
  /**
   * 1 shows the perfect message, 5 the miss message from the second 32 px row of messageImage, and
   * 2 draws a blank string.
   */
  public static int effectType;
  public static boolean effectActive;
  public static boolean effectRunning;
  public static int scoreSlideX = 0;
  /**
   * Up to five point values flying towards the score. Slot i is drawn at hitX[i], hitY[i], and a 0
   * marks the slot free.
   */
  public int[] hitScores = new int[5];
  public int[] hitX = new int[5];
  public int[] hitY = new int[5];
  public static int comboSlideX = 0;
  public static boolean comboVisible;
  public static Image popoutBoxImage;
  /**
   * Sent as f with score uploads: 1 until a mode 3 reply has been read, then 0.
   */
  public int sendFlag;
  /**
   * Ten sparkle sprites per side frame the highlighted menu or pause row. The timer task ticks
   * them, and startTransition marks them finished.
   */
  public int rightSpriteCount = 10;
  public int leftSpriteCount = 10;
  public SparkleSprite[] rightSprites;
  public SparkleSprite[] leftSprites;
  public static SoundPlayer introSound;
  public static SoundPlayer perfectSound;
  public static SoundPlayer gameOverSound;
  public static Image[] arrowImages = new Image[2];
  public static Image[] machineImages = new Image[2];

  /**
   * Request that run() makes: 1 asks for an SMS password, 2 logs in with phone and password, 3
   * uploads the last score, 4 invites a friend.
   */
  public int requestMode = 1;

  public static ExpiringSpriteList sprites;
  /**
   * Lines shown on screen 33: a status, a sub-status, which mode 1 does not draw, and a
   * word-wrapped detail.
   */
  public String statusText = "";
  public String subStatusText = "";
  public String detailText = "";
  public boolean hasError;
  /**
   * Current request thread. run() returns at its next check once this no longer refers to the
   * thread running it.
   */
  public Thread worker;
  public ScoreSession session;
  public static boolean gameOver;
  /**
   * One flag per 200-tick bonus slot, so each bonus is offered once per round even when extra time
   * rewinds tick past its slot.
   */
  public boolean[] bonusAvailable = new boolean[5];
  public int bonusPoints;
  public int bonusIndex;
  /**
   * True while a bonus icon is shown and a strike on the red frame can claim it.
   */
  public static boolean bonusOffered;
  /**
   * Cleared by startTransition and set again by the timer when a reveal transition ends, so keys
   * are ignored during a fade.
   */
  public static boolean inputEnabled = true;
  /**
   * x of the sliding Extra Time text, falling 8 px per frame from 176.
   */
  public int extraTimeX;
  public static boolean showScoreSlide = false;
  /**
   * Allows one strike; each strike clears it, and within this class only resetGame sets it again.
   */
  public static boolean canStrike;
  public String[] helpLines;
  public Timer timer;
  /**
   * Set by showNotify and cleared by hideNotify; while false the timer task does nothing.
   */
  public static boolean visible;

  public GameCanvas(MainMidlet mainMidlet)
  {
    midlet = mainMidlet;
    // The buffer is created only when the static field is still null, so later canvases reuse it.
    if (bufferGraphics == null)
    {
      bufferImage = Image.createImage(240, 299);
      bufferGraphics = bufferImage.getGraphics();
    }

    if (timer == null)
    {
      timer = new Timer();
      // The task below runs every 83 ms from the start, and each run ends with a repaint of the
      // current screen.
      timer.schedule(new TimerTask() {
        public final void run() {
          if (!GameCanvas.visible) {
            return;
          }
          // A paused game, or a screen change that is still loading, skips all per-screen work, so
          // tick stands still. Only on the game screen do the pause menu's sparkles keep moving.
          if ((paused) || (screen == 30)) {
            if (screen == 90) {
              for (int i = 0; i < leftSpriteCount; i++) {
                leftSprites[i].tick();
              }
              for (int i = 0; i < rightSpriteCount; i++) {
                rightSprites[i].tick();
              }
            }
          }
          else {
            tick += 1;
            // Wrapping to 49 rather than 0 keeps a long-running screen from re-entering the tick
            // windows below 50 that the start of a round uses.
            if (tick == 9999) {
              tick = 49;
            }
            if (tick % 100 == 0) {
              System.gc();
            }

            if (screen == 90) {
              if (!gameOver) {
                if ((tick >= 40) && (tick <= 1240)) {
                  hero.step();
                }

                if (tick <= 1240) {
                  if ((tick >= 41) && (tick <= 1240) && (!paused)) {
                    // At tick 41 countdown becomes 20, but the tick % 60 == 41 branch below drops
                    // it straight to 19 with tensDigit 5, and onesDigit is 9, so the clock starts
                    // at 19:59. After that onesDigit falls each tick, tensDigit every 10 ticks and
                    // countdown every 60, reaching 00:00 at tick 1240.
                    if (countdown >= 0) {
                      if (tick % 10 == 0)
                        onesDigit = 0;
                      else {
                        onesDigit = (10 - tick % 10);
                      }
                      if (tick == 41) {
                        countdown = 20;
                        tensDigit = 5;
                      }

                      if (tick % 60 == 51)
                        tensDigit = 4;
                      else if (tick % 60 == 1)
                        tensDigit = 3;
                      else if (tick % 60 == 11)
                        tensDigit = 2;
                      else if (tick % 60 == 21)
                        tensDigit = 1;
                      else if (tick % 60 == 31)
                        tensDigit = 0;
                      else if (tick % 60 == 41) {
                        tensDigit = 5;
                        countdown -= 1;
                      }

                    }

                    // every 200 ticks one bonus becomes available once
                    if (((tick - 40) % 200 == 0) && (tick < 1240)) {
                      // Ticks 240, 440, 640, 840 and 1040 give bonusIndex 0 to 4. The tick >= 41
                      // guard keeps out tick 40, which would give -1, and tick < 1240 keeps out
                      // index 5.
                      bonusIndex = ((tick - 40) / 200 - 1);
                      if (bonusAvailable[bonusIndex]) {
                        bonusOffered = true;
                        bonusAvailable[bonusIndex] = false;
                      }
                    }
                  }
                } else
                {
                  // Past tick 1240 the round is over; the timer keeps advancing tick, and
                  // paintGame uses it to show Time's Up.
                  gameOver = true;
                  showScoreSlide = true;
                }
              } else if (gameOverTimer > 60) {
                // After 61 ticks of game over, the round's score goes to the session and a
                // transition to the scores screen starts.
                gameOverTimer = 0;
                session.update(score, 0, session.uid, session.phone, session.password);
                startTransition(50);
              } else {
                gameOverTimer += 1;
              }
              if (tick >= 40)
                GameCanvas.sprites.removeFinished();
              repaint();
            }
            else if (screen == 12) {
              for (int i = 0; i < leftSpriteCount; i++) {
                leftSprites[i].tick();
              }
              for (int i = 0; i < rightSpriteCount; i++) {
                rightSprites[i].tick();
              }
            } else if (screen == 31) {
              if (midlet.menuScreen != null) {
                midlet.menuScreen.repaint();
              }
            }
            else if ((screen == 20) && (tick++ > 60)) {
              midlet.destroyApp(false);
              midlet.notifyDestroyed();
            }
          }
          // Mode 0 is the reveal transition that setScreen starts. Any other mode is the target
          // screen that startTransition passed, and it is entered once the transition's tick
          // returns 1.
          if (midlet.transition.tick() == 1) {
            if (midlet.transition.mode == 0) {
              if (screen == 90) {
                fadingOut = false;
              }
              tick = 0;
              GameCanvas.inputEnabled = true;
            }
            else if (screen != 31) {
              changeScreen(midlet.transition.mode);
            }
          }
          repaint();
          serviceRepaints();
        }
      }
      , 0L, 83L);
    }

    // Three MIDI players at half volume. The menu toggles them together, and the timer and paint
    // replay them.
    introSound = new SoundPlayer("/Introduction.mid", "audio/midi");
    introSound.setVolume(50);
    gameOverSound = new SoundPlayer("/GameOver.mid", "audio/midi");
    gameOverSound.setVolume(50);
    perfectSound = new SoundPlayer("/Perfect.mid", "audio/midi");
    perfectSound.setVolume(50);

    sendFlag = 1;
    setFullScreenMode(true);
  }

  /**
   * Draws the current screen into the shared buffer, overlays the transition on every screen
   * except loading, outlines the edge in black, and copies the buffer out with one drawImage.
   */
  public final void paint(Graphics graphics) {
    bufferGraphics.setClip(0, 0, 240, 299);
    if (screen == 90) {
      paintGame();
    } else if (screen == 11)
      paintMenu();
    else if (screen == 12)
      paintMenu();
    else if (screen == 31) {
      paintLoading();
    } else if (screen == 42) {
      paintHelp();
    } else if (screen == 41) {
      paintHelp();
    } else if (screen == 33) {
      paintLoading();
    } else if (screen == 50) {
      paintResult();
    } else if (screen == 20) {
      paintIntro();
    }
    if (screen != 31) {
      midlet.transition.draw(bufferGraphics, backgroundImage);
    }

    bufferGraphics.setClip(0, 0, 240, 299);
    bufferGraphics.setColor(0, 0, 0);
    bufferGraphics.drawRect(0, 0, 239, 298);

    graphics.drawImage(bufferImage, 0, 0, 0);
  }

  /**
   * In the game, the pause that hideNotify set stays until the player resumes; any other screen
   * unpauses at once.
   */
  public final void showNotify() {
    visible = true;
    if (screen != 90) {
      paused = false;
    }
    repaint();
  }

  /**
   * Starting pauseRadius at 120, above the 50 threshold, shows the full Pause box at once instead
   * of growing it, and pauseState 2 keeps it from shrinking.
   */
  public final void hideNotify() {
    visible = false;
    paused = true;
    fadingOut = true;
    pauseState = 2;
    pauseRadius = 120;
    repaint();
  }

  public final void keyPressed(int keyCode)
  {
    if (!inputEnabled) {
      return;
    }

    if (screen == 90) {
      handleGameKey(keyCode);
    }
    else if ((screen == 11) || (screen == 12)) {
      handleMenuKey(keyCode);
    }
    else if (screen == 50)
    {
      // Key 22 or -22 goes back to the menu. The other soft keys ask for an upload, allowed only
      // for a non-zero last score that has not been uploaded.
      if ((keyCode == -22) || (keyCode == 22)) {
        startTransition(12);
      }
      else if (((keyCode == 21) || (keyCode == -21) || (keyCode == 23) || (keyCode == -23)) && (session.scores[1] > 0) && (session.uploadStatus == 0))
      {
        // With neither uid nor phone, the form asks for a number to get an SMS password (mode 1).
        // With a phone but no uid, it asks to log in (mode 2). With a uid, the upload starts at
        // once (mode 3). Forms are only built here and shown by keyReleased; in mode 3,
        // changeScreen has already moved screen off 50, so no form appears.
        if ((session.uid.equals("")) && (session.phone.equals(""))) {
          requestMode = 1;
          midlet.phoneField = new TextField(" Phone No:", session.phone, 15, TextField.PHONENUMBER);
          midlet.loginForm = new Form("Upload Score");
          midlet.loginForm.append(midlet.phoneField);
          midlet.loginForm.append("Note: You will receive a password via SMS");
          midlet.loginForm.append(" shortly so it is very important to enter");
          midlet.loginForm.append(" your phone number correctly. Once you get");
          midlet.loginForm.append(" your password, try uploading your score again.");
          midlet.loginForm.addCommand(MainMidlet.loginCommand);
          midlet.loginForm.addCommand(MainMidlet.cancelCommand);
          midlet.loginForm.setCommandListener(midlet);
        } else if (session.uid.equals("")) {
          requestMode = 2;
          midlet.phoneField = new TextField("Phone No:", session.phone, 15, TextField.PHONENUMBER);
          midlet.passwordField = new TextField("Password:", session.password, 15, TextField.PASSWORD);

          midlet.loginForm = new Form("Login");
          midlet.loginForm.append(midlet.phoneField);
          midlet.loginForm.append(midlet.passwordField);
          midlet.loginForm.addCommand(MainMidlet.loginCommand);
          midlet.loginForm.addCommand(MainMidlet.cancelCommand);
          midlet.loginForm.setCommandListener(midlet);
        }
        else
        {
          requestMode = 3;
          changeScreen(33);
        }
      }
    }
    else if ((screen == 42) || (screen == 41)) {
      handleHelpKey(keyCode);
    }
    else if ((screen == 33) && (
      (keyCode == -22) || (keyCode == 22)))
    {
      // Clearing worker cancels the request at run()'s next check. An invite returns to the menu,
      // and any other request returns to the scores screen.
      worker = null;
      if (requestMode == 4) {
        changeScreen(12);
      }
      else
        changeScreen(50);
    }
  }

  public final void keyRepeated(int keyCode)
  {
    if (screen == 90) {
      handleKeyRepeat(keyCode);
    }
  }

  public final void keyReleased(int keyCode)
  {
    if (screen == 90) {
      handleKeyRelease(keyCode);
    }
    else if (screen == 50)
    {
      // Shows the form that keyPressed built for the same key.
      if (((keyCode == 21) || (keyCode == -21) || (keyCode == 23) || (keyCode == -23)) && (session.scores[1] > 0) && (session.uploadStatus == 0))
      {
        midlet.display.setCurrent(midlet.loginForm);
      }
    }
    else if (screen == 12) {
      int i = getGameAction(keyCode);
      // Row 4 is Invite; handleMenuKey built inviteForm when the key went down.
      if ((mainMenuIndex == 4) && ((i == FIRE) || (keyCode == KEY_NUM5) || (keyCode == -21) || (keyCode == 21) || (keyCode == -23) || (keyCode == 23)))
      {
        midlet.display.setCurrent(midlet.inviteForm);
      }
    }
  }

  /**
   * Prepares a new round: zeroes score, clock, combo and points in flight, re-arms all five
   * bonuses, and loads the game images that releaseImages cleared. Because releaseImages also
   * dropped sprites and hero, both are rebuilt here, with the hero's left edge at the screen
   * centre minus half its image width plus 5.
   */
  private void resetGame()
  {
    pauseState = 0;
    score = 0;
    tensDigit = 0;
    onesDigit = 0;
    countdown = 20;
    comboCount = 0;
    canStrike = true;
    effectActive = false;

    for (int i = 0; i < 5; i++) {
      hitScores[i] = hitX[i] = hitY[i] = 0;
    }
    for (int i = 0; i < 5; i++) {
      bonusAvailable[i] = true;
    }
    // One failed load is only logged, and the images after it in this block stay unloaded.
    try
    {
      if (comboBackImage == null) {
        comboBackImage = Image.createImage("/Comboback.i");
      }
      if (machineImages[0] == null) {
        machineImages[0] = Image.createImage("/Machineblue.i");
      }
      if (machineImages[1] == null) {
        machineImages[1] = Image.createImage("/Machinered.i");
      }
      if (messageImage == null) {
        messageImage = Image.createImage("/Message.i");
      }
      if (consoleImage == null) {
        consoleImage = Image.createImage("/Console.i");
      }
      if (digitImage == null) {
        digitImage = Image.createImage("/DigitalFonts.i");
      }
      if (backgroundImage == null) {
        backgroundImage = Image.createImage("/Mainlogo2.i");
      }
      if (popoutBoxImage == null) {
        popoutBoxImage = Image.createImage("/Popoutbox.i");
      }
      if (waterImage == null) {
        waterImage = Image.createImage("/Water.i");
      }
      HeroSprite.loadHeroImage();
    }
    catch (Exception e)
    {
      System.out.println("error");
    }

    if (sprites == null) {
      sprites = new ExpiringSpriteList();
      if (hero == null) {
        hero = new HeroSprite(120 - HeroSprite.heroImage.getWidth() / 2 + 5, 54, 240, 299, 9);
      }

      sprites.add(hero);
    }

    // Each round starts at the slowest pace; paintGame lowers frameDelay to 3 or 2 as score and
    // tick rise.
    hero.frameDelay = 4;
    hero.frame = 0;
    bonusPoints = 0;
    bonusOffered = false;

    System.gc();
    paused = false;
    fadingOut = false;
    gameOver = false;
    tick = 0;
  }

  /**
   * Blank entries separate sections, and paintHelp draws the line after a blank as a heading
   * further left.
   */
  private void loadHelpText(int screenId)
  {
    if (screenId == 42)
      helpLines = new String[] { "", "Publisher:", "Example Publisher", "www.publisher.example", "", "Developed by:", "Example Studio", "www.studio.example" };
    else if (screenId == 41)
      helpLines = new String[] { "Gloria is just starting", "off her day as she", "heads over to the gym.", "Help Gloria to workout", "as she runs on the", "treadmill.", "", "Control", "Press 5 whenever her feet", "touches the treadmill", "(to help you out, the", "treadmill will turn", " red). The more ", "accurate you are, the", "higher the score. Also,", "consecutive accurate", "hits are rewarded", "with combo points so", "get as many combos", "as you can!", "", "Key Config", "5 / Fire - Run" };
  }

  /**
   * Screen 30, or 31 (the Loading screen) for the game and title, makes the timer skip per-screen
   * work while setScreen runs on a separate thread instead of the timer or event thread. paused
   * ends up false.
   */
  public final void changeScreen(final int screenId)
  {
    paused = true;
    screen = 30;
    paused = false;

    if ((screenId == 90) || (screenId == 11)) {
      screen = 31;
    }

    new Thread() { public int targetScreen = screenId;

    public final void run() { GameCanvas.this.setScreen(targetScreen); }
    }
    .start();
  }

  /**
   * Ends the sparkles, blocks keys until the next reveal transition finishes, and starts a cover
   * transition whose mode is the target screen. When it completes, the timer calls changeScreen
   * with that mode.
   */
  public final void startTransition(int screenId) {
    if (leftSprites != null) {
      for (int i = 0; i < leftSpriteCount; i++) {
        leftSprites[i].finished = true;
      }
    }
    if (rightSprites != null) {
      for (int i = 0; i < rightSpriteCount; i++) {
        rightSprites[i].finished = true;
      }
    }
    inputEnabled = false;
    midlet.transition.reset(0, 0, 240, 299, 8, screenId, MathUtil.random(6), 1);
  }

  /**
   * Frees every cached image first, then loads what the new screen draws. screen is set only at
   * the end, so the timer and paint never see a screen whose images are still null.
   */
  public final void setScreen(int screenId)
  {
    releaseImages();
    if (screenId == 90) {
      resetGame();
    }
    else if (screenId == 11) {
      try {
        Thread.sleep(30L); } catch (Exception e) {  }
      String gid = "";
      String uid = null;
      // The session is keyed by the gid and uid application properties. If reading them fails, the
      // uid is empty, so an upload has to log in or ask for a password first.
      try {
        gid = midlet.getAppProperty("gid");
        uid = midlet.getAppProperty("uid");
        session = new ScoreSession(gid, uid);
      }
      catch (Exception e)
      {
        session = new ScoreSession(gid, "");
      }

      try {
        Thread.sleep(30L); } catch (Exception e) {  }
      try {
        if (backgroundImage == null) {
          backgroundImage = Image.createImage("/Background.i");
        }
        if (titleImage == null) {
          titleImage = Image.createImage("/Maintitle.i");
        }
        if (developerLogo == null)
          developerLogo = Image.createImage("/Ozura.i");
      }
      catch (Exception e) {
        System.out.println("Image MAIN1 not found\n" + e);
      }

      try {
        Thread.sleep(30L); } catch (Exception e) {  }
      introSound.replay();
      tick = 0;

      // Shows this canvas and drops the menuScreen that the loading screen was repainting.
      midlet.display.setCurrent(midlet.gameScreen);

      midlet.menuScreen.owner = null;
      midlet.menuScreen = null;
    } else if (screenId == 12) {
      introSound.replay();

      // Created once and never cleared by releaseImages, so a Sound Off label survives screen
      // changes.
      if (menuItems == null) {
        menuItems = new String[] { "New Game", "High Score", "Sound On", "About", "Invite", "Help", "Exit" };
      }

      try
      {
        if (backgroundImage == null) {
          backgroundImage = Image.createImage("/Background.i");
        }
        if (titleImage == null) {
          titleImage = Image.createImage("/Maintitle.i");
        }
        if (faceImage == null) {
          faceImage = Image.createImage("/Face.i");
        }
        if (developerLogo == null)
          developerLogo = Image.createImage("/Ozura.i");
      }
      catch (Exception e) {
        System.out.println("Image MAIN2 not found\n" + e);
      }
      gameOver = false;
      tick = 0;

      // Sparkles frame the selected row. Their y is 113 + index * 18 - 5 and their width is the
      // label's size-2 width plus 10; for example, index 2 gives y 144.
      if (leftSprites == null) {
        leftSprites = new SparkleSprite[leftSpriteCount];
        for (int i = 0; i < leftSpriteCount; i++)
          leftSprites[i] = new SparkleSprite(-1, 103, BitmapFont.measureWidth(menuItems[0], 2) + 10, BitmapFont.mediumCharHeight + 10, 8, 0, 5, -1);
      }
      else {
        for (int i = 0; i < leftSpriteCount; i++) {
          leftSprites[i].reset(-1, 113 + mainMenuIndex * 18 - 5, BitmapFont.measureWidth(menuItems[mainMenuIndex], 2) + 10, BitmapFont.mediumCharHeight + 10, -1);
        }
      }

      if (rightSprites == null) {
        rightSprites = new SparkleSprite[rightSpriteCount];
        for (int i = 0; i < rightSpriteCount; i++)
          rightSprites[i] = new SparkleSprite(-1, 103, BitmapFont.measureWidth(menuItems[0], 2) + 10, BitmapFont.mediumCharHeight + 10, 8, 5, 5, -1);
      }
      else {
        for (int i = 0; i < rightSpriteCount; i++)
          rightSprites[i].reset(-1, 113 + mainMenuIndex * 18 - 5, BitmapFont.measureWidth(menuItems[mainMenuIndex], 2) + 10, BitmapFont.mediumCharHeight + 10, -1);
      }
    }
    else if ((screenId == 42) || (screenId == 41) || (screenId == 50))
    {
      if (screenId != 50) {
        loadHelpText(screenId);
      }

      menuIndex = 0;
      scrollY = 0;
      try
      {
        byte[] palette = ImageLoader.loadBytes("/Universal.p");
        if (backgroundImage == null) {
          backgroundImage = Image.createImage("/Background.i");
        }
        if (endImage == null) {
          endImage = Image.createImage("/End.i");
        }
        if (tryAgainImage == null) {
          tryAgainImage = Image.createImage("/TryAgain.i");
        }

        if (titleLogo == null) {
          titleLogo = Image.createImage("/Title.i");
        }

        // Both arrow images come from the same data and palette with different arguments. [0]
        // marks more text above, [1] more below.
        if (screenId != 50) {
          if (arrowImages[0] == null) {
            arrowImages[0] = ImageLoader.buildSheet(9, 9, 4, ImageLoader.loadBytes("/LRUD.d"), palette, 3, 1, 0, 0);
          }

          if (arrowImages[1] == null)
            arrowImages[1] = ImageLoader.buildSheet(9, 9, 4, ImageLoader.loadBytes("/LRUD.d"), palette, 3, 3, 0, 0);
        }
      }
      catch (Exception e) {
        System.out.println("Image Instruction/ highscore and about not found\n" + e);
      }

      tick = 0;
    }
    else if (screenId == 33) {
      // Dropping the old reference first means an earlier request sees that it has been replaced;
      // the fresh thread runs run() with the current requestMode.
      worker = null;
      worker = new Thread(this);
      worker.start();
    }
    else if (screenId == 20) {
      try {
        if (backgroundImage == null) {
          backgroundImage = Image.createImage("/Background.i");
        }
        if (titleImage == null)
          titleImage = Image.createImage("/Maintitle.i");
      }
      catch (Exception e) {
        System.out.println("Image Exit not found\n" + e);
      }
      tick = 0;
    }

    // Every screen except the title starts a mode 0 reveal transition. When it ends, the timer
    // resets tick and re-enables input.
    if (screenId != 11) {
      midlet.transition.reset(0, 0, 240, 299, 8, 0, midlet.transition.layer, 1);
    }

    screen = screenId;

    repaint();
    serviceRepaints();

    System.gc();
  }

  /**
   * Drops screen images, help lines, the sprite list and the hero, so only the next screen's
   * resources stay loaded. menuItems, digitImage, waterImage, the sparkle arrays and the sounds
   * are kept.
   */
  private void releaseImages()
  {
    try
    {
      if (backgroundImage != null) {
        backgroundImage = null;
      }
      if (arrowImages[0] != null) {
        arrowImages[0] = null;
      }
      if (arrowImages[1] != null) {
        arrowImages[1] = null;
      }
      if (helpLines != null) {
        helpLines = null;
      }
      if (titleImage != null) {
        titleImage = null;
      }
      if (sprites != null) {
        sprites = null;
      }
      if (hero != null) {
        hero = null;
      }
      if (comboBackImage != null) {
        comboBackImage = null;
      }
      if (faceImage != null) {
        faceImage = null;
      }
      if (endImage != null) {
        endImage = null;
      }
      if (tryAgainImage != null) {
        tryAgainImage = null;
      }
      if (consoleImage != null) {
        consoleImage = null;
      }
      if (developerLogo != null) {
        developerLogo = null;
      }
      if (messageImage != null) {
        messageImage = null;
      }
      if (titleLogo != null) {
        titleLogo = null;
      }
      if (machineImages[0] != null) {
        machineImages[0] = null;
      }
      if (machineImages[1] != null) {
        machineImages[1] = null;
      }
      if (popoutBoxImage != null)
        popoutBoxImage = null;
    }
    catch (Exception e)
    {
    }
    System.gc();
  }

  private void paintGame()
  {
    bufferGraphics.setClip(0, 0, 240, 299);
    bufferGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    if (!gameOver)
    {
      // floating hit scores fly towards the score counter and are added on arrival
      for (int i = 0; i < 5; i++) {
        if (hitScores[i] == 0)
          continue;
        // Each frame moves the number about 8 px along the line to (224, 14 + smallCharHeight),
        // and integer division truncates each step; for example, dx 60, dy -160 and dist 170 give
        // a step of +2, -7. Points join score only when they arrive.
        int dx = 224 - hitX[i];
        int dy = 14 + BitmapFont.smallCharHeight - hitY[i];
        int dist = MathUtil.distance(hitX[i], hitY[i], 224, 14 + BitmapFont.smallCharHeight);
        hitX[i] += dx * 8 / dist;
        hitY[i] += dy * 8 / dist;
        if (hitY[i] <= 14 + BitmapFont.smallCharHeight) {
          score += hitScores[i];
          hitScores[i] = 0;
        }
        else {
          BitmapFont.drawText("+" + String.valueOf(hitScores[i]), hitX[i], hitY[i], 2, 2);
        }

      }

      // digitImage is a column of 20 px glyphs. Drawing it at y0 - n * 20 inside a 20 px clip
      // shows glyph n. The clock's leading digit appears only when countdown is above 9.
      if (countdown > 9) {
        bufferGraphics.setClip(15, 26, 12, 20);
        bufferGraphics.drawImage(digitImage, 15, 26 - countdown / 10 * 20, Graphics.TOP | Graphics.LEFT);
      }

      bufferGraphics.setClip(26, 27, 240, 20);
      bufferGraphics.drawImage(digitImage, 37, -174, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.drawImage(digitImage, 26, 26 - countdown % 10 * 20, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.drawImage(digitImage, 40, 26 - tensDigit * 20, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.drawImage(digitImage, 51, 26 - onesDigit * 20, Graphics.TOP | Graphics.LEFT);

      bufferGraphics.setClip(0, 23, 240, 20);

      // Score digits are right-aligned 15 px apart, ending at x 228; for example, 305 draws 3 at
      // 198, 0 at 213 and 5 at 228.
      if (score < 10) {
        bufferGraphics.drawImage(digitImage, 228, 23 - score * 20, Graphics.TOP | Graphics.RIGHT);
      } else if ((score >= 10) && (score < 100)) {
        bufferGraphics.drawImage(digitImage, 213, 23 - score / 10 * 20, Graphics.TOP | Graphics.RIGHT);
        bufferGraphics.drawImage(digitImage, 228, 23 - score % 10 * 20, Graphics.TOP | Graphics.RIGHT);
      } else if ((score >= 100) && (score < 1000)) {
        bufferGraphics.drawImage(digitImage, 198, 23 - score / 100 * 20, Graphics.TOP | Graphics.RIGHT);
        bufferGraphics.drawImage(digitImage, 213, 23 - score % 100 / 10 * 20, Graphics.TOP | Graphics.RIGHT);
        bufferGraphics.drawImage(digitImage, 228, 23 - score % 10 * 20, Graphics.TOP | Graphics.RIGHT);
      } else if (score >= 1000) {
        bufferGraphics.drawImage(digitImage, 183, 23 - score / 1000 * 20, Graphics.TOP | Graphics.RIGHT);
        bufferGraphics.drawImage(digitImage, 198, 23 - score % 1000 / 100 * 20, Graphics.TOP | Graphics.RIGHT);
        bufferGraphics.drawImage(digitImage, 213, 23 - score % 100 / 10 * 20, Graphics.TOP | Graphics.RIGHT);
        bufferGraphics.drawImage(digitImage, 228, 23 - score % 10 * 20, Graphics.TOP | Graphics.RIGHT);
      }

      bufferGraphics.setClip(0, 0, 240, 299);

      // Frame 5 is the perfect frame in handleGameKey, so the treadmill shows red exactly when a
      // strike scores most.
      if (hero.frame == 5) {
        bufferGraphics.setClip(0, 0, 240, 299);
        bufferGraphics.drawImage(machineImages[1], 91, 211, Graphics.TOP | Graphics.LEFT);
      } else {
        bufferGraphics.setClip(0, 0, 240, 299);
        bufferGraphics.drawImage(machineImages[0], 91, 211, Graphics.TOP | Graphics.LEFT);
      }

      sprites.drawAll(bufferGraphics);
      bufferGraphics.setClip(0, 0, 240, 299);
      bufferGraphics.drawImage(consoleImage, 125, 149, Graphics.TOP | Graphics.HCENTER);

      // the treadmill speeds up with higher scores and later in the round
      if ((score <= 1250) && ((tick <= 940) || (tick > 1240)))
      {
        // frameDelay becomes 2 once score passes 1250 or during ticks 941 to 1240. Otherwise it
        // becomes 3 for a score of 600 to 1250 or ticks 640 to 940, and otherwise keeps its value.
        // For example, score 700 at tick 300 gives 3.
        if (((score >= 600) && (score <= 1250)) || ((tick >= 640) && (tick <= 940)))
          hero.frameDelay = 3;
      }
      else
      {
        hero.frameDelay = 2;
      }

      // Ticks 0 to 30 show Get Ready with 3, 2 and 1 for 10 ticks each, then Start until tick 39.
      // The key hint box stays up to tick 36.
      if ((tick <= 50) && (!fadingOut))
      {
        if (tick <= 30) {
          BitmapFont.drawText("Get Ready", 122, 119, 2, 1);
        }
        if ((tick >= 0) && (tick < 10)) {
          BitmapFont.drawText("3", 119, 134, 2, 1);
        }
        if ((tick >= 10) && (tick < 20)) {
          BitmapFont.drawText("2", 119, 134, 2, 1);
        }
        if ((tick >= 20) && (tick < 30)) {
          BitmapFont.drawText("1", 119, 134, 2, 1);
        }
        if ((tick >= 30) && (tick < 40)) {
          BitmapFont.drawText("Start", 119, 134, 2, 1);
        }
      }

      if ((tick >= 0) && (tick <= 36)) {
        bufferGraphics.setColor(81, 0, 163);
        bufferGraphics.fillRect(45, 154, 150, 90);
        bufferGraphics.setColor(255, 107, 255);
        bufferGraphics.drawRect(45, 154, 150, 90);

        BitmapFont.drawText("Press 5 or fire", 120, 157, 1, 1);
        BitmapFont.drawText("key when the", 120, 172, 1, 1);
        BitmapFont.drawText("treadmill", 120, 187, 1, 1);
        BitmapFont.drawText("turns red.", 120, 202, 1, 1);

        BitmapFont.drawText("Key Config - 5/Fire", 122, 227, 1, 1);
      }
    }

    if (gameOver) {
      // After time's up the hero returns to the slow pace, the game-over tune plays once at tick
      // 1243, and the treadmill stays blue.
      effectActive = false;
      hero.frameDelay = 4;
      if (tick == 1243) {
        gameOverSound.replay();
      }
      if ((tick > 1240) && (tick < 1280)) {
        bufferGraphics.setClip(0, 0, 240, 299);
        bufferGraphics.drawImage(machineImages[0], 91, 211, Graphics.TOP | Graphics.LEFT);
        sprites.drawAll(bufferGraphics);
        bufferGraphics.setClip(0, 0, 240, 299);
        bufferGraphics.drawImage(consoleImage, 125, 149, Graphics.TOP | Graphics.HCENTER);
      } else if ((tick >= 1280) && (tick < 1300)) {
        bufferGraphics.setClip(0, 0, 240, 299);
        bufferGraphics.drawImage(machineImages[0], 91, 211, Graphics.TOP | Graphics.LEFT);
        sprites.drawAll(bufferGraphics);

        bufferGraphics.setClip(0, 0, 240, 299);
        bufferGraphics.drawImage(consoleImage, 125, 149, Graphics.TOP | Graphics.HCENTER);
      }

      if ((tick >= 1271) && (tick <= 1302)) {
        BitmapFont.drawText("Time's Up!", 120, 134, 2, 1);
        BitmapFont.drawText("Score : " + score, 120, 154, 2, 1);
      }
    }

    // Slides the final score 5 px left and 5 px down per frame until the offset passes 120, 25
    // frames in all.
    if (showScoreSlide) {
      if (240 - scoreSlideX >= 120) {
        bufferGraphics.setClip(0, 0, 240, 299);
        BitmapFont.drawText("Score : " + score, 240 - scoreSlideX - 10, scoreSlideX + 15, 2, 1);
        scoreSlideX += 5;
      }
      else
      {
        showScoreSlide = false;
        scoreSlideX = 0;
      }

    }

    // The hit message rises 12 px a frame from the bottom and stops after 11 frames, when
    // hintOffset reaches 132 and 299 - 132 is at most 174. Type 5 shifts the image up 32 px to
    // show its second row.
    if ((effectActive) && (effectRunning)) {
      bufferGraphics.setClip(0, 0, 240, 299);
      switch (effectType) {
      case 2:
        bufferGraphics.drawString(" ", 0, 299, Graphics.TOP | Graphics.LEFT);
        break;
      case 1:
        bufferGraphics.setClip(3, 299 - hintOffset - bounceHeight - 10, 48, 32);
        bufferGraphics.drawImage(messageImage, 3, 299 - hintOffset - bounceHeight - 10, Graphics.TOP | Graphics.LEFT);
        break;
      case 5:
        bufferGraphics.setClip(3, 299 - hintOffset - bounceHeight - 10, 48, 32);
        bufferGraphics.drawImage(messageImage, 3, 299 - hintOffset - bounceHeight - 10 - 32, Graphics.TOP | Graphics.LEFT);
        break;
      }

      hintOffset += 12;

      if (299 - hintOffset <= 174) {
        effectRunning = false;
      }
    }

    // The bonus icon blinks off when tick % 4 is 0. An even bonusIndex (extra time) shows the left
    // 30 px cell, an odd one (bonus points) the right.
    if (bonusOffered) {
      bufferGraphics.setClip(210, 269, 30, 30);
      if (tick % 4 > 0) {
        bufferGraphics.drawImage(waterImage, 210 - (bonusIndex % 2 == 0 ? 0 : 30), 269, Graphics.TOP | Graphics.LEFT);
      }

    }

    // Slides 8 px left per frame from x 176, 22 frames in all.
    if (extraTimeX > 0) {
      bufferGraphics.setClip(0, 0, 240, 299);
      BitmapFont.drawText("Extra Time", extraTimeX, 149, 2, 1);
      extraTimeX -= 8;
    }

    if (bonusPoints > 0) {
      bufferGraphics.setClip(0, 0, 240, 299);
      BitmapFont.drawText("Bonus Point", 120, 136, 2, 1);
      if (tick % 4 > 0) {
        BitmapFont.drawText(bonusPoints + "", 120, 154, 2, 1);
      }
    }

    // Shows comboCount - 1 as one or two digits and slides 4 px per frame until comboSlideX
    // reaches 30, 8 frames. Counts of 101 or more draw only the box.
    if ((comboVisible) && (comboCount >= 2)) {
      bufferGraphics.setClip(0, 0, 240, 299);
      bufferGraphics.drawImage(comboBackImage, 240 - comboSlideX + bounceHeight + 5, 129, Graphics.TOP | Graphics.RIGHT);

      if (comboCount - 1 < 10) {
        bufferGraphics.setClip(0, 148, 240, 20);
        bufferGraphics.drawImage(digitImage, 240 - comboSlideX + bounceHeight - 10 - 5 - 7, 148 - (comboCount - 1) % 10 * 20, Graphics.TOP | Graphics.RIGHT);
      }
      else if ((comboCount - 1 >= 10) && (comboCount - 1 < 100)) {
        bufferGraphics.setClip(0, 148, 240, 20);
        bufferGraphics.drawImage(digitImage, 240 - comboSlideX + bounceHeight - 10 - 5 - 9 - 3, 148 - (comboCount - 1) / 10 * 20, Graphics.TOP | Graphics.RIGHT);

        bufferGraphics.drawImage(digitImage, 240 - comboSlideX + bounceHeight - 10 - 5, 148 - (comboCount - 1) % 10 * 20, Graphics.TOP | Graphics.RIGHT);
      }

      comboSlideX += 4;

      if (240 - comboSlideX <= 210)
        comboVisible = false;
    }
    // Opening grows the box 8 px a frame until pauseRadius reaches 50, going from 0 to 56 in 7
    // frames. Resuming shrinks it from 50 and clears paused at 0 or less, again in 7 frames. A
    // plain pause (state 2) never shrinks, because handleGameKey clears paused directly.
    if (paused) {
      if ((fadingOut) && (pauseRadius < 50)) {
        pauseRadius += 8;
      }
      else if ((!fadingOut) && (pauseRadius > 0) && (pauseState != 2)) {
        pauseRadius -= 8;
        if (pauseRadius <= 0) {
          paused = false;
        }
      }

      bufferGraphics.setClip(0, 0, 240, 299);

      if (pauseRadius >= 50) {
        bufferGraphics.drawImage(popoutBoxImage, 120, 74, Graphics.TOP | Graphics.HCENTER);

        if (pauseState == 1) {
          for (int k = 0; k < leftSpriteCount; k++)
          {
            leftSprites[k].draw(bufferGraphics);
          }
          // Past 50 the radius only counts frames: the selected row is hidden while pauseRadius %
          // 10 is 5 to 9. The wrap at 9999 keeps it at 50 or more.
          pauseRadius += 1;
          if (pauseRadius == 9999) {
            pauseRadius = 50;
          }
          if ((menuIndex != 0) || (pauseRadius % 10 < 5)) {
            BitmapFont.drawText("Resume", 120, (299 - BitmapFont.mediumCharHeight >> 1) - 6 - 10, 2, 1);
          }
          if ((menuIndex != 1) || (pauseRadius % 10 < 5)) {
            BitmapFont.drawText(menuItems[2], 120, (299 - BitmapFont.mediumCharHeight >> 1) + 10, 2, 1);
          }
          if ((menuIndex != 2) || (pauseRadius % 10 < 5)) {
            BitmapFont.drawText("Menu", 120, (299 - BitmapFont.mediumCharHeight >> 1) + 26 + 10, 2, 1);
          }
          for (int k = 0; k < rightSpriteCount; k++)
          {
            rightSprites[k].draw(bufferGraphics);
          }
          BitmapFont.drawText("Select", 3, 284, 1, 0);
          BitmapFont.drawText("Cancel", 237, 284, 1, 2);
        } else if (pauseState == 2) {
          BitmapFont.drawText("Pause", 120, 149, 2, 1);
          BitmapFont.drawText("Resume", 3, 284, 1, 0);
        }
      } else {
        bufferGraphics.setColor(81, 0, 163);
        bufferGraphics.fillRect(120 - pauseRadius, 149 - pauseRadius, 2 * pauseRadius, 2 * pauseRadius);
        bufferGraphics.setColor(255, 107, 255);
        bufferGraphics.drawRect(120 - pauseRadius, 149 - pauseRadius, 2 * pauseRadius, 2 * pauseRadius);
      }
    }
  }

  /**
   * The title blinks Press Any Key for 5 of every 10 ticks. The menu hides the selected row for 3
   * of every 10 ticks, with rows 18 px apart from y 113, between the left and right sparkles.
   */
  private void paintMenu()
  {
    bufferGraphics.drawImage(backgroundImage, 120, 0, Graphics.TOP | Graphics.HCENTER);

    if (screen == 11) {
      bufferGraphics.drawImage(titleImage, 23, 0, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.drawImage(developerLogo, 120, 298, Graphics.BOTTOM | Graphics.HCENTER);
      bufferGraphics.setClip(0, 0, 240, 299);
      if (tick % 10 < 5)
        BitmapFont.drawText("Press Any Key", 120, 217 - BitmapFont.smallCharHeight, 1, 1);
    }
    else {
      bufferGraphics.drawImage(faceImage, 240, 101, Graphics.TOP | Graphics.RIGHT);
      bufferGraphics.drawImage(titleImage, 23, 0, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.drawImage(developerLogo, 120, 298, Graphics.BOTTOM | Graphics.HCENTER);

      for (int i = 0; i < leftSpriteCount; i++) {
        leftSprites[i].draw(bufferGraphics);
      }
      for (int i = 0; i < menuItems.length; i++)
      {
        if ((i != mainMenuIndex) || (tick % 10 < 7)) {
          BitmapFont.drawText(menuItems[i], 4, 113 + i * 18, 2, 0);
        }
      }
      for (int i = 0; i < rightSpriteCount; i++)
        rightSprites[i].draw(bufferGraphics);
    }
  }

  /**
   * gameOver is still true when arriving from a round, and it picks a win view, when the last
   * score (scores[1]) is at least the highest (scores[0]), or a try-again view. From the menu both
   * scores appear under the logo. The last score blinks, and Upload Score is offered, only while
   * it is non-zero and not yet uploaded.
   */
  private void paintResult()
  {
    bufferGraphics.drawImage(backgroundImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
    if (gameOver)
      if (session.scores[1] >= session.scores[0])
      {
        bufferGraphics.drawImage(endImage, 0, 284, Graphics.BOTTOM | Graphics.LEFT);

        BitmapFont.drawText("Congratulations!", 120, 19, 2, 1);

        BitmapFont.drawText("Highest Score:", 120, 65, 1, 1);
        BitmapFont.drawText(String.valueOf(session.scores[0]), 120, 80, 1, 1);
        BitmapFont.drawText("Last Score:", 120, 100, 1, 1);
        if (((tick % 10 < 5) && (session.scores[1] != 0) && (session.uploadStatus == 0)) || (session.uploadStatus == 1) || (session.scores[1] == 0))
        {
          BitmapFont.drawText(String.valueOf(session.scores[1]), 120, 115, 1, 1);
        }
      }
      else
      {
        bufferGraphics.drawImage(tryAgainImage, 0, 284, Graphics.BOTTOM | Graphics.LEFT);
        BitmapFont.drawText("Try Again !", 120, 45, 2, 1);

        BitmapFont.drawText("Highest Score:", 237, 90, 1, 2);
        BitmapFont.drawText(String.valueOf(session.scores[0]), 237, 105, 1, 2);
        BitmapFont.drawText("Last Score:", 237, 125, 1, 2);
        if (((tick % 10 < 5) && (session.scores[1] != 0) && (session.uploadStatus == 0)) || (session.uploadStatus == 1) || (session.scores[1] == 0))
        {
          BitmapFont.drawText(String.valueOf(session.scores[1]), 237, 140, 1, 2);
        }
      }
    else {
      bufferGraphics.setClip(49, 31, 141, 39);
      bufferGraphics.drawImage(titleLogo, 49, -47, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.setClip(0, 0, 240, 299);
      BitmapFont.drawText("Highest Score:", 120, 90, 1, 1);
      BitmapFont.drawText(String.valueOf(session.scores[0]), 120, 105, 1, 1);
      BitmapFont.drawText("Last Score:", 120, 125, 1, 1);
      if (((tick % 10 < 5) && (session.scores[1] != 0) && (session.uploadStatus == 0)) || (session.uploadStatus == 1) || (session.scores[1] == 0))
      {
        BitmapFont.drawText(String.valueOf(session.scores[1]), 120, 140, 1, 1);
      }
    }

    if ((session.scores[1] != 0) && (session.uploadStatus == 0)) {
      BitmapFont.drawText("Upload Score", 3, 284, 1, 0);
    }
    BitmapFont.drawText("Back", 237, 284, 1, 2);
  }

  private void paintHelp()
  {
    bufferGraphics.drawImage(backgroundImage, 120, 0, Graphics.TOP | Graphics.HCENTER);

    if (screen == 42) {
      bufferGraphics.setClip(20, 55, 200, 39);
      bufferGraphics.drawImage(titleLogo, 20, 55, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.setClip(0, 0, 240, 299);
    } else {
      bufferGraphics.setClip(20, 55, 200, 39);
      bufferGraphics.drawImage(titleLogo, 20, 16, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.setClip(0, 0, 240, 299);
    }
    int i;
    int j;
    if ((i = 10 - scrollY / 14) > helpLines.length)
      i = helpLines.length;
    for (j = -scrollY / 14; j < i; j++) {
      if (14 * j + scrollY < 0)
        continue;
      // A line that follows a blank is a heading, drawn 16 px further left and 2 px higher.
      if ((j != 0) && (helpLines[(j - 1)].equals(""))) {
        BitmapFont.drawText(helpLines[j], 12, 114 + 14 * j + scrollY - 1, 1, 0);
      }
      else {
        BitmapFont.drawText(helpLines[j], 28, 116 + 14 * j + scrollY, 1, 0);
      }

    }

    if (scrollY < 0) {
      bufferGraphics.drawImage(arrowImages[0], 116, 279, Graphics.TOP | Graphics.LEFT);
    }
    // The down arrow shows while the last line still lies below the window.
    if (9 - scrollY / 14 < helpLines.length - 1) {
      bufferGraphics.drawImage(arrowImages[1], 116, 289, Graphics.TOP | Graphics.LEFT);
    }

    BitmapFont.drawText("Back", 237, 284, 1, 2);
  }

  private void paintLoading() {
    bufferGraphics.setColor(244, 138, 204);
    bufferGraphics.fillRect(0, 0, 240, 299);

    if (screen == 31) {
      String str = "Please wait ...";
      BitmapFont.drawText("Loading", 120, 144, 2, 1);
      // Shows Please wait with zero to three dots, adding one every 3 ticks and cycling every 12.
      // x comes from the full string's width, so the text does not shift as dots appear.
      BitmapFont.drawText(str.substring(0, str.length() - 3 + tick % 12 / 3), 120 - BitmapFont.measureWidth(str, 1) / 2, 159, 1, 0);
    }

    if (screen == 33)
    {
      // Here screen is always 33, so the status sits 30 px up, at y 119, in the small font.
      BitmapFont.drawText(statusText, 119, 149 - (screen == 31 ? 0 : 30), screen == 31 ? 2 : 1, 1);

      if (requestMode != 1)
        BitmapFont.drawText(subStatusText, 119, 137, 1, 1);
      try
      {
        // word-wrap the detail text, breaking at spaces or after an '@', else at the line's end
        int length = detailText.length();
        int lineOffset = 0;
        // lineChars is how many characters fit on a line. Traced with lineChars 20 on a
        // 50-character text: the last space at or before index 20, say 14, ends the line at 13,
        // and the next line starts at 15. With no space, a last '@' stays on the line; otherwise
        // the line is cut at pos + lineChars - 1. Mode 1 lifts the text 12 px because it has no
        // sub-status line.
        int lineChars = 240 / (BitmapFont.smallCharWidth - 4) - 5;
        int lineHeight = BitmapFont.smallCharHeight + 3;
        int pos;
        for (pos = 0; pos < length; ) {
          if (pos + lineChars < length) {
            int breakIndex;
            if ((breakIndex = detailText.lastIndexOf(' ', pos + lineChars)) < pos) {
              if ((breakIndex = detailText.lastIndexOf('@', pos + lineChars)) < pos) {
                breakIndex = pos + lineChars - 1;
              }
              BitmapFont.drawText(detailText.substring(pos, breakIndex + 1), 119, 155 + lineOffset - (requestMode == 1 ? 12 : 0), 1, 1);
            }
            else
            {
              BitmapFont.drawText(detailText.substring(pos, breakIndex), 119, 155 + lineOffset - (requestMode == 1 ? 12 : 0), 1, 1);
            }

            pos = breakIndex + 1;
            lineOffset += lineHeight;
          } else {
            BitmapFont.drawText(detailText.substring(pos), 119, 155 + lineOffset - (requestMode == 1 ? 12 : 0), 1, 1);

            pos = length;
          }
        }
      }
      catch (Exception e)
      {
      }

      BitmapFont.drawText("Cancel", 237, 284, 1, 2);
    }
  }

  /**
   * The exit screen stops the menu tune on each paint and shows the title and credits while the
   * timer counts towards destroying the app.
   */
  private static void paintIntro()
  {
    bufferGraphics.drawImage(backgroundImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
    introSound.stop();
    bufferGraphics.drawImage(titleImage, 23, 0, Graphics.TOP | Graphics.LEFT);

    BitmapFont.drawText("Powered by", 120, 174, 2, 1);
    BitmapFont.drawText("Example Studio", 120, 196, 1, 1);
    BitmapFont.drawText("www.studio.example", 120, 214, 1, 1);
  }

  /**
   * On the title screen any key opens the menu. On the menu, fire, 5 and the soft keys act on the
   * row: 0 game, 1 scores, 2 sound, 3 about, 4 invite form, 5 help, 6 exit. The direction keys
   * move the selection with wrap-around and re-place the sparkles.
   */
  private void handleMenuKey(int keyCode)
  {
    int i = getGameAction(keyCode);
    if (screen == 11)
    {
      startTransition(12);
    } else if ((i == FIRE) || (keyCode == KEY_NUM5) || (keyCode == 21) || (keyCode == -21) || (keyCode == 23) || (keyCode == -23))
    {
      if (mainMenuIndex == 0) {
        startTransition(90);
      }
      else if (mainMenuIndex == 1) {
        startTransition(50);
      } else {
        if (mainMenuIndex == 2) {
          // When introSound.enabled is true the tune stops and the row reads Sound Off; otherwise
          // it reads Sound On. All three players are then toggled together, and the sparkles are
          // resized to the new label.
          if (introSound.enabled) {
            introSound.stop();
            menuItems[2] = "Sound Off";
          }
          else {
            menuItems[2] = "Sound On";
          }

          introSound.toggle();
          gameOverSound.toggle();
          perfectSound.toggle();

          for (int j = 0; j < leftSpriteCount; j++) {
            leftSprites[j].reset(-1, 113 + mainMenuIndex * 18 - 5, BitmapFont.measureWidth(menuItems[mainMenuIndex], 2) + 10, BitmapFont.mediumCharHeight + 10, -1);
          }

          for (int j = 0; j < rightSpriteCount; j++)
          {
            rightSprites[j].reset(-1, 113 + mainMenuIndex * 18 - 5, BitmapFont.measureWidth(menuItems[mainMenuIndex], 2) + 10, BitmapFont.mediumCharHeight + 10, -1);
          }

          repaint();

          return;
        }
        if (mainMenuIndex == 5)
          startTransition(41);
        else if (mainMenuIndex == 3)
          startTransition(42);
        else if (mainMenuIndex == 4) {
          // Only builds the invite form; keyReleased on this row shows it, and run() later sends
          // it as mode 4.
          requestMode = 4;
          midlet.friendPhoneField = new TextField("Your Friend Phone No:", midlet.friendPhone, 10, TextField.PHONENUMBER);
          midlet.messageField = new TextField("Message:", midlet.message, 40, TextField.ANY);
          midlet.inviteForm = new Form("Invite Friends");
          midlet.inviteForm.append(midlet.friendPhoneField);
          midlet.inviteForm.append(midlet.messageField);
          midlet.inviteForm.append("Note: Invite your friends to download this game");
          midlet.inviteForm.addCommand(MainMidlet.inviteCommand);
          midlet.inviteForm.addCommand(MainMidlet.cancelCommand);
          midlet.inviteForm.setCommandListener(midlet);
        }
        else
        {
          startTransition(20);
        }
      }
    }
    else if ((i == LEFT) || (keyCode == KEY_NUM4) || (i == UP) || (keyCode == KEY_NUM2)) {
      mainMenuIndex = (byte)(mainMenuIndex - 1);
      if (mainMenuIndex < 0) {
        mainMenuIndex = (byte)(menuItems.length - 1);
      }
      for (int j = 0; j < leftSpriteCount; j++) {
        leftSprites[j].reset(-1, 113 + mainMenuIndex * 18 - 5, BitmapFont.measureWidth(menuItems[mainMenuIndex], 2) + 10, BitmapFont.mediumCharHeight + 10, -1);
      }
      for (int j = 0; j < rightSpriteCount; j++) {
        rightSprites[j].reset(-1, 113 + mainMenuIndex * 18 - 5, BitmapFont.measureWidth(menuItems[mainMenuIndex], 2) + 10, BitmapFont.mediumCharHeight + 10, -1);
      }

      repaint();
    } else if ((i == RIGHT) || (keyCode == KEY_NUM6) || (i == DOWN) || (keyCode == KEY_NUM8)) {
      mainMenuIndex = (byte)(mainMenuIndex + 1);
      if (mainMenuIndex > menuItems.length - 1) {
        mainMenuIndex = 0;
      }
      for (int j = 0; j < leftSpriteCount; j++) {
        leftSprites[j].reset(-1, 113 + mainMenuIndex * 18 - 5, BitmapFont.measureWidth(menuItems[mainMenuIndex], 2) + 10, BitmapFont.mediumCharHeight + 10, -1);
      }
      for (int j = 0; j < rightSpriteCount; j++) {
        rightSprites[j].reset(-1, 113 + mainMenuIndex * 18 - 5, BitmapFont.measureWidth(menuItems[mainMenuIndex], 2) + 10, BitmapFont.mediumCharHeight + 10, -1);
      }

      repaint();
    }
  }

  /**
   * Back returns to the menu. Down scrolls 126 px, nine lines, only while lines remain below the
   * ten-line window; up scrolls back only when already scrolled.
   */
  private void handleHelpKey(int keyCode)
  {
    if ((keyCode == -22) || (keyCode == 22)) {
      startTransition(12);
    }
    else {
      int i;
      if (((i = getGameAction(keyCode)) == DOWN) || (keyCode == KEY_NUM8)) {
        if (10 - scrollY / 14 < helpLines.length)
          scrollY -= 126;
      }
      else if (((i == UP) || (keyCode == KEY_NUM2)) && 
        (scrollY < 0)) {
        scrollY += 126;
      }

      repaint();
      serviceRepaints();
    }
  }

  /**
   * Soft keys open the pause menu, close a plain pause, or act on the selected pause row; the back
   * key resumes from either pause; up and down move the pause selection. While playing, fire or 5
   * strikes, but only in a running round past tick 40, with no pause and canStrike set.
   */
  private void handleGameKey(int keyCode)
  {
    int i;
    if ((keyCode == -23) || (keyCode == 23) || (keyCode == -21) || (keyCode == 21))
    {
      // Setting paused freezes tick in the timer, and the box grows from radius 0.
      if (pauseState == 0) {
        pauseRadius = 0;
        fadingOut = true;
        menuIndex = 0;
        pauseState = 1;
        paused = true;

        for (int j = 0; j < leftSpriteCount; j++) {
          // Sparkles sit 5 px above the selected pause row. With centre = (299 - mediumCharHeight)
          // / 2, the rows are at centre - 16, + 10 and + 36, so the highlight moves 26 px per row.
          leftSprites[j].reset(60, (299 - BitmapFont.mediumCharHeight >> 1) - 6 - 10 - 5 + menuIndex * 26, 120, BitmapFont.mediumCharHeight + 10, -1);
        }
        for (int j = 0; j < rightSpriteCount; j++) {
          rightSprites[j].reset(60, (299 - BitmapFont.mediumCharHeight >> 1) - 6 - 10 - 5 + menuIndex * 26, 120, BitmapFont.mediumCharHeight + 10, -1);
        }
        repaint();
        serviceRepaints();
      } else if (pauseState == 2) {
        // A plain pause ends at once, without the shrinking animation.
        fadingOut = false;
        paused = false;
        pauseRadius = 50;
        pauseState = 0;
      } else {
        switch (menuIndex) {
        // Resume leaves paused set; paintGame shrinks the box from 50 and clears paused when it
        // closes.
        case 0:
          fadingOut = false;
          pauseRadius = 50;
          pauseState = 0;
          break;
        case 1:
          if (introSound.enabled) {
            introSound.stop();
            menuItems[2] = "Sound Off";
          }
          else {
            menuItems[2] = "Sound On";
          }

          introSound.toggle();
          gameOverSound.toggle();
          perfectSound.toggle();
          repaint();
          serviceRepaints();

          break;
        case 2:
          startTransition(12);
        }

      }

    }
    else if ((keyCode == -22) || (keyCode == 22))
    {
      if (pauseState > 0) {
        fadingOut = false;
        pauseRadius = 50;
        pauseState = 0;
        repaint();
        serviceRepaints();
      }

    }
    else if (pauseState > 0) {
      i = getGameAction(keyCode);
      if ((i == UP) || (keyCode == KEY_NUM2) || (i == DOWN) || (keyCode == KEY_NUM8)) {
        if ((i == UP) || (keyCode == KEY_NUM2)) {
          menuIndex -= 1;
          if (menuIndex < 0) {
            menuIndex = 2;
          }
        }
        else if (((i == DOWN) || (keyCode == KEY_NUM8)) && 
          (++menuIndex > 2)) {
          menuIndex = 0;
        }

        for (int j = 0; j < leftSpriteCount; j++) {
          leftSprites[j].reset(60, (299 - BitmapFont.mediumCharHeight >> 1) - 6 - 10 - 5 + menuIndex * 26, 120, BitmapFont.mediumCharHeight + 10, -1);
        }

        for (int j = 0; j < rightSpriteCount; j++) {
          rightSprites[j].reset(60, (299 - BitmapFont.mediumCharHeight >> 1) - 6 - 10 - 5 + menuIndex * 26, 120, BitmapFont.mediumCharHeight + 10, -1);
        }
        repaint();
        serviceRepaints();
      }
      else if ((i == FIRE) || (keyCode == KEY_NUM5)) {
        switch (menuIndex) {
        case 0:
          fadingOut = false;
          pauseRadius = 50;
          pauseState = 0;
          break;
        case 1:
          if (introSound.enabled) {
            introSound.stop();
            menuItems[2] = "Sound Off";
          }
          else {
            menuItems[2] = "Sound On";
          }

          introSound.toggle();
          gameOverSound.toggle();
          perfectSound.toggle();
          repaint();
          serviceRepaints();

          break;
        case 2:
          startTransition(12);
        }
      }
    }
    else if ((!gameOver) && (pauseState == 0) && (tick >= 40) && ((i = getGameAction(keyCode)) != LEFT) && (keyCode != KEY_NUM4) && ((i == FIRE) || (keyCode == KEY_NUM5)) && (canStrike))
    {
      // hitting a bonus on the red frame gives bonus points or extra time
      if ((bonusOffered) && 
        (hero.frame == 5)) {
        // Odd slots (1 and 3) boost the next 10 awards. Even slots rewind tick by 60 and add one
        // to countdown, so the round and the clock both gain one 60-tick unit.
        if (bonusIndex % 2 == 1) {
          bonusPoints = 10;
        }
        else {
          tick -= 60;
          extraTimeX = 176;

          countdown += 1;
        }
      }

      // Any strike uses up a pending bonus, even one that misses the red frame.
      bonusOffered = false;
      // Points by hero frame: 7 gives 2, 3 gives 4, 6 gives 6, 4 gives 8, and the perfect frame 5
      // gives 10 plus a combo bonus; any other frame is a miss. An award takes the first free slot
      // of five, and with all five in flight none is added. While bonusPoints remain, an award is
      // multiplied by 1.5 and truncated; for example, 2 becomes 3.
      switch (hero.frame)
      {
      case 7:
        effectActive = true;
        effectRunning = true;
        hintOffset = 0;
        effectType = 2;
        for (int j = 0; j < 5; j++)
        {
          if (hitScores[j] != 0) {
            continue;
          }
          hitScores[j] = 2;

          if (bonusPoints > 0) {
            hitScores[j] = (hitScores[j] * 15 / 10);
            bonusPoints -= 1;
          }
          hitX[j] = 163;
          hitY[j] = 179;
          break;
        }

        comboCount = 0;
        canStrike = false;

        break;
      case 3:
        effectActive = true;
        effectRunning = true;
        hintOffset = 0;
        effectType = 2;
        for (int j = 0; j < 5; j++)
        {
          if (hitScores[j] != 0) {
            continue;
          }
          hitScores[j] = 4;

          if (bonusPoints > 0) {
            hitScores[j] = (hitScores[j] * 15 / 10);
            bonusPoints -= 1;
          }
          hitX[j] = 163;
          hitY[j] = 179;
          break;
        }

        comboCount = 0;
        canStrike = false;

        break;
      case 6:
        effectActive = true;
        effectRunning = true;
        hintOffset = 0;
        effectType = 2;
        for (int j = 0; j < 5; j++)
        {
          if (hitScores[j] != 0) {
            continue;
          }
          hitScores[j] = 6;

          if (bonusPoints > 0) {
            hitScores[j] = (hitScores[j] * 15 / 10);
            bonusPoints -= 1;
          }
          hitX[j] = 163;
          hitY[j] = 179;
          break;
        }

        comboCount = 0;
        canStrike = false;

        break;
      case 4:
        effectActive = true;
        effectRunning = true;
        hintOffset = 0;
        effectType = 2;
        for (int j = 0; j < 5; j++)
        {
          if (hitScores[j] != 0) {
            continue;
          }
          hitScores[j] = 8;

          if (bonusPoints > 0) {
            hitScores[j] = (hitScores[j] * 15 / 10);
            bonusPoints -= 1;
          }
          hitX[j] = 163;
          hitY[j] = 179;
          break;
        }

        comboCount = 0;
        canStrike = false;

        break;
      case 5:
        effectActive = true;
        effectRunning = true;
        hintOffset = 0;
        effectType = 1;

        comboCount += 1;
        for (int k = 0; k < 5; k++)
        {
          if (hitScores[k] != 0) {
            continue;
          }
          // The bonus grows with the streak: comboCount 2 gives 11, 7 gives 22 and 12 gives 43,
          // while a first perfect hit gives 10.
          if ((comboCount >= 2) && (comboCount <= 6)) {
            hitScores[k] = (10 + (comboCount - 1));
          }
          else if ((comboCount > 6) && (comboCount <= 11)) {
            hitScores[k] = (10 + (comboCount - 1) * 2);
          }
          else if (comboCount > 11) {
            hitScores[k] = (10 + (comboCount - 1) * 3);
          }
          else {
            hitScores[k] = 10;
          }
          if (bonusPoints > 0) {
            hitScores[k] = (hitScores[k] * 15 / 10);
            bonusPoints -= 1;
          }
          hitX[k] = 163;
          hitY[k] = 179;
          break;
        }

        canStrike = false;

        perfectSound.replay();

        break;
      default:
        effectActive = true;
        effectRunning = true;
        hintOffset = 0;
        effectType = 5;

        comboCount = 0;
        canStrike = false;
      }

      // Every strike restarts the combo box slide.
      comboVisible = true;

      comboSlideX = 0;
    }
  }

  private void handleKeyRepeat(int keyCode)
  {
    if ((!gameOver) && (pauseState == 0) && (tick > 60)) {
      getGameAction(keyCode);
    }
  }

  private void handleKeyRelease(int keyCode)
  {
    getGameAction(keyCode);
  }

  // Escapes the ASCII characters that would break a form-encoded value
  private static String urlEncode(String value)
  {
    // A null value becomes the literal text null.
    if (value == null) {
      return "null";
    }
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      // Characters 128 and up pass through unescaped; body.getBytes() later encodes them with the
      // platform default.
      if ((ch >= 128) || ((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) || ((ch >= '0') && (ch <= '9'))
          || (ch == '-') || (ch == '_') || (ch == '.') || (ch == '*')) {
        buffer.append(ch);
      }
      else if (ch == ' ') {
        buffer.append('+');
      }
      else {
        // Other ASCII becomes %XX in upper case, padded to two digits; for example, a newline
        // gives %0A and '&' gives %26.
        buffer.append('%');
        if (ch < 16) {
          buffer.append('0');
        }
        buffer.append(Integer.toHexString(ch).toUpperCase());
      }
    }
    return buffer.toString();
  }

  /**
   * Worker body for screen 33. It builds a form body for requestMode, POSTs it to the url
   * application property, and parses a reply of the form code or code|detail. It then updates the
   * status texts and session, waits so the result can be read, and moves on. Each thread != worker
   * check returns quietly once the request has been cancelled or replaced.
   */
  public final void run() {
    HttpConnection connection = null;
    OutputStream out = null;
    InputStream in = null;
    statusText = "Connecting...";
    subStatusText = "";
    detailText = "";

    repaint();

    hasError = false;

    Thread thread = Thread.currentThread();
    String url = "";
    String body = "";
    try
    {
      url = midlet.getAppProperty("url");

      // Mode 1 sends the phone; mode 2 sends phone, password and gid; mode 4 sends the invite. Any
      // other mode sends the platform name, ids, version code, last score and sendFlag.
      if (requestMode == 1)
        body = "pn=" + urlEncode(session.phone);
      else if (requestMode == 2)
        body = "pn=" + urlEncode(session.phone) + "&pw=" + urlEncode(session.password) + "&gid=" + midlet.getAppProperty("gid");
      else if (requestMode == 4) {
        body = "m=Event&c=FInvite&gid=" + midlet.getAppProperty("gid") + "&uid=" + session.uid + "&fhp=" + urlEncode(midlet.friendPhone) + "&msg=" + urlEncode(midlet.message);
      }
      else {
        body = "pm=" + System.getProperty("microedition.platform") + "&uid=" + session.uid + "&gid=" + midlet.getAppProperty("gid") + "&vc=" + session.versionCode + "&sc=" + session.scores[1] + "&f=" + sendFlag;
      }
    }
    catch (Exception e)
    {
      statusText = "Authentication Failed";
      try {
        detailText = midlet.getAppProperty("email");
      }
      catch (Exception ignored)
      {
      }
      repaint();

      hasError = true;
    }

    if (!hasError) {
      try {
        connection = (HttpConnection)Connector.open(url);

        connection.setRequestMethod("POST");

        connection.setRequestProperty("IF-Modified-Since", "20 Nov 2001 16:33:19 GMT");
        connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
        connection.setRequestProperty("Content-Language", "en-US");

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // a cancelled request is detected by the worker thread having been replaced
        if (thread != worker) {
          return;
        }
        try
        {
          out = connection.openOutputStream();
          if (thread != worker) {
            return;
          }
          if (body != null) {
            out.write(body.getBytes());
          }
        }
        catch (IOException e)
        {
          // Write failures are rethrown so that the outer catch reports Connection error.
          throw new IOException("Connection error."); } finally {
          try {
            if (out != null) {
              out.close();
            }
            out = null;
          } catch (IOException closeError) {
            out = null;
          } finally {
            out = null;
          }
        }

        if (thread != worker) {
          return;
        }
        if (connection.getResponseCode() != HttpConnection.HTTP_OK)
        {
          statusText = "Connection error.";
          try {
            detailText = midlet.getAppProperty("email");
          }
          catch (Exception ignored)
          {
          }
          hasError = true;
        }
        else
        {
          statusText = "Retrieving data...";
          repaint();

          in = connection.openInputStream();

          if (thread != worker) {
            return;
          }
          if (in != null) {
            try
            {
              int read;
              StringBuffer buffer = new StringBuffer();

              // Each byte becomes one char, so the reply is read as single-byte text.
              while ((read = in.read()) != -1) {
                buffer.append((char)read);
              }
              if (requestMode == 3) {
                sendFlag = 0;
              }

              String reply = buffer.toString();

              // the reply is "<code>" or "<code>|<detail>"
              int result = 0; int separator = 0;
              try {
                if ((separator = reply.indexOf('|')) != -1) {
                  reply = buffer.toString().substring(0, separator);
                  detailText = buffer.toString().substring(separator + 1);
                }
              }
              catch (Exception parseError)
              {
                System.out.println("Data passing error!!!");
              }

              // A non-numeric code throws and lands in the data-error catch. Code 0 rejects the
              // phone or password and clears both. Any code above 100 shows as a ranking over 100,
              // whatever the mode. Otherwise the mode decides: mode 2 stores the detail as the
              // uid, and mode 3 shows the code as the ranking.
              if ((result = Integer.parseInt(reply)) == 0) {
                session.phone = "";
                session.password = "";
                if (requestMode == 1)
                  statusText = "Invalid phone number";
                else {
                  statusText = "Authentication Failed";
                }
                try {
                  detailText = midlet.getAppProperty("email");
                }
                catch (Exception ignored)
                {
                }
                hasError = true;
              }
              else if (result > 100) {
                statusText = "Your Ranking:";
                subStatusText = "over 100";
              }
              else if (requestMode == 1) {
                statusText = "Successfully send";
                detailText = "You will receive a password via SMS shortly. Once you get your password, try uploading your score again.";
              }
              else if (requestMode == 2) {
                statusText = "Successfully verified";
                subStatusText = "Please wait...";
                session.uid = detailText;
              }
              else if (requestMode == 3) {
                statusText = "Your Ranking:";
                subStatusText = reply;
              }
              else if (requestMode == 4) {
                statusText = "Successfully invite";
                detailText = "You have successfully invite your friend, your will receive a invite message.";
              }

              // Saves the session with -1 in place of a score. It marks the upload done (1) only
              // for a mode 3 reply with a non-zero code.
              session.update(-1, (requestMode == 3) && (result != 0) ? 1 : 0, session.uid, session.phone, session.password);
            }
            catch (Exception dataError)
            {
              System.out.println(dataError);
              statusText = "Failed to retrive data.";
              try {
                detailText = midlet.getAppProperty("email");
              }
              catch (Exception ignored)
              {
              }
              hasError = true;
            }
            repaint();
          }
          else {
            statusText = "Connection error.";
            try {
              detailText = midlet.getAppProperty("email");
            }
            catch (Exception ignored)
            {
            }
            hasError = true;
          }
        }
      } catch (Exception e) {
        statusText = "Connection error.";
        try {
          detailText = midlet.getAppProperty("email");
        }
        catch (Exception ignored)
        {
        }
        hasError = true;
      }
      finally {
        try {
          if (connection != null) {
            connection.close();
          }
          if (in != null) {
            in.close();
          }
          if (out != null) {
            out.close();
          }
        } catch (Exception ignored) {
        }
      }
      repaint();
    }
    if (thread != worker) {
      return;
    }
    // A failed SMS or login request forgets the entered phone and password.
    if ((hasError) && (requestMode < 3)) {
      session.phone = "";
      session.password = "";
      session.update(-1, 0, session.uid, session.phone, session.password);
    }

    // Time to read the result: 3 s by default, 10 s for a failed SMS request, 5 s for a failed
    // login, and none after a successful login.
    int delay = 3000;
    if ((requestMode == 1) && (hasError))
      delay = 10000;
    else if (requestMode == 2)
    {
      if (hasError)
        delay = 5000;
      else {
        delay = 0;
      }
    }
    try {
      Thread.sleep(delay); } catch (Exception e) {  }
    if (thread != worker) {
      return;
    }
    // a successful login continues straight on with the score upload
    if ((requestMode == 2) && (!hasError)) {
      // The new worker runs this canvas's run() in mode 3 while the screen stays on 33, and this
      // thread skips changeScreen.
      requestMode = 3;
      worker = null;
      worker = new Thread(this);
      worker.start();
    } else if (requestMode == 4) {
      changeScreen(12);
    } else
      changeScreen(50);
    System.gc();
  }
}
