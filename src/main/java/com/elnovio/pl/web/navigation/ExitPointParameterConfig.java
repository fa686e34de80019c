/*
 * Holds the optional URL name of an exit-point parameter; when it is null, ExitPointParameter uses
 * its element name.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.symbol.VariableElementConfig;

public class ExitPointParameterConfig extends VariableElementConfig
{
  private String _urlParam;
 
  public String getUrlParam()
  {
    return _urlParam;
  }
}
