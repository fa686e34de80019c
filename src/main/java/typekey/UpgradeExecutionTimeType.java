package typekey;

import com.elnovio._generated.typekey.UpgradeExecutionTimeTypeInternalAccess;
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
 * Typekey class for the UpgradeExecutionTimeType typelist.
 */
@ExtendedType
public class UpgradeExecutionTimeType implements TypeKey {
    public static final UpgradeExecutionTimeType TC_BOOTSTRAP = new UpgradeExecutionTimeType("bootstrap");
    public static final UpgradeExecutionTimeType TC_CHECKDBSTATE = new UpgradeExecutionTimeType("checkdbstate");
    public static final UpgradeExecutionTimeType TC_CLEANUP = new UpgradeExecutionTimeType("cleanup");
    public static final UpgradeExecutionTimeType TC_CUSTOMPOSTUPGRADE = new UpgradeExecutionTimeType("custompostupgrade");
    public static final UpgradeExecutionTimeType TC_CUSTOMPREUPGRADE = new UpgradeExecutionTimeType("custompreupgrade");
    public static final UpgradeExecutionTimeType TC_CUSTOMVERSIONCHECKS = new UpgradeExecutionTimeType("customversionchecks");
    public static final UpgradeExecutionTimeType TC_DBPARAMETERS = new UpgradeExecutionTimeType("dbparameters");
    public static final UpgradeExecutionTimeType TC_DBSPACEAFTER = new UpgradeExecutionTimeType("dbspaceafter");
    public static final UpgradeExecutionTimeType TC_DBSPACEBEFORE = new UpgradeExecutionTimeType("dbspacebefore");
    public static final UpgradeExecutionTimeType TC_ENCRYPTDECRYPT = new UpgradeExecutionTimeType("encryptdecrypt");
    public static final UpgradeExecutionTimeType TC_EXECUTESTEPS = new UpgradeExecutionTimeType("executesteps");
    public static final UpgradeExecutionTimeType TC_GENSTEPS = new UpgradeExecutionTimeType("gensteps");
    public static final UpgradeExecutionTimeType TC_ORPHANEDTYPECODES = new UpgradeExecutionTimeType("orphanedtypecodes");
    public static final UpgradeExecutionTimeType TC_POSTROWCOUNTS = new UpgradeExecutionTimeType("postrowcounts");
    public static final UpgradeExecutionTimeType TC_PREROWCOUNTS = new UpgradeExecutionTimeType("prerowcounts");
    public static final UpgradeExecutionTimeType TC_SNAPSHOTDATAMODEL = new UpgradeExecutionTimeType("snapshotdatamodel");
    public static final UpgradeExecutionTimeType TC_VERIFYSCHEMA = new UpgradeExecutionTimeType("verifyschema");
    public static final UpgradeExecutionTimeType TC_VERSIONCHECKS = new UpgradeExecutionTimeType("versionchecks");
    public static final UpgradeExecutionTimeType TC_VTAFTERSCHEMADIFF = new UpgradeExecutionTimeType("vtafterschemadiff");
    public static final UpgradeExecutionTimeType TC_VTBEFORESCHEMADIFF = new UpgradeExecutionTimeType("vtbeforeschemadiff");
    /** TYPE is a reference that can be used to refer to this type in code */
    public static final TypeListTypeReference<UpgradeExecutionTimeType> TYPE = new TypeListIntrinsicTypeCache<UpgradeExecutionTimeType>("UpgradeExecutionTimeType");

    private final TypeKeyImplManager _typeKeyImplManager;

    static {
        UpgradeExecutionTimeTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<UpgradeExecutionTimeType>() {
            @Override
            public void clearCache(UpgradeExecutionTimeType typeKey) {
                // Only the manager is reset. The field is final, so the same manager stays
                // attached to this instance.
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }

            @Override
            public TypeKeyInternal getInternalInterface(UpgradeExecutionTimeType typeKey) {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }

            @Override
            public UpgradeExecutionTimeType newInstance(String code) {
                return new UpgradeExecutionTimeType(code);
            }
        });
    }

    private UpgradeExecutionTimeType(String code) {
        // _typeKeyImplManager is set only once newInstance has returned. A callback from the
        // manager into this object before then would see the field as null.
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
        // The ordering comes from the implementation returned by getTypeKeyImpl, not from anything
        // declared in this class.
        return _typeKeyImplManager.getTypeKeyImpl().compareTo(o);
    }

    /**
     * Same as "this."
     */
    @Deprecated
    public UpgradeExecutionTimeType get() {
        return this;
    }    
    
    public static UpgradeExecutionTimeType get(String code) {
        // The unchecked cast throws ClassCastException if the typelist hands back a key of another
        // class, while a null result is passed on as null. getTypeKey(String) does the same.
        return (UpgradeExecutionTimeType)TYPE.get().getTypeKey(code);
    }    
    public static List<UpgradeExecutionTimeType> getAllTypeKeys() {
        // Retired keys are included because true is passed, matching getTypeKeys(true).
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
        // The code is read from the manager itself rather than through getTypeKeyImpl. It is the
        // key used by get(String).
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

    public static UpgradeExecutionTimeType getTypeKey(String code) {
        return (UpgradeExecutionTimeType)TYPE.get().getTypeKey(code);
    }

    /**
     * Returns an array of all TypeKeys in this TypeList, including retired ones
     */
    @Deprecated
    public static UpgradeExecutionTimeType[] getTypeKeys() {
        // Given a zero-length array, toArray returns a newly allocated typed array, or the
        // argument itself when the list is empty.
        return TYPE.get().getTypeKeys(true).toArray(new UpgradeExecutionTimeType[0]);
    }

    /**
     * Returns a list of all TypeKeys for this type; optional to include retired items
     */
    public static List<UpgradeExecutionTimeType> getTypeKeys(boolean includeRetired) {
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
    public UpgradeExecutionTimeType getValue() {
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
        return this.getDisplayName();
    }

    /**
     * When Java serialization writes an instance, a TypeKeySerializationProxy is written in its
     * place.
     */
    private Object writeReplace() {
        return new TypeKeySerializationProxy(this);
    }

    private void readObject(ObjectInputStream in) throws InvalidObjectException {
        throw new InvalidObjectException("Proxy required");
    }
}
