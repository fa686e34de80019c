/*
 * Represents a fixed set of search-result type codes as typed constants backed by a type list.
 * Each instance holds one code and passes almost every query (names, descriptions, ordering,
 * categories, retirement) to the implementation object its manager returns. The static lookups go
 * through the TYPE reference to the type list and cast the keys it returns back to this class. A
 * static initializer registers a friend accessor that lets other code create instances and fetch
 * or reset the internal implementation, and serialization goes through a proxy instead of the
 * instance itself.
 */
package typekey;

import com.elnovio._generated.typekey.SearchResultInternalAccess;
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
public class SearchResult implements TypeKey {
  /**
   * Set once in the constructor and final, this is the only route to the key's code and
   * implementation; the friend accessor at the bottom reaches into it as well.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  /**
   * Static fields initialize in textual order, so both constants are built before TYPE is assigned
   * and before the static block registers the friend accessor.
   */
  public static final SearchResult TC_EXTCONTACTSRCHRESULT = new SearchResult("ExtContactSrchResult");
  public static final SearchResult TC_SEARCHRESULT = new SearchResult("SearchResult");
  public static final TypeListTypeReference<SearchResult> TYPE = new TypeListIntrinsicTypeCache<SearchResult>("SearchResult");

  private SearchResult(String code) {
    // Passing this ties the manager to this exact instance, and the final field keeps that pairing
    // for the object's whole life.
    this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(TypeKey arg0) {
    // Ordering comes from the implementation object, not from comparing code strings.
    return this._typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public SearchResult get() {
    return this;
  }

  public static SearchResult get(String code) {
    // The cast throws ClassCastException if the type list returns a key of another class; the
    // lookup is identical to getTypeKey below.
    return (SearchResult) TYPE.get().getTypeKey(code);
  }

  public static List<SearchResult> getAllTypeKeys() {
    // Passing true for includeRetired means retired keys are part of the result.
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode() {
    // Unlike the other getters, this reads the code from the manager directly without going
    // through getTypeKeyImpl.
    return this._typeKeyImplManager.getCode();
  }

  public String getDescription() {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  public String getDisplayName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }

  @Deprecated
  public IEntityType getEntityIntrinsicType() {
    // Forwards to getEntityType, so both methods always return the same value.
    return getEntityType();
  }

  public IEntityType getEntityType() {
    return this._typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType() {
    return this._typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  public String getName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    return this._typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority() {
    return this._typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static SearchResult getTypeKey(String code) {
    return (SearchResult) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static SearchResult[] getTypeKeys() {
    // Copies the full list, retired keys included, into a new array.
    return TYPE.get().getTypeKeys(true).toArray(new SearchResult[0]);
  }

  public static List<SearchResult> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public SearchResult getValue() {
    return this;
  }

  public boolean hasCategory(TypeKey categoryToCheck) {
    return this._typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal() {
    return this._typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired() {
    return this._typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    // Under Java serialization, a stream that carries this class directly is rejected, because
    // instances are only written as the proxy from writeReplace.
    throw new InvalidObjectException("Proxy required");
  }

  public String toString() {
    // Returns the display name rather than the code.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization writes this proxy in place of the instance, which is why readObject can
    // refuse direct reads.
    return new TypeKeySerializationProxy(this);
  }

  static {
    // This runs after every static field above is set. It gives the access class three operations
    // on private state: resetting the manager's implementation, fetching it, and calling the
    // private constructor.
    SearchResultInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<SearchResult>() {
      public void clearCache(SearchResult typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(SearchResult typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public SearchResult newInstance(String code) {
        // Outside this class, this is the only way to make a new instance, because the constructor
        // is private.
        return new SearchResult(code);
      }
    });
  }
}
