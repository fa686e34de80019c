/*
 * Loads product info from the suite config file once and caches it by product name, letting system
 * properties override product URLs. getProductInfo holds the TypeSystem lock while it builds the
 * map on first use and adds entries for unknown names. reset clears the cache so the next lookup
 * parses the file again.
 */
package com.elnovio.util.suite;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.XmlPropertyFileSubstitutor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.api.suite.ElnovioProductInfo;
import gw.lang.reflect.TypeSystem;
import gw.xsd.config.suite.suite_config.SuiteConfig;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ElnovioSuiteUtilInternal {
  private ElnovioSuiteUtilInternal() {
    //do nothing
  }

  /**
   * Null until maybeInit first runs, and again after reset.
   */
  private static Map<String, ElnovioProductInfo> _products = null;

  public static final String REMOTE_APP_URL_PROPERTY_NAME_PREFIX = "gw.multiapp.remote.app";

  public static ElnovioProductInfo getProductInfo(String name) {
    TypeSystem.lock();
    try {
      maybeInit();
      ElnovioProductInfo productInfo = _products.get(name);
      // A name missing from the config gets an entry only if a remote URL system property is set
      // for it, and that entry is then cached; otherwise null is returned and nothing is stored.
      if (productInfo == null) {
        String uri = getUri(null, name);

        if (uri != null) {
          productInfo = new ElnovioProductInfo(name, uri);
          _products.put(name, productInfo);
        }
      }

      return productInfo;
    } finally {
      TypeSystem.unlock();
    }
  }

  /**
   * Builds the map in a local and assigns the field last, so a failure while parsing leaves
   * _products null and the next call retries.
   */
  private static void maybeInit() {
    if (_products == null) {
      Map<String, ElnovioProductInfo> products = new HashMap<>();
      File resource = PLConfigResourceKeys.SUITE_CONFIG_XML.getFile();
      if (resource == null) {
        throw new RuntimeException("Unable to locate config/suite/suite-config.xml");
      }
      PLLoggerCategory.CONFIG.info("Parsing " + resource);

      // Substitute external properties in the file before parsing it
      InputStream substitutedInputStream = ExternalPropertySubstitutorImpl.getInstance().substitute(resource, XmlPropertyFileSubstitutor.SUITE_XML_SUBSTITUTOR);

      SuiteConfig config = SuiteConfig.parse(substitutedInputStream);

      // Entries with no env or an empty env apply everywhere and are loaded first.
      config.getProduct().stream()
        .filter(product -> (product.getEnv() == null || product.getEnv().isEmpty()))
        .forEach(product -> {
          String productName = product.getName();
          // If several entries in one pass share a name, the last one in file order wins.
          products.put(productName, new ElnovioProductInfo(productName, getUri(product.getUrl(), productName)));
        });

      GWEnvironment env = PLDependencies.getEnvironment();
      // Products targeted at the current environment override the untargeted entries.
      config.getProduct().stream()
        .filter(product -> ((product.getEnv() != null) && (!product.getEnv().isEmpty()) && env.matchesEnv(product.getEnv())))
        .forEach(product -> {
          String productName = product.getName();
          products.put(productName, new ElnovioProductInfo(productName, getUri(product.getUrl(), productName)));
        });

      _products = products;
    }
  }

  /**
   * If configured, return multi-app test URI; otherwise, return the
   * provided URI (which may be null).
   */
  private static String getUri(String url, String productName) {
    // A per-product property such as gw.multiapp.remote.app.billing takes priority over the global
    // multiapp.remote.url, and either one replaces the configured URL.
    String multiAppTestUriString = System.getProperty(REMOTE_APP_URL_PROPERTY_NAME_PREFIX + "." + productName);
    if (multiAppTestUriString == null) {
      multiAppTestUriString = System.getProperty("multiapp.remote.url");
    }
    return multiAppTestUriString == null ? url : multiAppTestUriString;
  }

  public static void reset() {
    // Only drops the cache; the map is rebuilt lazily on the next getProductInfo call.
    _products = null;
  }
}
