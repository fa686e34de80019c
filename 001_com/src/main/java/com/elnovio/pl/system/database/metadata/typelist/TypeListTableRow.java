/*
 * Holds one typelist table row as an array of values indexed by the column positions in
 * TypeListTableMetadata. A row is built either from a database result, where values arrive in the
 * order of the supplied result columns, or from a TypeKey, whose code, unlocalized name and
 * description, priority, retired flag and per-locale display names fill the columns. Each non-null
 * value is type-checked against its column's data type before storing, and compare reports the
 * columns whose values differ between two rows.
 */
package com.elnovio.pl.system.database.metadata.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class TypeListTableRow {
  private final Object[] _values;

  public TypeListTableRow(List<TypeListColumnMetadata> resultColumns, Object[] dbRow) {
    // Sized to the full layout, so columns absent from the result stay null.
    _values = new Object[TypeListTableMetadata.getInstance().getColumns().size()];

    int index = 0;
    for (TypeListColumnMetadata column : resultColumns) {
      // dbRow must have at least as many entries as resultColumns, matched by position.
      setValue(column, dbRow[index++]);
    }
  }

  public TypeListTableRow(TypeKey typeKey) {
    final TypeListTableMetadata tableMetadata = TypeListTableMetadata.getInstance();

    _values = new Object[tableMetadata.getColumns().size()];
    
    // The ID comes from the database's typekey ID resolver, not from the TypeKey.
    final Object id = DatabaseDependencies.getDatabase().getTypeKeyIDResolver().getTypeKeyID(typeKey);
    setValue(tableMetadata.getIdColumn(), id);
    setValue(tableMetadata.getTypecodeColumn(), typeKey.getCode());
    setValue(tableMetadata.getNameColumn(), typeKey.getUnlocalizedName());
    setValue(tableMetadata.getDescriptionColumn(), typeKey.getUnlocalizedDescription());
    setValue(tableMetadata.getPriorityColumn(), typeKey.getPriority());
    setValue(tableMetadata.getRetiredColumn(), typeKey.isRetired());

    final Collection<? extends GWLocale> allLocales = MetadataDependencies.getLocaleFactory().getAllLocales();
    for (GWLocale locale : allLocales) {
      // One display name is stored per locale, in that locale's localized-name column.
      setValue(tableMetadata.getLocalizedNameColumn(locale), typeKey.getDisplayName(locale));
    }
  }

  public Object getValue(TypeListColumnMetadata column) {
    return _values[column.getIndex()];
  }

  public String getTypeCode() {
    return (String) getValue(TypeListTableMetadata.getInstance().getTypecodeColumn());
  }

  public String getName() {
    return (String) getValue(TypeListTableMetadata.getInstance().getNameColumn());
  }

  public Integer getId() {
    return (Integer) getValue(TypeListTableMetadata.getInstance().getIdColumn());
  }

  public Boolean getRetired() {
    return (Boolean) getValue(TypeListTableMetadata.getInstance().getRetiredColumn());
  }

  public Collection<Diff> compare(TypeListTableRow other) {
    final ArrayList<Diff> differences = new ArrayList<Diff>();
    for (TypeListColumnMetadata column : TypeListTableMetadata.getInstance().getColumns()) {
      final Object thisValue = getValue(column);
      final Object thatValue = other.getValue(column);
      // Null and empty string count as equal for DESCRIPTION only: null against "" gives no Diff
      // there, but the same pair in NAME does.
      if (!ObjectUtils.equals(thisValue, thatValue) &&
          !(
              column.getName().equals(TypeListTableMetadata.DESCRIPTION_COLUMN_NAME) &&
              ((thisValue == null && thatValue.equals("")) || (thatValue == null && thisValue.equals("")))
          )) {
        differences.add(new Diff(column.getName(), thisValue, thatValue));
      }
    }
    return differences;
  }

  private void setValue(TypeListColumnMetadata column, Object value) {
    // A non-null value must have a type assignable to the column's value type; null skips the
    // check.
    if (value != null && !column.getDataType().getValueType().isAssignableFrom(TypeSystem.getFromObject(value))) {
      throw new IllegalArgumentException("Cannot assign value \"" + value + "\" of type " + TypeSystem.getFromObject(value) + " to column \"" + column + "\". Mismatched types.");
    }
    _values[column.getIndex()] = value;
  }

  /**
   * Records one differing column, with value1 taken from the row compare was called on and value2
   * from the argument row.
   */
  public static class Diff {
    private final String _columnName;
    private final Object _value1;
    private final Object _value2;

    private Diff(String columnName, Object value1, Object value2) {
      _columnName = columnName;
      _value1 = value1;
      _value2 = value2;
    }

    public String getColumnName() {
      return _columnName;
    }

    public Object getValue1() {
      return _value1;
    }

    public Object getValue2() {
      return _value2;
    }

  }
}
