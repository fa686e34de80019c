package gw.api.util.phone;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import gw.api.locale.DisplayKey;
import gw.api.util.PhoneUtil;

import typekey.PhoneCountryCode;

/**
 * A phone number: its phone country, national number and extension. Built by
 * {@link GWPhoneNumberBuilder} or by {@link PhoneUtil#parse}. A number the phone number library
 * could not parse keeps the national number as it was given and formats to that text.
 */
public class GWPhoneNumber {
  private final PhoneCountryCode _countryCode;
  private final String _nationalNumber;
  private final String _extension;
  /**
   * The parsed number without its extension, or null when the national number could not be parsed.
   */
  private final Phonenumber.PhoneNumber _phoneNumber;

  public GWPhoneNumber(PhoneCountryCode countryCode, String nationalNumber, String extension, Phonenumber.PhoneNumber phoneNumber) {
    _countryCode = countryCode;
    _nationalNumber = nationalNumber;
    _extension = extension;
    _phoneNumber = phoneNumber;
  }

  public PhoneCountryCode getCountryCode() {
    return _countryCode;
  }

  /**
   * Returns the national number as it was given, or the national significant number of a parsed
   * number.
   */
  public String getNationalNumber() {
    return _nationalNumber;
  }

  public String getExtension() {
    return _extension;
  }

  /**
   * Returns the national number in the national format of its country, without the extension.
   */
  public String getNationalNumberFormatted() {
    return _phoneNumber == null ? _nationalNumber : PhoneNumberUtil.getInstance().format(_phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
  }

  /**
   * Tells whether the number has a possible length for its country.
   */
  public boolean isPossible() {
    return _phoneNumber != null && PhoneNumberUtil.getInstance().isPossibleNumber(_phoneNumber);
  }

  /**
   * Formats the number as seen from the given phone country, with the extension as the phone number
   * library writes it: the national format when the number has that country's calling code, the
   * international format otherwise.
   */
  public String format(PhoneCountryCode relativeTo) {
    if (_phoneNumber == null) {
      return hasExtension() ? _nationalNumber + " ext. " + _extension : _nationalNumber;
    }
    Phonenumber.PhoneNumber number = new Phonenumber.PhoneNumber().mergeFrom(_phoneNumber);
    if (hasExtension()) {
      number.setExtension(_extension);
    }
    return PhoneNumberUtil.getInstance().format(number, getFormatRelativeTo(relativeTo));
  }

  /**
   * Formats the number as {@link #format} does, and writes the extension with the localized
   * extension label of the current locale.
   */
  public String formatWithLocalizedExtension(PhoneCountryCode relativeTo) {
    String number = _phoneNumber == null ? _nationalNumber : PhoneNumberUtil.getInstance().format(_phoneNumber, getFormatRelativeTo(relativeTo));
    return hasExtension() ? DisplayKey.get("Web.ContactDetail.Phone.NumberWithExtension", number, _extension) : number;
  }

  private boolean hasExtension() {
    return _extension != null && _extension.length() > 0;
  }

  private PhoneNumberUtil.PhoneNumberFormat getFormatRelativeTo(PhoneCountryCode relativeTo) {
    String regionCode = PhoneUtil.toRegionCode(relativeTo);
    // The unknown region has no calling code, so every number is international relative to it.
    boolean domestic = !"ZZ".equals(regionCode) && PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode) == _phoneNumber.getCountryCode();
    return domestic ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
  }

  @Override
  public String toString() {
    return format(_countryCode);
  }
}
