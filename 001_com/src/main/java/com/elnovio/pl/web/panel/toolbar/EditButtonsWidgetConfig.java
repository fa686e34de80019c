/*
 * Configures a toolbar group of three buttons (edit, update and cancel) from string attributes.
 * During precompile it builds a ToolbarButtonWidgetConfig for each button, with a fixed id, a
 * shared static action listener, a label, visibility, shortcut and default flag. The three child
 * configs exist only after onPrecompile, so getCustomChildConfigs and the per-button accessors
 * must be called after it. onPopulateTypes resolves the pickValue type, and
 * onVerifyWithTypesPopulated checks that type against the enclosing location. At run time the
 * update listener commits the location's changes, passing the picked value when pickValue is set.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.panel.CancelActionListener;
import com.elnovio.pl.web.panel.EditActionListener;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

import java.util.List;

public class EditButtonsWidgetConfig extends AbstractToolbarButtonsWidgetConfig
{
  /**
   * Fixed ids given to the generated buttons, each marked implicit in onPrecompile; package
   * visibility lets other toolbar classes refer to them.
   */
  static final String EDIT_BTN_ID = "Edit";
  static final String UPDATE_BTN_ID = "Update";
  static final String CANCEL_BTN_ID = "Cancel";

  /**
   * Raw visibility expressions; null means the attribute was not given, and the value is passed
   * unchanged to the child's setVisible together with the attribute name.
   */
  private String _editVisible = null;

  private String _updateVisible = null;

  private String _cancelVisible = null;

  /**
   * onPrecompile treats a null result from get() as "no label given" and falls back to a built-in
   * label.
   */
  private NoArgExpression _editLabel = new NoArgExpressionAsString(this, "editLabel");

  private NoArgExpression _updateLabel = new NoArgExpressionAsString(this, "updateLabel");

  private NoArgExpression _cancelLabel = new NoArgExpressionAsString(this, "cancelLabel");

  private String _editShortcut;
  private String _updateShortcut;
  private String _cancelShortcut;

  /**
   * Only setters exist for these flags; onPrecompile copies each one into its button's setDefault.
   */
  private boolean _editDefault;
  private boolean _updateDefault;
  private boolean _cancelDefault;

  /**
   * The confirm message and its show flag are applied only to the update button.
   */
  private NoArgExpression _updateConfirmMessage = new NoArgExpressionAsString(this, "updateConfirmMessage");
  private NoArgExpression _showUpdateConfirmMessage = new NoArgExpressionAsBoolean(this, "showUpdateConfirmMessage");
  /**
   * Declared as returning Object until onPopulateTypes narrows the return type to the resolved
   * pick type.
   */
  private NoArgExpression _pickValue = new NoArgExpression(this, "pickValue", "Object");

  /**
   * Null until onPrecompile builds it.
   */
  private ToolbarButtonWidgetConfig _editConfig;

  private ToolbarButtonWidgetConfig _updateConfig;

  private ToolbarButtonWidgetConfig _cancelConfig;

  /**
   * Static listeners, so every instance of this config hands the same listener objects to its
   * buttons.
   */
  private static final UpdateListener UPDATE_ACTION_LISTENER = new UpdateListener();
  private static final EditActionListener EDIT_ACTION_LISTENER = new EditActionListener();
  private static final CancelActionListener CANCEL_ACTION_LISTENER = new CancelActionListener();

  /**
   * Resolved type of pickValue, set in onPopulateTypes and read in onVerifyWithTypesPopulated; it
   * stays null when pickValue is absent or does not resolve.
   */
  private LazyType _pickType;

  public BaseMethodCall getCancelLabel()
  {
    return _cancelLabel.get();
  }

  public void setCancelLabel( String cancelLabel )
  {
    _cancelLabel.set( cancelLabel );
  }

  public String getCancelShortcut()
  {
    return _cancelShortcut;
  }

  public void setCancelShortcut( String cancelShortcut )
  {
    _cancelShortcut = cancelShortcut;
  }

  public void setEditDefault( boolean editDefault )
  {
    _editDefault = editDefault;
  }

  public void setUpdateDefault( boolean updateDefault )
  {
    _updateDefault = updateDefault;
  }

  public void setCancelDefault( boolean cancelDefault )
  {
    _cancelDefault = cancelDefault;
  }

  public String getCancelVisible()
  {
    return _cancelVisible;
  }

  public void setCancelVisible( String cancelVisible )
  {
    _cancelVisible = cancelVisible;
  }

  public BaseMethodCall getEditLabel()
  {
    return _editLabel.get();
  }

  public void setEditLabel( String editLabel )
  {
    _editLabel.set( editLabel );
  }

  public String getEditShortcut()
  {
    return _editShortcut;
  }

  public void setEditShortcut( String editShortcut )
  {
    _editShortcut = editShortcut;
  }

  public String getEditVisible()
  {
    return _editVisible;
  }

  public void setEditVisible( String editVisible )
  {
    _editVisible = editVisible;
  }

  public BaseMethodCall getPickValue()
  {
    return _pickValue.get();
  }

  public void setPickValue( String pickValue )
  {
    _pickValue.set( pickValue );
  }

  public BaseMethodCall getUpdateLabel()
  {
    return _updateLabel.get();
  }

  public void setUpdateLabel( String updateLabel )
  {
    _updateLabel.set( updateLabel );
  }

  public String getUpdateShortcut()
  {
    return _updateShortcut;
  }

  public void setUpdateShortcut( String updateShortcut )
  {
    _updateShortcut = updateShortcut;
  }

  public String getUpdateVisible()
  {
    return _updateVisible;
  }

  public void setUpdateVisible( String updateVisible )
  {
    _updateVisible = updateVisible;
  }

  public BaseMethodCall getShowUpdateConfirmMessage()
  {
    return _showUpdateConfirmMessage.get();
  }

  public void setShowUpdateConfirmMessage( String showUpdateConfirmMessage )
  {
    _showUpdateConfirmMessage.set( showUpdateConfirmMessage );
  }

  public BaseMethodCall getUpdateConfirmMessage()
  {
    return _updateConfirmMessage.get();
  }

  public void setUpdateConfirmMessage( String updateConfirmMessage )
  {
    _updateConfirmMessage.set( updateConfirmMessage );
  }

  /**
   * Runs super first, then builds edit, update and cancel in that order, and links each one back
   * to this config with setParent.
   */
  protected void onPrecompile()
  {
    super.onPrecompile();

    _editConfig = new ToolbarButtonWidgetConfig();
    _editConfig.setAction( EDIT_ACTION_LISTENER );
    _editConfig.setId( EDIT_BTN_ID );
    _editConfig.markImplicitId();
    // Without an editLabel attribute, the Edit display key is used as the label.
    BaseMethodCall editLabel = getEditLabel();
    if( editLabel == null )
    {
      _editConfig.setLabel( PLDisplayKeys.Button_Edit );
    }
    else
    {
      _editConfig.setLabel( editLabel, "editLabel" );
    }
    _editConfig.setVisible( getEditVisible(), "editVisible" );
    _editConfig.setShortcut( getEditShortcut() );
    _editConfig.setElementClass( ToolbarButtonWidget.class );
    _editConfig.setDefault( _editDefault );
    _editConfig.setParent( this );

    _updateConfig = new ToolbarButtonWidgetConfig();
    BaseMethodCall updateLabel = getUpdateLabel();
    if( updateLabel == null )
    {
      // Unlike edit and cancel, the update fallback is an expression string evaluated later: it
      // shows Update when the current location has its own bundle, and OK otherwise.
      _updateConfig.setLabel( "util.LocationUtil.hasOwnBundle(CurrentLocation) ? displaykey.Button.Update : displaykey.Button.OK" );
    }
    else
    {
      _updateConfig.setLabel( updateLabel, "updateLabel" );
    }
    _updateConfig.setAction( UPDATE_ACTION_LISTENER );
    _updateConfig.setId( UPDATE_BTN_ID );
    _updateConfig.markImplicitId();
    _updateConfig.setVisible( getUpdateVisible(), "updateVisible" );
    _updateConfig.setShortcut( getUpdateShortcut() );
    // Only the update button carries a confirmation prompt.
    _updateConfig.setConfirmMessage( getUpdateConfirmMessage() );
    _updateConfig.setShowConfirmMessage( getShowUpdateConfirmMessage() );
    _updateConfig.setElementClass( ToolbarButtonWidget.class );
    _updateConfig.setDefault( _updateDefault );
    _updateConfig.setParent( this );

    _cancelConfig = new ToolbarButtonWidgetConfig();
    _cancelConfig.setAction( CANCEL_ACTION_LISTENER );
    _cancelConfig.setId( CANCEL_BTN_ID );
    _cancelConfig.markImplicitId();
    BaseMethodCall cancelLabel = getCancelLabel();
    if( cancelLabel == null )
    {
      _cancelConfig.setLabel( PLDisplayKeys.Button_Cancel );
    }
    else
    {
      _cancelConfig.setLabel( cancelLabel, "cancelLabel" );
    }
    _cancelConfig.setVisible( getCancelVisible(), "cancelVisible" );
    _cancelConfig.setShortcut( getCancelShortcut() );
    _cancelConfig.setElementClass( ToolbarButtonWidget.class );
    _cancelConfig.setDefault( _cancelDefault );
    _cancelConfig.setParent( this );
  }

  /**
   * When pickValue is present, its type is resolved against the symbol table and the type name
   * becomes the expression's return type, replacing the declared Object.
   */
  protected void onPopulateTypes( StandardSymbolTable table )
  {
    super.onPopulateTypes( table );
    BaseMethodCall pickValueHandler = _pickValue.get();
    if( pickValueHandler != null )
    {
      _pickType = pickValueHandler.resolveType( table );
      if( _pickType != null )
      {
        _pickValue.setReturnType( _pickType.getName() );
      }
    }
  }

  /**
   * Checks run only inside a LocationConfig ancestor. The pick type must match the location's pick
   * value type, and a warning is added when the location cannot edit.
   */
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    LocationConfig location = PCFElementConfigFindUtil.findAncestor( this, LocationConfig.class );
    if( location != null )
    {
      if( _pickType != null )
      {
        location.verifyPickValueTypeMatchesReturnType( context, (IType)_pickType.get(), this, false );
      }

      // Only a missing canEdit or the exact code string "false" triggers the warning; an
      // expression such as "x == y" that evaluates to false at run time is not flagged.
      if( location.getCanEdit() == null || location.getCanEdit().getCodeString().equals( "false" ) )
      {
        context.addWarning( this,
          "EditButtons will never appear on a Page where canEdit is false.", null );
      }
    }
  }

  /**
   * Appends the three buttons in the order edit, update, cancel after the children from super, so
   * it depends on super returning a list that can be added to.
   */
  @Override
  public List<PCFElementConfig> getCustomChildConfigs()
  {
    List<PCFElementConfig> configs = super.getCustomChildConfigs();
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

  /**
   * Action of the update button: commits the location, using the picked value when pickValue is
   * configured.
   */
  private static class UpdateListener extends AbstractActionListener
  {
    public UpdateListener()
    {
    }

    public void onAction( SymbolProviderElement eventSource, WidgetEvent event )
    {
      // The cast throws ClassCastException if the source button's parent is not an
      // EditButtonsWidget.
      EditButtonsWidget editButtons = (EditButtonsWidget)eventSource.getParent();
      Location location = editButtons.getLocation();

      BaseMethodCall pickValue = editButtons.getPickValue();
      if( pickValue != null )
      {
        location.setPickedValueAndCommitChanges( pickValue.invoke( editButtons ) );
      }
      else
      {
        location.commitChanges();
      }
    }
  }
}
