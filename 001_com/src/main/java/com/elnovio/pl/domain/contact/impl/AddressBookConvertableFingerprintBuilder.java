/*
 * Computes a hex fingerprint of an address-book contact by walking its entity graph with an
 * EntityVisitor and folding each visited column or typekey value into one FP64. Array elements are
 * sorted by address-book UID before they are visited, so the stored order of an array does not
 * change the result. Foreign keys, removed array elements and related contacts add nothing to the
 * fingerprint. The fingerprint is built on the first getFingerprint call and then cached.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.entity.EntityVisitor;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.IEntityPropertyInfo;
import gw.util.fingerprint.FP64;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AddressBookConvertableFingerprintBuilder extends AddressBookConvertableVisitor {
  private static final LoggerCategory LOG = new PLLoggerCategory(
      PLLoggerCategory.APPLICATION_ADDRESSBOOK, "Fingerprint" );

  /**
   * A null UID counts as the empty string, so such beans sort before any bean with a UID instead
   * of failing; null vs "A" compares "" to "A" and gives a negative result.
   */
  private static final Comparator ADDRESSBOOKLINKABLE_COMPARATOR = new Comparator() {
    public int compare( Object first, Object second ) {
      Bean firstBean = (Bean) first;
      Bean secondBean = (Bean) second;

      String firstGuid = AddressBookConvertableImpl.getAddressBookUID( firstBean );
      if ( firstGuid == null ) {
        firstGuid = "";
      }

      String secondGuid = AddressBookConvertableImpl.getAddressBookUID( secondBean );
      if ( secondGuid == null ) {
        secondGuid = "";
      }

      return firstGuid.compareTo( secondGuid );
    }
  };

  private AddressBookConvertable _rootBean;
  private FP64 _fingerprint = null;
  /**
   * Holds the temporary UIDs handed out by createAddressBookUID, keyed by bean id, so
   * getAddressBookUidFromNewlyCreatedBean returns the same one for a bean later.
   */
  private Map _beanIdToTempIdMap = new HashMap();

  /**
   * Starts at 1, so the first temporary UID is "UpdateBatchTempId:1" and the next is
   * "UpdateBatchTempId:2".
   */
  private int _currentTempId = 1;

  AddressBookConvertableFingerprintBuilder( AddressBookConvertable source ) {
    _rootBean = source;
  }

  protected boolean shouldPopulateLinkedBeanMap() {
    return false;
  }

  public String getFingerprint() {
    // Null means not yet computed; later calls return the cached value even if the contact has
    // changed since.
    if ( _fingerprint == null ) {
      _fingerprint = new FP64();

      EntityVisitor visitor = new EntityVisitor();
      visitor.setEntityHandler( new AddressBookConvertableEntityHandler() );
      visitor.setArrayHandler( new AddressBookConvertableFingerprintArrayHandler() );
      visitor.setColumnHandler( new AddressBookConvertableFingerprintColumnHandler() );
      visitor.setLinkHandler( new AddressBookConvertableFingerprintLinkHandler() );
      visitor.setPropertyFilter( new AddressBookConvertablePropertyFilter() );
      // Typekeys go through the column handler, so they are written into the fingerprint in the
      // same key format as plain columns.
      visitor.setTypekeyHandler( new AddressBookConvertableFingerprintColumnHandler() );

      if ( LOG.isDebugEnabled() ) {
        LOG.debug( "Start fingerprint calculation for Contact: " + _rootBean + " of type " + _rootBean.getEntityIntrinsicType() +
            ", AddressBookUID: " + _rootBean.getAddressBookUID() );
      }

      // The visit calls the handlers, which call extendFingerprint, so _fingerprint must already
      // exist at this point.
      visitor.visitBean( _rootBean );

      if ( LOG.isDebugEnabled() ) {
        LOG.debug( "End fingerprint calculation for Contact: " + _rootBean + " of type " + _rootBean.getEntityIntrinsicType() +
            ", AddressBookUID: " + _rootBean.getAddressBookUID() + " fp: " + _fingerprint.toHexString() );
      }
    }

    return _fingerprint.toHexString();
  }

  private class AddressBookConvertableFingerprintArrayHandler extends AddressBookConvertableArrayHandler {
    protected void visitRemovedObject( String linkedEntityName, String linkedGuid ) {
      // NOOP for fingerprint
    }

    @Override
    protected void handleRelatedContacts( Contact contactConvertable, String parentAddressBookUid,
                                          IEntityPropertyInfo fieldAccessor, Bean relatedContactConvertable ){
      return;
    }

    /**
     * Sorts the array in place by UID.
     */
    protected void orderArrayElements( Bean[] elements ) {
      Arrays.sort( elements, ADDRESSBOOKLINKABLE_COMPARATOR );
    }
  }

  private class AddressBookConvertableFingerprintLinkHandler extends AddressBookConvertableLinkHandler {
    protected void visitForeignKey( String columnEntity, String columnName, IEntityPropertyInfo fieldAccessor, String linkedGuid ) {
      // NOOP for fingerprint
    }
  }

  private class AddressBookConvertableFingerprintColumnHandler extends AddressBookConvertableColumnHandler {
    protected void visitColumn( String entityName, String columnName, Bean currentAddressBookConvertable,
        IEntityPropertyInfo fieldAccessor, String value ) {
      // Null and empty stay distinct: null adds "-> null", while an empty value adds just ":".
      String valueString = value == null ? "-> null" : ":" + value;

      // For example, entity "Person", column "FirstName", accessor name "FirstName" and value
      // "Ann" give the key "Person:FirstName:FirstName:Ann".
      String fingerprintKey = entityName + ":" + columnName + ":" + fieldAccessor.getName() + valueString;
      extendFingerprint( fingerprintKey );
    }
  }

  protected String getAddressBookUidFromNewlyCreatedBean( VersionableBean sourceAsBean ) {
    return (String) _beanIdToTempIdMap.get( sourceAsBean.getId() );
  }

  protected String createAddressBookUID( VersionableBean source ) {
    // Post-increment uses the current counter value and then advances it, so each call on this
    // builder gets a new number.
    String guid = "UpdateBatchTempId:" + _currentTempId++;
    _beanIdToTempIdMap.put( source.getId(), guid );
    return guid;
  }

  /**
   * Keys are folded in visit order, so the same keys in a different order give a different
   * fingerprint.
   */
  private void extendFingerprint( String key ) {
    if ( LOG.isDebugEnabled() ) {
      LOG.debug( key );
    }

    _fingerprint.extend( key );
  }
}
