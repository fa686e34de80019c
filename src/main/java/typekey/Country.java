/*
 * Represents one code of the Country type list as a typed key. Each instance wraps a
 * TypeKeyImplManager built from its code, and nearly every instance method forwards to the
 * implementation that manager returns, while getCode asks the manager directly. Static lookups go
 * through the TYPE reference, which resolves the list by name and casts its entries back to
 * Country. The static block registers a friend accessor for internal code, and Java serialization
 * is routed through a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.CountryInternalAccess;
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
public class Country implements TypeKey {
  /**
   * Static fields and blocks initialize in textual order, so this constant is built before TYPE is
   * assigned and before the friend accessor below is registered.
   */
  @Deprecated public static final Country TC_UNKNOWN = new Country("unknown");

  public final static TypeListTypeReference<Country> TYPE = new TypeListIntrinsicTypeCache<>("Country");
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // The constructor is private, so outside this class the newInstance callback registered here
    // is the only way to create a Country; clearCache resets the manager's implementation but
    // keeps the same manager.
    CountryInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<Country>() {
      public void clearCache(final Country typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(Country typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public Country newInstance(final String code) {
        return new Country(code);
      }
    });
  }

  private Country(String code) {
    // The manager receives this before the field is assigned, so any call back into this key
    // during newInstance would still see a null _typeKeyImplManager.
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this,code);
  }

  public int compareTo(TypeKey otherTypeKey) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(otherTypeKey);
  }

  @Deprecated
  public Country get() {
    return this;
  }

  /**
   * Same lookup as getTypeKey(String); whatever the list returns for the code is cast to Country.
   */
  public static Country get(String code) { return (Country) TYPE.get().getTypeKey(code); }

  /**
   * Passes true, so retired keys are included; getTypeKeys(false) leaves them out.
   */
  public static List<Country> getAllTypeKeys(){
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode() {
     return _typeKeyImplManager.getCode();
  }

  public String getDescription() {
     return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription(ILocale locale) {
     return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  public String getDisplayName() {
     return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName(ILocale locale) {
     return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }

  public IEntityType getEntityType() {
     return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType() {
     return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName() {
     return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  public String getName() {
     return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
     return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority() {
     return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale locale) {
     return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static Country getTypeKey(String code) { return (Country) TYPE.get().getTypeKey(code); }

  @Deprecated
  public static Country[] getTypeKeys() {
     // Copies the full list, retired keys included, into an array; the zero-length argument lets
     // toArray allocate one of the exact size.
     return TYPE.get().getTypeKeys(true).toArray(new Country[0]);
  }

  public static List<Country> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
     return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
     return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public Country getValue() {
     return this;
  }

  public boolean hasCategory(final TypeKey categoryToCheck) {
     return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal() {
     return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired() {
     return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    // Deserializing a Country directly always fails here; writeReplace makes outgoing streams
    // carry the proxy instead.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Returns the display name rather than the code, so the text can differ from getCode; pass
    // getCode, not this, to get(String).
    return getDisplayName();
  }

  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
