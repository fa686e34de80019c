/*
 * Code generator for location group configs. After the base type population it merges the
 * parameters of all constructors into one set of names, with a map from name to type. It then has
 * the config write the first-visitable-child source, registers that source on the scope as an
 * anonymous method returning Destination, and stores the method and its sorted parameter names
 * back into the config.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFSymbolScope;

import gw.lang.reflect.LazyType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationGroupConfigCodeGen extends LocationConfigCodeGen {
  private LocationGroupConfig _config;

  public LocationGroupConfigCodeGen(LocationGroupConfig locationGroupConfig) {
    super(locationGroupConfig);
    _config = locationGroupConfig;
  }

  @Override
  public void populateType(PCFSymbolScope scope, boolean includeCodeBlock, List<String> varsToIgnore) {
    super.populateType(scope, includeCodeBlock, varsToIgnore);

    Set<String> paramNamesSet = new HashSet<String>();
    Map<String,String> paramNamesToTypes = new HashMap<String,String>();
    for (ConstructorConfig constructorConfig : _config.getConstructors()) {
      List<Constructor.Parameter> constructorParams;
      // A null constructor config counts as having no parameters.
      if (constructorConfig == null) {
        constructorParams = Collections.emptyList();
      } else {
        constructorParams = constructorConfig.getParameters();
      }
      LazyType[] types = convertParamsToTypes(constructorParams);
      for (int i = 0; i < types.length; i++) {
        // When several constructors share a parameter name, the name appears once and the type
        // from the last constructor is kept.
        paramNamesToTypes.put(constructorParams.get(i).getName(), types[i].getName());
      }
      paramNamesSet.addAll(Arrays.asList(getParamNames(constructorParams)));
    }

    StringBuilder code = new StringBuilder();
    _config.generateFirstVisitableChildDestinationCode(code);
    String[] paramNames = paramNamesSet.toArray(new String[paramNamesSet.size()]);
    // Sorting fixes an order that HashSet iteration does not give. The same array supplies the
    // method's parameters and the names used for argument mapping, so the two line up.
    Arrays.sort(paramNames);
    String[] typeNames = new String[paramNames.length];
    for (int i = 0; i < paramNames.length; i++) {
      String paramName = paramNames[i];
      typeNames[i] = paramNamesToTypes.get(paramName);
    }
    AnonymousMethod firstVisitableChildDestinationMethod = scope.addAnonymousMethod(_config, null, false, code.toString(), paramNames, typeNames, true, new LazyType(Destination.class.getName()));
    firstVisitableChildDestinationMethod.setShouldParticipateInRefactor(false);
    _config.setFirstVisitableChildDestinationMethod(firstVisitableChildDestinationMethod);
    _config.setFirstVisitableChildDestinationMethodParamNames(paramNames);
  }

}
