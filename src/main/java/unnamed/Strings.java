/*
 * Reads the texts resource and counts its newline bytes to size the table, then copies each line
 * into its own Text.
 */
package unnamed;

/** The game's texts by id, one line of resource /texts.txt per id. */
public final class Strings {

  public static Text[] texts;

  public static void load()
  {
    byte[] data = Resources.read("/texts.txt");
    int lines = 0;
    for (int i = 0; i < data.length; i++) {
      if (data[i] == 10) {
        lines++;
      }
    }
    texts = new Text[lines];
    int start = 0;
    for (int id = 0; id < lines; id++) {
      int end = start;
      while (data[end] != 10) {
        end++;
      }
      // One byte longer than the line, so the last byte stays zero and ends the text for Font.
      byte[] chars = new byte[end - start + 1];
      System.arraycopy(data, start, chars, 0, end - start);
      texts[id] = new Text(chars);
      start = end + 1;
    }
  }
}
