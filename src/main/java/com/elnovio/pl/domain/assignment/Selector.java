/*
 * Common base for assignment selectors, holding the AssignmentResolver for subclasses and
 * inheriting logging from AbstractLogEnabled.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.util.AbstractLogEnabled;

public abstract class Selector extends AbstractLogEnabled {

  protected AssignmentResolver _resolver;

  public Selector(AssignmentResolver resolver) {
    _resolver = resolver;
  }
}
