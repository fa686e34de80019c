/*
 * Holds the paging and sorting options for one search as a remotable bean exposed to Gosu: the
 * sort columns, the first row to return, a cap on results, whether to include a total, and whether
 * to return only the count. Each setter stores its argument as given, and each getter returns it
 * unchanged.
 */
package gw.plugin.search;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Specifies criteria for limiting the number of results sets
 * and limiting the content of the result set itself
 */
@PublishInGosu
public class RemotableSearchResultSpec implements GWRemotable {
  /**
   * Starts as an empty array, so getSortColumns returns a non-null array until setSortColumns is
   * passed null.
   */
  private RemotableSortColumn[] sortColumns = new RemotableSortColumn[0];
  /**
   * Both int fields are 0 until set, and the setters accept any int value.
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
  public void setGetNumResultsOnly(boolean getNumResultsOnly) {
    this.getNumResultsOnly = getNumResultsOnly;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public RemotableSortColumn[] getSortColumns() {
    return sortColumns;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setSortColumns(RemotableSortColumn[] sortColumns) {
    // Keeps a reference to the caller's array rather than a copy, so later edits to that array
    // show through getSortColumns.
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
