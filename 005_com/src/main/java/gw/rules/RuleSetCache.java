/*
 * Finds the ordered child rule classes for a rule-tree node type and caches them per type. A
 * lookup goes through a type-system-aware cache whose miss handler only creates an empty entry.
 * The entry builds its list under the type system lock on first use, and again whenever the type
 * system refresh checksum has moved. The list comes from an order file beside the node type: each
 * non-blank line names a class in the sibling "_dir" package. Classes from another module, or
 * classes annotated RuleDisabled, are left out. Any type system refresh clears the whole cache and
 * evicts the "rules" class loader.
 */
package gw.rules;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;

import gw.config.CommonServices;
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

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RuleSetCache implements IRuleTreeExpander {
  private static String ORDER_FILE_NAME = "order.txt";
  private static String RULE_DIR_SUFFIX = "_dir";
  /**
   * Shared instance returned by getInstance, created when the class loads.
   */
  private static RuleSetCache _instance = new RuleSetCache();

  /**
   * The miss handler does no real work, so the cost of reading the order file falls on the first
   * getChildTypes call for each type.
   */
  private final TypeSystemAwareCache<IType, RuleSetCacheEntry> _rulesByType = new TypeSystemAwareCache<IType, RuleSetCacheEntry>("RuleSetCache", 1000,
      new Cache.MissHandler<IType, RuleSetCacheEntry>() {
        public RuleSetCacheEntry load(IType nodeType) {
          return new RuleSetCacheEntry(nodeType);
        }
      });

  public static RuleSetCache getInstance()
  {
    return _instance;
  }

  @Deprecated
  public void clear()
  {
    _rulesByType.clear();
  }

  @Override
  public List<IGosuClass> getRulesForType(final IType nodeType)
  {
    return _rulesByType.get(nodeType).getChildTypes();
  }

  private static class RuleSetCacheEntry {
    /**
     * The checksum starts at 0, so a new entry may look fresh if the type system checksum is also
     * 0; the null check on _childTypes in getChildTypes covers that case.
     */
    private int _refreshChecksum;
    private IType _nodeType;
    private List<IGosuClass> _childTypes;

    RuleSetCacheEntry(IType nodeType) {
      _nodeType = nodeType;
    }

    boolean isStale() {
      return _refreshChecksum != TypeSystem.getRefreshChecksum();
    }

    List<IGosuClass> getChildTypes() {
      // Checked once without the lock and again under TypeSystem.lock, so concurrent callers build
      // the list only once; the checksum is recorded only after the list is built, so a failed
      // build leaves the entry due for another try.
      if (isStale() || _childTypes == null) {
        TypeSystem.lock();
        try {
          if (isStale() || _childTypes == null) {
            _childTypes = assembleRulesForType(_nodeType);
            _refreshChecksum = TypeSystem.getRefreshChecksum();
          }
        }
        catch (IOException e) {
          throw new RuntimeException("Cannot assemble rules for type " + _nodeType, e);
        }
        catch (URISyntaxException e) {
          throw new RuntimeException("Cannot assemble rules for type " + _nodeType, e);
        }
        finally {
          TypeSystem.unlock();
        }
      }
      return _childTypes;
    }
  }

  private static List<IGosuClass> assembleRulesForType(final IType nodeType) throws URISyntaxException, IOException {
    final IType ruleDisabledAnnotation = TypeSystem.get(RuleDisabled.class, TypeSystem.getGlobalModule());
    final ArrayList<IGosuClass> childTypes = new ArrayList<IGosuClass>();
    // The node type must be a Gosu class, or this cast throws.
    final String moduleOfRootNode = getModuleForType((IGosuClass) nodeType);
    IFile orderFile = null;
    URL orderUrl = getOrderFile(nodeType);
    if (orderUrl != null) {
      orderFile = CommonServices.getFileSystem().getIFile(orderUrl.toURI().toURL());
    }
    // With no order file, or no module for the node type, the result is an empty list.
    if (orderFile != null && moduleOfRootNode != null) {
      FileUtil.readLines(orderFile, new LineBlock() {
        public boolean run(String subType) {
          if (subType != null && subType.length() != 0) {
            // For example, node type "a.b.Root" and line "Check" resolve to "a.b.Root_dir.Check";
            // lines are added in file order, so the list keeps the order of order.txt.
            final IGosuClass type = (IGosuClass) TypeSystem.getByFullName(nodeType.getName() + RULE_DIR_SUFFIX + "." + subType);
            final String module = getModuleForType(type);
            // Calling equals on the root's module means a child whose module is null is simply
            // skipped.
            if (moduleOfRootNode.equals(module)) {
              if (!type.getTypeInfo().hasAnnotation(ruleDisabledAnnotation)) {
                childTypes.add(type);
              }
            }
          }
          return true;
        }
      });
    }
    return childTypes;
  }

  /**
   * With only one configured module, every type belongs to it; otherwise the module is read from a
   * build-output path, a plain file, or the jar holding the file, else null.
   */
  private static String getModuleForType(IGosuClass type) {
    IConfigFileAccess cfa = ConfigFileAccess.INSTANCE.get();
    List<String> allModuleNames = cfa.getAllModuleNames();
    if (allModuleNames.size() == 1) {
      return allModuleNames.get(0);
    }
    String path = type.getSourceFileHandle().getFilePath();
    int targetIndex = path.indexOf("target" + File.separator + "classes");
    if (targetIndex >= 0) {
      // With "/" as separator, "/w/mod1/target/classes/a/B.gs" gives targetIndex 8, and the slash
      // search from index 6 finds index 2, so substring(3, 7) is "mod1".
      return path.substring(path.lastIndexOf(File.separator, targetIndex - 2) + 1, targetIndex - 1);
    }

    IFile file = type.getSourceFileHandle().getFile();
    if (file.isJavaFile()) {
      return cfa.getModuleForFile(file.toJavaFile());
    }
    else if (file.isInJar()) {
      IResource current = file;
      // Climbs from the entry inside the jar to the first parent that is a plain file, which is
      // the jar itself.
      while (current.getParent().isJavaFile() == false) {
        current = current.getParent();
      }
      return cfa.getModuleForFile(current.getParent().toJavaFile());
    }
    return null;
  }

  private static URL getOrderFile(IType parentType) {
    // For example, "a.b.Root" becomes "a/b/Root_dir/order.txt", looked up through the type's own
    // loader.
    return parentType.getTypeLoader().getResource(parentType.getName().replace(".", "/") + RULE_DIR_SUFFIX + "/" + ORDER_FILE_NAME);
  }


  private class TypeSystemAwareCache<K,V> extends Cache<K, V>
  {
    /**
     * The listener is registered only as a weak reference, so this field keeps it alive for as
     * long as the cache lives.
     */
    private final AbstractTypeSystemListener _cacheClearer = new CacheClearer(this);

    public TypeSystemAwareCache( String name, int size, Cache.MissHandler<K, V> kvMissHandler )
    {
      super( name, size, kvMissHandler );
      TypeSystem.addTypeLoaderListenerAsWeakRef( _cacheClearer );
    }

   private class CacheClearer extends AbstractTypeSystemListener
   {
     TypeSystemAwareCache _cache;

     private CacheClearer( TypeSystemAwareCache cache )
     {
       _cache = cache;
     }

     public void refreshed()
     {
       // Full and per-type refreshes both clear every entry, not just the refreshed types.
       _cache.clear();
       GosuClassLoader.instance().evictLoader("rules");
     }

     public void refreshedTypes( RefreshRequest request )
     {
       _cache.clear();
       GosuClassLoader.instance().evictLoader("rules");
     }
   }
  }
}
