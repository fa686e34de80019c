/*
 * The runtime form of an entry point parameter, which turns a raw request string into a typed
 * value.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.config.CommonServices;
import gw.lang.reflect.IType;

public class EntryPointParameter extends PCFElement<EntryPointParameterConfig>
{

  public EntryPointParameter(EntryPointParameterConfig config)
  {
    super(config);
  }

  public String getLocationParam()
  {
    return getConfig().getLocationParam();
  }

  public String getUrlParam()
  {
    String urlParam = getConfig().getUrlParam();
    // When no URL name is configured, the location name is also used as the request parameter
    // name.
    return (urlParam == null) ? getLocationParam() : urlParam;
  }

  public IType getType()
  {
    return getConfig().getType();
  }

  public boolean isOptional()
  {
    return getConfig().isOptional();
  }

  public Object convertRequestParameter(String valueAsString) {
    Object converted = null;
    // A configured conversion expression takes precedence; otherwise the coercion manager converts
    // the string to the declared type. If either path returns null, the user sees an error naming
    // the type and the raw value.
    if (getConfig().getConversionExpression() != null) {
      converted = getConfig().getConversionExpression().invoke(this, valueAsString);
    } else {
      converted =  CommonServices.getCoercionManager().convertValue(valueAsString, getType());
    }
    if (converted == null) {
      throw new UserDisplayableException(new DisplayKey("Java.Error.Web.EntryPointParameter"),
          getType().getRelativeName(), valueAsString);
    }
    return converted;
  }
}
