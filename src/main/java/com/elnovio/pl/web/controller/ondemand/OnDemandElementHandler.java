/*
 * Ajax handler that takes an element id from the request, renders that element's open renderer in
 * a fresh RenderContext, and replies with JSON holding the id and the rendered HTML.
 * createRenderer resolves the id and throws for one it does not recognise.
 */
package com.elnovio.pl.web.controller.ondemand;

import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinderImpl;
import com.elnovio.pl.web.controller.AjaxWebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.OnDemandElement;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderedValuesStore;
import com.elnovio.pl.web.security.SecurityContextImpl;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Handles ajax requests to open an on demand element and replace its inner content
 */
public class OnDemandElementHandler extends AjaxWebRequestHandler
{
  private static final String ON_DEMAND_ELEMENT_ID_PARAMETER = "__onDemandElementId";

  protected void handleAjaxRequest( WebRequestInfo request ) throws IOException
  {
    String elementId = request.getRequestWrapper().getParameterValue( ON_DEMAND_ELEMENT_ID_PARAMETER );

    // A new RenderedValuesStore is created for each request, so nothing rendered here is shared
    // with other renders.
    RenderContext context = new RenderContext( WebTemplateFinderImpl.get(),
      new SecurityContextImpl( request ),
      new RenderedValuesStore(),
      request.getUserPreferences(),
      true );

    // The renderer is built inside the callback, from the context renderUsingRenderer passes in,
    // rather than ahead of time.
    HtmlPart htmlPart = context.renderUsingRenderer( c -> createRenderer( c, elementId ) );

    JSONObject responseObject = new JSONObject();
    responseObject.put("id", elementId);
    responseObject.put("content", htmlPart.toString());

    writeJsonResponse( request, responseObject );
  }

  private Renderer createRenderer( RenderContext context, String elementId )
  {
    // An unknown id raises IllegalArgumentException, which is not caught in this handler.
    return OnDemandElement.forId( elementId ).
      map( e -> e.createOpenRenderer( context ) ).
      orElseThrow( () -> new IllegalArgumentException( "Unknown on demand element: " + elementId ) );
  }

  /**
   * Returns the same parameter key that handleAjaxRequest reads the element id from.
   */
  protected String ajaxRequestParameterValueKey() {
    return ON_DEMAND_ELEMENT_ID_PARAMETER;
  }
}
