/*
 * Holds the configuration of one entry point: the target location, an optional failure page, the
 * authentication and clear-session flags, and a symbol scope. Verification requires a location and
 * checks the failure page only when one is set. buildEntryPoint turns the configuration into a
 * live EntryPoint. For code generation, the nested generator adds the EntryPointParameterConfig
 * children as variables of the entry point's scope, so generated code can read them directly as
 * properties of the entry point.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.util.PCFLocationReference;
import com.elnovio.pl.web.util.PCFTypeReference;

import gw.lang.GosuShop;
import gw.lang.reflect.LazyType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EntryPointConfig extends PCFElementConfig implements OtherFileRefConfig, GeneratesClassCode
{
  private PCFLocationReference _location;
  private LocationKey _failurePage;
  private boolean _authenticationRequired = true;
  private boolean _clearSession = false;
  public static final String ALL_PAGES_CLASS_NAME = "allPages";
  public static final String ALL_PAGES_REAL_NAME = "*";
  private PCFSymbolScope _scope;
  private LazyType _gosuClass;

  public EntryPointConfig()
  {
  }

  @Override
  public CharSequence getClassName()
  {
    // The name from the superclass goes through convertEntryPointClassName, so a config named
    // Claim gets the class name ClaimEntryPoint.
    CharSequence className = super.getClassName();
    return convertEntryPointClassName(className);
  }

  @Override
  public LazyType getTypeReference()
  {
    // The type is looked up by relative name on the first call and cached, so later calls return
    // the same LazyType.
    if (_gosuClass == null)
    {
      _gosuClass = GosuShop.getTypeFromRelativeName(getGosuClassName(), null);
    }
    return _gosuClass;
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    // A location is required; when it is missing, the verification context records an error
    // against this element.
    if (getLocationRef() == null) {
      context.addError( this, "Missing or bad \"location\" attribute", null );
    }
    LocationKey failurePage = getFailurePage();
    if ( failurePage != null ) {
      failurePage.verify( context, this );
    }
  }

  public static CharSequence convertEntryPointClassName(CharSequence className)
  {
    // The wildcard name is replaced before the suffix is added: "*" becomes allPagesEntryPoint,
    // while "Account" becomes AccountEntryPoint. The result is interned, so equal names share one
    // String instance.
    if (ALL_PAGES_REAL_NAME.equals(className))
    {
      className = ALL_PAGES_CLASS_NAME;
    }
    className = (className + "EntryPoint").intern();
    return className;
  }

  public boolean isAuthenticationRequired()
  {
    return _authenticationRequired;
  }

  public void setAuthenticationRequired(boolean authenticationRequired)
  {
    _authenticationRequired = authenticationRequired;
  }

  public boolean isClearSession()
  {
    return _clearSession;
  }

  public void setClearSession(boolean clearSession)
  {
    _clearSession = clearSession;
  }

  public LocationKey getFailurePage()
  {
    return _failurePage;
  }

  public void setFailurePage(String failurePage) {
    // The raw string is parsed into a LocationKey here, so getFailurePage and verification work
    // with the parsed key, not the text.
    _failurePage = LocationKeys.fromString( failurePage );
  }

  public PCFLocationReference getLocationRef()
  {
    return _location;
  }

  public void setLocation(String locationId)
  {
    // The reference keeps this element and the attribute name "location" along with the id.
    _location = new PCFLocationReference(this, locationId, "location");
  }

  public BaseMethodCall getLocationMethod()
  {
    // Requires setLocation to have been called first; EntryPoint.getDestination invokes the
    // destination expression returned here.
    return _location.getDestinationExpression();
  }

  public EntryPoint buildEntryPoint()
  {
    // Elements are generated first, and postCreate runs on the result before it is returned. These
    // are the same two steps used when an entry point is looked up by URI.
    EntryPoint pcfElement = (EntryPoint) generatePCFElements();
    pcfElement.postCreate();
    return pcfElement;
  }

  public Collection<? extends PCFTypeReference> getRefExpressions()
  {
    return Collections.singleton(_location);
  }

  public CharSequence getPCFSuperClassName()
  {
    return "pcf.api.EntryPoint";
  }

  public PCFClassCodeGeneratorDelegate getCodeGenerator()
  {
    return new EntryPointCodeGenerator();
  }

  public void setScope(PCFSymbolScope scope)
  {
    _scope = scope;
  }

  public PCFSymbolScope getScope()
  {
    return _scope;
  }

  private class EntryPointCodeGenerator extends PCFClassCodeGeneratorDelegate
  {
    @Override
    public void populateType(PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore)
    {
      // If any variables are defined as children of this EntryPoint, they can be accessed from other
      // code as properties of this EntryPoint, without any prefixes or such. So define them as part
      // of the entrypoint's scope.
      List<EntryPointParameterConfig> params =
              EntryPointConfig.this.getChildren(EntryPointParameterConfig.class);
      // Only this config's direct children of type EntryPointParameterConfig are added, and names
      // in varsToIgnore are passed along.
      pcfType.addVariables(EntryPointConfig.this, params, varsToIgnore, true);
    }
  }
}
