/*
 * Lists elements that render as a closed placeholder and open on demand. Each constant carries a
 * client id and its own open renderer. All constants share the closed placeholder renderer. forId
 * maps a client id back to its constant.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.navigation.screen.prefs.PreferencesPanelRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum OnDemandElement {
  PREF_PANEL("gw-PrefPanel") {
    @Override
    public Renderer createOpenRenderer(RenderContext context) {
      return new PreferencesPanelRenderer(context);
    }
  },
  SHORTCUT_POPUP_HELP("gw-ShortcutPopupHelp") {
    @Override
    public Renderer createOpenRenderer(RenderContext context) {
      return new ShorcutPopupHelpRenderer(context);
    }
  }
  ;

  private final static Map<String, OnDemandElement> ELEMENTS_BY_ID;

  static {
    // Collectors.toMap throws IllegalStateException on duplicate keys, so the ids must be unique
    // or class initialization fails.
    ELEMENTS_BY_ID = Stream.of(values()).collect(Collectors.toMap(OnDemandElement::getId, Function.identity()));
  }

  public static Optional<OnDemandElement> forId(String id) {
    // An unknown id gives an empty Optional rather than an exception.
    return Optional.ofNullable(ELEMENTS_BY_ID.get(id));
  }

  private final String _id;

  public String getId() {
    return _id;
  }

  public abstract Renderer createOpenRenderer(RenderContext context);

  public Renderer createClosedRenderer(RenderContext context) {
    return new ClosedOnDemandElementRenderer(context, this);
  }

  OnDemandElement(String id) {
    _id = id;
  }
}
