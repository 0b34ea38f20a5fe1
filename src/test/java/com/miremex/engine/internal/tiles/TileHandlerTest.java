/*
 * Calls TileHandler directly with hand-made Spark Request and Response objects, using the CUSTOM
 * provider and a file URL pattern. The test checks that a tile is loaded, served again from the
 * cache, and answered 404 when missing. The tile cache file is placed in the temp directory, and a
 * second test checks TileURLProvider.applyParameters.
 */
package com.miremex.engine.internal.tiles;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.gis.TileURLProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import spark.Request;
import spark.Response;

class TileHandlerTest {
  @TempDir
  static Path dir;

  private int status = 200;

  /**
   * Only the status is recorded; the content type is ignored.
   */
  private final Response response = new Response() {
    @Override
    public void type(String contentType) {
    }

    @Override
    public void status(int statusCode) {
      status = statusCode;
    }
  };

  private static Request tileRequest(String url) {
    Map<String, String> params = Map.of("tileProvider", "CUSTOM", "x", "3", "y", "5", "z", "7");
    return new Request() {
      @Override
      public String params(String name) {
        return params.get(name);
      }

      @Override
      public String queryParams(String name) {
        // The URL is given URL-encoded in the query parameter "url"; other query parameters are
        // null.
        return "url".equals(name) ? URLEncoder.encode(url, StandardCharsets.UTF_8) : null;
      }
    };
  }

  @Test
  void loadsCachesAndAnswers404() throws Exception {
    // Set before the database is first opened; MireMexMapDB opens it only once and keeps it open,
    // so a later setting has no effect.
    System.setProperty("tileCacheFile", dir.resolve("tiles.db").toString());
    Path tile = dir.resolve("7-3-5.png");
    // A 4 x 2 image named for z=7, x=3, y=5, matching the pattern {z}-{x}-{y}.
    ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", tile.toFile());
    String url = dir.toUri() + "{z}-{x}-{y}.png";

    byte[] loaded = (byte[]) TileHandler.getInstance().handle(tileRequest(url), response);
    // The image read back has width 4.
    assertEquals(4, ImageIO.read(new ByteArrayInputStream(loaded)).getWidth());

    Files.delete(tile);
    // The file is gone, yet the same bytes come back, so this answer came from the cache.
    assertArrayEquals(loaded, (byte[]) TileHandler.getInstance().handle(tileRequest(url), response));
    assertEquals(200, status);

    // none-{z} becomes none-7.png, which does not exist, so the handler answers 404 with an empty
    // byte array.
    Object missing = TileHandler.getInstance().handle(tileRequest(dir.toUri() + "none-{z}.png"), response);
    assertEquals(404, status);
    assertArrayEquals(new byte[0], (byte[]) missing);
  }

  @Test
  void applyParameters() {
    // Every {x} is replaced, including the one in the query, so s={x} becomes s=3.
    assertEquals("http://localhost/7/3/5.png?s=3",
            TileURLProvider.applyParameters("http://localhost/{z}/{x}/{y}.png?s={x}", 3, 5, 7));
  }
}
