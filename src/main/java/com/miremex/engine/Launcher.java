/*
 * Runs a model class by reflection. The class comes from the first argument, or from LaunchUtils'
 * default class when that argument is missing or is not an Experiment or ExperimentCustom subtype.
 * The rest of the arguments go to that class's static String[] method. A single argument matching
 * a fixed string instead exits with a code chosen from the launch mode. On failure, launcher
 * frames are trimmed from the bottom of every stack trace in the cause chain, and a reflective
 * wrapper is unwrapped before the exception is rethrown. initServer chooses the server setup from
 * the model's type.
 */
package com.miremex.engine;

import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.internal.StringDecoder;
import com.miremex.engine.internal.LaunchUtils;
import com.miremex.engine.internal.ServerBootstrap;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.webserver.StandaloneWebServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs the main method of a model class. When the first argument does not name an experiment class,
 * the default class is put in front of the arguments.
 */
public class Launcher {

  public Launcher() {
  }

  /**
   * An ExperimentHost model gets StandaloneWebServer.init, which only registers a server factory;
   * any other model, including null, starts ServerBootstrap's server. The result is always null.
   */
  public static Object initServer(Object model) {
    if (model instanceof ExperimentHost) {
      StandaloneWebServer.init();
    } else {
      ServerBootstrap.startServer();
    }
    return null;
  }

