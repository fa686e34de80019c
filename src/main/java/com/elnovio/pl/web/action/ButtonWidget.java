package com.elnovio.pl.web.action;

import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;

/**
 * A button widget that passes its picker listener on to its child elements.
 */
public class ButtonWidget<T extends ButtonWidgetConfig> extends ActionWidget<T> implements PickerListenerDelegate, IMinimizableWidgetWithIcon<T> {
  private PickerListener _pickerListener;

  public ButtonWidget(T config) {
    super(config);
  }

  @Override
  public PickerListener getPickerListener() {
    return _pickerListener;
  }

  @Override
  public void setPickerListener(PickerListener pickerListener) {
    _pickerListener = pickerListener;
    for (int i = 0; i < getNumChildren(); i++) {
      copyPickerListenerToChild(getChild(i));
    }
  }

  @Override
  protected void addToChildren(PCFElement element, int index) {
    super.addToChildren(element, index);
    copyPickerListenerToChild(element);
  }

  private void copyPickerListenerToChild(PCFElement element) {
    // if the Button has a pickerListener, and the element can take one but has none yet, give the element the Button's picker listener
    if (_pickerListener != null && element instanceof PickerListenerDelegate) {
      PickerListenerDelegate pickerListenerDelegate = (PickerListenerDelegate) element;
      if (pickerListenerDelegate.getPickerListener() == null) {
        pickerListenerDelegate.setPickerListener(_pickerListener);
      }
    }
  }
}
