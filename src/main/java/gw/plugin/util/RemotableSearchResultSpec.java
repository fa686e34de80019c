/*
 * Mutable bean, remotable and fully scriptable, that describes the paging and sorting of a search
 * result. It holds a start row, a maximum count, sort columns and flags to include a total or
 * return only the count. It has no logic of its own; consumers interpret the fields.
 */
package gw.plugin.util;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class RemotableSearchResultSpec implements GWRemotable {

  /**
   * Defaults to an empty array rather than null, so a fresh spec yields zero columns without a
   * null check; setSortColumns can still store null.
   */
  private RemotableSortColumn[] sortColumns = new RemotableSortColumn[]{};
  /**
   * The ints default to 0 and the booleans to false; the setters make no range check, so negative
   * values pass through.
   */
  private int startRow;
  private int maxResults;
  private boolean includeTotal;
  private boolean getNumResultsOnly;

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isGetNumResultsOnly() {
    return getNumResultsOnly;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setGetNumResultsOnly(boolean getnumResultsOnly) {
    this.getNumResultsOnly = getnumResultsOnly;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public gw.plugin.util.RemotableSortColumn[] getSortColumns() {
    // Returns the stored array itself, not a copy, so changes the caller makes appear in this
    // spec; setSortColumns likewise keeps the passed array.
    return sortColumns;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setSortColumns(gw.plugin.util.RemotableSortColumn[] sortColumns) {
    this.sortColumns = sortColumns;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getStartRow() {
    return startRow;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setStartRow(int startRow) {
    this.startRow = startRow;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getMaxResults() {
    return maxResults;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setMaxResults(int maxResults) {
    this.maxResults = maxResults;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isIncludeTotal() {
    return includeTotal;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setIncludeTotal(boolean includeTotal) {
    this.includeTotal = includeTotal;
  }


}
