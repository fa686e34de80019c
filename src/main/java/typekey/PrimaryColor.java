/*
 * Represents one code of the "PrimaryColor" type list, delegating every descriptive query to an
 * implementation obtained from its own TypeKeyImplManager. Three codes are published as static
 * constants; others can be created through the friend accessor that the static block passes to the
 * internal-access class, along with hooks to read or reset an instance's implementation. Static
 * lookups by code, or over the list with or without retired codes, query the type list behind
 * TYPE. Instances are serialized as a proxy, and reading the class itself from a stream fails.
 */
package typekey;

import com.elnovio._generated.typekey.PrimaryColorInternalAccess;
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
public class PrimaryColor
    implements
    TypeKey
{
  /**
   * These three constants are built in textual order before TYPE and the static block run, so
   * their construction cannot rely on either being set yet.
   */
  public static final PrimaryColor TC_0000FF = new PrimaryColor("0000ff");

  public static final PrimaryColor TC_00FF00 = new PrimaryColor("00ff00");

  public static final PrimaryColor TC_FF0000 = new PrimaryColor("ff0000");

  /**
   * The name given here selects the type list that every static lookup method reads.
   */
  public static final TypeListTypeReference<PrimaryColor> TYPE = new TypeListIntrinsicTypeCache<PrimaryColor>("PrimaryColor");

  static
  {
    // The accessor lives inside the class so it can use the private constructor and the private
    // manager field.
    PrimaryColorInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<PrimaryColor>() {

      public void clearCache(PrimaryColor typekey)
      {
        // Clears the manager's current implementation but keeps the instance.
        typekey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(PrimaryColor typekey)
      {
        return typekey._typeKeyImplManager.getTypeKeyImpl();
      }

      public PrimaryColor newInstance(java.lang.String code)
      {
        return new PrimaryColor(code);
      }
    });
  }

  /**
   * Final, assigned once in the constructor; getCode reads it directly, everything else through
   * getTypeKeyImpl.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private PrimaryColor(String code)
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * @deprecated Use the PrimaryColor instance itself.
   */
  @Deprecated
  public PrimaryColor get()
  {
    return this;
  }

  public static PrimaryColor get(String code)
  {
    // Casts the type list's generic result to this class; getTypeKey duplicates this lookup.
    return (PrimaryColor) TYPE.get().getTypeKey(code);
  }

  public static List<PrimaryColor> getAllTypeKeys()
  {
    // Includes retired codes, matching getTypeKeys(true).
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
    // Reads the code from the manager without resolving the implementation, unlike the other
    // accessors.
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
  public static PrimaryColor getTypeKey(String code)
  {
    return (PrimaryColor) TYPE.get().getTypeKey(code);
  }

  /**
   * @deprecated Use getTypeKeys(boolean)
   */
  @Deprecated
  public static PrimaryColor[] getTypeKeys()
  {
    // Retired codes are included; toArray with an empty template returns a new array of the list's
    // size.
    return TYPE.get().getTypeKeys(true).toArray(new PrimaryColor[0]);
  }

  public static List<PrimaryColor> getTypeKeys(boolean includeRetired)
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

  public PrimaryColor getValue()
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
      // Serialization writes this proxy instead of the instance.
      return new TypeKeySerializationProxy(this);
  }
 
  private void readObject(ObjectInputStream in)
      throws InvalidObjectException
  {
      // Only a stream carrying this class directly, rather than the proxy, reaches this line, and
      // it is rejected so no instance skips the constructor.
      throw new InvalidObjectException("Proxy required");
  }

  public String toString()
  {
    // Gives the display name, so printing a constant shows its display name, not its code.
    return getDisplayName();
  }

}
