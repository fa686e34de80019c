/*
 * Holds a section of menu items that passes a picker listener on to its children.
 * setPickerListener stores the listener and copies it to each current child, and addToChildren
 * copies it to children added later. Children that already have a listener, or are not picker
 * listener delegates, are skipped, so a listener set lower in the tree is never overwritten here.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;

public class MenuItemSetWidget<T extends MenuItemSetWidgetConfig> extends SectionWidget<T>
                                                                  implements PickerListenerDelegate {
  private PickerListener _pickerListener;

  public MenuItemSetWidget( T config ) {
    super( config );
  }

  public PickerListener getPickerListener() {
    return _pickerListener;
  }

  public void setPickerListener(PickerListener pickerListener) {
    _pickerListener = pickerListener;
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElement child = getChild(i);
      copyPickerListenerToChild(child);
    }
  }

  protected void addToChildren(PCFElement child, int index) {
    super.addToChildren(child, index);
    copyPickerListenerToChild(child);
  }

  private void copyPickerListenerToChild(PCFElement child) {
    if (_pickerListener != null && child instanceof PickerListenerDelegate) {
      PickerListenerDelegate childPickerListenerDelegate = (PickerListenerDelegate) child;
      if (childPickerListenerDelegate.getPickerListener() == null) {
        childPickerListenerDelegate.setPickerListener(_pickerListener);
      }
    }
  }

}
