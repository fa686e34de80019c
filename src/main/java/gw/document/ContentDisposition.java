/*
 * Enumerated content-disposition modes with three values. DEFAULT is also keyed by the alias
 * "true", INLINE by "view", and ATTACHMENT has no alias. Lookups lowercase the name, and a null
 * name maps to DEFAULT. The two config-driven getters reject an unknown mode with
 * IllegalArgumentException. They also resolve DEFAULT: the general mode falls back to ATTACHMENT,
 * and the document mode falls back to the general mode.
 */
package gw.document;

import gw.api.system.PLConfigParameters;
import gw.lang.PublishInGosu;
import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;

@PublishInGosu
public class ContentDisposition extends XSDEnumeratedType
{
  /**
   * Declared before the constants so the map already exists when their constructors call addKey
   * during static initialization.
   */
  static HashMap<String, ContentDisposition> _types = new HashMap<>();

  public static final ContentDisposition DEFAULT = new ContentDisposition(ContentDispositionType.DEFAULT, "true");

  public static final ContentDisposition INLINE = new ContentDisposition(ContentDispositionType.INLINE, "view");

  public static final ContentDisposition ATTACHMENT = new ContentDisposition(ContentDispositionType.ATTACHMENT);
  
  private ContentDisposition(ContentDispositionType contentDispositionType, String... aliases) {
    super(contentDispositionType.name().toLowerCase());
    if(aliases != null) {
      for(String alias : aliases) {
        addKey(alias, this);
      }
    }    
  }    

  /**
   * Java serialization hook: a deserialized value is swapped for the registered instance with the
   * same key, so identity comparisons against the constants still work.
   */
  protected Object readResolve()
  {
    return getTypeByName(_key);
  }

  protected void addKey(String key, XSDEnumeratedType value)
  {
    _types.put(key, (ContentDisposition) value);
  }

  /**
   * An unknown name returns null; only null input maps to DEFAULT. For example, "VIEW" is
   * lowercased to "view" and returns INLINE.
   */
  public static ContentDisposition getTypeByName(String value)
  {
    if(value == null) {
      return ContentDisposition.DEFAULT;
    }
    return _types.get(value.toLowerCase());
  }
  
  public static ContentDisposition getDefaultContentDisposition() {
    String value = PLConfigParameters.DefaultContentDispositionMode.getValue();
    ContentDisposition defaultContentDisposition = getTypeByName(value);
    if(defaultContentDisposition == null) {
       throw new IllegalArgumentException("Illegal value for " + PLConfigParameters.DefaultContentDispositionMode.getName() + " config parameter: " + value);
    }
    // DEFAULT is never returned here. For example, a configured value of "true" resolves to
    // DEFAULT and is turned into ATTACHMENT.
    return defaultContentDisposition != DEFAULT? defaultContentDisposition : ATTACHMENT;
  }
    
    public static ContentDisposition getDefaultDocumentContentDisposition() {
      String value = PLConfigParameters.DocumentContentDispositionMode.getValue();
      ContentDisposition defaultDocumentContentDisposition = getTypeByName(value);
      if(defaultDocumentContentDisposition == null) {
         throw new IllegalArgumentException("Illegal value for " + PLConfigParameters.DocumentContentDispositionMode.getName() + " config parameter: " + value);
      }
      // For example, a document mode of "true" defers to the general mode. If that mode is "view",
      // the result is INLINE.
      return defaultDocumentContentDisposition != DEFAULT ? defaultDocumentContentDisposition
              : getDefaultContentDisposition();
    }
}
