/*
 * Holds the registry of template keys, where a key's data is the template file name without
 * extension and the key carries the provider used to compile that template. Subclasses create keys
 * through key, which passes the shared allKeys map to the TypeSafeKey constructor; getAllKeys and
 * getWebTemplateKey read that map.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.commons.util.TypeSafeKey;

import java.util.HashMap;
import java.util.Map;

public class WebTemplateKeys {

  public static class WebTemplateKey
    extends TypeSafeKey {

    private RenderTemplateValueProvider _valueProvider;

    protected WebTemplateKey(Map keyMap, Object keyData, RenderTemplateValueProvider valueProvider) {
      super(keyMap, keyData);
      _valueProvider = valueProvider;
    }

    String getTemplateFile() {
      return (String) getKeyData();
    }

    /**
     * Equality and hash use only the file name, so keys for the same file with different providers
     * count as the same map key.
     */
    public int hashCode() {
      return getKeyData().hashCode();
    }

    public boolean equals(Object obj) {
      return (obj instanceof WebTemplateKey) && (( WebTemplateKey)obj).getKeyData().equals(getKeyData());
    }

    public RenderTemplateValueProvider getBlockProvider() {
      return _valueProvider;
    }
  }

  protected static final Map<String, WebTemplateKey> allKeys =
    new HashMap< String, WebTemplateKey >();

  protected static WebTemplateKey key(String keyData, RenderTemplateValueProvider valueProvider) {
    return new WebTemplateKey(allKeys, keyData, valueProvider);
  }

  public static WebTemplateKey[] getAllKeys() {
    return allKeys.values().toArray(new WebTemplateKey[allKeys.values().size()]);
  }

  public static WebTemplateKey getWebTemplateKey(String name){
    return allKeys.get(name);
  }

}
