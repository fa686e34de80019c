/*
 * Renders a single value into SQL for the before-upgrade builders. Null becomes NULL and queryable
 * terms render themselves. Any other value becomes either a "?" placeholder with a typed entry
 * added to adtValuePairs, or an inline literal produced by the database support. The JDBC type is
 * the caller's when given, otherwise it is inferred from the value's class.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;
import gw.entity.TypeKey;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utilities for either generating SQL string fragments for a given term or a value on the RHS of a term.
 */
class TermSQLStringUtil
{
  /// This is just a utility, so don't create!
  private TermSQLStringUtil() {}

  static void appendQueryString(
    @NotNull final StringBuilder stringBuilder,
    @Nullable final Object value,
    @Nullable final GWJdbcType gwJdbcType,
    @NotNull final List<ADTValuePair> adtValuePairs,
    final boolean useBindVariables)
  {
    if (value == null)
    {
      stringBuilder.append("NULL");
    }
    else if (value instanceof IQueryableTermLHS)
    {
      ((IQueryableTermLHS) value).appendSQLString(stringBuilder);
    }
    else if (value instanceof IQueryableTermRHS)
    {
      ((IQueryableTermRHS) value).appendSQLString(stringBuilder, adtValuePairs, useBindVariables);
    }
    else if (useBindVariables)
    {
      stringBuilder.append("?");
      // The value is bound unchanged; Date and TypeKey conversion happens only on the inline path
      // below.
      adtValuePairs.add(new ADTValuePair(getGWJdbcType(gwJdbcType, value), value));
    }
    else
    {
      final Object adjustedValue;
      if (value instanceof Date)
      {
        // Example: a java.util.Date becomes a Timestamp with the same milliseconds, so any type
        // inferred from the class is the Timestamp one.
        adjustedValue = new Timestamp(((Date) value).getTime());
      }
      else if (value instanceof TypeKey) {
        // A typekey is written as its resolved ID rather than as the key object.
        adjustedValue = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID((TypeKey) value);
      }
      else {
        adjustedValue = value;
      }

      stringBuilder.append(DatabaseDependencies.getDatabase().getDBSupport()
          .getSQLStringValue(adjustedValue, getGWJdbcType(gwJdbcType, adjustedValue)));
    }
  }

  private static GWJdbcType getGWJdbcType(@Nullable final GWJdbcType gwJdbcType, @NotNull final Object value)
  {
    // Falls back to the value's class only when the caller passes no type; a class with no
    // matching type is left to GWJdbcType.valueOf.
    return gwJdbcType != null ? gwJdbcType : GWJdbcType.valueOf(value.getClass());
  }
}
