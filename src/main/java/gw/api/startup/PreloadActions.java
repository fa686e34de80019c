package gw.api.startup;

import com.elnovio.pl.rest.dispatch.handler.PathTreeFactory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.loader.CompiledPCFFile;
import com.elnovio.pl.web.config.loader.CompiledPCFMap;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;

import java.util.List;

/**
 * Contains actions that can be executed during server startup to front-load
 * processing (eg. compilation, pcf loading) to the startup process.
 */
public class PreloadActions {

  /**
   * Attempts to header load all Gosu classes.
   */
  public static void headerCompileAllGosuClasses() {
    // Each type has its own try, so one failing type is logged and the remaining types still load.
    for( CharSequence typeName : TypeSystem.getTypeLoader( GosuClassTypeLoader.class ).getAllTypeNames()) {
      String name = typeName.toString();
      try {
        IGosuClass type = (IGosuClass)TypeSystem.getByFullName( name );
        // Preload hierarchy
        type.getSupertype();
      } catch( Exception e ) {
        PLLoggerCategory.SERVER_PRELOAD.warn( "Error when attempting to header compile type " + name, e );
      }
    }
  }

  /**
   * Iterates through all PCF types and tries:
   * <pre>
   * 1. Loading the page at it's full ID
   * 2. Loading the page at its top level ID
   * </pre>
   */
  public static void loadAllPCFTypes() {
    CompiledPCFMap pcfNodeMap = PLDependencies.getPCFService().getCompiledPCFMap();
    for( String id : pcfNodeMap.getTopLevelIDs() ) {
      // Only non-entry-point files are preloaded; an id that has none loads nothing.
      List<CompiledPCFFile> nodes = pcfNodeMap.getNonEntryPointsById( id );
      for( CompiledPCFFile node : nodes ) {
        try {
          // Fetched once per file and used as the prefix of both type names, joined with a dot.
          String packageName = PLDependencies.getPCFService().getCodePackage();
          //Load the page at it's full Id
          TypeSystem.getByFullName( packageName + '.' + node.getFullId() ).isValid();
          //Load the top level page
          TypeSystem.getByFullName( packageName + '.' + id ).isValid();
        } catch( Exception e ) {
          // A failure on the full-id lookup also skips the top-level lookup for that file; the log
          // names the top-level id only.
          PLLoggerCategory.SERVER_PRELOAD.warn( "Error when attempting to preload PCF type " + id, e );
        }
      }
    }
  }

  /**
   * Force the REST API definitions to load at application startup.
   */
  public static void loadRestAPIDefintions() {
    PathTreeFactory.PathHandlerPathTreeSupplier restPathTreeSupplier = PLDependencies.getRestPathTreeSupplier();
    // A null supplier means there is no REST tree to load, and startup continues.
    if ( restPathTreeSupplier != null ) {
      restPathTreeSupplier.getTree();
    }
  }
}
