/*
 * Lists three ways a consistency-check run can choose tables. Each constant carries a display key,
 * whose tag is looked up as localized text when the constant is printed.
 */
package gw.api.database;

import com.elnovio.pl.system.locale.DisplayKey;

public enum ConsistCheckRunTableSelectType {
  ALL_TABLES(new DisplayKey("Web.InternalTools.DBConsistCheckRun.AllTables")),
  SPECIFY_TABLES(new DisplayKey("Web.InternalTools.DBConsistCheckRun.SpecifyTables")),
  SPECIFY_TABLEGROUPS(new DisplayKey("Web.InternalTools.DBConsistCheckRun.SpecifyTablegroups"));

  private DisplayKey _displayKey;

  private ConsistCheckRunTableSelectType(DisplayKey displayKey) {_displayKey = displayKey;}

  @Override
  public String toString() {
      return gw.api.locale.DisplayKey.get(_displayKey.getTag());
  }
}
