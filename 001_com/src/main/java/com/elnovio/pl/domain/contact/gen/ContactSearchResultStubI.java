/*
 * Declares the ContactSearchResult entity contract: TYPE names the entity, and each descriptor
 * pairs TYPE with a property name. Each descriptor uses a column, link or typekey cache according
 * to the kind of property. ContactSearchResultStub implements the accessors declared here by
 * resolving these descriptors.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactSearchResult;
import com.elnovio.pl.domain.contact.tl.ContactMatchResultType;
import com.elnovio.pl.domain.contact.tl.ContactSearchResultType;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName(name = "entity.ContactSearchResult")
public interface ContactSearchResultStubI extends VersionableBean {
  /**
   * Must stay first among the fields because interface fields initialize in textual order;
   * descriptors built before it would receive null.
   */
  EntityIntrinsicTypeReference<ContactSearchResult> TYPE = new EntityIntrinsicTypeReference<ContactSearchResult>("entity.ContactSearchResult");

  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(ContactSearchResultStubI.TYPE, "BeanVersion");

  /**
   * The Contact link is the single property behind getContactID, getContact and both setters, so
   * the ID and the bean share one value.
   */
  LinkPropertyInfoCache CONTACT_PROP = new LinkPropertyInfoCache(ContactSearchResultStubI.TYPE, "Contact");

  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(ContactSearchResultStubI.TYPE, "ID");

  /**
   * ResultType and SearchResultType use the typekey cache and back the ContactMatchResultType and
   * ContactSearchResultType accessors.
   */
  TypekeyPropertyInfoCache RESULTTYPE_PROP = new TypekeyPropertyInfoCache(ContactSearchResultStubI.TYPE, "ResultType");

  TypekeyPropertyInfoCache SEARCHRESULTTYPE_PROP = new TypekeyPropertyInfoCache(ContactSearchResultStubI.TYPE, "SearchResultType");

  ColumnPropertyInfoCache TOTALRESULTS_PROP = new ColumnPropertyInfoCache(ContactSearchResultStubI.TYPE, "TotalResults");

  Key getContactID();

  void setContactID(Key entity);

  Contact getContact();

  void setContact(Contact entity);

  /**
   * An imported Contact is merged through this link rather than through setContact, and the stub
   * passes it to mergeForeignKeyBean.
   */
  void mergeImportedContact(Contact entity);

  ContactMatchResultType getResultType();

  void setResultType(ContactMatchResultType ContactMatchResultType);

  ContactSearchResultType getSearchResultType();

  void setSearchResultType(ContactSearchResultType ContactSearchResultType);

  Integer getTotalResults();

  void setTotalResults(Integer Integer);
}
