/*
 * Builds and runs single-table queries for entity lookups. Key and public-ID lookups add one
 * equality restriction and return at most one row. Bulk public-ID lookup splits the input into
 * batches and runs an IN-clause query per batch that selects only the ID and public ID columns.
 * Each batch appends its results to one shared list.
 */
package com.elnovio.pl.system.query;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;

public class Finder <T extends KeyableBean> {

  protected T baseFindById(Key id, IEntityPropertyInfo column) {
    Query<T> q = new QueryImpl<T>(id.getType());
    // The query's entity type comes from the key itself, and the given column is compared with
    // that key.
    q.getPrimaryTableObject().getRestriction().compareEquals(column, id, true);
    return q.getProcessor().getAtMostOneRow();
  }

  /**
   * Its own type parameter shadows the class's T, so the result type is chosen by the caller's
   * assignment.
   */
  protected <T extends Bean> IQueryBeanResult<T> baseGetPublicIdQueryProcessor(IEntityType clazz, String publicId) {
    Query<T> q = new QueryImpl<T>(clazz);
    q.getPrimaryTableObject().getRestriction().compareEquals(InternalMethods.asIEntityTypeInternal(q.getQueryType()).getPublicIdProperty(), publicId, true);
    return q.getProcessor();
  }

  public IQueryBeanResult<T> baseGetAllInstances(IEntityType clazz) {
    return new QueryImpl<T>(clazz).getProcessor();
  }
  
  public T baseFindByPublicId(IEntityType clazz, String publicId) {
    if (publicId == null)
      return null;

    IQueryBeanResult<T> p = baseGetPublicIdQueryProcessor (clazz, publicId);
    return p.getAtMostOneRow();
  }

  public List<PublicIdFinder.PublicIdKey> baseFindPublicIdKeys(IEntityType clazz,
          String[] publicIds) {

    List<PublicIdFinder.PublicIdKey> publicIdKeys = new ArrayList<PublicIdFinder.PublicIdKey>();

    // look up the public IDs in batches of 255
    List<String> publicIdBatch = new ArrayList<String>();
    // For example, 600 public IDs run as queries of 255, 255 and 90, the last one from the call
    // after the loop.
    for (String publicId : publicIds){
      publicIdBatch.add(publicId);
      if (publicIdBatch.size() == 255) {
        findByPublicIds(clazz, publicIdBatch.toArray(new String[publicIdBatch.size()]), publicIdKeys);
        publicIdBatch = new ArrayList<String>();
      }

    }
    findByPublicIds(clazz, publicIdBatch.toArray(new String[publicIdBatch.size()]), publicIdKeys);

    return publicIdKeys;
  }

  private void findByPublicIds(IEntityType clazz, String[] publicIds, List<PublicIdFinder.PublicIdKey> publicIdKeys) {
    QueryImpl<?> q = new QueryImpl(clazz);
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(InternalMethods.asIEntityTypeInternal(q.getQueryType()).getPublicIdProperty(), publicIds);
    // Retired rows are matched too, so retired instances still map to keys.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    IQueryResult<?, QueryRow> p = q.select(
        new QueryColumnBeanPath(InternalMethods.asIEntityTypeInternal(q.getQueryType()).getIDProperty()),
        new QueryColumnBeanPath(InternalMethods.asIEntityTypeInternal(q.getQueryType()).getPublicIdProperty()));
    for (QueryRow row : p) {
      // Column indexes follow the select order: 0 is the ID and 1 is the public ID. Public IDs
      // with no matching row add nothing to the list.
      String publicId = (String) row.getColumn(1);
      Key id = (Key) row.getColumn(0);
      PublicIdFinder.PublicIdKey publicIdKey = new PublicIdFinder.PublicIdKey(publicId, id);
      publicIdKeys.add(publicIdKey);
    }
  }
}
