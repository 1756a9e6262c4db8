package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * STAND-IN for the game's play rules, which are not in this code and would outgrow all their
 * callers. It runs the race clocks, moves the ship as the keys steer it, records the ghost path,
 * finishes the race, answers the menus, and lets '#' step through every screen state and '*'
 * through the race modes in place of the game's missing flow and mode choice.
 */
public final class Play {

  /** The screen states in the order '#' steps through them. */
  static final int[] FLOW = new int[] { 0, 1, 2, 4, 10, 13, 9, 6, 12, 11, 14, 15, 5, 8 };

  private Race race;

  private GameScreen screen;

  /** Ship speed in world units per second. */
  private int speed;

  /** Ship position in fixed point. */
  private long shipX;

  private long shipY;

  private int[] recordX = new int[400];

  private int[] recordY = new int[400];

  private int recordEnd = -1;

  /** Takes over a new race, keeping the mode and the last recorded path as its ghost. */
  void start(Race next, GameScreen screen)
  {
    if (race != null) {
      next.mode = race.mode;
      if (recordEnd >= 0) {
        next.pathX = recordX;
        next.pathY = recordY;
        next.pathEnd = recordEnd;
        next.ghostStyle = race.styleIndex;
        recordX = new int[400];
        recordY = new int[400];
      }
    }
    recordEnd = -1;
    race = next;
    this.screen = screen;
    speed = 0;
    race.angle = 90;
    shipX = (long) race.posX << 12;
    shipY = (long) race.posY << 12;
  }

  static boolean racing(int phase)
  {
    return (phase == 2) || (phase == 4) || (phase == 10) || (phase == 13);
  }

  void update(int delta)
  {
    int phase = Race.phase;
    if ((phase == 0) || (phase == 5) || (phase == 8) || (phase == 9)) {
      return;
    }
    race.time += delta;
    race.clock += delta;
    if (!racing(phase)) {
      return;
    }
    race.elapsed += delta;
    if (race.mode != 3) {
      race.timeLeft = Math.max(0, race.timeLeft - delta);
    }
    shipX += ((long) race.velX << 12) * delta / 1000;
    shipY += ((long) race.velY << 12) * delta / 1000;
    race.posX = race.focusX = (int) (shipX >> 12);
    race.posY = race.focusY = (int) (shipY >> 12);
    race.distance += race.speed() * delta;
    race.progress = Math.min(race.progressMax, race.distance / 1000);
    if ((race.elapsed >= 250 * (recordEnd + 2)) && (recordEnd < 399)) {
      recordEnd++;
      recordX[recordEnd] = race.posX;
      recordY[recordEnd] = race.posY;
    }
    if (((race.timeLeft == 0) && (race.mode != 3)) || (race.progress >= race.progressMax)) {
      race.finishTime = race.clock;
      Game.results[0][1] = race.totalScore;
      Game.results[0][5] = race.elapsed;
      Race.phase = 6;
    }
  }

  void key(int keyCode, int action)
  {
    if (keyCode == Canvas.KEY_POUND) {
      int i = 0;
      while ((i < FLOW.length - 1) && (FLOW[i] != Race.phase)) {
        i++;
      }
      Race.phase = FLOW[(i + 1) % FLOW.length];
      if (Race.phase == 2) {
        screen.showBanner(51);
      }
    } else if (keyCode == Canvas.KEY_STAR) {
      race.mode = (race.mode + 1) % 5;
    } else if (racing(Race.phase)) {
      steer(action);
    } else if ((race.menuSize > 0) && ((Race.phase == 9) || ((Race.phase == 6) && (race.mode == 3)) || (Race.phase >= 11))) {
      choose(action);
    }
  }

  private void steer(int action)
  {
    switch (action) {
    case Canvas.UP:
      speed = Math.min(120, speed + 20);
      screen.spawnTopEffects();
      break;
    case Canvas.DOWN:
      speed = Math.max(0, speed - 20);
      screen.spawnBottomEffect();
      break;
    case Canvas.LEFT:
      race.angle -= 15;
      screen.spawnLeftEffect();
      break;
    case Canvas.RIGHT:
      race.angle += 15;
      screen.spawnRightEffect(race.posX, race.posY);
      break;
    case Canvas.FIRE:
      race.actionTime = race.clock;
      race.activeNode = nearestNode();
      screen.spawnCenterEffect();
      break;
    default:
      return;
    }
    int a = race.angle * FixedMath.TWO_PI / 360;
    race.velX = FixedMath.toInt(speed * FixedMath.sin(a + FixedMath.TWO_PI / 4));
    race.velY = FixedMath.toInt(speed * FixedMath.sin(a));
  }

  private int nearestNode()
  {
    WorldPoint[] nodes = Race.nodePositions();
    int best = -1;
    long bestDistance = Long.MAX_VALUE;
    for (int i = 0; i < nodes.length; i++) {
      long dx = (nodes[i].x >> 12) - race.posX;
      long dy = (nodes[i].y >> 12) - race.posY;
      if (dx * dx + dy * dy < bestDistance) {
        bestDistance = dx * dx + dy * dy;
        best = i;
      }
    }
    return best;
  }

  private void choose(int action)
  {
    if (action == Canvas.UP) {
      race.menuIndex = (race.menuIndex + race.menuSize - 1) % race.menuSize;
    } else if (action == Canvas.DOWN) {
      race.menuIndex = (race.menuIndex + 1) % race.menuSize;
    } else if (action == Canvas.FIRE) {
      int item = race.menuItems[race.menuIndex];
      if ((item == 151) || (item == 152)) {
        App.soundOn = !App.soundOn;
      } else if ((item == 153) || (item == 154)) {
        App.vibrationOn = !App.vibrationOn;
      } else if ((item >= 155) && (item <= 158)) {
        App.controlScheme = (App.controlScheme + 1) % 4;
      } else if (item == 16) {
        race.confirmState = 1;
      } else if (item == 2) {
        race.confirmState = 0;
      } else if (item == 11) {
        Race.phase = 2;
      }
    }
  }

  /** A press on the screen marks that point of the world, seen from the race's focus. */
  void pointer(int x, int y)
  {
    if (racing(Race.phase)) {
      screen.spawnEffectAt(x + race.focusX - screen.screenWidth / 2, y + race.focusY - screen.screenHeight / 3);
    }
  }
}
