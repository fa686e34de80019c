/*
 * Startup routines that warm the type system. One resolves each Gosu class by name and asks for
 * its supertype, which forces header compilation. The other resolves the PCF types for each
 * top-level ID and its non-entry-point files under the PCF code package. Each type that fails is
 * logged as a warning and skipped, so one bad type does not stop the rest.
 */
package gw.api.startup;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.loader.CompiledPCFFile;
import com.elnovio.pl.web.config.loader.CompiledPCFMap;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;

import java.util.List;

public class PreloadActions {

  public static void headerCompileAllGosuClasses() {
    for (CharSequence name : ((GosuClassTypeLoader) TypeSystem.getTypeLoader(GosuClassTypeLoader.class)).getAllTypeNames()) {
      try {
        IGosuClass type = (IGosuClass) TypeSystem.getByFullName(name.toString());
        // The result is discarded; the call is made only for its compile side effect.
        type.getSupertype();
      } catch (Exception e) {
        PLLoggerCategory.SERVER_PRELOAD.warn("Error when attempting to header compile type " + name, e);
      }
    }
  }

  public static void loadAllPCFTypes() {
    CompiledPCFMap pcfNodeMap = PLDependencies.getPCFService().getCompiledPCFMap();
    for (String id : pcfNodeMap.getTopLevelIDs()) {
      // When an ID has no non-entry-point files, the inner loop does not run and the top-level
      // type for that ID is never resolved.
      List<CompiledPCFFile> nodes = pcfNodeMap.getNonEntryPointsById(id);
      for (CompiledPCFFile node : nodes) {
        try {
          String packageName = PLDependencies.getPCFService().getCodePackage();
          //noinspection ResultOfMethodCallIgnored
          TypeSystem.getByFullName(packageName + '.' + node.getFullId()).isValid();
          //noinspection ResultOfMethodCallIgnored
          TypeSystem.getByFullName(packageName + '.' + id).isValid();
        } catch (Exception e) {
          // The log names the top-level ID even when the failure came from the node's own type.
          PLLoggerCategory.SERVER_PRELOAD.warn("Error when attempting to preload PCF type " + id, e);
        }
      }
    }
  }

}
