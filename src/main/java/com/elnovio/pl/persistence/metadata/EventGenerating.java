/*
 * Lets a metadata element report whether it is ignored for events.
 */
package com.elnovio.pl.persistence.metadata;

public interface EventGenerating {
  boolean isIgnoreForEvents();
}
