package gw.pl.util.xml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The classes XMLCodec can create, by their XSI type.
 */
public class XMLObjectSerializerRegistry {
  private static final Map<String, Class<?>> CLASSES_BY_XSI_TYPE = new ConcurrentHashMap<String, Class<?>>();

  protected XMLObjectSerializerRegistry() {
  }

  /**
   * Registers the class under the XSI type an instance of it gives.
   */
  public static void register(Class<?> cls) {
    try {
      Object instance = cls.getDeclaredConstructor().newInstance();
      String xsiType = (String) cls.getMethod("getXSIType").invoke(instance);
      CLASSES_BY_XSI_TYPE.put(xsiType, cls);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot register " + cls.getName() + " for XML serialization", e);
    }
  }

  static Class<?> getClass(String xsiType) {
    return CLASSES_BY_XSI_TYPE.get(xsiType);
  }
}
