/*
 * Base class for constructor objects tied to a location id. Each subclass exposes exactly one
 * public getDestination method, whose parameter types are read by reflection at construction
 * before the instance registers itself in a shared collection. verify looks for the first of the
 * location's configured constructors whose parameters accept those types and tries to build a
 * Destination with null arguments. If no constructor matches, or building the Destination throws,
 * it reports an error listing the available signatures. createDestination builds a Destination for
 * the location id with the given arguments.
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

public abstract class LocationConstructor {

  /**
   * Parameter types of getDestination, in declaration order, used by verify.
   */
  private IType[] _types;
  private String _location;

  /**
   * Registers this constructor for the given location id. The parameter types used for
   * verification are those of the getDestination method, not of this constructor.
   */
  protected LocationConstructor(String location) {
    // Every instance is added to the shared PLConstructors._allConstructors collection.
    this(location, PLConstructors._allConstructors);
  }

  private LocationConstructor(String location, Collection<LocationConstructor> allConstructors) {
    _location = location;
    // Verification runs before registration, so a subclass with zero or several getDestination
    // methods throws IllegalArgumentException and is never added.
    List<IType> destinationParamTypes = getAndVerifyGetDestinationMethod();
    _types = destinationParamTypes.toArray(new IType[destinationParamTypes.size()]);
    allConstructors.add(this);
  }

  protected Destination createDestination(Object[] objects) {
    return new Destination((LocationConfig) PLDependencies.getPCFService().getConfigById(_location), objects);
  }

  // Checks to make sure there is one and only one getDestination method. Returns the param types
  // of getDestination
  private List<IType> getAndVerifyGetDestinationMethod() {
    Method theMethod = null;
    // getMethods returns public methods, inherited ones included, so overloads of getDestination
    // also count as duplicates.
    Method[] methods = getClass().getMethods();
    for (int i = 0; i < methods.length; i++) {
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

    List<IType> types = new ArrayList<IType>();
    Class[] parameterTypes = theMethod.getParameterTypes();
    for (int i = 0; i < parameterTypes.length; i++) {
      Class parameterType = parameterTypes[i];
      IType type;
      // This is an exact class comparison; any other parameter class, a Destination subclass
      // included, is typed through TypeSystem.get.
      if (parameterType == Destination.class) {
        // Destination parameters are typed by their PCF type name, not by the class.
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
    // Placeholder null arguments, one per parameter type, used only to build a test Destination.
    Object[] fakeArgs = new Object[_types.length];
    for (int i = 0; i < _types.length; i++) {
      fakeArgs[i] = null;
    }
    LocationConfig config = (LocationConfig) PLDependencies.getPCFService().getConfigById(_location);
    try {
      int index = -1;
      // A constructor matches when its arity equals the getDestination arity and every configured
      // parameter type accepts the matching type per TypeUtil; for example, getDestination(String)
      // matches (String) but not (String, int).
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
            // Found a match
            index = constructorsIndex;
            break;
          }
        }
      }
      if (index == -1) {
        addBadContructorError(context, config, args, null);
      } else {
        // The Destination is built with the matched index and null arguments so that any exception
        // it raises is reported as a constructor error below.
        new Destination(config, fakeArgs, index);
      }
    } catch (Exception e) {
      addBadContructorError(context, config, args, e);
    }
  }

  private void addBadContructorError(PCFVerificationContext context,
                                     LocationConfig config,
                                     String args,
                                     Exception e) {
    // Collects every configured constructor signature so the error shows what was expected.
    List<String> constructorsFound = new ArrayList<String>(config.getConstructors().size());
    for (ConstructorConfig constructorConfig : config.getConstructors()) {
      String signature = constructorConfig.getSignature();
      constructorsFound.add(signature);
    }
    context.addError(config, e, new DisplayKey("Java.Web.PCFVerification.Base.IllegalLocationConstructor"), _location + args, constructorsFound);
  }

  public String getLocationId() {
    return _location;
  }
}
