/*
 * Defines a fixed set of typelist keys in which each constant wraps its code string in a
 * TypeKeyImplManager, and every instance method asks that manager for the backing TypeKeyInternal.
 * Static lookups go through the TYPE reference instead, so the constant fields and code lookups
 * are two routes to keys of one list. A static block hands a friend accessor to the generated
 * access class, letting framework code create instances, read their internal implementation and
 * reset it. Serialization goes through a proxy object, and direct deserialization is refused.
 */
package typekey;

import com.elnovio._generated.typekey.SampleColorInternalAccess;
import com.elnovio.commons.entity.type2.TypeKeyInternal;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImplManager;
import com.elnovio.commons.typelist.TypeKeySerializationProxy;
import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.internal.gosu.parser.ExtendedType;
import gw.pl.persistence.type.TypeListTypeReference;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.List;

@ExtendedType
public class SampleColor
  implements TypeKey
{
  /**
   * Static fields initialize in textual order, so these constants are built while TYPE is still
   * null and before the static block below runs; the constructor must therefore rely on nothing
   * but TypeKeyImplManager.
   */
  public static final SampleColor TC_000000 = new SampleColor("000000");
  public static final SampleColor TC_00FF00 = new SampleColor("00ff00");
  public static final SampleColor TC_1589FF = new SampleColor("1589ff");
  public static final SampleColor TC_FF0000 = new SampleColor("ff0000");
  public static final SampleColor TC_FF00FF = new SampleColor("ff00ff");
  public static final SampleColor TC_FF8040 = new SampleColor("ff8040");

  /**
   * Only the field carries the deprecation; the instance is constructed exactly like the others.
   */
  @Deprecated
  public static final SampleColor TC_FFFFFF = new SampleColor("ffffff");
  /**
   * Every static lookup below calls get() on this reference at each call rather than keeping the
   * result in a field.
   */
  public static final TypeListTypeReference<SampleColor> TYPE = new TypeListIntrinsicTypeCache<>("SampleColor");
  /**
   * Holds the code and supplies the implementation object that nearly all instance methods
   * delegate to; clearCache resets what it holds.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static
  {
    // Registers callbacks through which outside code can reset an instance's implementation,
    // obtain it, or create new instances despite the private constructor.
    SampleColorInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<SampleColor>()
    {
      public void clearCache(SampleColor typeKey)
      {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(SampleColor typeKey)
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public SampleColor newInstance(String code)
      {
        return new SampleColor(code);
      }
    });
  }

  /**
   * Private, so instances come only from the constants here or from the friend accessor's
   * newInstance.
   */
  private SampleColor(String code)
  {
    this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * Ordering is decided wholly by the implementation object, not by comparing code strings here.
   */
  public int compareTo(TypeKey arg0)
  {
    return this._typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public SampleColor get()
  {
    return this;
  }

  /**
   * Identical to getTypeKey(String); the cast assumes the list hands back keys of this class.
   */
  public static SampleColor get(String code)
  {
    return (SampleColor)TYPE.get().getTypeKey(code);
  }

  /**
   * Passing true includes retired keys, so this matches getTypeKeys(true).
   */
  public static List<SampleColor> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * The one accessor answered by the manager itself rather than by its implementation object.
   */
  public String getCode()
  {
    return this._typeKeyImplManager.getCode();
  }

  public String getDescription()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription(ILocale locale)
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  public String getDisplayName()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName(ILocale locale)
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }

  public IEntityType getEntityType()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  public String getName()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale locale)
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static SampleColor getTypeKey(String code)
  {
    return (SampleColor)TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static SampleColor[] getTypeKeys()
  {
    // Copies the retired-inclusive list into a new array; an empty list gives a zero-length array.
    return TYPE.get().getTypeKeys(true).toArray(new SampleColor[0]);
  }

  public static List<SampleColor> getTypeKeys(boolean includeRetired)
  {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public SampleColor getValue()
  {
    return this;
  }

  public boolean hasCategory(TypeKey categoryToCheck)
  {
    return this._typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  /**
   * Direct deserialization of this class always fails; a readable stream holds the proxy written
   * by writeReplace instead.
   */
  private void readObject(ObjectInputStream in)
    throws InvalidObjectException
  {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Returns the display name, not the code, so use getCode where the stable identifier is needed.
   */
  public String toString()
  {
    return getDisplayName();
  }

  /**
   * Java serialization calls this and writes the proxy in place of the instance, so this object's
   * fields are not written directly.
   */
  private Object writeReplace()
  {
    return new TypeKeySerializationProxy(this);
  }
}
