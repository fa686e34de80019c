/*
 * Holds the colspan and table cell class expressions of a layout configuration element;
 * LayoutConfigElement treats a null expression as unset.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class LayoutConfigElementConfig extends PCFElementConfig
{
  private IMethodHandle _colspan;
  private IMethodHandle _tdClass;


  public IMethodHandle getColspan()
  {
    return _colspan;
  }
  public IMethodHandle getTdClass() {return _tdClass;}
}
