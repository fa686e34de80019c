/*
 * Configures the unsaved-work link in the tab bar with a custom icon class and one shared action
 * listener. The listener sends each unsaved-work event back to its source widget, which either
 * opens or discards the entry named by the event parameter.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.IconTypeEnum;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.Optional;

public class TabBarUnsavedWorkWidgetConfig extends TabBarLinkWidgetConfig {
  /**
   * One stateless instance is shared by every config, since the listener keeps no fields and reads
   * all it needs from the event and its source.
   */
  private static final ActionListener ACTION_LISTENER = new TabBarUnsavedWorkActionListener();

  public TabBarUnsavedWorkWidgetConfig() {
    setAction(ACTION_LISTENER);
  }

  @Override
  public Optional<String> getIconType() {
    return Optional.of(IconTypeEnum.customIconClass.toString());
  }

  private static class TabBarUnsavedWorkActionListener extends AbstractActionListener {
    @Override
    protected void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      // Both casts assume the event was queued by TabBarUnsavedWorkWidgetUpdateHandler and that
      // its source is the unsaved-work widget; any other type throws ClassCastException.
      UnsavedWorkEvent unsavedWorkEvent = (UnsavedWorkEvent)event;
      TabBarUnsavedWorkWidget widget = (TabBarUnsavedWorkWidget)eventSource;
      // The enum has only GO and DISCARD, so the else branch handles DISCARD.
      if (unsavedWorkEvent.getAction() == UnsavedWorkEvent.Action.GO) {
        widget.gotoUnsavedWorkEntry(unsavedWorkEvent.getParameter());
      } else {
        widget.discardUnsavedEntry(unsavedWorkEvent.getParameter());
      }
    }

    @Override
    public boolean isPermitted(SymbolProviderElement eventSource) {
      // The action is permitted only while the navigator reports unsaved work in the session.
      return PLDependencies.getNavigator().hasUnsavedWorkInSession();
    }

    @Override
    public boolean isImmediate() {
      return true;
    }
  }
}
