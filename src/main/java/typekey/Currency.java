/*
 * Gives the Currency type list a Java key type whose instances each wrap a TypeKeyImplManager
 * created from one code. Descriptive getters, comparison and category checks forward to the
 * implementation fetched from that manager on every call, whereas getCode is answered by the
 * manager itself. The static TYPE reference resolves the list by its name and serves the static
 * lookups, casting entries to Currency. A friend accessor registered in the static block lets
 * internal code create, inspect and reset instances.
 */
package typekey;

import com.elnovio._generated.typekey.CurrencyInternalAccess;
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
public class Currency implements TypeKey {
   /**
    * TYPE is assigned before the static block runs, because static initializers execute in textual
    * order.
    */
   public final static TypeListTypeReference<Currency> TYPE = new TypeListIntrinsicTypeCache<>("Currency");
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Since the constructor is private, newInstance here is how code outside this class obtains
    // new Currency objects; getInternalInterface exposes the same implementation the getters use.
    CurrencyInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<Currency>() {
      public void clearCache(final Currency typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(Currency typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public Currency newInstance(final String code) {
        return new Currency(code);
      }
    });
  }

  private Currency(String code) {
    // this escapes to the manager before the final field is set, so the manager must not call this
    // key's methods while newInstance runs.
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this,code);
  }

  public int compareTo(TypeKey otherTypeKey) {
    // Ordering is decided entirely by the implementation's compareTo; this class adds no
    // tie-breaking of its own.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(otherTypeKey);
  }

  @Deprecated
  public Currency get() {
    return this;
  }

  /**
   * Identical to getTypeKey(String): the result of the list lookup for the code is cast to
   * Currency.
   */
  public static Currency get(String code) { return (Currency) TYPE.get().getTypeKey(code); }

  public static List<Currency> getAllTypeKeys(){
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

  public static Currency getTypeKey(String code) { return (Currency) TYPE.get().getTypeKey(code); }

  @Deprecated
  public static Currency[] getTypeKeys() {
     // Fetches every key including retired ones and copies them into a new array of exactly that
     // length.
     return TYPE.get().getTypeKeys(true).toArray(new Currency[0]);
  }

  public static List<Currency> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
     return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
     return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public Currency getValue() {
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
    // Any stream holding a raw Currency is rejected with this exception; only the proxy written by
    // writeReplace is meant to be read.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Shows the display name, which may differ from getCode, so this text is not a lookup key.
    return getDisplayName();
  }

  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
