/*
 * Runs an Experiment frame by frame on one timer thread at up to maxFPS frames a second, and
 * buffers each frame until getUpdate hands the buffer out and empties it. The commands run, pause,
 * step and exit start and stop the timer, make one frame by hand, or stop the server. The timer
 * thread and the server's callers share the frame buffer, the frame counter and the running
 * handle, so each method that touches them holds the host's lock, and tick takes that lock too.
 */
package com.miremex.engine.gui;

import com.miremex.engine.Experiment;
import com.miremex.engine.Launcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs an experiment locally, frame by frame, and serves it through the registered experiment server.
 */
public class ExperimentHost implements IExperimentHost {
  /**
   * At 25 the timer period is round(1e9 / 25) = 40,000,000 ns, that is 40 ms.
   */
  private static final double DEFAULT_MAX_FPS = 25;

  private final Experiment experiment;
  /**
   * Each entry is a map with "number" and "state". It is guarded by the host's lock, because the
   * timer thread and request threads both use it.
   */
  private final List<Map<String, Object>> frames = new ArrayList<>();
  /**
   * A daemon thread does not keep the JVM alive. With a single thread, ticks never overlap.
   */
  private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
    Thread thread = new Thread(runnable, "experiment-timer");
    thread.setDaemon(true);
    return thread;
  });
  /**
   * Non-null exactly while the timer runs; getConfiguration reports "running" from it, and tick
   * checks it.
   */
  private ScheduledFuture<?> running;
  private IExperimentServer server;
  private long nextFrameNumber;
  private double maxFPS = DEFAULT_MAX_FPS;

  public ExperimentHost(Experiment experiment) {
    this.experiment = experiment;
  }

  /**
   * Starts the server of this host and prints its URL.
   *
   * @return the server's port
   */
  public int launch() {
    // createServer throws IllegalStateException when no factory is registered, so it runs only
    // after Launcher.initServer.
    Launcher.initServer(this);
    server = ExperimentServerSupport.createServer(this);
    int port = server.start();
    System.out.println("Experiment served at http://localhost:" + port + "/uuid/configuration");
    return port;
  }

  @Override
  public synchronized Object getConfiguration() {
    Map<String, Object> configuration = new LinkedHashMap<>();
    configuration.put("experiment", experiment.getClass().getName());
    configuration.put("maxFPS", maxFPS);
    configuration.put("running", running != null);
    return configuration;
  }

  @Override
  public synchronized Object getUpdate(boolean reset) {
    // With reset, only the newest frame is kept: for buffered frames 5, 6 and 7, reset gives [7]
    // and no reset gives all three. The buffer is emptied either way, so the returned list must
    // not be the buffer itself.
    List<Map<String, Object>> update = reset && !frames.isEmpty()
            ? List.of(frames.get(frames.size() - 1)) : new ArrayList<>(frames);
    frames.clear();
    return update;
  }

  @Override
  public synchronized long getNextFrameNumber() {
    return nextFrameNumber;
  }

  @Override
  public Experiment getExperiment() {
    return experiment;
  }

  @Override
  public synchronized void executeUserAction(long elementId, String eventName) {
    experiment.onUserAction(elementId, eventName);
  }

  @Override
  public synchronized void executeCommand(String commandType, String params) {
    // String.valueOf turns a null command into "null", so the switch does not throw
    // NullPointerException and the default case rejects it.
    switch (String.valueOf(commandType)) {
      case "run":
        // A second run while running does nothing, so two timers never run at once.
        if (running == null) {
          schedule();
        }
        break;
      case "pause":
        if (running != null) {
          // cancel(false) does not interrupt a running tick; a tick already waiting for the lock
          // is stopped by the check in tick.
          running.cancel(false);
          running = null;
        }
        break;
      case "step":
        step();
        break;
      case "exit":
        server.stop();
        break;
      default:
        throw new IllegalArgumentException("Unknown command: " + commandType);
    }
  }

  @Override
  public synchronized void setMaxFPS(double maxFPS) {
    this.maxFPS = maxFPS;
    // While running, the new rate takes effect at once; while paused, it is only stored and used
    // by the next run.
    if (running != null) {
      running.cancel(false);
      schedule();
    }
  }

  private void schedule() {
    // The first tick comes without delay; at 200 fps the period is round(1e9 / 200) = 5,000,000
    // ns.
    running = timer.scheduleAtFixedRate(this::tick, 0, Math.round(1e9 / maxFPS), TimeUnit.NANOSECONDS);
  }

  private synchronized void tick() {
    // a tick that waited for the lock while the host was paused makes no frame
    if (running != null) {
      step();
    }
  }

  private void step() {
    Map<String, Object> frame = new LinkedHashMap<>();
    // The number is taken before experiment.step runs, so a step that throws uses up a number
    // without adding a frame.
    frame.put("number", nextFrameNumber++);
    frame.put("state", experiment.step());
    frames.add(frame);
  }
}
