/*
 * Keeps one picker row per table in the database data model, keyed and ordered by table name, and
 * every row starts out not chosen. Callers set a search string to narrow the list by display name
 * and read back the rows and names currently marked chosen. The chosen state lives in the
 * PickerRow objects held in _dbTablesMap.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class DBTablePicker
{
  /**
   * Filled once in the constructor; its ordering by table name fixes the order of the unfiltered
   * results.
   */
  private TreeMap<String, PickerRow> _dbTablesMap;
  private String searchString;
  
  public DBTablePicker()
  {
    initializeDBTablesMap();
  }
  
  private void initializeDBTablesMap()
  {
    _dbTablesMap = new TreeMap<String, PickerRow>();
    for (DBTable dbTable : DatabaseDependencies.getDatabase().getDataModel().getDBTables())
      _dbTablesMap.put(dbTable.getName(), new PickerRow(dbTable, false));
  }
  
  public String getSearchString() {
    return searchString;
  }
  
  public void setSearchString(String searchString) {
    this.searchString = searchString;
  }
  
  @Scriptable(ScriptabilityModifier.ALL)
  public PickerRow[] getTablePickersFilteredByName() {
    // A null search returns every row in name order, and an empty string also matches every row
    // because every string contains the empty string. Otherwise the match is a case-insensitive
    // substring test on the display name, so the search user matches a row shown as AppUserRole.
    if (getSearchString() == null) {
      return _dbTablesMap.values().toArray(new PickerRow[_dbTablesMap.size()]);
    } else {
      ArrayList<PickerRow> filteredPickers = new ArrayList<PickerRow>(_dbTablesMap.values());
      CollectionUtils.filter(filteredPickers, new Predicate() {
        public boolean evaluate(Object object) {                
          return ((PickerRow)object).getDisplayName().toLowerCase().contains(getSearchString().toLowerCase());
        }});
      return filteredPickers.toArray(new PickerRow[filteredPickers.size()]);
    }
  }
  
  @Scriptable(ScriptabilityModifier.ALL)
  public PickerRow[] getChosenTablePickers()
  {
    // The TreeSet orders chosen rows by PickerRow's own natural ordering rather than by map key,
    // and drops any rows that compare equal.
    TreeSet<PickerRow> chosenPickers = new TreeSet<PickerRow>();
    for (PickerRow pickerRow : _dbTablesMap.values()) {
      if (pickerRow.isChosen())
        chosenPickers.add(pickerRow);
    }
    
    return chosenPickers.toArray(new PickerRow[chosenPickers.size()]);
  }
  
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getChosenTableNames() {
    // Names come back sorted and without duplicates; with nothing chosen the array is empty.
    SortedSet<String> chosenTables = new TreeSet<String>();
    for (PickerRow dbTable : getChosenTablePickers()) {
      if (dbTable.isChosen())
        chosenTables.add(dbTable.getDisplayName());
    }
    return chosenTables.toArray(new String[chosenTables.size()]);
  }
}
