package gw.api.util;

import com.elnovio.modules.ConfigFileAccess;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.File;
import java.util.List;

/**
 * Each call fetches the API access from ConfigFileAccess.INSTANCE again, so nothing is cached here
 * and results follow whatever that instance holds at call time.
 */
@PublishInGosu
public class ConfigAccess {

  @Scriptable(ScriptabilityModifier.ALL)
  public static File getConfigFile(String relativePath) {
    return ConfigFileAccess.INSTANCE.get().getAPIAccess().getConfigFile(relativePath);
  }
  @Scriptable(ScriptabilityModifier.ALL)
  public static List<File> getConfigFiles(String relativePath) {
    return ConfigFileAccess.INSTANCE.get().getAPIAccess().getConfigFiles(relativePath);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static File getModuleRoot(String moduleName) {
    return ConfigFileAccess.INSTANCE.get().getAPIAccess().getModuleRoot(moduleName);
  }
}
