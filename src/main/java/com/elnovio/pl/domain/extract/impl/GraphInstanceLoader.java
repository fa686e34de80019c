/*
 * Fills an EntityGraphInstance by walking a TableGraph from a root bean and querying, link by
 * link, for the beans tied to those already loaded. Each link is followed one of two ways. Against
 * the foreign key, it selects rows whose link column matches IDs already held for the target type.
 * Along the foreign key, it collects key values from loaded beans and selects those rows by ID.
 * After a type's links are visited, ownership cycles go to OwnershipCycleUtil, whose callbacks
 * report whether new beans were added.
 */
package com.elnovio.pl.domain.extract.impl;

import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.pl.domain.archiving.GraphVisitor;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.archiving.TypeInfo;
import com.elnovio.pl.domain.archiving.TypeLinkInfo;
import com.elnovio.pl.system.archive.OwnershipCycleUtil;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.InListQueryHelper;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads set of instances for given subgraphs.
 */
public class GraphInstanceLoader {

  public EntityGraphInstance loadGraphInstance(TableGraph graph, KeyableBean root) {
    return loadGraphInstance(graph, root, new LocalQueryFactory());
  }

  private EntityGraphInstance loadGraphInstance(TableGraph graph, KeyableBean root, QueryFactory queryFactory) {
    // Fails before any query runs if the root bean is not assignable to the graph's single root
    // type.
    checkType(graph.getSingleRoot().getEntityType(), root);
    EntityGraphInstance graphInstance = new EntityGraphInstance(root);
    graph.visit(loadBeans(graphInstance, queryFactory));
    return graphInstance;
  }

  private void checkType(IEntityType rootType, KeyableBean rootBean) {
    if (!TypeUtil.isNominallyOrStructurallyAssignable(rootType, rootBean.getIntrinsicType())) {
      throw new IllegalArgumentException("root bean should be of type " + rootType + " but was " + rootBean.getIntrinsicType());
    }
  }

  private GraphVisitor loadBeans(final EntityGraphInstance graphInstance, final QueryFactory queryFactory) {
    return new GraphVisitor() {
      public void followLink(TypeLinkInfo link) {
        // Links to the owner table are followed in reverse, loading rows whose link column holds
        // an owner ID already in the graph. Other links are followed along the foreign key.
        loadBeansGivenLink(link, graphInstance, queryFactory, !link.isToOwnerTable());
      }

      public void visitTypeAfterLinks(TypeInfo typeInfo) {
        // Each callback returns the result of loadBeansGivenLink, which is true only when at least
        // one new bean entered the graph.
        OwnershipCycleUtil.maybeVisitOwnershipCycle(typeInfo, new OwnershipCycleUtil.ITagOperation() {
          @Override
          public boolean operate(TypeLinkInfo tableLinkInfoFromParent) {
            return loadBeansGivenLink(tableLinkInfoFromParent, graphInstance, queryFactory, !tableLinkInfoFromParent.isToOwnerTable());
          }

          @Override
          public boolean operateOnContactContactInFKDirection(TypeLinkInfo linkInfo) {
            return loadBeansGivenLink(linkInfo, graphInstance, queryFactory, true);
          }

          @Override
          public boolean operateOnContactContactInReverseFKDirection(TypeLinkInfo linkInfo) {
            return loadBeansGivenLink(linkInfo, graphInstance, queryFactory, false);
          }
        });

      }
    };
  }

  private boolean loadBeansGivenLink(TypeLinkInfo link, EntityGraphInstance graphInstance, QueryFactory queryFactory,
                                     final boolean traverseInFKDirection) {

    // An effective-dated link property is skipped and counts as adding nothing.
    if (((ILinkPropInfoInternal) link.getPropertyInfo()).isEffDated()) {
      return false;
    }

    final IEntityType type;
    final List<Key> idsForSelect;
    final IEntityPropertyInfo property;
    // Reverse direction: for example, if IDs 5 and 7 are held for the owner type, rows of the
    // from-owner type whose link column is 5 or 7 are selected.
    if (!traverseInFKDirection) {
      type = link.getFromOwnerType();
      idsForSelect = graphInstance.getIdsByType(link.getToOwnerType());
      property = link.getPropertyInfo();
    } else {
      idsForSelect = getForeignKeyIds(graphInstance, link);
      // Along the key, the query runs on the target's root type and matches on its ID column.
      type = link.getTo().getEntityType().getRootType();
      property = KeyableBean.ID_DYNPROP.get(link.getTo().getEntityType());
    }

    boolean tagged = false;
    // An empty ID list skips the query, so nothing is loaded and false is returned.
    if (!idsForSelect.isEmpty()) {
      for (KeyableBean bean : queryFactory.loadBeans(type, property, idsForSelect)) {
        // The non-short-circuit OR still calls add for every bean while remembering whether any
        // call changed the graph.
        tagged |= graphInstance.add(bean);
      }
    }
    return tagged;
  }

  private List<Key> getForeignKeyIds(EntityGraphInstance graphInstance, final TypeLinkInfo link) {
    // Beans are looked up under the type that declares the link property, so instances of its
    // subtypes are included.
    final List<KeyableBean> beans = graphInstance.getBeansByRootType(link.getPropertyInfo().getOwnersType_Entity());
    final Set<Key> keys = new HashSet<Key>(beans.size());
    for (final KeyableBean bean : beans) {
      final Key value = (Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(link.getPropertyInfo());
      // Null keys are dropped and the set removes duplicates. For example, keys 3, 3 and null
      // yield the single ID 3.
      if (value != null) {
        keys.add(value);
      }
    }
    return new ArrayList<Key>(keys);
  }

  private interface QueryFactory {
    /**
     * Loads beans that have idColumnName value in the ids list.
     */
    List<KeyableBean> loadBeans(IEntityType type, IEntityPropertyInfo idColumnName, List<Key> ids);
  }

  static class LocalQueryFactory implements QueryFactory {

    public List<KeyableBean> loadBeans(final IEntityType type, final IEntityPropertyInfo columnName, final List<Key> ids) {
      final List<KeyableBean> result = new ArrayList<KeyableBean>();
      // InListQueryHelper splits the ID list into chunks, and one query runs per chunk, with all
      // chunks appending to the same result.
      InListQueryHelper.operateOnPotentiallyLargeINList(ids, chunkOfIds -> {
        final Query query = new QueryImpl(type);
        // Retired beans and temporary branches are included in the search.
        query.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
        query.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);
        query.getPrimaryTableObject().getRestriction().compareValueListWithInClause(columnName, chunkOfIds.toArray());
        final IQueryBeanResult processor = query.getProcessor();
        for (Object bean : processor) {
          result.add((KeyableBean) bean);
        }
      });
      return result;
    }
  }

}
