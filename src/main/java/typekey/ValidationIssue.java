/*
 * Typed key for the "ValidationIssue" list. Three constants are built with fixed codes, and any
 * other instance is made through the friend accessor that the static block registers. An instance
 * holds only a TypeKeyImplManager created from itself and its code. Nearly every instance getter
 * asks that manager for its current implementation object and forwards the call, so names,
 * ordering, categories and retirement are decided there. Static lookups go through TYPE, and Java
 * serialization swaps each key for a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.ValidationIssueInternalAccess;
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
public class ValidationIssue implements TypeKey {

  /**
   * Java runs static initializers in textual order, so these constants are constructed before TYPE
   * is assigned and before the accessor is registered. The constructor therefore must not rely on
   * either of them.
   */
  public static final ValidationIssue TC_FIELDVALIDATION = new ValidationIssue("FieldValidation");

  public static final ValidationIssue TC_GENERALVALIDATION = new ValidationIssue("GeneralValidation");

  public static final ValidationIssue TC_VALIDATIONISSUE = new ValidationIssue("ValidationIssue");

  public static final TypeListTypeReference<ValidationIssue> TYPE =
      new TypeListIntrinsicTypeCache<ValidationIssue>("ValidationIssue");
  static {
    // Gives outside code three hooks into private state: resetting the manager's implementation,
    // reading that implementation as TypeKeyInternal, and calling the private constructor. The
    // constructor hook is the only way another class can create a key for a new code.
    ValidationIssueInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ValidationIssue>() {

      public void clearCache(ValidationIssue typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(ValidationIssue typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public ValidationIssue newInstance(String code) {
        return new ValidationIssue(code);
      }
    });
  }
  /**
   * The only per-instance state. It is set once in the constructor and shared by every instance
   * method and every accessor hook.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private ValidationIssue(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code); 
  }

  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }  
      
  @Deprecated
  public ValidationIssue get() {
    return this;
  }
  
  /**
   * Performs the same lookup as getTypeKey(String). The cast throws ClassCastException if the list
   * hands back a key of another class.
   */
  public static ValidationIssue get(String code) {
    return (ValidationIssue)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Passes true, so the result matches getTypeKeys(true).
   */
  public static java.util.List<ValidationIssue> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Unlike the other instance getters, this reads the code from the manager itself rather than
   * through getTypeKeyImpl().
   */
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

  /**
   * Only forwards to getEntityType().
   */
  @Deprecated
  public IEntityType getEntityIntrinsicType() {
    return getEntityType();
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
  
  public static ValidationIssue getTypeKey(String code) {
    return (ValidationIssue)TYPE.get().getTypeKey(code);
  }
  
  @Deprecated
  public static ValidationIssue[] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new ValidationIssue[0]);
  }

  public static List<ValidationIssue> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public ValidationIssue getValue() {
    return this;
  }

  public boolean hasCategory(TypeKey categoryToCheck) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal() {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired() {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  /**
   * Rejects a stream that carries this class directly, so a key can be read back only through the
   * proxy that writeReplace puts in its place.
   */
  private void readObject(ObjectInputStream in)
      throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Returns the display name, not the code. TC_FIELDVALIDATION therefore prints whatever the
   * implementation gives as its display name, not "FieldValidation".
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * During Java serialization the stream holds a TypeKeySerializationProxy built from this key
   * instead of the key's own fields.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
