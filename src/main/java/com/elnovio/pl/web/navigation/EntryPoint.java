/*
 * A runtime entry point built from an EntryPointConfig. It is found by URI, with a fallback to the
 * wildcard configuration when the caller allows it, and it resolves the destination to show or,
 * after an error, a failure destination. As a native property provider, it exposes its parameters
 * as read-only properties. Their values are read from the current HTTP request and converted by
 * each EntryPointParameter.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.util.ExceptionUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * API entry point configuration.
 */
public class EntryPoint extends PCFElement<EntryPointConfig> implements PCFNativePropertyProvider
{
  public static final String DEFAULT_ENTRY_POINT_URI = "*";

  public static EntryPoint createEntryPoint(String uri, boolean allowWildcard)
  {
    EntryPoint result = innerGetEntryPoint(uri);
    // The wildcard configuration "*" is tried only when the exact URI has no configuration and
    // allowWildcard is true; otherwise the result stays null.
    if (result == null && allowWildcard)
    {
      result = innerGetEntryPoint(DEFAULT_ENTRY_POINT_URI);
    }
    return result;
  }

  private static EntryPoint innerGetEntryPoint(String uri)
  {
    // Example: "Claim" looks up config "ClaimEntryPoint", and "*" looks up
    // "allPagesEntryPoint". An unknown name gives null rather than an exception.
    String configId = EntryPointConfig.convertEntryPointId(uri);
    EntryPointConfig entryPointConfig = (EntryPointConfig) PLDependencies.getPCFService().getConfigById(configId);
    EntryPoint entryPoint = null;
    if (entryPointConfig != null)
    {
      entryPoint = (EntryPoint) entryPointConfig.generatePCFElements();
      entryPoint.postCreate();
    }
    return entryPoint;
  }

  public EntryPoint(EntryPointConfig config)
  {
    super(config);
  }

  public Destination getDestination() throws Exception
  {
    // The configured location expression is evaluated with this entry point as its context, and
    // the result is cast to Destination.
    Object destination = getConfig().getLocationMethod().invoke(this);
    return (Destination) destination;
  }

  public Destination getFailureDestination(Exception e) {
    assert (e != null);
    LocationKey failurePage = getConfig().getFailurePage();
    // When no failure page is configured, the default error page receives the exception's
    // localized message, its toString text, and its stack trace.
    return (failurePage == null) ?
      PLConstructors.DefaultErrorPage.getDestination(
              e.getLocalizedMessage(),
              e.toString(),
              ExceptionUtil.getStackTrace(e))
        : new PLConstructors.FailurePageConstructor(failurePage).getDestination();
  }

  public String getLocationType()
  {
    return getConfig().getLocationRef().getType().getName();
  }

  public boolean isAuthenticationRequired()
  {
    return getConfig().isAuthenticationRequired();
  }

  public boolean isClearSession()
  {
    return getConfig().isClearSession();
  }

  @Override 
  public String toString()
  {
    return "EntryPoint \"" + getConfig().getLocationRef() + "\"";
  }

  public Object getPropertyValue(String name) {
    WebRequestWrapper requestContext = PLDependencies.getWebController().getRequest();
    HttpServletRequest request = requestContext.getRequest();
    List<EntryPointParameter> params = getChildren(EntryPointParameter.class);
    // Parameters are checked in child order, and every required parameter that comes before the
    // match must be present. For example, asking for the second parameter throws if the first is
    // required and missing from the request. A null request, or no parameter whose location name
    // matches, returns null.
    for (EntryPointParameter param : params) {
      if (request != null) {
        // The lookup uses the URL name, which falls back to the location name when no URL name is
        // configured.
        String paramFromRequest = request.getParameter(param.getUrlParam());
        if (StringUtils.isEmpty(paramFromRequest)) {
          if (!param.isOptional()) {
            throw new RuntimeException(
                "Missing required EntryPointParameter \"" + param.getUrlParam() + "\"");
          }
          continue;
        }
        if (param.getLocationParam().equals(name)) {
          return param.convertRequestParameter(paramFromRequest);
        }
      }
    }
    return null;
  }

  public void setPropertyValue(String property, Object value) {
    // Read-only; values come from the request parameters.
  }

  public PCFElementConfig getLocationConfig()
  {
    // Looks up the target location's own configuration in the PCF service by the location id.
    return PLDependencies.getPCFService().getConfigById(getConfig().getLocationRef().getLocationId());
  }
}
