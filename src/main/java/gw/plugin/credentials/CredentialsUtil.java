/*
 * Fetches credentials and encryption helpers from the platform dependency registry; a credentials
 * lookup returns null when no credentials plugin is usable, while an unknown encryption id throws.
 */
package gw.plugin.credentials;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.plugin.util.IEncryption;

public class CredentialsUtil
{

  private static CredentialsPlugin getCredentialsPlugin()
  {
    CredentialsPlugin plugin = null;
    // Both checks let a missing plugin configuration or a disabled credentials plugin yield null
    // instead of a failed plugin lookup.
    if (PLDependencies.getPluginConfig() != null && PLDependencies.getPluginConfig().isPluginEnabled(CredentialsPlugin.class))
    {
      plugin = PLDependencies.getPluginConfig().getPlugin(CredentialsPlugin.class);
    }
    return plugin;
  }

  public static UsernamePasswordPairBase getCredentialsFromPlugin(String s)
  {
    CredentialsPlugin plugin = getCredentialsPlugin();
    return plugin == null ? null : plugin.retrieveUsernameAndPassword(s);
  }

  public static IEncryption getEncryptionPlugin(String identifier)
  {
    IEncryption encryptionById = PLDependencies.getEncryptionManager().getEncryptionById(identifier);
    if(encryptionById == null)
    {
      throw new IllegalArgumentException(identifier + " not valid encryption id");
    }
    return encryptionById;
  }
}
