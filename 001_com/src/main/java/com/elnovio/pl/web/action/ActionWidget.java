/*
 * Base for widgets that carry out an action: it hands work to the ActionListener and settings of
 * its ActionWidgetConfig, runs the listener when an ActionEvent arrives, and decides whether the
 * action is enabled, rendered or visible. The enabled check and the label are computed on demand.
 * While the request's RequestValueCache is caching, the enabled result is kept in flags and the
 * label in a field, and each is reset through onClearCachedValues or cleanupCache.
 * hasSubActionsToRender walks child widgets recursively, so a disabled action with enabled
 * children still renders. The argument is initialised on enter and, if configured, again before
 * each render.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.RequestValueCache;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WriteEscape;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A widget that produces a RequestEvent to GW
 * This class maintains a flag to know whether the widget 
 * is fully effective or whether it has been limited in some way.
 */
abstract public class ActionWidget extends Widget implements KeyShortcutHandler,
                                                             RequestValueCache.IRequestValueCacheCleanup
{

  /**
   * Resolved once in the constructor from the config; getIcon returns this same instance for the
   * widget's lifetime.
   */
  private final WebImage _iIcon;
  /**
   * Set through setArgValue; in this class it is only read back by getArgValue.
   */
  private Object _oArgValue;
  /**
   * Label computed while the request value cache was caching; null means nothing is cached, and
   * cleanupCache resets it to null.
   */
  private String _strLabelCache;

  @Override
  protected void onEnter()
  {
    // Initialises the argument before the superclass enter logic runs.
    getActionWidgetConfig().initArg( this );
    super.onEnter();
  }

  protected ActionWidget( ActionWidgetConfig config )
  {
    super( config );
    // getActionWidgetConfig casts the compiled element, which exists only after super(config), so
    // this line must follow the super call.
    _iIcon = getActionWidgetConfig().getIcon( this );
  }

  public ActionListener getActionListener()
  {
    return getActionWidgetConfig().getActionListener();
  }

  /**
   *  Whenever an ActionEvent is received, invoke the actionlistener set for this widget
   *  If the widget is not enabled, or the user doesn't have permission to execute this
   *  action, then ignore the event.
   */
  public void widgetEvent_internal( WidgetEvent e )
  {
    // Action events are handled here and not passed to the superclass; any other event type goes
    // to Widget's handling.
    if( e instanceof ActionEvent )
    {
      // Events on hidden or disabled widgets are dropped silently. isActionEnabled is true only
      // when a listener exists, so getActionListener below is not null.
      if( isVisible() && isActionEnabled() )
      {
        getActionListener().action( e.getWidgetSource(), e );
        // Restoring the client scroll position is requested only when the config asks for it.
        if ( getActionWidgetConfig().isRetainScrollPosition() )
          RequestAttributeUtil.setRestoreClientScrollPosition();
      }
    }
    else
    {
      super.widgetEvent_internal( e );
    }
  }

  /**
   * Evaluates whether the action handler for this ActionWidget should be run. 
   * While the request value cache is active, the result is cached in the widget's flags.
   * @return true if the action should be run
   */
  public boolean isActionEnabled()
  {
    // With a caching cache, the first call evaluates ACTION_ENABLED_BLOCK and stores the result in
    // two flags, and later calls read the flag until onClearCachedValues clears the init flag.
    // Without caching, the block runs on every call.
    RequestValueCache rvc = getValueCache();
    if ( rvc != null && rvc.isCaching() )
    {
      if( !getFlag( PCFElementFlag.ACTION_ENABLED_REQUEST_CACHE_INIT ) )
      {
        Boolean bEnabled = (Boolean)ACTION_ENABLED_BLOCK.run( this );
        setFlag( PCFElementFlag.ACTION_ENABLED_REQUEST_CACHE, bEnabled );
        setFlag( PCFElementFlag.ACTION_ENABLED_REQUEST_CACHE_INIT, true );
      }

      return getFlag( PCFElementFlag.ACTION_ENABLED_REQUEST_CACHE );
    }

    return (Boolean)ACTION_ENABLED_BLOCK.run( this );
  }

  /**
   * Enabled means that a listener exists, the widget is available and the listener permits this
   * widget. The && chain stops at the first false, so isPermitted is never called on a null
   * listener.
   */
  private static final RequestValueCache.PCFElementBlock ACTION_ENABLED_BLOCK = new RequestValueCache.PCFElementBlock()
  {
    public Object run( PCFElement element )
    {
      ActionWidget actionWidget = (ActionWidget)element;
      ActionListener actionListener = actionWidget.getActionListener();
      return actionListener != null &&
             actionWidget.isAvailable() &&
             actionWidget.getActionListener().isPermitted( actionWidget );
    }
  };

  public boolean isActionRendered( RenderContext rc )
  {
    // A disabled action still renders when some descendant action would render, provided the
    // widget itself is rendered.
    return (isActionEnabled() || hasSubActionsToRender( rc )) && isRendered( rc );
  }

  public boolean isMenuShortcut( RenderContext rc )
  {
    // Default is false; ButtonWidget overrides it.
    return false;
  }

  public KeyShortcutScope getShortcutScope()
  {
    Location location = getLocation();
    // Shortcuts get the screen as their scope only when the widget's location is a Worksheet;
    // otherwise the scope is null.
    return location instanceof Worksheet ? location.getScreen() : null;
  }


  protected boolean onPreRender( RenderContext rc, boolean bUseResponseWriter )
  {
    // Re-evaluates the argument before each render when configured, in addition to the evaluation
    // in onEnter.
    if ( getActionWidgetConfig().isRecalculateArgOnRefresh() )
    {
      getActionWidgetConfig().initArg( this );
    }
    // Shortcuts are registered only when there is a context and this render writes to the
    // response.
    if ( rc != null && bUseResponseWriter )
    {
      registerShortcut( rc );
    }
    return super.onPreRender( rc, bUseResponseWriter );
  }

  protected void registerShortcut( RenderContext rc )
  {
    rc.registerKeyShortcut( getShortcut(), this );
  }

  protected void onClearCachedValues()
  {
    super.onClearCachedValues();
    // Clearing only the init flag is enough to make the next cached isActionEnabled call
    // recompute; the stale result flag is then overwritten.
    setFlag( PCFElementFlag.ACTION_ENABLED_REQUEST_CACHE_INIT, false );
  }

  /**
   * Returns the destination for this action, or null if there is no action listener.
   */
  public final Destination getDestination()
  {
    // Can getDestination ever be applied on a disabled activity?  We don't check here.
    return getActionListener() == null
           ? null
           : getActionListener().getDestination( this );
  }

  public boolean leadsToCurrentLocation()
  {
    // Returns false when there is no listener, since getDestination then gives null.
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

  public boolean leadsToCurrentLocationOrAnyDescendentDoes()
  {
    // Checks this widget first, then searches the descendants with a criteria that matches action
    // widgets leading to the current location.
    return leadsToCurrentLocation() || PCFElementFindUtil.findDescendent( this, PCFElementByClassCriteria.ACTION_WIDGET_LEADS_TO_CURRENT_LOCATION ) != null;
  }

  public boolean isWidgetVisible( boolean bInRendersPass, RenderContext context, Boolean bParentEditable )
  {
    // Beyond the base visibility, a widget set to hide when disabled is hidden unless it is
    // enabled for render; with no render context this extra check is skipped.
    return super.isWidgetVisible( bInRendersPass, context, bParentEditable ) &&
         (context == null || !isHideIfDisabled() || isEnabledForRender( context ));
  }

  public boolean isEnabledForRender( RenderContext context )
  {
    return ActionRenderer.isRenderActionAsEnabled( this, context ) || hasSubActionsToRender( context );
  }

  final boolean isWidgetEnabledForRender( RenderContext context )
  {
    // Unlike isActionEnabled, this uses isWidgetAvailable and does not go through the request
    // cache.
    return isWidgetAvailable() &&
             getActionListener() != null && getActionListener().isPermitted( this );
  }

  public void secondPassVerify( PCFVerificationContext context )
  {
    super.secondPassVerify( context );
    // Listener verification runs only when a listener is configured, after the base verification.
    if ( getActionListener() != null )
    {
      getActionListener().secondPassVerify( context, this );
    }
  }

  public String getLabel()
  {
    // A cached label is returned without invoking the label expression again.
    if( _strLabelCache != null )
    {
      return _strLabelCache;
    }

    BaseMethodCall labelMethodCall = getActionWidgetConfig().getLabel();
    // A missing expression or a null result yields an empty string, never null.
    String strRet = "";
    if ( labelMethodCall != null )
    {
      Object oLabel = labelMethodCall.invoke( this );
      if ( oLabel != null )
      {
        strRet = oLabel.toString();
      }
    }

    RequestValueCache rvc = getValueCache();
    // The label is cached only while caching is on. Registering this widget for cleanup lets the
    // cache call cleanupCache, which drops the stored label.
    if( rvc != null && rvc.isCaching() )
    {
      rvc.registerCleanup( this );
      _strLabelCache = strRet;
    }

    return strRet;
  }

  public void cleanupCache()
  {
    _strLabelCache = null;
  }

  public String getConfirmMessage()
  {
    // The message expression is invoked only when it exists and showConfirmMessage is true. A null
    // result becomes empty through ObjectUtils.toString, and blank text is returned as null, so "
    // " gives null.
    if( getActionWidgetConfig().getConfirmMessage() != null && showConfirmMessage() )
    {
      String val = ObjectUtils.toString( getActionWidgetConfig().getConfirmMessage().invoke( this ) );
      return StringUtils.isBlank(val) ? null : val;
    }
    return null;
  }
  
  public boolean hasConfirmMessage()
  {
    // Checks only that an expression is configured, not whether it would be shown.
    return getActionWidgetConfig().getConfirmMessage() != null;
  }

  public boolean showConfirmMessage()
  {
    // With no show expression, or one that returns null or false, the message is not shown; the
    // result is cast, so the expression must yield a Boolean.
    Boolean showMessage = (Boolean)( getActionWidgetConfig().getShowConfirmMessage() == null ? null : getActionWidgetConfig().getShowConfirmMessage().invoke( this ) );
    return Boolean.TRUE.equals( showMessage );
  }

  public String getPromptQuestion()
  {
    return ExpressionUtil.asStringOrNull( getActionWidgetConfig().getPromptQuestion(), this );
  }

  public boolean hasPromptQuestion()
  {
    return getActionWidgetConfig().getPromptQuestion() != null;
  }

  public String getPromptDefault()
  {
    // Unlike the prompt question, the default falls back to an empty string rather than null.
    return ExpressionUtil.asStringOrEmpty( getActionWidgetConfig().getPromptDefault(), this );
  }

  public boolean isHideIfDisabled()
  {
    BaseMethodCall expr = getActionWidgetConfig().getHideIfDisabled();
    // Hidden only on an explicit TRUE; a missing expression or a null result counts as false.
    return expr != null && Boolean.TRUE.equals( expr.invoke( this ) );
  }

  public String getShortcut()
  {
    return getActionWidgetConfig().getShortcut();
  }

  public String getStyleClass()
  {
    return getActionWidgetConfig().getStyleClass();
  }

  public WebImage getIcon()
  {
    return _iIcon;
  }

  public String getIconStyle()
  {
    ActionWidgetConfig actionWidgetConfig = getActionWidgetConfig();
    // Picks the enabled or disabled icon style through isActionEnabled, so it follows the same
    // request caching.
    return isActionEnabled() ? actionWidgetConfig.getIconStyle() : actionWidgetConfig.getIconDisabledStyle();
  }

  public final boolean hasSubActionsToRender( RenderContext rc )
  {
    // True if this widget defers generating its children, if any descendant does, or if a visible
    // descendant action is enabled; the cheaper checks run first and short-circuit the recursive
    // walk.
    return isDeferGeneratingChildren() ||
           PCFElementFindUtil.findDescendent( this, CRITERIA_DEFER_GEN_CHILDREN ) != null ||
           hasSubActions( rc, this );
  }

  private static final PCFElementFindCriteria CRITERIA_DEFER_GEN_CHILDREN = new PCFElementFindCriteria()
  {
    public boolean isMatch( PCFElement o )
    {
      return o.isDeferGeneratingChildren();
    }
  };

  public boolean isDefault()
  {
    return getActionWidgetConfig().isDefault();
  }
  
  /**
   * Depth-first walk: a child counts if it is a Widget visible in a render pass and is either an
   * enabled ActionWidget or has such a descendant. Children that are not widgets or not visible
   * are skipped along with their whole subtree.
   */
  private static boolean hasSubActions( RenderContext rc, PCFElement element )
  {
    for( int i = 0; i < element.getNumChildren(); i++ )
    {
      PCFElement child = element.getChild( i );
      if( child instanceof Widget && ((Widget)child).isWidgetVisible( true, rc, null ) )
      {
        if( (child instanceof ActionWidget && ((ActionWidget)child).isActionEnabled()) ||
            hasSubActions( rc, child ) )
        {
          return true;
        }
      }
    }

    return false;
  }

  protected ActionWidgetConfig getActionWidgetConfig()
  {
    // Assumes the compiled element is the ActionWidgetConfig passed to the constructor.
    return (ActionWidgetConfig)getCompiledElement();
  }

  public void writeInvokeEventJS( RenderContext rc, WriteEscape ce )
  {
    // Assumes this widget's renderer is an ActionRenderer, and passes false for
    // writesNothingIfDisabled.
    ActionRenderer renderer = (ActionRenderer)getRenderer();
    renderer.writeInvokeEventJS( this, rc, ce, false );
  }

  public String getArgLabel()
  {
    BaseMethodCall argLabel = getActionWidgetConfig().getArgLabel();

    return ExpressionUtil.asStringOrNull( argLabel, this );
  }

  public boolean isPerformActionOnArgChange()
  {
    return getActionWidgetConfig().isPerformActionOnArgChange();
  }

  public Widget getArgWidget()
  {
    // Returns the first descendant matching the config's argument-widget criteria, or null.
    return (Widget)PCFElementFindUtil.findDescendent( this, ActionWidgetConfig.ACTION_ARG_WIDGET );
  }

  public String getTooltip()
  {
    return ExpressionUtil.asStringOrNull( getActionWidgetConfig().getTooltip(), this );
  }

  public boolean hasOnPick()
  {
    return getActionWidgetConfig().getOnPick() != null;
  }

  public void onPick( Object value)
  {
    // Does nothing without an onPick expression; otherwise invokes it with this widget and the
    // picked value.
    if( hasOnPick() )
    {
      getActionWidgetConfig().getOnPick().invoke( this, value );
    }
  }

  public boolean isDownload()
  {
    return getActionWidgetConfig().isDownload();
  }

  public Object getArgValue() {
    return _oArgValue;
  }

  public void setArgValue(Object iArgValue) {
    _oArgValue = iArgValue;
  }
}
