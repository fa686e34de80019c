/*
 * Defines how code reaches per-module configuration: implementations list module names in order,
 * give each module's root directory and name the module a file belongs to. The nested CFAUtil
 * helpers build on these, fetching the current implementation from ConfigFileAccess.INSTANCE on
 * each call and walking modules in the order getAllModuleNames returns, so that order decides
 * which module wins.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.path.ResourceLocatorFinder;

import gw.config.CommonServices;
import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IModule;
import gw.pl.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Abstracts accessing config files of different modules. An instance is
 * obtained through <code>{@link ConfigFileAccess}</code>.
 */
public interface IConfigFileAccess {
  List<String> getAllModuleNames();
  File getModuleRoot(String module);
  String getModuleForFile(File file);

  /**
   * The root directory of the web application the server serves.
   */
  default File getLocalServletRoot() {
    return ResourceLocatorFinder.get().getServletContextRoot();
  }

  default File getFile(SingleFileKey key) {
    return key.getFile();
  }

  /**
   * Interface fields are implicitly public static final, so this is one shared helper instance.
   */
  CFAUtil util = new CFAUtil();

  class CFAUtil {
    /**
     * Returns the first module, in listed order, whose name ends with configuration, or null when
     * none does.
     */
    public String getCustomerModule() {
      IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();

      for( String module : access.getAllModuleNames() ) {
        if( module.endsWith("configuration") ) {
          return module;
        }
      }
      return null;
    }

    public boolean isInConfigDir(IFile file) {
      IModule module = TypeSystem.getExecutionEnvironment().getModule( file );
      if( module == null ) {
        // file is not in any module
        return false;
      }
      File moduleRoot = ConfigFileAccess.INSTANCE.get().getModuleRoot(module.getName());
      // A file counts only if it lies under the config directory of the module that owns it.
      IDirectory config = CommonServices.getFileSystem().getIDirectory( new File(moduleRoot, "config") );
      return file.isDescendantOf( config );
    }

    public IFile getFileInTopNonCopyOnEditModule( File file, boolean acceptDeletedFile ) {
      IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();

      // Look up the file's module-relative path in each module, in module order
      String moduleForFile = access.getModuleForFile(file);
      if (moduleForFile != null) {
        File moduleRoot = access.getModuleRoot(moduleForFile);

        String absPath = file.getPath();
        if( absPath.startsWith(moduleRoot.getPath())) {
          // For module root /app/base and file /app/base/config/x.xml the relative path is
          // /config/x.xml, which is then appended to each module root in turn.
          String relPath = absPath.substring(moduleRoot.getPath().length());
          for( String moduleName : access.getAllModuleNames() ) {
            File fileInModule = new File(access.getModuleRoot(moduleName).getPath() + relPath);
            // && binds tighter than ||, so a missing file matches only when it is the very path
            // passed in and acceptDeletedFile is true.
            if( fileInModule.exists() || acceptDeletedFile && file.equals(fileInModule) ) {
              return CommonServices.getFileSystem().getIFile(fileInModule);
            }
          }
        }
      }
      return null;
    }
    
    public boolean isFileInModule( File file, String moduleName )
    {
      File root = ConfigFileAccess.INSTANCE.get().getModuleRoot( moduleName );
      return file != null && root != null && FileUtil.fileUnderParent( root, file ) != null;
    }

    public File findFirstFile(String relativePath) {
      IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
      for( String moduleName : access.getAllModuleNames() ) {
        File root = access.getModuleRoot( moduleName );
        // Modules with no root are skipped; the first existing match wins, and the method returns
        // null when no module has the file.
        if( root != null ) {
          File file = new File(root, relativePath);
          if( file.exists() ) {
            return file;
          }
        }
      }
      return null;
    }
  }
}
