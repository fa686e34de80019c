/*
 * Base class for AJAX request handlers. It accepts only POST requests that carry a non-empty value
 * for the parameter named by the subclass. Requests from users who are not logged in go to the
 * client adaptor's unauthorized handler. All other requests go to the subclass's
 * handleAjaxRequest. A UserDisplayableException thrown there is logged and written back as a JSON
 * error object instead of propagating.
 */
package com.elnovio.pl.web.controller;

import com.google.common.base.Strings;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.adaptor.WebClientAdaptor;

import gw.api.json.JsonObject;

import java.io.IOException;
import java.io.Writer;

import org.json.JSONObject;

public abstract class AjaxWebRequestHandler implements WebRequestHandler, WidgetFinder
{

  /**
   * Marked final so that every subclass keeps the login check and the error-to-JSON conversion,
   * and only supplies handleAjaxRequest.
   */
  @Override
  public final void handleRequest( WebRequestInfo request ) throws IOException
  {
    if( !loggedIn() )
    {
      // The adaptor writes the unauthorized response, so the subclass handler is never reached for
      // such a request.
      WebClientAdaptor.getInstance().handleUnauthorizedAjaxRequest(request);
      return;
    }

    try
    {
      handleAjaxRequest( request );
    }
    catch( UserDisplayableException e )
    {
      // Only UserDisplayableException is caught here; any other runtime exception leaves this
      // method unchanged. The client receives {"displayableError": true, "exceptionText":
      // <localized message>}.
      PLLoggerCategory.UI_RENDER.error("An exception was thrown while rendering AJAX request", e);
      JSONObject response = new JSONObject();
      response.put("displayableError", true );
      response.put("exceptionText", e.getLocalizedMessage());
      writeJsonResponse( request, response );
    }
  }

  @Override
  public boolean shouldHandleRequest( WebRequestInfo request )
  {
    return request.getRequestWrapper().isPost() && !Strings.isNullOrEmpty(request.getRequestWrapper().getParameterValue( ajaxRequestParameterValueKey()));
  }

  protected void writeJsonResponse( WebRequestInfo request, JSONObject responseObject ) throws IOException
  {
    request.getResponse().setContentType( "application/json" );
    Writer writer = request.getResponse().getWriter();
    responseObject.write( writer );
  }

  /**
   * Same as the org.json overload, but serializes through toJsonString() and writes the resulting
   * text directly.
   */
  protected void writeJsonResponse( WebRequestInfo request, JsonObject responseObject ) throws IOException
  {
    request.getResponse().setContentType( "application/json" );
    Writer writer = request.getResponse().getWriter();
    writer.write( responseObject.toJsonString() );
  }

  private boolean loggedIn()
  {
    ServiceToken serviceToken =
      PLDependencies.getCommonDependencies().getServiceToken();
    // A missing service token counts as not logged in, as does a token without an authenticated
    // user.
    return serviceToken != null && serviceToken.isAuthenticatedUser();
  }

  protected abstract void handleAjaxRequest( WebRequestInfo request ) throws IOException;

  protected abstract String ajaxRequestParameterValueKey();

}
