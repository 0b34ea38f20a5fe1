package com.miremex.example;

import com.miremex.engine.Experiment;
import com.miremex.engine.gui.ExperimentHost;

/**
 * Example model: a ball moving in a box of width 10. A click on it reverses its velocity.
 */
public class BouncingBall extends Experiment {
  private static final double WIDTH = 10;

  private double position;
  private double velocity = 1;

  @Override
  public Object step() {
    position += velocity;
    if (position < 0 || position > WIDTH) {
      velocity = -velocity;
      position = position < 0 ? -position : 2 * WIDTH - position;
    }
    return position;
  }

  @Override
  public void onUserAction(long elementId, String eventName) {
    if ("click".equals(eventName)) {
      velocity = -velocity;
    }
  }

  public static void main(String[] args) {
    new ExperimentHost(new BouncingBall()).launch();
  }
}
