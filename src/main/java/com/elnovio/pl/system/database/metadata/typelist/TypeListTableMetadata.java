/*
 * Builds a read-only catalog of typelist table columns, keyed by name with case ignored. It holds
 * six fixed columns plus one localized-name and one localized-sort column for each language
 * typekey. Each column's index is its insertion position, which callers use to size and address
 * per-row value arrays. Name lookups return null for unknown names, and a duplicate name aborts
 * construction. getInstance takes the shared instance from a factory.
 */
package com.elnovio.pl.system.database.metadata.typelist;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.datatype.IDataType;
import gw.pl.util.ArgCheck;
import gw.util.CiHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import typekey.LanguageType;

/**
 * Metadata for the columns of a {@code TypeListTable}, looked up by case-insensitive name.
 *
 * Besides the fixed columns, there is a localized name column and a localized sort order column for every language.
 */
public class TypeListTableMetadata
{
  private static final String ID_COLUMN_NAME = "ID";
  private static final String TYPECODE_COLUMN_NAME = "TYPECODE";
  private static final String NAME_COLUMN_NAME = "NAME";
  public static final String DESCRIPTION_COLUMN_NAME = "DESCRIPTION";
  private static final String PRIORITY_COLUMN_NAME = "PRIORITY";
  private static final String RETIRED_COLUMN_NAME = "RETIRED";
  /**
   * Prefix plus a language code forms a column name; for a code "en" the name column is L_en and
   * the sort column is S_en.
   */
  public static final String LOCALIZED_NAME_COLUMN_PREFIX = "L_";
  public static final String LOCALIZED_SORT_COLUMN_PREFIX = "S_";

  /**
   * Backed by a CiHashMap, so a lookup for "id" finds the ID column; it cannot be changed after
   * construction.
   */
  private final Map<String, TypeListColumnMetadata> _columnByCaseInsensitiveName;

  public static TypeListTableMetadata getInstance()
  {
    return DatabaseDependencies.getTypeListTableMetadataFactory().getTypeListTableMetadata();
  }

  @SuppressWarnings({ "UnusedDeclaration" })
  TypeListTableMetadata()
  {
    CiHashMap<String, TypeListColumnMetadata> columnsByName = new CiHashMap<String, TypeListColumnMetadata>();
    // Indices follow insertion order: ID is 0, TYPECODE 1, NAME 2, DESCRIPTION 3, PRIORITY 4,
    // RETIRED 5.
    addColumn( columnsByName, ID_COLUMN_NAME, PLDataTypes.typelistkey(), true, null );
    addColumn( columnsByName, TYPECODE_COLUMN_NAME, PLDataTypes.varchar( 50, null,null,null, false, false),
               true, null );
    addColumn( columnsByName, NAME_COLUMN_NAME, PLDataTypes.varchar( 256, null,null,null, false, false),
               true, null );
    addColumn( columnsByName, DESCRIPTION_COLUMN_NAME, PLDataTypes.varchar( 512, null,null,null, false, false ),
               false, null );
    addColumn( columnsByName, PRIORITY_COLUMN_NAME, PLDataTypes.integer(), false, null );
    addColumn( columnsByName, RETIRED_COLUMN_NAME, PLDataTypes.bit(), true, null );

    List<LanguageType> allLanguages = LanguageType.getAllTypeKeys();
    // Each language adds a name and sort pair after the fixed columns, so with two languages the
    // columns number 10, at indices 6 to 9.
    for (LanguageType language : allLanguages)
    {
      // Localized name columns are required and default to "TEMP"; sort columns are required and
      // default to -1.
      addColumn( columnsByName, constructLocalizedNameColumnName( language ),
                 PLDataTypes.varchar( 256, null, null, null, false, false ), true, "TEMP" );
      addColumn( columnsByName, constructLocalizedSortColumnName( language ),
                 PLDataTypes.integer(), true, -1);
    }
    // The unmodifiable view keeps the column set, and with it every assigned index, fixed once
    // construction finishes.
    _columnByCaseInsensitiveName = Collections.unmodifiableMap( columnsByName );
  }

  public Collection<TypeListColumnMetadata> getColumns()
  {
    return _columnByCaseInsensitiveName.values();
  }

  public TypeListColumnMetadata getIdColumn()
  {
    return getColumn( ID_COLUMN_NAME );
  }

  public TypeListColumnMetadata getTypecodeColumn()
  {
    return getColumn( TYPECODE_COLUMN_NAME );
  }

  public TypeListColumnMetadata getNameColumn()
  {
    return getColumn( NAME_COLUMN_NAME );
  }

  public TypeListColumnMetadata getDescriptionColumn()
  {
    return getColumn( DESCRIPTION_COLUMN_NAME );
  }

  public TypeListColumnMetadata getPriorityColumn()
  {
    return getColumn( PRIORITY_COLUMN_NAME );
  }

  public TypeListColumnMetadata getRetiredColumn()
  {
    return getColumn( RETIRED_COLUMN_NAME );
  }

  public TypeListColumnMetadata getLocalizedNameColumn( GWLanguage language )
  {
    ArgCheck.nonNull( language, "language" );
    // ArgCheck rejects a null language before the column name is built from its language typekey.
    return getColumn( constructLocalizedNameColumnName( language.getLanguageType() ) );
  }

  /**
   * Gets the metadata for the column that stores the sort order for the given language.
   */
  public TypeListColumnMetadata getLocalizedSortOrderColumn( GWLanguage language )
  {
    ArgCheck.nonNull( language, "language" );
    return getColumn( constructLocalizedSortColumnName( language.getLanguageType() ) );
  }

  /**
   * Returns null when no column has this name; case is ignored.
   */
  public TypeListColumnMetadata getColumn( String name )
  {
    return _columnByCaseInsensitiveName.get( name );
  }

  private void addColumn( CiHashMap<String, TypeListColumnMetadata> columnsByName,
                          String name,
                          IDataType dataType, boolean required, Object defaultValue 
  )
  {
    // The index is the map size before the put, so with no duplicates the indices run from 0 to
    // n-1 without gaps.
    TypeListColumnMetadata column = new TypeListColumnMetadata( columnsByName.size(),
                                                                name, dataType, required, defaultValue );
    TypeListColumnMetadata prev = columnsByName.put(name, column);
    if (prev != null) 
    {
      // The name is upper-cased in the message because names that differ only in case count as
      // duplicates.
      throw new IllegalStateException( "Found more than one column with name: " + name.toUpperCase() );
    }    
  }

  /**
   * Package-private so rows can address a language's columns straight from its typekey, even when
   * that language has no GWLanguage.
   */
  static String constructLocalizedNameColumnName( LanguageType locale )
  {
    return LOCALIZED_NAME_COLUMN_PREFIX + locale.getCode();
  }

  static String constructLocalizedSortColumnName( LanguageType locale )
  {
    return LOCALIZED_SORT_COLUMN_PREFIX + locale.getCode();
  }

}
