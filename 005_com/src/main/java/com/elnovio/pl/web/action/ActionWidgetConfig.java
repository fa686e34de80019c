/*
 * Holds the settings that an action widget such as a menu item, link or button reads at run time:
 * its action listener, the expressions for label, confirm message, prompt and hide-if-disabled,
 * shortcut, style class, refresh target, action-argument settings, pick handler and download
 * disposition. The widget reads most of these through plain getters and calls initArg to run the
 * init-argument expression against itself. An optional argument widget sits among the children and
 * is recognised only by its implicit id, so the two criteria split children into argument and
 * non-argument widgets. Flag-based settings are read from the config flags, not from fields.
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

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for all Action Widget configs, i.e. MenuItem, Link and Button
 */
public class ActionWidgetConfig extends WidgetConfig implements GeneratesClassCode, IWidthSizing {

  /**
   * Suffix used to recognise an argument widget: a parent with id "Save" owns an argument child
   * with implicit id "Save_Arg".
   */
  private static final String ARG_WIDGET_ID_SUFFIX = "_Arg";

  /**
   * Matches every child widget except the argument widget; elements that are not widgets match
   * neither this nor ACTION_ARG_WIDGET.
   */
  static final PCFElementFindCriteria NON_ACTION_ARG_WIDGET = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch( PCFElement pcfElement ) {
      return pcfElement instanceof Widget && !isActionArgWidget( (Widget) pcfElement );
    }
  };

  static final PCFElementFindCriteria ACTION_ARG_WIDGET = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch( PCFElement pcfElement ) {
      return pcfElement instanceof Widget && isActionArgWidget( (Widget) pcfElement );
    }
  };

  public static final String ACTION_SMOKETEST_BASE_TYPE = "gw.smoketest.platform.web.ActionElement";
  private static final String ACTION_W_AJAX_MENU_SMOKETEST_BASE_TYPE = "gw.smoketest.platform.web.ActionElementWithAJAXMenu";

  private ActionListener _actionListener;

  private IMethodHandle _label;
  private IMethodHandle _confirmMessage;
  private IMethodHandle _showConfirmMessage;
  private IMethodHandle _promptQuestion;
  private IMethodHandle _promptDefault;
  private String _shortcut;
  private IMethodHandle _hideIfDisabled;
  private String _styleClass;
  private String _refreshTarget;

  /**
   * Action arguments fields
   */
  private static final String ARG_SYMBOL_NAME = "ArgValue";
  private IType _argType;
  private IMethodHandle _argLabel;
  private boolean _performActionOnArgChange;
  private IMethodHandle _initArg;
  private String _argRange;
  private String _argOptionLabel;
  private Integer _argWidth;

  /**
   * Pick attributes fields
   */
  protected IMethodHandle _onPick;

  private ContentDisposition _download;

  /**
   * An action arg widget has an implicit id made of its parent's id and the arg suffix.
   */
  private static boolean isActionArgWidget( Widget child )
  {
    // The id must be implicit, so a child given the explicit id "Save_Arg" under "Save" returns
    // false. The null checks run before getId().equals and getParent().getId() so that neither is
    // called on null.
    return child.hasImplicitId() &&
        child.getId() != null &&
        child.getParent() != null &&
        child.getParent() != null &&
        child.getId().equals( child.getParent().getId() + ARG_WIDGET_ID_SUFFIX );
  }

  public boolean isSubMenuOnDemand() {
    return getFlag( PCFElementConfigFlag.SUB_MENU_ON_DEMAND );
  }

  @Override
  protected boolean isDeferGeneratingChildren() {
    // Children can only be deferred when there are some, so an on-demand menu with no children
    // reports false.
    return isSubMenuOnDemand() && getNumChildren() > 0;
  }

  final public boolean isDefault() {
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

  /**
   * Returns the action string of the Gosu action listener
   *
   * @return action string or null if no action listener is set
   */
  protected String getPickActionString() {
    // A null listener gives a null action string; a listener set to any other type than
    // GosuActionListener makes this cast throw ClassCastException.
    GosuActionListener actionListener = (GosuActionListener) getActionListener();
    String actionString = null;

    if ( actionListener != null ) {
      actionString = actionListener.getActionString();
    }

    return actionString;
  }

  @Override
  public boolean isNamingContainer( PCFElement pcfElement )
  {
    // Uses the given element's id, or this config's own id when the element is null; an empty or
    // null id never makes a naming container, whatever allowsRenderId returns.
    return !StringUtils.isEmpty( pcfElement != null ? pcfElement.getId() : getId() ) && allowsRenderId();
  }

  public boolean isPerformActionOnArgChange() {
    return _performActionOnArgChange;
  }

  public IMethodHandle getArgLabel() {
    return _argLabel;
  }

  public Optional<Integer> getArgWidth() {
    // A null width gives Optional.empty() rather than null.
    return Optional.ofNullable( _argWidth );
  }

  protected boolean hasArg() {
    return _argType != null;
  }
  
  /**
   * Does nothing when no init-argument expression is set. ActionWidget calls this on enter and
   * again before each render when isRecalculateArgOnRefresh is true.
   */
  void initArg( ActionWidget widget ) {
    IMethodHandle statementHandler = _initArg;
    if ( statementHandler != null ) {
      statementHandler.invoke( widget );
    }
  }

  public boolean isRecalculateArgOnRefresh() {
    return getFlag( PCFElementConfigFlag.RECALCULATE_ARG_ON_REFRESH );
  }
  
  /**
   * Pick attributes getters
   */
  public IMethodHandle getOnPick() {
    return _onPick;
  }

  public boolean hasOnPick() {
    return getOnPick() != null;
  }

  public ContentDisposition getDownload()
  {
    // DEFAULT is swapped for the resolved default disposition on the first call and stored, so
    // later calls skip this step; a null value is returned unchanged.
    if( _download == ContentDisposition.DEFAULT ) {
      _download = ContentDisposition.getDefaultContentDisposition();
    }
    return _download;
  }

  public boolean isRetainScrollPosition() {
    return getFlag( PCFElementConfigFlag.RETAIN_SCROLL_POSITION );
  }

  public String getRefreshTarget() {
    return _refreshTarget;
  }

  /**
   * Tests the same field as hasArg, so the two always agree.
   */
  public boolean hasCode() {
    return _argType != null;
  }

  public void setShortcut( String shortcut )
  {
    _shortcut = shortcut;
  }

  public final void setAction( ActionListener actionListener )
  {
    _actionListener = actionListener;
  }

  public final void setLabel( IMethodHandle label ) {
    _label = label;
  }

}
