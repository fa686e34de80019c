package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.entity.EntityVisitor;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.AddressBookConvertable;
import entity.Contact;
import entity.Versionable;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.util.fingerprint.FP64;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder for calculating the fingerprint of any AddressBookConvertable sub-entity.
 * 
 * @see AddressBookConvertableVisitor
 */
public class AddressBookConvertableFingerprintBuilder extends AddressBookConvertableVisitor {

  private static final Logger LOGGER = LoggerFactory.getLogger(PLLoggerCategory.APPLICATION_ADDRESSBOOK.getName() + ".Fingerprint");
                                                                                                                                      
  /**
   * Orders beans by address book UID so that array order never changes the fingerprint. A null UID
   * counts as "", so such beans sort first instead of throwing. Arrays.sort is stable, so beans
   * with equal or missing UIDs keep their incoming order.
   */
  private static final Comparator ADDRESSBOOKLINKABLE_COMPARATOR = new Comparator() {
    public int compare(Object addressbookLinkableLeft, Object addressbookLinkableRight) {
      Bean addressbookLinkableLefAsBean = (Bean) addressbookLinkableLeft;
      Bean addressbookLinkableRightAsBean = (Bean) addressbookLinkableRight;

      String addressbookUidLeft = AddressBookConvertableImpl.getAddressBookUID(addressbookLinkableLefAsBean);
      if (addressbookUidLeft == null) {
        addressbookUidLeft = "";
      }

      String addressbookUidRight = AddressBookConvertableImpl.getAddressBookUID(addressbookLinkableRightAsBean);
      if (addressbookUidRight == null) {
        addressbookUidRight = "";
      }

      return addressbookUidLeft.compareTo(addressbookUidRight);
    }
  };

  private AddressBookConvertable _rootBean;
  private FP64 _fingerprint = null;

  // if we need to create replacement addressbookUIDs for
  // newly created beans, then we must ensure that we do not replace a single bean with multiple UIDs
  private Map _beanIdToTempIdMap = new HashMap();
  private int _currentTempId = 1;

  protected boolean shouldPopulateLinkedBeanMap() {
    return false;
  }

  /**
   * @param source The root bean for the graph, for which to recalculate the fingerprint.
   */
  AddressBookConvertableFingerprintBuilder(AddressBookConvertable source) {
    _rootBean = source;
  }

  /**
   * Computed once on first call and cached. Later changes to the bean graph are not reflected in
   * the returned hex string.
   */
  public String getFingerprint() {
    if (_fingerprint == null) {
      _fingerprint = new FP64();

      EntityVisitor entityVisitor = new EntityVisitor();
      entityVisitor.setEntityHandler(new AddressBookConvertableEntityHandler());
      entityVisitor.setArrayHandler(new AddressBookConvertableFingerprintArrayHandler());
      entityVisitor.setColumnHandler(new AddressBookConvertableFingerprintColumnHandler());
      entityVisitor.setLinkHandler(new AddressBookConvertableFingerprintLinkHandler());
      entityVisitor.setPropertyFilter(new AddressBookConvertablePropertyFilter());
      // Typekeys go through the column handler, so they are hashed the same way as plain columns.
      entityVisitor.setTypekeyHandler(new AddressBookConvertableFingerprintColumnHandler());

      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Start fingerprint calculation for Contact: " + _rootBean + " of type " + _rootBean.getIntrinsicType() + ", AddressBookUID: "
            + _rootBean.getAddressBookUID());
      }

      entityVisitor.visitBean(_rootBean);

      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("End fingerprint calculation for Contact: " + _rootBean + " of type " + _rootBean.getIntrinsicType() + ", AddressBookUID: "
            + _rootBean.getAddressBookUID() + " fp: " + _fingerprint.toHexString());
      }

    }

    return _fingerprint.toHexString();
  }

  /**
   * Assume because this is the graph for new beans, that all beans in structure are new and have been
   * created with new addressbook ids.
   * <p/>
   * All we need to do to generate the temp id is to generate a unique set of beans.
   */
  protected String getAddressBookUidFromNewlyCreatedBean(Versionable sourceAsBean) {
    // Returns null for any bean that did not first go through createAddressBookUID on this
    // builder.
    return (String) _beanIdToTempIdMap.get(sourceAsBean.getID());
  }

  protected String createAddressBookUID(Versionable sourceAsBean) {
    // The counter belongs to this builder, so the first call gives "UpdateBatchTempId:1" and the
    // next gives "UpdateBatchTempId:2". The map records each bean's ID, so a lookup returns the
    // same temp UID again.
    String tempId = "UpdateBatchTempId" + ":" + _currentTempId++;

    // keep track of the new beans id to generated uid (for these fingerprints)
    _beanIdToTempIdMap.put(sourceAsBean.getID(), tempId);

    return tempId;
  }

  /**
   * Simple fingerprint calculation algorithm.  Basically iterates over the object graph computing a one-way hash
   * of the data in it, along with the addressbookUids of all the target beans.
   */
  private class AddressBookConvertableFingerprintArrayHandler extends AddressBookConvertableVisitor.AddressBookConvertableArrayHandler {

    protected void visitRemovedObject(String addressbookUidString, String addressBookUid) {
      // we don't need to handle removed objects for fingerprints
    }

    protected void handleRelatedContacts(Contact localContact, String localContactABUID, IEntityPropertyInfo linkedPropertyInfo, Bean newBean) {
      // don't need to worry about related contacts
    }

    /**
     * Sorting makes the hash independent of the order in which array elements were loaded.
     */
    protected void orderArrayElements(Bean[] newArray) {
      // sort the array so its in the same order every time
      Arrays.sort(newArray, ADDRESSBOOKLINKABLE_COMPARATOR);
    }
  }

  private class AddressBookConvertableFingerprintColumnHandler extends AddressBookConvertableVisitor.AddressBookConvertableColumnHandler {
    protected void visitColumn(String addressbookLinkableTypeName, String addressbookUidString, Bean addressBookConvertableIfBean, IEntityPropertyInfo propertyInfo,
        String value) {
      // A null value gives "-> null" but the string "null" gives ":null", so the two hash
      // differently. For example, type "Person", UID "ab:1", property "FirstName" and value "Ann"
      // give "Person:ab:1:FirstName:Ann".
      String stringToAdd = value == null ? "-> null" : ":" + value;
      String fingerprintPortion = addressbookLinkableTypeName + ":" + addressbookUidString + ":" + propertyInfo.getName() + stringToAdd;

      extendFingerprint(fingerprintPortion);
    }
  }

  private class AddressBookConvertableFingerprintLinkHandler extends AddressBookConvertableVisitor.AddressBookConvertableLinkHandler {
    protected void visitForeignKey(String addressbookLinkableTypeName, String fromAddressbookUidString, IEntityPropertyInfo typeFieldMetadata, String targetAddressBookUid) {
      // foreign keys are not added to the fingerprint
    }
  }

  /**
   * Each portion extends the running hash in visit order. Changing the visit order or the portion
   * format changes every fingerprint.
   */
  private void extendFingerprint(String value) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(value);
    }

    _fingerprint.extend(value);
  }
}
