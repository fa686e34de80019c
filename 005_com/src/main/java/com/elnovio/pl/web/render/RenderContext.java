/*
 * Carries per-pass state while a tree of widgets is rendered: each widget gets a renderer from the
 * factory cache, and that renderer is pushed on a stack while it renders and popped afterwards.
 * Nested renderers can therefore search their ancestors for a top-level panel, a style container
 * or a given renderer type. Along the way it records keyboard shortcuts per top-level panel,
 * copies the stored UI preferences of each rendered renderer, forwards rendered values to a
 * RenderedValuesStore, and collects client commands and server events. At the end of the pass
 * getAndResetClientCommands and getAndResetEvents hand those lists out, after which adding more
 * throws.
 */
package com.elnovio.pl.web.render;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.action.KeyShortcutHandler;
import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The RenderContext is the mechanism for passing information between
 * renderers. It is passed to each renderer, and provides means to render
 * child widgets, query the state of a nested renderer, etc.
 */
public class RenderContext {

  //key used to store/retrieve user ui preferences.
  public static String UI_PREFS_KEY = "UI_PREFS_KEY";

  private final WebTemplateFinder _templateFinder;
  /**
   * The innermost renderer sits at the head: push adds at the front and iteration starts there, so
   * every search below finds the nearest ancestor first. A renderer is on the stack only while its
   * render or renderDeferredChildren call runs.
   */
  private final Deque<Renderer> _rendererStack = new ArrayDeque<Renderer>();
  private final SecurityContext _securityContext;
  private final UserPreferences _uiPreferences;
  private final boolean _isFullPageRefresh;

  // To see comment in RenderedValuesStore.
  private final RenderedValuesStore _renderedValuesStore;

  // accumulates the valid shortcuts for this render pass
  private final Map<String, String> _shortCutToEventIdMap;

  /**
   * Filled during the pass and handed out by the getAndReset methods below; each list may be added
   * to only until its reset flag is set.
   */
  private final List<Command> _clientCommands = new ArrayList<Command>();
  private final List<Event> _serverEvents = new ArrayList<Event>();

  //accumulates the user preferences of the renderers used in this render pass.
  private final PreferenceObject _preferencesToRender = PreferenceObject.create();

  /**
   * Returns the live object that storePreferences keeps adding to, so callers see entries for
   * every renderer rendered so far.
   */
  public PreferenceObject getPreferencesToRender() {
    return _preferencesToRender;
  }

  /**
   * Walks the stack from the innermost renderer outward, skipping the given renderer, and returns
   * the first non-null panel name, or null when no ancestor has one. When called from
   * registerKeyboardShortcut the widget's own renderer is not yet pushed, so the stack then holds
   * only its ancestors.
   */
  public TopLevelPanelName getTopLevelPanel(final WidgetRendererBase selfRenderer) {
    for (Renderer renderer : _rendererStack) {
      if (selfRenderer == renderer) {
        continue;
      }
      TopLevelPanelName panelName = renderer.getTopLevelPanelName();
      if (panelName != null) {
        return panelName;
      }
    }
    return null;
  }


  /**
   * Refuses a shortcut only when the renderer does not always allow them and its nearest enclosing
   * panel is NORTH; having no enclosing panel at all counts as allowed.
   */
  public boolean isAllowedToHaveShortcut(final WidgetRendererBase renderer) {
    if (renderer.alwaysAllowsShortcuts()) {
      return true;
    } else if (TopLevelPanelName.NORTH.equals(getTopLevelPanel(renderer))) {
      return false;
    }
    return true;
  }

  public static String PREF_PANEL_KEY = "gw-PrefPanel";

  public UserPreferences getUserUIPreferences() {
    return _uiPreferences;
  }

  /**
   * Reads the gw-PrefPanel sub-object of the UI preferences and returns String.valueOf of the raw
   * value under key, so a stored Boolean true comes back as "true". If either the sub-object or
   * the key is missing, defaultVal is returned.
   */
  public String getPrefPanelPrefOrDefault(String key, String defaultVal) {
    Optional<PreferenceObject> panelMap = getUiPreferences().getSubObject(PREF_PANEL_KEY);
    return panelMap.map((PreferenceObject pmap) -> pmap.getRawValue(key).map(String::valueOf)
      .orElse(defaultVal))
      .orElse(defaultVal);
  }

