/*
 * Defines the typelist key that names the strategy used for merge conflicts, with two built-in
 * codes held in TC_ constants. Each key keeps only a TypeKeyImplManager made from its code.
 * Accessors fetch the manager's implementation object and forward the call to it. The static block
 * gives the generated accessor callbacks for creating keys and for reading or resetting their
 * implementation. Class-level lookups resolve through TYPE, and serialized keys are replaced by a
 * proxy.
 */
package typekey;

import com.elnovio._generated.typekey.MergeConflictStrategyInternalAccess;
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

/**
 * Describes the type of strategy that is used for merge conflicts
 */
@ExtendedType()
public class MergeConflictStrategy implements TypeKey {
  /**
   * Built during class initialization, ahead of the static block, so these two keys are
   * constructed before the friend accessor is initialized.
   */
  public static final MergeConflictStrategy TC_MERGE_NEW_FORWARD = new MergeConflictStrategy("merge_new_forward");

  public static final MergeConflictStrategy TC_RETAIN_OLD = new MergeConflictStrategy("retain_old");

  /**
   * Typelist handle for "MergeConflictStrategy"; get, getTypeKey, getAllTypeKeys and both
   * getTypeKeys forms all start from TYPE.get().
   */
  public static final TypeListTypeReference<MergeConflictStrategy> TYPE = new TypeListIntrinsicTypeCache<>("MergeConflictStrategy");

  static {
    // newInstance here is the only code outside the constants that calls the private constructor,
    // and clearCache and getInternalInterface act on the key's manager.
    MergeConflictStrategyInternalAccess.FRIEND_ACCESSOR.init(
        new TypeKeyFriendAccess<MergeConflictStrategy>() {
          @Override
          public void clearCache(MergeConflictStrategy typeKey) {
            typeKey._typeKeyImplManager.resetTypeKeyImpl();
          }

          @Override
          public TypeKeyInternal getInternalInterface(MergeConflictStrategy typeKey) {
            return typeKey._typeKeyImplManager.getTypeKeyImpl();
          }

          @Override
          public MergeConflictStrategy newInstance(String code) {
            return new MergeConflictStrategy(code);
          }
        });
  }

  /**
   * Set once in the constructor; every accessor except the two returning this reads through it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private MergeConflictStrategy(final String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(TypeKey arg0) {
    // The result comes from the implementation object, so it is not based on the code string or
    // declaration order.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public MergeConflictStrategy get() {
    return this;
  }

  /**
   * Identical to getTypeKey(String) below; both cast the typelist's result to this class.
   */
  public static MergeConflictStrategy get(String code) {
    return (MergeConflictStrategy) TYPE.get().getTypeKey(code);
  }

  public static List<MergeConflictStrategy> getAllTypeKeys() {
    // Includes retired keys because true is passed.
    return TYPE.get().getTypeKeys(true);
  }


  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Reads the code directly from the manager, the one accessor that does not go through
    // getTypeKeyImpl.
    return _typeKeyImplManager.getCode();
  }

  @Override
  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  @Override
  public String getDescription(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  @Override
  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  @Override
  public String getDisplayName(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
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

  @Override
  @Deprecated
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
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

  public static MergeConflictStrategy getTypeKey(String code) {
    return (MergeConflictStrategy) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static MergeConflictStrategy[] getTypeKeys() {
    // Converts the list that includes retired keys into an array.
    return TYPE.get().getTypeKeys(true).toArray(new MergeConflictStrategy[0]);
  }

  public static List<MergeConflictStrategy> getTypeKeys(boolean includeRetired) {
    // Pass false to leave retired keys out of the list.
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
  public MergeConflictStrategy getValue() {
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

  /**
   * Rejects any stream that holds this class itself; a stream written through writeReplace holds
   * the proxy instead.
   */
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Gives the display name, so string conversion does not yield the code.
    return getDisplayName();
  }

  /**
   * Java serialization uses the returned proxy in place of this key.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
