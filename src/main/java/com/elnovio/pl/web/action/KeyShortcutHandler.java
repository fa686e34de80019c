package com.elnovio.pl.web.action;

import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

/**
 * A ShortcutHandler is an Action/Eventhandler that provides a shortcut to be rendered
 */
public interface KeyShortcutHandler {

  // Returns the shortcut to perform, if any
  public Optional<Shortcut> getShortcut(RenderContext context);

  /**
   * Whether this handler's shortcut should be registered as the default in this context.
   */
  public boolean shouldRegisterAsDefault(RenderContext context);

}
