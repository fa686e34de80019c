package gw.api.util;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each call fetches the config file access from ConfigFileAccess.INSTANCE again, so nothing is
 * cached here and results follow whatever that instance holds at call time. Paths are relative to
 * the config directory of a module, and modules are searched in module-path order.
 */
@PublishInGosu
public class ConfigAccess {

  private static final String CONFIG_DIR = "config";

  @Scriptable(ScriptabilityModifier.ALL)
  public static File getConfigFile(String relativePath) {
    return IConfigFileAccess.util.findFirstFile(new File(CONFIG_DIR, relativePath).getPath());
  }
  @Scriptable(ScriptabilityModifier.ALL)
  public static List<File> getConfigFiles(String relativePath) {
    IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    List<File> files = new ArrayList<File>();
    for (String moduleName : access.getAllModuleNames()) {
      File root = access.getModuleRoot(moduleName);
      if (root != null) {
        File file = new File(new File(root, CONFIG_DIR), relativePath);
        if (file.exists()) {
          files.add(file);
        }
      }
    }
    return files;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static File getModuleRoot(String moduleName) {
    return ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName);
  }
}
