/*
 * Configures the unsaved-work tab bar link with a custom icon class and one shared action
 * listener. The listener casts its event to UnsavedWorkEvent and its source to
 * TabBarUnsavedWorkWidget. It then dispatches GO, GO_GROUP or any other action to go, go-to-group
 * or discard, passing the event's parameter as the entry key. The listener is immediate and is
 * permitted only while unsaved work exists.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWork;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.IconTypeEnum;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.Optional;

public class TabBarUnsavedWorkWidgetConfig extends TabBarLinkWidgetConfig
{

  /**
   * The listener has no fields of its own, so one static instance serves every config.
   */
  private static final ActionListener ACTION_LISTENER = new TabBarUnsavedWorkActionListener();

  public TabBarUnsavedWorkWidgetConfig() {
    setAction( ACTION_LISTENER );
  }

  @Override
  public Optional<String> getIconType() {
    return Optional.of( IconTypeEnum.customIconClass.toString() );
  }

  private static class TabBarUnsavedWorkActionListener extends AbstractActionListener
  {
    @Override
    protected void onAction( SymbolProviderElement eventSource, WidgetEvent event ) {
      UnsavedWorkEvent unsavedWorkEvent = (UnsavedWorkEvent)event;
      TabBarUnsavedWorkWidget widget = (TabBarUnsavedWorkWidget)eventSource;

      if ( unsavedWorkEvent.getAction() == UnsavedWorkEvent.Action.GO ) {
        widget.gotoUnsavedWorkEntry( unsavedWorkEvent.getParameter() );
      } else if ( unsavedWorkEvent.getAction() == UnsavedWorkEvent.Action.GO_GROUP ) {
        widget.gotoUnsavedWorkEntryGroup( unsavedWorkEvent.getParameter() );
      } else {
        widget.discardUnsavedEntry( unsavedWorkEvent.getParameter() );
      }
    }

    @Override
    public boolean isPermitted( SymbolProviderElement eventSource )
    {
      return UnsavedWork.exists();
    }

    @Override
    public boolean isImmediate() {
      return true;
    }
  }

}
