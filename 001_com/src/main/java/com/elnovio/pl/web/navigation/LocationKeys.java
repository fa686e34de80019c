/*
 * Keeps two registries of location keys. Each constant declared here is built through a nested key
 * constructor that puts it into staticKeys during class initialization. fromString instead creates
 * plain LocationKey instances on demand and caches them in onTheFlyKeys. The nested key classes
 * differ only in the label used in verification errors and in which Location class they accept;
 * for example, page keys exclude worksheets.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.navigation.page.Page;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.navigation.workspace.Worksheet;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LocationKeys {
  /**
   * Must be declared before the constants, because static initializers run in textual order and
   * each constant's constructor puts itself into this map. If it were declared later, it would
   * still be null at that point.
   */
  protected static final Map<String, LocationKey> staticKeys = new HashMap<String, LocationKey>();
  /**
   * Holds the keys made by fromString; every access to it locks on the map itself.
   */
  protected static final Map<String, LocationKey> onTheFlyKeys = new HashMap<String, LocationKey>();

  public static final PageLocationKey LOGIN_PAGE =
      new PageLocationKey("Login");

  public static final PageLocationKey ASSIGNEE_PICKER =
      new PageLocationKey("AssigneePickerPopup");

  /** Worksheet key */
  public static final WorksheetLocationKey WEB_MESSAGE_WORKSHEET =
      new WorksheetLocationKey("WebMessageWorksheet");

  public static final PageLocationKey PRINT_OPTIONS_POPUP =
      new PageLocationKey("PrintOptionPopup");

  /** Page key */
  public static final LocationKey SAFE_ORDER_OBJECT_MESSAGE_PAGE =
      new PageLocationKey("MessageControlForSOOList");

  public static final LocationKey ADDRESS_BOOK_CONTACT_DETAIL_POPUP =
      new PageLocationKey("AddressBookContactDetailPopup");

  public static final LocationKey ADDRESS_BOOK_PICKER =
      new PageLocationKey("AddressBookPickerPopup");

  public static final LocationKey ADDRESS_BOOK_SEARCH =
      new PageLocationKey("AddressBookSearch");

  public static final WorksheetLocationKey ADDRESS_BOOK_POTENTIAL_MATCH =
      new WorksheetLocationKey("AddressBookMatchWorksheet");

  public static final LocationKey USER_CONTACT_DETAIL_POPUP =
      new PageLocationKey("UserContactDetailPopup");

  /**
   * Returns null for a null or empty ID. A first locked lookup serves cached keys. On a miss, a
   * second lookup inside a single lock checks again before creating a key, so two threads asking
   * for the same new ID end up sharing one key. staticKeys is never consulted, so
   * fromString("Login") returns a different object from LOGIN_PAGE, though the two are equal.
   */
  public static LocationKey fromString(final String locationId) {
    if (StringUtils.isEmpty(locationId)) {
      return null;
    } else {
      LocationKey result;
      synchronized (onTheFlyKeys) {
        result = onTheFlyKeys.get(locationId);
      }
      if (result == null) {
        synchronized (onTheFlyKeys) {
          result = onTheFlyKeys.get(locationId);
          if (result == null) {
            result = new LocationKey(locationId);
            onTheFlyKeys.put(locationId, result);
          }
        }
      }
      return result;
    }
  }

  public static LocationKey[] getStaticKeys() {
    // Copies the values into a new array whose order follows the HashMap's iteration order.
    return staticKeys.values().toArray(new LocationKey[0]);
  }

  /**
   * Returns the removed key, or null if none was registered under that ID.
   */
  static LocationKey removeStaticKey(final String locationId) {
    return staticKeys.remove(locationId);
  }

  /**
   * Key identifying a page location that is not a worksheet.
   */
  protected static class PageLocationKey extends LocationKey {
    public PageLocationKey(final String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "Page";
    }

    /**
     * A class that is both a Page and a Worksheet is rejected here, so worksheet locations need
     * WorksheetLocationKey.
     */
    public boolean isCorrectType(final Class locationClass) {
      return Page.class.isAssignableFrom(locationClass) &&
             !Worksheet.class.isAssignableFrom(locationClass);
    }
  }

  /**
   * Like the other nested keys below, it registers itself in staticKeys and limits isCorrectType
   * to one Location class.
   */
  protected static class LocationGroupKey extends LocationKey {
    public LocationGroupKey(final String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "LocationGroup";
    }

    public boolean isCorrectType(final Class locationClass) {
      return LocationGroup.class.isAssignableFrom(locationClass);
    }
  }

  protected static class WizardLocationKey extends LocationKey {
    public WizardLocationKey(final String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "Wizard";
    }

    public boolean isCorrectType(final Class locationClass) {
      return Wizard.class.isAssignableFrom(locationClass);
    }
  }

  protected static class ForwardLocationKey extends LocationKey {
    public ForwardLocationKey(final String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "Forward";
    }

    public boolean isCorrectType(final Class locationClass) {
      return Forward.class.isAssignableFrom(locationClass);
    }
  }

  protected static class WorksheetLocationKey extends LocationKey {
    public WorksheetLocationKey(final String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "Worksheet";
    }

    public boolean isCorrectType(final Class locationClass) {
      return Worksheet.class.isAssignableFrom(locationClass);
    }
  }

  protected static class ExitPointLocationKey extends LocationKey {
    public ExitPointLocationKey(final String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "ExitPoint";
    }

    public boolean isCorrectType(final Class locationClass) {
      return ExitPoint.class.isAssignableFrom(locationClass);
    }
  }

}
