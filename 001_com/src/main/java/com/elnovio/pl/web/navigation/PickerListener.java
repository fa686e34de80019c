package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;

/**
 * Implementors of this interface wish to handle a pick event
 * by receiving a selected item (or items) from a picker.
 * <p>
 * In verification, if a widget's <code>hasOnPick()</code> returns <code>true</code>
 * and a descendant widget is also found that handles picks, an error is reported for the widget.
 */
public interface PickerListener {

  
  /**
   * Called when a pick event occurs with the selected object (single or array).
   *
   * @param selectedItem selected object (single or array)
   */
  public void onPick(Object selectedItem);

  /**
   * @return <code>true</code> if an onPick listener is defined in PCF
   */
  public boolean hasOnPick();

  /**
   * Verification helpers for PCF configurations.
   */
  public static class Util {

    /**
     * If the specified widget has an <code>onPick()</code> action listener then verifies
     * that none of its descendant widgets have <code>onPick()</code> listeners because
     * simultaneously triggered <code>onPick()</code> actions interfere with each other.
     *
     * @param widget a widget to verify
     * @param context a verification context
     */
    public static void verifyChildPickListener(ActionWidgetConfig widget, PCFVerificationContextImpl context) {
      // Widgets that do not implement PickerListenerConfig are skipped.
      if (widget instanceof PickerListenerConfig) {
        PickerListenerConfig pickerListener = (PickerListenerConfig) widget;
        // if this widget has an onPick action listener
        // then ensure that it has no descendants with onPick action listeners
        if (pickerListener.hasOnPick()) {
          // Only the first descendant found is reported, so each widget gets at most one error.
          PickerListenerConfig child = PCFElementConfigFindUtil.findDescendent(widget, PickerListenerConfig.class);
          if (child != null) {
            // The error is attached to the outer widget, while the message points at the child's
            // file and line.
            context.addError(
                widget,
                "onPick expression of \"" + pickerListener + "\" will not be executed, when child widget \"" +
                child + "\" at " + ((PCFElementConfig) child).getFileAndLineNumber() + " is invoked.", null);
          }
        }
      }
    }

  }

}
