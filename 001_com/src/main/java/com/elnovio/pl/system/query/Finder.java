/*
 * Builds QueryImpl queries on an entity type and runs them. It offers single-bean lookups by key
 * or public ID, an unrestricted query over all instances, and a batched lookup that turns public
 * IDs into PublicIdKey pairs of public ID and key. One helper builds the public ID query and
 * returns its processor unrun, so callers such as the cache-bypassing lookup can adjust it before
 * fetching the result.
 */
package com.elnovio.pl.system.query;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.exim.PublicIdFinder;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class Finder {
  protected KeyableBean baseFindById(Key id, IEntityPropertyInfo column) {
    // The entity type to query is taken from the key itself, not passed in.
    Query q = new QueryImpl(id.getType());

    q.getPrimaryTableObject().getRestriction().compareEquals(column, id, true);
    // The bean whose given column equals the key is fetched through getOnlyResult.
    return (KeyableBean) q.getProcessor().getOnlyResult();
  }

  protected IQueryBeanResult baseGetPublicIdQueryProcessor(IEntityType clazz, String publicId) {
    Query q = new QueryImpl(clazz);

    q.getPrimaryTableObject().getRestriction().compareEquals(q.getQueryType().getPublicIdProperty(), publicId, true);
    return (IQueryBeanResult) q.getProcessor();
  }

  public IQueryBeanResult baseGetAllInstances(IEntityType clazz) {
    return new QueryImpl(clazz).getProcessor();
  }

  public KeyableBean baseFindByPublicId(IEntityType clazz, String publicId) {
    IQueryBeanResult p = baseGetPublicIdQueryProcessor(clazz, publicId);

    KeyableBean keyableBean = (KeyableBean) p.getOnlyResult();
    return keyableBean;
  }

  /**
   * IDs reach the database in batches of at most 255 per IN clause, so 600 IDs run as 255, 255 and
   * 90. The trailing call runs even when the last batch is empty, as with 510 IDs or none. Results
   * from every batch pile into one list.
   */
  public List baseFindPublicIdKeys(IEntityType clazz, String[] publicIds) {
    List publicIdKeys = new ArrayList();
    List publicIdBatch = new ArrayList();
    for (int i = 0; i < publicIds.length; i++) {
      String publicId = publicIds[i];
      publicIdBatch.add(publicId);
      if (publicIdBatch.size() == 255) {
        findByPublicIds(clazz, (String[]) publicIdBatch.toArray(new String[0]), publicIdKeys);
        publicIdBatch = new ArrayList();
      }
    }
    findByPublicIds(clazz, (String[]) publicIdBatch.toArray(new String[0]), publicIdKeys);
    return publicIdKeys;
  }

  private void findByPublicIds(IEntityType clazz, String[] publicIds, List publicIdKeys) {
    QueryImpl q = new QueryImpl(clazz);

    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(q.getQueryType().getPublicIdProperty(), publicIds);

    // Retired beans are included, so keys come back for retired rows too.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    IQueryResult<KeyableBean, QueryRow> p = q.select(new QueryColumnBeanPath(q.getQueryType().getIDProperty()), new QueryColumnBeanPath(q.getQueryType().getPublicIdProperty()));
    Iterator it = p.iterator();
    while (it.hasNext()) {
      QueryRow row = (QueryRow) it.next();
      // The column indexes follow the select order above, with 0 as the ID and 1 as the public ID.
      String publicId = (String) row.getColumn(1);
      Key id = (Key) row.getColumn(0);
      PublicIdFinder.PublicIdKey publicIdKey = new PublicIdFinder.PublicIdKey(publicId, id);
      publicIdKeys.add(publicIdKey);
    }
  }
}
