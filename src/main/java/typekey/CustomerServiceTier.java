/*
 * Models the CustomerServiceTier type list as a Java type whose instances each carry a
 * TypeKeyImplManager made from a single code. Instance methods other than getCode, get, getValue
 * and the serialization hooks ask that manager for its current implementation and forward to it,
 * so every answer about names, descriptions, ordering, categories or retirement comes from there.
 * Static lookups use TYPE, which finds the list by name and casts results to CustomerServiceTier.
 * The static block hands internal code a friend accessor to build keys and reset their
 * implementation, and serialization is swapped for a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.CustomerServiceTierInternalAccess;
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
public class CustomerServiceTier implements TypeKey {
   /**
    * Static initializers run top to bottom, so TYPE holds its reference before the accessor
    * registration below.
    */
   public final static TypeListTypeReference<CustomerServiceTier> TYPE = new TypeListIntrinsicTypeCache<>("CustomerServiceTier");
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // The private constructor leaves this newInstance callback as the way code outside this class
    // creates tiers; clearCache calls resetTypeKeyImpl on the existing manager rather than
    // replacing it.
    CustomerServiceTierInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<CustomerServiceTier>() {
      public void clearCache(final CustomerServiceTier typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(CustomerServiceTier typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public CustomerServiceTier newInstance(final String code) {
        return new CustomerServiceTier(code);
      }
    });
  }

  private CustomerServiceTier(String code) {
    // The manager gets this while _typeKeyImplManager is still null, so nothing reached from
    // newInstance may call back into this key's methods.
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this,code);
  }

  public int compareTo(TypeKey otherTypeKey) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(otherTypeKey);
  }

  @Deprecated
  public CustomerServiceTier get() {
    return this;
  }

  /**
   * Shares its behaviour with getTypeKey(String), casting the list's entry for the code to
   * CustomerServiceTier.
   */
  public static CustomerServiceTier get(String code) { return (CustomerServiceTier) TYPE.get().getTypeKey(code); }

  public static List<CustomerServiceTier> getAllTypeKeys(){
    // Always passes true, so retired tiers appear in the result.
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
     // Sort order is resolved per locale by the implementation, so the same two tiers can compare
     // differently under different locales.
     return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static CustomerServiceTier getTypeKey(String code) { return (CustomerServiceTier) TYPE.get().getTypeKey(code); }

  @Deprecated
  public static CustomerServiceTier[] getTypeKeys() {
     // Converts the list with retired tiers into an array sized by toArray from the empty
     // template.
     return TYPE.get().getTypeKeys(true).toArray(new CustomerServiceTier[0]);
  }

  public static List<CustomerServiceTier> getTypeKeys(boolean includeRetired) {
    // With includeRetired false, retired tiers are left out; true gives the same result as
    // getAllTypeKeys.
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
     return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
     return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public CustomerServiceTier getValue() {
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
    // Direct deserialization of a tier always throws; writeReplace ensures streams carry the
    // proxy.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Returns the display name, not the code, so the result should not be fed back into
    // get(String).
    return getDisplayName();
  }

  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
