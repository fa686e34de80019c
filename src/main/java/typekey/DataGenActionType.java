package typekey;

import com.elnovio._generated.typekey.DataGenActionTypeInternalAccess;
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
 * Typekey class for the DataGenActionType typelist.
 */
@ExtendedType
public class DataGenActionType implements TypeKey {
    /**
     * Static initializers run in textual order, so these three actions exist before TYPE is set
     * and before the static block registers the friend accessor. Reordering them changes that
     * sequence.
     */
    public static final DataGenActionType TC_ADVANCEDATE = new DataGenActionType("advanceDate");
    public static final DataGenActionType TC_INITIALIZE = new DataGenActionType("initialize");
    public static final DataGenActionType TC_RESTORE = new DataGenActionType("restore");
    /** TYPE is a reference that can be used to refer to this type in code */
    public static final TypeListTypeReference<DataGenActionType> TYPE = new TypeListIntrinsicTypeCache<DataGenActionType>("DataGenActionType");

    private final TypeKeyImplManager _typeKeyImplManager;

    static {
        // The accessor is the sole outside path to the private constructor and field. newInstance
        // creates keys for codes other than the three constants.
        DataGenActionTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<DataGenActionType>() {
            @Override
            public void clearCache(DataGenActionType typeKey) {
                // Only the manager is reset. The final field keeps the same manager bound to this
                // instance.
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }

            @Override
            public TypeKeyInternal getInternalInterface(DataGenActionType typeKey) {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }

            @Override
            public DataGenActionType newInstance(String code) {
                return new DataGenActionType(code);
            }
        });
    }

    private DataGenActionType(String code) {
        // The field is assigned only when newInstance returns. During that call, anything reaching
        // back into this object would still find _typeKeyImplManager null.
        _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    /**
     * Compare this object with the specified one for order.
     *
     * @param o object to compare to
     * @return less than 0 if this object is before the specified object,
     *         0 if the two objects are the same, and
     *         greater than 0 if this object is after the specified object
     */
    @Override
    public int compareTo(TypeKey o) {
        return _typeKeyImplManager.getTypeKeyImpl().compareTo(o);
    }

    /**
     * Same as "this."
     */
    @Deprecated
    public DataGenActionType get() {
        return this;
    }    
    
    public static DataGenActionType get(String code) {
        // The cast is unchecked: a key of another class throws ClassCastException, while a null
        // result is returned as null. getTypeKey(String) matches this.
        return (DataGenActionType)TYPE.get().getTypeKey(code);
    }    
    public static List<DataGenActionType> getAllTypeKeys() {
        // Includes retired keys because true is passed, like getTypeKeys(true).
        return TYPE.get().getTypeKeys(true);
    }

    /**
     * Returns the categories of this typecode.
     */
    @Override
    public TypeKey[] getCategories() {
        return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    /**
     * Returns the raw code for this typecode.
     */
    @Override

    public String getCode() {
        // The code is read from the manager directly, not through getTypeKeyImpl, and is what
        // get(String) looks up.
        return _typeKeyImplManager.getCode();
    }

    /**
     * Get the localized LONG description for this typecode
     */
    @Override

    public String getDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getDescription();
    }

    /**
     * Get the localized LONG description for the specified locale
     */
    @Override

    public String getDescription(ILocale locale) {
        return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
    }

    /**
     * Get SHORT name for this typecode
     */
    @Override

    public String getDisplayName() {
        return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
    }

    /**
     * Get the localized SHORT name for the specified locale
     */
    @Override

    public String getDisplayName(ILocale locale) {
        return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
    }

    /**
     * Returns the entity type associated with this type
     */
    @Override

    public IEntityType getEntityType() {
        return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
    }

    /**
     * Returns the intrinsic type for the list of which these TypeKeys are a member.
     */
    @Override

    public ITypeList getIntrinsicType() {
        return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
    }

    /**
     * Get the name of the list for this typecode
     */
    @Override

    public String getListName() {
        return _typeKeyImplManager.getTypeKeyImpl().getListName();
    }

    /**
     * Returns the name of this typecode. Use getCode instead.
     */
    @Deprecated
    @Override

    public String getName() {
        return _typeKeyImplManager.getTypeKeyImpl().getName();
    }

    public int getOrdinal() {
        // There is no @Override here, and the value comes from the implementation, not from the
        // order of the TC_ constants.
        return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
    }    
    
    /**
     * Returns the priority for this TypeKey.
     */
    @Override

    public int getPriority() {
        return _typeKeyImplManager.getTypeKeyImpl().getPriority();
    }

    /**
     * Get the SortOrder value for the specified locale
     */
    @Override

    public int getSortOrder(ILocale locale) {
        return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
    }

    public static DataGenActionType getTypeKey(String code) {
        return (DataGenActionType)TYPE.get().getTypeKey(code);
    }

    /**
     * Returns an array of all TypeKeys in this TypeList, including retired ones
     */
    @Deprecated
    public static DataGenActionType[] getTypeKeys() {
        // With a zero-length argument, toArray returns a fresh typed array, or the argument itself
        // when the list is empty.
        return TYPE.get().getTypeKeys(true).toArray(new DataGenActionType[0]);
    }

    /**
     * Returns a list of all TypeKeys for this type; optional to include retired items
     */
    public static List<DataGenActionType> getTypeKeys(boolean includeRetired) {
        return TYPE.get().getTypeKeys(includeRetired);
    }

    /**
     * Get the UNLOCALIZED description for this typecode
     */
    @Override

    public String getUnlocalizedDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    /**
     * Get the UNLOCALIZED short description for this typecode
     */
    @Override

    public String getUnlocalizedName() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }    
    
    /**
     * Same as "this."
     */
    @Override
    public DataGenActionType getValue() {
        return this;
    }

    /**
     * Returns true if this TypeKey has the supplied one as a category.
     * @param categoryToCheck The category being checked for membership
     */
    @Override
    public boolean hasCategory(TypeKey categoryToCheck) {
        return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
    }

    /**
     * Return true if this TypeKey is an internal TypeKey.
     */
    @Override

    public boolean isInternal() {
        return _typeKeyImplManager.getTypeKeyImpl().isInternal();
    }

    /**
     * Return true if this TypeKey is retired.
     */
    @Override

    public boolean isRetired() {
        return _typeKeyImplManager.getTypeKeyImpl().isRetired();
    }

    /**
     * Returns the display name of this typecode.
     */
    @Override
    public String toString() {
        // This is the localized display name, not the code such as "advanceDate". Store and look
        // up actions with getCode and get(String).
        return this.getDisplayName();
    }

    /**
     * When an instance is written by Java serialization, a TypeKeySerializationProxy goes into the
     * stream instead.
     */
    private Object writeReplace() {
        return new TypeKeySerializationProxy(this);
    }

    private void readObject(ObjectInputStream in) throws InvalidObjectException {
        throw new InvalidObjectException("Proxy required");
    }
}
