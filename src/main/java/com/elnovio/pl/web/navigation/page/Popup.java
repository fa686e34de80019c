/*
 * A page that resolves its parent message context lazily. It takes the superclass value first,
 * otherwise the context of its containing location, and caches the first non-null result. A null
 * result is not cached, so the lookup repeats on the next call.
 */
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.widget.WebMessageContext;

public class Popup<T extends PopupConfig> extends Page<T> {
  private WebMessageContext _parentWebMessageContext;

  public Popup(T config) {
    super(config);
  }

  public Popup(T config, ScreenWidget screen) {
    super(config, screen);
  }

  /**
   * Falls back to the containing location's parent message context when none is set.
   */
  @Override
  public WebMessageContext getParentWebMessageContext() {
    if (_parentWebMessageContext == null) {
      _parentWebMessageContext = super.getParentWebMessageContext();
      if (_parentWebMessageContext == null) {
        // Consulted only when the superclass gives no context; with no containing location the
        // field stays null.
        Location containingLocation = PLDependencies.getNavigator().getContainingLocation(this);
        if (containingLocation != null) {
          _parentWebMessageContext = containingLocation.getParentWebMessageContext();
        }
      }
    }

    return _parentWebMessageContext;
  }
}
