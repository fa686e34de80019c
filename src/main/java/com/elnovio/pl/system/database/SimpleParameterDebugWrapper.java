package com.elnovio.pl.system.database;

import java.util.List;

/**
 * A debug wrapper that just calls toString() on the parameter list.
 */
public class SimpleParameterDebugWrapper extends ParameterDebugWrapper {

  private List _params;

  public SimpleParameterDebugWrapper(List params) {
    _params = params;
  }

  @Override
  public String toString() {
    // Formatting is deferred until logging calls toString. The list is held by reference, so later
    // changes to it show up.
    return _params.toString();
  }

}
