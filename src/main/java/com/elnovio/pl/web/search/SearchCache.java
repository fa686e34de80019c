package com.elnovio.pl.web.search;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for the session, the last criteria and results of each search panel, so a panel shows them
 * again when its location is visited again. A panel is known by its location id and render id.
 */
public class SearchCache implements Serializable
{
  private final Map<String, Entry> _entries = new HashMap<String, Entry>();

  public synchronized void saveSearchData( SearchPanelWidget searchPanel, Serializable searchCriteria, Object searchResults )
  {
    _entries.put( getKey( searchPanel ), new Entry( searchCriteria, searchResults ) );
  }

  /**
   * @return the data last saved for the panel, or null when none was saved
   */
  public synchronized Entry restoreSearchData( SearchPanelWidget searchPanel )
  {
    return _entries.get( getKey( searchPanel ) );
  }

  private static String getKey( SearchPanelWidget searchPanel )
  {
    return searchPanel.getLocation().getId() + ":" + searchPanel.getRenderId();
  }

  public static class Entry implements Serializable
  {
    private final Serializable _searchCriteria;
    private final transient Object _searchResults;

    Entry( Serializable searchCriteria, Object searchResults )
    {
      _searchCriteria = searchCriteria;
      _searchResults = searchResults;
    }

    public Serializable getSearchCriteria()
    {
      return _searchCriteria;
    }

    public Object getSearchResults()
    {
      return _searchResults;
    }
  }
}
