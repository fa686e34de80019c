package com.elnovio.pl.web.controller.request;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

public interface WebRequestWrapper {
  /**
   * Request attribute key under which the factory caches the one wrapper built for a request.
   */
  public static final String REQUEST_WRAPPER_ATTRIB = WebRequestWrapper.class.getCanonicalName();

  public HttpServletRequest getRequest();

  // Get the web request parameter value for the passed parameter name.
  public String getParameterValue(String parameterName);

  // Get the web request parameter value(s).
  public List<String> getAllParameterValues(String parameterName);

  // Get any file items related to the web request
  public Collection<FileItem> getFileItems();

  public void freeTemporaryResources();

  public boolean inSmokeTest();

  public String getSmokeTestJustStarted();

  public void setSmokeTestJustStarted(String paramString);

  public Object getAttribute(String key);

  public void setAttribute(String key, Object value);

  /**
   * The method name is compared ignoring case, so "post" also counts as POST.
   */
  default public boolean isPost() {
    return getRequest().getMethod().equalsIgnoreCase("POST");
  }
}
