/*
 * Carries a configured action (button or link) from an incoming ActionEvent to its ActionListener.
 * The event is handled only when the widget is visible and enabled, and not when the page holds
 * request validation errors. Enabled means available plus a permitted listener. A looser check
 * that also counts deferred or enabled descendants decides hide-if-disabled visibility, shortcut
 * registration and default-key registration. Label, confirm message, prompt and hide-if-disabled
 * are evaluated from config method handles with this widget as context, and the label is memoized
 * while value caching is on. The config's initArg handle runs on enter, and again before each
 * render when the recalculate flag is set.
 */
package com.elnovio.pl.web.action;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.client.ClientFocusable;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.MethodHandleWithContext;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.panel.toolbar.EditButtonsWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.document.ContentDisposition;

import java.util.Optional;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public abstract class ActionWidget<T extends ActionWidgetConfig> extends Widget<T> implements KeyShortcutHandler, ClientFocusable  {
  public ActionWidget( T config ) {
    super( config );
  }

  /**
   * Runs the config's initArg handle before the base enter logic, so the argument is prepared each
   * time the widget is entered; nothing happens when no init handle is configured.
   */
  @Override
  protected void onEnter()  {
    getConfig().initArg( this );
    super.onEnter();
  }

  public ActionListener getActionListener() {
    return getConfig().getActionListener();
  }

  @Override
  public void widgetEvent_internal( WidgetEvent event )  {
    // Only ActionEvents are handled here; every other event type falls through to the base widget.
    if( event instanceof ActionEvent )  {
      // Deferred children are generated before the listener runs, so a submenu action can find
      // descendants such as the argument widget.
      if (isDeferGeneratingChildren() && !hasGeneratedChildren()) {
        generateChildrenIfHaveNot();
      }

      // The download registration happens before the validation check below, so it is recorded
      // even when that check returns early.
      if ( getDownload() != null ) {
        RequestAttributeUtil.setDownloadWidget(this);
      }

      // Events raised by the edit-buttons toolbar skip this gate; any other source is dropped
      // while the location holds request-validation errors.
      if( !( event.getWidgetSource() instanceof EditButtonsWidget ) )  {
        Location location = getLocation();
        if( location != null  &&  location.getWebMessageContext().hasMessages( WebMessage.Severity.REQUEST_VALIDATION_ERROR ) )  {
          return;
        }
      }

      // A hidden or disabled widget ignores the event silently; no error is raised.
      if( isVisible() && isActionEnabled() )  {
        getActionListener().action( event.getWidgetSource(), event );

        if ( getConfig().isRetainScrollPosition() ) {
          RequestAttributeUtil.setRestoreClientScrollPosition();
        }
      }
    }
    else  {
      super.widgetEvent_internal( event );
    }
  }

  /**
   * Requires both availability and a permitted listener, so a widget without a listener is never
   * enabled.
   */
  public boolean isActionEnabled() {
    return isAvailable() && hasPermittedAction();
  }

  @VisibleForTesting
  boolean isActionEnabledIncludingChildren( RenderContext renderContext )  {
    return isAvailable() && (hasPermittedAction() || defersChildrenOrHasChildWithEnabledAction(renderContext));
  }

  public boolean hasPermittedAction() {
    // The permission result is cached under this flag through cacheBoolean, so the listener's
    // isPermitted is not asked again while the cached value stands; a null listener yields false.
    return cacheBoolean( PCFElementFlag.ACTION_PERMITTED_REQUEST_CACHE, () -> {
      ActionListener actionListener = getActionListener();
      return actionListener != null && actionListener.isPermitted( this);
    });
  }

  /**
   * Matches any element that generates its children lazily; used to treat an ungenerated subtree
   * as possibly enabled.
   */
  private static final PCFElementFindCriteria CRITERIA_DEFER_GEN_CHILDREN = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch( PCFElement pcfElement ) {
      return pcfElement.isDeferGeneratingChildren();
    }
  };

  @VisibleForTesting
  // Corner case where if the descendants of this element are not generated, do this this element's
  // descendants contain any widgets which would make the current element available or enabled?
  boolean defersChildrenOrHasChildWithEnabledAction( RenderContext renderContext )  {
    // Checks are ordered cheapest first: own deferral, then any deferring descendant, and only
    // then the recursive walk of generated children.
    return isDeferGeneratingChildren() ||
           PCFElementFindUtil.findDescendantByCriteria( this, CRITERIA_DEFER_GEN_CHILDREN ) != null ||
           hasChildWithEnabledAction( renderContext, this );
  }

  /**
   * Recursively check widget descendants to see if one would make the ancestor enabled
   */
  private static boolean hasChildWithEnabledAction( RenderContext renderContext, PCFElement element )  {
    // Descends only through visible Widget children: a non-widget or hidden child, and its whole
    // subtree, never makes the ancestor enabled.
    int i = 0;
    while( i < element.getNumChildren() )  {
      PCFElement child = element.getChild( i );
      //noinspection RedundantIfStatement
      if( child instanceof Widget  &&  ( (Widget) child ).isWidgetVisible( true, renderContext, null )  &&
          ( child instanceof ActionWidget && ((ActionWidget)child).isActionEnabled() ||
            hasChildWithEnabledAction( renderContext, child )
          )
      ) {
        return true;
      }
      i++;
    }
    return false;
  }

  @Override
  protected boolean onPreRender( boolean visible )  {
    // With the recalculate flag set, the argument is rebuilt on every render instead of only on
    // enter.
    if ( getConfig().isRecalculateArgOnRefresh()) {
      getConfig().initArg( this );
    }

    return super.onPreRender( visible );
  }

  public final Destination getDestination() {
    // Returns null when no listener is configured; otherwise the listener computes the destination
    // for this widget.
    if(getActionListener() == null){
      return null;
    }
    return getActionListener().getDestination( this );
  }

  public boolean leadsToCurrentLocation() {
    Destination linkDestination = getDestination();
    if ( linkDestination != null ) {
      return linkDestination.leadsToCurrentLocation();
    }
    return false;
  }

  public boolean leadsToCurrentLocationOrAnyDescendentDoes() {
    // True when this widget or any action descendant leads to the current location, as judged by
    // the shared class criteria.
    return leadsToCurrentLocation() ||
      PCFElementFindUtil.findDescendantByCriteria( this, PCFElementByClassCriteria.ACTION_WIDGET_LEADS_TO_CURRENT_LOCATION ) != null;
  }

  @Override
  public boolean isWidgetVisible( final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable ) {
    // When no render context is given, hide-if-disabled is not applied, so visibility rests on the
    // base widget alone.
    return super.isWidgetVisible( renderedOnly, renderContext, parentEditable) &&
            ( renderContext == null || !isHideIfDisabled() || isActionEnabledIncludingChildren( renderContext ) );
  }
  /**
   * Holds the evaluated label only while isCachingValues is true; cleared in onClearCachedValues.
   */
  private String _labelCache;

  @Override
  public String getLabel()  {
    // An empty label is cached too, since the cache holds "" rather than null.
    if ( _labelCache != null ) {
      return _labelCache;
    }

    MethodHandleWithContext expression = getLabelExpression();
    String retValue = "";
    // An empty expression or a null result both give "".
    if( !expression.isEmpty() )  {
      Object labelValue = expression.invoke();
      if( labelValue != null ) {
        retValue = labelValue.toString();
      }
    }

    if ( isCachingValues() ) {
      _labelCache = retValue;
    }

    return retValue;
  }

  protected MethodHandleWithContext getLabelExpression() {
    return new MethodHandleWithContext( getConfig().getLabel(), this );
  }

  @Override
  protected void onClearCachedValues() {
    super.onClearCachedValues();
    _labelCache = null;
  }

  public String getConfirmMessage() {
    // Returns null unless a confirm expression exists and showConfirmMessage is true; a null or
    // blank result is also turned into null, so callers never get an empty message.
    if ( getConfig().getConfirmMessage() != null && showConfirmMessage() ) {
      String val = ObjectUtils.toString( getConfig().getConfirmMessage().invoke( this ) );
      return ( StringUtils.isBlank( val ) ) ? null : val;
    }
    return null;
  }

  public boolean showConfirmMessage() {
    // A missing show-confirm handle gives false; otherwise its result is cast to Boolean and only
    // TRUE counts.
    Boolean showMessage = getConfig().getShowConfirmMessage() == null ? null : (Boolean)getConfig().getShowConfirmMessage().invoke( this );
    return Boolean.TRUE.equals( showMessage );
  }

  public String getPromptQuestion() {
    return ExpressionUtil.asStringOrNull( getConfig().getPromptQuestion(), this );
  }

  public String getPromptDefault() {
    return ExpressionUtil.asStringOrEmpty( getConfig().getPromptDefault(), this );
  }

  public boolean isHideIfDisabled() {
    // False when no hide-if-disabled handle is set or it evaluates to anything but TRUE.
    IMethodHandle expr = getConfig().getHideIfDisabled();
    return expr != null && Boolean.TRUE.equals( expr.invoke( this ) );
  }

  @Override
  public Optional<Shortcut> getShortcut( RenderContext context ) {
    // A configured key such as "S" on an enabled, rendered widget yields a Shortcut pairing this
    // render id with "S"; otherwise empty.
    String shortcut = getConfig().getShortcut();
    return shortcut != null && shouldRegisterShortcut( context ) ? Optional.of( new Shortcut( getRenderId(), shortcut ) ) : Optional.empty();
  }

  protected boolean shouldRegisterShortcut( RenderContext context ) {
    // Uses the children-inclusive enabled check, so a submenu parent with an enabled child still
    // registers its shortcut.
    return isActionEnabledIncludingChildren( context ) && isRendered( context );
  }

  public String getStyleClass() {
    // Null or empty gives ""; known names map to platform classes, e.g. "bigButton" becomes
    // "gw-big-button", and any other value is passed through unchanged.
    String pcfStyleClass = getConfig().getStyleClass();
    if (pcfStyleClass == null || pcfStyleClass.length() == 0) {
      return "";
    }

    switch (pcfStyleClass) {
      case "miniButton":
        return "gw-mini-button";

      case "bigButton":
        return "gw-big-button";

      case "bold":
        return "gw-bold";

      case "noSpaceLink":
        return "gw-nospace-link";

      case "archived":
        return "gw-archived";

      default:
        return pcfStyleClass;
    }
  }

  @Override
  public boolean shouldRegisterAsDefault( RenderContext context ) {
    // A default widget registers for the default key only under the same conditions as a shortcut.
    return getConfig().isDefault() && shouldRegisterShortcut( context );
  }

  public String getArgLabel() {
    IMethodHandle argLabel = getConfig().getArgLabel();
    return ExpressionUtil.asStringOrNull( argLabel, this );
  }

  public boolean isPerformActionOnArgChange()  {
    return getConfig().isPerformActionOnArgChange();
  }

  public Widget getArgWidget() {
    // Finds the descendant whose implicit id is the parent id plus "_Arg", e.g. "Save_Arg" under
    // "Save"; null when none exists.
    return (Widget)PCFElementFindUtil.findDescendantByCriteria(this, ActionWidgetConfig.ACTION_ARG_WIDGET );
  }

  public boolean hasOnPick()  {
    return getConfig().getOnPick() != null;
  }

  public void onPick( Object picked )  {
    // Without an onPick handle the picked value is ignored.
    if( hasOnPick() )  {
      getConfig().getOnPick().invoke( this, picked );
    }
  }

  public ContentDisposition getDownload() {
    return getConfig().getDownload();
  }

  public Object getArgValue() {
    return _argValue;
  }

  public void setArgValue( Object argValue ) {
    _argValue = argValue;
  }

  public boolean hasSubMenu() {
    // True when children are deferred, without checking them, or when an available child widget
    // already exists.
    return isDeferGeneratingChildren() || PCFElementFindUtil.hasAvailableChildWidget(this );
  }

  /**
   * Set by setArgValue and returned unchanged by getArgValue.
   */
  private Object _argValue;
}
