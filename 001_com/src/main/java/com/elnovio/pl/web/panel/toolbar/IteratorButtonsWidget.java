/*
 * Builds the add and remove buttons for an iterator toolbar from its config and reports dividers
 * placed around the buttons it built.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.commons.util.StaticInt;

import java.util.ArrayList;

public class IteratorButtonsWidget extends AbstractToolbarButtonsWidget
{
  private int _numButtons = 0;

  public IteratorButtonsWidget( IteratorButtonsWidgetConfig config )
  {
    super( config );
  }

  /**
   * _numButtons is set by getButtons, so this returns an empty array until getButtons has run.
   * With two buttons the dividers are at 0 and 2.
   */
  protected Integer[] getDividers()
  {
    if( _numButtons > 0 )
    {
      return new Integer[]{StaticInt.get(0), StaticInt.get(_numButtons)};
    }
    else
    {
      return new Integer[0];
    }
  }

  protected ToolbarButtonWidget[] getButtons()
  {
    ArrayList buttons = new ArrayList();
    // Only the literal "false", ignoring case, omits a button; a null value or any expression
    // keeps it, and visibility is decided later.
    if( !"false".equalsIgnoreCase( getConfig().getAddVisible() ) )
    {
      IteratorAddButtonWidget addBtn = new IteratorAddButtonWidget( getConfig().getAddConfig() );
      buttons.add( addBtn );
    }

    if( !"false".equalsIgnoreCase( getConfig().getRemoveVisible() ) )
    {
      IteratorRemoveButtonWidget removeBtn = new IteratorRemoveButtonWidget( getConfig().getRemoveConfig() );
      buttons.add( removeBtn );
    }

    _numButtons = buttons.size();
    return (ToolbarButtonWidget[])buttons.toArray( new ToolbarButtonWidget[_numButtons] );
  }

  private IteratorButtonsWidgetConfig getConfig()
  {
    return (IteratorButtonsWidgetConfig)getCompiledElement();
  }
}
