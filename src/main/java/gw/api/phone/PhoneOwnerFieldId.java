/*
 * Names the fields of a phone owner with four fixed constants and groups them into frozen sets
 * stating which are required or hidden in a given context. The class defines no equals, so set
 * lookups such as PhoneOwnerBase.isRequired match only these exact instances, not a new one built
 * with the same name.
 */
package gw.api.phone;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreSetEnhancement;
import gw.lang.reflect.IType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import manifold.internal.runtime.Bootstrap;

@SuppressWarnings("gw-java")
public class PhoneOwnerFieldId
    implements gw.lang.reflect.gs.IGosuClassObject {
  static {
    Bootstrap.init();
  }

  String _name;
  
  /**
   * These constants must stay declared above the sets, since static fields initialize in order and
   * the sets would otherwise capture nulls.
   */
  public static final PhoneOwnerFieldId COUNTRY_CODE = new PhoneOwnerFieldId("CountryCode");
  public static final PhoneOwnerFieldId NATIONAL_SUBSCRIBER_NUMBER = new PhoneOwnerFieldId("NationalSubscriberNumber");
  public static final PhoneOwnerFieldId EXTENSION = new PhoneOwnerFieldId("Extension");
  public static final PhoneOwnerFieldId PHONE_DISPLAY = new PhoneOwnerFieldId("PhoneDisplay");
  /**
   * Each set is frozen, so callers should treat them as read-only.
   */
  public static final Set<PhoneOwnerFieldId> EMPTY_FIELDS = CoreSetEnhancement.freeze(new HashSet<PhoneOwnerFieldId>());
  public static final Set<PhoneOwnerFieldId> REQUIRED_FIELDS = CoreSetEnhancement.freeze(new HashSet<PhoneOwnerFieldId>(Arrays.asList(NATIONAL_SUBSCRIBER_NUMBER)));
  public static final Set<PhoneOwnerFieldId> HIDDEN_FIELDS_NON_BUSINESS = CoreSetEnhancement.freeze(new HashSet<PhoneOwnerFieldId>(Arrays.asList(EXTENSION, PHONE_DISPLAY)));
  public static final Set<PhoneOwnerFieldId> HIDDEN_FIELDS_SEARCH = CoreSetEnhancement.freeze(new HashSet<PhoneOwnerFieldId>(Arrays.asList(EXTENSION, PHONE_DISPLAY)));
  /**
   * Read-only mode hides the three input fields while leaving PHONE_DISPLAY visible.
   */
  public static final Set<PhoneOwnerFieldId> HIDDEN_FIELDS_READONLY = CoreSetEnhancement.freeze(new HashSet<PhoneOwnerFieldId>(Arrays.asList(COUNTRY_CODE, NATIONAL_SUBSCRIBER_NUMBER, EXTENSION)));
  
  public PhoneOwnerFieldId(String name) {
    super();
    _name = name;
  }
  
  public String getName() {
    return _name;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
