/*
 * Connects one IExperimentHost to the animation session interface. The host's configuration and
 * frame updates are serialized to JSON strings with a Jackson ObjectMapper. User actions, commands
 * and FPS changes are passed straight to the host. Resources are read either from the experiment
 * class's class loader or from files under the working directory. Stopping is rejected.
 */
package com.miremex.engine.internal.webserver;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.executor.basic.sessions.BasicAnimationSession;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

class HostAnimationSession implements BasicAnimationSession {
  private final IExperimentHost host;
  private final Path homeDir;
  private final ObjectMapper mapper = new ObjectMapper();

  public HostAnimationSession(IExperimentHost host) {
    this.host = host;
    // "." is turned into an absolute path on each getResource call, so it follows the process
    // working directory.
    this.homeDir = Paths.get(".");
  }

  @Override
  public Object getConfiguration() {
    return ExceptionUtils.uncheck(() -> mapper.writeValueAsString(host.getConfiguration()));
  }

  @Override
  public Object getFrames(boolean reset) {
    // reset is passed unchanged to host.getUpdate before the update is serialized.
    return ExceptionUtils.uncheck(() -> mapper.writeValueAsString(host.getUpdate(reset)));
  }

  @Override
  public long getNextFrameNumber() {
    return host.getNextFrameNumber();
  }

  public byte[] getInternalResource(String relativeUri) throws IOException {
    // A missing resource gives null. try-with-resources closes the stream once it has been read.
    try (InputStream is = host.getExperiment().getClass().getClassLoader().getResourceAsStream(relativeUri)) {
      return is == null ? null : readAllBytes(is);
    }
  }

  @Override
  public byte[] getResource(String relativeUri) throws IOException {
    try {
      // Example: "./jar:file:/img/a.png" is looked up on the class path as "img/a.png".
      if (relativeUri.startsWith("./jar:file:/")) {
        return getInternalResource(relativeUri.substring("./jar:file:/".length()));
      } else {
        Path base = homeDir.toAbsolutePath().normalize();
        Path target = base.resolve(relativeUri).normalize();
        // Paths that normalize outside the base give null. Example: "../x" resolves to the base's
        // parent and fails startsWith.
        if (!target.startsWith(base)) {
          return null;
        }
        return Files.readAllBytes(target);
      }
    } catch (FileNotFoundException | NoSuchFileException e) {
      e.printStackTrace();
      return null;
    }
  }

  private static byte[] readAllBytes(InputStream inputStream) throws IOException {
    final int DEFAULT_BUFFER_SIZE = 8192 * 2;
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    int bytesRead = 0;
    // Reads in 16384-byte chunks until read returns -1. Only the bytes actually read are appended
    // each time.
    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
      byteArrayOutputStream.write(buffer, 0, bytesRead);
    }
    byteArrayOutputStream.flush();
    return byteArrayOutputStream.toByteArray();
  }

  @Override
  public String getModelHomeDir() {
    return ".";
  }

  @Override
  public void onStop() {
    // Always throws; the session cannot be stopped from here.
    throw new UnsupportedOperationException("This operation is not supported when starting model locally");
  }

  @Override
  public void onAction(long elementId, String eventName) {
    host.executeUserAction(elementId, eventName);
  }

  @Override
  public void onCommand(String commandType, String params) {
    host.executeCommand(commandType, params);
  }

  @Override
  public void onMaxFPSChanged(double maxFPS) {
    this.host.setMaxFPS(maxFPS);
  }
}
