package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.TableAliasStore;

import gw.api.database.QueryHint;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryColumn;

/**
 * A table taking part in a query. Each join method returns another TableObject, so tables form a
 * join chain, which findExistingJoin and cast search.
 */
public interface TableObject {

  IEntityType getPrimaryObjectType();

  // Check to see if there is an existing link the the designated
  // object. This will cause the join chain to be followed.
  TableObject findExistingJoin( ILinkPropertyInfo u );

  // Try to find an entity duplicate table of the specified type
  // somewhere in this join chain.
  TableObject cast( IEntityType type );

  /**
   * @return the restriction (WHERE) clause for the query
   */
  Restriction getRestriction();

  /**
   * @return the having (GROUP BY) clause for the query
   */
  DBRestriction getHavingRestriction();

  /**
   * @return whether this query has a having clause
   */
  boolean hasHavingRestriction();

  /**
   * Returns the TableObjectColumn that should be used when referring
   * to the IQueryColumn in the database. This column going to be
   * either a DBTableObjectColumn or a VirtualTableObjectColumn,
   * depending on the metadata property of the column requested.
   */
  TableObjectColumn getColumn( IQueryColumn column );

  TableObject join( ILinkPropertyInfo andThat );

  TableObject join( IEntityPropertyInfo andThat, IEntityPropertyInfo andThis );

  TableObject reverseJoin( ILinkPropertyInfo andThat );

  TableObject joinQueryAsInlineView( IEntityPropertyInfo andThis, Query query, IEntityPropertyInfo forQuery );

  /**
   * Outer-join counterparts of join and reverseJoin, taking the same link property.
   */
  TableObject outerJoin( ILinkPropertyInfo andThat );

  TableObject reverseOuterJoin( ILinkPropertyInfo andThat );

  /**
   * Hints are kept per statement kind: addHint for queries, and the other two for UPDATE and
   * DELETE statements built from this table.
   */
  void addHint( QueryHint hint );

  void addUpdateHint( QueryHint hint );

  void addDeleteHint( QueryHint hint );

  boolean hasSpatialSearch();

  boolean hasProximitySearch();

  TableAliasStore getTableAliasStore();

  boolean isInlineView();

  void onDBColumnAdded( DBColumnData column );

}