  public static void main(String[] args) throws Throwable {
    try {
      // Only exactly one argument equal to this string takes this path; the process then exits and
      // never runs a class.
      if (args.length == 1 && new StringDecoder(new long[]{9037473283905731123L, 4441083457318235485L,
              991224657606299508L, 7240128929026844170L}).toString().equals(args[0])) {
        // report the launch mode through the exit code
        switch (LaunchUtils.getLaunchMode()) {
          case 1011:
            System.exit(32);
            break;
          // Launch mode 1011 exits with 32, 1213 with 64, and any other mode with -1.
          case 1213:
            System.exit(64);
            break;
          default:
            System.exit(-1);
        }
        return;
      }

      // Example: for ["foo", "x"] where foo is not an experiment class, both messages print and
      // args becomes ["D", "foo", "x"] for default class D. The unknown name is kept and passed on
      // as D's first argument. With no arguments and no default class, args stays empty, so
      // args[0] below throws ArrayIndexOutOfBoundsException, which reaches the catch and is
      // rethrown.
      if (args.length == 0 || !isExperimentClass(args[0])) {
        String defaultClass = LaunchUtils.getDefaultClass();
        if (args.length > 0) {
          LaunchUtils.printMessage(System.err, String.format(Messages.unknownClassMessage, args[0]));
          if (defaultClass != null) {
            LaunchUtils.printMessage(System.err, String.format(Messages.defaultClassMessage, defaultClass));
          }
        }
        if (defaultClass != null) {
          // shift args by 1
          String[] argsCopy = new String[args.length + 1];
          // Copying to index 1 leaves slot 0 free for the default class while keeping every
          // original argument.
          System.arraycopy(args, 0, argsCopy, 1, args.length);
          argsCopy[0] = defaultClass;
          args = argsCopy;
        }
      }

      Class<?> mainClass = Class.forName(args[0]);

      // create arguments for the main class
      String[] mainClassArgs = new String[args.length - 1];
      // args.length is at least 1 here, because args[0] was just resolved, so the copy length is
      // never negative.
      System.arraycopy(args, 1, mainClassArgs, 0, mainClassArgs.length);

      Method mainMethod = mainClass.getMethod(
              new StringDecoder(new long[]{-1067669137349730915L, 790534547085302010L}).toString(), String[].class);
      // The Class object is passed as the receiver, so the call works only for a static method.
      // Anything the target throws arrives wrapped in InvocationTargetException.
      mainMethod.invoke(mainClass, (Object) mainClassArgs);
    } catch (Throwable t) {
      // strip the launcher's own frames from the stack traces of the exception and its causes
      Throwable th = t;
      // Each throwable in the cause chain is trimmed on its own.
      while (th != null) {
        StackTraceElement[] st = th.getStackTrace();

        if (st.length != 0) {
          // count the frames below the lowest frame of the launched class
          int j = 0;
          // args here may already hold the prepended default class, so frames of the class
          // actually run are matched. j counts bottom frames until the first match. Example: with
          // 10 frames and the lowest frame of that class at index 6, indices 9, 8 and 7 are
          // counted, so j = 3 and frames 0 to 6 are kept.
          while (j < st.length && (args.length == 0 || !args[0].equals(st[st.length - 1 - j].getClassName()))) {
            j++;
          }

          // the launched class is not on the stack: count known frames at the bottom instead
          if (j >= st.length) {
            j = 0;

            // Frames are dropped only if the very bottom frame has this method name. The following
            // frames are counted while their method names match any of the listed strings. If the
            // bottom frame does not match, j stays 0 and the trace is unchanged.
            if (st.length > j && new StringDecoder(new long[]{-2460442615699702778L, 1157056152400401992L})
                    .toString().equals(st[st.length - 1 - j].getMethodName())) {
              j++;
              while (st.length > j && (
                      new StringDecoder(new long[]{-9081344663415448252L, 7407340914703687129L}).toString()
                              .equals(st[st.length - 1 - j].getMethodName()) ||
                              new StringDecoder(new long[]{-7518092466898918789L, -6842607658357435527L,
                                      4580544346842343710L}).toString()
                                      .equals(st[st.length - 1 - j].getMethodName()) ||
                              new StringDecoder(new long[]{-6658077293708181478L, -4106723088935614696L,
                                      6833345968511555604L}).toString()
                                      .equals(st[st.length - 1 - j].getMethodName()) ||
                              new StringDecoder(new long[]{-3953176465501349751L, -4672277649035114868L}).toString()
                                      .equals(st[st.length - 1 - j].getMethodName()) ||
                              new StringDecoder(new long[]{4148754913994445977L, 414610909553797431L,
                                      5286187736400063125L}).toString()
                                      .equals(st[st.length - 1 - j].getMethodName()) ||
                              new StringDecoder(new long[]{-440954231931498996L, -3692808994994987750L,
                                      6428123020720436597L}).toString()
                                      .equals(st[st.length - 1 - j].getMethodName()) ||
                              new StringDecoder(new long[]{-3841517367808033925L, -5677839500139917208L}).toString()
                                      .equals(st[st.length - 1 - j].getMethodName()))) {
                j++;
              }
            }
          }

          // drop the counted frames from the bottom of the stack
          StackTraceElement[] stackElementsFiltered = new StackTraceElement[st.length - j];
          // Keeping the top st.length - j entries retains the innermost frames, where the failure
          // happened.
          System.arraycopy(st, 0, stackElementsFiltered, 0, stackElementsFiltered.length);

          th.setStackTrace(stackElementsFiltered);
        }

        th = th.getCause();
      }

      // Only one level is unwrapped, and only for these two wrapper types, so the model's own
      // exception is thrown with its already trimmed trace.
      if (t.getCause() != null && (t instanceof InvocationTargetException || t instanceof ExceptionInInitializerError)) {
        t = t.getCause();
      }

      throw t;
    }
  }

  /**
   * Class.forName initializes the class, so its static initializers run here. Any Throwable,
   * including ClassNotFoundException or an initializer failure, is logged and gives false, which
   * sends the caller to the default class.
   */
  private static boolean isExperimentClass(String className) {
    try {
      Class<?> expCl = Class.forName(className);
      return (Experiment.class.isAssignableFrom(expCl) || ExperimentCustom.class.isAssignableFrom(expCl));
    } catch (Throwable t) {
      LaunchUtils.logError(t);
    }
    return false;
  }

}
