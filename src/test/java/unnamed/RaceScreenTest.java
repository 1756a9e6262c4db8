/*
 * Checks what GameScreen draws in each race state by rendering it into a Recorder and matching the
 * logged calls by prefix. The Recorder logs images, regions, lines, rects and triangles as
 * strings, and turns placeholder-font glyphs into '|'-separated text runs. Each test builds a
 * screen with Harness.screen, then sets fields of its Race and static settings such as Race.phase,
 * the App flags and Race.difficulty. It draws through at, which moves the focus and renders three
 * frames. Static settings are put back in finally blocks, and some tests also call update,
 * showBanner or the spawn methods to check timing.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class RaceScreenTest {

  /**
   * Reads a private GameScreen field by reflection, so the camera position and the node chain can
   * be checked without accessors; an unknown name throws NoSuchFieldException.
   */
  private static Object field(GameScreen s, String name) throws Exception
  {
    Field f = GameScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(s);
  }

  /** Puts the camera at focus x, y, that is, the world point x, y at 120, 106 of the screen. */
  private static Recorder at(GameScreen s, int x, int y)
  {
    s.race.focusX = x;
    s.race.focusY = y;
    // Only the third frame's record comes back, so calls made while the camera settles never reach
    // the assertions.
    return Recorder.frame(s);
  }


  @Test
  public void theWorldDrawsEveryNodeTypeOfTheLevel() throws Exception
  {
    GameScreen s = Harness.screen(13);
    s.bannerFinished = true;
    List<String> calls = new ArrayList<String>();
    StringBuilder text = new StringBuilder();
    // One frame shows only part of the level, so nine frames at focus y 100, 250, … 1300 are drawn
    // and their calls and text pooled; an expected call may come from any of them.
    for (int y = 100; y <= 1300; y += 150) {
      Recorder r = at(s, 120, y);
      calls.addAll(r.calls);
      text.append(r.text);
    }
    String[] expected = {
      "region 140x16", "image 9x9 @120,264", // type 2 cells and pointer
      "line 12632256 @30,340", "line 12632256 @50,340", // flag 8 pair, ten pixels either side
      "line 12632256 @120,580", // flag 128, linked to its next node
      "line 12632256 @40,640", // type 5 off the chain, linked
      "region 64x16", "region 80x20", "region 24x12 f0", "region 16x8 f0", // 3, 4, 6, 11
      "region 32x8 f2", "region 32x8 f1", // 8: dashes by angle
      "region 184x13 f0 t0", "region 184x13 f1 t3", "region 184x13 f0 t5", // 12
      "region 96x16", "region 144x18", "region 108x12", "region 104x12", // 15, 16, 18, 19
      "line 11184810 @40,1140", // 20
      "region 1344x24", "region 272x17" }; // the ship and its style sprite
    // Each entry is a prefix, so a frame, transform or position left out of an entry matches any
    // value.
    for (String e : expected) {
      assertTrue(e, Recorder.drew(calls, e));
    }
    assertTrue("21: flavour text", text.indexOf("|text 249") >= 0);
    assertFalse("type 5 on the chain is not linked", Recorder.drew(calls, "line 12632256 @120,140"));
    assertFalse("a disabled node is not drawn", Recorder.drew(calls, "region 64x16 f0 t0 @112,12"));
  }

  @Test
  public void nodesLightOnActionAndSwitchedSegmentsSink() throws Exception
  {
    GameScreen s = Harness.screen(13);
    // Clock 5000 and action time 4900 put the action 100 ticks back, with node 13 as its target,
    // which then draws frame f1.
    s.race.clock = 5000;
    s.race.actionTime = 4900;
    s.race.activeNode = 13;
    assertTrue(at(s, 120, 660).drew("region 24x12 f1"));
    // With node 14 locked, the same action no longer lights node 13.
    s.race.lockedNode = 14;
    assertFalse(at(s, 120, 660).drew("region 24x12 f1"));

    // node 7 has flag 64: 1000 ticks after its switch it sinks and loses its pointer
    s.race.time = 3000;
    // With time 3000, a switch at 2500 is 500 ticks old and the pointer still shows; a switch at
    // 1000 is 2000 ticks old, past the 1000 tick limit.
    Track.switchTimes[7] = 2500;
    assertTrue(at(s, 120, 420).drew("image 9x9 @60,424"));
    Track.switchTimes[7] = 1000;
    assertFalse(at(s, 120, 420).drew("image 9x9 @60,424"));
  }

  @Test
  public void fillChainFollowsTheLinksFromTheFirstTypeOneNode() throws Exception
  {
    GameScreen s = Harness.screen(2);
    int[] rows = (int[]) field(s, "chain");
    // The chain has 16 slots: the linked nodes 0 to 4 in order, and -1 in every unused slot.
    assertArrayEquals(new int[] { 0, 1, 2, 3, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 }, rows);
  }

  @Test
  public void theCameraFollowsTheFocusSmoothedAndFreezesInPause() throws Exception
  {
    GameScreen s = Harness.screen(2);
    // Focus y 106 sits on screen row 106, so the camera rests at 0; a focus of 406 moves the
    // settled position to 300.
    at(s, 120, 106);
    assertEquals(0, field(s, "cameraY"));
    s.race.focusY = 406;
    // Each draw moves the camera only part of the way toward 300, giving 100, 133 and 177.
    int[] expected = { 100, 133, 177 };
    for (int i = 0; i < 3; i++) {
      s.draw(new Recorder());
      assertEquals(expected[i], field(s, "cameraY"));
    }
    // In phase 9 a draw leaves the camera where it was, even with the focus moved to 1000.
    Race.phase = 9;
    s.race.focusY = 1000;
    s.draw(new Recorder());
    assertEquals(177, field(s, "cameraY"));
  }

  @Test
  public void theShipTakesItsAnimationState() throws Exception
  {
    GameScreen s = Harness.screen(2);
    Race race = s.race;
    race.clock = 5000;
    // With the action time equal to the clock and a rightward velocity, the ship draws frame f8
    // untransformed and sets animState 1.
    race.actionTime = 5000;
    race.velX = 100;
    assertTrue(at(s, 120, 106).drew("region 1344x24 f8 t0"));
    assertEquals(1, s.animState);
    race.velX = -100;
    assertTrue("moving left mirrors", at(s, 120, 106).drew("region 1344x24 f8 t2"));
    // Earlier settings stay in force as the checks go on, so the order shows precedence: falling
    // gives 3 even in phase 13, and a stun gives 6 even while falling.
    Race.phase = 4;
    at(s, 120, 106);
    assertEquals(4, s.animState);
    Race.phase = 13;
    at(s, 120, 106);
    assertEquals(5, s.animState);
    race.isFalling = true;
    at(s, 120, 106);
    assertEquals(3, s.animState);
    race.stunned = true;
    assertTrue("stunned: two style regions", at(s, 120, 106).drew("region 272x17 f4 t0 @103,23"));
    assertEquals(6, s.animState);
    race.hiddenState = 0;
    assertFalse(at(s, 120, 106).drew("region 1344x24"));
  }

  @Test
  public void theGhostSitsBetweenTwoPathSamplesInTimeTrial() throws Exception
  {
    GameScreen s = Harness.screen(2);
    Race race = s.race;
    race.mode = 3;
    race.pathX = new int[400];
    race.pathY = new int[400];
    race.pathX[3] = 100;
    race.pathX[4] = 200;
    race.pathY[3] = race.pathY[4] = 300;
    race.pathEnd = 4;
    race.ghostStyle = 1;
    // Play records sample k once elapsed reaches 250 * (k + 1), so sample 3 falls at 1000 and
    // sample 4 at 1250; 1125 is their midpoint, x 150.
    race.elapsed = 1125;
    // half way from sample 3 to sample 4, the 17 pixel frame drawn around 150, 300
    assertTrue(at(s, 120, 106).drew("region 272x17 f11 t0 @142,292"));
    // An elapsed time far past pathEnd holds the ghost on sample 4, so the frame sits 8 pixels up
    // and left of 200, 300.
    race.elapsed = 100000;
    assertTrue("past the end it stays on the last sample", at(s, 120, 106).drew("region 272x17 f8 t0 @192,292"));
    race.ghostStyle = -1;
    assertFalse("a path with no ghost style draws no ghost", at(s, 120, 106).drew("@192,292"));
  }

  @Test
  public void theHudShowsTheTimeBlinkingUnderTenSeconds() throws Exception
  {
    GameScreen s = Harness.screen(2);
    s.bannerFinished = true;
    // 12345 ms shows as 12 seconds and 34 hundredths; the text runs split at the gaps between
    // glyphs, so each number is its own run.
    s.race.timeLeft = 12345;
    assertTrue(at(s, 120, 106).text.toString().contains("|12|34|03|"));
    // Below ten seconds the seconds blink: at 9500 text 249 stands in their place, and at 9700
    // they show as 09.
    s.race.timeLeft = 9500;
    assertTrue(at(s, 120, 106).text.toString().contains("|text 249|50|03|"));
    s.race.timeLeft = 9700;
    assertTrue(at(s, 120, 106).text.toString().contains("|09|70|03|"));
    s.race.timeLeft = 99;
    assertTrue(at(s, 120, 106).text.toString().contains("|00|00|03|"));
    // In mode 3 the HUD shows the elapsed time instead, with three digits of seconds.
    s.race.mode = 3;
    s.race.elapsed = 12345;
    assertTrue(at(s, 120, 106).text.toString().contains("|012|34|"));
  }

  @Test
  public void theHudPointsAtTheOffScreenTargetAndStateTenAddsScrollArrows() throws Exception
  {
    GameScreen s = Harness.screen(2);
    Recorder r = at(s, 120, 106);
    // Outside phase 10 the target arrow is a triangle in a colour other than 65280.
    assertTrue("target arrow", r.drew("triangle "));
    assertFalse(r.drew("triangle 65280"));
    Race.phase = 10;
    // Phase 10 adds exactly four triangles in colour 65280, counted over the whole frame.
    int arrows = 0;
    for (String c : at(s, 120, 106).calls) {
      arrows += c.equals("triangle 65280") ? 1 : 0;
    }
    assertEquals(4, arrows);
    // Control scheme 3 shows the collected count against the total, each padded to three digits;
    // App.controlScheme is static, so it is reset in finally.
    App.controlScheme = 3;
    s.race.collected = 5;
    s.race.itemTotal = 9;
    try {
      assertTrue(at(s, 120, 106).text.indexOf("|005|/|009") >= 0);
    } finally {
      App.controlScheme = 0;
    }
  }

  @Test
  public void theBannerRunsItsTextForFourAndAHalfSeconds() throws Exception
  {
    GameScreen s = Harness.screen(2);
    s.race.startType = 1;
    // The banner starts at the current App.ticks, 10000.
    App.ticks = 10000;
    s.showBanner(51);
    App.ticks = 11000;
    String text = at(s, 120, 106).text.toString();
    assertTrue(text.contains("|text 131|text 51"));
    // At 13000, 3000 ticks in, the lead text 131 is gone but text 51 remains; at 14600, 4600 ticks
    // in and past 4500, the banner is over.
    App.ticks = 13000;
    text = at(s, 120, 106).text.toString();
    assertFalse(text.contains("text 131"));
    assertTrue(text.contains("text 51"));
    App.ticks = 14600;
    assertFalse(at(s, 120, 106).text.toString().contains("text 51"));
    // Showing the same key again starts nothing.
    s.showBanner(51);
    assertFalse("the same key does not restart it", at(s, 120, 106).text.toString().contains("text 51"));
    s.race.mode = 2;
    // Showing another key first lets 51 start again, now led by text 124 in mode 2.
    s.showBanner(52);
    s.showBanner(51);
    assertTrue(at(s, 120, 106).text.toString().contains("|text 124|text 51"));
  }

  @Test
  public void theIntroShowsTheLevelTextTheWholeHintTheAlertAndTheName() throws Exception
  {
    GameScreen s = Harness.screen(1);
    s.race.mode = 2;
    Text saved = Strings.texts[238];
    // The replacement hint is sixteen words ending in zzzz and a NUL; the original is restored in
    // finally because Strings.texts is shared.
    Strings.texts[238] = new Text("aaaa bbbb cccc dddd eeee ffff gggg hhhh iiii jjjj kkkk llll mmmm nnnn oooo zzzz\0".getBytes());
    try {
      Recorder r = at(s, 120, 106);
      String text = r.text.toString();
      assertTrue(text.contains("text 177"));
      assertTrue("the panel grew until the hint fits", text.contains("zzzz"));
      assertTrue(text.contains("text 137"));
      // The 16x16 image is the alert, which StartTest finds as 256 pixels.
      assertTrue(r.drew("image 16x16"));
    } finally {
      Strings.texts[238] = saved;
    }
  }

  @Test
  public void loadingStatesDrawTheLoadingRow() throws Exception
  {
    GameScreen s = Harness.screen(0);
    Recorder r = at(s, 120, 106);
    // rect 0 at 0,0 clears the screen in black, and rect 16777215 is the white loading row.
    assertTrue(r.drew("rect 0 @0,0"));
    assertTrue(r.drew("rect 16777215"));
    // Phase 5 draws the row over the world without the clear; phase 8 clears as phase 0 does.
    Race.phase = 5;
    r = at(s, 120, 106);
    assertFalse("state 5 keeps the world", r.drew("rect 0 @0,0"));
    assertTrue(r.drew("rect 16777215"));
    Race.phase = 8;
    assertTrue(at(s, 120, 106).drew("rect 0 @0,0"));
  }

  @Test
  public void pauseOffersTheSettingsAndTheConfirmMenuAndFreezesTime() throws Exception
  {
    GameScreen s = Harness.screen(9);
    App.soundOn = true;
    App.vibrationOn = true;
    App.controlScheme = 0;
    assertTrue(at(s, 120, 106).text.toString().contains("text 79"));
    // Item ids carry the current setting: Play.choose toggles sound on 151 or 152 and vibration on
    // 153 or 154, and cycles the scheme on 155 to 158. With both off and scheme 2 the items become
    // 152, 153 and 157, and mode 2 also drops item 40.
    assertArrayEquals(new int[] { 11, 40, 151, 155, 154, 16 }, s.race.menuItems);
    App.soundOn = false;
    App.vibrationOn = false;
    App.controlScheme = 2;
    s.race.mode = 2;
    try {
      at(s, 120, 106);
      assertArrayEquals(new int[] { 11, 152, 157, 153, 16 }, s.race.menuItems);
    } finally {
      App.soundOn = true;
      App.vibrationOn = true;
      App.controlScheme = 0;
    }
    // Confirm state 1 swaps the pause menu for the two-item confirm menu.
    s.race.confirmState = 1;
    assertTrue(at(s, 120, 106).text.toString().contains("text 14"));
    assertArrayEquals(new int[] { 3, 2 }, s.race.menuItems);

    // An effect spawned during pause survives a 1000 tick update; after the switch to phase 2 the
    // same update expires it.
    int slot = s.effects.spawn(0, 0, 1);
    s.update(1000);
    assertTrue("frozen", s.effects.active[slot]);
    Race.phase = 2;
    s.update(1000);
    assertFalse(s.effects.active[slot]);
  }

  @Test
  public void resultsRevealTheirRowsAndCountTheTotalUp() throws Exception
  {
    GameScreen s = Harness.screen(6);
    Race race = s.race;
    // Each clock value checks which rows are already shown and which are still hidden; the total
    // of 600 counts up, showing 300 at 3750 and 600 by 5000.
    race.totalScore = 600;
    int[] at = { 700, 800, 1600, 2300, 3750, 5000 };
    String[] shown = { "", "text 87", "text 90", "text 99", "|300", "|600" };
    String[] hidden = { "text 87", "text 90", "text 99", "text 100", "|600", "" };
    for (int i = 0; i < at.length; i++) {
      race.clock = at[i];
      String text = at(s, 120, 106).text.toString();
      assertTrue(at[i] + " shows " + shown[i], text.contains(shown[i]));
      assertTrue(at[i] + " hides " + hidden[i], hidden[i].isEmpty() || !text.contains(hidden[i]));
    }
    // Difficulty 3 leaves out the text 99 row; Race.difficulty is static, so it is reset in
    // finally.
    Race.difficulty = 3;
    try {
      assertFalse(at(s, 120, 106).text.toString().contains("text 99"));
    } finally {
      Race.difficulty = 0;
    }
  }

  @Test
  public void timeTrialResultsShowTargetOverrunAndEachPlayersTime() throws Exception
  {
    GameScreen s = Harness.screen(6);
    s.race.mode = 3;
    // 65000 ms is 1:05.00; the expected line pairs a 1:00.00 value with the +0:05.00 difference,
    // once for this run and once for the stored result.
    s.race.elapsed = 65000;
    Game.results[0][5] = 65000;
    String text = at(s, 120, 106).text.toString();
    assertTrue(text, text.contains("|text 135|1:00.00|+0:05.00|1:05.00|text 137|1:05.00|+0:05.00|text 4"));
    // At 50000 the header becomes text 134, and a stored result of 0 shows dashes instead of
    // times.
    s.race.elapsed = 50000;
    Game.results[0][5] = 0;
    text = at(s, 120, 106).text.toString();
    assertTrue(text, text.contains("|text 134|0:50.00|text 137|-|-|text 4"));
  }

  @Test
  public void endScreensOfferTheirMenus() throws Exception
  {
    GameScreen s = Harness.screen(12);
    // In mode 1 the end menu has three items; mode 3 drops item 163.
    s.race.mode = 1;
    assertTrue(at(s, 120, 106).text.toString().contains("|text 103|text 107"));
    assertArrayEquals(new int[] { 165, 163, 62 }, s.race.menuItems);
    s.race.mode = 3;
    at(s, 120, 106);
    assertArrayEquals(new int[] { 165, 62 }, s.race.menuItems);

    Race.phase = 11;
    s.race.mode = 0;
    assertTrue(at(s, 120, 106).text.toString().contains("|text 59|text 38|text 33"));
    assertArrayEquals(new int[] { 3, 2 }, s.race.menuItems);
    // Difficulty 2 with a new record adds text 35 after text 38.
    Race.difficulty = 2;
    s.race.newRecord = true;
    try {
      assertTrue(at(s, 120, 106).text.toString().contains("|text 38|text 35"));
    } finally {
      Race.difficulty = 0;
    }

    Race.phase = 15;
    s.race.mode = 2;
    // The score from Game.results is zero-padded to six digits; mode 3 leaves out the text 85
    // line.
    Game.results[0][1] = 500;
    String text = at(s, 120, 106).text.toString();
    assertTrue(text, text.contains("|text 85|text 124|text 17|text 124|000500|text 173"));
    s.race.mode = 3;
    assertFalse(at(s, 120, 106).text.toString().contains("text 85"));

    Race.phase = 14;
    s.race.mode = 0;
    assertTrue(at(s, 120, 106).text.toString().contains("text 8"));
    assertArrayEquals(new int[] { 2, 3 }, s.race.menuItems);
    // Result 1 reverses items 2 and 3 and shows text 14 in place of text 8.
    s.race.result = 1;
    assertTrue(at(s, 120, 106).text.toString().contains("text 14"));
    assertArrayEquals(new int[] { 3, 2 }, s.race.menuItems);
  }

  @Test
  public void effectsAtTheShipSpawnMoveAndExpire() throws Exception
  {
    GameScreen s = Harness.screen(2);
    Effects e = s.effects;
    s.race.posX = 100;
    s.race.posY = 200;
    s.spawnTopEffects();
    s.spawnCenterEffect();
    // The five spawns give five active effects: two top, one centre, one right at the given 50,
    // 60, and one at 100, 100 drawn 8 pixels up and left.
    s.spawnRightEffect(50, 60);
    s.spawnEffectAt(100, 100);
    Recorder r = at(s, 100, 200);
    for (String call : new String[] { "f0 t0 @80,170", "f0 t0 @120,170", "f16 t0 @80,180", "f8 t0 @50,60",
      "f20 t0 @92,92" }) {
      assertTrue(call, r.drew("region 384x16 " + call));
    }
    // Left and bottom effects are each spawned twice, but only one of each is active at a time, so
    // the count goes from 5 to 7.
    s.spawnLeftEffect();
    s.race.posX = 150;
    s.spawnLeftEffect();
    s.spawnBottomEffect();
    s.spawnBottomEffect();
    int active = 0;
    for (boolean a : e.active) {
      active += a ? 1 : 0;
    }
    assertEquals("one left and one bottom effect at a time", 7, active);
    r = at(s, 100, 200);
    assertTrue("the left effect moved", r.drew("region 384x16 f4 t0 @133,183"));
    assertTrue(r.drew("region 384x16 f12 t0 @150,217"));
    // After 250 ticks the frames have advanced; after 450 in all, every effect has expired.
    s.update(250);
    assertTrue("they animate", at(s, 100, 200).drew("region 384x16 f6 "));
    s.update(200);
    for (boolean a : e.active) {
      assertFalse(a);
    }
  }
}
