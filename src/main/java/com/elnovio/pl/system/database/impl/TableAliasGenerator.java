/*
 * Gives every table object in a query tree a SQL alias that is unique within one generate call.
 * Starting at the root, it recurses depth-first into the child tables of each join condition and
 * then into the inner table of every subquery predicate in the restriction, including nested AND
 * and OR restrictions. A single UniqueAliasGenerator is shared by the whole walk, holding every
 * alias used and one counter for all prefixes. A table with an alias override keeps that override
 * unless it is already taken. Otherwise, query roots and subquery roots get "qRoots" plus the
 * counter, and joined tables get their unprefixed table name, an underscore and the counter.
 */
package com.elnovio.pl.system.database.impl;

import com.google.common.base.Preconditions;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.SubqueryPredicate;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Creates the table aliases used in generated SQL.
 *
 */
public class TableAliasGenerator {

  /**
   * Tracks the aliases handed out and a single counter, so numbered aliases never repeat even
   * across different prefixes.
   */
  private static class UniqueAliasGenerator {

    /**
     * Starts at -1 so the first numbered alias ends in 0.
     */
    private int _key = -1;
    private HashSet<String> allTableAlias = new HashSet<String>(  );

    boolean addAliasUsed(String tableAlias) {
      // Returns false when the alias is already taken, which tells the caller to fall back to a
      // numbered variant.
      return allTableAlias.add(tableAlias);
    }

    String getNextAlias(String tableAliasPrefix) {
      String newTableAlias;
      while (!allTableAlias.add(newTableAlias = incrementAndGet(tableAliasPrefix)));

      return newTableAlias;
    }

    private String incrementAndGet(String prefix) {
      return prefix + ++_key;
    }

  }

  // prefix for the root table alias of a query
  final static String TABLE_ALIAS_FOR_QUERY_GENERATOR = "qRoot";

  public static void generate( TableObject rootTable )
  {
    // A new generator on each call means uniqueness holds only within the tree of one generate
    // call.
    findTablesAndSetTableAliasByOverride( rootTable, new UniqueAliasGenerator(), true );
  }

  private static void findTablesAndSetTableAliasByOverride( TableObject rootTable,
                                                            UniqueAliasGenerator aliasGenerator,
                                                            boolean isQuery )
  {
    Preconditions.checkNotNull( rootTable );

    TableObjectImpl rootTableObject = (TableObjectImpl) rootTable;
    TableAliasStore tableAliasStore = rootTableObject.getTableAliasStore();

    String rootTableAliasOverride = tableAliasStore.getAliasOverride();
    if( rootTableAliasOverride != null ) {
      // When an override is already used, the counter is appended to it; for example, a second
      // table overriding "a" might become "a2".
      if (!aliasGenerator.addAliasUsed( rootTableAliasOverride )) {
        tableAliasStore.setAlias( aliasGenerator.getNextAlias(rootTableAliasOverride) );
      } else {
        tableAliasStore.setAlias( rootTableAliasOverride );
      }
    }
    else {
      // Query roots get the prefix "qRoots" (e.g. qRoots0), joined tables "<table name>_"
      String aliasPrefix;
      if( isQuery ) {
        aliasPrefix = TABLE_ALIAS_FOR_QUERY_GENERATOR + "s";
      }
      else {
        // The prefix uses the table name without its prefix, so joins of the same table differ
        // only in the shared counter suffix.
        aliasPrefix = getTableName( rootTableObject, false ) + "_";
      }
      tableAliasStore.setAlias( aliasGenerator.getNextAlias(aliasPrefix) );
    }

    Iterator joins = rootTableObject.getAllJoinConditionsIterator();
    while( joins.hasNext() ) {
      JoinCondition join = (JoinCondition) joins.next();
      TableObjectImpl childTableObject = join.getChildTableObject();
      // Joined children are never treated as query roots, so they get table-name prefixes even
      // when deeply nested.
      findTablesAndSetTableAliasByOverride( childTableObject, aliasGenerator, false );
    }

    // Tables inside subqueries of the restriction need aliases too
    findTablesAndSetTableAliasByOverrideInDBRestriction( ((TableObjectImpl) rootTable)._restriction, aliasGenerator );

  }

  private static void findTablesAndSetTableAliasByOverrideInDBRestriction( DBRestriction restriction,
                                                                   UniqueAliasGenerator aliasGenerator )
  {
    List<Predicate> predicates = restriction._predicates;
    for( Predicate predicate : predicates )
    {
      if( predicate instanceof SubqueryPredicate )
      {
        TableObjectImpl innerTO = ((SubqueryPredicate) predicate).getInnerTO();
        // The inner table of a subquery is treated as a query root and gets a "qRoots" alias,
        // numbered from the same counter as the outer query.
        findTablesAndSetTableAliasByOverride( innerTO, aliasGenerator, true );
      }
    }
    // Nested AND and OR restrictions are searched recursively, so subqueries at any depth of the
    // restriction tree are covered.
    if( !restriction.isAndsEmpty() )
    {
      for( int i = 0; i < restriction._andRestrictions.size(); i++ )
      {
        DBRestriction dbRestriction = restriction._andRestrictions.get( i );
        findTablesAndSetTableAliasByOverrideInDBRestriction( dbRestriction, aliasGenerator );
      }
    }
    if( !restriction.isOrsEmpty() )
    {
      for( int i = 0; i < restriction._orRestrictions.size(); i++ )
      {
        DBRestriction dbRestriction = restriction._orRestrictions.get( i );
        findTablesAndSetTableAliasByOverrideInDBRestriction( dbRestriction, aliasGenerator );
      }
    }
  }

  public static String getTableName( TableObject tableObject, boolean usePrefix ) {
    TableObjectImpl table = (TableObjectImpl) tableObject;
    // The table object's primary object type decides the name.
    return getTableName( table.getPrimaryObjectType(), usePrefix );
  }

  public static String getTableName( IEntityType type, boolean usePrefix ) {
    // With the prefix, the name comes from TableMetadata; without it, from the entity metadata
    // looked up by relative name.
    return usePrefix
            ? TableMetadata.getTableName( type )
            : getTableNameNoPrefix( type.getRelativeName() );
  }


  private static String getTableNameNoPrefix( String beanName ) {
    EntityNodeBase data = MetadataLoader.getInstance().getEntity( beanName );
    // The root entity's table name is used, so an entity and its root share one base name.
    return data.getRootEntity().getTableName();
  }
}
