/*
 * Answers the Gosu type system's classpath override questions by delegating the file-to-module
 * lookup and the override decision to the shared ConfigFileAccess instance.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.modules.ConfigFileAccess;

import gw.lang.reflect.module.IClasspathOverrideConfig;

import java.io.File;

class ClasspathOverrideConfig implements IClasspathOverrideConfig
{

  public String getContextToken(File path)
  {
    return ConfigFileAccess.INSTANCE.get().getModuleForFile(path);
  }

  public boolean shouldOverride(String possibleOverride, String contextToOverride)
  {
    return ConfigFileAccess.INSTANCE.get().doesModuleOverride(possibleOverride, contextToOverride);
  }
}
