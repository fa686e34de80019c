/*
 * Holds the configuration for a group of Edit, Update and Cancel toolbar buttons. This includes a
 * visibility string for each button, a child config for each button and an optional pick-value
 * handle. The three button configs are exposed as custom children after the divider config from
 * the base class. UpdateListener handles the Update action. It commits the location's changes,
 * passing along a picked value when a pick-value handle is configured.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.CustomActionListener;
import com.elnovio.pl.web.action.CustomActionListenerType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.reflect.IType;
import gw.util.concurrent.LocklessLazyVar;

import java.util.List;

public class EditButtonsWidgetConfig
    extends AbstractToolbarButtonsWidgetConfig
{
  public static final String EDIT_BTN_ID   = "Edit";
  public static final String UPDATE_BTN_ID = "Update";
  public static final String CANCEL_BTN_ID = "Cancel";

  /**
   * EditButtonsWidget hides a button only when its string equals "false", ignoring case. A null
   * string or any other value keeps the button.
   */
  private String _editVisible;
  private String _updateVisible;
  private String _cancelVisible;
  private IMethodHandle _pickValue;

  private ToolbarButtonWidgetConfig _editConfig;
  private ToolbarButtonWidgetConfig _updateConfig;
  private ToolbarButtonWidgetConfig _cancelConfig;

  /**
   * This is null unless _pickValue is a GosuMethodHandle. It is computed on the first call to
   * getPickValueType.
   */
  private transient LocklessLazyVar<IType> _pickValueType =
      new LocklessLazyVar<IType>()
      {
        @Override
        protected IType init()
        {
          return _pickValue instanceof GosuMethodHandle
            ? ((GosuMethodHandle)_pickValue).getExpressionTypeIfExpression() : null;
        }
      };

  public String getCancelVisible()
  {
    return _cancelVisible;
  }

  public String getEditVisible()
  {
    return _editVisible;
  }

  public IMethodHandle getPickValue()
  {
    return _pickValue;
  }

  public IType getPickValueType()
  {
    return _pickValueType.get();
  }

  public String getUpdateVisible()
  {
    return _updateVisible;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren()
  {
    // The base class returns a new list holding the divider config, so the resulting order is
    // divider, edit, update, cancel.
    List<PCFElementConfig> configs = super.getCustomChildren();
    configs.add( _editConfig );
    configs.add( _updateConfig );
    configs.add( _cancelConfig );
    return configs;
  }

  public ToolbarButtonWidgetConfig getEditConfig()
  {
    return _editConfig;
  }

  public ToolbarButtonWidgetConfig getUpdateConfig()
  {
    return _updateConfig;
  }

  public ToolbarButtonWidgetConfig getCancelConfig()
  {
    return _cancelConfig;
  }

  public static class UpdateListener
      extends AbstractActionListener
      implements CustomActionListener
  {
    @Override
    public void onAction( SymbolProviderElement eventSource, WidgetEvent event )
    {
      // The event source is expected to be a child of an EditButtonsWidget; any other parent makes
      // this cast throw ClassCastException.
      EditButtonsWidget editButtons = (EditButtonsWidget)eventSource.getParent();

      Location location = editButtons.getLocation();

      IMethodHandle pickValue = editButtons.getPickValue();
      // The pick value is invoked with the button group as its argument, and its result is handed
      // to the location along with the commit.
      if( pickValue != null )
      {
        location.setPickedValueAndCommitChanges( pickValue.invoke( editButtons ) );
      }
      else
      {
        location.commitChanges();
      }
    }

    @Override
    public CustomActionListenerType getActionListenerType()
    {
      return CustomActionListenerType.UpdateButton;
    }
  }
}
