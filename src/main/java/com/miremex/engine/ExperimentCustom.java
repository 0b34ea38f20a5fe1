package com.miremex.engine;

/**
 * An experiment that runs from its own code, without a host.
 */
public abstract class ExperimentCustom {
}
