/*
 * Finds the configured encryption plugin and indexes every enabled encryption plugin by the
 * identifier it reports. init installs the single instance in PLDependencies. start rebuilds the
 * index and stop empties it, so getEncryptionById finds plugins only between those two calls.
 * Encryption counts as supported when the plugin configuration declares the IEncryption interface,
 * and the lookup methods check this before doing anything else.
 */
package com.elnovio.pl.system.encryption;

import com.google.common.collect.Maps;
import com.elnovio.GWConfigurationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.system.PLConfigParameters;
import gw.plugin.util.IEncryption;

import java.util.Map;

public class EncryptionManagerImpl implements EncryptionManager
{
  /**
   * Maps encryption identifier to plugin definition; it is filled only by start and holds enabled
   * plugins only.
   */
  private final Map<String, PluginDef> _pluginDefByEncryptionId = Maps.newHashMap();

  /**
   * Private, so init is the only way an instance is created.
   */
  private EncryptionManagerImpl()
  {
  }

  public static void init()
  {
    PLDependencies.setEncryptionManager( new EncryptionManagerImpl() );
  }

  @Override
  public boolean isEncryptionSupported()
  {
    // Support depends only on whether a plugin interface is registered under IEncryption's simple
    // name, not on whether any plugin is enabled.
    return PLDependencies.getPluginConfig().getPluginInterface( IEncryption.class.getSimpleName() ) != null;
  }

  @Override
  public String getConfiguredEncryptionId()
  {
    if( isEncryptionSupported() )
    {
      IEncryption encryption = getCurrentEncryption();
      if( encryption == null )
      {
        // Returns the string "null", not a null reference; hasEncryption treats it as no
        // encryption, so the result can be passed straight to it.
        return "null";
      }
      else
      {
        return encryption.getEncryptionIdentifier();
      }
    }
    else
    {
      return "null";
    }
  }

  @Override
  public IEncryption getCurrentEncryption()
  {
    if (!isEncryptionSupported())
    {
      throw new UnsupportedOperationException( "encryption not supported for product" );
    }
    // If the named plugin is not enabled, the method returns null instead of throwing.
    String currentPluginName = PLConfigParameters.CurrentEncryptionPlugin.getValue();
    PluginConfig config = PLDependencies.getPluginConfig();
    IEncryption encryption = null;
    if( config.isPluginEnabled( currentPluginName ) )
    {
      InternalPlugin plugin = config.getPlugin( currentPluginName );
      // An enabled plugin under the configured name that does not implement IEncryption is a
      // configuration error and is reported with the plugin name.
      if( !(plugin instanceof IEncryption ) )
      {
        throw new GWConfigurationException( 
                PLDisplayKeys.Java_Encryption_ConfigError_CurrentEncryptionPluginDoesNotImplementIEncryption
            .localize( currentPluginName ) );
      }
      encryption = (IEncryption) plugin;
    }
    return encryption;
  }

  @Override
  public IEncryption getEncryptionById( String encryptionId )
  {
    if (!isEncryptionSupported())
    {
      throw new UnsupportedOperationException( "encryption not supported for product" );
    }
    // Before start, after stop, or for an unknown identifier this returns null.
    PluginDef def = _pluginDefByEncryptionId.get( encryptionId );
    return def == null ? null : (IEncryption) def.getInternalPlugin();
  }


  @Override
  public boolean hasEncryption( String encryptionId )
  {
    // both null and "null" mean no encryption
    return encryptionId != null && !"null".equals( encryptionId );
  }

  @Override
  public void start()
      throws Exception
  {
    // Clearing first means a repeated start does not see its own earlier entries as duplicates.
    clear();

    //index the plugins by their EncryptionId
    for( PluginDef def : PLDependencies.getPluginConfig().getPlugins( IEncryption.class ) )
    {
      // Disabled plugins are skipped, so they may share an identifier with an enabled one.
      if( def.isEnabled() )
      {
        IEncryption plugin = (IEncryption) def.getInternalPlugin();
        // put returns the definition already stored for the identifier; for example, if plugins P1
        // and P2 both report X, the second put returns P1 and the error names X, P2 and P1.
        PluginDef prev = _pluginDefByEncryptionId.put( plugin.getEncryptionIdentifier(), def );
        if( prev != null )
        {
          throw new GWConfigurationException( PLDisplayKeys.Java_Encryption_ConfigError_DuplicateEncryptionId.localize(
              plugin.getEncryptionIdentifier(), def.getName(), prev.getName() ) );
        }
      }
    }
  }

  @Override
  public void stop()
      throws Exception
  {
    clear();
  }

  private void clear()
  {
    _pluginDefByEncryptionId.clear();
  }
}
