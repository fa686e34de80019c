/*
 * Models a typelist value as a key object that stores its code in a TypeKeyImplManager and reads
 * all its other data through it. Two named constants exist from class load, and TYPE provides
 * static lookup by code plus the full listings. The static block hands GenderTypeInternalAccess a
 * TypeKeyFriendAccess that can reset an instance's implementation, fetch it, or construct new
 * instances through the private constructor. Serialization replaces each instance with a
 * TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.GenderTypeInternalAccess;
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
public class GenderType implements TypeKey
{
  /**
   * Built before TYPE and the accessor registration, because Java runs static initializers in
   * source order.
   */
  public static final GenderType TC_F = new GenderType("F");
  public static final GenderType TC_M = new GenderType("M");

  /**
   * Every static lookup resolves through TYPE.get(), a cache built with the list name
   * "GenderType".
   */
  public static final TypeListTypeReference<GenderType> TYPE = new TypeListIntrinsicTypeCache<GenderType> ("GenderType");

  /**
   * Final and assigned only in the constructor; every delegating getter except getCode reads
   * through getTypeKeyImpl() on it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static
  {
    // clearCache resets the manager that getInternalInterface and the getters use; newInstance is
    // the only outside path to the private constructor.
    GenderTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<GenderType>()
    {
      public void clearCache(GenderType typeKey)
      {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(GenderType typeKey)
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public GenderType newInstance(String code)
      {
        return new GenderType(code);
      }
    });
  }

  private GenderType(String code)
  {
    // Passes this and the code together; getCode later returns the code from the manager.
    _typeKeyImplManager = TypeKeyImplManager.<GenderType>newInstance(this, code);
  }

  public int compareTo(TypeKey arg0)
  {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public GenderType get() {
    return (GenderType) this;
  }

  public static GenderType get(String code) {
    // Identical to getTypeKey(String).
    return TYPE.get().getTypeKey (code);
  }

  public static List<GenderType> getAllTypeKeys()
  {
    // Equivalent to getTypeKeys(true), retired keys included.
    return TYPE.get().getTypeKeys (true);
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    // Read from the manager without going through getTypeKeyImpl().
    return _typeKeyImplManager.getCode();
  }

  public String getDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription(ILocale locale)
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  public String getDisplayName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName(ILocale locale)
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }

  public IEntityType getEntityType()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType() {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  public String getName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale locale)
  {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static GenderType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static GenderType[] getTypeKeys()
  {
    // Copies the list, retired keys included, into a new array that toArray sizes to fit.
    return TYPE.get().getTypeKeys(true).toArray(new GenderType[0]);
  }

  public static List<GenderType> getTypeKeys(boolean includeRetired)
  {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public GenderType getValue()
  {
    return this;
  }

  public boolean hasCategory(TypeKey categoryToCheck) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal()
  {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired()
  {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  private Object readObject (ObjectInputStream in)
    throws InvalidObjectException
  {
    // Throws on every call and reads nothing from the stream.
    throw new InvalidObjectException ("Proxy required");
  }

  public String toString() {
    // Returns the display name, not the code.
    return getDisplayName();
  }

  private Object writeReplace()
  {
    // Java serialization writes this proxy to the stream in place of the instance.
    return new TypeKeySerializationProxy(this);
  }
}