  private PreferenceObject getUiPreferences() {
    return _uiPreferences.getPreferences(UI_PREFS_KEY);
  }

  public RenderContext(WebTemplateFinder templateFinder,
                       SecurityContext securityContext,
                       RenderedValuesStore renderedValuesStore,
                       UserPreferences uiPreferences,
                       boolean isFullPageRefresh) {
    _templateFinder = templateFinder;
    _securityContext = securityContext;
    _renderedValuesStore = renderedValuesStore;
    _shortCutToEventIdMap = new HashMap<String, String>();
    _uiPreferences = uiPreferences;
    _isFullPageRefresh = isFullPageRefresh;
  }

  public HtmlTemplate getTemplate(String templatePath) {
    return _templateFinder.findTemplate(templatePath);
  }

  /**
   * A null widget renders as HtmlPart.EMPTY without touching the stack. Shortcuts are registered
   * before the renderer is pushed, which is why getTopLevelPanel sees only ancestors at that
   * point.
   */
  public HtmlPart renderWidget(Widget widget) {
    if (widget == null) {
      return HtmlPart.EMPTY;
    }

    WidgetRenderer renderer = getRenderer(widget);

    // register keyboard shortcuts
    registerKeyboardShortcut(widget, renderer);

    return callRenderer(renderer);
  }

  public HtmlPart renderWidget(Optional<? extends Widget> widget) {
    return renderWidget(widget.orElse(null));
  }

  /**
   * Looks up the factory for the widget's class in the shared cache and builds a new renderer
   * bound to this context; the renderer is neither pushed nor rendered here.
   */
  public <T extends Widget<?>> WidgetRenderer<T> getRenderer(T widget) {
    WidgetRendererFactory<T> rendererFactory =
      WidgetRendererFactoryCache.get().getFactoryForClass(widget);
    final WidgetRenderer<T> renderer = rendererFactory.createRenderer(this, widget);
    return renderer;
  }

  /**
   * Renders the deferred children of the widget, whose renderer must be an IDeferredRenderer.
   */
  @SuppressWarnings("unchecked")
  public List<HtmlPart> renderDeferredChildren(Widget widget) {
    Renderer renderer = getRenderer(widget);

    if (!(renderer instanceof IDeferredRenderer<?>)) {
      throw new IllegalArgumentException("Widget " + widget + "'s "
        + "Renderer (" + renderer + ") is not an instance of IDeferredRenderer");
    }

    // Pushed so the deferred children find this renderer as their enclosing one; unlike
    // callRenderer, this path copies no preferences and registers no shortcut.
    _rendererStack.push(renderer);
    try {
      WidgetRenderer<?> wr = ((IDeferredRenderer<?>) renderer);
      return ((IDeferredRenderer) wr).renderDeferredChildren(this);
    } finally {
      _rendererStack.pop();
    }
  }

  /**
   * The creator receives this context, so it can build a renderer that is not tied to a widget;
   * the result goes through callRenderer and skips shortcut registration.
   */
  public HtmlPart renderUsingRenderer(Function<RenderContext, Renderer> rendererCreator) {
    return callRenderer(rendererCreator.apply(this));
  }

  private HtmlPart callRenderer(Renderer renderer) {
    _rendererStack.push(renderer);
    // Preferences are copied after the push and before render, so each renderer adds its entry
    // even if its rendering later throws.
    storePreferences(renderer);
    try {
      return renderer.render();
    } finally {
      _rendererStack.pop();
    }
  }

  /**
   * Copies the sub-object stored under the renderer's render id into _preferencesToRender;
   * renderers with no stored preferences add nothing.
   */
  private void storePreferences(Renderer renderer) {
    Optional<PreferenceObject> preferencesForRenderId = getUiPreferences().getSubObject(renderer.getRenderId());
    if (preferencesForRenderId.isPresent()) {
      _preferencesToRender.putSubObject(renderer.getRenderId(), preferencesForRenderId.get());
    }
  }

