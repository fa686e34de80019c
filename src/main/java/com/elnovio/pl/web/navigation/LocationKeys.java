/*
 * Holds the named location keys that the UI refers to, plus a registry of keys made on demand.
 * Each typed key's constructor registers the key in staticKeys when this class initializes. Each
 * subclass narrows which configuration type verify accepts and sets the label used in its errors.
 * fromString hands out plain, untyped keys from a separate lock-guarded cache, one instance per
 * ID. getStaticKeys snapshots the registered keys, and removeStaticKey lets package code drop one.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.navigation.page.PageConfig;
import com.elnovio.pl.web.navigation.wizard.WizardConfig;
import com.elnovio.pl.web.navigation.workspace.WorksheetConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LocationKeys {

  /**
   * Must stay declared above the key constants. Static fields initialize in textual order, and
   * each typed key's constructor puts itself into this map, so moving it below them would reach a
   * null map.
   */
  protected static final Map<String, LocationKey> staticKeys = new HashMap<String, LocationKey>();
  /**
   * Read and written only while holding its own lock.
   */
  protected static final Map<String, LocationKey> onTheFlyKeys = new HashMap<String, LocationKey>();

  ////////////////////////////////////////////////////
  // These keys can be refered to by pages in the UI.
  ////////////////////////////////////////////////////

  public static final PageLocationKey LOGIN_PAGE = new PageLocationKey("Login");
  /**
   * An anonymous ExitPointLocationKey that runs the usual existence and type check, then also
   * requires the exit point config to be marked logout and not popup. Each attribute is reported
   * separately.
   */
  public static final LocationKey LOGOUT_PAGE = new ExitPointLocationKey("Logout") {
    public void verify(PCFVerificationContext context, PCFElementConfig element) {
      super.verify(context, element);
      // Looks the config up again. The instanceof test skips the extra checks when the config is
      // missing or of another type, because super has already reported those cases.
      PCFElementConfig locationConfig = PLDependencies.getPCFService().getConfigById(getLocationId());
      if (locationConfig instanceof ExitPointConfig) {
        ExitPointConfig exitPointConfig = (ExitPointConfig) locationConfig;
        if (!exitPointConfig.isLogout()) {
          context.addError(exitPointConfig, "logout", new DisplayKey("Java.Web.PCFVerification.Base.AttributeMustBe"), "logout", true);
        }
        if (exitPointConfig.isPopup()) {
          context.addError(exitPointConfig, "popup", new DisplayKey("Java.Web.PCFVerification.Base.AttributeMustBe"), "popup", false);
        }
      }
    }
  };

  public static final PageLocationKey ASSIGNEE_PICKER = new PageLocationKey("AssigneePickerPopup");
  //----- Worksheet locations -----
  public static final WorksheetLocationKey WEB_MESSAGE_WORKSHEET = new WorksheetLocationKey("WebMessageWorksheet");

  public static final PageLocationKey PRINT_OPTIONS_POPUP = new PageLocationKey("PrintOptionPopup");

  /**
   * Declared as LocationKey but built as PageLocationKey, so verification still demands a page
   * config.
   */
  public static final LocationKey SAFE_ORDER_OBJECT_MESSAGE_PAGE = new PageLocationKey("MessageControlForSOOList");
  public static final LocationKey USER_CONTACT_DETAIL_POPUP = new PageLocationKey("UserContactDetailPopup");

  ///////////////////////////////////
  // Static methods for internal use.
  ///////////////////////////////////

  public static LocationKey fromString(String locationId) {
    // Null and empty IDs both return null and leave no cache entry behind.
    if (StringUtils.isEmpty(locationId)) {
      return null;
    }

    // This is a double-checked lookup. Both reads hold the lock, and the recheck makes
    // concurrent callers share one instance per ID. staticKeys is never
    // consulted, so fromString("Login") returns a plain LocationKey. That key equals LOGIN_PAGE
    // but is not the same object, and its verify accepts any LocationConfig.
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

  public static LocationKey[] getStaticKeys() {
    // Copies the current values into a new array. The order follows the HashMap, not the order of
    // declaration.
    return staticKeys.values().toArray(new LocationKey[staticKeys.values().size()]);
  }

  /**
   * Package-private so as not to be generally accessible.
   */
  static LocationKey removeStaticKey(String locationId) {
    // Returns the removed key, or null if no key was registered under that ID. The constant field
    // holding the key still refers to it afterwards.
    return staticKeys.remove(locationId);
  }

  /**
   * Pages should use this LocationKey type.
   */
  protected static class PageLocationKey extends LocationKey {

    public PageLocationKey(String locationId) {
      // Registers the key in staticKeys under its ID. A later key with the same ID replaces the
      // earlier one in the map.
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "Page";
    }

    protected boolean isCorrectType(Class<? extends PCFElementConfig> locationConfigClass) {
      // Any config that is also a WorksheetConfig is rejected here, so page keys cannot name
      // worksheets; WorksheetLocationKey accepts those instead.
      return PageConfig.class.isAssignableFrom(locationConfigClass)
             && !WorksheetConfig.class.isAssignableFrom(locationConfigClass);
    }
  }

  /**
   * LocationGroups should use this LocationKey type.
   */
  protected static class LocationGroupKey extends LocationKey {

    public LocationGroupKey(String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "LocationGroup";
    }

    protected boolean isCorrectType(Class<? extends PCFElementConfig> locationConfigClass) {
      return LocationGroupConfig.class.isAssignableFrom(locationConfigClass);
    }
  }

  /**
   * Wizards should use this LocationKey type.
   */
  protected static class WizardLocationKey extends LocationKey {

    public WizardLocationKey(String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "Wizard";
    }

    protected boolean isCorrectType(Class<? extends PCFElementConfig> locationConfigClass) {
      return WizardConfig.class.isAssignableFrom(locationConfigClass);
    }
  }

  /**
   * Forwards should use this LocationKey type.
   */
  protected static class ForwardLocationKey extends LocationKey {

    public ForwardLocationKey(String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "Forward";
    }

    protected boolean isCorrectType(Class<? extends PCFElementConfig> locationConfigClass) {
      return ForwardConfig.class.isAssignableFrom(locationConfigClass);
    }
  }

  /**
   * Worksheets should use this LocationKey type.
   */
  protected static class WorksheetLocationKey extends LocationKey {

    public WorksheetLocationKey(String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "Worksheet";
    }

    protected boolean isCorrectType(Class<? extends PCFElementConfig> locationConfigClass) {
      return WorksheetConfig.class.isAssignableFrom(locationConfigClass);
    }
  }

  /**
   * ExitPoints should use this LocationType.
   */
  protected static class ExitPointLocationKey extends LocationKey {
    public ExitPointLocationKey(String locationId) {
      super(locationId, staticKeys);
    }

    public String getLocationTypeAsString() {
      return "ExitPoint";
    }

    /**
     * Accepts ExitPointConfig and its subclasses. LOGOUT_PAGE layers its logout and popup checks
     * on top of this test.
     */
    protected boolean isCorrectType(Class<? extends PCFElementConfig> locationConfigClass) {
      return ExitPointConfig.class.isAssignableFrom(locationConfigClass);
    }
  }
}
