package com.elnovio.commons.metadata.schema.dm2;

import java.util.List;

/**
 * Node that collects validation errors as plain messages.
 */
public interface IEntityValidatableNode
{
  /**
   * Appends one message to the list returned by getValidationErrors.
   */
  abstract void addError( String error );

  abstract List<String> getValidationErrors();
}
