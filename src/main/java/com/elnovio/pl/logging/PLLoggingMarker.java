/*
 * Holds fixed SLF4J markers, one for each kind of server event, each built once when the class
 * loads and shared as a constant. The class has only static members and cannot be instantiated.
 */
package com.elnovio.pl.logging;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * The markers the server's log statements carry, so the events of one kind can be picked out of the
 * log by marker name.
 */
public final class PLLoggingMarker {
  public static final Marker BATCH_PROCESS_STARTED = marker("BATCH_PROCESS_STARTED");
  public static final Marker BATCH_PROCESS_COMPLETED = marker("BATCH_PROCESS_COMPLETED");
  public static final Marker CONFIG_SERVICE_STATE = marker("CONFIG_SERVICE_STATE");
  public static final Marker GOSU_SERVLET = marker("GOSU_SERVLET");
  public static final Marker MESSAGE_ACK_RECEIVED = marker("MESSAGE_ACK_RECEIVED");
  public static final Marker MESSAGE_AFTER_SEND = marker("MESSAGE_AFTER_SEND");
  public static final Marker MESSAGE_BEFORE_SEND = marker("MESSAGE_BEFORE_SEND");
  public static final Marker MESSAGE_SEND = marker("MESSAGE_SEND");
  public static final Marker REST_REQUEST = marker("REST_REQUEST");
  public static final Marker WEB_LOGIN = marker("WEB_LOGIN");
  public static final Marker WEB_LOGOUT = marker("WEB_LOGOUT");
  public static final Marker WEB_REQUEST = marker("WEB_REQUEST");
  public static final Marker WEB_SERVICE_OPERATION = marker("WEB_SERVICE_OPERATION");
  public static final Marker WEB_SERVICE_REQUEST = marker("WEB_SERVICE_REQUEST");
  public static final Marker WORK_QUEUE_WORK_ITEM_PROCESSED = marker("WORK_QUEUE_WORK_ITEM_PROCESSED");

  private PLLoggingMarker() {
  }

  /**
   * Public, so callers can also get markers for names beyond the constants. The lookup goes
   * through MarkerFactory, which uses the marker factory of the bound SLF4J implementation.
   */
  public static Marker marker(String name) {
    return MarkerFactory.getMarker(name);
  }
}
