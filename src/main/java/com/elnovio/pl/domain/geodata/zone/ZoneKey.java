package com.elnovio.pl.domain.geodata.zone;

import entity.BusinessWeekZone;
import entity.HolidayZone;
import entity.Zone;
import typekey.Country;
import typekey.ZoneType;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import org.apache.commons.lang.StringUtils;

/**
 * An aggregate key that encompasses the three pieces of data that uniquely identify a geographical zone:
 * 1) the zone code
 * 2) the country code
 * 3) the zone type
 * A zone key can be serialized into a string of the form <code>zoneCode (countryCode-zoneTypeCode)</code>
 * and parsed back from it.
 */
public class ZoneKey
{
  /**
   * Formats the given zone object as a zone key string.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static String serialize(Zone zone)
  {
    // All overloads route to the string form, which checks the zone type code.
    return serialize(zone.getCode(), zone.getCountry().getCode(), zone.getZoneType().getCode());
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static String serialize(BusinessWeekZone zone)
  {
    return serialize(zone.getCode(), zone.getCountry().getCode(), zone.getZoneType().getCode());
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static String serialize(HolidayZone zone)
  {
    return serialize(zone.getCode(), zone.getCountry().getCode(), zone.getZoneType().getCode());
  }
  /**
   * Formats the given fields for a zone key into a zone key string.
   *
   * @param zoneCode  The zone code
   * @param countryCode  The ISO country code for the country in which the zone exists
   * @param zoneTypeCode The typecode that indicates the type/level of the zone
   * @return String  A zone key string that uniquely identifies the zone.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static String serialize(String zoneCode, String countryCode, String zoneTypeCode)
  {
    // An unknown zone type code throws instead of producing a key.
    ZoneType zoneType = ZoneType.getTypeKey(zoneTypeCode);
    if (zoneType == null)
    {
      throw new IllegalStateException(zoneTypeCode + " not supported");
    }
    return zoneCode + " (" + countryCode + "-" + zoneType.getCode() + ")";
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static String serialize(Country country, ZoneType zoneType, String zoneCode)
  {
    return serialize(zoneCode, country.getCode(), zoneType.getCode());
  }

  public ZoneKey(String zoneCode, Country country, ZoneType zoneType)
  {
    _zoneCode = zoneCode;
    // Only codes are kept, so equality and hashing compare strings.
    _countryCode = country.getCode();
    _zoneTypeCode = zoneType.getCode();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ZoneKey(String zoneKey)
  {
    // Use the last "(" so zone codes that contain parentheses still parse.
    int indexOfLastOpenParen = findIndexOfLastOpenParenthesis(zoneKey);

    // The zone code ends one character before "(", dropping a single separating space.
    _zoneCode = StringUtils.left(zoneKey, indexOfLastOpenParen-1);
    // The length skips the space, "(" and ")". For "MF (US-city)", length 12 minus 2 minus 3 gives
    // 7, so mid(4, 7) is "US-city".
    String countryCodeHyphenZoneTypeCode = StringUtils.mid(zoneKey, indexOfLastOpenParen + 1, zoneKey.length() - _zoneCode.length() - 3);

    // Split at the first hyphen. The country code must not contain "-", but the type code may.
    int indexOfFirstHyphen = findIndexOfFirstHyphen(zoneKey, countryCodeHyphenZoneTypeCode);

    _countryCode = StringUtils.left(countryCodeHyphenZoneTypeCode, indexOfFirstHyphen);
    _zoneTypeCode = StringUtils.right(countryCodeHyphenZoneTypeCode, countryCodeHyphenZoneTypeCode.length() - _countryCode.length() - 1);
  }

  private int findIndexOfLastOpenParenthesis(String zoneKey) {
    // If no "(" is found, index stays at the last position and the key is rejected. A key ending
    // in "(" is rejected too.
    int index = zoneKey.length() - 1;
    for(int i = zoneKey.length() - 1; i >= 0; i--)
    {
      if(zoneKey.charAt(i) == '(')
      {
        index = i;
        break;
      }
    }
    if(index == zoneKey.length() - 1)
    {
      throw new IllegalStateException("" + zoneKey + " is incorrectly formatted");
    }
    return index;
  }

  private int findIndexOfFirstHyphen(String zoneKey, String countryCodeHyphenZoneTypeCode) {
    int index = 0;
    for(int j = 0; j < countryCodeHyphenZoneTypeCode.length(); j++)
    {
      if(countryCodeHyphenZoneTypeCode.charAt(j) == '-')
      {
        index = j;
        break;
      }
    }
    // A missing hyphen and an empty country code both leave index 0 and are rejected.
    if(index == 0)
    {
      throw new IllegalStateException("" + zoneKey + " is incorrectly formatted");
    }
    return index;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getZoneCode()
  {
    return _zoneCode;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getCountryCode()
  {
    return _countryCode;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getZoneTypeCode()
  {
    return _zoneTypeCode;
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ZoneKey other = (ZoneKey) o;

    if (!_countryCode.equals(other._countryCode)) return false;
    if (!_zoneCode.equals(other._zoneCode)) return false;
    if (!_zoneTypeCode.equals(other._zoneTypeCode)) return false;

    return true;
  }

  public String toString()
  {
    // Re-serializes through ZoneType lookup, so an unknown type code throws here.
    return serialize(getZoneCode(), getCountryCode(), getZoneTypeCode());
  }

  public int hashCode()
  {
    int result = _zoneCode.hashCode();
    result = 31 * result + _countryCode.hashCode();
    result = 31 * result + _zoneTypeCode.hashCode();
    return result;
  }

  private final String _zoneCode;
  private final String _countryCode;
  private final String _zoneTypeCode;
}
