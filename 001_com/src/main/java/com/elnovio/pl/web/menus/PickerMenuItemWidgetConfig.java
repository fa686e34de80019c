/*
 * Configures a picker menu item with a one-argument "setter" statement whose VALUE argument is
 * declared as Object, then narrowed to the pick type once types are populated.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.navigation.PickerListenerConfig;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;

public class PickerMenuItemWidgetConfig extends MenuItemWidgetConfig implements PickerListenerConfig {
  private OneArgStatement _setter = new OneArgStatement(this, "setter", "VALUE", "Object");

  @Override
  public void setOnPick(String onPick) {
    super.setOnPick(onPick);
  }

  public BaseMethodCall getSetter() {
    return _setter.get();
  }

  @Override
  public IType getPickType() {
    return super.getPickType();
  }
  
  @Override
  protected void onPopulateTypes(StandardSymbolTable symbolTable) {
    super.onPopulateTypes(symbolTable);
    IType selRefType = getPickType();
    // Without a pick type, the setter argument stays declared as Object.
    if (selRefType != null) {
      _setter.setArgType(selRefType.getName());
    }
  }

}
