package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.config.database.CallbackXMLNode;
import com.elnovio.pl.system.server.config.database.CallbacksXMLNode;
import com.elnovio.pl.system.server.config.database.LoaderXMLNode;

import org.apache.commons.collections.map.CaseInsensitiveMap;

import java.util.Map;

/**
 * Set of configurations for various implementors of Load-Set callbacks.
 */
public class LoaderCallbackSettingsSet {

  /**
   * Static and shared by all instances. Keys are case-insensitive, so "Foo" and "foo" name the
   * same callback.
   */
  private static Map<String, LoaderCallbackSettings> _settingsMap = new CaseInsensitiveMap();
  private static LoaderCallbackSettingsSet _singleton = null;

  /**
   * Constructor - Initialize LoaderCallbackSettingsSet.
   *
   * @param cxns the object representation of the "callbacks" node in case of "no null" value, or null in case "callbacks" node
   *             is missing in the Database configuration XML.
   */
  public LoaderCallbackSettingsSet(final CallbacksXMLNode cxns) {

    if (cxns != null) {
      for (CallbackXMLNode cxm : cxns.getCallbacksXMLNodeList()) {
        // Constructing the settings already registers them and throws on a repeated name. This put
        // then stores the same instance again.
        _settingsMap.put(cxm.getName(), new LoaderCallbackSettings(
            cxm.getName(),
            cxm.getDegreeOfParallelismForBeforeGenIdsCallback(),
            cxm.getDegreeOfParallelismForBeforeInsertSelectCallback(),
            cxm.getDegreeOfParallelismForAfterInsertSelectCallback(),
            cxm.getDegreeOfParallelismForInsertSelect()
        ));
      }
    } //else no callback configurations available.
  }

  /**
   * Adds the callback setting to set.
   *
   * @param lcs the LoaderCallbackSetting Object.
   * @throws ExceptionInInitializerError in case, the client is trying to add Duplicate Setting for a callback
   * @see LoaderCallbackSettings#getName().
   */
  public static synchronized void addCallbackSettings(final LoaderCallbackSettings lcs) {
    // A name counts as a duplicate regardless of letter case.
    if (_settingsMap.get(lcs.getName()) != null) {
      throw new ExceptionInInitializerError("Duplicate setting configured for " + lcs.getName());
    }
    _settingsMap.put(lcs.getName(), lcs);
  }

  /**
   * Get the LoaderCallback setting for the given callback name. Returns a LoaderCallbackSetting - even if no settings are
   * available.
   *
   * @param callbackName the name of the callback
   * @return LoaderCallbackSettings - that holds the settings for this callback.
   */
  public static synchronized LoaderCallbackSettings getLoaderForCallback(final String callbackName) {
    LoaderCallbackSettings lcs = _settingsMap.get(callbackName);
    if (lcs != null) {
      return lcs;
    }

    // No configured settings for this callback: fall back to the loader defaults.
    final LoaderXMLNode loaderXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode();
    // The fallback instance registers itself through its constructor, so later lookups for this
    // name return it instead of rereading the loader node. Null values from the loader node defer
    // to the loader configuration in the getters.
    return new LoaderCallbackSettings(
        callbackName,
        loaderXMLNode.getDegreeOfParallelismForBeforeGenIdsCallback(),
        loaderXMLNode.getDegreeOfParallelismForBeforeInsertSelectCallback(),
        loaderXMLNode.getDegreeOfParallelismForAfterInsertSelectCallback(),
        loaderXMLNode.getDegreeOfParallelismForInsertSelect()
    );
  }


  /**
   * Reset cached values.
   **/
  public static void resetCachedValues() {
    // Replaces the map rather than clearing it, so settings built afterwards can reuse names.
    _settingsMap = new CaseInsensitiveMap();
  }
}
