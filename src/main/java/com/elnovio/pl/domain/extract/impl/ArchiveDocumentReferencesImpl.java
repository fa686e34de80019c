/*
 * Loads the beans named by all of an archive document's reference items. Public IDs are grouped by
 * entity name, so each entity type gets a single query with an IN comparison instead of one query
 * per item.
 */
package com.elnovio.pl.domain.extract.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.extract.ArchiveDocumentReferencesPublicMethods;

import entity.ArchiveDocumentReferenceItem;
import entity.ArchiveDocumentReferences;
import entity.KeyableBean;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Set;

public class ArchiveDocumentReferencesImpl implements ArchiveDocumentReferencesPublicMethods {
  private final ArchiveDocumentReferences _owner;

  public ArchiveDocumentReferencesImpl(ArchiveDocumentReferences owner) {
    _owner = owner;
  }

  public Collection<KeyableBean> getReferencedBeans() {
    // TreeMultimap keeps its keys and values sorted and ignores duplicate name and ID pairs, so
    // repeated references add no extra query values.
    TreeMultimap<String, String> references = TreeMultimap.create();
    for (ArchiveDocumentReferenceItem item : _owner.getReferenceItems()) {
      references.put(item.getReferencedEntity(), item.getReferencedEntityPublicID());
    }
    // A hash set leaves the result free of duplicates but with no defined order.
    Set<KeyableBean> result = Sets.newHashSet();
    for (String key : references.keySet()) {
      IEntityType entityType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(key);
      Query<KeyableBean> query = Queries.createQuery(entityType);
      // All public IDs for one entity name go into one IN list. For example, items naming type A
      // three times and type B once run two queries.
      query.compareIn(KeyableBean.PUBLICID_DYNPROP.get(entityType), references.get(key));
      result.addAll(Lists.newArrayList(query.select().iterator()));
    }
    return result;
  }
}
