/*
 * Defines a typelist of system permission codes as a fixed set of shared instances, each wrapping
 * a TypeKeyImplManager built from its code string. Static lookups by code and full listings go
 * through the TYPE reference. Per-instance queries such as names, descriptions, categories,
 * ordering and retired or internal status are forwarded to the implementation object that the
 * manager returns on each call. A static block registers a friend accessor through which other
 * code can create instances, fetch the implementation object or reset it. Java serialization
 * writes a TypeKeySerializationProxy in place of an instance and refuses to read the class back in
 * its own form.
 */
package typekey;

import com.elnovio._generated.typekey.SystemPermissionTypeInternalAccess;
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
 * Typekey class for the SystemPermissionType typelist.
 */
@ExtendedType
public class SystemPermissionType implements TypeKey {
    /**
     * The constants from here through TC_ZONEVIEW, 117 in all, are created during class
     * initialization in the order written, each through the private constructor with its code
     * string; each constant name is the upper-cased form of its code.
     */
    public static final SystemPermissionType TC_ABCREATE = new SystemPermissionType("abcreate");
    public static final SystemPermissionType TC_ABCREATEPREF = new SystemPermissionType("abcreatepref");
    public static final SystemPermissionType TC_ABDELETE = new SystemPermissionType("abdelete");
    public static final SystemPermissionType TC_ABDELETEPREF = new SystemPermissionType("abdeletepref");
    public static final SystemPermissionType TC_ABEDIT = new SystemPermissionType("abedit");
    public static final SystemPermissionType TC_ABEDITPREF = new SystemPermissionType("abeditpref");
    public static final SystemPermissionType TC_ABVIEW = new SystemPermissionType("abview");
    public static final SystemPermissionType TC_ABVIEWSEARCH = new SystemPermissionType("abviewsearch");
    public static final SystemPermissionType TC_ACTAPPROVEANY = new SystemPermissionType("actapproveany");
    public static final SystemPermissionType TC_ACTCREATE = new SystemPermissionType("actcreate");
    public static final SystemPermissionType TC_ACTEDITUNOWNED = new SystemPermissionType("acteditunowned");
    public static final SystemPermissionType TC_ACTMAKEMAND = new SystemPermissionType("actmakemand");
    public static final SystemPermissionType TC_ACTOWN = new SystemPermissionType("actown");
    public static final SystemPermissionType TC_ACTPATCREATE = new SystemPermissionType("actpatcreate");
    public static final SystemPermissionType TC_ACTPATDELETE = new SystemPermissionType("actpatdelete");
    public static final SystemPermissionType TC_ACTPATEDIT = new SystemPermissionType("actpatedit");
    public static final SystemPermissionType TC_ACTPATVIEW = new SystemPermissionType("actpatview");
    public static final SystemPermissionType TC_ACTQUEUENEXT = new SystemPermissionType("actqueuenext");
    public static final SystemPermissionType TC_ACTQUEUEPICK = new SystemPermissionType("actqueuepick");
    public static final SystemPermissionType TC_ACTRAOWN = new SystemPermissionType("actraown");
    public static final SystemPermissionType TC_ACTRAUNOWN = new SystemPermissionType("actraunown");
    public static final SystemPermissionType TC_ACTREVIEWASSIGN = new SystemPermissionType("actreviewassign");
    public static final SystemPermissionType TC_ACTVIEW = new SystemPermissionType("actview");
    public static final SystemPermissionType TC_ACTVIEWALLQUEUES = new SystemPermissionType("actviewallqueues");
    public static final SystemPermissionType TC_ADMINDATACHANGEEXEC = new SystemPermissionType("admindatachangeexec");
    public static final SystemPermissionType TC_ALPVIEW = new SystemPermissionType("alpview");
    public static final SystemPermissionType TC_ANYTAGCREATE = new SystemPermissionType("anytagcreate");
    public static final SystemPermissionType TC_ANYTAGDELETE = new SystemPermissionType("anytagdelete");
    public static final SystemPermissionType TC_ANYTAGEDIT = new SystemPermissionType("anytagedit");
    public static final SystemPermissionType TC_ANYTAGVIEW = new SystemPermissionType("anytagview");
    public static final SystemPermissionType TC_ARCHIVE = new SystemPermissionType("archive");
    public static final SystemPermissionType TC_ATTRMANAGE = new SystemPermissionType("attrmanage");
    public static final SystemPermissionType TC_ATTRVIEW = new SystemPermissionType("attrview");
    public static final SystemPermissionType TC_BUSWKMANAGE = new SystemPermissionType("buswkmanage");
    public static final SystemPermissionType TC_BUSWKVIEW = new SystemPermissionType("buswkview");
    public static final SystemPermissionType TC_CHANGECONTACTSUBTYPE = new SystemPermissionType("changecontactsubtype");
    public static final SystemPermissionType TC_CTCCREATE = new SystemPermissionType("ctccreate");
    public static final SystemPermissionType TC_CTCEDIT = new SystemPermissionType("ctcedit");
    public static final SystemPermissionType TC_CTCVIEW = new SystemPermissionType("ctcview");
    public static final SystemPermissionType TC_DEBUGTOOLS = new SystemPermissionType("debugtools");
    public static final SystemPermissionType TC_DOCCREATE = new SystemPermissionType("doccreate");
    public static final SystemPermissionType TC_DOCDELETE = new SystemPermissionType("docdelete");
    public static final SystemPermissionType TC_DOCEDIT = new SystemPermissionType("docedit");
    public static final SystemPermissionType TC_DOCMODIFYALL = new SystemPermissionType("docmodifyall");
    public static final SystemPermissionType TC_DOCVIEW = new SystemPermissionType("docview");
    public static final SystemPermissionType TC_DOCVIEWALL = new SystemPermissionType("docviewall");
    public static final SystemPermissionType TC_GROUPCREATE = new SystemPermissionType("groupcreate");
    public static final SystemPermissionType TC_GROUPDELETE = new SystemPermissionType("groupdelete");
    public static final SystemPermissionType TC_GROUPEDIT = new SystemPermissionType("groupedit");
    public static final SystemPermissionType TC_GROUPTREEVIEW = new SystemPermissionType("grouptreeview");
    public static final SystemPermissionType TC_GROUPVIEW = new SystemPermissionType("groupview");
    public static final SystemPermissionType TC_HOLIDAYMANAGE = new SystemPermissionType("holidaymanage");
    public static final SystemPermissionType TC_HOLIDAYVIEW = new SystemPermissionType("holidayview");
    public static final SystemPermissionType TC_INTEGADMIN = new SystemPermissionType("integadmin");
    public static final SystemPermissionType TC_INTERNALTOOLS = new SystemPermissionType("internaltools");
    public static final SystemPermissionType TC_LVPRINT = new SystemPermissionType("lvprint");
    public static final SystemPermissionType TC_MANAGELDFCTRS = new SystemPermissionType("manageldfctrs");
    public static final SystemPermissionType TC_NOTECREATE = new SystemPermissionType("notecreate");
    public static final SystemPermissionType TC_NOTEDELETE = new SystemPermissionType("notedelete");
    public static final SystemPermissionType TC_NOTEEDIT = new SystemPermissionType("noteedit");
    public static final SystemPermissionType TC_NOTEEDITBODY = new SystemPermissionType("noteeditbody");
    public static final SystemPermissionType TC_NOTEVIEW = new SystemPermissionType("noteview");
    public static final SystemPermissionType TC_ORGCREATE = new SystemPermissionType("orgcreate");
    public static final SystemPermissionType TC_ORGDELETE = new SystemPermissionType("orgdelete");
    public static final SystemPermissionType TC_ORGEDITBASIC = new SystemPermissionType("orgeditbasic");
    public static final SystemPermissionType TC_ORGSEARCH = new SystemPermissionType("orgsearch");
    public static final SystemPermissionType TC_ORGVIEWBASIC = new SystemPermissionType("orgviewbasic");
    public static final SystemPermissionType TC_PURGE = new SystemPermissionType("purge");
    public static final SystemPermissionType TC_REGIONMANAGE = new SystemPermissionType("regionmanage");
    public static final SystemPermissionType TC_REGIONVIEW = new SystemPermissionType("regionview");
    public static final SystemPermissionType TC_REPORTING_ADMIN = new SystemPermissionType("reporting_admin");
    public static final SystemPermissionType TC_REPORTING_VIEW = new SystemPermissionType("reporting_view");
    public static final SystemPermissionType TC_RESYNCMESSAGE = new SystemPermissionType("resyncmessage");
    public static final SystemPermissionType TC_RETRYMESSAGE = new SystemPermissionType("retrymessage");
    public static final SystemPermissionType TC_ROLEMANAGE = new SystemPermissionType("rolemanage");
    public static final SystemPermissionType TC_ROLEVIEW = new SystemPermissionType("roleview");
    public static final SystemPermissionType TC_RULEADMIN = new SystemPermissionType("ruleadmin");
    public static final SystemPermissionType TC_SCRPRMMANAGE = new SystemPermissionType("scrprmmanage");
    public static final SystemPermissionType TC_SCRPRMVIEW = new SystemPermissionType("scrprmview");
    public static final SystemPermissionType TC_SECZONEMANAGE = new SystemPermissionType("seczonemanage");
    public static final SystemPermissionType TC_SKIPMESSAGE = new SystemPermissionType("skipmessage");
    public static final SystemPermissionType TC_SOAPADMIN = new SystemPermissionType("soapadmin");
    /**
     * From here through TC_TOOLSWORKQUEUEVIEW the code strings keep mixed case while the constant
     * names are fully upper-cased, so the code is the string as written here, for example
     * "toolsBatchProcessedit", and not a form derived from the constant name.
     */
    public static final SystemPermissionType TC_TOOLSBATCHPROCESSEDIT = new SystemPermissionType("toolsBatchProcessedit");
    public static final SystemPermissionType TC_TOOLSBATCHPROCESSVIEW = new SystemPermissionType("toolsBatchProcessview");
    public static final SystemPermissionType TC_TOOLSCACHEINFOVIEW = new SystemPermissionType("toolsCacheinfoview");
    public static final SystemPermissionType TC_TOOLSCLUSTEREDIT = new SystemPermissionType("toolsClusteredit");
    public static final SystemPermissionType TC_TOOLSCLUSTERVIEW = new SystemPermissionType("toolsClusterview");
    public static final SystemPermissionType TC_TOOLSINFOVIEW = new SystemPermissionType("toolsInfoview");
    public static final SystemPermissionType TC_TOOLSJMXBEANSEDIT = new SystemPermissionType("toolsJMXBeansEdit");
    public static final SystemPermissionType TC_TOOLSJMXBEANSVIEW = new SystemPermissionType("toolsJMXBeansview");
    public static final SystemPermissionType TC_TOOLSJPROFILEREDIT = new SystemPermissionType("toolsJProfileredit");
    public static final SystemPermissionType TC_TOOLSLOGEDIT = new SystemPermissionType("toolsLogedit");
    public static final SystemPermissionType TC_TOOLSLOGVIEW = new SystemPermissionType("toolsLogview");
    public static final SystemPermissionType TC_TOOLSPLUGINEDIT = new SystemPermissionType("toolsPluginedit");
    public static final SystemPermissionType TC_TOOLSPLUGINVIEW = new SystemPermissionType("toolsPluginview");
    public static final SystemPermissionType TC_TOOLSPROFILEREDIT = new SystemPermissionType("toolsProfileredit");
    public static final SystemPermissionType TC_TOOLSPROFILERVIEW = new SystemPermissionType("toolsProfilerview");
    public static final SystemPermissionType TC_TOOLSWORKQUEUEEDIT = new SystemPermissionType("toolsWorkQueueedit");
    public static final SystemPermissionType TC_TOOLSWORKQUEUEVIEW = new SystemPermissionType("toolsWorkQueueview");
    public static final SystemPermissionType TC_USERCREATE = new SystemPermissionType("usercreate");
    public static final SystemPermissionType TC_USERDELETE = new SystemPermissionType("userdelete");
    public static final SystemPermissionType TC_USEREDIT = new SystemPermissionType("useredit");
    public static final SystemPermissionType TC_USEREDITATTRS = new SystemPermissionType("usereditattrs");
    public static final SystemPermissionType TC_USEREDITLANG = new SystemPermissionType("usereditlang");
    public static final SystemPermissionType TC_USERGRANTAUTH = new SystemPermissionType("usergrantauth");
    public static final SystemPermissionType TC_USERGRANTROLES = new SystemPermissionType("usergrantroles");
    public static final SystemPermissionType TC_USERVIEW = new SystemPermissionType("userview");
    public static final SystemPermissionType TC_USERVIEWALL = new SystemPermissionType("userviewall");
    public static final SystemPermissionType TC_VIEWACTCAL = new SystemPermissionType("viewactcal");
    public static final SystemPermissionType TC_VIEWDESKTOP = new SystemPermissionType("viewdesktop");
    public static final SystemPermissionType TC_VIEWSEARCH = new SystemPermissionType("viewsearch");
    public static final SystemPermissionType TC_VIEWTEAM = new SystemPermissionType("viewteam");
    public static final SystemPermissionType TC_VIEWWORKLOAD = new SystemPermissionType("viewworkload");
    public static final SystemPermissionType TC_WORKFLOWMANAGE = new SystemPermissionType("workflowmanage");
    public static final SystemPermissionType TC_WORKFLOWVIEW = new SystemPermissionType("workflowview");
    public static final SystemPermissionType TC_ZONEMANAGE = new SystemPermissionType("zonemanage");
    public static final SystemPermissionType TC_ZONEVIEW = new SystemPermissionType("zoneview");
    /** TYPE is a reference that can be used to refer to this type in code */
    public static final TypeListTypeReference<SystemPermissionType> TYPE = new TypeListIntrinsicTypeCache<SystemPermissionType>("SystemPermissionType");

