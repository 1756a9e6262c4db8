/*
 * Renders a race and its overlays, and places particle effects around the racer. Each frame, draw
 * smooths the camera, paints the background, and draws links, nodes, the ship or ghost and effects
 * inside a camera translation. It then picks an overlay by Game.screenState() and ends with the
 * footer. update stores the tick delta that the animations and background read during draw, and
 * load must run first so the sprites exist. isVisible records targetX/targetY during drawNodes for
 * drawArrows to use later in the same frame. The menus rebuild race.menuItems each frame before
 * drawMenuAt reads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen {

  public static final int MBOOSTER_MAX_INSTANCES = 1;
  
  /**
   * Six text ids drawn down the left of the default end screen, one beside each of the six values
   * drawn right aligned from the same start row.
   */
  public static final int[] STAT_LABELS = new int[] { 107, 166, 167, 168, 169, 106 };

  /**
   * One item list per race.mode, so mode must lie in 0..4; the chosen row is copied into
   * race.menuItems when race.result is zero.
   */
  public static final int[][] END_MENUS = new int[][] {
     new int[] { 163, 62 },
     new int[] { 165, 163, 62 },
     new int[] { 114, 16 },
     new int[] { 114, 62 },
     new int[] { 114, 16 } };

  public static final int[][] ROW_OFFSETS = new int[][] {
     new int[] { -33, -16 },
     new int[] { -33, -16 },
     new int[] { -16, -16 },
     new int[] { -1, -16 },
     new int[] { -16, -16 } };


  /**
   * Created on the first load and used both as the HUD digit font and as the sign that the shared
   * sprites are already loaded.
   */
  private Font hudFont;

  /**
   * Style sprite for the current race.styleIndex, taken from the styleSprites cache on each load;
   * drawShip also reads its image directly for the hurt overlay.
   */
  public Sprite styleSprite;

  /**
   * Reloaded on every load; drawShip picks frame animState * 8 + a 0..7 step from it.
   */
  public Sprite shipSprite;

  private Sprite flagSprite;

  private Sprite speedIcon;

  /**
   * Drawn repeatedly along switch segments by drawLine, using frame cellType when selected and
   * cellType + 7 otherwise.
   */
  private Sprite cellSprite;

  private Sprite chevronSprite;

  private Sprite softKeySprite;

  private Sprite headerSprite;

  private Sprite beltSprite;

  private Sprite markerSprite;

  private Sprite lineSprite;

  private Sprite barSprite;

  private Sprite smallSprite;

  private Sprite dashSprite;

  /**
   * Four-slot cache indexed by style, shared by load and drawGhost so each style strip is loaded
   * at most once.
   */
  private Sprite[] styleSprites;

  private Sprite shipIconSprite;

  private Image pointerImage;

  private Image topBarImage;

  private Image alertImage;

  private Image railImage;

  /**
   * Camera origin in screen pixels, averaged over the last three targets; world drawing is
   * translated by its negation.
   */
  private int cameraX;

  private int cameraY;

  /**
   * One-frame and two-frame-old camera positions that feed the three-point average in
   * updateCamera.
   */
  private int prevCameraX;

  private int prevCameraY;

  private int halfWidth;

  private int halfHeight;

  /**
   * Screen-space position of the last type 16 node checked in isVisible, read by drawArrows for
   * the off-screen pointer.
   */
  private int targetX;

  private int targetY;

  /**
   * Effect slot handles, -1 until spawned, so repeated spawns can reuse or skip a still-active
   * effect.
   */
  private int bottomEffect = -1;

  private int leftEffect = -1;

  /**
   * Ticks passed to update, or zero while screen state 9 is shown, so the ship animation and
   * background freeze then.
   */
  private int tickDelta;

  /**
   * Copy of race.time taken in update; frame-cycling sprites divide it by 100 or 200.
   */
  private int elapsedTicks;

  public int screenMode;

  public int frameIndex;

  /**
   * Leftover ticks below one ship frame step, carried between draws.
   */
  public int animTicks;

  public int animState;

  public boolean bannerFinished;

  public int olderCameraX;

  public int olderCameraY;

  public int bannerStartTick;

  public int bannerText;

  /**
   * Up to 16 node indices, filled by fillChain by following nextNode; entries after the chain ends
   * are -1.
   */
  private int[] chain = new int[16];

  /**
   * Graphics of the current draw call, stored so each helper can draw without taking it as a
   * parameter.
   */
  private Graphics canvas;


  public final void update(int delta)
  {
    // Cleared first, so that while state 9 is shown the delta stays zero and nothing driven by it
    // advances.
    tickDelta = 0;
    elapsedTicks = race.time;
    if (Game.screenState() != 9)
    {
      tickDelta = delta;
      super.effects.update(tickDelta);
    }
  }




  public final void load()
  {
    // The effects sprite and the view set-up run on every load, before the once-only block below.
    super.effects.sprite = Resources.loader.loadSprite(211786633080667L);

    initView(super.screenWidth, super.screenHeight, screenMode, false);

    // Shared sprites are loaded only on the first call, with hudFont serving as the guard.
    if (hudFont == null)
    {

      hudFont = new Font();
      hudFont.init(Resources.loader.loadSprite(199288643397878L), 1, 0);


      headerSprite = new Sprite();
      headerSprite.setFrames(Resources.loader.loadImage(221745740424437L), 46, 13, 22, 9);


      chevronSprite = new Sprite();
      chevronSprite.setFrames(Resources.loader.loadImage(197136487919941L), 16, 18, 8, 6);


      markerSprite = new Sprite();
      markerSprite.setFrames(Resources.loader.loadImage(226272308913896L), 52, 12, 26, 6);


      pointerImage = Resources.loader.loadImage(210859454476631L);


      lineSprite = new Sprite();
      lineSprite.setStrip(Resources.loader.loadImage(227705985048886L), 2);


      smallSprite = new Sprite();
      smallSprite.setStrip(Resources.loader.loadImage(250390995288523L), 2);


      dashSprite = new Sprite();
      dashSprite.setStrip(Resources.loader.loadImage(255391237147113L), 4);


      shipIconSprite = new Sprite();
      shipIconSprite.setStrip(Resources.loader.loadImage(203881694224228L), 4);


      barSprite = new Sprite();
      barSprite.setStrip(Resources.loader.loadImage(233836810742272L), 4);


      softKeySprite = new Sprite();
      softKeySprite.setStrip(Resources.loader.loadImage(253694612283561L), 2);


      cellSprite = new Sprite();
      cellSprite.setFrames(Resources.loader.loadImage(182628406537944L), 10, 16, 5, 4);


      flagSprite = Resources.loader.loadSprite(190775016648468L);
      speedIcon = Resources.loader.loadSprite(193288614667378L);
      beltSprite = Resources.loader.loadSprite(223902874272720L);


      topBarImage = Resources.loader.loadImage(207436685671195L);
      alertImage = Resources.loader.loadImage(232667869129682L);
      railImage = Resources.loader.loadImage(252881254597675L);
    }

    if (styleSprites == null) {
      styleSprites = new Sprite[4];
    }

    // Style sprites are cached in four slots, one per style, so styleIndex must be 0..3. The ship
    // sprite is reloaded on every call.
    if (styleSprites[race.styleIndex] == null)
    {

      styleSprite = new Sprite();
      styleSprite.setStrip(Resources.loader.loadImage(Assets.styleImages[race.styleIndex]), 16);

      styleSprites[race.styleIndex] = styleSprite;
    }


    styleSprite = styleSprites[race.styleIndex];
    shipSprite = Resources.loader.loadSprite(Assets.shipImages[race.shipType]);
  }

  public final void draw(Graphics g)
  {
    // Nothing is drawn until the race reports ready, which also keeps the helpers from reading an
    // empty race.
    if ((g == null) || (race == null) ||
      (!race.ready)) {
      return;
    }
    canvas = g;

    // Half sizes are taken again each frame because the helpers below place text and arrows around
    // them.
    halfWidth = (super.screenWidth / 2);
    halfHeight = (super.screenHeight / 2);

    // Camera and world are drawn before the state-specific overlays, which also lets drawArrows
    // use the target recorded during drawNodes.
    updateCamera();
    drawWorld();

    switch (Game.screenState()) {
    case 1:
      drawLevelIntro();
      drawPlayerName();
      break;
    case 5:
    case 0:
      Screen.drawLoading(canvas, Game.screenState() == 0);
      break;
    case 8:
      Screen.drawLoading(canvas, true);
      break;
    case 9:
      drawHud();
      drawPauseMenu();
      // Only the pause view resets Screen.idleTicks here, so idle time does not build up while
      // paused.
      Screen.idleTicks = 0;
      break;
    case 6:
      drawBanner();
      drawResults();
      break;
    case 12:
    case 11:
    case 15:
    case 14:
      drawEndScreen();
      break;
    case 13:
      drawBanner();
      break;
    default:
      drawHud();
      drawPlayerName();
    }

    // The footer is drawn in every state, after the overlay, so soft keys stay on top.
    drawFooter();
  }

  private void updateCamera()
  {
    // While Race.phase is 9 the camera and its history stay frozen.
    if (Race.phase == 9)
      return;
    // History shifts before the new target is computed, so the average mixes this frame with the
    // two before it.
    olderCameraX = prevCameraX;
    olderCameraY = prevCameraY;
    prevCameraX = cameraX;
    prevCameraY = cameraY;

    int p = race.focusX;
    int q = race.focusY;
    // Clamping focusY at zero keeps the camera from following the focus above the top of the
    // world.
    if (q < 0) {
      q = 0;
    }

    // Coordinates are shifted left 12 bits before toScreen, as for other world values here; the
    // target puts the focus at the horizontal centre and one third down the screen.
    cameraX = (toScreen(p << 12) - halfWidth);
    cameraY = (toScreen(q << 12) - super.screenHeight / 3);

    // smooth the camera over the last three positions
    cameraX = ((cameraX + prevCameraX + olderCameraX) / 3);
    cameraY = ((cameraY + prevCameraY + olderCameraY) / 3);
  }

  private void drawWorld() {
    // The background is drawn before the translation, taking the camera offset itself.
    drawBackground();

    // Everything up to the matching reverse translate is drawn in world space; both calls must
    // stay paired or the overlays shift.
    canvas.translate(-cameraX, -cameraY);

    drawLinks();

    drawNodes();

    if ((Game.screenState() == 5) || 
      (Game.screenState() == 0) || 
      (Game.screenState() == 1)) {
      // During loading and intro states (5, 0, 1) only a bobbing alert image marks the racer's
      // position instead of the ship.
      int sx = toPixels(race.posX);
      int sy = toPixels(race.posY);
      canvas.drawImage(alertImage, sx, sy - 30 + wave(0, 10, 15), 
        Graphics.HCENTER | Graphics.VCENTER);
    } else {
      if (race.mode == 3) {
        drawGhost();
      }

      // Any Throwable from drawShip is caught so the effects and the reverse translate still run.
      try
      {
        if (Race.phase != 12) {
          drawShip();
        }
      }
      catch (Throwable ex) {
      } }
    drawEffects();

    canvas.translate(cameraX, cameraY);
  }

  private void drawGhost() {
    if (race.pathX == null || race.ghostStyle == -1) {
      return;
    }
    // Ghost samples lie 250 ticks apart starting at elapsed 250; the index is capped at pathEnd
    // and at 399, the last slot read here.
    int index = Math.min(race.pathEnd, (race.elapsed - 250) / 250);

    if (index > 399) {
      index = 399;
    } else if (index < 0) {
      return;
    }
    // The ghost style can differ from the racer's, so it is loaded into the shared cache on first
    // use.
    if (styleSprites == null) {
      styleSprites = new Sprite[4];
    }
    if (styleSprites[race.ghostStyle] == null) {
      styleSprites[race.ghostStyle] = new Sprite();

      styleSprites[race.ghostStyle].setStrip(Resources.loader.loadImage(Assets.styleImages[race.ghostStyle]), 16);
    }

    int px = race.pathX[index];
    int py = race.pathY[index];
    if (index != race.pathEnd) {
      // Blends linearly towards the next sample by the remainder. With elapsed 1125 the index is 3
      // and the ghost is half way from sample 3 to sample 4.
      px += ((race.pathX[(index + 1)] - px) * ((race.elapsed - 250) % 250) / 250);
      py += ((race.pathY[(index + 1)] - py) * ((race.elapsed - 250) % 250) / 250);
    }

    px = toPixels(px);
    py = toPixels(py);
    styleSprites[race.ghostStyle].drawFrame(canvas, px, py, race.elapsed / 100);
  }

  private int drawResultRow(int y, int heading, int factor, int count, int total, int revealAt) {
    // A row appears only after finishedFor passes revealAt; otherwise y comes back unchanged and
    // later rows move up into its place.
    if (race.finishedFor() > revealAt) {
      return drawStatRow(bigFont.drawText(canvas, halfWidth, y, heading), factor, count, total) + smallFont.lineHeight;
    }
    return y;
  }

  /**
   * Draws one line as factor, sign, count, sign, total at fixed x positions and returns the y
   * below it.
   */
  private int drawStatRow(int y, int factor, int count, int total) {
    smallFont.align = 0;
    smallFont.drawNumber(canvas, 30, y, factor, 1);
    smallFont.align = 0;
    smallFont.drawText(canvas, 90, y, 97);
    smallFont.drawNumber(canvas, 105, y, count, 1);
    smallFont.drawText(canvas, 130, y, 98);
    return smallFont.drawNumber(canvas, 150, y, total, 6);
  }

  private void drawResults()
  {
    bigFont.align = 1;

    if (race.mode != 3)
    {
      // The inner call draws the item row at y 30 first and feeds its bottom into the trick row;
      // Math.max keeps the trick average from dividing by zero.
      int y = drawResultRow(
        drawResultRow(30, 87, race.collected * 100, race.itemCount, race.itemScore, 750), 90, race.trickScore / Math.max(1, race.trickCount), race.trickCount, race.trickScore, 1500);

      // The bonus row is left out at difficulty 3.
      if (Race.difficulty != 3) {
        y = drawResultRow(y, 99, 1000, race.bonusCount, race.bonusCount * 1000, 2250);
      }

      if (race.finishedFor() > 3000)
      {
        int totalY = bigFont.drawText(canvas, halfWidth, y, 100);

        // The total counts up from 3000 ticks and reaches full 1500 ticks later; with totalScore
        // 6000 and finishedFor 3750, timer is 750 and 3000 is shown.
        int timer = race.finishedFor() - 3000;
        int bar = Math.min(race.totalScore, race.totalScore * timer / 1500);

        bigFont.drawNumber(canvas, halfWidth, totalY, bar, 0);
      }
    }
    else {
      drawTimeTrialResults();
    }
  }

  private void drawEndScreen()
  {
    int activeSwitches = 0;

    // Counts switches with a nonzero switch time, shown as one of the default stats.
    for (int i = 0; i < Track.switchTimes.length; i++) {
      if (Track.switchTimes[i] != 0)
        activeSwitches++;
    }
    int title;
    switch (Race.phase) {
    case 15:
      title = 85;
      // In phase 15 with mode 3, this method draws nothing at all, menu included.
      if (race.mode == 3)
        return;
      break;
    case 11:
      if (Race.difficulty + 1 < 3)
        title = 59;
      else
        title = 38;
      break;
    case 14:
      title = 8;
      break;
    default:
      title = 103;
    }

    bigFont.align = 1;

    int x = halfWidth;
    int y = bigFont.drawText(canvas, x, 20, title);
    y += 10;
    int start = y;

    switch (Race.phase) {
    case 15:
      if ((race.mode == 2) || (race.mode == 4)) {
        int value = 0;
        int index = 0;

        // Finds the highest results[i][1]; strict comparison keeps the first of equal scores, and
        // all zeros leave value 0 so the block is skipped.
        for (int i = 0; i < Game.results.length; i++) {
          int s = Game.results[i][1];
          if (value < s) {
            value = s;
            index = i;
          }
        }
        if (value != 0) {
          y = bigFont.drawText(canvas, x, y, 124 + index);
          y = bigFont.drawText(canvas, x, y, 17);

          for (int i = 0; i < Game.results.length; i++) {
            smallFont.align = 0;
            smallFont.drawText(canvas, 20, y, 124 + i);
            smallFont.align = 2;
            y = smallFont.drawNumber(canvas, super.screenWidth - 20, y, Game.results[i][1], 6);
          }
        }
      }

      if (Resources.tipsEnabled) {
        smallFont.align = 1;
        // The tip area is measured first so the wrapped text gets exactly the height it needs and
        // y moves past it.
        int height = wrappedHeight(smallFont, 173, super.screenWidth - 20);
        Text text = Strings.texts[173];
        smallFont.drawWrapped(canvas, 10, y, super.screenWidth - 20, height, text.chars, 0);
        y += height;
      }
      break;
    case 11:
      smallFont.align = 1;
      if (Race.difficulty + 1 < 3) {
        y = smallFont.drawText(canvas, x, y, 38);

        // Two lines are drawn while another difficulty remains; otherwise one line, chosen by
        // whether race.newRecord is set.
        y = smallFont.drawText(canvas, x, y, 32 + Race.difficulty + 1);
      }
      else if (race.newRecord)
        y = smallFont.drawText(canvas, x, y, 35);
      else
        y = smallFont.drawText(canvas, x, y, 37);
      break;
    case 14:
      break;
    default:
      // Labels go down the left first; y is then reset to start so the values line up beside them
      // on the right.
      smallFont.align = 0;
      for (int i = 0; i < STAT_LABELS.length; i++) {
        y = smallFont.drawText(canvas, 10, y, STAT_LABELS[i]);
      }
      x = super.screenWidth - 10;
      y = start;
      smallFont.align = 2;

      y = drawTime(smallFont, canvas, x, y, race.bestTime);

      y = drawTime(smallFont, canvas, x, y, race.lapTime);

      y = smallFont.drawNumber(canvas, x, y, race.distance / 10000, 4);

      // Average speed divides by elapsed with a floor of one to avoid division by zero.
      y = smallFont.drawNumber(canvas, x, y, race.distance / Math.max(1, race.elapsed), 4);

      y = smallFont.drawNumber(canvas, x, y, activeSwitches, 4);

      y = smallFont.drawNumber(canvas, x, y, race.collected, 4);
    }

    // The item list is rebuilt every frame from END_MENUS for the current mode. It is then
    // replaced in phases 14, 15 and 11, or when race.result is nonzero.
    race.menuItems = 
      new int[END_MENUS[race.mode].length];

    // -1 means the menu has no heading; it is set only where a confirmation or tip heading is
    // wanted.
    int head = -1;
    y += 20;

    if (race.result == 0) {
      for (int i = 0; i < race.menuItems.length; i++)
      {
        race.menuItems[i] = END_MENUS[race.mode][i];
      }

      if ((race.mode == 3) && 
        (Game.results.length == 1)) {
        // In mode 3 with a single result the first item is replaced.
        race.menuItems[0] = 165;
      }

      // Phase 14 always ends with a fixed two-item menu; phases 15 and 11 get one item, or two
      // under heading 175 when tips are on.
      if (Race.phase == 14) {
        race.menuItems = new int[2];
        race.menuItems[0] = 2;
        race.menuItems[1] = 3;
      }
      else if ((Race.phase == 15) || 
        (Race.phase == 11) || (((race.mode == 2) || 
        (race.mode == 4)) && (Race.phase == 15)))
      {
        race.menuItems = new int[1];
        race.menuItems[0] = 4;

        if (Resources.tipsEnabled) {
          head = 175;
          race.menuItems = new int[2];
          race.menuItems[0] = 3;
          race.menuItems[1] = 2;
        }
      }
    }
    else {
      // A nonzero race.result overrides all of the above with a two-item menu under heading 14.
      race.menuItems = new int[2];
      race.menuItems[0] = 3;
      race.menuItems[1] = 2;
      head = 14;
    }

    drawMenuAt(head, y);
  }

  private void drawTimeTrialResults()
  {
    int y;
    bigFont.align = 1;

    // With a nonzero target that was reached or passed, the target, the overrun and the time are
    // shown; otherwise only the time is shown.
    if (race.elapsed >= Race.levelData.targetTimes[race.level]) {
      if (Race.levelData.targetTimes[race.level] != 0) {
        y = bigFont.drawText(canvas, halfWidth, 30, 135);

        y = drawTimeValue(bigFont, canvas, halfWidth, y, Race.levelData.targetTimes[race.level]);

        y += 20;
        int overrun = race.elapsed - Race.levelData.targetTimes[race.level];
        bigFont.align = 2;

        // The return value is dropped so the overrun on the right and the elapsed time on the left
        // share one row.
        drawTime(bigFont, canvas, super.screenWidth - 20, y, overrun);

        bigFont.align = 0;

        y = drawTimeValue(bigFont, canvas, 20, y, race.elapsed);
      }
      else {
        y = bigFont.drawText(canvas, halfWidth, 30, 134);

        y = drawTimeValue(bigFont, canvas, halfWidth, y, race.elapsed);
      }

    }
    else
    {
      y = bigFont.drawText(canvas, halfWidth, 30, 134);

      y = drawTimeValue(bigFont, canvas, halfWidth, y, race.elapsed);
    }

    y += 20;

    // Identity order, so rows follow Game.results as stored.
    int[] orders = new int[Game.results.length];
    for (int i = 0; i < orders.length; i++) {
      orders[i] = i;
    }
    for (int i = 0; i < Game.results.length; i++) {
      int order = orders[i];

      smallFont.align = 0;
      smallFont.drawText(canvas, 20, y, 137 + i);
      smallFont.align = 1;

      if (Game.results[order][5] != 0) {
        drawTimeValue(smallFont, canvas, halfWidth, y, Game.results[order][5]);
        smallFont.align = 2;

        // A zero target makes the difference equal the time itself, and that case is shown as
        // zero.
        int difference = Game.results[order][5] - 
          Race.levelData.targetTimes[race.level];
        if (difference == Game.results[order][5]) {
          difference = 0;
        }

        y = drawTime(smallFont, canvas, super.screenWidth - 20, y, difference);
      }
      else {
        // Rows without a recorded time show a fixed two-byte string in both columns; only the
        // second call moves y down.
        smallFont.drawString(canvas, super.screenWidth - 20, y, new byte[] { 45, 0 });

        y = smallFont.drawString(canvas, halfWidth, y, new byte[] { 45, 0 });
      }

    }

    // The time trial screen always ends with a single-item menu.
    race.menuItems = new int[1];
    race.menuItems[0] = 4;
    drawMenuAt(-1, y + 20);
  }

  private void drawRail(int x, int y, int w) {
    // y is the rail's vertical centre, so the 16-pixel-high image starts 8 above it.
    y -= 8;
    canvas.setClip(x, y, w - 16, 16);
    canvas.drawImage(railImage, x, y, Graphics.TOP | Graphics.LEFT);
    // Two clipped draws make any width: the first fills w - 16 pixels from the image's left edge,
    // and the second shifts the image 112 left so its columns from 112 on fill the last 16 pixels.
    // Clip is restored to the full screen afterwards.
    canvas.setClip(x + w - 16, y, 17, 16);
    canvas.drawImage(railImage, x + w - 16 - 112, y, Graphics.TOP | Graphics.LEFT);
    canvas.setClip(0, 0, super.screenWidth, super.screenHeight);
  }

  private void drawHud() {
    drawTopBar();

    drawArrows();

    drawBanner();
  }

  private void drawTopBar()
  {
    int w = super.screenWidth - 5;

    canvas.drawImage(topBarImage, halfWidth, 5, Graphics.TOP | Graphics.HCENTER);
    bigFont.align = 1;

    if (race.mode != 3)
    {
      // Values under 100 show as zero. Below 10000 the seconds blink, visible for 200 ticks and
      // hidden for 200; at 5300, 5300 / 200 = 26 is even, so 5 is shown with 30 below it.
      int n = race.timeLeft;
      if (n < 100) {
        n = 0;
      }
      if ((n > 10000) || (n / 200 % 2 == 0)) {
        bigFont.drawNumber(canvas, halfWidth, 19, n / 1000, 2);
      }
      drawNumber(halfWidth, 35, n / 10 % 100, 2, 1);

      drawRail(super.screenWidth - 55, 10, 54);
      drawRail(super.screenWidth - 71, 30, 70);

      shipIconSprite.drawFrame(canvas, super.screenWidth - 40, 10, race.shipType);
      drawNumber(w, 10, race.lives, 2, 2);
      drawNumber(w, 30, Race.score, 6, 2);

      drawRail(1, 10, 54);
      drawRail(1, 30, 70);

      drawNumber(5, 30, race.speed(), 3, 0);
      hudFont.align = 0;
      hudFont.drawText(canvas, 37, 30, 101);

      drawNumber(5, 10, race.boosts, 3, 0);
      speedIcon.drawFrame(canvas, 45, 10, 0);
    } else {
      bigFont.drawNumber(canvas, halfWidth, 19, race.elapsed / 1000, 3);
      drawNumber(halfWidth, 35, race.elapsed / 10 % 100, 2, 1);
    }

    // In input mode 3 the collected and total item counts are drawn near the bottom instead.
    if (Game.inputMode() == 3) {
      bigFont.drawNumber(canvas, halfWidth - 30, 280, race.collected, 3);
      bigFont.drawChar(canvas, halfWidth - 8, 280, (byte)
        47);
      bigFont.drawNumber(canvas, halfWidth + 24, 280, race.itemTotal, 3);
    }

    // The progress bar is hidden while paused.
    if (Game.screenState() != 9)  drawProgressBar(); 
  }

  private void drawPlayerName()
  {
    if ((race.mode == 2) || 
      (race.mode == 3) || (race.mode == 4)) {
      smallFont.align = 0;
      smallFont.drawText(canvas, 15, 50, 137 + race.styleIndex);
    }
  }

  private void drawNumber(int x, int y, int value, int digits, int align) {
    hudFont.align = align;
    hudFont.drawNumber(canvas, x, y, value, digits);
  }

  private void drawFooter() { if ((Game.screenState() == 2) || 
      (Game.screenState() == 10)) {
      softKeySprite.drawFrame(canvas, 15, super.screenHeight - 15, 1);
    }
    if (Game.screenState() != 9)
    {
      softKeySprite.drawFrame(canvas, super.screenWidth - 10, super.screenHeight - 10, 0);
    }

    if (Game.screenState() == 1) {
      smallFont.align = 0;
      smallFont.drawText(canvas, 5, super.screenHeight - 12, 58);
    } else if (
      (Game.screenState() == 12) || (Game.screenState() == 15) || (Game.screenState() == 11) || (Game.screenState() == 14) || ((Game.screenState() == 6) && (race.mode == 3)) || (Game.screenState() == 9))
    {
      smallFont.align = 0;
      smallFont.drawText(canvas, 5, super.screenHeight - 12, 7);
    } }

  private void drawProgressBar() {
    // One 4-pixel block is drawn per full 4 percent, so 100 percent gives 25 blocks.
    int percent = race.progress * 100 / race.progressMax;
    int y = super.screenHeight - 10;
    int startX = (super.screenWidth >> 1) - 50;
    drawRail(startX - 10, y, 120);
    for (int i = 0; i < percent / 4; i++) {
      // The blend weight grows along the bar: block 10 gives 2560 / 100 * 4 = 100, and block 24
      // gives 244.
      int v = (i << 8) / 100 * 4;

      int color = blend(12255232, 65280, v);

      canvas.setColor(color);

      canvas.fillRect(startX + i * 4, y - 5, 4, 10);
    }

    // The colour is reset after drawing so later text and shapes do not pick up the last block
    // colour.
    canvas.setColor(16777215);
  }

  public final void showBanner(int key)
  {
    // Only a new key restarts the timer, so calling again with the same key neither restarts nor
    // shows a finished banner again.
    if (key != bannerText) {
      bannerStartTick = App.ticks;
      bannerText = key;
      bannerFinished = false;
    }
  }

  private int bannerAge()
  {
    return App.ticks - bannerStartTick;
  }

  private void drawBanner()
  {
    // Once the banner has run its 4500 ticks, it stays hidden until showBanner receives a
    // different key.
    if (bannerFinished) { return;
    }
    int t = bannerAge();
    if (t < 4500) {
      // vertical position follows a sine curve over time
      int y = FixedMath.toInt(
        FixedMath.sin(t * 7 * 3000 >> 12) * (super.screenHeight >> 1));

      bigFont.align = 1;

      // In states 2, 4 and 13 a start text chosen by startType is added for the first 2000 ticks;
      // in state 9 the method returns before any banner text is drawn.
      switch (Game.screenState()) {
      case 2:
      case 4:
      case 13:
        if ((race.mode != 3) && (t < 2000) && 
          (race.showStartText) && (Game.inputMode() != 3)) {
          int text = 130;

          if (race.startType == 1) {
            text = 131;
          } else if (race.startType == 3) {
            text = 132;
          }

          bigFont.drawText(canvas, halfWidth, halfHeight + 25, text);
        }
        break;
      case 9:
        return;
      }

      int textY = y;

      // In modes 2, 3 and 4, banner 51 is drawn below the player's style name.
      if ((race.mode == 2) || (race.mode == 3) || (race.mode == 4)) {
        if (bannerText == 51) {
          textY = bigFont.drawText(canvas, halfWidth, y, 124 + race.styleIndex);
        }
      }

      bigFont.drawText(canvas, halfWidth, textY, bannerText);
    } else {
      bannerFinished = true;
    }
  }

  private void drawLevelIntro() {
    // The intro text is wrapped into a box three big-font lines high; a hint panel is added only
    // when the level's third info entry is not -1.
    Text entry = Strings.texts[
      177 + race.levelTextIndex()];

    bigFont.align = 1;
    bigFont.drawWrapped(canvas, 20, 80, super.screenWidth - 40, 
      bigFont.lineHeight * 3, entry.chars, 0);
    if (Race.levelInfo[race.level][2] != -1) {
      drawHintPanel();
    }
    drawBanner();
  }

  /**
   * The width leaves room for the panel's border insets on both sides.
   */
  private void drawHintPanel() { int width = super.screenWidth - 20 - 10 - 4;

    int hint = Race.levelInfo[race.level][2];

    Text entry = Strings.texts[238 + hint];

    int row = 1;
    int h = smallFont.lineHeight;

    // Measuring passes draw to a null Graphics, and their return value is compared against this
    // index to tell whether the whole text fitted.
    int available = entry.length() - 1;

    // grow the panel until the whole text fits
    while (smallFont.drawWrapped(null, 0, 0, width, row * h, entry.chars, 0) < available) {
      row++;
    }
    int panelHeight = h * row;
    // The panel sits 25 pixels above the bottom edge and grows upward with its row count.
    int y = super.screenHeight - panelHeight - 25;

    drawPanel(y, panelHeight);

    // Text starts one line below the panel top.
    smallFont.drawWrapped(canvas, 15, y + h, width, panelHeight, 
      entry.chars, 0); }

  /**
   * Clamps the remembered target into a margin and picks an edge arrow: 0 right, 2 bottom, 4 left,
   * 6 top, and 1, 3, 5, 7 for corners. There is no arrow when the target is inside the margin. The
   * target comes from drawNodes earlier in the same frame.
   */
  private void drawArrows() {
    int x = targetX - cameraX;
    int y = targetY - cameraY;
    int dir = -1;

    int maxX = super.screenWidth - 5 - 20;
    int maxY = super.screenHeight - 10 - 20;

    if (x > maxX) {
      x = maxX;
      dir = 0;
    }
    if (y > maxY) {
      y = maxY;
      dir = 2;
    }
    if (x < 25) {
      x = 25;
      dir = 4;
    }
    if (y < 50) {
      y = 50;
      dir = 6;
    }

    // Corner checks run after the edge checks and override them when both axes were clamped.
    if ((y >= maxY) && (x >= maxX)) dir = 1;
    if ((y >= maxY) && (x <= 25)) dir = 3;
    if ((y <= 50) && (x <= 25)) dir = 5;
    if ((y <= 50) && (x >= maxX)) dir = 7;

    if (dir != -1) {
      // Arrow colour fades with the larger axis distance; at distance 400 alpha is 255 - 100 = 155
      // before the wave is added, and it never goes below zero.
      int distance = Math.max(Math.abs(targetX - cameraX), 
        Math.abs(targetY - cameraY));
      int alpha = 255 - (distance >> 2);
      if (alpha < 0) {
        alpha = 0;
      }
      int color = blend(16711680, 65280, 
      alpha + wave(0, 60, 20));
      // Input mode 3 hides the target arrow.
      if (Game.inputMode() != 3)
        drawArrowIcon(canvas, x, y, color, dir);
    }
    // State 10 also draws four fixed green arrows at the clamp limits.
    if (Game.screenState() == 10) {
      drawArrowIcon(canvas, 25, super.screenHeight >> 1, 65280, 
        9);
      drawArrowIcon(canvas, maxX, super.screenHeight >> 1, 65280, 
        8);

      drawArrowIcon(canvas, super.screenWidth >> 1, 50, 65280, 
        10);
      drawArrowIcon(canvas, super.screenWidth >> 1, maxY, 65280, 
        11);
    }
  }

  private void drawEffects() {
    super.effects.draw(canvas);
  }

  private void drawMenuAt(int head, int y) {
    // menuItems is rebuilt every frame and may be shorter than before, so an out-of-range
    // selection goes back to the first item.
    if (race.menuIndex > race.menuItems.length - 1) {
      race.menuIndex = 0;
    }
    drawMenu(head, race.menuItems, race.menuIndex, y);
  }

  private void drawPauseMenu() {
    // A zero confirmState gives the full pause list; any other value gives a two-item confirmation
    // under heading 14.
    if (race.confirmState == 0)
    {
      int[] menu = new int[6];
      int i = 0;

      menu[(i++)] = 11;
      // Item 40 is offered only in modes 0, 1 and 3.
      if ((race.mode == 0) || (race.mode == 3) || (race.mode == 1)) {
        menu[(i++)] = 40;
      }
      // Setting items are text ids offset by the current setting: sound adds 1 when off, vibration
      // adds 1 when on, and the control item adds the scheme number.
      menu[(i++)] = (151 + (App.soundOn ? 0 : 1));
      menu[(i++)] = (155 + App.controlScheme);
      menu[(i++)] = (153 + (App.vibrationOn ? 1 : 0));

      menu[(i++)] = 16;
      // The six-slot buffer is trimmed to the items actually added.
      race.menuItems = new int[i];
      System.arraycopy(menu, 0, race.menuItems, 0, i);

      drawMenuAt(79, 55);
    }
    else {
      race.menuItems = new int[2];
      race.menuItems[0] = 3;
      race.menuItems[1] = 2;
      drawMenuAt(14, 55);
    }
  }

  public static int wrappedHeight(Font font, int textId, int width)
  {
    int height = 1;
    Text text = Strings.texts[textId];
    // Height starts at one and grows by bigFont.lineHeight until a measuring pass with a null
    // Graphics reaches length - 1, whichever font was passed.
    for (; font.drawWrapped(null, 0, 0, width, height, text.chars, 0) < text.length() - 1; height += bigFont.lineHeight);
    return height;
  }

  private void drawMenu(int head, int[] options, int selected, int y) {
    // Records the item count on the race.
    race.menuSize = options.length;

    // The panel holds one small line per item plus 20 padding, and the heading's wrapped height
    // plus 4 when a heading is given.
    int h = smallFont.lineHeight * options.length;

    h += 20;

    int width = super.screenWidth - 20 - 10 - 1;
    int headHeight = 0;
    if (head != -1) {
      headHeight = wrappedHeight(bigFont, head, width);
      h += headHeight + 4;
    }
    drawPanel(y, h);
    y += 20;

    if (head != -1) {
      Text text = Strings.texts[head];

      bigFont.align = 1;
      bigFont.drawWrapped(canvas, 15, y, width, headHeight, text.chars, 0);
      y += 4 + headHeight;
    }

    smallFont.align = 1;

    for (int i = 0; i < options.length; i++) {
      if (i == selected) {
        // The selected item is marked with arrow icons on both sides.
        drawArrowIcon(canvas, 30, y, 0, 8);

        drawArrowIcon(canvas, super.screenWidth - 10 - 20, y, 0, 
          9);
      }

      y = smallFont.drawText(canvas, halfWidth, y, options[i]);
    }
  }

  private void drawPanel(int y, int h) {
    // A filled rounded panel inset 10 pixels, then an outline inset 5 more inside it.
    canvas.setColor(6834208);
    canvas.fillRoundRect(10, y, super.screenWidth - 20, h, 20, 20);
    canvas.setColor(11042880);
    canvas.drawRoundRect(15, y + 5, super.screenWidth - 20 - 10 - 1, h - 10 - 1, 
      15, 15);
  }

  private void drawBackground()
  {
    // The background animates only outside phase 9, and by the paused-aware tickDelta.
    if (Race.phase != 9) {
      background.update(tickDelta);
    }
    background.draw(canvas, cameraX, cameraY);
  }

  private void drawShip()
  {
    // The ship is hidden whenever hiddenState holds anything but -1.
    if (race.hiddenState != -1) return;
    int x = toScreen(race.posX << 12);
    int y = toScreen(race.posY << 12);

    // Java keeps the sign of a remainder, so negative angles are lifted into 0..359: -30 becomes
    // 330.
    int facing = race.angle % 360;
    if (facing < 0) facing += 360;
    int dir = race.direction();
    int shipFlipMode = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    if (dir == -1) shipFlipMode = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;

    int lastAnimState = animState;
    // tickDelta is the tick delta given to update. Every whole 100 ticks gathered advances one
    // frame, and the remainder carries over.
    animTicks += tickDelta;
    while (animTicks > 100) {
      animTicks -= 100;
      frameIndex += 1;
    }

    // The hit flash runs from 100 to 300 ticks after hitTime.
    boolean exploding = (race.clock - race.hitTime < 300) && 
      (race.clock - race.hitTime > 100);

    boolean hurt = (exploding) || (race.stunned);
    if (hurt) {
      animState = 6;
      frameIndex = (elapsedTicks / 100 % 2);
      if (!exploding) {
        // Stunned without the flash, health below 819 gives frames 3 and 4, below 1365 gives frame
        // 2, and otherwise frames 0 and 1.
        if (race.health < 819)
          frameIndex += 3;
        else if (race.health < 1365)
          frameIndex = 2;
      }
      else {
        frameIndex = 2;
      }
    } else if ((race.isFalling) || 
      (race.isLanding)) {
      animState = 3;
      frameIndex = (elapsedTicks / 200);
      shipFlipMode = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    }
    else if ((Game.screenState() == 6) || 
      (Game.screenState() == 13) || (
      (Track.activeSwitch == 0) && (race.finishedFor() < 2000) && (
      (Game.screenState() == 2)))) {
      animState = 5;
    } else if ((Track.activeSwitch == 0) && (race.actionAge() > 300))
    {
      animState = 2;
    }
    else if (Game.screenState() == 4) {
      animState = 4;
      frameIndex = (elapsedTicks / 200);
    } else {
      // Running cycles 8 frames every 100 ticks, reversed when facing left; 8 - frame turns 0 into
      // 8, which the modulo below maps back to 0.
      if (animState == 1)
      {
        frameIndex = (elapsedTicks / 100 % 8);
        if (dir == -1) {
          if (race.shipType == 2) shipFlipMode = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
          frameIndex = (8 - frameIndex);
        }
      }
      else
      {
        frameIndex = (facing / 60);
      }

      // Switching between running (1) and standing (0) only happens on a frame that is a multiple
      // of 8; between speeds 30 and 60 the current state is kept.
      if ((race.speed() > 60) && 
        (frameIndex % 8 == 0)) {
        animState = 1;
      } else if ((race.speed() < 30) && 
        (frameIndex % 8 == 0)) {
        animState = 0;
      }
      else if ((animState != 1) && (animState != 0))
        animState = 0;
    }
    // Any state change restarts the sequence at its first frame.
    if (lastAnimState != animState) {
      frameIndex = 0;
    }

    // Eight frames per state: animState 3 with frameIndex 10 gives 2 + 24 = 26.
    int frame = Math.abs(frameIndex % 8) + animState * 8;

    // Ship type 2 standing and facing left is drawn 2 pixels further left.
    if ((race.shipType == 2) && (animState == 0) && 
      (dir == -1)) {
      shipSprite.drawFrameTransformed(canvas, x - 2, y, frame, shipFlipMode);
    }
    else {
      shipSprite.drawFrameTransformed(canvas, x, y, frame, shipFlipMode);
    }

    if (hurt)
    {
      Image img = this.styleSprite.image;
      // While stunned or flashing, the style sprite is replaced by two copies of one 34 by 17
      // region, placed 17 pixels either side of the ship.
      canvas.drawRegion(img, 136, 0, 34, 17, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x - 17, y - 17,
        Graphics.HCENTER | Graphics.VCENTER);
      canvas.drawRegion(img, 136, 0, 34, 17, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x + 17, y - 17,
        Graphics.HCENTER | Graphics.VCENTER);
    }
    else {
      // The style frame steps down by one for every 23 degrees of facing.
      int styleFrame = 16 - facing / 23;
      this.styleSprite.drawFrame(canvas, x, y, styleFrame);
    }
  }

  private void drawLine(int x1, int y1, int x2, int y2, int length, int cellType, boolean selected, int sink)
  {
    // About one cell per 10 pixels, rounded up: length 25 gives 3 steps and, after the increment
    // below, 4 cells including both ends.
    int steps = length / 10;
    if (steps * 10 < length) steps++;
    if (steps <= 0) {
      return;
    }
    // Steps use 12 fractional bits so short lines do not lose their slope.
    int stepX = (x2 - x1 << 12) / steps;
    int stepY = (y2 - y1 << 12) / steps;
    steps++;
    int x = x1 << 12;
    int y = y1 << 12;

    int frame = selected ? cellType : cellType + 7;

    for (int i = 0; i < steps; i++) {
      this.cellSprite.drawFrame(canvas, x >> 12, y >> 12, frame);

      x += stepX;
      y += stepY;
      // A positive sink scales y by FixedMath.ONE + sink through FixedMath.mul at every step,
      // so the offset compounds along the line.
      if (sink > 0) {
        y = FixedMath.mul(y, FixedMath.ONE + sink);
      }
    }
  }

  private static boolean hasFlag(int flags, int mask) {
    // True when any bit of the mask is set; the masks used here are small positive values.
    return (flags & mask) > 0;
  }

  public final void fillChain() {
    // The chain starts at the first type 1 node, or at node 0 when there is none.
    int startedCell = 0;
    int[] markers = Race.nodeTypes();
    for (int i = 0; i < markers.length; i++) {
      if (markers[i] == 1) {
        startedCell = i;
        break;
      }
    }
    int currentCell = startedCell;

    for (int i = 0; i < this.chain.length; i++) {
      this.chain[i] = currentCell;
      // Once nextNode returns -1 the rest of the array stays -1.
      if (currentCell != -1)
        currentCell = race.nextNode(currentCell);
    }
  }

  private void drawLinks()
  {
    int[] markers = Race.nodeTypes();
    WorldPoint[] nodes = Race.nodePositions();

    for (int i = 0; i < markers.length; i++) {
      int tx = toScreen(nodes[i].x);
      int ty = toScreen(nodes[i].y);
      int[] attrs = Race.nodeParams(i);

      switch (markers[i])
      {
      case 2:
        int meta = attrs[2];
        int next;
        if (hasFlag(meta, 8)) {
          int pairId = attrs[2] >> 8;
          for (int j = i + 1; j < markers.length; j++) {
            if ((j == i) || (markers[j] != 2)) {
              continue;
            }
            int[] nextAttrs = Race.nodeParams(j);
            if (nextAttrs[2] >> 8 != pairId) {
              continue;
            }
            int tx2 = toScreen(nodes[j].x);
            int ty2 = toScreen(nodes[j].y);

            Screen.drawShadedLine(canvas, tx - 10, ty, tx2 - 10, ty2, 12632256, 8421504);

            Screen.drawShadedLine(canvas, tx + 10, ty, tx2 + 10, ty2, 12632256, 8421504);

            break;
          }

        }
        else if ((hasFlag(meta, 128)) && 
          ((next = race.nextNode(i)) != -1)) {
          int tx2 = toScreen(nodes[next].x);
          int ty2 = toScreen(nodes[next].y);
          Screen.drawShadedLine(canvas, tx, ty, tx2, ty2, 12632256, 8421504);
        }

        break;
      case 5:
        boolean offChain = true;
        int row;
        for (row = 0; row < this.chain.length; row++) {
          if (this.chain[row] == i) {
            offChain = false;
            break;
          }
        }
        // Type 5 nodes already on the chain are skipped; only the others get a link to
        // their next node.
        if (!offChain) {
          continue;
        }
        row = race.nextNode(i);

        if (row == -1) {
          continue;
        }
        int tx2 = toScreen(nodes[row].x);
        int ty2 = toScreen(nodes[row].y);
        Screen.drawShadedLine(canvas, tx, ty, tx2, ty2, 12632256, 8421504);
      }
    }
  }

  private boolean isVisible(int x, int y, int type, int id)
  {
    int sx = x - cameraX;
    int sy = y - cameraY;
    switch (type) {
    case 2:
      int[] attrs = Race.nodeParams(id);
      // Type 2 nodes are culled only when their fifth parameter is zero, they have never been hit,
      // and they lie more than 50 pixels above or below the view.
      if ((attrs[4] == 0) && (race.nodeHits[id] == 0) && ((sy < -50) || (sy > super.screenHeight + 50))) {
        return false;
      }
      break;
    case 3:
    case 4:
    case 6:
    case 11:
    case 12:
    case 15:
      // These types need both axes within a 50-pixel margin of the screen.
      if ((sx >= -50) && (sy >= -50) && (sx <= super.screenWidth + 50) && (sy <= super.screenHeight + 50)) {
        return true;
      }
      return false;
    case 16:
      // remembered for the off-screen arrow
      targetX = x;
      targetY = y;
    case 18:
      if ((sy >= -50) && (sy <= super.screenHeight + 50)) {
        return true;
      }
      return false;
    default:
      break;
    }
    return true;
  }

  private void drawNodes()
  {
    int[] markers = Race.nodeTypes();
    WorldPoint[] nodes = Race.nodePositions();

    // bob is a vertical offset added to several node sprites.
    int bob = toPixels(waveAt(0, 5, 20, 
      race.time));

    int tx = 0; int ty = 0;

    for (int i = 0; i < markers.length; i++) {
      // tx and ty are computed only for enabled nodes, and isVisible runs only for those.
      boolean visible = Race.nodeEnabled()[i];

      if (visible) {
        tx = toScreen(nodes[i].x);
        ty = toScreen(nodes[i].y);
        visible = isVisible(tx, ty, markers[i], i);
      }
      if (!visible) {
        continue;
      }
      int[] attrs = Race.nodeParams(i);

      switch (markers[i])
      {
      case 2:
        drawSwitch(i, tx, ty, attrs);
        break;
      case 3:
        flagSprite.drawFrame(canvas, tx, ty + bob, elapsedTicks / 200);
        break;
      case 4:
        this.speedIcon.drawFrame(canvas, tx, ty + bob, 
          elapsedTicks / 200); break;
      case 6:
        // Type 6 and 11 nodes show frame 1 only for the active node, when nothing else is locked,
        // during the first 300 ticks after an action.
        if ((i == race.activeNode) && (
          (race.lockedNode == -1) || (race.lockedNode == race.activeNode)) && 
          (race.actionAge() < 300)) {
          lineSprite.drawFrame(canvas, tx, ty, 1);
        } else {
          lineSprite.drawFrame(canvas, tx, ty, 0);
        }
        break;
      case 8:
        drawDashes(tx, ty, attrs);
        break;
      case 11:
        if ((i == race.activeNode) && (
          (race.lockedNode == -1) || (race.lockedNode == race.activeNode)) && 
          (race.actionAge() < 300))
          smallSprite.drawFrame(canvas, tx, ty, 1);
        else {
          smallSprite.drawFrame(canvas, tx, ty, 0);
        }
        break;
      case 12:
        drawHeader(tx, ty, attrs);
        break;
      case 15:
        this.barSprite.drawFrame(canvas, tx, 
          ty, 
          elapsedTicks / 200);
        break;
      case 16:
        drawBars(i, attrs);
        break;
      case 18:
        drawBelt(i, attrs);
        break;
      case 19:
        drawMarkerPair(i, tx, ty);
        break;
      case 20:
        drawSlot(i);
        break;
      case 21:
        // Type 21 draws flavour text chosen by its third parameter, wrapped into a box centred on
        // the node.
        int width = super.screenWidth - 100;
        Text flavor = Strings.texts[249 + attrs[2]];

        Screen.smallFont.drawWrapped(canvas, tx - width / 2, ty + bob, width, 100, flavor.chars, 0);

        break;
      }
    }
  }

  private void drawDashes(int x, int y, int[] attrs)
  {
    int angle = attrs[3];
    int axis = 0;
    int stepX = 0;
    int stepY = 0;
    int sx = x; int sy = y;
    int total = 0;

    // The angle picks one of four directions and the dash frame drawn for it; the count is the
    // extent divided by the frame size, plus one so a final partial dash is drawn.
    if ((angle < 45) || (angle > 315))
    {
      axis = 2;
      total = attrs[0] / dashSprite.frameWidth(axis);
      stepX = dashSprite.frameHeight(axis);
      sy += attrs[1];
    } else if (angle < 135)
    {
      axis = 1;
      total = attrs[1] / dashSprite.frameHeight(axis);
      stepY = dashSprite.frameWidth(axis);
    } else if (angle < 225)
    {
      axis = 3;
      total = attrs[0] / dashSprite.frameWidth(axis);
      stepX = dashSprite.frameHeight(axis);
      sx += attrs[0];
    } else
    {
      axis = 0;
      total = attrs[1] / dashSprite.frameHeight(axis);
      stepY = dashSprite.frameWidth(axis);
      sx += attrs[0];
    }
    total++;
    for (int i = 0; i < total; i++) {
      dashSprite.drawFrame(canvas, sx, sy, axis);

      sx += stepX;
      sy += stepY;
    }
  }

  private void drawSlot(int i)
  {
    // A slot is drawn only for a node that has a next node, as a line between its first two track
    // points.
    int index = race.nextNode(i);
    if (index == -1) {
      return;
    }
    int markerIndex = Track.firstPoint(i);

    WorldPoint one = Track.points[markerIndex];
    WorldPoint two = Track.points[(markerIndex + 1)];

    if ((one == null) || (two == null)) {
      return;
    }
    int x1 = toScreen(one.x);
    int y1 = toScreen(one.y);

    int x2 = toScreen(two.x);
    int y2 = toScreen(two.y);

    Screen.drawShadedLine(canvas, x1, y1, x2, y2, 11184810, 5263440);
  }

  private void drawMarkerPair(int i, int x, int y) {
    int lift = 0;
    // Right after an action on the active node, the top marker is lifted 7 - actionAge / 50
    // pixels: age 100 gives 5, and from age 351 on the value is clamped at zero.
    if ((i == race.activeNode) && (
      (race.lockedNode == -1) || (race.lockedNode == race.activeNode)) && 
      ((lift = 7 - race.actionAge() / 50) < 0)) {
      lift = 0;
    }
    markerSprite.drawFrame(canvas, x, y + 5, 1);
    markerSprite.drawFrame(canvas, x, y - lift, 0);
  }

  private void drawHeader(int x, int y, int[] attrs) {
    int flipMode = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    // attrs[1] chooses the rotation for values 1 to 3; any other value draws attrs[0]
    // untransformed.
    switch (attrs[1])
    {
    case 1:
      flipMode = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
      break;
    case 2:
      flipMode = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
      break;
    case 3:
      flipMode = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
    }

    headerSprite.drawFrameTransformed(canvas, x, y, attrs[0], flipMode);
  }

  private void drawBelt(int i, int[] attrs) {
    int index = Track.firstPoint(i);
    int x1 = toScreen(Track.points[index].x);
    int y1 = toScreen(Track.points[index].y);
    int x2 = toScreen(Track.points[(index + 1)].x);
    // The scroll direction follows the sign of attrs[0].
    int scroll = elapsedTicks * (
      attrs[0] > 0 ? 1 : -1) / 100;
    // Java keeps the sign of a remainder, so a negative shift is lifted into 0..2. With
    // elapsedTicks 500 and attrs[0] positive: scroll 5, shift 1, start frame 1, end frame 7, middle
    // frame 4.
    int shift = -scroll % 3;
    if (shift < 0) shift += 3;
    int start = 2 - shift;
    int end = 6 + start;

    int endWidth = beltSprite.frameWidth(end);

    int x = x1;
    beltSprite.drawFrame(canvas, x, y1, start);

    x += beltSprite.frameWidth(start);

    int middle = start % 3 + 3;
    int middleWidth = beltSprite.frameWidth(middle);

    // Middle pieces tile while a whole end cap still fits before x2; the end cap is then drawn
    // where tiling stopped.
    for (; x < x2 - endWidth; x += middleWidth) beltSprite.drawFrame(canvas, x, y1, middle);
    beltSprite.drawFrame(canvas, x, y1, end);
  }

  private void drawBars(int i, int[] attrs) {
    int n = Track.firstPoint(i);
    int y0 = toScreen(Track.points[n].y);

    int y1 = y0 + 4;
    int w1 = attrs[0];
    int w2 = attrs[1];
    // y0 is reused to hold half of attrs[2], which serves as both the third and fourth run width.
    y0 = attrs[2] >> 1;
    int w3 = y0;
    int w4 = attrs[3];
    int w5 = attrs[4];

    n = Track.points[n].x >> 12;

    // The six runs sit end to end from the node's first point: with widths 32 and 16 and attrs[2]
    // 40, the runs start at n, n+32, n+48, n+68 and n+88.
    int x1 = n + w1;
    int x2 = n + w1 + w2;
    int x3 = n + w1 + w2 + y0;
    int x4 = n + w1 + w2 + y0 + w3;
    int x5 = n + w1 + w2 + y0 + w3 + w4;

    drawChevrons(x2, y1, y0, 2);
    drawChevrons(x1, y1, w2, 1);
    drawChevrons(n, y1, w1, 0);
    drawChevrons(x3, y1, w3, 3);
    drawChevrons(x4, y1, w4, 4);
    drawChevrons(x5, y1, w5, 5);
  }

  private void drawSwitch(int i, int x, int y, int[] attrs) {
    int flags = attrs[2];
    int cellType = -1;
    int sink = 0;
    boolean selected = false;

    int n = Track.firstPoint(i);
    int count = Race.segmentCount(i);

    // A switch with flag 64 starts sinking 1000 ticks after it was switched, gaining 1 for every 4
    // ticks: 1400 ticks after, sink is 100.
    if ((hasFlag(flags, 64)) && 
      (Track.switchTimes[i] != 0) && 
      (race.time - Track.switchTimes[i] > 1000))
    {
      sink = (race.time - Track.switchTimes[i] - 1000) / 4;
    }
    for (int k = 0; k < count; k++) {
      // Cell type and selection are chosen once, on the first segment. Flag 8 takes precedence,
      // then 64, 1, 16, 2 and 128; with none set the type is 2.
      if (cellType == -1) {
        cellType = 2;
        if (hasFlag(flags, 8))
          cellType = 6;
        else if (hasFlag(flags, 64))
          cellType = 5;
        else if (hasFlag(flags, 1))
          cellType = 0;
        else if (hasFlag(flags, 16))
          cellType = 3;
        else if (hasFlag(flags, 2))
          cellType = 4;
        else if (hasFlag(flags, 128)) {
          cellType = 1;
        }
        selected = i == race.selectedTrack;

      }

      int fromX = toScreen(Track.points[n].x);
      int fromY = toScreen(Track.points[n].y);

      int toX = toScreen(Track.points[(n + 1)].x);
      int toY = toScreen(Track.points[(n + 1)].y);

      // The first segment's drawn length is doubled unless the node has exactly two segments.
      int length = toScreen((Race.segmentLength(i, k) << 12) * ((
        (k == 0) && (count != 2)) ? 2 : 1));

      drawLine(fromX, fromY, toX, toY, length, cellType, 
        selected, sink);

      n++;
    }

    // With no segments no cell type was chosen, and the pointer is skipped.
    if (cellType == -1) return;

    // The pointer image is drawn only while the switch is not sinking.
    if (sink == 0) {
      canvas.drawImage(pointerImage, x, y + 4, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  private void drawChevrons(int x, int y, int w, int direction) {
    int startX = toPixels(x);
    int totalLen = toPixels(w);
    // At least two chevrons are drawn, one per 16 pixels of run.
    int maxChevrons = totalLen / 16;
    if (maxChevrons < 2) maxChevrons = 2;

    // Directions 3 to 5 are drawn left to right and mirrored, using frame row 5 - direction, and
    // stop past the right edge of the view. Direction 5 gets one extra chevron.
    if (direction > 2) {
      int count = maxChevrons + 1;
      if (direction == 5) count++;

      int startIndex = 3 - direction + 2;
      for (int i = 0; i < count; i++) {
        int x1 = startX + 16 * i;

        if (x1 > super.screenWidth + cameraX + 8) break;

        int index = startIndex * 3;
        // The first chevron uses the row's third frame, the last its first, and those between the
        // middle one.
        if (i == 0) { index += 2; } else if (i != count - 1) index++;
        chevronSprite.drawFrameTransformed(canvas, x1, y, index, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
      }
    }
    else {
      // Directions 0 to 2 are drawn right to left from the far end and stop past the left edge;
      // direction 0 runs one chevron further, to index -1.
      int bot = 0;
      if (direction == 0) bot--;

      int startIndex = direction * 3;

      for (int i = maxChevrons; i >= bot; i--) {
        int x1 = startX + 16 * i;

        if (x1 < cameraX - 8) break;

        int index = startIndex;
        if (i == maxChevrons) { index += 2; } else if (i != bot) index++;
        chevronSprite.drawFrameTransformed(canvas, x1, y, index, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
      }
    }
  }

  public final void spawnTopEffects() {
    // Two effects of kind 0 are placed 20 units either side of the racer and 30 above it.
    super.effects.spawn(race.posX - 20, race.posY - 30, 0);
    super.effects.spawn(race.posX + 20, race.posY - 30, 0);
  }

  public final void spawnCenterEffect() {
    super.effects.spawn(race.posX - 20, race.posY - 20, 4);
  }

  public final void spawnLeftEffect() {
    int x = race.posX - 17;
    int y = race.posY - 17;

    // A still-active left effect is moved to follow the racer instead of spawning a second one.
    if ((leftEffect == -1) || (!super.effects.active[leftEffect]))
    {
      leftEffect = super.effects.spawn(x, y, 1); } else
    {
      super.effects.moveTo(leftEffect, x, y);
    }
  }

  public final void spawnRightEffect(int x, int y) {
    super.effects.spawn(x, y, 2);
  }

  public final void spawnEffectAt(int x, int y) {
    // The position is offset by half the kind 5 effect size so the effect is centred on x, y.
    int sx = x - (EffectSizes.sizes[5][0] >> 1);
    int sy = y - (EffectSizes.sizes[5][1] >> 1);
    super.effects.spawn(sx, sy, 5);
  }

  public final void spawnBottomEffect() {
    // Unlike the left effect, an active bottom effect is left where it is; a new one is spawned
    // only once the old slot is free.
    if ((bottomEffect == -1) || (!super.effects.active[bottomEffect]))
    {
      bottomEffect = super.effects.spawn(race.posX, race.posY + 17, 3);
    }
  }
}
