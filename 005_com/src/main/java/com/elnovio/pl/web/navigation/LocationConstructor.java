/*
 * Binds a location id to the typed signature of a subclass's single public getDestination method
 * and checks that signature against that location's configured constructors. When it is
 * constructed, the object reads the parameter types by reflection, turns them into type-system
 * types and registers itself in the shared PLConstructors collection. verify looks for the first
 * constructor config whose parameters accept those types in order, then tries building a
 * Destination with null arguments; a failed match or any exception becomes a verification error
 * that lists every configured signature.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFVerificationContext;

import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class LocationConstructor {
  private IType[] _types;
  private String _location;

  protected LocationConstructor(String location) {
    this(location, PLConstructors._allConstructors);
  }

  private LocationConstructor(String location, Collection<LocationConstructor> allConstructors) {
    _location = location;
    // Reflection runs before registration, so a subclass with zero or several getDestination
    // methods throws and is never added to the shared collection.
    List<IType> types = getAndVerifyGetDestinationMethod();
    _types = types.toArray(new IType[types.size()]);
    allConstructors.add(this);
  }

  protected Destination createDestination(Object[] objects) {
    // The config is looked up again by id on every call rather than cached.
    return new Destination((LocationConfig) PLDependencies.getPCFService().getConfigById(_location), objects);
  }

  private List<IType> getAndVerifyGetDestinationMethod() {
    Method theMethod = null;
    // Find the getDestination method
    Method[] methods = getClass().getMethods();
    for (int i = 0, methodsLength = methods.length; i < methodsLength; i++) {
      Method method = methods[i];
      if (method.getName().equals("getDestination")) {
        if (theMethod != null) {
          throw new IllegalArgumentException("Only one getDestination method is allowed on a LocationConstructor");
        }
        theMethod = method;
      }
    }
    if (theMethod == null) {
      throw new IllegalArgumentException("Could not find a method named getDestination");
    }

    // Load the destination parameter types
    List<IType> types = new ArrayList<IType>();
    Class[] parameterTypes = theMethod.getParameterTypes();
    for (int i = 0; i < parameterTypes.length; i++) {
      Class parameterType = parameterTypes[i];
      IType type;
      if (parameterType == Destination.class) { // the getDestination method can take zero or more Destinations
        type = TypeSystem.getByFullName("pcf.api.Destination");
      } else {
        type = TypeSystem.get(parameterType);
      }
      types.add(type);
    }
    return types;
  }

  public void verify(PCFVerificationContext context) {
    String args = "(" + Arrays.asList(_types) + ")";
    Object[] fakeArgs = new Object[_types.length];
    for (int i = 0; i < _types.length; i++) {
      fakeArgs[i] = null;
    }
    LocationConfig config = (LocationConfig) PLDependencies.getPCFService().getConfigById(_location);
    try {
      int index = -1;
      // Takes the first constructor whose parameter count matches and whose every declared type is
      // assignable from the matching getDestination type. For example, with getDestination(String,
      // Destination) and constructors (String) and (String, Destination), the first is skipped on
      // count and index becomes 1.
      for (int constructorsIndex = 0; constructorsIndex < config.getConstructors().size(); constructorsIndex++) {
        ConstructorConfig constructorConfig = config.getConstructors().get(constructorsIndex);
        List<Constructor.Parameter> params = constructorConfig.getParameters();
        if (_types.length == params.size()) {
          boolean foundBadTypes = false;
          for (int i = 0; i < _types.length; i++) {
            if (!TypeUtil.isNominallyOrStructurallyAssignable(PebblesIntrinsicTypeReference.getType(params.get(i).getTypeName()), _types[i])) {
              foundBadTypes = true;
              break;
            }
          }
          if (!foundBadTypes) {
            index = constructorsIndex;
            break;
          }
        }
      }
      if (index == -1) {
        addBadContructorError(context, config, args, null);
      } else {
        // Builds a throwaway Destination with all-null arguments so that problems in building it
        // for the chosen constructor reach the catch block below.
        new Destination(config, fakeArgs, index);
      }
    } catch (Exception e) {
      addBadContructorError(context, config, args, e);
    }
  }

  private void addBadContructorError(PCFVerificationContext context, LocationConfig config, String args, Exception e) {
    List<String> constructorsFound = new ArrayList<String>(config.getConstructors().size());
    for (ConstructorConfig  constructorConfig : config.getConstructors()) {
      String signature = constructorConfig.getSignature();
      constructorsFound.add(signature);
    }
    context.addError(config, e, new DisplayKey("Java.Web.PCFVerification.Base.IllegalLocationConstructor"), _location + args, constructorsFound);
  }

  public String getLocationId() {
    return _location;
  }
}
