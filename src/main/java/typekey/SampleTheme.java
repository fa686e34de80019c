/*
 * Defines a small fixed set of typelist keys, each constant holding a TypeKeyImplManager built
 * from its code, to which instance methods delegate for descriptions, names, ordering, categories
 * and retirement state. Static lookups by code or for the whole list go through the TYPE
 * reference. A static block registers a friend accessor so framework code can create instances and
 * reset or read their implementation. Instances serialize only as a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.SampleThemeInternalAccess;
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
public class SampleTheme
  implements TypeKey
{
  /**
   * Built before TYPE is assigned and before the static block runs, because static fields
   * initialize in textual order; the constructor works because it touches only TypeKeyImplManager.
   */
  public static final SampleTheme TC_COLD = new SampleTheme("cold");
  public static final SampleTheme TC_WARM = new SampleTheme("warm");
  /**
   * Resolved through get() on every static lookup, never cached in a field of this class.
   */
  public static final TypeListTypeReference<SampleTheme> TYPE = new TypeListIntrinsicTypeCache<>("SampleTheme");
  /**
   * Single per-instance state; the accessor's clearCache resets it and getInternalInterface
   * exposes its implementation.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static
  {
    // Gives outside code the only route besides the constants to new instances, since the
    // constructor is private.
    SampleThemeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<SampleTheme>()
    {
      public void clearCache(SampleTheme typeKey)
      {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(SampleTheme typeKey)
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public SampleTheme newInstance(String code)
      {
        return new SampleTheme(code);
      }
    });
  }

  /**
   * Passes this instance and its code to the manager, tying each key to its own manager.
   */
  private SampleTheme(String code)
  {
    this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * Delegates ordering to the implementation object rather than comparing codes.
   */
  public int compareTo(TypeKey arg0)
  {
    return this._typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public SampleTheme get()
  {
    return this;
  }

  /**
   * Same lookup and cast as getTypeKey(String).
   */
  public static SampleTheme get(String code)
  {
    return (SampleTheme)TYPE.get().getTypeKey(code);
  }

  /**
   * Includes retired keys by passing true.
   */
  public static List<SampleTheme> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories()
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Read straight from the manager, unlike the other accessors, which go through getTypeKeyImpl().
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

  public static SampleTheme getTypeKey(String code)
  {
    return (SampleTheme)TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static SampleTheme[] getTypeKeys()
  {
    // Builds a fresh array from the retired-inclusive list; an empty list yields length zero.
    return TYPE.get().getTypeKeys(true).toArray(new SampleTheme[0]);
  }

  public static List<SampleTheme> getTypeKeys(boolean includeRetired)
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

  public SampleTheme getValue()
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
   * Always throws, so only the serialization proxy can bring a key back from a stream.
   */
  private void readObject(ObjectInputStream in)
    throws InvalidObjectException
  {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Gives the display name, not the code.
   */
  public String toString()
  {
    return getDisplayName();
  }

  /**
   * Standard Java serialization hook: the proxy is written in place of this object.
   */
  private Object writeReplace()
  {
    return new TypeKeySerializationProxy(this);
  }
}
