/*
 * Holds one sort key for a search result, a property path and a direction, as a remotable bean
 * exposed to Gosu; RemotableSearchResultSpec keeps an array of these.
 */
package gw.plugin.search;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * A column to sort results by (i.e. sortpath="dateOrdered", ascending=false)
 */
@PublishInGosu
public class RemotableSortColumn implements GWRemotable {
  private String sortPath;
  /**
   * Is false until setAscending(true) is called, so a column whose direction is never set reads as
   * not ascending.
   */
  private boolean ascending;

  @Scriptable(ScriptabilityModifier.ALL)
  public String getSortPath() {
    return sortPath;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setSortPath(String sortPath) {
    this.sortPath = sortPath;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isAscending() {
    return ascending;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setAscending(boolean ascending) {
    this.ascending = ascending;
  }
}
