/*
 * Represents one code of the "PrimaryPhoneType" type list, with a TypeKeyImplManager per instance
 * supplying the implementation that answers its display, ordering and category questions. Three
 * lowercase codes are exposed as constants, and the static block registers a friend accessor with
 * the internal-access class through which outside code creates further instances and reads or
 * resets an instance's implementation. Static lookups by code, or across all codes, go to the type
 * list held in TYPE. Serialization replaces each instance with a proxy and rejects the class
 * itself on input.
 */
package typekey;

import com.elnovio._generated.typekey.PrimaryPhoneTypeInternalAccess;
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
public class PrimaryPhoneType
    implements
    TypeKey
{
  /**
   * Java builds these constants in textual order, before TYPE is assigned and before the accessor
   * is registered in the static block.
   */
  public static final PrimaryPhoneType TC_HOME = new PrimaryPhoneType("home");

  public static final PrimaryPhoneType TC_MOBILE = new PrimaryPhoneType("mobile");

  public static final PrimaryPhoneType TC_WORK = new PrimaryPhoneType("work");

  /**
   * Every static lookup calls TYPE.get() and queries the type list registered under this name.
   */
  public static final TypeListTypeReference<PrimaryPhoneType> TYPE = new TypeListIntrinsicTypeCache<PrimaryPhoneType>("PrimaryPhoneType");

  static
  {
    // Defined inside the class so it can call the private constructor and read the private manager
    // field of any instance.
    PrimaryPhoneTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<PrimaryPhoneType>() {

      public void clearCache(PrimaryPhoneType typekey)
      {
        // Only the implementation inside the manager is reset; the constants and other instances
        // keep their identity.
        typekey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(PrimaryPhoneType typekey)
      {
        return typekey._typeKeyImplManager.getTypeKeyImpl();
      }

      public PrimaryPhoneType newInstance(java.lang.String code)
      {
        return new PrimaryPhoneType(code);
      }
    });
  }

  /**
   * Set once in the constructor and final; getCode uses it directly, the other accessors through
   * getTypeKeyImpl.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private PrimaryPhoneType(String code)
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * @deprecated Use the PrimaryPhoneType instance itself.
   */
  @Deprecated
  public PrimaryPhoneType get()
  {
    return this;
  }

  public static PrimaryPhoneType get(String code)
  {
    // The cast narrows the generic type key to this class; getTypeKey runs the same lookup.
    return (PrimaryPhoneType) TYPE.get().getTypeKey(code);
  }

  public static List<PrimaryPhoneType> getAllTypeKeys()
  {
    // Retired codes are included here, the same as getTypeKeys(true).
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
    // Reads the code straight from the manager instead of through the implementation.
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
  public static PrimaryPhoneType getTypeKey(String code)
  {
    return (PrimaryPhoneType) TYPE.get().getTypeKey(code);
  }

  /**
   * @deprecated Use getTypeKeys(boolean)
   */
  @Deprecated
  public static PrimaryPhoneType[] getTypeKeys()
  {
    // Includes retired codes; toArray with the zero-length array allocates one sized to the list.
    return TYPE.get().getTypeKeys(true).toArray(new PrimaryPhoneType[0]);
  }

  public static List<PrimaryPhoneType> getTypeKeys(boolean includeRetired)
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

  public PrimaryPhoneType getValue()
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
      // The proxy is written to the stream in place of this instance.
      return new TypeKeySerializationProxy(this);
  }
 
  private void readObject(ObjectInputStream in)
      throws InvalidObjectException
  {
      // A stream that holds this class itself rather than the proxy is rejected here, so no
      // instance is built outside the constructor.
      throw new InvalidObjectException("Proxy required");
  }

  public String toString()
  {
    // Prints the display name, not the code.
    return getDisplayName();
  }

}
