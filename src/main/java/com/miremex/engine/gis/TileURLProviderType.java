package com.miremex.engine.gis;

/**
 * The known tile providers; {@link #CUSTOM} has none: its URL comes with the request.
 */
public enum TileURLProviderType {
  OPEN_STREET_MAP(new TileURLProvider("OpenStreetMap", "https://tile.openstreetmap.org/{z}/{x}/{y}.png")),
  CUSTOM(null);

  private final TileURLProvider provider;

  TileURLProviderType(TileURLProvider provider) {
    this.provider = provider;
  }

  public TileURLProvider getProvider() {
    return provider;
  }
}
