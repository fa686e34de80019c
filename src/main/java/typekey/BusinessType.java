/*
 * Defines a typelist key type with no declared constants, in which each instance keeps a
 * TypeKeyImplManager made from its code. Instance getters forward to the manager's delegate from
 * getTypeKeyImpl(), except getCode, which asks the manager directly. Static lookups cast whatever
 * the typelist behind TYPE returns. Keys are created only by the friend accessor that the static
 * block registers, and serialization is routed through a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.BusinessTypeInternalAccess;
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
public class BusinessType  implements TypeKey
{
  /**
   * The only static field, and the entry point for every static lookup. No keys are declared here,
   * so instances come only from the friend accessor's newInstance.
   */
  public static final TypeListTypeReference<BusinessType> TYPE = new TypeListIntrinsicTypeCache<>("BusinessType");

  /**
   * Set once per key in the constructor. It holds the code and hands out the delegate used by the
   * forwarding methods.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * The only caller in this class is newInstance in the static block.
   */
  private BusinessType(String code)
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(TypeKey arg0)
  {
    // Compares through the delegate and passes the other key unchanged.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }
  
  @Deprecated
  public BusinessType get() {
    return this;
  }

  public static BusinessType get(String code) {
    // Looks the code up in the typelist from TYPE and casts the result. getTypeKey(String) behaves
    // identically.
    return (BusinessType) TYPE.get().getTypeKey(code);
  }

  public static List<BusinessType> getAllTypeKeys() {
    // Includes retired keys because true is passed.
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    // Skips the delegate and takes the code from the manager itself.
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

  public ITypeList getIntrinsicType()
  {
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

  public static BusinessType getTypeKey(String code)
  {
    return (BusinessType) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static BusinessType[] getTypeKeys()
  {
    // The array holds every key, retired ones included. The zero-length argument only fixes the
    // array's element type.
    return TYPE.get().getTypeKeys(true).toArray(new BusinessType[0]);
  }
  
  public static List<BusinessType> getTypeKeys(boolean includeRetired)
  {
    // Passing false leaves out retired keys, and true keeps them.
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

  public BusinessType getValue()
  {
    return this;
  }

  public boolean hasCategory(TypeKey categoryToCheck)
  {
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

  @SuppressWarnings("unused")
  private void readObject(ObjectInputStream in) throws InvalidObjectException
  {
    // Reading this class's own serialized form always throws. Writing goes through the proxy
    // returned by writeReplace.
    throw new InvalidObjectException("Proxy required");
  }

  public String toString()
  {
    // Shows the delegate's display name, not the code.
    return getDisplayName();
  }

  @SuppressWarnings({"UnusedDeclaration"})
  private Object writeReplace()
  {
    // Puts a proxy into the stream in place of this key and its manager.
    return new TypeKeySerializationProxy(this);
  }

  static
  {
    // Runs at class initialization and hands the accessor three operations that need private
    // access.
    BusinessTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<BusinessType>()
    {
      public void clearCache(BusinessType typeKey)
      {
        // Clears the delegate held by the manager and leaves the key object and its code
        // unchanged.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(BusinessType typeKey)
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public BusinessType newInstance(String code)
      {
        // Lets the accessor build keys for arbitrary codes through the private constructor.
        return new BusinessType(code);
      }
    });
  }
}
