package gw.api.web.media;

import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;
import java.util.Map;

/**
 * The enum wrapper of ObjectFit Css.
 */
@SuppressWarnings("unused")
public class ObjectFit extends XSDEnumeratedType
{
  /**
   * Filled through addKey. It stays above the constants because static fields initialize in order,
   * and registering during their construction would otherwise hit a null map.
   */
  private static Map<String, XSDEnumeratedType> _types = new HashMap<>();

  private ObjectFit(String obfit)
  {
    super(obfit);
  }

  @Override
  protected Object readResolve()
  {
    // On deserialization the shared constant for the key is returned, so == comparisons with
    // constants like Contain keep holding.
    return getTypeByName(_key);
  }

  @Override
  protected void addKey(String key, XSDEnumeratedType value)
  {
    _types.put(key, value);
  }

  /**
   * Obj fit defines how the image should fit into the <img></>.
   * In most cases you want `ObjectFit.Contain` .
   */
  public static final ObjectFit None = new ObjectFit("none"); // Image is not resized, is its natural size
  public static final ObjectFit Contain = new ObjectFit("contain"); // Image is scaled so biggest side touches edge
  public static final ObjectFit Cover = new ObjectFit("cover"); // Image is scaled to fill without distorting
  public static final ObjectFit Fill = new ObjectFit("fill"); // Image is stretched/squeezed to fill
  public static final ObjectFit ScaleDown = new ObjectFit("scale-down"); // Image as if `None` or `Contain` based on which is smaller

  public static ObjectFit getTypeByName(String name)
  {
    // An unknown name gives null.
    return (ObjectFit) _types.get(name);
  }

  public String cssClass() {
    // E.g. ScaleDown gives "gw-object-fit--scale-down".
    return "gw-object-fit--" + getKey();
  }

  public static String cssClassOf(ObjectFit objectFit) {
    // Null in gives null out, so no class is emitted.
    if(objectFit == null) {
      return null;
    }
    return objectFit.cssClass();
  }
}
