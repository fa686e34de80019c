package com.elnovio.pl.system.integration.messaging.events;

/**
 * The profiler handle a message context carries while the event message rules run; a new one is
 * given to each context the message generator creates.
 */
public class ProfilerWrapper {

  public ProfilerWrapper() {
  }
}
