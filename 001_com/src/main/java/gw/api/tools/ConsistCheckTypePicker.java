/*
 * Holds one picker row per consistency check type, keyed and ordered by type name. It lets a
 * screen filter the rows by a search string and read back which rows are chosen. The rows are
 * built once, in the constructor, and the chosen flag lives in each row, where this class only
 * reads it.
 */
package gw.api.tools;

import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class ConsistCheckTypePicker {

  private TreeMap<String, PickerRow> _consistCheckTypeMap;
  private String searchString;

  public ConsistCheckTypePicker() {
    initMap();
  }

  private void initMap() {

    // A TreeMap keeps rows in name order; two types with the same name would leave only the later
    // row.
    _consistCheckTypeMap = new TreeMap<String, PickerRow>();
    for (ConsistencyCheckType consistencyCheckType : ConsistencyCheckType.TYPE.get().getTypeKeys(false)) {
          _consistCheckTypeMap.put(consistencyCheckType.getName(), new PickerRow(consistencyCheckType, false));
    }
  }

  public String getSearchString() {
    return searchString;
  }

  public void setSearchString(String searchString) {
    this.searchString = searchString;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public PickerRow[] getPickersFilteredByName() {
    // A null search string returns every row; an empty string also matches all, since every name
    // contains it.
    if (getSearchString() == null) {
        return _consistCheckTypeMap.values().toArray(new PickerRow[_consistCheckTypeMap.size()]);
    }
    ArrayList<PickerRow> filteredPickers = new ArrayList<PickerRow>(_consistCheckTypeMap.values());
    CollectionUtils.filter(filteredPickers,
    new Predicate() {
      @Override
      public boolean evaluate( Object object ) {
        // Case-insensitive substring match on the display name, so the search "Fk" keeps a row
        // displayed as "fkeyCheck".
        return ( (PickerRow) object).getDisplayName().toLowerCase().contains(ConsistCheckTypePicker.this.getSearchString().toLowerCase());
        }
    });
    return filteredPickers.toArray(new PickerRow[filteredPickers.size()]);
  }
  @Scriptable(ScriptabilityModifier.ALL)
  public PickerRow[] getChosenPickers() {
    // The TreeSet orders the result by PickerRow's own ordering and drops any row that compares
    // equal to one already added.
    TreeSet<PickerRow> chosenPickers = new TreeSet<PickerRow>();
    for (PickerRow pickerRow : _consistCheckTypeMap.values()) {
      if (pickerRow.isChosen() ) {
        chosenPickers.add(pickerRow);
      }
        }
    return chosenPickers.toArray(new PickerRow[chosenPickers.size()]);
    }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getChosenNames() {
    SortedSet<String> chosenObjects = new TreeSet<String>();
    for (PickerRow picker : getChosenPickers()) {
      if (picker.isChosen()) {
          // Names come out sorted, and a display name shared by two rows appears once.
          chosenObjects.add(picker.getDisplayName());
      }
    }
    return chosenObjects.toArray(new String[chosenObjects.size()]);
  }

}
