package com.miremex.engine.gis;

import com.miremex.engine.internal.Settings;

import java.io.File;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.HTreeMap;
import org.mapdb.Serializer;

/**
 * The MapDB file database that caches map tiles.
 */
public final class MireMexMapDB {
  private static DB database;

  private MireMexMapDB() {
  }

  /**
   * Opens the database file once (the setting {@code tileCacheFile}, by default in the temp dir) and
   * keeps it open.
   */
  public static synchronized DB getDatabase() {
    if (database == null) {
      String file = Settings.getSetting("tileCacheFile",
              new File(System.getProperty("java.io.tmpdir"), "miremex-tiles.db").getPath());
      database = DBMaker.fileDB(file).transactionEnable().closeOnJvmShutdown().make();
    }
    return database;
  }

  /**
   * The tile cache of that name, keyed by the tile's x, y and zoom (compared by content).
   */
  public static HTreeMap<int[], byte[]> getTileCache(DB db, String name) {
    return db.hashMap(name, Serializer.INT_ARRAY, Serializer.BYTE_ARRAY).createOrOpen();
  }
}