    /**
     * The only state an instance holds; it is created once in the constructor and is final, so
     * clearCache calls resetTypeKeyImpl on it rather than replacing it.
     */
    private final TypeKeyImplManager _typeKeyImplManager;

    static {
        // Runs after every TC_ constant and TYPE have been initialized, since Java executes static
        // initializers in textual order; it hands the generated access class an accessor that can
        // reach the private field and constructor from outside this class.
        SystemPermissionTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<SystemPermissionType>() {
            @Override
            public void clearCache(SystemPermissionType typeKey) {
                // Resets the manager's implementation object; because every delegating method
                // below calls getTypeKeyImpl afresh instead of storing its result, they all see
                // whatever the manager supplies after this reset.
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }

            @Override
            public TypeKeyInternal getInternalInterface(SystemPermissionType typeKey) {
                // Exposes the same implementation object the public getters forward to, without
                // going through any public method of this class.
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }

            @Override
            public SystemPermissionType newInstance(String code) {
                // Creates a new object outside the TC_ constants, so an instance made here is a
                // different object from a constant even when the code string is the same.
                return new SystemPermissionType(code);
            }
        });
    }

    /**
     * Private, so instances come only from the TC_ constants and from the friend accessor's
     * newInstance.
     */
    private SystemPermissionType(String code) {
        // Passes this while construction is still under way; the manager receives the instance
        // together with its code string.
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
        // Ordering is decided entirely by the implementation object, not by anything defined in
        // this class, so sorting these keys follows whatever comparison that object applies.
        return _typeKeyImplManager.getTypeKeyImpl().compareTo(o);
    }

    /**
     * Same as "this."
     */
    @Deprecated
    public SystemPermissionType get() {
        // Returns the same instance, not a copy.
        return this;
    }    
    
    public static SystemPermissionType get(String code) {
        // Looks the code up in the typelist reached through TYPE and casts the result to this
        // class; getTypeKey(String) performs exactly the same steps.
        return (SystemPermissionType)TYPE.get().getTypeKey(code);
    }    
    public static List<SystemPermissionType> getAllTypeKeys() {
        // Passes true, so retired keys are included; the result is the same as getTypeKeys(true).
        return TYPE.get().getTypeKeys(true);
    }

    /**
     * Returns the categories of this typecode.
     */
    @Override
    public TypeKey[] getCategories() {
        // This class keeps no category data of its own; hasCategory asks the same implementation
        // object.
        return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    /**
     * Returns the raw code for this typecode.
     */
    @Override

    public String getCode() {
        // Unlike the other getters, this reads the code from the manager itself rather than from
        // the object returned by getTypeKeyImpl.
        return _typeKeyImplManager.getCode();
    }

    /**
     * Get the localized LONG description for this typecode
     */
    @Override

    public String getDescription() {
        // The no-argument form passes no locale, while getDescription(ILocale) below lets the
        // caller choose one.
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
        // toString returns this value, so string concatenation and logging show the display name
        // rather than the code.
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
        // Comes from the implementation object; TYPE is a separate static route to the typelist,
        // used by the lookup and listing methods.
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
        // Deprecated in favour of getCode, which reads from the manager directly, whereas this
        // goes through the implementation object, so the two come from different sources.
        return _typeKeyImplManager.getTypeKeyImpl().getName();
    }

    public int getOrdinal() {
        // The ordinal comes from the implementation object, as do the values of getPriority and
        // getSortOrder below.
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
        // Forwards the caller's locale unchanged; the value returned is whatever the
        // implementation object gives for that locale.
        return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
    }

    public static SystemPermissionType getTypeKey(String code) {
        // Same lookup and cast as get(String); both serve as entry points for finding a key by its
        // code.
        return (SystemPermissionType)TYPE.get().getTypeKey(code);
    }

    /**
     * Returns an array of all TypeKeys in this TypeList, including retired ones
     */
    @Deprecated
    public static SystemPermissionType[] getTypeKeys() {
        // Copies the list of all keys, retired ones included, into a new array; passing a
        // zero-length array lets toArray allocate one of the right size and element type.
        return TYPE.get().getTypeKeys(true).toArray(new SystemPermissionType[0]);
    }

    /**
     * Returns a list of all TypeKeys for this type; optional to include retired items
     */
    public static List<SystemPermissionType> getTypeKeys(boolean includeRetired) {
        // With true, the result matches getAllTypeKeys; both read the list from the typelist
        // behind TYPE.
        return TYPE.get().getTypeKeys(includeRetired);
    }

    /**
     * Get the UNLOCALIZED description for this typecode
     */
    @Override

    public String getUnlocalizedDescription() {
        // Unlocalized counterpart of getDescription, also forwarded to the implementation object
        // on each call.
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    /**
     * Get the UNLOCALIZED short description for this typecode
     */
    @Override

    public String getUnlocalizedName() {
        // Unlocalized counterpart of getDisplayName, forwarded the same way.
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }    
    
    /**
     * Same as "this."
     */
    @Override
    public SystemPermissionType getValue() {
        // Returns this instance itself, like the deprecated get().
        return this;
    }

    /**
     * Returns true if this TypeKey has the supplied one as a category.
     * @param categoryToCheck The category being checked for membership
     */
    @Override
    public boolean hasCategory(TypeKey categoryToCheck) {
        // Membership is decided by the implementation object; getCategories returns that same
        // object's category array.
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
        // Forwarded on each call, so the answer comes from the implementation object current at
        // that moment, including after clearCache resets it.
        return _typeKeyImplManager.getTypeKeyImpl().isRetired();
    }

    /**
     * Returns the display name of this typecode.
     */
    @Override
    public String toString() {
        // Uses the display name, not getCode, so where the raw code is needed call getCode instead
        // of relying on this.
        return this.getDisplayName();
    }

    private Object writeReplace() {
        // When Java serialization writes this object, it writes the proxy returned here in its
        // place, so the stream never carries the manager field directly.
        return new TypeKeySerializationProxy(this);
    }

    private void readObject(ObjectInputStream in) throws InvalidObjectException {
        // Always fails, so a stream holding this class in its own form, rather than as the proxy,
        // cannot be read back into an instance.
        throw new InvalidObjectException("Proxy required");
    }
}
