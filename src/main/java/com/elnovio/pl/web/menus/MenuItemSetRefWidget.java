/*
 * Refers to a MenuItemSetWidget and holds a picker listener that it copies to every child
 * implementing PickerListenerDelegate. The copy happens both when the listener is set and whenever
 * a child is added later, so children added after the listener still receive it.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.panel.AbstractRefWidget;

public class MenuItemSetRefWidget<T extends MenuItemSetRefWidgetConfig>
  extends AbstractRefWidget<T> implements PickerListenerDelegate
{
  public MenuItemSetRefWidget( T config )
  {
    super( config );
  }

  @Override
  protected Class getReferenceType()
  {
    return MenuItemSetWidget.class;
  }

  @Override
  public PickerListener getPickerListener()
  {
    return _pickerListener;
  }

  @Override
  public void setPickerListener( PickerListener pickerListener )
  {
    _pickerListener = pickerListener;
    // copy the listener down to all children
    for( int i = 0; i < getNumChildren(); i++ )
    {
      copyPickerListenerToChild( getChild( i ) );
    }
  }

  @Override
  protected void addToChildren( PCFElement child, int index )
  {
    super.addToChildren( child, index );
    copyPickerListenerToChild( child );
  }

  private void copyPickerListenerToChild( PCFElement child )
  {
    // Nothing is copied until a listener is set. A child that already has a listener keeps it, so
    // setting a different listener later does not replace one the child received earlier.
    if( _pickerListener != null && child instanceof PickerListenerDelegate )
    {
      PickerListenerDelegate pickerListenerDelegate = (PickerListenerDelegate)child;
      if( pickerListenerDelegate.getPickerListener() == null )
      {
        pickerListenerDelegate.setPickerListener( _pickerListener );
      }
    }
  }

  private PickerListener _pickerListener;
}
