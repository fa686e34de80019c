/*
 * Backs a widget that hosts an external web app. It evaluates config method handles for the app
 * URL, origin, context and handlers, and it tracks its EmbeddedWidgetRef children. Action events
 * reach the action handler only while the widget is visible, and update calls go to the update
 * handler. Each path throws IllegalStateException when its handler is missing or of the wrong
 * type. The renderer mixin reads the URL, origin, request type, reference map and context.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFPostOnChangeUtil;
import com.elnovio.pl.web.config.types.EmbeddedWidgetRequestType;
import com.elnovio.pl.web.symbol.EmbeddedWidgetRefElement;

import gw.api.json.JsonObject;
import gw.api.web.embedded.EmbeddedWidgetActionHandler;
import gw.pl.exception.GWConfigurationException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base backing object for an embedded widget, which hosts a URL-specified webpage. Generally this is an application
 * implemented in JS.
 */
public class EmbeddedWidget<T extends EmbeddedWidgetConfig> extends Widget<T> implements UpdateWidgetInterface {

  /**
   * Anchored at the start and matching only http or https. Group 1 is the scheme plus everything
   * up to the first slash after it, and group 2 is the optional path that follows. Any other
   * scheme gives no match.
   */
  private static final Pattern URL_ORIGIN_PATTERN = Pattern.compile( "^(https?:\\/\\/[^\\/]*)(\\/.*)?" );

  /**
   * Filled in the order children are added. getEmbeddedWidgetRefElements hands out this live list,
   * not a copy.
   */
  private List<EmbeddedWidgetRefElement> _embeddedWidgetRefElements = new ArrayList<>();

  public EmbeddedWidget( T config ) {
    super( config );
  }

  @Override
  protected void addToChildren( PCFElement element, int index ) {
    // Every child still goes into the normal children first; reference elements are tracked in
    // addition.
    super.addToChildren( element, index );

    if ( element instanceof EmbeddedWidgetRefElement ) {
      _embeddedWidgetRefElements.add( (EmbeddedWidgetRefElement) element );
    }
  }

  public List<EmbeddedWidgetRefElement> getEmbeddedWidgetRefElements() {
    return _embeddedWidgetRefElements;
  }

  public EmbeddedWidgetRequestType getRequestType() {
    return getConfig().getRequestType();
  }

  @Override
  protected void widgetEvent_internal( WidgetEvent event ) {
    if ( event instanceof EmbeddedWidgetActionEvent ) {
      // An action aimed at a hidden widget is dropped without error, even if no handler is
      // configured.
      if ( isVisible() ) {
        IMethodHandle getHandlerMethod = getConfig().getActionHandler();
        Object handler;
        // The handler is evaluated afresh on each event. The assignment inside the condition runs
        // only when the handle is non-null.
        if( getHandlerMethod != null && ( (handler = getHandlerMethod.invoke( this )) instanceof EmbeddedWidgetActionHandler ) ) {
          ((EmbeddedWidgetActionHandler) handler).action( ((EmbeddedWidgetActionEvent) event).getJson() );
        } else {
          throw new IllegalStateException( String.format( "Action request received for embedded wodget %s with missing or invalid action handler", getId() ) );
        }
      }
    } else {
      super.widgetEvent_internal( event );
    }
  }

  @Override
  public JsonObject update( JsonObject jsonNodes ) {
    Object handler;
    // Unlike action events, updates are handled without any visibility check.
    IMethodHandle getHandlerMethod = getConfig().getUpdateHandler();
    // The name is fully qualified because this package has its own class named
    // EmbeddedWidgetUpdateHandler, a different type.
    if( getHandlerMethod != null && ( (handler = getHandlerMethod.invoke( this )) instanceof gw.api.web.embedded.EmbeddedWidgetUpdateHandler ) ) {
      return ((gw.api.web.embedded.EmbeddedWidgetUpdateHandler) handler).update( jsonNodes );
    } else {
      throw new IllegalStateException( String.format( "Update request received for embedded widget %s with missing or invalid update handler", getId() ) );
    }
  }

  public String getAppUrl() {
    IMethodHandle appUrlMethod = getConfig().getAppUrl();
    if ( appUrlMethod != null ) {
      // A handle result that is not a String fails the cast with ClassCastException.
      return (String) appUrlMethod.invoke( this );
    } else {
      return null;
    }
  }

  public JsonObject getContextProvider() {
    IMethodHandle contextProvider = getConfig().getContextProvider();
    if ( contextProvider != null ) {
      return (JsonObject) contextProvider.invoke( this );
    } else {
      return null;
    }
  }

  public String getAppOrigin() {
    IMethodHandle appOriginMethod = getConfig().getAppOrigin();
    if ( appOriginMethod != null ) {
      return (String) appOriginMethod.invoke( this );
    } else {
      // With no explicit origin configured, the origin is derived from the app URL.
      return originOf( getAppUrl() );
    }
  }

  /**
   * Build and return a JsonObject that maps external names to internal IDs for each EmbeddedWidgetRef in the EmbeddedWidget PCF
   * @return JsonObject
   */
  public JsonObject getEmbeddedWidgetRefElementsAsJson() {
    // Walks the references in insertion order. A reference named N whose widget name resolves to a
    // widget with render id R adds the entry N to R. The first name that cannot be resolved throws
    // GWConfigurationException, so no partial map is returned.
    JsonObject ExternalNameToWidgetIdMap = new JsonObject();
    List<EmbeddedWidgetRefElement> embeddedWidgetRefElements = getEmbeddedWidgetRefElements();
    for (int i = 0; i < embeddedWidgetRefElements.size(); i++) {
      String widgetName = embeddedWidgetRefElements.get( i ).getWidgetName();
      Widget targetWidget = PCFPostOnChangeUtil.findTargetWidget( this, widgetName, e -> true); //Accept Refs in all parent containers. No specific type required.
      if (targetWidget == null) {
        throw new GWConfigurationException( "Could not find referencedWidget with name " + widgetName );
      } else {
        ExternalNameToWidgetIdMap.put(embeddedWidgetRefElements.get( i ).getName(), targetWidget.getRenderId());
      }
    }
    return ExternalNameToWidgetIdMap;
  }

  private String originOf( String appUrl ) {
    // With the anchored pattern, find succeeds only at the start of the string. On no match the
    // whole URL is returned as its own origin.
    Matcher matcher = URL_ORIGIN_PATTERN.matcher( appUrl );
    if ( matcher.find() ) {
      return matcher.group( 1 );
    } else {
      return appUrl;
    }
  }
}
