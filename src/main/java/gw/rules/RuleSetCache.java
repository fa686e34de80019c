/*
 * Finds the ordered child rule classes of a rule-tree node type, and is the default
 * IRuleTreeExpander that RuleSetBase hands to RuleIterator. The children are listed one per line
 * in an order file beside the node type; each line names a class in the node's "_dir" package. A
 * class is kept only when it is in the node's module and lacks the RuleDisabled annotation. Lists
 * are cached per type in a singleton, wiped on type-system refresh, and an entry also rebuilds
 * itself when the refresh checksum moves.
 */
package gw.rules;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;

import gw.fs.IFile;
import gw.fs.IResource;
import gw.internal.gosu.compiler.GosuClassLoader;
import gw.lang.reflect.AbstractTypeSystemListener;
import gw.lang.reflect.IType;
import gw.lang.reflect.RefreshRequest;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.pl.io.LineBlock;
import gw.pl.util.FileUtil;
import gw.util.concurrent.Cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RuleSetCache implements IRuleTreeExpander {

  /**
   * For node type a.b.Root, the order file is a/b/Root_dir/order.txt and its line X names
   * a.b.Root_dir.X.
   */
  private static String ORDER_FILE_NAME = "order.txt";
  private static String RULE_DIR_SUFFIX = "_dir";

  private static RuleSetCache _instance = new RuleSetCache();
  /**
   * Up to 1000 types; a miss only creates an empty entry, and its list is built on first use.
   */
  private final TypeSystemAwareCache<IType, RuleSetCacheEntry> _rulesByType = new TypeSystemAwareCache<IType, RuleSetCacheEntry>("RuleSetCache", 1000, RuleSetCacheEntry::new);

  public static RuleSetCache getInstance() {
    return _instance;
  }

  @Deprecated
  /*
   * Clear contents of the cache. Note that this is automatically called if a refresh occurs.
   */
  public void clear() {
    _rulesByType.clear();
  }

  /**
   * Returns an empty list when the type has no order file or its module cannot be found.
   */
  public List<IGosuClass> getRulesForType(IType nodeType) {
    return _rulesByType.get(nodeType).getChildTypes();
  }

  private class TypeSystemAwareCache<K, V> extends Cache<K, V> {
    /**
     * Held in a field because the type system keeps only a weak reference, so the listener lives
     * as long as this cache.
     */
    private final AbstractTypeSystemListener _cacheClearer;

    public TypeSystemAwareCache(String name, int size, MissHandler<K, V> kvMissHandler) {
      super(name, size, kvMissHandler);
      _cacheClearer = new CacheClearer(this);
      TypeSystem.addTypeLoaderListenerAsWeakRef(_cacheClearer);
    }

    private class CacheClearer extends AbstractTypeSystemListener {
      TypeSystemAwareCache _cache;

      private CacheClearer(TypeSystemAwareCache cache) {
        _cache = cache;
      }

      /**
       * Both refresh callbacks empty the cache and evict the "rules" loader, so the rule classes
       * are loaded again.
       */
      public void refreshed() {
        _cache.clear();
        GosuClassLoader.instance().evictLoader("rules");
      }

      @Override
      public void refreshedTypes(final RefreshRequest request) {
        _cache.clear();
        GosuClassLoader.instance().evictLoader("rules");
      }
    }
  }

  private static class RuleSetCacheEntry {
    private int _refreshChecksum;
    private IType _nodeType;
    private List<IGosuClass> _childTypes;

    RuleSetCacheEntry(IType nodeType) {
      _nodeType = nodeType;
    }

    /**
     * An entry is stale once the type system has refreshed since the entry was built.
     */
    boolean isStale() {
      return _refreshChecksum != TypeSystem.getRefreshChecksum();
    }

    List<IGosuClass> getChildTypes() {
      if (isStale() || _childTypes == null) {
        TypeSystem.lock();
        try {
          // Checked again under the type-system lock, so only one thread rebuilds an entry after a
          // refresh.
          if (isStale() || _childTypes == null) {
            _childTypes = assembleRulesForType(_nodeType);
            _refreshChecksum = TypeSystem.getRefreshChecksum();
          }
        } catch (IOException ex) {
          throw new RuntimeException("Cannot assemble rules for type " + _nodeType, ex);
        } catch (URISyntaxException ex) {
          throw new RuntimeException("Cannot assemble rules for type " + _nodeType, ex);
        } finally {
          TypeSystem.unlock();
        }
      }
      return _childTypes;
    }
  }

  /**
   * The list keeps the order file's line order; blank lines and classes from other modules are
   * skipped, and because the block always returns true, every line is read.
   */
  private static List<IGosuClass> assembleRulesForType(final IType nodeType) throws URISyntaxException, IOException {
    final IType ruleDisabledAnnotation = TypeSystem.get(RuleDisabled.class, TypeSystem.getGlobalModule());
    final ArrayList<IGosuClass> childTypes = new ArrayList<IGosuClass>();
    final String moduleOfRootNode = getModuleForType((IGosuClass) nodeType);

    // Read through the URL, so an order file inside a jar is read as well as one on disk.
    final URL orderFile = getOrderFile(nodeType);

    if ((orderFile != null) && (moduleOfRootNode != null)) {
      LineBlock block = new LineBlock() {
        @Override
        public boolean run(String subType) {
          if (subType != null && subType.length() != 0) {
            final IGosuClass type = (IGosuClass) TypeSystem.getByFullName(nodeType.getName() + RULE_DIR_SUFFIX + "." + subType);
            final String module = getModuleForType(type);
            if (moduleOfRootNode.equals(module)) {
              if (!type.getTypeInfo().hasAnnotation(ruleDisabledAnnotation)) {
                childTypes.add(type);
              }
            }
          }
          return true;
        }
      };
      try (BufferedReader reader = new BufferedReader(FileUtil.getFileReader(orderFile))) {
        for (String line = reader.readLine(); line != null && block.run(line); line = reader.readLine()) {
        }
      }
    }

    return childTypes;
  }

  /**
   * With one module, every type belongs to it; otherwise the module comes from the build path,
   * from the file on disk, or from the jar that holds the file, and is null when none applies.
   */
  private static String getModuleForType(IGosuClass type) {
    IConfigFileAccess cfa = ConfigFileAccess.INSTANCE.get();
    List<String> allModuleNames = cfa.getAllModuleNames();
    if (allModuleNames.size() == 1) {
      return allModuleNames.get(0);
    } else {
      String path = type.getSourceFileHandle().getFilePath();
      int index = path.indexOf("target" + File.separator + "classes");
      if (index >= 0) {
        // Example, with "/" as the separator: "/w/claims/target/classes/x.gs" gives the directory
        // just before target, "claims".
        return path.substring(path.lastIndexOf(File.separator, index -2) + 1, index - 1);
      } else {
        IFile file = type.getSourceFileHandle().getFile();
        if (file.isJavaFile()) {
          File javaFile = file.toJavaFile();
          return cfa.getModuleForFile(javaFile);
        }
        if (file.isInJar()) {
          IResource resource = file;
          // Climbs from the entry inside the jar to the first ancestor whose parent is a real
          // file, which is the jar itself, and maps that file to a module.
          while (!resource.getParent().isJavaFile()) {
            resource = resource.getParent();
          }
          File javaFile = resource.getParent().toJavaFile();
          return cfa.getModuleForFile(javaFile);
        }
      }
    }
    return null;
  }

  /**
   * Looked up through the type loader as a resource, so the file may sit on disk or in a jar; a
   * null result means the node has no children.
   */
  private static URL getOrderFile(IType parentType) {
    return parentType.getTypeLoader().getResource(parentType.getName().replace(".", "/") + RULE_DIR_SUFFIX + "/" + ORDER_FILE_NAME);
  }

}
