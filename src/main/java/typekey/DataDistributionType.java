package typekey;

import com.elnovio._generated.typekey.DataDistributionTypeInternalAccess;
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
 * Typekey class for the DataDistributionType typelist.
 */
@ExtendedType
public class DataDistributionType implements TypeKey {
    /**
     * Java initializes static members top to bottom, so these three keys are created before TYPE
     * and before the static block registers the friend accessor. Moving the block earlier alters
     * that order.
     */
    public static final DataDistributionType TC_ADHOC = new DataDistributionType("adhoc");
    public static final DataDistributionType TC_APP_SPECIFIC = new DataDistributionType("app_specific");
    public static final DataDistributionType TC_ASSIGNABLE = new DataDistributionType("assignable");
    /** TYPE is a reference that can be used to refer to this type in code */
    public static final TypeListTypeReference<DataDistributionType> TYPE = new TypeListIntrinsicTypeCache<DataDistributionType>("DataDistributionType");

    private final TypeKeyImplManager _typeKeyImplManager;

    static {
        // Only this accessor reaches the private constructor and field from outside the class.
        // newInstance creates keys for codes other than the three constants.
        DataDistributionTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<DataDistributionType>() {
            @Override
            public void clearCache(DataDistributionType typeKey) {
                // Only the manager is reset. Because the field is final, this instance keeps the
                // same manager afterwards.
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }

            @Override
            public TypeKeyInternal getInternalInterface(DataDistributionType typeKey) {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }

            @Override
            public DataDistributionType newInstance(String code) {
                return new DataDistributionType(code);
            }
        });
    }

    private DataDistributionType(String code) {
        // The manager reference is stored only after newInstance returns. Anything the manager
        // calls back on this object during construction would meet a null _typeKeyImplManager.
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
        // The comparison is defined by the implementation from getTypeKeyImpl; this class adds no
        // ordering of its own.
        return _typeKeyImplManager.getTypeKeyImpl().compareTo(o);
    }

    /**
     * Same as "this."
     */
    @Deprecated
    public DataDistributionType get() {
        return this;
    }    
    
    public static DataDistributionType get(String code) {
        // The cast is unchecked, so a key of a different class would throw ClassCastException. A
        // null result passes the cast as null. getTypeKey(String) is identical.
        return (DataDistributionType)TYPE.get().getTypeKey(code);
    }    
    public static List<DataDistributionType> getAllTypeKeys() {
        // Passing true includes retired keys, the same as getTypeKeys(true).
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
        // The code comes straight from the manager, bypassing getTypeKeyImpl. It is what
        // get(String) matches against.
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

    public static DataDistributionType getTypeKey(String code) {
        return (DataDistributionType)TYPE.get().getTypeKey(code);
    }

    /**
     * Returns an array of all TypeKeys in this TypeList, including retired ones
     */
    @Deprecated
    public static DataDistributionType[] getTypeKeys() {
        // Passing a zero-length array makes toArray return a new typed array, or that empty array
        // itself if the list is empty.
        return TYPE.get().getTypeKeys(true).toArray(new DataDistributionType[0]);
    }

    /**
     * Returns a list of all TypeKeys for this type; optional to include retired items
     */
    public static List<DataDistributionType> getTypeKeys(boolean includeRetired) {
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
    public DataDistributionType getValue() {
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
        // This returns the localized display name, not the code such as "app_specific". Use
        // getCode and get(String) for storage and lookup.
        return this.getDisplayName();
    }

    /**
     * Under Java serialization a TypeKeySerializationProxy is written to the stream in place of
     * this instance.
     */
    private Object writeReplace() {
        return new TypeKeySerializationProxy(this);
    }

    private void readObject(ObjectInputStream in) throws InvalidObjectException {
        throw new InvalidObjectException("Proxy required");
    }
}
