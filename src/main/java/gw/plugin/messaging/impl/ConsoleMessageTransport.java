package gw.plugin.messaging.impl;

import com.elnovio.pl.logging.PLLoggingMarker;

import entity.Message;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Key;

import java.util.concurrent.TimeUnit;

import manifold.internal.runtime.Bootstrap;

/**
 * This transport does not do real work, no business actions.
 *
 * Sample transport where the message description is used to simulate various types of failure responses
 * from downstream systems: "Failed" reports a non-retryable error, "Retried" clears the description and
 * reports a retryable error, anything else is acknowledged.
 *
 * This transport may be used to test retry workflows occurring from failures returned from downstream systems.
 */
public class ConsoleMessageTransport extends ConsoleMessageTransportNoAck implements IGosuClassObject {
  static {
    // Initialises the manifold runtime once, when the class loads, before any Gosu type lookup
    // such as getIntrinsicType.
    Bootstrap.init();
  }

  @Override
  public void send(Message message, String transformedPayload) {
    // Only the parent send is timed, so the logged elapsed time leaves out the ack or error
    // reporting below.
    long startTime = System.nanoTime();
    super.send(message, transformedPayload);
    LoggerCategory.MESSAGING_KPI.info(PLLoggingMarker.MESSAGE_SEND, "Message sent {}", LogMessageParams.create()
        .put("messageId", (message == null ? (Key) null : message.getID()).toString())
        .put(ElapsedTime.of(System.nanoTime() - startTime, TimeUnit.NANOSECONDS))
        .put("currentTime", Long.valueOf(System.currentTimeMillis())));
    // The outcome depends on the description. "Failed" is final. "Retried" is cleared first, so
    // the retried send falls through to the ack. Anything else is acknowledged.
    if ("Failed".equals(message == null ? null : message.getDescription())) {
      message.reportNonRetryableError();
    } else if ("Retried".equals(message == null ? null : message.getDescription())) {
      message.setDescription(null);
      message.reportError();
    } else {
      message.reportAck();
    }
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
