package com.elnovio.modules.key;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.util.Map;

/**
 * A configuration directory seen through all modules, like {@link VDirKey}, whose path differs in
 * some modules: those modules use the path mapped to their name instead of the default one.
 */
public class VDirMap extends VDirKey {

  private final Map<String, String> _pathsByModule;

  public VDirMap(String name, String path, boolean required, boolean locked, String description, Map<String, String> pathsByModule) {
    super(name, path, required, locked, description);
    _pathsByModule = pathsByModule;
  }

  @Override
  protected Map<String, File> buildRoots() {
    IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    Map<String, File> roots = super.buildRoots();
    for (Map.Entry<String, File> entry : roots.entrySet()) {
      String modulePath = entry.getKey() == null ? null : _pathsByModule.get(entry.getKey());
      if (modulePath != null) {
        entry.setValue(new File(access.getModuleRoot(entry.getKey()), modulePath));
      }
    }
    return roots;
  }
}
