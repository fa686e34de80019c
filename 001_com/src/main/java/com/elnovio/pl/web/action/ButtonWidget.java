/*
 * Button action widget that holds a PickerListener and passes it down to children that also
 * implement PickerListenerDelegate. The listener is copied to existing children when set and to
 * each child added later through addToChildren, but a child that already has its own listener
 * keeps it. A button counts as a menu shortcut whenever it has sub-actions to render.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.render.RenderContext;

/**
 * An ActionWidget which renders as a button
 */
 public class ButtonWidget extends ActionWidget implements PickerListenerDelegate
{
  private PickerListener _pickerListener;

  public ButtonWidget( ButtonWidgetConfig config )
  {
    super( config );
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
    // Only direct children are visited here; deeper levels receive the listener when each child
    // passes it on.
    for( int i = 0; i < getNumChildren(); i++ )
    {
      PCFElement child = getChild( i );
      copyPickerListenerToChild( child );
    }
  }

  @Override
  protected void addToChildren( PCFElement element, int index )
  {
    super.addToChildren( element, index );

    copyPickerListenerToChild( element );
  }

  private void copyPickerListenerToChild( PCFElement element )
  {
    // Skipped when no listener is set yet; a child that already holds a listener is not
    // overwritten.
    if( _pickerListener != null && element instanceof PickerListenerDelegate )
    {
      PickerListenerDelegate pickerListenerDelegate = (PickerListenerDelegate)element;
      if( pickerListenerDelegate.getPickerListener() == null )
      {
        pickerListenerDelegate.setPickerListener( _pickerListener );
      }
    }
  }

  private ButtonWidgetConfig getConfig()
  {
    return (ButtonWidgetConfig)getCompiledElement();
  }

  @Override
  public boolean isMenuShortcut( RenderContext rc )
  {
    return hasSubActionsToRender( rc );
  }
}
