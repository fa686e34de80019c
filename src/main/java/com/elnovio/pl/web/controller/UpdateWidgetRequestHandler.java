/*
 * Base handler for AJAX requests that update one widget from JSON. It reads the widget id and the
 * JSON from request parameters whose names subclasses supply, and it parses the JSON. It then
 * fetches the widget through geUpdateWidget and, if shouldProcessUpdate allows, writes the
 * widget's update result as the JSON response.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.widget.UpdateWidgetInterface;

import gw.api.json.JsonObject;
import gw.api.json.JsonParseException;

import java.io.IOException;

public abstract class UpdateWidgetRequestHandler<T extends UpdateWidgetInterface> extends AjaxWebRequestHandler
{
  protected abstract String getWidgetIdParam();

  protected abstract String getJsonParam();

  public void handleAjaxRequest( WebRequestInfo request ) throws IOException
  {
    String id = request.getRequestWrapper().getParameterValue( getWidgetIdParam() );
    String jsonString = request.getRequestWrapper().getParameterValue( getJsonParam() );
    // Parsing comes before the widget lookup, so bad JSON fails before geUpdateWidget is called.
    JsonObject jsonObject = parseJson(jsonString);
    T widget = geUpdateWidget( request, id );
    // When this returns false, no response body is written.
    if (shouldProcessUpdate(jsonObject, widget)) {
      JsonObject result = widget.update(jsonObject);
      writeJsonResponse(request, result);
    }
  }

  private JsonObject parseJson( String json ) {
    try {
      return JsonObject.parse(json);
    }
    catch( JsonParseException e ) {
      // Turns the checked parse failure into an unchecked exception, so update never runs on
      // unparsable input.
      throw new IllegalArgumentException("Unable to parse json argument");
    }
  }

  protected boolean shouldProcessUpdate(JsonObject jsonObject, T widget){
    // override this method to define a condition when it's ok to do the update (or not)
    // returns true by default
    return true;
  }

  /**
   * The widget id parameter doubles as this request's key value.
   */
  protected String ajaxRequestParameterValueKey() {
    return getWidgetIdParam();
  }
  protected abstract  T geUpdateWidget( WebRequestInfo request, String id );
}
