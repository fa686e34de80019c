/*
 * A class loader that first tries the normal plugin container lookup and, when that fails,
 * resolves names the Gosu runtime synthesizes: type class proxies from the type system and Gosu
 * class proxies. For a proxy name it strips the proxy marker and any annotation-proxy prefix, and
 * loads the Gosu class so that it creates its proxies. If that leaves the class undefined, it
 * defines it from bytecode held in the Gosu class pool. Proxy classes defined here are cached by
 * name, and that work runs under the type-system lock.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.integration.plugins.PluginContainer;

import gw.lang.parser.GosuClassPool;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeRef;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;

import java.util.HashMap;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;

public class GosuPluginContainer extends PluginContainer
{
  private static GosuPluginContainer INSTANCE = new GosuPluginContainer();
  /**
   * Proxy classes defined by this loader, keyed by class name; entries are added only while the
   * type-system lock is held.
   */
  private Map<String, Class>         _mapClassesByName;

  public static GosuPluginContainer instance()
  {
    return INSTANCE;
  }

  private GosuPluginContainer()
  {
    super("Gosu");
    _mapClassesByName = new HashMap<String, Class>();
  }

  @Override
  public Class loadClass(String strClassName) throws ClassNotFoundException
  {
    try
    {
      return super.loadClass(strClassName);
    }
    catch (ClassNotFoundException cnfe)
    {
      // If this Class was synthesized by us as a TypeClassProxy then return...
      Class<? extends ITypeRef> typeClass = TypeSystem.getOrCreateTypeClassProxy(strClassName);
      if (typeClass != null)
      {
        return typeClass;
      }

      // Is this a GosuClass Proxy?...
      if (IGosuClass.ProxyUtil.isProxyClass(strClassName))
      {
        // Yep ...return the previous def if any or create one
        Class cls = _mapClassesByName.get(strClassName);
        if (cls == null)
        {
          TypeSystem.lock();
          try
          {
            // Checked again after taking the lock, because another thread may have defined the
            // class between the unlocked lookup and acquiring the lock.
            cls = _mapClassesByName.get(strClassName);
            if (cls == null)
            {
              String strGosuClass = IGosuClass.ProxyUtil.getNameSansProxy(strClassName);
              // An annotation proxy name carries an extra prefix in front of the Gosu class name.
              if (strGosuClass.startsWith("_annotation_proxy_"))
              {
                // The substring starts one character past the prefix length, so one character
                // after the prefix is dropped as well; with the 18-character prefix, the name is
                // taken from index 19.
                strGosuClass = strGosuClass.substring("_annotation_proxy_".length() + 1);
              }
              // Force the GosuClass to load and generate its proxies
              if (!strGosuClass.contains("_java_"))
              {
                IType type = TypeSystem.getByFullNameIfValid(strGosuClass);
                if (type instanceof IGosuClass)
                {
                  IGosuClass gsClass = (IGosuClass) type;
                  gsClass.ensureProxiesAreCreated();
                  // After the proxies are created the cache is consulted again; if it is still
                  // empty, control falls through to defining the class from the pool's bytecode.
                  cls = _mapClassesByName.get(strClassName);
                  if (cls != null)
                  {
                    return cls;
                  }
                }
              }

              // Otherwise define the proxy class from the Gosu class pool's bytecode.
              byte[] b = loadClassBytes(strClassName);
              if (b != null)
              {
                String packageName = ClassUtil.getPackage(strClassName);
                // The package is defined once, so later classes in the same package find it
                // through getPackage.
                if (getPackage(packageName) == null)
                {
                  definePackage(packageName, null, null, null, null, null, null, null);
                }
                cls = defineClass(strClassName, b, 0, b.length);
                _mapClassesByName.put(strClassName, cls);
              }
              else
              {
                // With no bytecode available, the original lookup failure is rethrown unchanged.
                throw cnfe;
              }
            }
          }
          finally
          {
            TypeSystem.unlock();
          }
        }
        return cls;
      }

      throw cnfe;
    }
  }

  /**
   * Returns null for any Exception, such as a name the pool does not know, so loadClass rethrows
   * its ClassNotFoundException; errors still propagate.
   */
  protected byte[] loadClassBytes(String strClassName)
  {
    ClassPool cp = GosuClassPool.getInstance();
    CtClass ctProxyClass = null;
    try
    {
      ctProxyClass = cp.get(strClassName);
      return ctProxyClass.toBytecode();
    }
    catch (Exception e)
    {
      return null;
    }
    catch (Throwable e)
    {
      throw e;
    }
  }

}
