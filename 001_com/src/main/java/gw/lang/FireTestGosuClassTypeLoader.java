/*
 * Loads Gosu classes from the test resource files given to init through one shared loader, and
 * caches each loaded class under a case-insensitive name. getType runs under the type system lock
 * and gives each freshly loaded class the delegate managed context when one is found. While a fire
 * test is running, getType caches a raw form of classes whose supertype is not TestBase and hands
 * those out as type references. refresh keeps the cache during a fire test, but forceRefresh
 * always clears it.
 */
package gw.lang;

import gw.lang.parser.IManagedContext;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeRef;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IFileSystemGosuClassRepository;
import gw.lang.reflect.gs.IGosuClass;
import gw.util.CaseInsensitiveHashMap;
import gw.util.GosuObjectUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FireTestGosuClassTypeLoader extends GosuClassTypeLoader {

  private static FireTestGosuClassTypeLoader INSTANCE = null;
  private static IManagedContext _delegateManagedContext = null;

  private Map<String, IGosuClass> _cache = new CaseInsensitiveHashMap<String, IGosuClass>();
  private static boolean _runningFireTest = false;
  private static List<File> FILES = null;

  /**
   * The loader is created on the first call, and FILES is read only then, so init must set the
   * files before any other caller reaches this method; file lists passed in later do not change
   * the existing repository.
   */
  public static FireTestGosuClassTypeLoader instance() {
    if (INSTANCE == null) {
      IFileSystemGosuClassRepository repository =
          GosuShop.createFileSystemGosuClassRepository
              (new File[0], ALL_NON_TEMPLATE_EXTS, false);
      repository.addTestResources(FILES);
      INSTANCE = new FireTestGosuClassTypeLoader(repository);
    }
    return INSTANCE;
  }

  protected FireTestGosuClassTypeLoader(IFileSystemGosuClassRepository repository) {
    super(repository);
  }

  //lock TypeSystem only
  @Override
  public final IGosuClass getType(String strFullyQualifiedName) {
    TypeSystem.lock();
    try {
      IGosuClass gsClass = _cache.get(strFullyQualifiedName);
      // A cached entry is reloaded when it is missing or when it is a type reference that reports
      // it should be reloaded.
      if (gsClass == null || (gsClass instanceof ITypeRef && ((ITypeRef) gsClass)._shouldReload())) {
        gsClass = super.getType(strFullyQualifiedName);
        if (gsClass != null) {
          if (getDelegateManagedContext() != null) {
            IManagedContext context = gsClass.getManagedContext();
            // The context is replaced only when it differs from the delegate, so a class that
            // already carries it is left alone.
            if (!GosuObjectUtil.equals(context, getDelegateManagedContext())) {
              gsClass.setManagedContext(getDelegateManagedContext());
            }
          }
          if (shouldCacheRawType(gsClass)) {
            try {
              // The raw form is whatever the public dontEverCallThis method returns when called
              // reflectively on the loaded class; any reflective failure is rethrown unchecked.
              Method m = gsClass.getClass().getMethod("dontEverCallThis");
              _cache.put(strFullyQualifiedName, (IGosuClass) m.invoke(gsClass));
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
          } else {
            _cache.put(strFullyQualifiedName, gsClass);
          }
        }
        // On a fresh load the caller gets the class from the superclass, even when the raw form
        // was cached instead.
        return gsClass;
      } else if (!shouldCacheRawType(gsClass)) {
        return gsClass;
      } else {
        return (IGosuClass) TypeSystem.getOrCreateTypeReference(gsClass);
      }
    } finally {
      TypeSystem.unlock();
    }
  }

  private boolean shouldCacheRawType(IGosuClass clazz) {
    IType supertype = clazz.getSupertype();
    // This returns false whenever no fire test is running, and also for a class with no supertype
    // or whose supertype is exactly TestBase.
    return isRunningFireTest() &&
           supertype != null && !supertype.equals(TypeSystem.getByFullName("gw.testharness.TestBase"));
  }

  @Override
  public Collection<? extends CharSequence> getAllIdeLoadableTypeNames(boolean inInternalMode) {
    if (inInternalMode) {
      return super.getAllIdeLoadableTypeNames(inInternalMode);
    }
    // Outside internal mode, the IDE is offered no type names from this loader.
    return Collections.emptyList();
  }

  @Override
  public final void refresh(boolean clearCachedTypes) {
    super.refresh(clearCachedTypes);
    if (!_runningFireTest) {
      _cache.clear();
    }
  }

  public final void forceRefresh() {
    super.refresh(true);
    _cache.clear();
  }

  public static void init(List<File> files) {
    FILES = files;
    TypeSystem.initDefaultEnvironment();
    TypeSystem.pushGlobalTypeLoader(null, instance());
  }

  public static IManagedContext getDelegateManagedContext() {
    // If the named class cannot be found, the method returns null and stores nothing, so every
    // later call tries the lookup again; instantiation and access failures are rethrown unchecked.
    if (_delegateManagedContext == null) {
      try {
        _delegateManagedContext = (IManagedContext) Class
            .forName("com.elnovio.studio.firetest.FireTestManagedContext").newInstance();
      } catch (InstantiationException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      } catch (ClassNotFoundException e) {
        // ignore
        return null;
      }
    }
    return _delegateManagedContext;
  }

  public static void setDelegateManagedContext(IManagedContext managedContext) {
    _delegateManagedContext = managedContext;
  }

  /**
   * The flag is static, so every instance of this loader shares it.
   */
  public void setRunningFireTest(boolean b) {
    _runningFireTest = b;
  }

  public boolean isRunningFireTest() {
    return _runningFireTest;
  }

}
