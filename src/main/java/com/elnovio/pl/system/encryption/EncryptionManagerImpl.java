package com.elnovio.pl.system.encryption;

import com.google.common.collect.Maps;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.pl.exception.GWConfigurationException;
import gw.plugin.util.IEncryption;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Internal implementation of EncryptionManager
 *
 */
public class EncryptionManagerImpl implements EncryptionManager {

  /**
   * Keyed by the encryption identifier each enabled plugin reports. start() fills it and stop()
   * empties it. Ids are unique: a second enabled plugin with the same id stops start().
   */
  private final Map<String, PluginDef> _pluginDefByEncryptionId = Maps.newHashMap();

  private EncryptionManagerImpl() {
  }

  public static void init() {
      PLDependencies.setEncryptionManager(new EncryptionManagerImpl());
}

  /**
   * Determines if encryption is supported
   *
   * @return true if IEncryption is implemented, false otherwise
   */
  public boolean isEncryptionSupported() {
    // Support only means the IEncryption plugin interface is declared in plugin config, not that
    // any plugin is enabled.
    return PLDependencies.getPluginConfig().getPluginInterface(IEncryption.class.getSimpleName()) != null;
  }

  /**
   * Returns the encryption identifier of the the current encryption plugin
   *
   * @return the encryption id of this server if encryption is supported, "null" otherwise
   */
  public String getConfiguredEncryptionId() {
    if (isEncryptionSupported()) {
      final IEncryption encryption = getCurrentEncryption();
      // The string "null" means no encryption; hasEncryption treats it the same as a real null id.
      return encryption == null ? "null" : encryption.getEncryptionIdentifier();
    } else {
      return "null";
    }
  }

  /**
   * Returns the encryption implementation representing the current encryption.
   *
   * @return the current encryption if supported
   */
  public IEncryption getCurrentEncryption() {
    if (!isEncryptionSupported()) {
      //The Encryption plugin is disabled. As a result, the Encrypt/Decrypt functionality is not supported.
      throw new UnsupportedOperationException("encryption not supported for product");
    }

    final String currentPluginName = PLConfigParameters.CurrentEncryptionPlugin.getValue();
    final PluginConfig config = PLDependencies.getPluginConfig();

    IEncryption encryption = null;
    // An unset or empty CurrentEncryptionPlugin returns null rather than failing; so does a named
    // plugin that is disabled.
    if ( currentPluginName != null && ! currentPluginName.isEmpty() ) {

      if (config.isPluginEnabled(currentPluginName) ) {
        final InternalPlugin plugin = config.getPlugin(currentPluginName);
        // A named, enabled plugin that is not an IEncryption is a configuration error instead of a
        // silent null.
        if (plugin instanceof IEncryption) {
          encryption = (IEncryption) plugin;
        } else {
          //throw a configuration error if the plugin defined in config.xml does not implement IEncryption
          throw new GWConfigurationException(DisplayKey.get("Java.Encryption.ConfigError.CurrentEncryptionPluginDoesNotImplementIEncryption", currentPluginName));
        }
      }
    }
    return encryption;
  }

  /**
   * @param encryptionId id of the encryption
   * @return the encryption registered under that id, or null if there is none
   */
  public IEncryption getEncryptionById(final String encryptionId) {
    if (!isEncryptionSupported()) {
      throw new UnsupportedOperationException("encryption not supported for product");
    }
    // The map is only populated by start(), so before start() or after stop() every id gives null.
    PluginDef def = _pluginDefByEncryptionId.get(encryptionId);
    return def == null ? null : (IEncryption) def.getInternalPlugin();
  }

  public boolean hasEncryption(final String encryptionId) {
    // Checks only that the id is a real value, not that a plugin is registered under it.
    return encryptionId != null && !"null".equals(encryptionId);
  }

  /**
   * Indexes enabled  encryption plugins by encryption id.
   * @throws Exception
   */
  public void start() throws Exception{
    // Clearing first lets start() run again without its own earlier entries tripping the
    // duplicate-id check.
    clear();

    String currentEncryptionPlugin = PLConfigParameters.CurrentEncryptionPlugin.getValue();
    boolean found = false;
    boolean hasCurrentEncryptionPluginDefined = ! StringUtils.isEmpty(currentEncryptionPlugin);

    for (PluginDef def : PLDependencies.getPluginConfig().getPlugins(IEncryption.class)) {
        // A name match counts even when that plugin is disabled, so a disabled current plugin
        // still passes the not-found check.
        if (hasCurrentEncryptionPluginDefined && def.getName().equals(currentEncryptionPlugin)) {
            found = true;
        }

        if (def.isEnabled()) {
            final IEncryption plugin = (IEncryption) def.getInternalPlugin();
            // put returns the def already stored under this id, which exposes two enabled plugins
            // sharing one id.
            PluginDef prev = _pluginDefByEncryptionId.put(plugin.getEncryptionIdentifier(), def);
            if (prev != null) {
                throw new GWConfigurationException(DisplayKey.get("Java.Encryption.ConfigError.DuplicateEncryptionId",
                        plugin.getEncryptionIdentifier(), def.getName(), prev.getName()));
            }
        }
    }

    // Runs after the loop, so a duplicate-id error is raised before a not-found error.
    if (hasCurrentEncryptionPluginDefined && !found) {
      // if current encryption plugin is defined with a name but no such plugin exists do not allow to start the server
      throw new GWConfigurationException(
          DisplayKey.get("Java.Encryption.ConfigError.CurrentEncryptionPluginNotFound", currentEncryptionPlugin));
    }
  }

  public void stop() throws Exception{
    clear();
  }

  private void clear() {
    _pluginDefByEncryptionId.clear();
  }
}
