package gw.plugin.upgrade;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Gives the current major, minor, platform and extensions versions as ints; update sets a named
 * entry to a value and returns an int.
 */
@PublishInGosu
public interface IUpgradeContext
{
  /**
   * Provides the current major version.
   */
  @Scriptable
  int getCurrentMajorVersion();

  /**
   * Provides the current minor version.
   */
  @Scriptable
  int getCurrentMinorVersion();

  /**
   * Provides the current platform version.
   */
  @Scriptable
  int getCurrentPlatformVersion();

  /**
   * Provides the current extensions version.
   */
  @Scriptable
  int getCurrentExtensionsVersion();

  /**
   * Updates the entry with the given name to the given value.
   */
  @Scriptable
  int update( String name, String value );
}
