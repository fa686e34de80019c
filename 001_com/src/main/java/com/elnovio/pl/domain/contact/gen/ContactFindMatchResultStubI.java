/*
 * Contract of the ContactFindMatchResult entity, which extends only VersionableBean. It declares
 * TYPE and four property caches: BeanVersion and ID as plain columns, Contact as a link, and
 * ResultType as a typekey. Unlike the other link-holding contracts here, it exposes a setter for
 * the link's Key as well as for the bean.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.ContactFindMatchResult;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName(name = "entity.ContactFindMatchResult")
public interface ContactFindMatchResultStubI
  extends VersionableBean
{
  static final EntityIntrinsicTypeReference<ContactFindMatchResult> TYPE = new EntityIntrinsicTypeReference < ContactFindMatchResult > ( "entity.ContactFindMatchResult" );
  static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache CONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Contact");
  static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  static final com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache RESULTTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ResultType");
  /**
   * The getContactID and setContactID pair lets a caller read or move the link as a Key alone.
   * setContact and mergeImportedContact work with the Contact bean instead.
   */
  public com.elnovio.commons.entity.Key getContactID();
  public void setContactID(com.elnovio.commons.entity.Key value);
  public com.elnovio.pl.domain.contact.Contact getContact();
  public void setContact(com.elnovio.pl.domain.contact.Contact value);
  public void mergeImportedContact(com.elnovio.pl.domain.contact.Contact value);
  public com.elnovio.pl.domain.contact.tl.ContactMatchResultType getResultType();
  public void setResultType(com.elnovio.pl.domain.contact.tl.ContactMatchResultType value);
}
