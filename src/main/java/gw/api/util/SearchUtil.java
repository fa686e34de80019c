package gw.api.util;

import com.elnovio.pl.system.expression.WebImmediate;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.search.SearchPanelWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WebMessage;

import gw.lang.PublishInGosu;

import java.util.Iterator;

import pcf.api.Location;

/**
 * API for Search for PCF search panels.
 */
@PublishInGosu
public class SearchUtil
{
   /**
    * This method is used as the onClick for Query button action. It finds the first
    * ancestor of type SearchPanelWidget of the widget that triggered the event (or,
    * failing that, the first one in the widget's screen) and calls the search() method on it.
    */
   public static void search()
   {
      // The event source is the widget whose action is being handled. The search panel is located
      // relative to it, not to the page.
      SymbolProviderElement eventSource = AbstractActionListener.getCurrentEventSource();
      SearchPanelWidget searchPanel = getSearchPanel(eventSource);
      searchPanel.search();
   }

   /**
    * Search for a PCF Page.
    * If there are request validation errors, don't search.
    * @param location the location to search in
    */
   public static void search(pcf.api.Location location)
   {
     com.elnovio.pl.web.navigation.Location locationImpl = PCFTypeUtil.getLocationWidget(location);
     // Validation runs first so that this pass's request validation errors are in the message
     // context before it is checked.
     locationImpl.getScreen().validateModel(true);   
     // Only REQUEST_VALIDATION_ERROR messages stop the search. Messages of other severities do
     // not.
     Iterator it = locationImpl.getWebMessageContext().getMessages(WebMessage.Severity.REQUEST_VALIDATION_ERROR);
     if (it.hasNext()) {
         //we have request validation errors.
         return;
     }
     SearchPanelWidget searchPanel = getSearchPanel(locationImpl);
     searchPanel.search();        
   }

   /**
    * This method is used as the onClick for clear button. It finds the first
    * ancestor of type SearchPanelWidget of the widget that triggered the event (or,
    * failing that, the first one in the widget's screen) and calls the resetSearchPanel() method on it.
    */
   @WebImmediate
   public static void reset()
   {
      SymbolProviderElement eventSource = AbstractActionListener.getCurrentEventSource();
      SearchPanelWidget searchPanel = getSearchPanel(eventSource);
      searchPanel.resetSearchPanel();
   }

   /**
    * Clears only the results through clearSearchResults, instead of resetting the whole panel as
    * reset() does.
    */
   @WebImmediate
   public static void resetResultOnly()
   {
      SymbolProviderElement eventSource = AbstractActionListener.getCurrentEventSource();
      SearchPanelWidget searchPanel = getSearchPanel(eventSource);
      searchPanel.clearSearchResults();
   }

   /**
    * Finds the search panel for an element: the nearest ancestor search panel,
    * or else the first one within the element's screen.
    * @param eventSource the source element
    * @return SearchPanelWidget
    */
   protected static SearchPanelWidget getSearchPanel(SymbolProviderElement eventSource)
   {
      // The nearest enclosing search panel wins. The screen-wide lookup is used only when there is
      // no ancestor, and then the first panel found in the screen is taken.
      SearchPanelWidget result = PCFElementFindUtil.findAncestorByClass(eventSource, SearchPanelWidget.class);
      if (result == null)  {
          ScreenWidget screen = eventSource.getScreen(); 
          result = PCFElementFindUtil.findDescendentByClass(screen, SearchPanelWidget.class);   
      }  
      return result;
   }


   /* Utility class static methods only */
   private SearchUtil()
   {
   }

}
