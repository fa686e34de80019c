/*
 * Resolves one archive document reference item to the bean it names. The stored entity name is
 * turned into an entity type, and that type is then queried by the stored public ID.
 */
package com.elnovio.pl.domain.extract.impl;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.extract.ArchiveDocumentReferenceItemPublicMethods;

import entity.ArchiveDocumentReferenceItem;
import entity.KeyableBean;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

public class ArchiveDocumentReferenceItemImpl implements ArchiveDocumentReferenceItemPublicMethods {

  private final ArchiveDocumentReferenceItem _owner;

  public ArchiveDocumentReferenceItemImpl(ArchiveDocumentReferenceItem owner) {
    _owner = owner;
  }

  protected ArchiveDocumentReferenceItem getOwner() {
    return _owner;
  }

  /**
   * The referenced type needs a public ID property, because the query compares that type's
   * KeyableBean public ID column.
   */
  public KeyableBean getReferencedBean() {
    String referencedEntityName = getOwner().getReferencedEntity();
    IEntityType entityType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(referencedEntityName);
    Query<Bean> query = Queries.createQuery(entityType);
    query.compare(KeyableBean.PUBLICID_DYNPROP.get(entityType), Relop.Equals, getOwner().getReferencedEntityPublicID());
    // The query allows at most one matching row, and the row is cast to KeyableBean for the
    // caller.
    return (KeyableBean) query.select().getAtMostOneRow();
  }
}
