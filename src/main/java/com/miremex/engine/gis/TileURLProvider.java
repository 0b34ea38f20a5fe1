package com.miremex.engine.gis;

/**
 * A source of map tiles: its name and the pattern of its tile URLs, with {@code {x}}, {@code {y}}
 * and {@code {z}} standing for the tile's coordinates and zoom.
 */
public class TileURLProvider {
  private final String sourceName;
  private final String urlPattern;

  public TileURLProvider(String sourceName, String urlPattern) {
    this.sourceName = sourceName;
    this.urlPattern = urlPattern;
  }

  public String getSourceName() {
    return sourceName;
  }

  /**
   * The URL of the tile at x, y and zoom z.
   */
  public String getTileURL(int x, int y, int z) {
    return applyParameters(urlPattern, x, y, z);
  }

  /**
   * Puts the numbers in place of {@code {x}}, {@code {y}} and {@code {z}} in the pattern.
   */
  public static String applyParameters(String pattern, int x, int y, int z) {
    return pattern.replace("{x}", Integer.toString(x))
            .replace("{y}", Integer.toString(y))
            .replace("{z}", Integer.toString(z));
  }
}
