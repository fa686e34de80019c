package com.elnovio.pl.system.database.metadata.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.api.util.TypeUtil;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

import typekey.LanguageType;

/**
 * Represents a single row in a {@code TypeListTable}.
 */
public class TypeListTableRow
{
  private final Object[] _values;

  /** Builds a row from the values of a database row, in the order of the given result columns */
  public TypeListTableRow( List<TypeListColumnMetadata> resultColumns, Object[] dbRow )
  {
    // The array covers every table column. Columns absent from resultColumns stay null. dbRow must
    // hold at least as many values as resultColumns, in the same order; extra values are ignored.
    _values = new Object[ TypeListTableMetadata.getInstance().getColumns().size() ];
    int index = 0;
    for ( TypeListColumnMetadata column : resultColumns )
      setValue( column, dbRow[index++] );
  }

  public TypeListTableRow( TypeKey typeKey )
  {
    TypeListTableMetadata tableMetadata = TypeListTableMetadata.getInstance();
    _values = new Object[ tableMetadata.getColumns().size() ];

    Object id = DatabaseDependencies.getDatabase().getTypeKeyIDResolver().getTypeKeyID(typeKey);
    setValue( tableMetadata.getIdColumn(), id );
    setValue( tableMetadata.getTypecodeColumn(), typeKey.getCode() );
    String unlocalizedName = typeKey.getUnlocalizedName();
    // An empty name is stored as null, and the same applies to the description below. This matches
    // how a database row would read back a blank.
    setValue( tableMetadata.getNameColumn(), "".equals(unlocalizedName) ? null : unlocalizedName );

    String unlocalizedDescription = typeKey.getUnlocalizedDescription();
    setValue( tableMetadata.getDescriptionColumn(),
              "".equals( unlocalizedDescription ) ? null : unlocalizedDescription );

    setValue( tableMetadata.getPriorityColumn(), typeKey.getPriority() );
    setValue( tableMetadata.getRetiredColumn(), typeKey.isRetired() );

    GWLanguage defaultLanguage = MetadataDependencies.getLocaleFactory().getDefaultLanguage();
    List<LanguageType> allLanguages = LanguageType.getAllTypeKeys();
    for (LanguageType languageType : allLanguages)
    {
      // A language typekey may no longer be supported (e.g. when it is retired). In that case its
      // columns can only be filled with the values for the default language.
      GWLanguage language = GWLanguage.parseLocaleCode( languageType.getCode() );
      // parseLocaleCode yields null for a language that is no longer supported. The assert checks
      // that it is retired only when assertions are enabled.
      if (language == null) {
        assert languageType.isRetired();

        setValue( tableMetadata.getColumn( TypeListTableMetadata.constructLocalizedNameColumnName( languageType ) ),
                  typeKey.getDisplayName( defaultLanguage ) );

        setValue( tableMetadata.getColumn( TypeListTableMetadata.constructLocalizedSortColumnName( languageType ) ),
                  typeKey.getSortOrder( defaultLanguage ) );
      } else {
        setValue( tableMetadata.getLocalizedNameColumn( language ),
                  typeKey.getDisplayName( language ) );

        setValue( tableMetadata.getLocalizedSortOrderColumn( language ),
                  typeKey.getSortOrder( language ) );
      }
    }
  }

  public Object getValue( TypeListColumnMetadata column )
  {
    // The column must come from the current TypeListTableMetadata, because its index selects the
    // slot in _values.
    return _values[ column.getIndex() ];
  }
  
  public String getTypeCode()
  {
    return (String)getValue( TypeListTableMetadata.getInstance().getTypecodeColumn() );
  }
  
  public String getName()
  {
    return (String)getValue( TypeListTableMetadata.getInstance().getNameColumn() );
  }

  public Integer getId()
  {
    // Throws ClassCastException if the stored ID is not an Integer.
    return (Integer)getValue( TypeListTableMetadata.getInstance().getIdColumn() );
  }

  public Boolean getRetired()
  {
    return (Boolean)getValue( TypeListTableMetadata.getInstance().getRetiredColumn() );
  }

  /**
   * Compares this row to the other row passed in, returning a list of columns
   * where the values don't match. For the description column, null and an
   * empty string count as equal.
   *
   * @param other the other row to compare against
   *
   * @return a list of columns which don't match. If the lists match in all respects
   * then an empty collection is returned
   */
  public Collection<Diff> compare( TypeListTableRow other ) {
    ArrayList<Diff> differences = new ArrayList<Diff>();
    for (TypeListColumnMetadata column : TypeListTableMetadata.getInstance().getColumns())
    {
      Object thisValue = getValue( column );
      Object thatValue = other.getValue( column );
      // ObjectUtils.equals treats two nulls as equal, so only real mismatches get this far.
      if (!ObjectUtils.equals( thisValue, thatValue )) {
        // If the row being diffed against is coming from the database then the null may be a blank, check for that too (only for Descriptions)
        if (!column.getName().equals(TypeListTableMetadata.DESCRIPTION_COLUMN_NAME) ||
            !(((thisValue == null) && thatValue.equals("")) ||
              ((thatValue == null) && thisValue.equals("")))) {
          differences.add( new Diff(column.getName(), thisValue, thatValue));
        }
      }
    }
    return differences;
  }

  private void setValue(TypeListColumnMetadata column, Object value)
  {
    // Null is always accepted, even for a required column. Any other value must have a runtime
    // type assignable to the column's value type, or IllegalArgumentException is thrown.
    if (!(value==null || TypeUtil.isNominallyOrStructurallyAssignable(
      column.getDataType().getValueType(),
      TypeSystem.getFromObject(value)))) {
      throw new IllegalArgumentException("Cannot assign value \""+value+
        "\" of type "+TypeSystem.getFromObject(value)+
        " to column \""+column+"\". Mismatched types.");
    }
    _values[ column.getIndex() ] = value;
  }

  /**
   * value1 comes from the row compare was called on, and value2 from the row passed in.
   */
  public static class Diff
  {
    private final String _columnName;
    private final Object _value1;
    private final Object _value2;

    private Diff( String columnName, Object value1, Object value2 )
    {
      _columnName = columnName;
      _value1 = value1;
      _value2 = value2;
    }

    public String getColumnName()
    {
      return _columnName;
    }

    public Object getValue1()
    {
      return _value1;
    }

    public Object getValue2()
    {
      return _value2;
    }
  }
}
