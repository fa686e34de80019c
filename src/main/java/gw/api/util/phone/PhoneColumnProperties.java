/*
 * Bundles three property references, each typed from KeyableBean, that together locate one phone
 * number on an entity; EntityPhoneMapper keeps a list of these for each entity type. The
 * references are set once in the constructor and are only read back through the getters.
 */
package gw.api.util.phone;

import entity.KeyableBean;

import gw.lang.reflect.features.PropertyReference;

import typekey.PhoneCountryCode;

/**
 * The three properties of an entity that hold one phone number: the number, its phone country
 * and its extension.
 */
public class PhoneColumnProperties {
  private final PropertyReference<KeyableBean, String> _phoneNumber;
  /**
   * Unlike the other two references, this one yields a PhoneCountryCode typekey rather than a
   * string.
   */
  private final PropertyReference<KeyableBean, PhoneCountryCode> _phoneCountryCode;
  private final PropertyReference<KeyableBean, String> _phoneExtension;

  public PhoneColumnProperties(PropertyReference<KeyableBean, String> phoneNumber,
                               PropertyReference<KeyableBean, PhoneCountryCode> phoneCountryCode,
                               PropertyReference<KeyableBean, String> phoneExtension) {
    _phoneNumber = phoneNumber;
    _phoneCountryCode = phoneCountryCode;
    _phoneExtension = phoneExtension;
  }

  public PropertyReference<KeyableBean, String> getPhoneNumber() {
    return _phoneNumber;
  }

  public PropertyReference<KeyableBean, PhoneCountryCode> getPhoneCountryCode() {
    return _phoneCountryCode;
  }

  public PropertyReference<KeyableBean, String> getPhoneExtension() {
    return _phoneExtension;
  }
}
