package unnamed;

/** One text: its characters as bytes, ended by a zero. */
public final class Text {

  public final byte[] chars;

  public Text(byte[] chars)
  {
    this.chars = chars;
  }

  /** The number of characters before the ending zero. */
  public int length()
  {
    return Font.end(chars, 0);
  }
}
