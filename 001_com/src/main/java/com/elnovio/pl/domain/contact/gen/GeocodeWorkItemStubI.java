package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.GeocodeWorkItem;
import com.elnovio.pl.domain.workqueue.WorkItem;

import gw.entity.EntityName;

/**
 * A queue item used to store the GeocodeWorkItem data structure that contains queue processing history,
 * related exceptions, the check out status of the queue item, and other information necessary for
 * processing the GeocodeWorkItem.
 * <p/>
 * This class is generated. It is like a stub for all delegates/interfaces which are implemented in the Gosu-class GeocodeWorkItem.
 */
@EntityName(name = "entity.GeocodeWorkItem")
public interface GeocodeWorkItemStubI
    extends KeyableBean, WorkItem {

  /**
   * Entity type handle shared by every property cache below. Java initializes interface fields in
   * textual order, so TYPE must stay above them or they would be built with a null type.
   */
  public static final EntityIntrinsicTypeReference<GeocodeWorkItem> TYPE = new EntityIntrinsicTypeReference<GeocodeWorkItem>( "entity.GeocodeWorkItem" );
  /**
   * Address is a link to another entity, read back as a Key by getAddressID, so it takes a
   * LinkPropertyInfoCache. Plain columns use ColumnPropertyInfoCache.
   */
  public static final LinkPropertyInfoCache ADDRESS_PROP = new LinkPropertyInfoCache(TYPE, "Address");
  public static final ColumnPropertyInfoCache CHECKEDOUTBY_PROP = new ColumnPropertyInfoCache(TYPE, "CheckedOutBy");
  public static final ColumnPropertyInfoCache CREATIONTIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreationTime");
  public static final ColumnPropertyInfoCache EXCEPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Exception");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache LASTUPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "LastUpdateTime");
  public static final ColumnPropertyInfoCache NUMRETRIES_PROP = new ColumnPropertyInfoCache(TYPE, "NumRetries");
  public static final ColumnPropertyInfoCache PRIORITY_PROP = new ColumnPropertyInfoCache(TYPE, "Priority");
  public static final LinkPropertyInfoCache PROCESSHISTORY_PROP = new LinkPropertyInfoCache(TYPE, "ProcessHistory");
  /**
   * The property name is lowercase "status", unlike its neighbours. These strings are matched by
   * name, so keep the spelling exactly as it is.
   */
  public static final TypekeyPropertyInfoCache STATUS_PROP = new TypekeyPropertyInfoCache(TYPE, "status");

  /**
   * @return the key of the Address to be updated for geocoding information.
   */
  public Key getAddressID();

  /**
   * @param value the key of the Address to be updated for geocoding information.
   */
  public void setAddressID(Key value);

  /**
   * @return the address to be geocoded.
   */
  public AddressBase getAddress();

  /**
   * @param value the address to be geocoded.
   */
  public void setAddress(AddressBase value);

  /**
   * Merges an imported address into the Address link.
   *
   * @param p0 the imported address
   */
  public void mergeImportedAddress(com.elnovio.pl.domain.contact.AddressBase p0);
}
