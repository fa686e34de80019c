package com.elnovio.pl.web.panel.toolbar;

import com.google.common.collect.ImmutableList;

import gw.pl.util.StaticInt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IteratorButtonsWidget<T extends IteratorButtonsWidgetConfig> extends AbstractToolbarButtonsWidget<T>
{
  public IteratorButtonsWidget( T config )
  {
    super( config );
  }

  // add/remove dividers, on either end - no empty dividers
  // generally, this will produce 2 dividers

  @Override
  public List<Integer> getDividers()
  {
    List<?> buttons = getButtons();

    // if no buttons, don't add dividers
    if( !buttons.isEmpty() )
    {
      // start (0) and end (length) divider ensures they're around the button set
      return ImmutableList.of( StaticInt.get( 0 ), StaticInt.get( buttons.size() ) );
    }
    else
    {
      return Collections.emptyList();
    }
  }

  @Override
  public List<ToolbarButtonWidget<?>> getButtons()
  {
    // A new list and new button widgets are built on every call.
    List<ToolbarButtonWidget<?>> buttons = new ArrayList<>();

    // Any value other than "false" shows the button, ignoring case. That includes null.
    if( !"false".equalsIgnoreCase( getConfig().getAddVisible() ) )
    {
      AddButtonWidget addBtn = new AddButtonWidget<>( getConfig().getAddConfig() );
      buttons.add( addBtn );
    }

    if( !"false".equalsIgnoreCase( getConfig().getRemoveVisible() ) )
    {
      //noinspection unchecked
      ToolbarButtonWidget removeBtn = new IteratorRemoveButtonWidget( getConfig().getRemoveConfig() );
      buttons.add( removeBtn );
    }

    return buttons;
  }
}
