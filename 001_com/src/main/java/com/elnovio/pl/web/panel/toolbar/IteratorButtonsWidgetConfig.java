/*
 * Holds the attributes of an add/remove button pair on an iterator toolbar and, when precompiled,
 * turns them into two child button configs. Labels and confirm messages are stored as expression
 * holders bound to this config and their attribute name. All the other attributes are kept as raw
 * strings. The child configs exist only after onPrecompile has run, and getAddConfig,
 * getRemoveConfig and getCustomChildConfigs hand out those built objects. onPrecompile also copies
 * this config's hideIfReadOnly into both children and then clears it on the container.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;

import java.util.List;

public class IteratorButtonsWidgetConfig extends AbstractToolbarButtonsWidgetConfig
{
  /**
   * Fixed IDs given to the two child button configs in onPrecompile, where each is also marked as
   * implicit.
   */
  final static String ADD_BTN_ID      = "Add";
  final static String REMOVE_BTN_ID   = "Remove";

  /**
   * get() on these holders yields a BaseMethodCall, and onPrecompile treats a null label as unset.
   */
  private NoArgExpression _addConfirmMessage = new NoArgExpressionAsString(this, "addConfirmMessage");
  private NoArgExpression _removeConfirmMessage = new NoArgExpressionAsString(this, "removeConfirmMessage");
  /**
   * These plain strings are passed to the child configs unchanged. The visible values are passed
   * along with their attribute names.
   */
  private String _showAddConfirmMessage;
  private String _showRemoveConfirmMessage;
  private String _addVisible;
  private String _removeVisible;
  private String _addShortcut;
  private String _removeShortcut;

  private NoArgExpression _addLabel = new NoArgExpressionAsString(this, "addLabel");
  private NoArgExpression _removeLabel = new NoArgExpressionAsString(this, "removeLabel");
  private String _removeFlags;

  private IteratorAddButtonWidgetConfig _addConfig;
  private IteratorRemoveButtonWidgetConfig _removeConfig;

  public BaseMethodCall getAddConfirmMessage()
  {
    return _addConfirmMessage.get();
  }

  public void setAddConfirmMessage( String confirmMessage )
  {
    _addConfirmMessage.set( confirmMessage );
  }

  public BaseMethodCall getAddLabel()
  {
    return _addLabel.get();
  }

  public void setAddLabel( String label )
  {
    _addLabel.set( label );
  }

  public String getAddShortcut()
  {
    return _addShortcut;
  }

  public void setAddShortcut( String shortcut )
  {
    _addShortcut = shortcut;
  }

  public String getAddVisible()
  {
    return _addVisible;
  }

  public void setAddVisible( String visible )
  {
    _addVisible = visible;
  }

  public BaseMethodCall getRemoveConfirmMessage()
  {
    return _removeConfirmMessage.get();
  }

  public void setRemoveConfirmMessage( String confirmMessage )
  {
    _removeConfirmMessage.set( confirmMessage );
  }

  public String getRemoveFlags()
  {
    return _removeFlags;
  }

  public void setRemoveFlags( String removeFlags )
  {
    _removeFlags = removeFlags;
  }

  public BaseMethodCall getRemoveLabel()
  {
    return _removeLabel.get();
  }

  public void setRemoveLabel( String label )
  {
    _removeLabel.set( label );
  }

  public String getRemoveShortcut()
  {
    return _removeShortcut;
  }

  public void setRemoveShortcut( String shortcut )
  {
    _removeShortcut = shortcut;
  }

  public String getRemoveVisible()
  {
    return _removeVisible;
  }

  public void setRemoveVisible( String visible )
  {
    _removeVisible = visible;
  }

  public String getShowAddConfirmMessage()
  {
    return _showAddConfirmMessage;
  }

  public void setShowAddConfirmMessage( String showAddConfirmMessage )
  {
    _showAddConfirmMessage = showAddConfirmMessage;
  }

  public String getShowRemoveConfirmMessage()
  {
    return _showRemoveConfirmMessage;
  }

  public void setShowRemoveConfirmMessage( String showRemoveConfirmMessage )
  {
    _showRemoveConfirmMessage = showRemoveConfirmMessage;
  }

  /**
   * Builds the add and remove child configs from this config's attributes. Each child copies
   * isHideIfReadOnly() before the final setHideIfReadOnly(false), so the order matters: clearing
   * it earlier would hand false to both children.
   */
  protected void onPrecompile()
  {
    super.onPrecompile();

    _addConfig = new IteratorAddButtonWidgetConfig();
    _addConfig.setHideIfReadOnly( isHideIfReadOnly() );
    _addConfig.setId( ADD_BTN_ID );
    _addConfig.markImplicitId();
    _addConfig.setVisible( getAddVisible(), "addVisible" );
    BaseMethodCall addLabel = getAddLabel();
    // With no addLabel set, the standard Button_Add display key is used. Otherwise the expression
    // is passed with its attribute name.
    if (addLabel == null)
    {
      _addConfig.setLabel( PLDisplayKeys.Button_Add );
    }
    else
    {
      _addConfig.setLabel( addLabel, "addLabel" );
    }
    _addConfig.setShortcut( getAddShortcut() );
    _addConfig.setConfirmMessage( getAddConfirmMessage(), "addConfirmMessage" );
    _addConfig.setShowConfirmMessage( getShowAddConfirmMessage(), "showAddConfirmMessage" );
    // The add button runs as IteratorAddButtonWidget, while the remove button below runs as the
    // plain IteratorButtonWidget.
    _addConfig.setElementClass( IteratorAddButtonWidget.class );
    // The parent link ties the child back to this container config.
    _addConfig.setParent( this );

    _removeConfig = new IteratorRemoveButtonWidgetConfig();
    _removeConfig.setHideIfReadOnly( isHideIfReadOnly() );
    // Only the remove button receives flags; the add config is given none here.
    _removeConfig.setFlags( getRemoveFlags() );
    _removeConfig.setVisible( getRemoveVisible(), "removeVisible" );
    BaseMethodCall removeLabel = getRemoveLabel();
    // The same fallback applies as for add: a null removeLabel gives the Button_Remove display
    // key.
    if (removeLabel == null)
    {
      _removeConfig.setLabel( PLDisplayKeys.Button_Remove );
    }
    else
    {
      _removeConfig.setLabel( removeLabel, "removeLabel" );
    }
    _removeConfig.setShortcut( getRemoveShortcut() );
    _removeConfig.setConfirmMessage( getRemoveConfirmMessage(), "removeConfirmMessage" );
    _removeConfig.setShowConfirmMessage( getShowRemoveConfirmMessage(), "showRemoveConfirmMessage" );
    _removeConfig.setId( REMOVE_BTN_ID );
    _removeConfig.markImplicitId();
    _removeConfig.setElementClass( IteratorButtonWidget.class );
    _removeConfig.setParent( this );

    // The child buttons carry the hideIfReadOnly setting and handle read-only themselves,
    // so this container itself is not hidden for it.

    setHideIfReadOnly( false );
  }

  /**
   * Null until onPrecompile has built it; the same holds for getRemoveConfig.
   */
  public IteratorAddButtonWidgetConfig getAddConfig()
  {
    return _addConfig;
  }

  public IteratorRemoveButtonWidgetConfig getRemoveConfig()
  {
    return _removeConfig;
  }

  /**
   * Appends the add config and then the remove config to the list the superclass returns. It
   * therefore depends on onPrecompile having run first.
   */
  public List<PCFElementConfig> getCustomChildConfigs()
  {
    List<PCFElementConfig> configs = super.getCustomChildConfigs();
    configs.add( _addConfig );
    configs.add( _removeConfig );
    return configs;
  }
}
