package com.elnovio.pl.web.action;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.client.ClientFocusable;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.expression.DisplayKeyMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.MethodHandleWithContext;
import com.elnovio.pl.web.config.expression.StringMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.find.PCFPostOnChangeUtil;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.panel.toolbar.EditButtonsWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.postonchange.PostOnChangeElementConfig;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.document.ContentDisposition;
import gw.pl.exception.GWConfigurationException;

import java.util.Optional;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Base class for all Action Widgets, i.e. MenuItem, Link and Button
 */
public abstract class ActionWidget<T extends ActionWidgetConfig> extends Widget<T> implements KeyShortcutHandler, ClientFocusable
{
  /** Action argument value */
  private Object _argValue;
  /**
   * Label cache
   */
  private String _labelCache;

  /** Resolved post-on-change target widget */
  private Widget _targetWidget = null;
  /**
   * Computed lazily from the refresh target; null means not yet computed.
   */
  private Boolean _isDataOnly = null;

  public ActionWidget( T actionWidgetConfig ) { super( actionWidgetConfig ); }

  @Override
  protected void onEnter() {
    // The argument is initialised on every enter; onPreRender re-runs it only when the config asks
    // for recalculation.
    getConfig().initArg( this );
    super.onEnter();
  }

  public ActionListener getActionListener() { return getConfig().getActionListener(); }

  /**
   * Subclasses should FIRST handle ActionWidgetEvent and then call their super with other events they have
   * not handled.
   */
  @Override
  public void widgetEvent_internal( WidgetEvent event )
  {
    if ( event instanceof ActionEvent ) {
      // The download is registered before the validation check, so it stays set even when the
      // action is then dropped.
      if ( getDownload() != null ) {
        RequestAttributeUtil.setDownload( getDownload() );
      }

      // events from the edit buttons are not blocked by request validation errors
      if( !(event.getWidgetSource() instanceof EditButtonsWidget) ) {
        // don't allow an event if there is a validation error.
        Location location = getLocation();
        // Any request-validation error on the location drops the event silently; no listener runs.
        if ( location != null &&
             location.getWebMessageContext().hasMessages( WebMessage.Severity.REQUEST_VALIDATION_ERROR ) ) {
          return;
        }
      }

      // No null check is needed on the listener: isActionEnabled requires hasPermittedAction,
      // which is false when there is no listener.
      if ( isVisible() && isActionEnabled() )
      {
        ActionListener action = getActionListener();
        // The event's widget source is passed, which may differ from this widget.
        action.action( event.getWidgetSource(), event );

        if ( getConfig().isRetainScrollPosition() )
        {
          // Scroll restore is requested only when the action actually ran.
          RequestAttributeUtil.setRestoreClientScrollPosition();
        }
      }
    } else {
      super.widgetEvent_internal( event );
    }
  }

  /** Determines whether the link or button implementation should render with active or greyed out style and behavior. */
  public boolean isActionEnabled()
  {
    return isAvailable() && hasPermittedAction();
  }
  
  /** Similar to {@link #isActionEnabled()}, but returns true if this widget defers generating child widgets, or if
   * it has a descendent with an enabled action. */
  @VisibleForTesting
  boolean isActionEnabledIncludingChildren( RenderContext renderContext )
  {
    return isAvailable() && (hasPermittedAction() || defersChildrenOrHasChildWithEnabledAction( renderContext ));
  }

  public boolean hasPermittedAction()
  {
    // Cached under ACTION_PERMITTED_REQUEST_CACHE, so isPermitted and its destination lookup are
    // not repeated on every call.
    return cacheBoolean(PCFElementFlag.ACTION_PERMITTED_REQUEST_CACHE, () -> {
      ActionListener actionListener = getActionListener();
      return actionListener != null && actionListener.isPermitted(ActionWidget.this );
    } );
  }

  @VisibleForTesting
  boolean defersChildrenOrHasChildWithEnabledAction( RenderContext renderContext )
  {
    // Deferred children cannot be inspected yet, so deferring, here or in any descendant, counts
    // as having an enabled action.
    return isDeferGeneratingChildren() ||
      PCFElementFindUtil.findDescendantByCriteria( this, CRITERIA_DEFER_GEN_CHILDREN ) != null || // short-circuit when a descendant defers generating children
      hasChildWithEnabledAction( renderContext, this );
  }

