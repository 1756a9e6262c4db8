/*
 * Checks the race screen's loading and drawing helpers on screens built by Harness over a headless
 * device. Glyph output is checked in two ways: by reading back pixels of an image, and by the text
 * a Recorder collects, which the expected strings show as each drawn run after a bar.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class DrawingTest {

  @Test
  public void loadFillsEverySpriteAndCachesTheStyleSpritePerStyle() throws Exception
  {
    GameScreen s = Harness.screen(2);
    for (Field f : GameScreen.class.getDeclaredFields()) {
      if ((f.getType() == Sprite.class) || (f.getType() == Image.class) || (f.getType() == Font.class)) {
        f.setAccessible(true);
        assertNotNull(f.getName(), f.get(s));
      }
    }
    assertNotNull(s.effects.sprite);
    // Loading again with another style must give a new strip, and going back to an earlier style
    // must give the very same Sprite object.
    Sprite style0 = s.styleSprite;
    s.race.styleIndex = 2;
    s.load();
    Sprite style2 = s.styleSprite;
    assertNotSame(style0, style2);
    s.race.styleIndex = 0;
    s.load();
    assertSame(style0, s.styleSprite);
    s.race.styleIndex = 2;
    s.load();
    assertSame(style2, s.styleSprite);
  }

  @Test
  public void numbersAreZeroPaddedAndTimesSigned() throws Exception
  {
    GameScreen s = Harness.screen(2);
    Recorder r = new Recorder();
    Font f = Screen.smallFont;
    // Every draw returns the y below its line, here 10 plus lineHeight.
    assertEquals(10 + f.lineHeight, f.drawNumber(r, 0, 10, 7, 3));
    f.drawNumber(r, 0, 0, -42, 0);
    assertEquals(20 + f.lineHeight, s.drawTime(f, r, 0, 20, -65030));
    s.drawTime(f, r, 0, 40, 5000);
    assertEquals(60 + f.lineHeight, s.drawTimeValue(f, r, 0, 60, 125990));
    // -65030 ms gives 1 minute, 65 % 60 = 5 seconds and 6503 % 100 = 3 hundredths; 125990 gives
    // 2:05.99.
    assertEquals("|007|-42|-1:05.03|+0:05.00|2:05.99", r.text.toString());
  }

  @Test
  public void alignmentPlacesTheTextLeftCentredOrRightOfX() throws Exception
  {
    Harness.game();
    Font f = Screen.smallFont;
    // "123" is 26 pixels wide, so centring moves its first lit column left by 13 and right
    // alignment by 26.
    int[] expected = { 100, 100 - 13, 100 - 26 };
    for (int align = 0; align < 3; align++) {
      Image img = Image.createImage(240, 20);
      f.align = align;
      f.drawNumber(img.getGraphics(), 100, 0, 123, 0);
      int[] row = new int[240];
      img.getRGB(row, 0, 240, 0, 0, 240, 1);
      int first = 0;
      while ((row[first] & 0xffffff) != 0xf0f0f0) {
        first++;
      }
      assertEquals("align " + align, expected[align], first);
    }
  }

  @Test
  public void wrappedTextIsMeasuredWithoutGraphicsAndWrappedHeightFitsIt() throws Exception
  {
    Harness.game();
    Font f = Screen.smallFont;
    byte[] t = "aaaa bbbb cccc\0".getBytes();
    // A height under one line fits no line, so the result is start - 1.
    assertEquals(-1, f.drawWrapped(null, 0, 0, 45, f.lineHeight - 1, t, 0));
    // Five glyphs fit in 45 pixels; each break steps back to the space before the cut, so two
    // lines end at index 9.
    assertEquals(9, f.drawWrapped(null, 0, 0, 45, 2 * f.lineHeight, t, 0));
    assertEquals(13, f.drawWrapped(null, 0, 0, 45, 3 * f.lineHeight, t, 0));
    // In 30 pixels only three glyphs fit and "aaaa" has no space to break at, so the line ends at
    // index 2.
    assertEquals("a word longer than the width is cut", 2, f.drawWrapped(null, 0, 0, 30, f.lineHeight, t, 0));
    Recorder r = new Recorder();
    f.align = 0;
    f.drawWrapped(r, 0, 0, 45, 3 * f.lineHeight, t, 5);
    assertEquals("|bbbb|cccc", r.text.toString());

    // Swaps in a text for id 250 and restores it in finally, so later tests still see the loaded
    // one.
    Text saved = Strings.texts[250];
    Strings.texts[250] = new Text(t);
    try {
      // three small lines need 27 pixels; the height grows from 1 in big lines of 12
      assertEquals(37, GameScreen.wrappedHeight(f, 250, 45));
    } finally {
      Strings.texts[250] = saved;
    }
  }

  @Test
  public void blendMixesEachChannelAndClampsTheWeight() throws Exception
  {
    GameScreen s = Harness.screen(2);
    assertEquals(0xff0000, s.blend(0xff0000, 0x00ff00, -5));
    // Red is 255 - 255 * 128 / 255 = 127 and green is 128.
    assertEquals(0x7f8000, s.blend(0xff0000, 0x00ff00, 128));
    assertEquals(0x00ff00, s.blend(0xff0000, 0x00ff00, 300));
    assertEquals(0x102030, s.blend(0x102030, 0x102030, 77));
  }

  @Test
  public void waveSwingsBetweenItsBoundsOverItsPeriod() throws Exception
  {
    GameScreen s = Harness.screen(2);
    // Period 15 gives a 1500-tick cycle; sine 0 yields (10 * 4096 + 4096) / 8192 = 5, and the
    // quarter and three-quarter points give 10 and 0.
    assertEquals(5, s.waveAt(0, 10, 15, 0));
    assertEquals(10, s.waveAt(0, 10, 15, 375));
    assertEquals(0, s.waveAt(0, 10, 15, 1125));
    assertEquals(s.waveAt(0, 10, 15, 375), s.waveAt(0, 10, 15, 1875));
    App.ticks = 375;
    assertEquals(10, s.wave(0, 10, 15));
  }

  @Test
  public void arrowIconsPointTheirWay() throws Exception
  {
    GameScreen s = Harness.screen(2);
    int[][] ways = { { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 },
      { 1, 0 }, { -1, 0 }, { 0, -1 }, { 0, 1 } };
    for (int dir = 0; dir < ways.length; dir++) {
      Image img = Image.createImage(40, 40);
      Graphics g = img.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, 40, 40);
      s.drawArrowIcon(g, 20, 20, 0xffffff, dir);
      // Points 4 ahead and 4 to the side lie outside the narrow tip but inside the wide back.
      int ux = ways[dir][0];
      int uy = ways[dir][1];
      // the tip is narrow, the back is wide
      assertFalse("tip of " + dir, lit(img, 20 + 4 * ux - 4 * uy, 20 + 4 * uy + 4 * ux));
      assertTrue("back of " + dir, lit(img, 20 - 4 * ux - 4 * uy, 20 - 4 * uy + 4 * ux));
      assertTrue("ahead of " + dir, lit(img, 20 + 3 * ux, 20 + 3 * uy));
    }
  }

  /**
   * Alpha is masked off; any colour other than black counts as lit.
   */
  private static boolean lit(Image img, int x, int y)
  {
    int[] px = new int[1];
    img.getRGB(px, 0, 1, x, y, 1, 1);
    return (px[0] & 0xffffff) != 0;
  }
}
