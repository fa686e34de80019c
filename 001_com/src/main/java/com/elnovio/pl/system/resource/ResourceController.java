/*
 * Base for controllers built around a virtual resource directory. Subclasses supply
 * getResourceRootDir, and the shared methods map files and module names to root directories,
 * fingerprint resource trees, and tell the type system and registered listeners when a resource is
 * created, updated or deleted. Each controller registers itself at construction in a static map
 * keyed by its concrete class, so a later instance of the same class replaces the earlier one. A
 * static flag suppresses all three events for every controller at once.
 */
package com.elnovio.pl.system.resource;

import com.elnovio.commons.util.FingerPrintUtil;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.scm.IScmAdapter;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.fingerprint.FP64;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ResourceController {

  private static boolean g_bSuppressEvents;
  /**
   * The map is created only when the first controller is constructed, so getAllResourceControllers
   * requires at least one controller to exist.
   */
  private static Map<Class<? extends ResourceController>, ResourceController> g_allResourceControllers;

  /**
   * Listeners are notified in registration order; addResourceListener rejects one that is already
   * equal to a registered listener.
   */
  protected List<IResourceListener> _resourceListeners = new ArrayList<IResourceListener>();

  public ResourceController() {
    // Registration happens in the base constructor, before subclass field initialisers run.
    addResourceController(this);
  }

  private static void addResourceController(ResourceController resourceController) {
    if (g_allResourceControllers == null) {
      g_allResourceControllers = new HashMap<Class<? extends ResourceController>, ResourceController>();
    }
    g_allResourceControllers.put(resourceController.getClass(), resourceController);
  }

  public static Collection<ResourceController> getAllResourceControllers() {
    // Returns a copy, so callers can iterate while other controllers register.
    return new ArrayList<ResourceController>(g_allResourceControllers.values());
  }

  public static boolean isSuppressEvents() {
    return g_bSuppressEvents;
  }

  public static void setSuppressEvents(boolean bSuppressEvents) {
    g_bSuppressEvents  = bSuppressEvents;
  }

  public boolean isFileInModule( File file, String module ) {
    // True when the module's root equals the root that holds the file; a null module uses the
    // single existing root.
    return getRootDirForModule(module).equals(getRootDirForFile(file));
  }

  public File getRootDirForFile(File file) {
    VirtualDirectory root = getResourceRootDir();
    return root.getRootDirForFile(file);
  }

  public abstract VirtualDirectory getResourceRootDir();

    public MultiDirectory getFileSource() {
        VirtualDirectory vdir = getResourceRootDir();

        // Subclasses without a virtual directory must override this rather than return null.
        if (vdir == null) {
            throw new IllegalStateException( this.getClass().getName() + " returned null from getResourceRootDir(). It should override getFileSource() if it does not have a vdir" );
        }

        return new MultiDirectory( vdir );
    }

  /**
   * Invoked when files are changed externally. Does nothing by default.
   */
  public void notifyOfExternallyChangedFiles(Map<FileChangeType, Set<String>> changes, Map<String, Set<String>> qualifiedFileNameToQualifiedTypeName) {
  }

  public List<File> getResourceRootDirs() {
    VirtualDirectory root = getResourceRootDir();
    return root.resolveFiles();
  }

  public File getRootDirForModule(String module) {
    VirtualDirectory root = getResourceRootDir();
    // Example: one existing root is returned for a null module, while zero or two existing roots
    // throw.
    if (module == null) {
      // without a module the single existing resource root is the only unambiguous answer
      if (root.resolveFilesThatExist().size() == 1) {
          return (File) root.resolveFilesThatExist().get(0);
      } else {
        throw new IllegalArgumentException("Cannot get the root dir for a null module when there's more than one resource root");
      }
    } else {
      return root.getDirForModule(module);
    }
  }

  public static IScmAdapter getScmAdapter() {
     // The adapter is looked up on each call, so later callers see a change in configuration.
     return PLDependencies.getScmConfig().getSCMAdapter();
  }

  public static FP64 getFingerPrint(VDirKey[] resources) {
    List<File> files = new ArrayList<File>();

    for( VDirKey key : resources ) {
      files.addAll( key.getDir().resolveFilesThatExist() );
    }

    // Files the adapter reports as SCM files are left out, so SCM metadata does not change the
    // fingerprint; only directories that exist contribute files.
    return FingerPrintUtil.getFingerPrint( files, new FileFilter() {
      public boolean accept( File pathname ) {
        return !getScmAdapter().isScmFile(pathname);
      }
    } );
  }

  public void addResourceListener( IResourceListener l ) {
    if ( !_resourceListeners.contains( l ) ) {
      _resourceListeners.add( l );
    }
  }

  public void removeResourceListener( IResourceListener l ) {
    _resourceListeners.remove( l );
  }

  protected void fireResourceUpdatedEvent( String strTypeName, boolean bExternal, Object auxData ) {
    // While events are suppressed, neither the type system nor the listeners are told.
    if (isSuppressEvents()) {
      return;
    }
    IType type = null;
    // A failed lookup is swallowed, so listeners still get the event for names the type system
    // cannot resolve.
    try {
      type = TypeSystem.getByFullName(strTypeName);
    } catch (Exception e) {
      // unknown type: nothing to refresh
    }
    if (type != null) {
      TypeSystem.notifyOfTypeRefresh(type);
    }
    for( IResourceListener listener :_resourceListeners ) {
      listener.updated( strTypeName, bExternal, auxData );
    }
  }

  protected void fireResourceCreatedEvent( String strTypeName, boolean bExternal, Object auxData ) {
    if (isSuppressEvents()) {
      return;
    }
    // Unlike the update event, creation and deletion notify the type system by name without
    // resolving a type first.
    TypeSystem.notifyOfTypeCreation(strTypeName);
    for( IResourceListener listener :_resourceListeners ) {
      listener.created( strTypeName, bExternal, auxData );
    }
  }

  protected void fireResourceDeletedEvent( String strTypeName, boolean bExternal, Object auxData ) {
    if (isSuppressEvents()) {
      return;
    }
    TypeSystem.notifyOfTypeDeletion(strTypeName);
    for( IResourceListener listener :_resourceListeners ) {
      listener.deleted( strTypeName, bExternal, auxData );
    }
  }

}
