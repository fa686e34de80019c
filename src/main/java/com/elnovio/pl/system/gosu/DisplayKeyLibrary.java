/*
 * Looks up localized display strings by key through the registered Languages, optionally with
 * format arguments. A null key yields an empty string without consulting Languages, and other keys
 * are resolved on each call.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.Languages;

public class DisplayKeyLibrary
{
  private static DisplayKeyLibrary g_instance = null;

  private DisplayKeyLibrary()
  {
  }

  /**
   * Lazily creates the single instance on first use.
   */
  public static DisplayKeyLibrary instance()
  {
    if (g_instance == null)
    {
      g_instance = new DisplayKeyLibrary();
    }
    return g_instance;
  }

  public String getDisplayKeyValue(String key)
  {
    if (key == null)
      return "";
    Languages locales = PLDependencies.getLanguages();
    return locales.getProperty(key);
  }

  public String getDisplayKeyValue(String key, Object[] args)
  {
    if (key == null)
      return "";
    Languages locales = PLDependencies.getLanguages();
    return locales.getProperty(key, args);
  }

}
