/*
 * Static helpers linking generated scope classes to runtime data: configOf fetches the PCF config
 * named after a type, and widgetOf walks up from a scope's widget to the ancestor whose config
 * class name matches the scope type.
 */
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.codegen.ScopeBase;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;

public final class PCFInternals {

  /**
   * The simple class name is the config id, e.g. a type named FooBare looks up id Foo; a missing
   * config throws IllegalArgumentException.
   */
  public static <C extends PCFElementConfig> C configOf( Class<? extends ScopeBase> pcfType, Class<C> configClass ) {
    String configId = pcfType.getSimpleName();
    // a "Bare" type uses the config of the PCF it was generated for
    if( configId.endsWith( "Bare" ) ) {
      configId = configId.substring( 0, configId.length() - 4 );
    }
    C config = configClass.cast( PLDependencies.getPCFService().getConfigById( configId ) );
    if( config == null ) {
      throw new IllegalArgumentException( "Configuration not found for the PCF type '" + pcfType + "'" );
    }
    return config;
  }

  public static <C extends PCFElement> C widgetOf( ScopeBase scope, Class<? extends ScopeBase> scopeType, Class<C> elementClass ) {
    PCFElement widget = scope.__getWidget();
    String scopeName = scopeType.getName();
    // A nested type such as Outer$Inner is compared as Outer.Inner against each widget's config
    // class name.
    scopeName = scopeName.replace( '$', '.' );
    while(widget != null) {
      String className = widget.getConfig().getClassName();
      if( className != null && className.equals( scopeName ) ) {
        return elementClass.cast( widget );
      }
      widget = widget.getParent();
    }

    throw new IllegalStateException( "Cannot find widget for scope class '" + scopeType + "'!" );
  }

  private PCFInternals() {
  }
}
