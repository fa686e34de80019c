/*
 * Holds the configuration for a toolbar group of edit, update and cancel buttons: three visibility
 * strings, an optional pick-value handle, and one child button config per button.
 * getCustomChildren appends the three button configs to the list that the superclass returns. The
 * nested UpdateListener runs when the update button fires. It takes the EditButtonsWidget that is
 * the parent of the event source and commits that widget's location. When a pick-value handle is
 * present, it first evaluates the handle against the widget and commits with that result as the
 * picked value.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.CustomActionListener;
import com.elnovio.pl.web.action.CustomActionListenerType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.List;

public class EditButtonsWidgetConfig extends AbstractToolbarButtonsWidgetConfig {

  /**
   * Constant ids for the edit, update and cancel buttons.
   */
  public static final String EDIT_BTN_ID = "Edit";
  public static final String UPDATE_BTN_ID = "Update";
  public static final String CANCEL_BTN_ID = "Cancel";


  private String _editVisible;
  private String _updateVisible;
  private String _cancelVisible;
  private IMethodHandle _pickValue;

  private ToolbarButtonWidgetConfig _editConfig;
  private ToolbarButtonWidgetConfig _updateConfig;
  private ToolbarButtonWidgetConfig _cancelConfig;

  public String getCancelVisible() {
    return _cancelVisible;
  }

  public String getEditVisible() {
    return _editVisible;
  }

  public IMethodHandle getPickValue() {
    return _pickValue;
  }

  public String getUpdateVisible() {
    return _updateVisible;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<PCFElementConfig> getCustomChildren() {
    // The list from the superclass is changed in place, so it must be mutable; an unset button
    // config would be added as a null entry.
    List<PCFElementConfig> configs = super.getCustomChildren();
    configs.add(_editConfig);
    configs.add(_updateConfig);
    configs.add(_cancelConfig);
    return configs;
  }

  public ToolbarButtonWidgetConfig getEditConfig() {
    return _editConfig;
  }

  public ToolbarButtonWidgetConfig getUpdateConfig() {
    return _updateConfig;
  }

  public ToolbarButtonWidgetConfig getCancelConfig() {
    return _cancelConfig;
  }

  public static class UpdateListener extends AbstractActionListener implements CustomActionListener {

    @Override
    public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      // The event source's parent must be an EditButtonsWidget, or this cast throws
      // ClassCastException.
      EditButtonsWidget editButtons = (EditButtonsWidget) eventSource.getParent();
      Location location = editButtons.getLocation();
      IMethodHandle pickValue = editButtons.getPickValue();
      // With no pick-value handle, changes are committed without setting any picked value.
      if (pickValue != null) {
        location.setPickedValueAndCommitChanges(pickValue.invoke(editButtons));
      } else {
        location.commitChanges();
      }
    }

    @Override
    public CustomActionListenerType getActionListenerType() {
      return CustomActionListenerType.UpdateButton;
    }
  }
}
