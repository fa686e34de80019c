package com.elnovio.pl.system.integration.plugins;

import com.elnovio.GWCheckedException;
import com.elnovio.GWLifecycleException;
import com.elnovio.commons.product.GWProduct;

import java.util.ArrayList;
import java.util.List;

class PluginClassFilterImpl implements PluginClassFilter {

  private final static String[] DEFAULT_DELEGATE_PACKAGES = new String[] {
          "javax",
          "org.xml.sax",
          "org.w3c.dom",
          "org.apache.xerces",
          "org.apache.xalan"
  };

  private String _app;
  private List _delegatePrefix;
  private BlockedClassHandler _handler;

  public PluginClassFilterImpl() {
    // The default handler ignores blocked classes.
    this(new BlockedClassHandler() {
      @Override
      public void handleBlockedClass(String clazz) {}
    });
  }
  
  public PluginClassFilterImpl(BlockedClassHandler handler) {
    this(null /* lazy get application name */, handler);
  }

  /**
   * When no product is enabled, the empty result is not cached, so a later call looks the product
   * code up again.
   */
  private String getAppName() {
    if(_app == null) {
      if(!GWProduct.isProductEnabled()) {
        return "";
      } else {
        _app = GWProduct.getEnabledProduct().getProductCode();
      }
    }

    return _app;
  }

  public PluginClassFilterImpl(String app, BlockedClassHandler handler)
  {
    _app = app;
    _handler = handler;

    _delegatePrefix = new ArrayList();
    for(int i=0; i< DEFAULT_DELEGATE_PACKAGES.length; i++) {
      final String pkg = DEFAULT_DELEGATE_PACKAGES[i];

      addDelegatePrefix(pkg);
    }
  }

  @Override
  public void addDelegatePrefix(String clazz)
  {
    // Matched with startsWith, so "javax" also covers any name that merely begins with those
    // letters; duplicate entries change nothing.
    _delegatePrefix.add(clazz);
  }

  /** allow delegation for J2SE classes or classes below com.elnovio */
  @Override
  public boolean delegateLoad(String clazz)
  {
    // classes in the delegate packages always go to the parent
    if(isDelegateClass(clazz)) {
      return true;
    }

    // commons logging is always delegated to the parent
    if (clazz.startsWith("org.apache.commons.logging.Log") ) {
      // A prefix match, so LogFactory and other classes whose names begin with Log also match.
      return true;
    }

    // The SOAP check precedes the plugin check, so "com.elnovio.pl.plugin.webservices.X" is not
    // delegated even though it has a plugin prefix.
    if(clazz.startsWith("com.elnovio")) {
      if (isSOAPClass(clazz)) {
        // webservices and config classes are not delegated
        return false;
      }
      else {
        // plugin classes and com.elnovio util & logging classes (for use as plugin parameters) are delegated.
        if(isPluginClass(clazz) || isUtilClass(clazz)) {
          return true;
        }
        else {
          // remaining classes within com.elnovio package are reported as blocked for plugin.
          _handler.handleBlockedClass(clazz);
          
          // blocked classes are still delegated after being reported.
          return true;
        }
      }
    }

    // default to parent.
    return false;
  }

  /** Whether the class lies in one of the delegate packages. */
  private boolean isDelegateClass(String clazz) {
    for(int i=0; i<_delegatePrefix.size(); i++) {
      final String exemptPkg = (String) _delegatePrefix.get(i);
      if(clazz.startsWith(exemptPkg)) {
        return true;
      }
    }
    return false;
  }

  private boolean isPluginClass(String clazz) {
    return clazz.startsWith("com.elnovio." + getAppName() + ".external") ||
           clazz.startsWith("com.elnovio." + getAppName() + ".plugin") ||
           clazz.startsWith("com.elnovio.pl.plugin") ||
           clazz.startsWith("com.elnovio.pl.axisutil");
    }

  /**
   * The two exception classes match only by exact name, not their subclasses.
   */
  private static boolean isUtilClass(String clazz) {
    return clazz.startsWith("com.elnovio.util") ||
           clazz.startsWith("com.elnovio.logging") ||
           clazz.equals(GWCheckedException.class.getName()) ||
           clazz.equals(GWLifecycleException.class.getName());
  }

  /**
   * "com.elnovio.pl.config.Foo" has ".config" at index 16, the length of "com.elnovio.pl", so
   * it matches; "com.elnovio.config.X" has it at 13 and does not.
   */
  private static boolean isSOAPClass(String clazz) {

    // starts with com.elnovio. and either contains ".webservices" at or after the length of
    // "com.elnovio.pl", or has ".config" exactly at that position.
    return (clazz.startsWith("com.elnovio.") &&
              (clazz.indexOf(".webservices") >= "com.elnovio.pl".length() ||
	      clazz.indexOf(".config") == "com.elnovio.pl".length()));
  }
}
