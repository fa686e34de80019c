/*
 * Entity contract for ContactAutoSyncWorkItem. It joins the event-aware, keyed-bean and work-item
 * interfaces and adds accessors for three contact-specific columns. It also holds the shared
 * constants that implementing classes use: a type reference for the entity, one property handle
 * per column, link or typekey, and the names of the entity's events.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.contact.ContactAutoSyncWorkItem;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.entity.EventAwareBean;

import gw.entity.EntityName;

/**
 * Names the same entity as the string passed to TYPE below.
 */
@EntityName(name = "entity.ContactAutoSyncWorkItem")
public interface ContactAutoSyncWorkItemStubI extends EventAwareBean, KeyableBean, WorkItem
{
  /**
   * Each property handle below is built from this reference. Interface fields initialize in
   * declaration order, so TYPE must stay above them.
   */
  EntityIntrinsicTypeReference<ContactAutoSyncWorkItem> TYPE = new EntityIntrinsicTypeReference<>("entity.ContactAutoSyncWorkItem");
  /**
   * Each handle pairs TYPE with a property name. Implementations call get() on the handle to
   * obtain the property info they pass to the field-storage calls.
   */
  ColumnPropertyInfoCache ADDRESSBOOKUID_PROP = new ColumnPropertyInfoCache(TYPE, "AddressBookUID");
  ColumnPropertyInfoCache CHECKEDOUTBY_PROP = new ColumnPropertyInfoCache(TYPE, "CheckedOutBy");
  ColumnPropertyInfoCache CREATIONTIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreationTime");
  ColumnPropertyInfoCache EXCEPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Exception");
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  ColumnPropertyInfoCache LASTUPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "LastUpdateTime");
  ColumnPropertyInfoCache MAXCONTACT_PROP = new ColumnPropertyInfoCache(TYPE, "MaxContact");
  ColumnPropertyInfoCache MINCONTACT_PROP = new ColumnPropertyInfoCache(TYPE, "MinContact");
  ColumnPropertyInfoCache NUMRETRIES_PROP = new ColumnPropertyInfoCache(TYPE, "NumRetries");
  ColumnPropertyInfoCache PRIORITY_PROP = new ColumnPropertyInfoCache(TYPE, "Priority");
  /**
   * Link handle rather than a column handle, because ProcessHistory refers to another bean.
   */
  LinkPropertyInfoCache PROCESSHISTORY_PROP = new LinkPropertyInfoCache(TYPE, "ProcessHistory");
  /**
   * Typekey handle; its property name is spelled with a lowercase first letter, unlike the other
   * names here.
   */
  TypekeyPropertyInfoCache STATUS_PROP = new TypekeyPropertyInfoCache(TYPE, "status");

  /**
   * Event names that can be passed to the String overload of addEvent.
   */
  String CONTACTAUTOSYNCFAILED_EVENT = "ContactAutoSyncFailed";
  String CONTACTAUTOSYNCWORKITEMADDED_EVENT = "ContactAutoSyncWorkItemAdded";
  String CONTACTAUTOSYNCWORKITEMCHANGED_EVENT = "ContactAutoSyncWorkItemChanged";
  String CONTACTAUTOSYNCWORKITEMREMOVED_EVENT = "ContactAutoSyncWorkItemRemoved";

  /**
   * Implemented in ContactAutoSyncWorkItemStub through the field storage and ADDRESSBOOKUID_PROP.
   */
  String getAddressBookUID();
  void setAddressBookUID(String value);

  Integer getMaxContact();
  void setMaxContact(Integer value);

  Integer getMinContact();
  void setMinContact(Integer value);
}
