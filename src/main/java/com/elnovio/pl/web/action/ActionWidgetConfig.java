/*
 * Stores the settings of an action widget and gives ActionWidget its listener, label, confirm and
 * prompt expressions, shortcut, style class, hide-if-disabled expression, argument settings,
 * onPick handle and download disposition. Boolean options are read from config flags. Two find
 * criteria split children into the implicit argument widget and all others. The argument widget's
 * id is its parent id plus "_Arg". Children are generated lazily only when the on-demand submenu
 * flag is set and children exist.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfigFlag;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.document.ContentDisposition;
import gw.lang.reflect.IType;

import org.apache.commons.lang.StringUtils;

/**
 * Config for a Widget whose sole purpose is to perform some action (button or link).
 */
public class ActionWidgetConfig extends WidgetConfig implements GeneratesClassCode, IWidthSizing {

  /**
   * Appended to the parent id to form the argument widget's id, e.g. parent "Export" gives
   * "Export_Arg".
   */
  private static final String ARG_WIDGET_ID_SUFFIX = "_Arg";
  /**
   * Matches widgets that are not the implicit argument widget.
   */
  static final PCFElementFindCriteria NON_ACTION_ARG_WIDGET = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch( PCFElement pcfElement ) {
      return pcfElement instanceof Widget && !isActionArgWidget( (Widget) pcfElement );
    }
  };
  /**
   * Matches only the implicit argument widget; ActionWidget.getArgWidget searches with this
   * criteria.
   */
  static final PCFElementFindCriteria ACTION_ARG_WIDGET = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch( PCFElement pcfElement ) {
      return pcfElement instanceof Widget && isActionArgWidget((Widget) pcfElement);
    }
  };
  public static final String ACTION_SMOKETEST_BASE_TYPE = "gw.smoketest.platform.web.ActionElement";
  private static final String ACTION_W_AJAX_MENU_SMOKETEST_BASE_TYPE = "gw.smoketest.platform.web.ActionElementWithAJAXMenu";

  private static boolean isActionArgWidget( Widget child ) {
    // An explicitly named widget never counts, even if its id happens to end in "_Arg".
    return child.hasImplicitId() &&
        child.getId() != null &&
        child.getParent() != null &&
        child.getParent() != null &&
        child.getId().equals( child.getParent().getId() + ARG_WIDGET_ID_SUFFIX );
  }

  public boolean isSubMenuOnDemand() {
      return getFlag(PCFElementConfigFlag.SUB_MENU_ON_DEMAND);
  }

  @Override
  protected boolean isDeferGeneratingChildren() {
      // Both conditions are required: the on-demand flag alone, with no children, does not defer
      // generation.
      return isSubMenuOnDemand() && getNumChildren() > 0;
  }

  public final boolean isDefault() {
    return getFlag( PCFElementConfigFlag.DEFAULT );
  }

  public IMethodHandle getLabel() {
    return _label;
  }

  public String getStyleClass() {
    return _styleClass;
  }

  public IMethodHandle getConfirmMessage() {
    return _confirmMessage;
  }

  public IMethodHandle getShowConfirmMessage() {
    return _showConfirmMessage;
  }

  public IMethodHandle getPromptQuestion() {
    return _promptQuestion;
  }

  public IMethodHandle getPromptDefault() {
    return _promptDefault;
  }

  public String getShortcut() {
    return _shortcut;
  }

  public ActionListener getActionListener() {
    return _actionListener;
  }

  public IMethodHandle getHideIfDisabled() {
    return _hideIfDisabled;
  }

  protected String getPickActionString()  {
    // The listener is cast to GosuActionListener; a null listener gives a null action string.
    GosuActionListener actionListener = (GosuActionListener) getActionListener();
    String actionString = null;
    if( actionListener != null ) {
        actionString = actionListener.getActionString();
    }
    return actionString;
  }

  public void setShortcut( String shortcut ) {
    _shortcut = shortcut;
  }

  public final void setAction( ActionListener actionListener ) {
    _actionListener = actionListener;
  }

  public final void setLabel( IMethodHandle label ) {
    _label = label;
  }

  @Override
  public boolean isNamingContainer( PCFElement pcfElement )
  {
    // When an element is given its id is tested, otherwise this config's own id; a non-empty id is
    // required and render ids must be allowed.
    return !StringUtils.isEmpty( pcfElement != null ? pcfElement.getId() : getId() ) && allowsRenderId();
  }

  private ActionListener _actionListener;
  private IMethodHandle _label;
  private IMethodHandle _confirmMessage;
  private IMethodHandle _showConfirmMessage;
  private IMethodHandle _promptQuestion;
  private IMethodHandle _promptDefault;
  private String _shortcut;
  private IMethodHandle _hideIfDisabled;
  private String _styleClass;

  /**
   * Name under which the argument value is exposed to expressions.
   */
  private static final String ARG_SYMBOL_NAME = "ArgValue";
  private IType _argType;
  private IMethodHandle _argLabel;
  private boolean _performActionOnArgChange;
  private IMethodHandle _initArg;
  private String _argRange;
  private String _argOptionLabel;
  protected IMethodHandle _onPick;


  public boolean isPerformActionOnArgChange() {
    return _performActionOnArgChange;
  }

  public IMethodHandle getArgLabel() {
    return _argLabel;
  }
  protected boolean hasArg() {
    return _argType != null;
  }


  /**
   * Invoked with the widget as context; no-op when no init handle is configured.
   */
  void initArg( ActionWidget widget ) {
    IMethodHandle statementHandler = _initArg;
    if( statementHandler != null )  {
      statementHandler.invoke( widget );
    }
  }



  private ContentDisposition _download;

  public boolean isRecalculateArgOnRefresh() {
    return getFlag( PCFElementConfigFlag.RECALCULATE_ARG_ON_REFRESH );
  }

  public IMethodHandle getOnPick() {
    return _onPick;
  }

  public boolean hasOnPick() {
    return getOnPick() != null;
  }

  public ContentDisposition getDownload() {
    // The DEFAULT marker is replaced on first read by the platform default disposition, so later
    // calls return the resolved value.
    if ( _download == ContentDisposition.DEFAULT ) {
      _download = ContentDisposition.getDefaultContentDisposition();
    }
    return _download;
  }

  public boolean isRetainScrollPosition() {
    return getFlag( PCFElementConfigFlag.RETAIN_SCROLL_POSITION );
  }

  public boolean hasCode() {
    // Same test as hasArg: class code is needed only when an argument type is set.
    return _argType != null;
  }

}
