/*
 * Configures the toolbar link that opens the unsaved-work panel. The constructor gives each config
 * the same label, style class and one shared stateless listener. On click, the listener passes the
 * event parameter to the widget's gotoUnsavedWorkEntry.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

/**
 * Provides the link on the toolbar that pops up a panel listing all the unsaved entities.
 */
public class TabBarUnsavedWorkWidgetConfig extends TabBarLinkWidgetConfig
{

  private static final ActionListener ACTION_LISTENER = new AbstractActionListener()
  {
    // The cast assumes the source is always a TabBarUnsavedWorkWidget. The parameter must match an
    // entry key the widget rendered, or its lookup throws IllegalStateException.
    @Override
    protected void onAction( SymbolProviderElement eventSource, WidgetEvent event )
    {
      ((TabBarUnsavedWorkWidget)eventSource).gotoUnsavedWorkEntry( ((ActionEvent)event).getParameter() );
    }

    @Override
    public boolean isPermitted( SymbolProviderElement eventSource )
    {
      // Permission depends only on the session-wide unsaved-work flag, not on which widget fired.
      return PLDependencies.getNavigator().hasUnsavedWorkInSession();
    }

    @Override
    public boolean isImmediate()
    {
      return true;
    }
  };

  public TabBarUnsavedWorkWidgetConfig()
  {
    setLabel( PLDisplayKeys.Java_UnsavedWork );
    setAction( ACTION_LISTENER );
    setStyleClass( "unsavedwork" );
  }

  @Override
  public String getSmokeTestBaseType()
  {
    return "gw.smoketest.platform.web.UnsavedWorkElement";
  }
}
