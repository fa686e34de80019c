/*
 * Stores the configuration of one exit point parameter: the location parameter name and default
 * value go into the inherited variable name and initial value, and the URL parameter name is kept
 * in its own field.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.symbol.VariableElementConfig;

public class ExitPointParameterConfig extends VariableElementConfig {
  private String _urlParam; // The name of the parameter for the url

  public void setLocationParam( String name ) {
    setName( name );
  }

  public void setDefaultValue( String value ) {
    setInitialValue( value );
  }

  public void setUrlParam( String urlParam ) {
    _urlParam = urlParam;
  }

  public String getUrlParam() {
    return _urlParam;
  }
}
