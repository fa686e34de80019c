/*
 * Shared by both embedded renderers to write the app's render id, URL, origin, request type,
 * reference map and context JSON into a template model.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.WidgetRenderer;

import gw.api.json.JsonObject;

/**
 * Mixin that implements populating the template model for an embedded widget.
 */
public interface EmbeddedWidgetRendererMixin<T extends EmbeddedWidget<?>> extends WidgetRenderer<T> {
  default void populateModelForEmbeddedWidget( HtmlTemplate.Model model ) {
    EmbeddedWidget widget = getWidget();
    // The context handle is evaluated once and the result is reused; a null context puts null
    // under contextProvider rather than leaving the key out.
    JsonObject contextProvider = widget.getContextProvider();
    model.put( "id", getRenderId() );
    model.put( "url", widget.getAppUrl() );
    model.put( "origin", widget.getAppOrigin() );
    model.put( "requestType", widget.getRequestType().toString() );
    // The reference map is rebuilt on every render and throws if any referenced widget cannot be
    // found.
    model.put( "logicalNames", widget.getEmbeddedWidgetRefElementsAsJson().toJsonString() );
    model.put( "contextProvider", contextProvider != null ? contextProvider.toJsonString() : null );
  }
}
