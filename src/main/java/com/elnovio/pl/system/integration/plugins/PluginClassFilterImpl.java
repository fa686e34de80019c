package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.server.Version;

import gw.pl.exception.GWCheckedException;
import gw.pl.exception.GWLifecycleException;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides from a class name alone whether loading is delegated (true) or not (false), reporting
 * blocked com.elnovio names to the handler.
 */
class PluginClassFilterImpl
  implements PluginClassFilter
{
  private static final String[] DEFAULT_DELEGATE_PACKAGES = { "javax", "org.xml.sax", "org.w3c.dom", "org.apache.xerces", "org.apache.xalan" };

  private String _app = null;
  private List _delegatePrefixes;
  private BlockedClassHandler _handler;

  public PluginClassFilterImpl()
  {
    // The default handler ignores blocked classes.
    this(new BlockedClassHandler()
    {
      public void handleBlockedClass(String className)
      {
      }
    });
  }

  public PluginClassFilterImpl(BlockedClassHandler pHandler)
  {
    this(null, pHandler);
  }

  /**
   * Resolved lazily so the two-argument constructor may take null; a null app code is fetched
   * again on each call.
   */
  private String getAppName()
  {
    if (_app == null) {
      _app = Version.getAppCode();
    }
    return _app;
  }

  public PluginClassFilterImpl(String pApp, BlockedClassHandler pHandler)
  {
    this._app = pApp;
    this._handler = pHandler;
    this._delegatePrefixes = new ArrayList();
    for (String pkg : DEFAULT_DELEGATE_PACKAGES)
      addDelegatePrefix(pkg);
  }

  public void addDelegatePrefix(String exemptPkg)
  {
    _delegatePrefixes.add(exemptPkg);
  }

  /**
   * Order matters: the SOAP check runs before the plugin and util checks, so a web service class
   * under a plugin package is still refused.
   */
  public boolean delegateLoad(String className)
  {
    if (isDelegateClass(className))
      return true;
    if (className.startsWith("org.apache.commons.logging.Log"))
      return true;
    if (className.startsWith("com.elnovio"))
    {
      if (isSOAPClass(className))
        return false;
      if ((isPluginClass(className)) || (isUtilClass(className)))
        return true;

      _handler.handleBlockedClass(className);
    }
    return false;
  }

  private boolean isDelegateClass(String className)
  {
    for (Object delegatePrefix : _delegatePrefixes) { String exemptPkg = (String)delegatePrefix;
      // Raw string prefix with no dot boundary: "javax" matches any name starting with those
      // letters.
      if (className.startsWith(exemptPkg)) {
        return true;
      }
    }
    return false;
  }

  private boolean isPluginClass(String className)
  {
    return (className.startsWith("com.elnovio." + getAppName() + ".external")) || (className.startsWith(new StringBuilder().append("com.elnovio.").append(getAppName()).append(".plugin").toString())) || (className.startsWith("com.elnovio.pl.plugin")) || (className.startsWith("com.elnovio.pl.axisutil"));
  }

  private static boolean isUtilClass(String className)
  {
    return (className.startsWith("com.elnovio.util")) || (className.startsWith("com.elnovio.logging")) || (className.equals(GWCheckedException.class.getName())) || (className.equals(GWLifecycleException.class.getName()));
  }

  // Web service classes, and config classes directly under the top-level application package, are never delegated
  private static boolean isSOAPClass(String className)
  {
    // "com.elnovio.pl" is 16 characters, so ".config" must start at index 16, as in
    // com.elnovio.ab.config.Foo, with a two-letter app segment. When absent, indexOf returns -1,
    // which fails both tests.
    return (className.startsWith("com.elnovio.")) && ((className.indexOf(".webservices") >= "com.elnovio.pl".length()) || (className.indexOf(".config") == "com.elnovio.pl".length()));
  }
}
