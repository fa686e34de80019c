/*
 * Describes the fixed column layout of a typelist table: six standard columns plus one
 * localized-name column per locale from the locale factory, each with a position, data type,
 * required flag and default value. The constructor builds the layout once into a case-insensitive
 * map and then wraps it read-only, while getInstance delegates to a factory obtained from
 * DatabaseDependencies. The named getters and getColumn all resolve through that map. Each
 * column's index is its insertion order, which TypeListTableRow uses to size and address its value
 * arrays.
 */
package com.elnovio.pl.system.database.metadata.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.util.ArgCheck;

import gw.datatype.IDataType;
import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class TypeListTableMetadata {
  private static final String ID_COLUMN_NAME = "ID";
  private static final String TYPECODE_COLUMN_NAME = "TYPECODE";
  private static final String NAME_COLUMN_NAME = "NAME";
  public static final String DESCRIPTION_COLUMN_NAME = "DESCRIPTION";
  private static final String PRIORITY_COLUMN_NAME = "PRIORITY";
  private static final String RETIRED_COLUMN_NAME = "RETIRED";

  private static final String LOCALIZED_NAME_COLUMN_PREFIX = "L_";
  
  /**
   * Keys compare case-insensitively, so getColumn("typecode") finds the TYPECODE column.
   */
  private final Map<String, TypeListColumnMetadata> _columnByCaseInsensitiveName;

  public static TypeListTableMetadata getInstance() {
    return DatabaseDependencies.getTypeListTableMetadataFactory().getTypeListTableMetadata();
  }

  /**
   * The order of the calls below fixes each index: ID is 0, TYPECODE 1, NAME 2, DESCRIPTION 3,
   * PRIORITY 4, RETIRED 5, and localized-name columns follow in locale iteration order.
   */
  TypeListTableMetadata() {
    final CaseInsensitiveHashMap<String,TypeListColumnMetadata> columnsByName = new CaseInsensitiveHashMap<String, TypeListColumnMetadata>();
    addColumn(columnsByName, ID_COLUMN_NAME, PLDataTypes.typelistkey(), true, null);
    addColumn(columnsByName, TYPECODE_COLUMN_NAME, PLDataTypes.varchar(50, null, null, null, false, false), true, null);
    addColumn(columnsByName, NAME_COLUMN_NAME, PLDataTypes.varchar(256, null, null, null, false, false), true, null);
    addColumn(columnsByName, DESCRIPTION_COLUMN_NAME, PLDataTypes.varchar(512, null, null, null, false, false), false, null);
    addColumn(columnsByName, PRIORITY_COLUMN_NAME, PLDataTypes.integer(), false, null);
    addColumn(columnsByName, RETIRED_COLUMN_NAME, PLDataTypes.bit(), true, null);

    final Collection<? extends GWLocale> allLocales = MetadataDependencies.getLocaleFactory().getAllLocales();
    for (GWLocale locale : allLocales) {
      // Localized-name columns are required and carry the default value "TEMP".
      addColumn(columnsByName, constructLocalizedNameColumnName(locale), PLDataTypes.varchar(256, null, null, null, false, false), true, "TEMP");
    }

    // The read-only wrapper also makes the values view returned by getColumns unmodifiable.
    _columnByCaseInsensitiveName = Collections.unmodifiableMap(columnsByName);
  }

  public Collection<TypeListColumnMetadata> getColumns() {
    return _columnByCaseInsensitiveName.values();
  }

  public TypeListColumnMetadata getIdColumn() {
    return getColumn(ID_COLUMN_NAME);
  }

  public TypeListColumnMetadata getTypecodeColumn() {
    return getColumn(TYPECODE_COLUMN_NAME);
  }

  public TypeListColumnMetadata getNameColumn() {
    return getColumn(NAME_COLUMN_NAME);
  }

  public TypeListColumnMetadata getDescriptionColumn() {
    return getColumn(DESCRIPTION_COLUMN_NAME);
  }

  public TypeListColumnMetadata getPriorityColumn() {
    return getColumn(PRIORITY_COLUMN_NAME);
  }

  public TypeListColumnMetadata getRetiredColumn() {
    return getColumn(RETIRED_COLUMN_NAME);
  }

  public TypeListColumnMetadata getLocalizedNameColumn(GWLocale locale) {
    ArgCheck.nonNull(locale, "locale");
    return getColumn(constructLocalizedNameColumnName(locale));
  }

  /**
   * Lookup ignores case and returns null for an unknown name.
   */
  public TypeListColumnMetadata getColumn(String name) {
    return _columnByCaseInsensitiveName.get(name);
  }

  private void addColumn(CaseInsensitiveHashMap<String,TypeListColumnMetadata> columnsByName, String name, IDataType dataType, boolean required, Object defaultValue) {
    // The current map size becomes the index, so indices run densely from zero in insertion order.
    final TypeListColumnMetadata column = new TypeListColumnMetadata(columnsByName.size(), name, dataType, required, defaultValue);
    final TypeListColumnMetadata prev = columnsByName.put(name, column);
    // A duplicate name in any letter case would replace an entry and leave a gap in the indices,
    // so it throws instead, for example when two locales share a code.
    if (prev != null) {
      throw new IllegalStateException("Found more than one column with name: " + name.toUpperCase());
    }
  }

  private static String constructLocalizedNameColumnName(GWLocale locale) {
    // The prefix plus the locale code, so a locale with code fr gives L_fr.
    return LOCALIZED_NAME_COLUMN_PREFIX + locale.getCode();
  }
}
