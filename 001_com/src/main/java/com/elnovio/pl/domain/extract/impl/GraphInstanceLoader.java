package com.elnovio.pl.domain.extract.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.archiving.GraphVisitor;
import com.elnovio.pl.domain.archiving.PublicIDRetiredValueKey;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.domain.archiving.TableLinkInfo;
import com.elnovio.pl.system.archive.OwnershipCycleUtil;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.InListQueryHelper;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads an {@link EntityGraphInstance} given a root bean and the {@link TableGraph} to walk from it
 */
public class GraphInstanceLoader {

  public EntityGraphInstance loadGraphInstance(TableGraph graph, KeyableBean root) {
    return loadGraphInstance(graph, root, new LocalQueryFactory());
  }

  private EntityGraphInstance loadGraphInstance(TableGraph graph, KeyableBean root, final QueryFactory queryFactory) {
    // Rejects a root whose intrinsic type is neither the graph's single root type nor a subtype of
    // it.
    checkType(graph.getSingleRoot().getEntityType(), root);
    final EntityGraphInstance graphInstance = new EntityGraphInstance(root);
    // Each link takes its ids from beans already added, so which beans are found depends on the
    // order in which the visitor reaches tables.
    graph.visit(loadBeans(graphInstance, queryFactory));
    return graphInstance;
  }

  private void checkType(IEntityType rootType, KeyableBean rootBean) {
    if (!rootType.isAssignableFrom(rootBean.getEntityIntrinsicType())) {
      throw new IllegalArgumentException("root bean should be of type " + rootType + " but was " + rootBean.getEntityIntrinsicType());
    }
  }

  private GraphVisitor loadBeans(final EntityGraphInstance graphInstance, final QueryFactory queryFactory) {
    return new GraphVisitor() {
      @Override
      public void followLink(TableLinkInfo link) {
        // traverse in FK direction unless the to table is the parent
        loadBeansGivenLink(link, graphInstance, queryFactory, !link.isToTableParent());
      }

      public void visitTableAfterLinks(TableInfo tableInfo) {
        // load beans along ownership cycles
        OwnershipCycleUtil.maybeVisitOwnershipCycle(tableInfo,
                new OwnershipCycleUtil.ITagOperation() {
                  @Override
                  public boolean operate(TableLinkInfo tableLinkInfoFromParent) {
                    // this method restrict the loading based on whether or not the link info and the root
                    // bean form a parent child relationship
                    return loadBeansGivenLink(tableLinkInfoFromParent, graphInstance, queryFactory, !tableLinkInfoFromParent.isToTableParent());
                  }

                  @Override
                  // load the contact contacts in the FK direction
                  public boolean operateOnContactContactInFKDirection(TableLinkInfo linkInfo) {
                    return loadBeansGivenLink(linkInfo, graphInstance, queryFactory, true);
                  }

                  // load the contact contacts in the reverse FK direction
                  public boolean operateOnContactContactInReverseFKDirection(TableLinkInfo linkInfo) {
                    return loadBeansGivenLink(linkInfo, graphInstance, queryFactory, false);
                  }
                }
        );
      }
    };
  }

  // this method loads the beans at the end of the link, either by following the foreign keys
  // held by the beans already loaded or by querying for beans that refer to them
  private boolean loadBeansGivenLink(TableLinkInfo link, EntityGraphInstance graphInstance, QueryFactory queryFactory, boolean traverseInFKDirection) {

    IEntityType type = null;
    List<com.elnovio.commons.entity.Key> idsForSelect = null;
    IEntityPropertyInfo property = null;

    // Reverse direction: selects from-owner beans whose link column is IN the ids of loaded
    // to-owner beans.
    if (!traverseInFKDirection) {
      // find the beans whose link property refers to beans already in the graph
      type = link.getFromOwnerType();
      idsForSelect = graphInstance.getIdsByType(link.getToOwnerType());
      property = link.getPropertyInfo();
    } else {
      // find the beans referred to by the link property of beans already in the graph
      idsForSelect = getForeignKeyIds(graphInstance, link);
      type = link.getTo().getEntityType().getRootType();
      property = KeyableBean.ID_DYNPROP.get(link.getTo().getEntityType());
    }

    boolean tagged = false;
    // No query is run when there are no ids, so no empty IN list is ever built.
    if (!idsForSelect.isEmpty()) {
      List<KeyableBean> childBeans = queryFactory.loadBeans(type, property, idsForSelect);
      for (KeyableBean bean : childBeans) {
        // Becomes true only if at least one bean was new to the graph. Beans already present by id
        // leave it false.
        tagged |= graphInstance.add(bean);
      }
    }
    return tagged;
  }

  private List<com.elnovio.commons.entity.Key> getForeignKeyIds(EntityGraphInstance graphInstance, TableLinkInfo link) {
    List<KeyableBean> owners = graphInstance.getBeansByRootType(link.getPropertyInfo().getOwnersType());
    // A set, so an id shared by several owners is queried once. Null FK values are skipped below.
    Set<com.elnovio.commons.entity.Key> keys = new HashSet<com.elnovio.commons.entity.Key>(owners.size());
    for (KeyableBean bean : owners) {
      com.elnovio.commons.entity.Key value = (com.elnovio.commons.entity.Key) bean.getFieldValue(link.getPropertyInfo(), false);
      if (value != null) {
        keys.add(value);
      }
    }
    return new ArrayList<com.elnovio.commons.entity.Key>(keys);
  }

  /**
   * columnName is the property compared against the IN list of ids.
   */
  private static interface QueryFactory {
    List<KeyableBean> loadBeans(IEntityType type, IEntityPropertyInfo columnName, List<com.elnovio.commons.entity.Key> ids);

    Bean loadBean(PublicIDRetiredValueKey key);
  }

  static class LocalQueryFactory implements QueryFactory {
    public LocalQueryFactory() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bean loadBean(PublicIDRetiredValueKey key) {
      Query query = new QueryImpl<>(key.getEntityType());
      // Retired beans are included in the lookup.
      query.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
      key.addRestrictions(query);
      return ((Bean) query.getProcessor().getOnlyResult());
    }

    @Override
    public List<KeyableBean> loadBeans(final IEntityType type, final IEntityPropertyInfo columnName, List<com.elnovio.commons.entity.Key> ids) {
      final List<KeyableBean> result = new ArrayList<KeyableBean>();
      // Splits the ids into chunks and runs one query per chunk, collecting every row into the
      // single result list.
      InListQueryHelper.operateOnPotentiallyLargeINList(ids, new InListQueryHelper.InListOperation<com.elnovio.commons.entity.Key>() {
        public void operate(List<com.elnovio.commons.entity.Key> chunkOfIds) {
          Query query = new QueryImpl(type);
          // Retired beans are loaded too, so they become part of the graph.
          query.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
          query.getPrimaryTableObject().getRestriction().compareValueListWithInClause(columnName, chunkOfIds.toArray());
          IQueryBeanResult processor = query.getProcessor();
          for (KeyableBean bean : (Iterable<KeyableBean>) processor) {
            result.add(bean);
          }
        }
      });

      return result;
    }
  }
}
