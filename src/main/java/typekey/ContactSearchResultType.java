/*
 * Models the ContactSearchResultType typelist, whose declared constants TC_SUCCESS and
 * TC_TOO_LOOSE_SEARCH are created when the class loads. Each instance holds its code in a
 * TypeKeyImplManager. Description, naming, ordering, category and retirement queries are answered
 * by the TypeKeyInternal that the manager's getTypeKeyImpl() returns. The static block hands the
 * generated internal-access class a friend accessor that can build instances, reset an instance's
 * manager, and fetch its TypeKeyInternal. Static lookups by code or for the full list go through
 * the shared TYPE reference. Serialization swaps each object for a TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.ContactSearchResultTypeInternalAccess;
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
public class ContactSearchResultType implements TypeKey {

  /**
   * Final and assigned once in the constructor. clearCache resets what it holds without replacing
   * the manager itself.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Both constants are constructed in textual order before TYPE is assigned and before the static
   * block runs, so their construction cannot rely on either.
   */
  public static final ContactSearchResultType TC_SUCCESS = new ContactSearchResultType("SUCCESS");
  public static final ContactSearchResultType TC_TOO_LOOSE_SEARCH = new ContactSearchResultType("TOO_LOOSE_SEARCH");

  /**
   * Static lookups call TYPE.get() on every call instead of caching the typelist in this class.
   */
  public static final TypeListTypeReference<ContactSearchResultType> TYPE = new TypeListIntrinsicTypeCache<ContactSearchResultType>("ContactSearchResultType");

  /**
   * The manager is created with both this object and its code. The constructor is private, so only
   * this class and the friend accessor can make instances.
   */
  private ContactSearchResultType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  static {
    // The friend accessor runs once, at class initialization, after every constant above has been
    // built.
    ContactSearchResultTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ContactSearchResultType>() {
      @Override
      public ContactSearchResultType newInstance(String code) {
        return new ContactSearchResultType(code);
      }

      @Override
      public void clearCache(ContactSearchResultType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(ContactSearchResultType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }
    });
  }

  @Override
  public int compareTo(TypeKey other) {
    // Delegates entirely to the resolved TypeKeyInternal, which defines how this key ranks against
    // any other TypeKey.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public ContactSearchResultType get() {
    return this;
  }

  public static ContactSearchResultType get(String code) {
    // Identical to getTypeKey(String). The cast to ContactSearchResultType throws
    // ClassCastException if the typelist hands back a key of another class.
    return (ContactSearchResultType) TYPE.get().getTypeKey(code);
  }

  public static List<ContactSearchResultType> getAllTypeKeys() {
    // Same result as getTypeKeys(true), so retired keys are included.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Unlike most accessors, the code comes straight from the manager and does not call
    // getTypeKeyImpl().
    return _typeKeyImplManager.getCode();
  }

  @Override
  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  @Override
  public String getDescription(ILocale lang) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(lang);
  }

  @Override
  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  @Override
  public String getDisplayName(ILocale lang) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(lang);
  }

  @Override
  public IEntityType getEntityType() {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  @Override
  public ITypeList getIntrinsicType() {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  @Override
  public String getListName() {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  @Override
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    // Not marked @Override like its neighbours. The value comes from the resolved TypeKeyInternal.
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  @Override
  public int getPriority() {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  @Override
  public int getSortOrder(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static ContactSearchResultType getTypeKey(String code) {
    return (ContactSearchResultType) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static ContactSearchResultType[] getTypeKeys() {
    // Copies the list that includes retired keys into a fresh array. A zero-length argument makes
    // toArray allocate one of the right size.
    return TYPE.get().getTypeKeys(true).toArray(new ContactSearchResultType[0]);
  }

  public static List<ContactSearchResultType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  @Override
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  @Override
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  @Override
  public ContactSearchResultType getValue() {
    return this;
  }

  @Override
  public boolean hasCategory(TypeKey categoryToCheck) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  @Override
  public boolean isInternal() {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  @Override
  public boolean isRetired() {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    // Direct deserialization of this class always fails, so streams must contain the proxy written
    // by writeReplace.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Gives the display name, not the code.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization writes this proxy in place of the object, which is why readObject can
    // refuse direct input.
    return new TypeKeySerializationProxy(this);
  }
}
