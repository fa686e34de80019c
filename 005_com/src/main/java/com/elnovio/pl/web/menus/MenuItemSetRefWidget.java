/*
 * Holds a panel reference whose referenced type is MenuItemSetWidget, and hands a picker listener
 * down to its children. setPickerListener stores the listener and copies it to each current child.
 * addToChildren copies it to each child added later, so the result does not depend on whether the
 * listener is set before or after children are added.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.panel.PanelRefWidget;

public class MenuItemSetRefWidget<T extends MenuItemSetRefWidgetConfig> extends PanelRefWidget<T>
                                                                        implements PickerListenerDelegate {
  private PickerListener _pickerListener;


  public MenuItemSetRefWidget( T config ) {
    super( config );
  }

  /**
   * Tells the panel reference base which widget class this reference may point to.
   */
  protected Class getReferenceType()
  {
    return MenuItemSetWidget.class;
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
    // Nothing is copied while no listener is set, and a child that is not a delegate is skipped. A
    // child that already holds its own listener keeps it, so the nearest listener wins.
    if (_pickerListener != null && child instanceof PickerListenerDelegate) {
      PickerListenerDelegate childPickerListenerDelegate = (PickerListenerDelegate) child;
      if (childPickerListenerDelegate.getPickerListener() == null) {
        childPickerListenerDelegate.setPickerListener(_pickerListener);
      }
    }
  }

}
