/*
 * Entity contract for ContactCategoryScore. It joins the address-book, extract, overlap-table and
 * versionable-bean interfaces, and declares accessors for the Contact link, LoadCommandID,
 * ReviewCategory and Score. It also holds the shared type reference and the property handles that
 * ContactCategoryScoreStub uses to reach field storage.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactCategoryScore;
import com.elnovio.pl.domain.contact.tl.ReviewCategory;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * Names the same entity as the string passed to TYPE below.
 */
@EntityName(name = "entity.ContactCategoryScore")
public interface ContactCategoryScoreStubI extends AddressBookConvertable, Extractable, OverlapTable, VersionableBean
{
  /**
   * Each handle below is built from this reference, so it must stay declared above them.
   */
  EntityIntrinsicTypeReference<ContactCategoryScore> TYPE = new EntityIntrinsicTypeReference<>("entity.ContactCategoryScore");
  ColumnPropertyInfoCache ADDRESSBOOKFINGERPRINT_PROP = new ColumnPropertyInfoCache(TYPE, "AddressBookFingerprint");
  ColumnPropertyInfoCache ADDRESSBOOKUID_PROP = new ColumnPropertyInfoCache(TYPE, "AddressBookUID");
  ColumnPropertyInfoCache ADMIN_PROP = new ColumnPropertyInfoCache(TYPE, "Admin");
  ColumnPropertyInfoCache ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache(TYPE, "ArchivePartition");
  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Link handle used by getContactID, getContact, setContact and mergeImportedContact.
   */
  LinkPropertyInfoCache CONTACT_PROP = new LinkPropertyInfoCache(TYPE, "Contact");
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  /**
   * Typekey handle, matching the ReviewCategory accessors.
   */
  TypekeyPropertyInfoCache REVIEWCATEGORY_PROP = new TypekeyPropertyInfoCache(TYPE, "ReviewCategory");
  ColumnPropertyInfoCache SCORE_PROP = new ColumnPropertyInfoCache(TYPE, "Score");

  /**
   * Returns the link as a Key, while getContact returns the Contact bean itself.
   */
  Key getContactID();
  Contact getContact();
  void setContact(Contact value);
  /**
   * Assigns the link through the merge path rather than a plain set.
   */
  void mergeImportedContact(Contact value);

  /**
   * Read-only through this interface; no setter is declared here.
   */
  Integer getLoadCommandID();

  ReviewCategory getReviewCategory();
  void setReviewCategory(ReviewCategory value);

  /**
   * An Integer, so callers must allow for null.
   */
  Integer getScore();
  void setScore(Integer value);
}
