package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.impl.DBRestriction;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryColumn;

/**
 * A table in a query under construction. Each join method returns the TableObject for the joined
 * target, so path steps can be chained.
 */
public interface TableObject {

  public IEntityType getPrimaryObjectType();

  public TableObject cast(IEntityType entityType);

  public Restriction getRestriction();

  public DBRestriction getHavingRestriction();

  /**
   * Resolves a query column against this table for use in generated SQL.
   */
  public TableObjectColumn getColumn(IQueryColumn prop);

  /**
   * Performs an inner join to cover the supplied path element.
   */
  TableObject join(ILinkPropertyInfo pathInfo);
  
  /**
   * Performs a reverse (many :: one) inner join to cover the supplied path element.
   */
  TableObject reverseJoin(IEntityPropertyInfo pathInfo);
  
  /**
   * Perform a join with an inline view. This method will join with an inline view derived from the
   * supplied query produced by the macro pathInfo. targetLinkInfo is the property on the <u>subquery</u> used to
   * perform the join. The method is usually used to perform a reverse join where targetLinkInfo is usually the
   * entity's id. 
   */
  TableObject joinQueryAsInlineView(IEntityPropertyInfo pathInfo, Query subQuery, IEntityPropertyInfo targetLinkInfo);

  /**
   * Performs an outer join to cover the supplied path element.
   */
  TableObject outerJoin(ILinkPropertyInfo pathInfo);
  
  /**
   * Performs a reverse (many :: one) outer join to cover the supplied path element.
   */
  TableObject reverseOuterJoin(IEntityPropertyInfo pathInfo);
}
