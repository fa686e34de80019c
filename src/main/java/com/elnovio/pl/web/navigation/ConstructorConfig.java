/*
 * Configuration for a constructor: a signature plus parallel lists of parameter names and types,
 * paired into Parameter objects after deserialization.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.PCFElementConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConstructorConfig extends PCFElementConfig {
  private String _signature;
  /**
   * Empty defaults mean that, if the lists are never assigned, afterDeserialize builds an empty
   * parameter list.
   */
  private List<String> _parameterNames = Collections.<String>emptyList();
  private List<String> _parameterTypes = Collections.<String>emptyList();

  /**
   * Transient, so it is rebuilt instead of stored; getParameters returns null until
   * afterDeserialize has run.
   */
  private transient List<Constructor.Parameter> _parameters;

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();

    _parameters = new ArrayList<Constructor.Parameter>(_parameterNames.size());
    // Pairs entries by index, so names [a, b] with types [x, y] give "a: x" and "b: y"; the types
    // list must be at least as long as the names list.
    for (int i = 0; i < _parameterNames.size(); i++) {
      _parameters.add(new Constructor.Parameter(_parameterNames.get(i), _parameterTypes.get(i)));
    }
  }


  public String getSignature() {
    return _signature;
  }

  public List<String> getParamNames() {
    return _parameterNames;
  }

  public List<Constructor.Parameter> getParameters() {
    return _parameters;
  }
}
