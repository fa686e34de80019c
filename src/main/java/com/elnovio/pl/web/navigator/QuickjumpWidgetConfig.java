/*
 * Configures the quickjump text box: id "QuickJump", rendered by QuickjumpWidget, one row, a root
 * naming container, with autocomplete markup enabled.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.web.value.TextValueWidgetConfig;

public class QuickjumpWidgetConfig extends TextValueWidgetConfig
{
  public QuickjumpWidgetConfig()
  {
    setId( "QuickJump" );
    setElementClass( QuickjumpWidget.class );
    _numRows = 1;
    _numEntries = -1;
  }

  @Override
  public boolean isRootNamingContainer()
  {
    return true;
  }

  @Override
  public boolean isEnableAutoCompleteMarkup()
  {
    return true;
  }

}
