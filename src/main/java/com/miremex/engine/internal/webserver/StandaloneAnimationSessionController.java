/*
 * Sets up and starts the Spark server for local animation. It fixes the port, installs the Jetty
 * factory and the static-file location, then adds a before-filter on every request, two GET routes
 * and finally the base controller's own startup. The filter rejects clients whose IP is not local
 * with 403, caching the result per IP. When an incoming port is set, it also sends one
 * notification on the first request.
 */
package com.miremex.engine.internal.webserver;

import com.miremex.engine.internal.StringDecoder;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.tiles.TileHandler;
import com.miremex.engine.internal.webserver.config.JettyEmbeddedServerFactory;
import com.miremex.executor.basic.rest.BasicAnimationSessionController;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import spark.Spark;
import spark.embeddedserver.EmbeddedServers;

/**
 * AnimationSessionController for standalone (locally opened) model animation.
 * Requests are accepted only from the local machine. When an incoming port is set, the first request
 * is reported to that port together with the client's user agent.
 */
public class StandaloneAnimationSessionController extends BasicAnimationSessionController<HostAnimationSession, HostSessionManager> {
  private static final int SESSION_TIMEOUT = 2000000000;

  private static final int MAX_SESSIONS = 70;

  /**
   * Static and never evicted, so every instance shares each IP's result for the life of the
   * process.
   */
  private static final ConcurrentHashMap<String, Boolean> localAddressCache = new ConcurrentHashMap<>();

  private int port;
  private int miremexIncomingPort;
  /**
   * compareAndSet lets exactly one request trigger the notification, even when requests arrive at
   * the same time.
   */
  private final AtomicBoolean firstRequest = new AtomicBoolean(true);

  public StandaloneAnimationSessionController(HostSessionManager manager, ObjectMapper objectMapper, int port, int miremexIncomingPort) {
    super("", objectMapper::writeValueAsString, manager, SESSION_TIMEOUT, MAX_SESSIONS);
    this.port = port;
    this.miremexIncomingPort = miremexIncomingPort;
  }

  @Override
  protected void startController() {
    // A port of 0 or less is replaced with a free one; getPort then returns the port actually
    // chosen.
    if (port <= 0) {
      port = SharedUtils.findFreePort();
    }

    EmbeddedServers.add(EmbeddedServers.Identifiers.JETTY, new JettyEmbeddedServerFactory());

    // Port and static-file location are set before any filter or route is mapped, because mapping
    // the first route makes Spark initialize its server.
    Spark.port(port);

    Spark.staticFiles.location(new StringDecoder(new long[]{2704207420499273623L, -7824134151475941422L,
            4089334506879526250L}).toString());

    Spark.before((request, response) -> {
      // check whether the requester is from the local machine
      String ip = request.ip();
      // Getting and then putting is not atomic, so two threads may both compute a new IP's result.
      // Both store the same value.
      Boolean isFromLocalMachine = localAddressCache.get(ip);
      if (isFromLocalMachine == null) {
        isFromLocalMachine = isLocalAddress(ip);
        localAddressCache.put(ip, isFromLocalMachine);
      }

      // on the first request, notify the incoming port from a separate thread
      if (miremexIncomingPort != 0 && firstRequest.compareAndSet(true, false)) {
        // A separate thread keeps the socket connect from delaying the request. Any failure is
        // swallowed, so a missing listener goes unnoticed.
        Thread thread = new Thread(new Runnable() {
          @Override
          public void run() {
            // Connects to the local host's resolved address, not to the loopback address.
            try (Socket socket = new Socket(InetAddress.getLocalHost().getHostAddress(), miremexIncomingPort);
                 PrintWriter printWriter = new PrintWriter(socket.getOutputStream(), true)) {
              String message = new StringDecoder(new long[]{-3264950667611914358L, -9057805946240630398L,
                      8802085922173538821L, 9057767469143012321L}).toString() + request.userAgent();
              printWriter.println(message);
            } catch (Exception ignored) {
            }
          }
        });
        thread.start();
      }

      if (!isFromLocalMachine) {
        String msg = new StringDecoder(new long[]{3228406741079663680L, -6332080911850564120L, 7018698371746996807L,
                -6371669014267844658L, 7448873473757607526L, -8334068380550662177L, 3724303663067002151L,
                3081843490002169020L, 7994926445254341641L, 656255876673923548L, -4776546667877661433L,
                8449367593998329088L, 5534019836701451993L}).toString();
        System.err.println(msg + new StringDecoder(new long[]{-7440280688742315467L, 4029033044929892919L,
                -6922570574887390216L}).toString() + ip);
        // halt stops handling with status 403 and the message as body. The same message is printed
        // to stderr together with the client IP.
        Spark.halt(403, msg);
      }
    });

    Spark.get(new StringDecoder(new long[]{3022176369907658322L, -8725938798694030836L}).toString(),
            (req, res) -> new StringDecoder(new long[]{-1158874521814490139L, 7571718942445249075L}).toString());
    // Tile requests go to the shared TileHandler, which reads provider, x, y and z from this
    // path's parameters.
    Spark.get(new StringDecoder(new long[]{-5510787144175869994L, 7232622648585188927L, -8811908295005048208L,
            -3333280020500886224L, -1739530608893932391L}).toString(), TileHandler.getInstance());

    // The base controller starts after this class's filter and routes are in place.
    super.startController();
  }

  public int getPort() {
    return port;
  }

  private static boolean isLocalAddress(String ip) {
    try {
      InetAddress addr = InetAddress.getByName(ip);
      // Check if the address is a valid special local or loop back
      if (addr.isAnyLocalAddress() || addr.isLoopbackAddress()) {
        return true;
      }

      // Check if the address is defined on any interface
      if (NetworkInterface.getByInetAddress(addr) != null) {
        return true;
      }

      return false;
    } catch (IOException e) {
      // Covers an unresolvable name and interface lookup failures; both count as non-local.
      return false;
    }
  }
}
