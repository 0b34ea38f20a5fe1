package com.miremex.engine.gis;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads tile images.
 */
public final class TileImageProvider {

  private TileImageProvider() {
  }

  /**
   * Reads the image at the URL and returns it as PNG bytes, scaled down to fit width x height when
   * it is larger.
   *
   * @return the PNG bytes, or null when no image can be read from the URL
   */
  public static byte[] loadImage(String url, int width, int height) {
    try {
      BufferedImage image = ImageIO.read(new URL(url));
      if (image == null) {
        return null;
      }
      if (image.getWidth() > width || image.getHeight() > height) {
        double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
        int scaledWidth = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int scaledHeight = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.drawImage(image, 0, 0, scaledWidth, scaledHeight, null);
        graphics.dispose();
        image = scaled;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(image, "png", out);
      return out.toByteArray();
    } catch (IOException e) {
      return null;
    }
  }
}
