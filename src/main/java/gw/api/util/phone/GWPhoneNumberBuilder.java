package gw.api.util.phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import gw.api.util.PhoneUtil;

import typekey.PhoneCountryCode;

/**
 * Builds a {@link GWPhoneNumber} from the phone fields of an entity: the phone country, the
 * national number and the extension.
 */
public class GWPhoneNumberBuilder {
  private PhoneCountryCode _countryCode;
  private String _nationalNumber;
  private String _extension;

  public GWPhoneNumberBuilder withCountryCode(PhoneCountryCode countryCode) {
    _countryCode = countryCode;
    return this;
  }

  public GWPhoneNumberBuilder withNationalNumber(String nationalNumber) {
    _nationalNumber = nationalNumber;
    return this;
  }

  public GWPhoneNumberBuilder withExtension(String extension) {
    _extension = extension;
    return this;
  }

  /**
   * Builds the number. The national number is parsed in the region of the phone country; when it
   * cannot be parsed, the number keeps the text as given. An extension written in the national
   * number is used only when no extension was given.
   *
   * @return the phone number, or null when there is no national number
   */
  public GWPhoneNumber build() {
    if (_nationalNumber == null) {
      return null;
    }
    String extension = _extension;
    String nationalNumber = _nationalNumber;
    Phonenumber.PhoneNumber number;
    try {
      number = PhoneNumberUtil.getInstance().parse(_nationalNumber, PhoneUtil.toRegionCode(_countryCode));
      if ((extension == null || extension.length() == 0) && number.hasExtension()) {
        extension = number.getExtension();
      }
      number.clearExtension();
      nationalNumber = PhoneNumberUtil.getInstance().getNationalSignificantNumber(number);
    } catch (NumberParseException e) {
      number = null;
    }
    return new GWPhoneNumber(_countryCode, nationalNumber, extension, number);
  }
}
