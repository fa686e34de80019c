/*
 * Defines a type key for kinds of SQL statement, with one named constant per kind and static
 * lookups by code. It follows the same structure as RoleType: each instance holds a
 * TypeKeyImplManager built from its code string, and the instance getters ask that manager for its
 * type key implementation and return the result. Lookups by code and listings of all keys go
 * through the TYPE reference to the "SQLStatementType" type list. A friend accessor registered at
 * class load gives other code the private constructor, the implementation and a reset hook. Java
 * serialization sends a TypeKeySerializationProxy and refuses to read the object directly.
 */
package typekey;

import com.elnovio._generated.typekey.SQLStatementTypeInternalAccess;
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
public class SQLStatementType implements TypeKey {
  /**
   * Each constant is built by the private constructor from a lowercase code during class
   * initialization. That happens before TYPE and the static block, because static fields run in
   * the order they are written.
   */
  public static final SQLStatementType TC_ADDCOLUMN = new SQLStatementType("addcolumn");

  public static final SQLStatementType TC_ALTERCOLUMN = new SQLStatementType("altercolumn");

  public static final SQLStatementType TC_ALTERTABLEDEGREE = new SQLStatementType("altertabledegree");

  public static final SQLStatementType TC_COLUMNNULLABILITY = new SQLStatementType("columnnullability");

  public static final SQLStatementType TC_CREATEFK = new SQLStatementType("createfk");

  public static final SQLStatementType TC_CREATEINDEX = new SQLStatementType("createindex");

  public static final SQLStatementType TC_CREATEPK = new SQLStatementType("createpk");

  public static final SQLStatementType TC_CREATETABLE = new SQLStatementType("createtable");

  public static final SQLStatementType TC_DELETE = new SQLStatementType("delete");

  public static final SQLStatementType TC_DELETEDBSTATS = new SQLStatementType("deletedbstats");

  public static final SQLStatementType TC_DISABLEIDENTITYINSERT = new SQLStatementType("disableidentityinsert");

  public static final SQLStatementType TC_DROPCOLUMN = new SQLStatementType("dropcolumn");

  public static final SQLStatementType TC_DROPFK = new SQLStatementType("dropfk");

  public static final SQLStatementType TC_DROPINDEX = new SQLStatementType("dropindex");

  public static final SQLStatementType TC_DROPPK = new SQLStatementType("droppk");

  public static final SQLStatementType TC_DROPSEQUENCE = new SQLStatementType("dropsequence");

  public static final SQLStatementType TC_DROPTABLE = new SQLStatementType("droptable");

  public static final SQLStatementType TC_ENABLEIDENTITYINSERT = new SQLStatementType("enableidentityinsert");

  public static final SQLStatementType TC_INSERT = new SQLStatementType("insert");

  /**
   * This is a constant like the others; nothing in this class treats it differently.
   */
  public static final SQLStatementType TC_OTHER = new SQLStatementType("other");

  public static final SQLStatementType TC_RENAMECOLUMN = new SQLStatementType("renamecolumn");

  public static final SQLStatementType TC_RENAMETABLE = new SQLStatementType("renametable");

  public static final SQLStatementType TC_SELECT = new SQLStatementType("select");

  public static final SQLStatementType TC_TRUNCATETABLE = new SQLStatementType("truncatetable");

  public static final SQLStatementType TC_UPDATE = new SQLStatementType("update");

  public static final SQLStatementType TC_UPDATEDBSTATS = new SQLStatementType("updatedbstats");

  /**
   * TYPE is declared after every constant, so all the constants exist before this reference is
   * created.
   */
  public static final TypeListTypeReference<SQLStatementType> TYPE = new TypeListIntrinsicTypeCache<SQLStatementType>("SQLStatementType");

  /**
   * This field is final and set once in the constructor. Every instance method except getCode, the
   * two self-returning methods, toString and the serialization hooks goes through getTypeKeyImpl
   * on it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {    
    // The accessor can create instances with new codes through the private constructor. It also
    // returns the manager's implementation, and its clearCache calls resetTypeKeyImpl on an
    // instance's manager.
    SQLStatementTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<SQLStatementType>() {
    
      public TypeKeyInternal getInternalInterface(SQLStatementType instance) {
        return instance._typeKeyImplManager.getTypeKeyImpl();
      }
      
      public SQLStatementType newInstance(String code) {
        return new SQLStatementType(code);
      }
      
      public void clearCache(SQLStatementType instance) {
        instance._typeKeyImplManager.resetTypeKeyImpl();
      }
    });
  }
  
  /**
   * Passing this lets the manager tie the implementation to this exact instance, so the
   * constructor is the only place a manager is created.
   */
  private SQLStatementType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * The comparison comes from the implementation, so ordering is not alphabetical by code unless
   * the implementation makes it so.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  /**
   * This deprecated instance method returns the key itself; it is not a lookup.
   */
  @Deprecated public SQLStatementType get() {
    return this;
  }

  /**
   * This is the same call as getTypeKey(String); an unknown code yields whatever the type list's
   * getTypeKey returns for it.
   */
  public static SQLStatementType get(String code) {
    return TYPE.get().getTypeKey(code);
  }

  /**
   * This passes true as includeRetired, so it matches getTypeKeys(true).
   */
  public static List<SQLStatementType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * The code comes straight from the manager, so it does not need the implementation that the
   * other getters ask for.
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

  public IEntityType getEntityType() {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType() {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName() {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated public String getName() {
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

  public static SQLStatementType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  /**
   * This deprecated method copies the includeRetired=true list into an array; an empty list gives
   * an empty array.
   */
  @Deprecated public static SQLStatementType [] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new SQLStatementType[0]);
  }

  /**
   * Passing false asks the type list to leave retired keys out, and true keeps them in.
   */
  public static List<SQLStatementType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  /**
   * This returns the key itself, the same as the deprecated get().
   */
  public SQLStatementType getValue() {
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

  // Direct deserialization is refused; instances travel through TypeKeySerializationProxy.
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * This shows the display name, so logs show the name from the implementation rather than the
   * code string.
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Replacing this object with the proxy during writing is what lets readObject reject every
   * direct read.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
