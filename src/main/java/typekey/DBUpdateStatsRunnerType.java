package typekey;

import com.elnovio._generated.typekey.DBUpdateStatsRunnerTypeInternalAccess;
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
 * Typekey class for the DBUpdateStatsRunnerType typelist.
 */
@ExtendedType
public class DBUpdateStatsRunnerType implements TypeKey {
    /**
     * Java runs static initializers in textual order, so these five instances are built before
     * TYPE is assigned and before the static block registers the friend accessor. Moving the block
     * above them changes that order.
     */
    public static final DBUpdateStatsRunnerType TC_BATCH = new DBUpdateStatsRunnerType("Batch");
    public static final DBUpdateStatsRunnerType TC_DATAGEN = new DBUpdateStatsRunnerType("Datagen");
    public static final DBUpdateStatsRunnerType TC_LOADER = new DBUpdateStatsRunnerType("Loader");
    public static final DBUpdateStatsRunnerType TC_TABLEIMPORT = new DBUpdateStatsRunnerType("TableImport");
    public static final DBUpdateStatsRunnerType TC_UPGRADE = new DBUpdateStatsRunnerType("Upgrade");
    /** TYPE is a reference that can be used to refer to this type in code */
    public static final TypeListTypeReference<DBUpdateStatsRunnerType> TYPE = new TypeListIntrinsicTypeCache<DBUpdateStatsRunnerType>("DBUpdateStatsRunnerType");

    private final TypeKeyImplManager _typeKeyImplManager;

    static {
        // This accessor is the only way code outside the class reaches the private field and
        // constructor. Its newInstance creates keys for codes other than the five constants below.
        DBUpdateStatsRunnerTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<DBUpdateStatsRunnerType>() {
            @Override
            public void clearCache(DBUpdateStatsRunnerType typeKey) {
                // Only the manager is reset. The instance keeps its identity because
                // _typeKeyImplManager is final.
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }

            @Override
            public TypeKeyInternal getInternalInterface(DBUpdateStatsRunnerType typeKey) {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }

            @Override
            public DBUpdateStatsRunnerType newInstance(String code) {
                return new DBUpdateStatsRunnerType(code);
            }
        });
    }

    private DBUpdateStatsRunnerType(String code) {
        // The field is assigned only after newInstance returns, so any call from the manager back
        // into this object during construction would find _typeKeyImplManager still null.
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
        // Ordering is decided by the implementation from getTypeKeyImpl; nothing in this class
        // defines it.
        return _typeKeyImplManager.getTypeKeyImpl().compareTo(o);
    }

    /**
     * Same as "this."
     */
    @Deprecated
    public DBUpdateStatsRunnerType get() {
        return this;
    }    
    
    public static DBUpdateStatsRunnerType get(String code) {
        // The cast is unchecked at compile time, so a key of another class would throw
        // ClassCastException here. A null result passes through the cast unchanged.
        // getTypeKey(String) behaves the same way.
        return (DBUpdateStatsRunnerType)TYPE.get().getTypeKey(code);
    }    
    public static List<DBUpdateStatsRunnerType> getAllTypeKeys() {
        // Passes true, so retired keys are included, the same as getTypeKeys(true).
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
        // The code comes from the manager directly, not through getTypeKeyImpl. It is the value
        // that get(String) looks keys up by.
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

    public static DBUpdateStatsRunnerType getTypeKey(String code) {
        return (DBUpdateStatsRunnerType)TYPE.get().getTypeKey(code);
    }

    /**
     * Returns an array of all TypeKeys in this TypeList, including retired ones
     */
    @Deprecated
    public static DBUpdateStatsRunnerType[] getTypeKeys() {
        // With a zero-length argument, toArray returns a new typed array of the keys, or that same
        // empty array when the list is empty.
        return TYPE.get().getTypeKeys(true).toArray(new DBUpdateStatsRunnerType[0]);
    }

    /**
     * Returns a list of all TypeKeys for this type; optional to include retired items
     */
    public static List<DBUpdateStatsRunnerType> getTypeKeys(boolean includeRetired) {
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
    public DBUpdateStatsRunnerType getValue() {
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
        // This gives the localized display name, not the code. Persist or look up values with
        // getCode and get(String) instead.
        return this.getDisplayName();
    }

    /**
     * If an instance goes through Java serialization, the stream carries a
     * TypeKeySerializationProxy in its place rather than this object.
     */
    private Object writeReplace() {
        return new TypeKeySerializationProxy(this);
    }

    private void readObject(ObjectInputStream in) throws InvalidObjectException {
        throw new InvalidObjectException("Proxy required");
    }
}
