package gw.api.tools;

import com.elnovio.commons.util.Nameable;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Keeps one row per Nameable, keyed by name, each with a chosen flag. The TreeMap keeps the rows
 * in name order.
 */
public class NameablePicker {
  private TreeMap<String, PickerRow> _nameableMap;

  private String searchString;

  public NameablePicker(Iterable<? extends Nameable> nameables) {
    initMap(nameables);
  }

  private void initMap(Iterable<? extends Nameable> nameables) {
    _nameableMap = new TreeMap<String, PickerRow>();
    for (Nameable nameable : nameables) {
      final String name = nameable.getName();
      // With duplicate names, the later Nameable replaces the earlier one, leaving a single row
      // per name.
      _nameableMap.put(name, new PickerRow(nameable, false));
    }
  }

  public String getSearchString() {
    return searchString;
  }

  public void setSearchString(String searchString) {
    this.searchString = searchString;
  }

  /**
   * Returns list of unchosen PickerRow objects, in an alphabetical order, that match the search criteria. This list is
   * controlled by the searchString. This can be used to populate the "Available objects" incremental picker.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public PickerRow[] getUnchosenPickersFilteredByName() {
    // Copied into a list because CollectionUtils.filter removes rejected elements in place.
    // Filtering the map's values view directly would remove rows from the map.
    final ArrayList<PickerRow> rows = new ArrayList<PickerRow>(_nameableMap.values());
    CollectionUtils.filter(rows, new Predicate() {
      public boolean evaluate(Object object) {
        PickerRow pickerRow = (PickerRow) object;
        if (pickerRow._chosen) {
          return false;
        }

        final String searchString = NameablePicker.this.getSearchString();
        if (searchString == null || searchString.isEmpty()) {
          return true;
        }

        // Case-insensitive substring match, lower-casing in the default locale. For example, "acc"
        // matches "MyAccount".
        return (((PickerRow) object).getDisplayName().toLowerCase().contains(searchString.toLowerCase()));
      }
    });
    return rows.toArray(new PickerRow[rows.size()]);
  }

  /**
   * Returns list of chosen PickerRow objects. Objects will be in alphabetical order. This can be used to populate the
   * "Selected objects" incremental picker.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public PickerRow[] getChosenPickers() {
    // The TreeSet requires PickerRow to be Comparable. Rows that compare as equal collapse into
    // one.
    final TreeSet<PickerRow> picks = new TreeSet<PickerRow>();
    for (PickerRow pickerRow : _nameableMap.values()) {
      if (pickerRow.isChosen()) {
        picks.add(pickerRow);
      }
    }
    return picks.toArray(new PickerRow[picks.size()]);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getChosenNames() {
    // Sorted by display name. Rows with the same display name appear only once.
    final SortedSet<String> chosenObjects = new TreeSet<String>();
    for (PickerRow picker : getChosenPickers()) {
      if (picker.isChosen()) {
        chosenObjects.add(picker.getDisplayName());
      }
    }
    return chosenObjects.toArray(new String[chosenObjects.size()]);
  }

}
