/*
 * Base for predicates that restrict on one database column: it keeps that column, decides once in
 * the constructor whether the value is bound as a prepared parameter, and bases equality and
 * hashing on the column alone.
 */
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDatedBranch;
import entity.Retireable;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractColumnPredicate extends Predicate {
    DBColumnData _column;
    private boolean _isPreparedParameter;

    protected AbstractColumnPredicate( DBColumnData column, boolean isPreparedParameter ) {
        _column = column;
        // If we have an associated property within the column data object then we can rely on that for determining
        // whether we are character based. Otherwise, only the isPreparedParameter argument decides.
        boolean isCharacterColumn = false;
        if (column.getProperty() != null) {
          isCharacterColumn = column.getDataType().asPersistentDataType().isCharacterBased();
        }
        // A character-based column forces prepared-parameter binding even when the caller passed
        // false, so a character column created with isPreparedParameter false still reports true.
        _isPreparedParameter = isCharacterColumn || isPreparedParameter;
    }

    /**
     * True only when the column has a property, that property's owning entity type is retireable,
     * and the property is the retired property of that owner type; a column with no property gives
     * false.
     */
    public boolean restrictsOnRetiredField() {
      return ( _column.getProperty() != null &&
          _column.getProperty().getOwnersType_Entity().isRetireable() &&
          _column.getProperty().equals(
              Retireable.RETIREDVALUE_DYNPROP.get(_column.getProperty().getOwnersType())) );
    }

    public boolean restrictsOnTemporaryBranchField() {
      return ( _column.getProperty() != null &&
          InternalMethods.asIEntityTypeInternal( _column.getProperty().getOwnersType_Entity() ).isEffDatedBranch() &&
          _column.getProperty().equals(
              EffDatedBranch.TEMPORARYBRANCH_DYNPROP.get(_column.getProperty().getOwnersType())) );
    }

  public DBColumnData getColumn() {
        return _column;
    }

    /**
     * Builds a new one-element set on each call, so a caller can add to the result without
     * touching this predicate.
     */
    public Set<String> getExposedTableNamesFromThisQueryBlock()
    {
      Set<String> set = new HashSet<String>();
      set.add(_column.getExposedTableName());
      return set;
    }

    /**
     * Two predicates with equal columns are equal even if they are different subclasses or differ
     * in the prepared-parameter flag; hashCode below uses the same column, so the two stay
     * consistent.
     */
    public boolean equals( Object o )
    {
      if (this == o) { return true; }
      if (!(o instanceof AbstractColumnPredicate)) { return false; }

      AbstractColumnPredicate abstractColumnPredicate = (AbstractColumnPredicate) o;

      if (!_column.equals(abstractColumnPredicate._column)) { return false; }

      return true;
    }

    public int hashCode()
    {
      return _column.hashCode();
    }

    public boolean isPreparedParameter() {
        return _isPreparedParameter;
    }
}
