/*
 * Describes the ContactRelationshipSpec entity as an interface: a type reference, cached property
 * descriptors and accessors for two arrays of ContactRelationshipSpecRel. Each descriptor is built
 * from TYPE plus a property name. Implementers expose the source and target arrays through
 * matching get, add and remove methods.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.ContactRelationshipSpec;
import com.elnovio.pl.domain.contact.ContactRelationshipSpecRel;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName(name = "entity.ContactRelationshipSpec")
public interface ContactRelationshipSpecStubI extends VersionableBean {
  /**
   * Declared before the descriptors because interface fields initialize in textual order; moved
   * below them, it would hand them a null TYPE.
   */
  EntityIntrinsicTypeReference<ContactRelationshipSpec> TYPE = new EntityIntrinsicTypeReference<ContactRelationshipSpec>("entity.ContactRelationshipSpec");

  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(ContactRelationshipSpecStubI.TYPE, "BeanVersion");

  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(ContactRelationshipSpecStubI.TYPE, "ID");

  ArrayPropertyInfoCache SOURCERELATIONSHIPS_PROP = new ArrayPropertyInfoCache(ContactRelationshipSpecStubI.TYPE, "SourceRelationships");

  ArrayPropertyInfoCache TARGETRELATIONSHIPS_PROP = new ArrayPropertyInfoCache(ContactRelationshipSpecStubI.TYPE, "TargetRelationships");

  ContactRelationshipSpecRel[] getSourceRelationships();

  void addToSourceRelationships(ContactRelationshipSpecRel entity);

  /**
   * Removal works either by primary Key or by the entity itself, and the Target methods follow the
   * same pair.
   */
  void removeFromSourceRelationships(Key pk);

  void removeFromSourceRelationships(ContactRelationshipSpecRel entity);

  ContactRelationshipSpecRel[] getTargetRelationships();

  void addToTargetRelationships(ContactRelationshipSpecRel entity);

  void removeFromTargetRelationships(Key pk);

  void removeFromTargetRelationships(ContactRelationshipSpecRel entity);
}