  public SecurityContext getSecurityContext() {
    return _securityContext;
  }

  /**
   * Wraps one value in a single-element list; Guava's ImmutableList.of rejects a null value with a
   * NullPointerException.
   */
  public void rememberRenderedValue(Widget widget, String renderedValue) {
    rememberRenderedValues(widget,
      ImmutableList.of(renderedValue));
  }

  public void rememberRenderedValues(Widget widget, List<String> renderedValues) {
    String renderId = widget.getRenderId();

    // nothing to remember for a widget without a render id
    if (renderId == null) {
      return;
    }

    rememberRenderedValuesForId(renderId, renderedValues);
  }

  /**
   * The store keeps the list under the render id, replacing any earlier list for that id.
   */
  public void rememberRenderedValuesForId(String renderId, List<String> renderedValues) {
    _renderedValuesStore.rememberRenderedEditableValues(renderId, renderedValues);
  }

  /**
   * Records a rendered value under the given group, so that the values of a group are
   * gathered as each of its value widgets is rendered.
   *
   * @param groupName is the name of the group the value is recorded under.
   */
  public void rememberGroupedRenderedValue(ValueWidget valueWidget, String groupName, Optional<String> value) {
    String renderId = valueWidget.getRenderId();

    //nothing to record without a render id and a group name
    if (renderId == null || groupName == null) {
      return;
    }

    // An empty value still maps the render id to the group and creates the group's list, so the
    // group is known even when no widget contributed a value.
    _renderedValuesStore.rememberGroupedRenderedEditableValues(renderId, groupName, value);
  }


  // Search ancestor renderer stack for first style container (section etc.),
  // skipping the renderer itself
  public Optional<IStyleContainerRenderer> findEnclosingStyleContainer(Renderer selfRenderer) {
    // Uses the same inner-to-outer walk as getTopLevelPanel; the first ancestor that is a style
    // container wins.
    for (Renderer renderer : _rendererStack) {
      if (selfRenderer == renderer) {
        continue;
      }
      if (renderer instanceof IStyleContainerRenderer) {
        return Optional.of((IStyleContainerRenderer) renderer);
      }
    }
    return Optional.empty();
  }

  /**
   * Unlike the searches above, this skips no renderer, so a renderer looking for its own type
   * finds itself first.
   */
  public <T extends Renderer> Optional<T> findEnclosingRenderer(Class<T> desiredClass) {
    for (Renderer renderer : _rendererStack) {
      if (desiredClass.isInstance(renderer)) {
        return Optional.of(desiredClass.cast(renderer));
      }
    }
    return Optional.empty();
  }

  public <T extends Renderer> T getEnclosingRenderer(Class<T> desiredClass) {
    return findEnclosingRenderer(desiredClass)
      .orElseThrow(() -> new IllegalStateException("No enclosing renderer found of type " + desiredClass));
  }

  public void addClientCommand(Command clientOp) {
    if (_clientCommandsHaveBeenReset) {
      throw new IllegalStateException(
        "Attempted to add a client command after they've been reset.");
    }

    _clientCommands.add(clientOp);
  }

  /**
   * The shortcut registration command is appended last and carries a snapshot of every shortcut
   * gathered in the pass. Because it goes through addClientCommand, a second call throws
   * IllegalStateException once the flag is set.
   */
  public List<Command> getAndResetClientCommands() {
    // adding commands to register all keyboard shortcuts
    addClientCommand(Command.REGISTER_KEY_SHORTCUTS.build(ImmutableMap.copyOf(_shortCutToEventIdMap)));
    ImmutableList<Command> clientCommands = ImmutableList.copyOf(_clientCommands);
    _clientCommands.clear();
    _clientCommandsHaveBeenReset = true;
    return clientCommands;
  }


  public void addEventNotification(Event event) {
    if (_serverEventsHasBeenReset) {
      throw new IllegalStateException(
        "Attempted to add a client command after they've been reset.");
    }

    _serverEvents.add(event);
  }

