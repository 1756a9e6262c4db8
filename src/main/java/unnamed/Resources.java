package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/** Finds the game's images and sprites by their resource id: resource /ID.png. */
public final class Resources {

  public static final Resources loader = new Resources();

  public static boolean tipsEnabled = true;

  public Image loadImage(long id)
  {
    try {
      return Image.createImage("/" + id + ".png");
    } catch (IOException e) {
      throw new RuntimeException("resource " + id + ": " + e);
    }
  }

  /** A sprite resource is one row of square frames, as high as the image. */
  public Sprite loadSprite(long id)
  {
    Image img = loadImage(id);
    Sprite sprite = new Sprite();
    sprite.setStrip(img, Math.max(1, img.getWidth() / img.getHeight()));
    return sprite;
  }

  /** The bytes of a resource of this suite. */
  public static byte[] read(String name)
  {
    InputStream in = Resources.class.getResourceAsStream(name);
    if (in == null) {
      throw new RuntimeException("no resource " + name);
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      for (int n; (n = in.read(buf)) > 0;) {
        out.write(buf, 0, n);
      }
      in.close();
      return out.toByteArray();
    } catch (IOException e) {
      throw new RuntimeException(name + ": " + e);
    }
  }
}
