package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.graph.GraphValidationException;

import java.util.Collection;

/**
 * Thrown when entities break a rule of the domain graph; the detailed message lists them.
 */
public class EntitiesInViolationException extends GraphValidationException {
  private final Collection<?> _entities;

  public EntitiesInViolationException(String message, Collection<?> entities) {
    super(message);
    _entities = entities;
  }

  @Override
  public String getDetailedMessage() {
    StringBuilder sb = new StringBuilder(getMessage()).append(':');
    for (Object entity : _entities) {
      sb.append("\n  ").append(entity);
    }
    return sb.toString();
  }
}
