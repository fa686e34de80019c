/*
 * Runs the CoreFinder lookups as queries against the primary table of an entity type. Public-ID
 * lookups put an IN-clause restriction on the type's public ID property and hand back the query
 * processor, which callers either iterate or reduce to one row. Large ID sets are split into
 * batches so each query stays under a parameter limit. The set-based lookup sizes its batches as
 * 2097 minus room for the subtype restriction. The key lookup uses fixed batches of 255 and also
 * matches retired beans. No state is kept between calls.
 */
package com.elnovio.pl.system.query;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class Finder<T extends KeyableBean> implements CoreFinder<T> {

  @Override
  public T baseFindById(Key id, IEntityPropertyInfo column) {
    Query<T> q = new QueryImpl<>(id.getType());
    // Set the restriction
    q.getPrimaryTableObject().getRestriction().compareEquals(column, id, true);

    return q.getProcessor().getAtMostOneRow();
  }


  /**
   * A null ID yields an empty processor for the type instead of a query, so callers can still
   * iterate it or ask it for one row.
   */
  protected IQueryBeanResult<T> baseGetPublicIdQueryProcessor(IEntityType entityType, String publicId) {
    if( publicId == null )
    {
      return new EmptyQueryProcessor<T>(entityType);
    }

    return baseGetPublicIdQueryProcessor(entityType, ImmutableSet.of(publicId));
  }


  /**
   * Matches every bean of the type whose public ID is in the collection. The collection has to fit
   * the query parameter limit, and the set-based caller ensures this by partitioning.
   */
  private IQueryBeanResult<T> baseGetPublicIdQueryProcessor(IEntityType entityType, Collection<String> publicIds) {

    Query<T> q = new QueryImpl<>(entityType);
    // Set the restriction
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(
        InternalMethods.asIEntityTypeInternal(q.getQueryType()).getPublicIdProperty(), publicIds.toArray());

    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult<T> baseGetAllInstances(IEntityType type) {
    return new QueryImpl<T>(type).getProcessor();
  }

  @Override
  public ImmutableSet<T> baseFindByPublicIds(IEntityType type, Set<String> publicIds) {
    // The subtype restriction costs one parameter per subtype plus one for the type itself, but
    // only for a type that has a supertype. For example, a subtype with 3 subtypes of its own
    // takes 4, which leaves 2093 slots for public IDs.
    int numberOfSubtypeParameters = type.getSupertype_Entity() == null ? 0 : type.getAllSubtypes().size() + 1;
    // leave room in the query parameter limit for the subtype restriction
    int maxNumberOfPublicIdParameters = 2097 - numberOfSubtypeParameters;
    ImmutableSet.Builder<T> result = ImmutableSet.builder();
    // Partitions are consecutive lists of at most the limit, and the last one may be shorter. An
    // empty set gives no partitions and so an empty result. Beans found in several batches appear
    // once in the built set.
    for (List<String> partition : Iterables.partition(publicIds, maxNumberOfPublicIdParameters)) {
      IQueryBeanResult<T> p = baseGetPublicIdQueryProcessor(type, partition);
      result.addAll(p);
    }
    return result.build();
  }

  @Override
  public T baseFindByPublicIdByPassingCache(IEntityType type, String publicId) {
    IQueryBeanResult<T> query = baseGetPublicIdQueryProcessor(type, publicId);
    // Cache control is set on the processor before getAtMostOneRow, so it applies to that fetch.
    query.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return query.getAtMostOneRow();
  }

  @Override
  public List<PublicIdFinder.PublicIdKey> baseFindPublicIdKeys(IEntityType entityType, String[] publicIds) {
    List<PublicIdFinder.PublicIdKey> publicIdKeys = new ArrayList<PublicIdFinder.PublicIdKey>();

    //maximum number of public ids queried at once
    int maxInputParameters = 255;
    List<String> publicIdBatch = new ArrayList<String>();
    // For example, 600 IDs run as two batches of 255 inside the loop, and the remaining 90 go in
    // the call after it.
    for(String publicId : publicIds) {

      publicIdBatch.add(publicId);

      //query after we reach the maximum number of input parameters
      if(publicIdBatch.size() == maxInputParameters) {

        findByPublicIds(entityType, publicIdBatch.toArray(new String[0]), publicIdKeys);
        // A new list starts the next batch; the previous batch was already copied into the array
        // passed above.
        publicIdBatch = new ArrayList<String>();
      }

    }

    //find the rest of the public ids
    findByPublicIds(entityType, publicIdBatch.toArray(new String[0]), publicIdKeys);

    return publicIdKeys;
  }


  /**
   * Selects only the ID and public ID columns of matching beans, retired ones included. It appends
   * one PublicIdKey per row to the caller's list, so results build up across batches.
   */
  private void findByPublicIds(IEntityType entityType, String[] publicIds, List<PublicIdFinder.PublicIdKey> publicIdKeys) {
    QueryImpl<?> q = new QueryImpl<>(entityType);
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(InternalMethods.asIEntityTypeInternal(
        q.getQueryType()).getPublicIdProperty(), publicIds);
    //include retired beans
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);

    IQueryResult<?, QueryRow> p = q.select(new QueryColumnBeanPath(InternalMethods.asIEntityTypeInternal(q.getQueryType()).getIDProperty()), new QueryColumnBeanPath(InternalMethods.asIEntityTypeInternal(q.getQueryType()).getPublicIdProperty()));
    for (QueryRow<?> row : p) {
      // Columns are indexed in select order, so 0 is the ID and 1 is the public ID.
      String publicId = (String) row.getColumn(1);
      Key id = (Key) row.getColumn(0);
      PublicIdFinder.PublicIdKey publicIdKey = new PublicIdFinder.PublicIdKey(publicId, id);

      publicIdKeys.add(publicIdKey);
    }
  }

}
