/*
 * Models a typelist value as a key object whose data is read through a per-instance
 * TypeKeyImplManager. No named constants are declared, so loading the class creates no instances;
 * they come only from the accessor's newInstance, which the static block registers with
 * FinancialSearchFieldInternalAccess alongside cache reset and implementation lookup. TYPE handles
 * the static lookups by code and the listings. Serialization substitutes a
 * TypeKeySerializationProxy for each instance.
 */
package typekey;

import com.elnovio._generated.typekey.FinancialSearchFieldInternalAccess;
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
public class FinancialSearchField implements TypeKey
{
  /**
   * Built with the list name "FinancialSearchField"; every static lookup and listing below calls
   * TYPE.get() first.
   */
  public static final TypeListTypeReference<FinancialSearchField> TYPE = new TypeListIntrinsicTypeCache<FinancialSearchField> ("FinancialSearchField");

  /**
   * The one piece of per-instance state, fixed at construction; the getters delegate to it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static
  {
    // This anonymous accessor is the only construction path, since the class declares no
    // constants; clearCache resets the manager that getInternalInterface and the getters read.
    FinancialSearchFieldInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<FinancialSearchField>()
    {
      public void clearCache(FinancialSearchField typeKey)
      {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(FinancialSearchField typeKey)
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public FinancialSearchField newInstance(String code)
      {
        return new FinancialSearchField(code);
      }
    });
  }

  private FinancialSearchField(String code)
  {
    // The manager gets this instance plus its code; getCode reads the code back from it.
    _typeKeyImplManager = TypeKeyImplManager.<FinancialSearchField>newInstance(this, code);
  }

  public int compareTo(TypeKey arg0)
  {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public FinancialSearchField get() {
    return (FinancialSearchField) this;
  }

  public static FinancialSearchField get(String code) {
    // Same lookup as getTypeKey(String).
    return TYPE.get().getTypeKey (code);
  }

  public static List<FinancialSearchField> getAllTypeKeys()
  {
    // Passes true for includeRetired, returning retired keys too.
    return TYPE.get().getTypeKeys (true);
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    // Comes from the manager directly rather than through getTypeKeyImpl().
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

  public static FinancialSearchField getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static FinancialSearchField[] getTypeKeys()
  {
    // Copies the list with retired keys into a fresh array; a zero-length argument makes toArray
    // allocate the correctly typed array.
    return TYPE.get().getTypeKeys(true).toArray(new FinancialSearchField[0]);
  }

  public static List<FinancialSearchField> getTypeKeys(boolean includeRetired)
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

  public FinancialSearchField getValue()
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
    // Throws on every call without reading the stream.
    throw new InvalidObjectException ("Proxy required");
  }

  public String toString() {
    // Returns the display name, so printed values show display text rather than codes.
    return getDisplayName();
  }

  private Object writeReplace()
  {
    // Java serialization calls this and writes the proxy to the stream in this instance's place.
    return new TypeKeySerializationProxy(this);
  }
}
