package com.miremex.engine.gui;

import com.miremex.engine.Experiment;

/**
 * Runs an experiment and answers its animation session.
 */
public interface IExperimentHost {

  /** The experiment's class name, max FPS and whether it runs. */
  Object getConfiguration();

  /** The frames made since the last call; with {@code reset}, only the newest one. */
  Object getUpdate(boolean reset);

  /** The number the next frame gets. */
  long getNextFrameNumber();

  /** The hosted experiment. */
  Experiment getExperiment();

  /** Hands a user's action on to the experiment. */
  void executeUserAction(long elementId, String eventName);

  /** Runs a command: {@code run}, {@code pause}, {@code step} or {@code exit}. */
  void executeCommand(String commandType, String params);

  /** Sets how many frames a second are made at most. */
  void setMaxFPS(double maxFPS);
}
