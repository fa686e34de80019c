package gw.api.util;

import com.elnovio.pl.system.dependency.PLDependencies;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import entity.User;

import gw.api.util.phone.GWPhoneNumber;
import gw.api.util.phone.GWPhoneNumberBuilder;

import java.util.regex.Pattern;

import typekey.PhoneCountryCode;

/**
 * Utility class that checks, parses, formats and normalizes phone numbers. The phone country codes
 * are the region codes of the phone number library, plus ZZ (unknown region) and UNPARSEABLE.
 */
public class PhoneUtil {
  /**
   * Region code the phone number library uses for an unknown region.
   */
  private static final String UNKNOWN_REGION = "ZZ";

  /**
   * Characters that may stand between the digits of a phone number.
   */
  private static final String PUNCTUATION = "[-\\s.()\\[\\]/~]";

  /**
   * An optional plus sign, then at least two digits with punctuation between them.
   */
  private static final String VIABLE_NUMBER = "\\+?(?:" + PUNCTUATION + "*\\d){2,}" + PUNCTUATION + "*";

  /**
   * An extension at the end of a number, as in "555-1234 x12", "555-1234 ext. 12" or "555-1234;ext=12".
   */
  private static final String EXTENSION = "(?:\\s*,?\\s*(?:;ext=|e?xt(?:ension|n)?\\.?|x|#)\\s*:?\\s*\\d{1,7}#?)";

  private static final Pattern VIABLE_NUMBER_PATTERN = Pattern.compile(VIABLE_NUMBER);
  private static final Pattern VIABLE_NUMBER_WITH_EXTENSION_PATTERN =
      Pattern.compile(VIABLE_NUMBER + EXTENSION + "?", Pattern.CASE_INSENSITIVE);

  /**
   * Only static members; instances are never needed.
   */
  private PhoneUtil() {
  }

  /**
   * Returns the default phone country of the application, from the DefaultPhoneCountryCode
   * parameter.
   */
  public static PhoneCountryCode getDefaultPhoneCountryCode() {
    return PLDependencies.getCommonDependencies().getDefaultPhoneCountry();
  }

  /**
   * Returns the default phone country of the current logged in user. If no user is logged in or
   * the user's default phone country is not set, the result of
   * <code>getDefaultPhoneCountryCode()</code> is returned.
   */
  public static PhoneCountryCode getUserDefaultPhoneCountry() {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    PhoneCountryCode defaultPhoneCountry = user == null ? null : (PhoneCountryCode) user.getFieldValue(User.DEFAULTPHONECOUNTRY_PROP.get());
    if (defaultPhoneCountry == null) {
      defaultPhoneCountry = getDefaultPhoneCountryCode();
    }
    return defaultPhoneCountry;
  }

  /**
   * Tells whether the text can be a phone number: an optional plus sign and at least two digits,
   * with only punctuation between them. A number followed by an extension is not viable here.
   *
   * @param phoneNumber the text to check; null is not viable
   */
  public static boolean isViableNumber(String phoneNumber) {
    return phoneNumber != null && VIABLE_NUMBER_PATTERN.matcher(phoneNumber.trim()).matches();
  }

  /**
   * Tells whether the text can be a phone number, which may end with an extension such as
   * "x12" or "ext. 12".
   *
   * @param phoneNumber the text to check; null is not viable
   */
  public static boolean isViableNumberWithExtension(String phoneNumber) {
    return phoneNumber != null && VIABLE_NUMBER_WITH_EXTENSION_PATTERN.matcher(phoneNumber.trim()).matches();
  }

  /**
   * Tells whether the number has a possible length for the given phone country. A number that
   * cannot be parsed is not possible.
   */
  public static boolean isPossibleNumber(String phoneNumber, PhoneCountryCode countryCode) {
    if (phoneNumber == null) {
      return false;
    }
    try {
      Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(phoneNumber, toRegionCode(countryCode));
      return PhoneNumberUtil.getInstance().isPossibleNumber(number);
    } catch (NumberParseException e) {
      return false;
    }
  }

  /**
   * Formats the number of the given phone country: in national format when it belongs to that
   * country, in international format otherwise. Text that cannot be parsed is returned unchanged.
   */
  public static String format(String phoneNumber, PhoneCountryCode countryCode) {
    GWPhoneNumber gwPhoneNumber = new GWPhoneNumberBuilder().withCountryCode(countryCode).withNationalNumber(phoneNumber).build();
    return gwPhoneNumber == null ? null : gwPhoneNumber.format(countryCode);
  }

  /**
   * Parses the text, which may hold an international prefix and an extension, as a number dialled
   * in the given region. The country code of the result is the region the number belongs to.
   *
   * @return the parsed number, or null when the text cannot be parsed
   */
  public static GWPhoneNumber parse(String phoneNumber, PhoneCountryCode region) {
    if (phoneNumber == null) {
      return null;
    }
    String regionCode = toRegionCode(region);
    Phonenumber.PhoneNumber number;
    try {
      number = PhoneNumberUtil.getInstance().parse(phoneNumber, regionCode);
    } catch (NumberParseException e) {
      return null;
    }
    String extension = number.hasExtension() ? number.getExtension() : null;
    number.clearExtension();
    return new GWPhoneNumber(toPhoneCountryCode(number, regionCode), PhoneNumberUtil.getInstance().getNationalSignificantNumber(number), extension, number);
  }

  /**
   * Normalizes a phone number before it is stored. Null, and text that is not a viable number, are
   * returned unchanged. A viable number is trimmed, and with stripFormatting it is reduced to its
   * digits, keeping a leading plus sign.
   */
  public static String normalize(String phoneNumber, boolean stripFormatting) {
    if (!isViableNumber(phoneNumber)) {
      return phoneNumber;
    }
    String trimmed = phoneNumber.trim();
    if (!stripFormatting) {
      return trimmed;
    }
    return (trimmed.startsWith("+") ? "+" : "") + PhoneNumberUtil.normalizeDigitsOnly(trimmed);
  }

  /**
   * Returns the region code of the library for a phone country; ZZ for null, ZZ and UNPARSEABLE.
   */
  public static String toRegionCode(PhoneCountryCode countryCode) {
    if (countryCode == null || PhoneCountryCode.TC_ZZ.get().equals(countryCode) || PhoneCountryCode.TC_UNPARSEABLE.get().equals(countryCode)) {
      return UNKNOWN_REGION;
    }
    return countryCode.getCode();
  }

  /**
   * Returns the phone country of a parsed number: the region it is valid in; for a number valid in
   * no region, the parsing region when it shares the number's calling code, else the main region of
   * the calling code. A region that is not in the PhoneCountryCode typelist gives ZZ.
   */
  private static PhoneCountryCode toPhoneCountryCode(Phonenumber.PhoneNumber number, String parsingRegion) {
    PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    String regionCode = util.getRegionCodeForNumber(number);
    if (regionCode == null) {
      regionCode = !UNKNOWN_REGION.equals(parsingRegion) && util.getCountryCodeForRegion(parsingRegion) == number.getCountryCode()
          ? parsingRegion
          : util.getRegionCodeForCountryCode(number.getCountryCode());
    }
    PhoneCountryCode countryCode = PhoneCountryCode.get(regionCode);
    return countryCode == null ? PhoneCountryCode.TC_ZZ.get() : countryCode;
  }
}
