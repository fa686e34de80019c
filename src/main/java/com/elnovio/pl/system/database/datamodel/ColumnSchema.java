/*
 * Describes one table column as read from the database catalog: its type, size, nullability,
 * default and collation. It can compare itself with a data model data type to detect length or
 * type differences, and it renders its own column clause for CREATE TABLE. The value -2 marks a
 * size part that does not apply, which differs from -1, meaning a maximum length.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.DBType;

import gw.datatype.IDataType;

import java.sql.JDBCType;

public class ColumnSchema implements Nameable
{
  public static final int VALUE_NOT_APPLICABLE = -2; //used for scale, precision and length

  private final int _columnNumber;
  private final String _name;
  private final String _lowerCaseName;
  private final String _dataType;
  private final boolean _nullable; 
  private final JDBCType _jdbcType;
  private final int _length;
  private final int _precision;
  private final int _scale;
  private final boolean _identity;
  private final String _default;
  private final String _collation;
  private final Boolean _hasHistogram;

  public ColumnSchema(int columnNumber, String name, boolean nullable, String dataType,
                      JDBCType jdbcType, int length, int precision, int scale,
                      boolean identity, String defaultValue, String collation, Boolean hasHistogram)
  {
    _columnNumber = columnNumber;
    // The name and data type are interned, but the lowercase name is not.
    _name = name.intern();
    _lowerCaseName = name.toLowerCase();
    _nullable = nullable;
    _length = length;
    _dataType = dataType == null ? null : dataType.intern();
    _jdbcType = jdbcType;
    _precision = precision;
    _scale = scale;
    _identity = identity;
    _default = defaultValue;
    _collation = collation;
    _hasHistogram = hasHistogram;
  }

  public int getColumnNumber()
  {
    return _columnNumber;
  }

  public boolean isIdentity()
  {
    return _identity;
  }

  public String getDefault()
  {
    return _default;
  }

  public String getName()
  {
    return _name;
  }

  public String getLowerCaseName()
  {
    return _lowerCaseName;
  }

  public String getDataType()
  {
    return _dataType;
  }

  public JDBCType getJdbcType()
  {
    return _jdbcType;
  }

  public boolean isNullable()
  {
    return _nullable;
  }

  public boolean hasLength()
  {
    return _length != VALUE_NOT_APPLICABLE;
  }

  /**
   * @return the length of the datatype when applicable. A -1 value means the maximum value is used.
   */
  public int getLength()
  {
    return _length;
  }

  public boolean hasPrecision()
  {
    return _precision != VALUE_NOT_APPLICABLE;
  }

  /**
   * @return the precision for fixed-point datatypes (like decimal and numeric).
   */
  public int getPrecision()
  {
    return _precision;
  }

  public boolean hasScale()
  {
    return _scale != VALUE_NOT_APPLICABLE;
  }

  public int getScale()
  {
    return _scale;
  }

  public String getCollation()
  {
    return _collation;
  }

  public Boolean hasHistogram()
  {
    return _hasHistogram;
  }

  /**
   * Reports a mismatch only when a length applies to this column and either the model type is not
   * character-based or the two lengths differ. A column of length 60 against a type of length 30
   * gives true; a column whose length is -2 always gives false.
   */
  public boolean columnLengthMismatch(IDataType adt)
  {
    return _length!=VALUE_NOT_APPLICABLE && (
      !adt.asPersistentDataType().isCharacterBased() ||
      _length!=adt.asPersistentDataType().getLength()
    );
  }

  /**
   * Any difference in JDBC type is a mismatch. For DECIMAL columns, precision and scale must also
   * both match, so DECIMAL(18,2) against a type declaring (18,4) gives true.
   */
  public boolean columnTypeMismatch(IDataType adt)
  {
    if (_jdbcType != adt.asPersistentDataType().getJdbcType().toJDBCType())
    {
      return true;
    }

    if (_jdbcType == JDBCType.DECIMAL)
    {
      // that's two separate but related issues: the column can be too small (a real problem) or too big (not such a big problem)
      return adt.asPersistentDataType().getPrecision()!=_precision || adt.asPersistentDataType().getScale()!=_scale;
    }

    return false;
  }

  /**
   * Length takes priority over precision, so a column with both gets only its length. For example,
   * Amount as decimal with precision 18, scale 2 and no nulls renders as "Amount decimal (18, 2)
   * NOT NULL". A length of -1 renders as "(max)", and collation is written only on SQL Server.
   */
  public String getCreateTableClause() 
  {
    final StringBuilder builder = new StringBuilder();

    builder.append(_name).append(" ").append(_dataType).append(" ");

    // for LOB columns we write (max)
    if (DBType.getCurrentType().isSQLServer() && (_jdbcType == JDBCType.CLOB || _jdbcType == JDBCType.NCLOB || _jdbcType == JDBCType.BLOB)) {
      builder.append("(max) ");
    }
    else if (hasLength()) 
    {
      String lengthString = (_length == -1) ? "max" : Integer.toString(_length);
      builder.append("(").append( lengthString ).append(") ");
    }
    else if (hasPrecision())
    {
      builder.append("(").append( Integer.toString(_precision) );
      if (hasScale()) {
        builder.append(", ").append( Integer.toString(_scale) );
      }
      builder.append(") ");
    }

    if ( ( getCollation() != null ) &&  ( DBType.getCurrentType().isSQLServer() ) ) {
      builder.append(" COLLATE ").append(getCollation());
    }

    if ( _nullable )
    {
      builder.append(" NULL");
    }
    else
    {
      builder.append( " NOT NULL" );
    }

    return builder.toString();
  }
}
