/*
 * Tests Launcher.main with a class that cannot be found. With the system property defaultClass
 * set, it falls back to that class; without it, the ClassNotFoundException is rethrown. A third
 * test checks Launcher.initServer with an object that is not a host. System.err is captured into a
 * buffer for each test, and the property is cleared afterwards.
 */
package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LauncherTest {
  private final ByteArrayOutputStream err = new ByteArrayOutputStream();
  private PrintStream originalErr;

  /** Model class used as the default class. */
  public static class Model extends Experiment {
    @Override
    public Object step() {
      return null;
    }

    @Override
    public void onUserAction(long elementId, String eventName) {
    }
  }

  @BeforeEach
  void captureErr() {
    originalErr = System.err;
    // Autoflush makes every println reach the buffer before the assertions read it.
    System.setErr(new PrintStream(err, true));
  }

  @AfterEach
  void restore() {
    System.setErr(originalErr);
    // Clearing defaultClass keeps the fallback from reaching other tests.
    System.clearProperty("defaultClass");
  }

  @Test
  void unknownClassFallsBackToTheDefaultClass() {
    System.setProperty("defaultClass", Model.class.getName());
    // the main method's name is a hidden string, so the lookup in the default class fails
    NoSuchMethodException e = assertThrows(NoSuchMethodException.class,
            () -> Launcher.main(new String[]{"no.such.Model", "arg"}));
    // The message names a member of Model, which shows the lookup reached the default class.
    assertTrue(e.getMessage().startsWith(Model.class.getName() + "."), e.getMessage());
    // Lines are split at any line break; the checks read the second and third lines.
    String[] lines = err.toString().split("\\R");
    assertEquals("no.such.Model is not an experiment class", lines[1]);
    assertEquals("Starting the default class " + Model.class.getName(), lines[2]);
  }

  @Test
  void unknownClassWithoutDefaultIsRethrown() {
    assertThrows(ClassNotFoundException.class, () -> Launcher.main(new String[]{"no.such.Model"}));
    assertTrue(err.toString().contains("no.such.Model is not an experiment class"));
    // Without defaultClass, no fallback message is printed.
    assertFalse(err.toString().contains("default class"));
  }

  @Test
  void initServerWithoutHostStartsTheServerBootstrap() {
    Launcher.initServer(new Object());
    // An object that is not a host leads to the server bootstrap's message.
    assertTrue(err.toString().contains("No model server"));
  }
}
