package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EventGenerating;

/**
 * Writable counterpart of the {@link EventGenerating} interface: provides the ability to set
 * whether this entity is ignored for events.
 */
public interface WritableEventGenerating extends EventGenerating {

  /**
   * @see WritableEventGenerating
   */
  public void setIgnoreForEvents(boolean ignoreForEvents);
}