  private static boolean hasChildWithEnabledAction( RenderContext renderContext, PCFElement element )
  {
    // Depth-first search. Non-widget children and invisible widgets are skipped with their whole
    // subtree; a visible but disabled action widget is still searched below.
    for( int i = 0; i < element.getNumChildren(); i++ ) {
      PCFElement child = element.getChild( i );
      if ( child instanceof Widget && ((Widget) child).isWidgetVisible( true, renderContext, null ) &&
           ((child instanceof ActionWidget && ((ActionWidget) child).isActionEnabled()) || hasChildWithEnabledAction( renderContext, child )) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Re-calculates the arg value before rendering if the config asks for it
   */
  @Override
  protected boolean onPreRender( boolean bPostOnChange )
  {
    if ( getConfig().isRecalculateArgOnRefresh() ) {
      getConfig().initArg( this );
    }
    return super.onPreRender( bPostOnChange );
  }

  /**
   * Get the destination where this action widget will go.  Defers caching and running
   * to the ActionListener.
   *
   * @return the destination where this action widget will go
   */
  public final Destination getDestination()
  {
    // No listener means no destination.
    if( getActionListener() == null )
    {
      return null;
    }
    return getActionListener().getDestination( this );
  }

  /**
   * Returns true if this link leads to the current location
   */
  public boolean leadsToCurrentLocation()
  {
    Destination linkDestination = getDestination();
    if( linkDestination != null )
    {
      return linkDestination.leadsToCurrentLocation();
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns true if this link leads to the current location or if any of its descendents does
   */
  public boolean leadsToCurrentLocationOrAnyDescendentDoes()
  {
    return leadsToCurrentLocation() ||
        PCFElementFindUtil.findDescendantByCriteria( this, PCFElementByClassCriteria.ACTION_WIDGET_LEADS_TO_CURRENT_LOCATION ) != null;
  }

  /**
   * Visible also checks whether the action is enabled when the widget hides if disabled
   */
  @Override
  public boolean isWidgetVisible( final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable )
  {
    // With no render context the enabled check is skipped and only the base visibility applies.
    return super.isWidgetVisible( renderedOnly, renderContext, parentEditable ) &&
      (renderContext == null || !isHideIfDisabled() || isActionEnabledIncludingChildren( renderContext ));
  }

  public String getLabel()
  {
    // Use cached value
    if( _labelCache != null )
    {
      return _labelCache;
    }

    MethodHandleWithContext expression = getLabelExpression();
    // An empty expression or a null result yields an empty label, which is cached like any other
    // value.
    String retValue = "";

    if( !expression.isEmpty() )
    {
      // Calculate label
      Object labelValue = expression.invoke();
      if( labelValue != null )
      {
        retValue = labelValue.toString();
      }
    }

    // Cache value
    if ( isCachingValues() ) {
      // Caching applies only while values are cached; onClearCachedValues resets it.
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
    if ( getConfig().getConfirmMessage() != null && showConfirmMessage() ) {
      // A null result becomes an empty string here, and blank messages are reported as no message.
      String val = ObjectUtils.toString( getConfig().getConfirmMessage().invoke( this ) );
      return StringUtils.isBlank( val ) ? null : val;
    } else {
      return null;
    }
  }

  public boolean hasConfirmMessage() {
    return getConfig().getConfirmMessage() != null;
  }

  /**
   * A confirm message is dynamic unless it is a string literal or a display key.
   */
  public boolean hasDynamicConfirmMessage() {
    return hasConfirmMessage() &&
     !(getConfig().getConfirmMessage() instanceof StringMethodHandle) &&
     !(getConfig().getConfirmMessage() instanceof DisplayKeyMethodHandle);
  }

  public boolean showConfirmMessage() {
    // A missing expression or any result other than TRUE hides the message.
    Boolean showMessage = getConfig().getShowConfirmMessage() == null ? null : (Boolean) getConfig().getShowConfirmMessage().invoke( this );
    return Boolean.TRUE.equals( showMessage );
  }

  public String getPromptQuestion() {
    return ExpressionUtil.asStringOrNull( getConfig().getPromptQuestion(), this );
  }

  public boolean hasPromptQuestion() {
    return getConfig().getPromptQuestion() != null;
  }

  public String getPromptDefault() {
    return ExpressionUtil.asStringOrEmpty( getConfig().getPromptDefault(), this );
  }

  public boolean isHideIfDisabled() {
    IMethodHandle expr = getConfig().getHideIfDisabled();
    // Hidden when disabled only if the expression exists and yields TRUE.
    return expr != null && Boolean.TRUE.equals( expr.invoke( this ) );
  }

  @Override
  public Optional<Shortcut> getShortcut( RenderContext context )
  {
    String shortcut = getConfig().getShortcut();
    // A shortcut is offered only when one is configured and the action is enabled and rendered.
    return shortcut != null && shouldRegisterShortcut( context ) ? Optional.of( new Shortcut( getRenderId(), shortcut ) ) : Optional.empty();
  }

  protected boolean shouldRegisterShortcut( RenderContext context )
  {
    return isActionEnabledIncludingChildren( context ) && isRendered( context );
  }

  public String getStyleClass()
  {
    return getConfig().getStyleClass();
  }

  public boolean shouldRegisterAsDefault( RenderContext context ) {
    return getConfig().isDefault() && shouldRegisterShortcut( context );
  }
  
  /*
   * Action arguments attributes getters/setters
   */
  public String getArgLabel() {
    IMethodHandle argLabel = getConfig().getArgLabel();
    return ExpressionUtil.asStringOrNull( argLabel, this );
  }

  public Optional<Integer> getArgWidth() {
    return getConfig().getArgWidth();
  }

  public boolean isPerformActionOnArgChange() {
    return getConfig().isPerformActionOnArgChange();
  }

  /**
   * The action arg widget is a child of the action widget
   */
  public Widget getArgWidget() {
    return (Widget)PCFElementFindUtil.findDescendantByCriteria( this, ActionWidgetConfig.ACTION_ARG_WIDGET );
  }
  
  /*
   * Pick attributes getters/setters
   */
  public boolean hasOnPick() {
    return getConfig().getOnPick() != null;
  }
  
  public void onPick( Object picked ) {
    if ( hasOnPick() ) {
      getConfig().getOnPick().invoke( this, picked );
    }
  }

  public ContentDisposition getDownload()
  {
    return getConfig().getDownload();
  }

  public Object getArgValue() {
    return _argValue;
  }

  public void setArgValue( Object argValue ) {
    this._argValue = argValue;
  }

  public boolean isTargetedRefresh() {
    return getPostOnChangeTargetString() != null;
  }

  public boolean isDataOnly() {
    if ( _isDataOnly == null ) {
      // The "DATA_ONLY" target marks a refresh with no target widget.
      _isDataOnly = "DATA_ONLY".equals( getPostOnChangeTargetString() );
    }
    return _isDataOnly;
  }

  public Widget getPostOnChangeTarget() {
    if ( isDataOnly() ) {
      return null;
    }

    // re-resolve the target if it was never resolved or has since left
    if ( _targetWidget == null || _targetWidget.isLeaveCalled() ) {
      String postOnChangeTargetString = getPostOnChangeTargetString();
      if ( postOnChangeTargetString == null ) {
        return null;
      }

      // Throws GWConfigurationException when no widget matches the target id.
      _targetWidget = resolvePostOnChangeTarget( postOnChangeTargetString );
    }
    return _targetWidget;
  }

  protected String getPostOnChangeTargetString() {
    return getConfig().getRefreshTarget();
  }

  protected Widget resolvePostOnChangeTarget( String postOnChangeTargetString ) {
    Widget targetWidget = PCFPostOnChangeUtil.findTargetWidget( this, postOnChangeTargetString, PostOnChangeElementConfig.isValidTarget() );
    if ( targetWidget == null ) {
      throw new GWConfigurationException( "Could not find target with id " + postOnChangeTargetString + " for PostOnChange of " + getId() );
    }
    // A value widget is replaced by its wrapper, which becomes the refresh target.
    return PCFPostOnChangeUtil.getWrapperIfValueWidget( targetWidget );
  }

  /**
   * Execute action for targeted refresh by default;
   * Overriding subclasses can refine to add more clean up logic based on specific needs
   *
   * @param context for getting registered client areas
   * @param viewRootInfo
   */
  public void executeActionDuringTargetedChange( RenderContext context, JSONObject viewRootInfo ) {
    // Calls the listener directly, without the validation, visibility or enabled checks of
    // widgetEvent_internal.
    getActionListener().action( this, new ActionEvent( this ) );
  }

  public boolean hasSubMenu() {
    // Counts available children, whereas hasVisibleSubMenu counts visible ones. Both treat
    // deferred children as present.
    return isDeferGeneratingChildren() || PCFElementFindUtil.hasAvailableChildWidget( this );
  }

  public boolean hasVisibleSubMenu() {
    return isDeferGeneratingChildren() || childrenOfType( Widget.class ).anyMatch( Widget::isVisible );
  }

  private static final PCFElementFindCriteria CRITERIA_DEFER_GEN_CHILDREN = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch( PCFElement pcfElement ) {
      return pcfElement.isDeferGeneratingChildren();
    }
  };

}
