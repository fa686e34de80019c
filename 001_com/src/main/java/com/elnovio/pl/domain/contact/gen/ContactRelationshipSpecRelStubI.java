/*
 * Contract of the ContactRelationshipSpecRel entity, which extends only VersionableBean. TYPE is
 * named "entity.ContactRelationshipSpecRel", matching @EntityName. The five caches cover
 * BeanVersion and ID as columns, Relationship as a typekey, and Source and Target as links, and
 * the stub passes them to its field calls.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.ContactRelationshipSpecRel;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName(name = "entity.ContactRelationshipSpecRel")
public interface ContactRelationshipSpecRelStubI
  extends VersionableBean
{
  /**
   * Every cache below takes TYPE as its first argument, so it must stay declared first.
   */
  static final EntityIntrinsicTypeReference<ContactRelationshipSpecRel> TYPE = new EntityIntrinsicTypeReference < ContactRelationshipSpecRel > ( "entity.ContactRelationshipSpecRel" );
  static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * A TypekeyPropertyInfoCache, so the stub reads Relationship through getFieldValueForCodegen
   * rather than the link path.
   */
  static final com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache RELATIONSHIP_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Relationship");
  /**
   * Source and Target are two distinct link caches on the same entity, both pointing at
   * ContactRelationshipSpec beans per the accessors below.
   */
  static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache SOURCE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Source");
  static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache TARGET_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Target");
  /**
   * Each link has four methods: a Key getter, a bean getter, a setter and an import merge.
   */
  public com.elnovio.pl.domain.contact.tl.ContactRel getRelationship();
  public void setRelationship(com.elnovio.pl.domain.contact.tl.ContactRel value);
  public com.elnovio.commons.entity.Key getSourceID();
  public com.elnovio.pl.domain.contact.ContactRelationshipSpec getSource();
  public void setSource(com.elnovio.pl.domain.contact.ContactRelationshipSpec value);
  public void mergeImportedSource(com.elnovio.pl.domain.contact.ContactRelationshipSpec value);
  public com.elnovio.commons.entity.Key getTargetID();
  public com.elnovio.pl.domain.contact.ContactRelationshipSpec getTarget();
  public void setTarget(com.elnovio.pl.domain.contact.ContactRelationshipSpec value);
  public void mergeImportedTarget(com.elnovio.pl.domain.contact.ContactRelationshipSpec value);
}
