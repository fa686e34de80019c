/*
 * An EntityValidationException subtype with no state of its own: each of its three constructors
 * passes its arguments straight to the matching parent constructor, so callers can tell it apart
 * only by type.
 */
package com.elnovio.pl.system.bundle.validation;

import gw.api.validation.EntityValidationException;
import gw.api.validation.IValidationResult;
import gw.api.validation.ValidationExecutionResult;
import gw.api.validation.ValidationResult;
import gw.pl.persistence.core.Key;

import java.util.Arrays;

import typekey.ValidationLevel;

public class DisplayableEntityValidationException extends EntityValidationException
{
  @SuppressWarnings({"UnusedDeclaration"})
  public DisplayableEntityValidationException(Key entityKey, ValidationLevel vl, IValidationResult vr)
  {
    super(entityKey, vl, vr);
  }

  /**
   * The array is wrapped as a fixed-size list view, not copied, before it reaches the parent
   * constructor.
   */
  public DisplayableEntityValidationException(ValidationExecutionResult[]  results)
  {
    super(Arrays.asList(results));
  }

  public DisplayableEntityValidationException(ValidationResult vr, ValidationLevel vl)
  {
    super(vr, vl);
  }
}
