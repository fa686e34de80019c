package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.schema.i18n.CountryNode;

import gw.api.system.PLConfigParameters;
import gw.api.util.CountryConfig;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import typekey.Country;

/**
 * Reads each country's country.xml once and keeps its {@link CountryConfig}. A country with no file
 * of its own has no config (null), except the default country, which falls back to the base file.
 */
public class CountryConfigFactory {
  private static final Map<String, CountryConfig> CONFIGS_BY_CODE = new HashMap<String, CountryConfig>();

  public static CountryConfig getCountryConfig(Country country) {
    return country == null ? null : getCountryConfig(country.getCode());
  }

  public static synchronized CountryConfig getCountryConfig(String countryCode) {
    if (!CONFIGS_BY_CODE.containsKey(countryCode)) {
      CONFIGS_BY_CODE.put(countryCode, loadCountryConfig(countryCode));
    }
    return CONFIGS_BY_CODE.get(countryCode);
  }

  /**
   * Forgets every loaded config, so the next lookup rereads the files.
   */
  public static synchronized void clear() {
    CONFIGS_BY_CODE.clear();
  }

  private static CountryConfig loadCountryConfig(String countryCode) {
    File file = CommonsConfigResourceKeys.COUNTRY_XML.getFileByCountry(countryCode,
        countryCode.equals(PLConfigParameters.DefaultCountryCode.getValue()));
    if (file == null || !file.exists()) {
      return null;
    }
    try {
      return new CountryConfig((CountryNode) PLXMLParser.parseFile(file, Collections.<Class<? extends PLXMLNode>>singletonList(CountryNode.class)));
    } catch (Throwable t) {
      throw new RuntimeException("Unable to read country configuration file \"" + file + "\"", t);
    }
  }
}