  /**
   * Can be called again and then returns an empty list, but addEventNotification throws after the
   * first call.
   */
  public List<Event> getAndResetEvents() {
    ImmutableList<Event> clientOps = ImmutableList.copyOf(_serverEvents);
    _serverEvents.clear();
    _serverEventsHasBeenReset = true;
    return clientOps;
  }

  /**
   * Declared after the constructor, but field initializers run before its body, so both flags
   * start false for every context.
   */
  private boolean _clientCommandsHaveBeenReset = false;
  private boolean _serverEventsHasBeenReset = false;

  public boolean isFullPageRefresh() {
    return _isFullPageRefresh;
  }

  /**
   * The guards run in order: the widget must be rendered, handle shortcuts, sit under a top-level
   * panel and be allowed a shortcut there, and its shortcut must not already be registered for
   * that panel. Only then is its own shortcut added, followed by an ENTER shortcut under its
   * render id when it asks to be the default.
   */
  private void registerKeyboardShortcut(final Widget widget, final WidgetRenderer renderer) {
    //if not rendered, no need to register shortcut
    if (!(widget.isRendered(this))) {
      return;
    }
    if (!(widget instanceof KeyShortcutHandler)) {
      return;
    }

    WidgetRendererBase baseRenderer = (WidgetRendererBase) renderer;

    KeyShortcutHandler keyShortcutHandler = (KeyShortcutHandler) widget;
    final TopLevelPanelName topLevelPanelName = getTopLevelPanel(baseRenderer);
    if (topLevelPanelName == null) {
      return;
    }

    if (!isAllowedToHaveShortcut(baseRenderer)) {
      return;
    }

    if (isScopedKeyboardShortcutRegistered(topLevelPanelName.name(), keyShortcutHandler)) {
      // shortcut already registered within this panel
      return;
    }

    keyShortcutHandler.getShortcut(this).ifPresent(
      shortCut -> shortCut.addShortcutToIdMap(
        _shortCutToEventIdMap,
        getTopLevelPanel(baseRenderer),
        baseRenderer.shortcutOpensSubMenu()));

    if (keyShortcutHandler.shouldRegisterAsDefault(this)) {
      //registering default enter shortcut
      new Shortcut(widget.getRenderId(), "ENTER").
        addShortcutToIdMap(_shortCutToEventIdMap, getTopLevelPanel(baseRenderer),
          baseRenderer.shortcutOpensSubMenu());

    }
  }

  /**
   * Builds the scoped key from the panel name and the widget's shortcut key and checks it against
   * the scoped keys already in the map; a widget without a shortcut counts as not registered.
   */
  private boolean isScopedKeyboardShortcutRegistered(String panelName, KeyShortcutHandler widget) {
    Optional<Shortcut> shortcut = widget.getShortcut(this);
    if (shortcut.isPresent()) {
      String scopedNewShortcut = Shortcut.getScopedKey(panelName, shortcut.get().getKey());
      return getScopedKeys().contains(scopedNewShortcut);
    }
    return false;
  }

  /**
   * Rebuilds each map key from its first two delimited parts, so entries that differ only in later
   * parts, such as the true or false suffix read by getEventIdFromShortcutMap, collapse into one
   * scoped key.
   */
  private Set<String> getScopedKeys() {
    Set<String> fullKeySet = _shortCutToEventIdMap.keySet();
    return fullKeySet.stream().map(fullKey -> {
      String[] keyParts = fullKey.split(Shortcut.SHORTCUT_KEY_TOKEN_DELIMITER);
      return Shortcut.getScopedKey(keyParts[0], keyParts[1]);
    }).collect(Collectors.toSet());
  }

  /**
   * Tries the entry suffixed with true before the one suffixed with false, so when both exist the
   * true entry's id is returned; the result is empty when neither exists.
   */
  public Optional<String> getEventIdFromShortcutMap(String scopedKey) {
    String entityId = _shortCutToEventIdMap.get(scopedKey + Shortcut.SHORTCUT_KEY_TOKEN_DELIMITER + true);
    if (entityId == null) {
      entityId = _shortCutToEventIdMap.get(scopedKey + Shortcut.SHORTCUT_KEY_TOKEN_DELIMITER + false);
    }
    return Optional.ofNullable(entityId);
  }

}
