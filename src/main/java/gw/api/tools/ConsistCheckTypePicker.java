/*
 * Holds one selectable row per consistency check type, keyed by type name in a TreeMap so that
 * listings come out in name order. The rows live in one map and keep their chosen state between
 * calls. getPickersFilteredByName applies the current search string, and getChosenPickers and
 * getChosenNames collect the chosen rows.
 */
package gw.api.tools;

import com.elnovio.commons.typelist.TypeKeyNameable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import typekey.ConsistencyCheckType;

public class ConsistCheckTypePicker {
  private TreeMap<String, PickerRow> _consistCheckTypeMap;
  private String searchString;

  public ConsistCheckTypePicker(){
    initMap();
  }

  private void initMap() {
    _consistCheckTypeMap = new TreeMap<>();
    // Every row starts unchosen. A later type key with an existing name would replace the earlier
    // row.
    for (ConsistencyCheckType consistencyCheckType: ConsistencyCheckType.TYPE.get().getTypeKeys(false)) {
      _consistCheckTypeMap.put(consistencyCheckType.getName(), new PickerRow(new TypeKeyNameable(consistencyCheckType), false));
    }
  }

  public String getSearchString() {
    return searchString ;
  }

  public void setSearchString(String txt) {
    searchString = txt;
  }

  public PickerRow[] getPickersFilteredByName() {
    // A null search string returns every row. An empty string also keeps every row, because every
    // name contains "".
    if (getSearchString() == null)
      return _consistCheckTypeMap.values().toArray(new PickerRow[_consistCheckTypeMap.size()]);
    ArrayList<PickerRow> filteredPickers = new ArrayList<>(_consistCheckTypeMap.values());

    CollectionUtils.filter(filteredPickers, new Predicate() {
      @Override
      public boolean evaluate(Object object) {
        // Matching is a case-insensitive substring test on the display name. For example, search
        // "ref" keeps a row displayed as "Referential".
        return ((PickerRow) object).getDisplayName().toLowerCase().contains(getSearchString().toLowerCase());
      }
    });

    return filteredPickers.toArray(new PickerRow[filteredPickers.size()]);
  }

  public PickerRow[] getChosenPickers() {
    // The TreeSet orders rows by PickerRow's natural ordering, and rows that compare equal
    // collapse into one.
    TreeSet<PickerRow> chosenPickers = new TreeSet<>();
    for (PickerRow pickerRow : _consistCheckTypeMap.values()) {
      if (pickerRow.isChosen())
        chosenPickers.add(pickerRow);
    }
    return chosenPickers.toArray(new PickerRow[chosenPickers.size()]);
  }

  public String[] getChosenNames()
  {
    // The names come out sorted, and duplicate display names appear only once.
    SortedSet<String> chosenObjects = new TreeSet<>();
    for( PickerRow picker : getChosenPickers() ) {
      if( picker.isChosen() ) {
        chosenObjects.add(picker.getDisplayName()) ;
      }
    }
    return chosenObjects.toArray( new String[chosenObjects.size()] ) ;

  }
}
