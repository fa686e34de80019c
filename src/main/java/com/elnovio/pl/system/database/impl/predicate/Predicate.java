package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.QueryImpl;

import java.util.Set;

/**
 * One condition of a query restriction, before it is turned into SQL.
 */
public abstract class Predicate implements Cloneable
{
  /**
   * Whether this predicate restricts on the retired field, so that the default "not retired"
   * filter is not added.
   */
  public abstract boolean restrictsOnRetiredField();

  /**
   * Whether this predicate restricts on the temporary branch field, so that the default filter
   * on it is not added.
   */
  public abstract boolean restrictsOnTemporaryBranchField();

  /**
   * The names of the tables of this query block the predicate refers to.
   */
  public abstract Set<String> getExposedTableNamesFromThisQueryBlock();

  /**
   * A copy of this predicate for the given query; subclasses holding parts of the query replace
   * them with copies bound to it.
   */
  public Predicate deepClone(QueryImpl parentQuery)
  {
    try {
      return (Predicate) clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
