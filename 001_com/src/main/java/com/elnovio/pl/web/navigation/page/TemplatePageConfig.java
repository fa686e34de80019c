/*
 * Holds a template page's response content type and its own screen configuration. The screen's
 * visibility handler always returns false, so the screen is never shown.
 */
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.screen.ScreenWidgetConfig;

import gw.lang.reflect.IMethodCallHandler;

public class TemplatePageConfig extends LocationConfig {
  private String _contentType;
  private ScreenWidgetConfig _screenConfig;

  public TemplatePageConfig() {
    _screenConfig = new ScreenWidgetConfig();
    // The handler ignores its receiver and arguments and returns Boolean.FALSE on every call.
    _screenConfig.setVisible( new JavaMethodCall( new IMethodCallHandler() {
      public Object handleCall( Object thisPtr, Object[] args ) {
        return Boolean.FALSE;
      }
    } ) );
  }

  public ScreenWidgetConfig getScreenConfig() {
    return _screenConfig;
  }

  public String getContentType() {
    return _contentType;
  }

  public void setContentType( String contentType ) {
    _contentType = contentType;
  }
}
