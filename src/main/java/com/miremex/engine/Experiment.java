package com.miremex.engine;

/**
 * A model that is run frame by frame, for example by an {@link com.miremex.engine.gui.ExperimentHost}.
 */
public abstract class Experiment {

  /**
   * Advances the model by one frame.
   *
   * @return what the frame shows
   */
  public abstract Object step();

  /**
   * The model's answer to a user's action on an element of its animation.
   *
   * @param elementId id of the element
   * @param eventName name of the event
   */
  public abstract void onUserAction(long elementId, String eventName);
}
