/*
 * Internal view of the destination manager: the ids of running destinations and a cleanup hook.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import java.util.Collection;

public interface DestinationManagerInternal {
  public Collection<Integer> getRunningDestinationIds();
  public void cleanup();
}
