/*
 * Contract of the ContactContact entity. It combines address-book linking, common
 * contact-to-contact behaviour, extraction, overlap-table and versioning interfaces. It also holds
 * the property caches that the stub class hands to its field read and write calls. TYPE names
 * "entity.ContactContact", the same name as the @EntityName annotation, and every cache here is
 * built against TYPE.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.contact.AddressBookLinkable;
import com.elnovio.pl.domain.contact.CommonContactContact;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@EntityName(name = "entity.ContactContact")
public interface ContactContactStubI
  extends AddressBookLinkable, CommonContactContact, Extractable, OverlapTable, VersionableBean
{
  /**
   * Every cache below takes TYPE as its first argument, so TYPE has to stay declared ahead of
   * them; static fields of an interface initialise in textual order.
   */
  static final EntityIntrinsicTypeReference<ContactContact> TYPE = new EntityIntrinsicTypeReference < ContactContact > ( "entity.ContactContact" );
  /**
   * Each column cache pairs TYPE with one property name, and the stub calls get() on it at every
   * access to obtain the property descriptor.
   */
  static final ColumnPropertyInfoCache ADDRESSBOOKUID_PROP = new ColumnPropertyInfoCache(TYPE, "AddressBookUID");
  static final ColumnPropertyInfoCache ADMIN_PROP = new ColumnPropertyInfoCache(TYPE, "Admin");
  static final ColumnPropertyInfoCache ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache(TYPE, "ArchivePartition");
  static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  /**
   * The link caches, unlike the column caches, back both an ID getter returning a Key and a bean
   * getter for the same property.
   */
  static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache RELATEDCONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "RelatedContact");
  static final com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache RELATIONSHIP_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Relationship");
  static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache SOURCECONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "SourceContact");
  /**
   * Marked ScriptabilityModifier.HIDDEN, which keeps the aspect accessor out of the entity's
   * scriptable surface.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public com.elnovio.pl.domain.contact.ContactContactGosuAspect getGosuAspect();
  public String getAddressBookUID();
  public void setAddressBookUID(String value);
  /**
   * Only a getter is declared for LoadCommandID; the stub's setter is not part of this contract.
   */
  public Integer getLoadCommandID();
  public com.elnovio.commons.entity.Key getRelatedContactID();
  public com.elnovio.pl.domain.contact.Contact getRelatedContact();
  public void setRelatedContact(com.elnovio.pl.domain.contact.Contact value);
  public void mergeImportedRelatedContact(com.elnovio.pl.domain.contact.Contact value);
  public com.elnovio.pl.domain.contact.tl.ContactRel getRelationship();
  public void setRelationship(com.elnovio.pl.domain.contact.tl.ContactRel value);
  public com.elnovio.commons.entity.Key getSourceContactID();
  public com.elnovio.pl.domain.contact.Contact getSourceContact();
  public void setSourceContact(com.elnovio.pl.domain.contact.Contact value);
  public void mergeImportedSourceContact(com.elnovio.pl.domain.contact.Contact value);
}
