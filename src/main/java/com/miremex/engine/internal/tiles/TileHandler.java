/*
 * Spark route that serves PNG map tiles. It builds a TileRequest from the path, looks the tile up
 * by x, y and zoom in a per-provider MapDB cache, and on a miss loads it from the tile URL, stores
 * it and commits. When loading yields nothing, it answers 404 with an empty body.
 */
package com.miremex.engine.internal.tiles;

import com.miremex.engine.gis.MireMexMapDB;
import com.miremex.engine.gis.TileImageProvider;
import com.miremex.engine.gis.TileURLProviderType;

import org.mapdb.HTreeMap;

import spark.Request;
import spark.Response;
import spark.Route;

public final class TileHandler implements Route {
  private static final int TILE_WIDTH = 3000;
  private static final int TILE_HEIGHT = 3000;

  private static final TileHandler INSTANCE = new TileHandler();

  private TileHandler() {
  }

  public static TileHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public Object handle(Request request, Response response) throws Exception {
    TileRequest tileRequest = new TileRequest(request);
    response.type("image/png");
    int[] tileCoordinates = tileRequest.getTileCoordinates();
    String tileProvider = tileRequest.provider == TileURLProviderType.CUSTOM
            ? tileRequest.getCustomUrl() : tileRequest.provider.getProvider().getSourceName();
    // The cache name is the raw custom URL for CUSTOM providers, so each custom URL gets its own
    // cache; other providers use their source name.
    HTreeMap<int[], byte[]> database = MireMexMapDB.getTileCache(MireMexMapDB.getDatabase(), tileProvider);

    byte[] tileImage = database.get(tileCoordinates);
    if (tileImage != null) {
      return tileImage;
    }

    tileImage = TileImageProvider.loadImage(
            tileRequest.getTileUrl(), TILE_WIDTH, TILE_HEIGHT);

    if (tileImage != null) {
      database.put(tileCoordinates, tileImage);
      // Committing after every put persists each new tile at once, before it is returned.
      MireMexMapDB.getDatabase().commit();
      return tileImage;
    }

    response.status(404);
    return new byte[0];
  }
}
