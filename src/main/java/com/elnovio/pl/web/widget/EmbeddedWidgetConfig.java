/*
 * Stores an embedded widget's settings: method handles for the app URL, origin, context provider
 * and the action and update handlers, which EmbeddedWidget evaluates against itself, plus a
 * request type and optional width and height strings. Handle getters return null when a handle is
 * unset, while width and height come wrapped in Optional.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.EmbeddedWidgetRequestType;

import java.util.Optional;

/**
 * Configuration for a widget that embeds an app via an iframe
 */
public class EmbeddedWidgetConfig extends WidgetConfig {

  private IMethodHandle _appUrl;
  private IMethodHandle _actionHandler;
  private IMethodHandle _updateHandler;
  private IMethodHandle _contextProvider;
  /**
   * The renderer mixin calls toString on this value, so it has to be set before the widget is
   * rendered.
   */
  private EmbeddedWidgetRequestType _requestType;
  /**
   * When null, EmbeddedWidget derives the origin from the app URL instead.
   */
  private IMethodHandle _appOrigin;
  private String _width;
  private String _height;

  public IMethodHandle getAppUrl() {
    return _appUrl;
  }

  public IMethodHandle getActionHandler() {
    return _actionHandler;
  }

  public IMethodHandle getUpdateHandler() {
    return _updateHandler;
  }

  public IMethodHandle getContextProvider() {
    return _contextProvider;
  }

  public EmbeddedWidgetRequestType getRequestType() {
    return _requestType;
  }

  public IMethodHandle getAppOrigin() {
    return _appOrigin;
  }

  @Override
  public Optional<String> getWidth() {
    return Optional.ofNullable( _width );
  }

  @Override
  public Optional<String> getHeight() {
    return Optional.ofNullable( _height );
  }
}
