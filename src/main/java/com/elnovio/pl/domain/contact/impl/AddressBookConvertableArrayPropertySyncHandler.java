/*
 * Syncs one array property from a source bean into a target bean, matching elements by address
 * book UID. Target elements with no UID, or with no matching source element, are removed. Matched
 * pairs are synced through the BeanSyncer, and unmatched source elements are synced into new beans
 * and added.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.pl.system.beansyncer.BeanSyncer;
import com.elnovio.pl.system.beansyncer.SyncHandler;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityCollection;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.HashMap;

class AddressBookConvertableArrayPropertySyncHandler implements SyncHandler {

  /**
   * Stateless singleton; the constructor is private.
   */
  public static final AddressBookConvertableArrayPropertySyncHandler INSTANCE = new AddressBookConvertableArrayPropertySyncHandler();

  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {

    if( !property.isArray() ) {
      throw new IllegalArgumentException( property + " is not an array property" );
    }

    // Elements are matched by address book UID: target items not in source are removed,
    // matching items are synced and source items not in target are added to target.
    IArrayPropInfoInternal arrayProp = InternalMethods.asIEntityPropInfoInternal(property).asArray();
    Bean[] targetElements = getBeanArray( target, arrayProp );
    HashMap<String, Bean> targetElementsByAddressBookUID = new HashMap<String, Bean>();
    for( Bean targetElement : targetElements ) {
      String addressBookUID = getAddressBookUID( targetElement );
      if( addressBookUID == null ) {
        // target element is not associated with an address book uid, so remove it
        InternalMethods.asBeanInternal(target).removeArrayElement( arrayProp, targetElement );  
      } else {
        // If two target elements share a UID, the later one replaces the earlier in the map, so
        // the earlier one is neither synced nor removed.
        targetElementsByAddressBookUID.put( addressBookUID, targetElement );
      }
    }

    Bean[] sourceElements = getBeanArray( source, arrayProp );
    for( Bean sourceElement : sourceElements ) {
      String addressBookUID = getAddressBookUID( sourceElement );
      // A source element without a UID always misses here, because null UIDs were never put into
      // the map, so it gets a new target element.
      Bean targetElement = targetElementsByAddressBookUID.get( addressBookUID );
      if( targetElement == null ) {
        targetElement = beanSyncer.sync( null, sourceElement );
        InternalMethods.asBeanInternal(target).addArrayElement( arrayProp, targetElement );
      } else {
        beanSyncer.sync( targetElement, sourceElement );
        // Removing the match leaves only unmatched targets for the final pass; a second source
        // element with the same UID therefore gets a new element.
        targetElementsByAddressBookUID.remove( addressBookUID ); 
      }
    }

    for( Bean beanToRemove : targetElementsByAddressBookUID.values() ) {
      InternalMethods.asBeanInternal(target).removeArrayElement( arrayProp, beanToRemove );
    }
  }

  private Bean[] getBeanArray( Bean target, IArrayPropInfoInternal arrayProp ) {
    Bean[] targetElements = null;
    // Collection-backed properties are copied into an array, while plain array properties are read
    // directly.
    if( arrayProp.isCollection() ) {
      IEntityCollection<?> entityCollection = (IEntityCollection<?>) target.getFieldValue( arrayProp );
      targetElements = entityCollection.toArray( new Bean[entityCollection.size()] );
    } else {
      targetElements = (Bean[]) target.getFieldValue( arrayProp );
    }
    return targetElements;
  }

  private String getAddressBookUID( Bean bean ) {
    return AddressBookConvertableImpl.getAddressBookUID( bean );
  }
  private AddressBookConvertableArrayPropertySyncHandler() {
  }
}
