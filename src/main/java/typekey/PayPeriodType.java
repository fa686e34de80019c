/*
 * Represents one code of the type list registered as "PayPeriodType" and forwards nearly every
 * question about that code to a per-instance TypeKeyImplManager. Static lookups, by code or over
 * all codes, go through the TYPE cache. The static block gives the matching internal-access class
 * a friend accessor, so outside code can create instances, fetch the underlying implementation and
 * reset it. No constants are declared, so from outside the class instances come only through that
 * accessor's newInstance. Java serialization swaps each instance for a proxy and refuses to read
 * the class directly.
 */
package typekey;

import com.elnovio._generated.typekey.PayPeriodTypeInternalAccess;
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
public class PayPeriodType
    implements
    TypeKey
{
  /**
   * Every static lookup below calls TYPE.get() and queries the returned type list, so this name
   * decides which list all of them read.
   */
  public static final TypeListTypeReference<PayPeriodType> TYPE = new TypeListIntrinsicTypeCache<PayPeriodType>("PayPeriodType");

  static
  {
    // The anonymous accessor can reach the private constructor and the private manager field only
    // because it is declared inside this class.
    PayPeriodTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<PayPeriodType>() {

      public void clearCache(PayPeriodType typekey)
      {
        // Only the manager's implementation is reset; the instance itself is kept, so references
        // to it elsewhere stay the same object.
        typekey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(PayPeriodType typekey)
      {
        return typekey._typeKeyImplManager.getTypeKeyImpl();
      }

      public PayPeriodType newInstance(java.lang.String code)
      {
        return new PayPeriodType(code);
      }
    });
  }

  /**
   * Assigned once in the constructor; every instance accessor except getCode forwards to the
   * implementation it hands out.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private PayPeriodType(String code)
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * @deprecated Use the PayPeriodType instance itself.
   */
  @Deprecated
  public PayPeriodType get()
  {
    return this;
  }

  public static PayPeriodType get(String code)
  {
    // The cast narrows the generic type key from the type list to this class; getTypeKey repeats
    // the same lookup.
    return (PayPeriodType) TYPE.get().getTypeKey(code);
  }

  public static List<PayPeriodType> getAllTypeKeys()
  {
    // Passes true, so retired codes are included; the result matches getTypeKeys(true).
    return TYPE.get().getTypeKeys(true);
  }

  public int compareTo(TypeKey arg0)
  {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    // Unlike the other accessors, reads the code from the manager itself rather than through
    // getTypeKeyImpl.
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

  /**
   * Equivalent to {@code get(String)}.
   */
  public static PayPeriodType getTypeKey(String code)
  {
    return (PayPeriodType) TYPE.get().getTypeKey(code);
  }

  /**
   * @deprecated Use getTypeKeys(boolean)
   */
  @Deprecated
  public static PayPeriodType[] getTypeKeys()
  {
    // Includes retired codes; toArray with a zero-length template allocates an array sized to the
    // list.
    return TYPE.get().getTypeKeys(true).toArray(new PayPeriodType[0]);
  }

  public static List<PayPeriodType> getTypeKeys(boolean includeRetired)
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

  public PayPeriodType getValue()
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

  private Object writeReplace()
  {
      // Serialization writes this proxy in place of the instance.
      return new TypeKeySerializationProxy(this);
  }
 
  private void readObject(ObjectInputStream in)
      throws InvalidObjectException
  {
      // Reached only when a stream carries this class itself instead of the proxy, which stops an
      // instance being built without its constructor and manager.
      throw new InvalidObjectException("Proxy required");
  }

  public String toString()
  {
    return getDisplayName();
  }

}
