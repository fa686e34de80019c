/*
 * Toolbar button config that also acts as a PickerListenerConfig; each of its three methods simply
 * delegates to ToolbarButtonWidgetConfig.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.navigation.PickerListenerConfig;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;

public class PickerToolbarButtonWidgetConfig extends ToolbarButtonWidgetConfig implements PickerListenerConfig
{

  public void setOnPick( String onPick )
  {
    super.setOnPick( onPick );
  }

  protected void onPopulateTypes( StandardSymbolTable symbolTable )
  {
    super.onPopulateTypes( symbolTable );
  }

  public IType getPickType()
  {
    return super.getPickType();
  }

}
