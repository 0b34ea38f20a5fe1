/*
 * Replacement for the outside executor library's animation session type, which is not available
 * here: only the members this project implements.
 */
package com.miremex.executor.basic.sessions;

import java.io.IOException;

/**
 * One animation session served by a {@code BasicAnimationSessionController}.
 */
public interface BasicAnimationSession {

  /** The session's configuration, serialized. */
  Object getConfiguration();

  /** The frames made since the last call, or only the newest one when {@code reset} is set, serialized. */
  Object getFrames(boolean reset);

  /** The number of the frame that comes next. */
  long getNextFrameNumber();

  /** The resource at the relative URI, or null when there is none. */
  byte[] getResource(String relativeUri) throws IOException;

  /** The directory the session's model resources are read from. */
  String getModelHomeDir();

  /** Stops the session. */
  void onStop();

  /** A user's action on an element of the animation. */
  void onAction(long elementId, String eventName);

  /** A command for the running experiment. */
  void onCommand(String commandType, String params);

  /** A new frame rate limit. */
  void onMaxFPSChanged(double maxFPS);
}
