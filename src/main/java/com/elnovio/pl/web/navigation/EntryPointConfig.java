/*
 * Holds the settings of an application entry point, namely the location it opens, a failure page,
 * and the authentication and session-clearing flags, and derives the name of the class generated
 * for it. getRefExpressions reports the location reference as the only expression this config
 * refers to.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.util.PCFLocationReference;
import com.elnovio.pl.web.util.PCFTypeReference;

import gw.internal.gosu.parser.StringCache;

import java.util.Collection;
import java.util.Collections;

/**
 * Configuration of an entry point, a predefined initial page of an application.
 */
public class EntryPointConfig extends PCFElementConfig implements OtherFileRefConfig, GeneratesClassCode {

  private PCFLocationReference _location;

  private LocationKey _failurePage;

  private boolean _authenticationRequired;

  private boolean _clearSession;

  /**
   * Name of class for EntryPointConfig.ALL_PAGES_REAL_NAME
   */
  public static final String ALL_PAGES_CLASS_NAME = "allPages";
  /**
   * Real name of EntryPoint
   */
  public static final String ALL_PAGES_REAL_NAME = "*";

  /**
   * Returns the class name in the PCF code package, built from the converted entry point id
   */
  public String getClassName() {
    // Strips the code package and the dot after it from the inherited class name, converts the
    // remaining id and puts the package back in front; for example, package p with class name
    // p.Login gives p.LoginEntryPoint.
    String className = super.getClassName();
    String packageName = PLDependencies.getPCFService().getCodePackage();
    String id = className.substring(packageName.length() + 1);
    return packageName + '.' + convertEntryPointId(id);
  }

  public static String convertEntryPointId(String id) {
    // "*" can't appear in a Java class name, so that entry point becomes allPagesEntryPoint.
    if (ALL_PAGES_REAL_NAME.equals(id)) //"*" entry point
    {
      id = ALL_PAGES_CLASS_NAME;
    }
    return StringCache.get(id + "EntryPoint");
  }


  public boolean isAuthenticationRequired() {
    return _authenticationRequired;
  }

  public boolean isClearSession() {
    return _clearSession;
  }

  public LocationKey getFailurePage() {
    return _failurePage;
  }

  public PCFLocationReference getLocationRef() {
    return _location;
  }

  public IMethodHandle getLocationMethod() {
    return _location.getDestinationExpression();
  }

  public Collection<? extends PCFTypeReference> getRefExpressions() {
    return Collections.singleton(_location);
  }

}
