/*
 * Keeps a table from tag name to value handler that subclasses fill through the register methods
 * and that templates read through getBlock and getAllTags. A simple tag wraps a String supplier in
 * a SimpleTemplateValueHandler declared as Object or String. The three version tags reuse shared
 * static handlers that ask InitTab for the server version each time they are read, not when they
 * are registered.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.pl.system.server.InitTab;

import gw.api.webservice.systemTools.ServerVersion;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public abstract class AbstractTemplateValueProvider
  implements RenderTemplateValueProvider {

  /**
   * Keyed by tag name; registering a name again replaces the earlier handler, because HashMap.put
   * overwrites.
   */
  private Map _blocks = new HashMap();

  protected  AbstractTemplateValueProvider() {

  }

  protected void registerTag(String tagName, TemplateValueHandler block) {
    _blocks.put(tagName, block);
  }


  protected void registerSimpleObjectTag(String tagName, final Supplier<String> valueSupplier) {
    registerSimpleTag(tagName, JavaTypes.OBJECT(), valueSupplier);
  }

  protected void registerSimpleStringTag(String tagName,  final Supplier<String> valueSupplier) {
    registerSimpleTag(tagName, JavaTypes.STRING(), valueSupplier);
  }

  private void registerSimpleTag( String tagName, IType returnType, final Supplier<String> valueSupplier) {
    registerTag(tagName, getSimpleValueHandler( returnType, valueSupplier ));
  }

  /**
   * The returned handler calls the supplier on every handleValue and ignores the value provider it
   * receives, so the value reflects the moment of rendering.
   */
  private static TemplateValueHandler getSimpleValueHandler( IType returnType, final Supplier<String> valueSupplier ) {
    return new SimpleTemplateValueHandler(returnType) {
        protected String getValue() {
          return valueSupplier.get();
        }
      };
  }

  /**
   * Returns null for a name that was never registered.
   */
  public TemplateValueHandler getBlock(String valueName) {
    return (TemplateValueHandler) _blocks.get(valueName);
  }

  /**
   * A live view of the map's keys, so later registrations also appear in it.
   */
  public Collection getAllTags() {
    return _blocks.keySet();
  }

  private final static TemplateValueHandler APP_VERSION_VALUE_HANDLER =
    getSimpleValueHandler(JavaTypes.OBJECT(), new Supplier<String>() {
      public String get() {
        return getServerVersion().getAppVersion();
      }
    });

  private final static TemplateValueHandler CUSTOMER_VERSION_VALUE_HANDLER =
    getSimpleValueHandler(JavaTypes.OBJECT(), new Supplier<String>() {
      public String get() {
        return getServerVersion().getCustomerVersion();
      }
    });

  private final static TemplateValueHandler PLATFORM_VERSION_VALUE_HANDLER =
    getSimpleValueHandler(JavaTypes.OBJECT(), new Supplier<String>() {
      public String get() {
        return getServerVersion().getPlatformVersion();
      }
    });

  /**
   * Static so the static version handlers above can call it without an instance.
   */
  protected static ServerVersion getServerVersion() {
    return InitTab.getInstance().getServerVersion();
  }

  protected final void registerAppVersionTag() {
    registerTag( "AppVersion", APP_VERSION_VALUE_HANDLER);
  }

  protected final void registerPlatformVersionTag() {
    registerTag( "PlatformVersion", PLATFORM_VERSION_VALUE_HANDLER);
  }

  protected final void registerCustomerVersionTag() {
    registerTag( "CustomerVersion", CUSTOMER_VERSION_VALUE_HANDLER);
  }
  
}
