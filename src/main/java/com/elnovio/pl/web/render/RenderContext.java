package com.elnovio.pl.web.render;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinder;
import com.elnovio.pl.web.adaptor.render.WidgetRenderer;
import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactory;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactoryCache;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.client.Command;
import com.elnovio.pl.web.render.client.Event;
import com.elnovio.pl.web.security.SecurityContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.TopLevelPanelName;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.prefs.PreferenceObject;
import gw.api.web.prefs.UserPreferences;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class RenderContext
{
  /**
   * Key of the user preference object holding per-render-id preferences and the Pref Panel entry.
   */
  public static String UI_PREFS_KEY = "UI_PREFS_KEY";

  private final WebTemplateFinder _templateFinder;
  private final Deque<Renderer> _rendererStack = new ArrayDeque<>();  // a stack of renderers that get pushed/popped on entry and exit.  Allows any Renderer to poll for other Renderers in its parent chain when needed.
  private final SecurityContext _securityContext;
  private final UserPreferences _uiPreferences;  // store user preferences
  private final boolean _isFullPageRefresh;  // whether this render context is being rendered in the full context of the page, as opposed to a partial request
  private final RenderedValuesStore _renderedValuesStore;
  private final List<Command> _clientCommands = new ArrayList<>();  // any commands we want to issue to the client after this request completes
  private final List<Event> _serverEvents = new ArrayList<>();  // any events collected during this request
  private final PreferenceObject _preferencesToRender = PreferenceObject.create();


  public static String PREF_PANEL_KEY = "gw-PrefPanel";
  private boolean _clientCommandsHaveBeenReset = false;
  private boolean _serverEventsHasBeenReset = false;

  public RenderContext( WebTemplateFinder templateFinder,
                        SecurityContext securityContext,
                        RenderedValuesStore renderedValuesStore,
                        UserPreferences uiPreferences,
                        boolean isFullPageRefresh)
  {
    _templateFinder = templateFinder;
    _securityContext = securityContext;
    _renderedValuesStore = renderedValuesStore;
    _uiPreferences = uiPreferences;
    _isFullPageRefresh = isFullPageRefresh;
  }

  public HtmlTemplate getTemplate( String templatePath) {
    return _templateFinder.findTemplate(templatePath);
  }

  public HtmlPart renderWidget( Widget widget )
  {
    if ( widget == null)
    {
      // A null widget renders as empty markup instead of failing.
      return HtmlPart.EMPTY;
    }
    WidgetRenderer renderer = getRenderer(widget);
    return callRenderer(renderer);
  }

  public HtmlPart renderWidget( Optional<? extends Widget> optionalWidget) {
    // An empty Optional renders as empty markup through the null check above.
    return renderWidget(optionalWidget.orElse(null));
  }

  public <T extends Widget<?>> WidgetRenderer<T> getRenderer( T widget )
  {
    // The factory is chosen by the widget's class and asked for a renderer on every call.
    WidgetRendererFactory<T> rendererFactory = WidgetRendererFactoryCache.get().getFactoryForClass(widget);
    return rendererFactory.createRenderer(this, widget);
  }

  public List<HtmlPart> renderDeferredChildren( Widget widget )
  {
    Renderer renderer = getRenderer(widget);
    // Fails when the widget's renderer cannot render deferred children.
    if (!(renderer instanceof IDeferredRenderer))
    {
      throw new IllegalArgumentException( "Widget " + widget + "'s Renderer (" + renderer + ") is not an instance of IDeferredRenderer");
    }
    // Children rendered here can find this renderer on the stack; the finally pops it even if
    // rendering throws.
    _rendererStack.push(renderer);
    try
    {
      return ((IDeferredRenderer) renderer).renderDeferredChildren(this );
    }
    finally
    {
      _rendererStack.pop();
    }
  }

  /**
   * Renders with a renderer created for this context, such as one that is not a WidgetRenderer.
   */
  public HtmlPart renderUsingRenderer( Function<RenderContext, Renderer> rendererCreator ) {
    return callRenderer( rendererCreator.apply( this ) );
  }

  private HtmlPart callRenderer( Renderer renderer )
  {
    // Pushed before rendering so nested renderers see this one as an ancestor; the finally keeps
    // the stack balanced if render throws.
    _rendererStack.push(renderer);
    // Copies any saved preferences for this render id into the preferences to render.
    storePreferences(renderer);
    try
    {
      return renderer.render();
    }
    finally
    {
      _rendererStack.pop();
    }
  }

  private PreferenceObject getUiPreferences()
  {
    return _uiPreferences.getPreferences(UI_PREFS_KEY);
  }

  private void storePreferences( Renderer renderer)
  {
    // Render ids without saved preferences add nothing.
    Optional<PreferenceObject> preferencesForRenderId = (getUiPreferences()).getSubObject(renderer.getRenderId());
    if (preferencesForRenderId.isPresent())
    {
      _preferencesToRender.putSubObject(renderer.getRenderId(), preferencesForRenderId.get());
    }
  }

  public SecurityContext getSecurityContext()
  {
    return _securityContext;
  }

  /** Records a single rendered value for a widget for later comparison for update requests */
  public void rememberRenderedValue( Widget widget, String renderedValue )
  {
    rememberRenderedValues(widget, ImmutableList.of(renderedValue));
  }

  /** Records rendered values for a widget for later comparison for update requests */
  public void rememberRenderedValues( Widget widget, List<String> renderedValues)
  {
    String renderId = widget.getRenderId();
    // Widgets without a render id are skipped and nothing is remembered for them.
    if (renderId == null)
    {
      return;
    }
    rememberRenderedValuesForId( renderId, renderedValues );
  }

  /** Records rendered values for a widget for later comparison for update requests. This is a lower-level API that takes a renderId directly so it can be used for pre-rendered strings.  */
  public void rememberRenderedValuesForId( String renderId, List<String> renderedValues)
  {
    _renderedValuesStore.rememberRenderedEditableValues(renderId, renderedValues );
  }

  public void rememberGroupedRenderedValue( ValueWidget valueWidget, String groupName, Optional<String> value )
  {
    String renderId = valueWidget.getRenderId();
    // Nothing is recorded when either the render id or the group name is null.
    if (renderId == null || groupName == null)
    {
      return;
    }
    _renderedValuesStore.rememberGroupedRenderedEditableValues( renderId, groupName, value );
  }



  /**
   * Finds the innermost enclosing renderer, other than selfRenderer itself, that is an IStyleTagRenderer.
   */

  public Optional<IStyleTagRenderer> findEnclosingStyleContainer( Renderer selfRenderer)
  {
    // ArrayDeque iterates from the most recently pushed renderer, so the innermost container is
    // found first; selfRenderer is skipped because a renderer is on the stack while it renders.
    for (var renderer : _rendererStack) {
      if ((selfRenderer != renderer) && (renderer instanceof IStyleTagRenderer))
      {
        return Optional.of((IStyleTagRenderer)renderer);
      }
    }
    return Optional.empty();
  }

  public <T extends Renderer> Optional<T> findEnclosingRenderer( Class<T> desiredClass )
  {
    // Innermost match first; unlike findEnclosingStyleContainer, the current renderer itself can
    // match.
    for (var renderer : _rendererStack) {
      if (desiredClass.isInstance(renderer))
      {
        return Optional.of(desiredClass.cast(renderer));
      }
    }
    return Optional.empty();
  }

  public <T extends Renderer> T getEnclosingRenderer( Class<T> desiredClass )
  {
    // Throws when no renderer of that class is on the stack.
    return findEnclosingRenderer(desiredClass).orElseThrow(() -> new IllegalStateException("No enclosing renderer found of type " + desiredClass));
  }


  public void addClientCommand( Command command )
  {
    // Once getAndResetClientCommands has run, adding fails for the rest of this context's life;
    // the flag is never cleared.
    if (_clientCommandsHaveBeenReset )
    {
      throw new IllegalStateException("Attempted to add a client command after they've been reset.");
    }
    _clientCommands.add(command);
  }

  public List<Command> getAndResetClientCommands()
  {
    // The copy is taken before clearing, so the returned list keeps the commands and cannot be
    // modified.
    ImmutableList<Command> clientCommands = ImmutableList.copyOf(_clientCommands);
    _clientCommands.clear();
    _clientCommandsHaveBeenReset = true;
    return clientCommands;
  }

  public void addEventNotification( Event event )
  {
    // Same one-way reset rule as client commands: no events after getAndResetEvents.
    if (_serverEventsHasBeenReset)
    {
      throw new IllegalStateException("Attempted to add a client command after they've been reset.");
    }
    _serverEvents.add(event);
  }

  public List<Event> getAndResetEvents()
  {
    ImmutableList<Event> clientOps = ImmutableList.copyOf(_serverEvents);
    _serverEvents.clear();
    _serverEventsHasBeenReset = true;
    return clientOps;
  }

  public UserPreferences getUserUIPreferences()
  {
    return _uiPreferences;
  }

  /**
   * @param key The name of the preference field of the Pref Panel user preference json object
   * @param defaultVal The default value to return if not found
   * @return The value stored by the PrefPanel or the default val if none was found.
   */
  public String getPrefPanelPrefOrDefault( String key, String defaultVal ) {
    Optional<PreferenceObject> panelMap =  getUiPreferences().getSubObject( PREF_PANEL_KEY );
    // defaultVal is returned both when the Pref Panel object is absent and when the key is
    // missing; a present value goes through String.valueOf.
    return panelMap.map( pmap -> pmap.getRawValue( key ).map( String::valueOf ).orElse( defaultVal ) ).orElse( defaultVal );
  }

  public PreferenceObject getPreferencesToRender()
  {
    return _preferencesToRender;
  }

  /**
   * Shortcuts are allowed everywhere except in the north panel, unless the renderer always allows them.
   *
   * @return true if allowed
   */
  public boolean isAllowedToHaveShortcut( WidgetRendererBase renderer )
  {
    if ( renderer.alwaysAllowsShortcuts())
    {
      return true;
    }
    if(TopLevelPanelName.NORTH.equals(renderer.getTopLevelPanelName()))
    {
      return false;
    }
    return true;
  }

  public boolean isFullPageRefresh()
  {
    return _isFullPageRefresh;
  }
}
