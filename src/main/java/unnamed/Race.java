package unnamed;

/** One race on a level: the state that the screens draw, and the level's nodes it runs over. */
public final class Race {

  /** The screen state, see Game.screenState(). */
  public static int phase;

  public static int difficulty;

  public static int score;

  public static LevelData levelData;

  /** Per level: two values of the level's own, then the hint text offset or -1. */
  public static int[][] levelInfo;

  private static int[] types;

  private static WorldPoint[] positions;

  private static int[][] params;

  private static int[] links;

  private static boolean[] enabled;

  /** Race modes 0 to 4; mode 3 is the time trial. */
  public int mode;

  /** Ship position, in whole world units. */
  public int posX;

  public int posY;

  /** Ship velocity, in world units per second. */
  public int velX;

  public int velY;

  /** Point the camera follows, in whole world units. */
  public int focusX;

  public int focusY;

  /** Ship heading in degrees. */
  public int angle;

  /** Race clocks in ticks: time and clock run in every state but pause and loading. */
  public int time;

  public int clock;

  public int elapsed;

  public int timeLeft;

  public int finishTime;

  public int actionTime;

  public int lives = 3;

  public int boosts;

  public int collected;

  public int itemCount;

  public int itemScore;

  public int itemTotal;

  public int trickScore;

  public int trickCount;

  public int bonusCount;

  public int totalScore;

  public int progress;

  public int progressMax;

  public int distance;

  public int bestTime;

  public int lapTime;

  public int level;

  public int styleIndex;

  public int shipType;

  /** Style of the ghost of a recorded path, -1 when there is none. */
  public int ghostStyle = -1;

  /** Ghost path: one sample per 250 ticks, pathEnd the last one. */
  public int[] pathX;

  public int[] pathY;

  public int pathEnd;

  public int[] menuItems;

  public int menuIndex;

  public int menuSize;

  public int confirmState;

  public int result;

  public boolean newRecord;

  public int startType;

  public boolean showStartText = true;

  public boolean isFalling;

  public boolean isLanding;

  public boolean stunned;

  /** Ship health in fixed point, 4096 full. */
  public int health = FixedMath.ONE;

  public int hitTime = -1000;

  public int hiddenState = -1;

  public int activeNode = -1;

  public int lockedNode = -1;

  public int selectedTrack = -1;

  public int[] nodeHits;

  public boolean ready;

  /**
   * Loads the level from resource /levelN.txt: whole numbers, # to the end of a line is a comment.
   * First the target time, the time limit, the progress to finish and the levelInfo row (three
   * values); then per node its type, x, y, five params, next node (-1 none), enabled (0 or 1), a
   * point count and that many x y pairs. The ship starts at the first type-1 node.
   */
  public Race(int level)
  {
    this.level = level;
    int[] v = numbers(Resources.read("/level" + level + ".txt"));
    levelData = new LevelData();
    levelData.targetTimes = new int[level + 1];
    levelData.targetTimes[level] = v[0];
    timeLeft = v[1];
    progressMax = v[2];
    levelInfo = new int[level + 1][];
    levelInfo[level] = new int[] { v[3], v[4], v[5] };
    int n = 0;
    int pointCount = 0;
    for (int at = 6; at < v.length; at += 11 + 2 * v[at + 10]) {
      n++;
      pointCount += v[at + 10] + 1;
    }
    types = new int[n];
    positions = new WorldPoint[n];
    params = new int[n][];
    links = new int[n];
    enabled = new boolean[n];
    nodeHits = new int[n];
    Track.switchTimes = new int[n];
    Track.activeSwitch = 0;
    Track.firstPoints = new int[n];
    Track.points = new WorldPoint[pointCount];
    int p = 0;
    int at = 6;
    boolean placed = false;
    for (int i = 0; i < n; i++) {
      types[i] = v[at];
      if ((types[i] == 1) && !placed) {
        posX = focusX = v[at + 1];
        posY = focusY = v[at + 2];
        placed = true;
      }
      positions[i] = new WorldPoint(v[at + 1] << 12, v[at + 2] << 12);
      params[i] = new int[5];
      System.arraycopy(v, at + 3, params[i], 0, 5);
      links[i] = v[at + 8];
      enabled[i] = v[at + 9] != 0;
      Track.firstPoints[i] = p;
      int count = v[at + 10];
      for (int k = 0; k < count; k++) {
        Track.points[p++] = new WorldPoint(v[at + 11 + 2 * k] << 12, v[at + 12 + 2 * k] << 12);
      }
      p++;
      at += 11 + 2 * count;
    }
    ready = true;
  }

  private static int[] numbers(byte[] data)
  {
    int[] out = new int[data.length / 2 + 1];
    int n = 0;
    for (int i = 0; i < data.length; i++) {
      if (data[i] == '#') {
        while ((i < data.length) && (data[i] != 10)) {
          i++;
        }
      } else if ((data[i] == '-') || ((data[i] >= '0') && (data[i] <= '9'))) {
        int sign = data[i] == '-' ? -1 : 1;
        int value = 0;
        for (i += sign < 0 ? 1 : 0; (i < data.length) && (data[i] >= '0') && (data[i] <= '9'); i++) {
          value = value * 10 + data[i] - '0';
        }
        out[n++] = sign * value;
      }
    }
    int[] result = new int[n];
    System.arraycopy(out, 0, result, 0, n);
    return result;
  }

  /** Ticks since the race finished. */
  public int finishedFor()
  {
    return clock - finishTime;
  }

  /** Ticks since the last action. */
  public int actionAge()
  {
    return clock - actionTime;
  }

  /** The ship's speed in world units per second. */
  public int speed()
  {
    return (int) Math.sqrt((double) velX * velX + (double) velY * velY);
  }

  /** -1 while the ship moves left, else 1. */
  public int direction()
  {
    return velX < 0 ? -1 : 1;
  }

  /** The node linked after node i, -1 for none. */
  public int nextNode(int i)
  {
    return links[i];
  }

  /** Which of the level texts belongs to this race. */
  public int levelTextIndex()
  {
    return level;
  }

  public static int[] nodeTypes()
  {
    return types;
  }

  public static WorldPoint[] nodePositions()
  {
    return positions;
  }

  public static int[] nodeParams(int i)
  {
    return params[i];
  }

  public static boolean[] nodeEnabled()
  {
    return enabled;
  }

  /** Segments between the node's points. */
  public static int segmentCount(int i)
  {
    int count = 0;
    for (int p = Track.firstPoints[i]; Track.points[p] != null; p++) {
      count++;
    }
    return Math.max(0, count - 1);
  }

  /** Length of segment k of node i in whole world units. */
  public static int segmentLength(int i, int k)
  {
    WorldPoint a = Track.points[Track.firstPoints[i] + k];
    WorldPoint b = Track.points[Track.firstPoints[i] + k + 1];
    double dx = (b.x - a.x) >> 12;
    double dy = (b.y - a.y) >> 12;
    return (int) Math.sqrt(dx * dx + dy * dy);
  }
}
