/*
 * Lets UI actions run, reset or clear the search panel tied to where the action came from. The
 * no-argument methods read the current event source from AbstractActionListener, so they only make
 * sense while an action is being handled; search(Location) takes its starting point explicitly.
 * Each public method resolves the panel through getSearchPanel and then calls straight into it.
 */
package gw.api.util;

import com.elnovio.pl.system.expression.WebImmediate;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.search.SearchPanelWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class SearchUtil
{
  private SearchUtil()
  {
    // Utility class
  }

  @Scriptable( ScriptabilityModifier.UI )
  public static void search()
  {
    SymbolProviderElement eventSource = AbstractActionListener.getCurrentEventSource();
    SearchPanelWidget searchPanel = getSearchPanel( eventSource );
    searchPanel.search();
  }

  @Scriptable( ScriptabilityModifier.UI )
  public static void search( Location location )
  {
    SearchPanelWidget searchPanel = getSearchPanel( location );
    searchPanel.search();
  }

  @Scriptable( ScriptabilityModifier.UI )
  @WebImmediate
  public static void reset()
  {
    SymbolProviderElement eventSource = AbstractActionListener.getCurrentEventSource();
    SearchPanelWidget searchPanel = getSearchPanel( eventSource );
    searchPanel.resetSearchPanel();
  }

  @Scriptable( ScriptabilityModifier.UI )
  @WebImmediate
  public static void resetResultOnly()
  {
    SymbolProviderElement eventSource = AbstractActionListener.getCurrentEventSource();
    SearchPanelWidget searchPanel = getSearchPanel( eventSource );
    searchPanel.clearSearchResults();
  }

  /**
   * Prefers a SearchPanelWidget found by findAncestor from the element; only when that yields null
   * does it look for one with findDescendent on the element's screen. The result can still be
   * null, and the public callers here call into it directly, so a panel must be reachable from the
   * element.
   */
  protected static SearchPanelWidget getSearchPanel( SymbolProviderElement eventSource )
  {
    SearchPanelWidget result = PCFElementFindUtil.findAncestor( eventSource, SearchPanelWidget.class );
    if( result == null )
    {
      ScreenWidget screen = eventSource.getScreen();
      result = PCFElementFindUtil.findDescendent( screen, SearchPanelWidget.class );
    }
    return result;
  }
}
