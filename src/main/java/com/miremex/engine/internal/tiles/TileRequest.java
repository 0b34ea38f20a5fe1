package com.miremex.engine.internal.tiles;

import com.miremex.engine.gis.TileURLProvider;
import com.miremex.engine.gis.TileURLProviderType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import spark.Request;

/**
 * Represents a request for a map tile.
 */
public class TileRequest {
  public final TileURLProviderType provider;
  public final int tileX;
  public final int tileY;
  public final int tileZoom;
  public final String customUrl;

  /**
   * Creates new tile request based on provided http request.
   *
   * @param request http request with the tile provider, x, y and z parameters and the optional url query parameter
   */
  public TileRequest(Request request) {
    provider = TileURLProviderType.valueOf(request.params("tileProvider"));
    tileX = Integer.parseInt(request.params("x"));
    tileY = Integer.parseInt(request.params("y"));
    tileZoom = Integer.parseInt(request.params("z"));
    customUrl = request.queryParams("url");
  }

  /**
   * Gets a raw URL of the requested tile.
   */
  public String getTileUrl() throws UnsupportedEncodingException {
    return provider == TileURLProviderType.CUSTOM
            ? TileURLProvider.applyParameters(URLDecoder.decode(customUrl, StandardCharsets.UTF_8.name()), tileX, tileY, tileZoom)
            : provider.getProvider().getTileURL(tileX, tileY, tileZoom);
  }

  public int[] getTileCoordinates() {
    return new int[]{tileX, tileY, tileZoom};
  }

  public String getCustomUrl() {
    return customUrl;
  }
}
