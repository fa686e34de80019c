/*
 * Declares SystemPermissionType keys as a typed view over a typelist reached through the shared
 * TYPE cache, which is built from the name SystemPermissionType. Each of the 111 TC_ constants
 * pairs TYPE with one code and returns its key through SystemPermissionTypeCache.get. getTypeKey
 * and getAllTypeKeys ask TYPE.get() for the typelist on every call, and readResolve sends
 * deserialized keys back through getTypeKey. Constant access, lookups and deserialization
 * therefore all depend on the same TYPE instance, and TYPE must be initialized before any constant
 * that reads it.
 */
package com.elnovio.pl.system.security.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * The class is final, so the casts to SystemPermissionType in this class succeed only for objects
 * of exactly this class or for null.
 */
@TypeListName(name="typekey.SystemPermissionType")
public final class SystemPermissionType
  extends TypeKeyImpl
{
  /**
   * Typed wrapper over the generic TypeKeyCache that adds only a constructor and a get() narrowing
   * the returned key to SystemPermissionType.
   */
  public static class SystemPermissionTypeCache
    extends TypeKeyCache
  {
    /**
     * The cache parameter is raw-typed, so any TypeListIntrinsicTypeCache compiles here; every
     * constant in this class passes TYPE.
     */
    public SystemPermissionTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * The narrowed return type lets callers write TC_ABVIEW.get() without a cast of their own;
     * each call goes back to getKey.
     */
    public SystemPermissionType get() {
      // A key of another class fails with ClassCastException at this point rather than in the
      // caller, while a null key passes through the cast as null.
      return (SystemPermissionType)super.getKey();
    }
  }


  /**
   * Must stay above the constants: their initializers name TYPE directly, and Java rejects reading
   * a static field by simple name before its declaration as an illegal forward reference. The
   * string is the typelist name handed to the cache.
   */
  public static final TypeListIntrinsicTypeCache<SystemPermissionType> TYPE = new TypeListIntrinsicTypeCache<>("SystemPermissionType");

  /**
   * Each line creates one wrapper from TYPE and a code, and each field name is TC_ followed by its
   * code in upper case. The string literal, not the field name, is what reaches the typelist, so
   * renaming a field leaves the key unchanged while editing a literal changes the code looked up.
   * Entries are ordered by code, ignoring case.
   */
  public static final SystemPermissionTypeCache TC_ABCREATE = new SystemPermissionTypeCache(TYPE, "abcreate");
  public static final SystemPermissionTypeCache TC_ABCREATEPREF = new SystemPermissionTypeCache(TYPE, "abcreatepref");
  public static final SystemPermissionTypeCache TC_ABDELETE = new SystemPermissionTypeCache(TYPE, "abdelete");
  public static final SystemPermissionTypeCache TC_ABDELETEPREF = new SystemPermissionTypeCache(TYPE, "abdeletepref");
  public static final SystemPermissionTypeCache TC_ABEDIT = new SystemPermissionTypeCache(TYPE, "abedit");
  public static final SystemPermissionTypeCache TC_ABEDITPREF = new SystemPermissionTypeCache(TYPE, "abeditpref");
  public static final SystemPermissionTypeCache TC_ABVIEW = new SystemPermissionTypeCache(TYPE, "abview");
  public static final SystemPermissionTypeCache TC_ABVIEWSEARCH = new SystemPermissionTypeCache(TYPE, "abviewsearch");
  public static final SystemPermissionTypeCache TC_ACTAPPROVEANY = new SystemPermissionTypeCache(TYPE, "actapproveany");
  public static final SystemPermissionTypeCache TC_ACTCREATE = new SystemPermissionTypeCache(TYPE, "actcreate");
  public static final SystemPermissionTypeCache TC_ACTEDITUNOWNED = new SystemPermissionTypeCache(TYPE, "acteditunowned");
  public static final SystemPermissionTypeCache TC_ACTMAKEMAND = new SystemPermissionTypeCache(TYPE, "actmakemand");
  public static final SystemPermissionTypeCache TC_ACTOWN = new SystemPermissionTypeCache(TYPE, "actown");
  public static final SystemPermissionTypeCache TC_ACTPATCREATE = new SystemPermissionTypeCache(TYPE, "actpatcreate");
  public static final SystemPermissionTypeCache TC_ACTPATDELETE = new SystemPermissionTypeCache(TYPE, "actpatdelete");
  public static final SystemPermissionTypeCache TC_ACTPATEDIT = new SystemPermissionTypeCache(TYPE, "actpatedit");
  public static final SystemPermissionTypeCache TC_ACTPATVIEW = new SystemPermissionTypeCache(TYPE, "actpatview");
  public static final SystemPermissionTypeCache TC_ACTQUEUENEXT = new SystemPermissionTypeCache(TYPE, "actqueuenext");
  public static final SystemPermissionTypeCache TC_ACTQUEUEPICK = new SystemPermissionTypeCache(TYPE, "actqueuepick");
  public static final SystemPermissionTypeCache TC_ACTRAOWN = new SystemPermissionTypeCache(TYPE, "actraown");
  public static final SystemPermissionTypeCache TC_ACTRAUNOWN = new SystemPermissionTypeCache(TYPE, "actraunown");
  public static final SystemPermissionTypeCache TC_ACTREVIEWASSIGN = new SystemPermissionTypeCache(TYPE, "actreviewassign");
  public static final SystemPermissionTypeCache TC_ACTVIEW = new SystemPermissionTypeCache(TYPE, "actview");
  public static final SystemPermissionTypeCache TC_ACTVIEWALLQUEUES = new SystemPermissionTypeCache(TYPE, "actviewallqueues");
  public static final SystemPermissionTypeCache TC_ALPVIEW = new SystemPermissionTypeCache(TYPE, "alpview");
  public static final SystemPermissionTypeCache TC_ARCHIVE = new SystemPermissionTypeCache(TYPE, "archive");
  public static final SystemPermissionTypeCache TC_ATTRMANAGE = new SystemPermissionTypeCache(TYPE, "attrmanage");
  public static final SystemPermissionTypeCache TC_ATTRVIEW = new SystemPermissionTypeCache(TYPE, "attrview");
  public static final SystemPermissionTypeCache TC_BUSWKMANAGE = new SystemPermissionTypeCache(TYPE, "buswkmanage");
  public static final SystemPermissionTypeCache TC_BUSWKVIEW = new SystemPermissionTypeCache(TYPE, "buswkview");
  public static final SystemPermissionTypeCache TC_CTCCREATE = new SystemPermissionTypeCache(TYPE, "ctccreate");
  public static final SystemPermissionTypeCache TC_CTCEDIT = new SystemPermissionTypeCache(TYPE, "ctcedit");
  public static final SystemPermissionTypeCache TC_CTCVIEW = new SystemPermissionTypeCache(TYPE, "ctcview");
  public static final SystemPermissionTypeCache TC_DEBUGTOOLS = new SystemPermissionTypeCache(TYPE, "debugtools");
  public static final SystemPermissionTypeCache TC_DOCCREATE = new SystemPermissionTypeCache(TYPE, "doccreate");
  public static final SystemPermissionTypeCache TC_DOCDELETE = new SystemPermissionTypeCache(TYPE, "docdelete");
  public static final SystemPermissionTypeCache TC_DOCEDIT = new SystemPermissionTypeCache(TYPE, "docedit");
  public static final SystemPermissionTypeCache TC_DOCMODIFYALL = new SystemPermissionTypeCache(TYPE, "docmodifyall");
  public static final SystemPermissionTypeCache TC_DOCVIEW = new SystemPermissionTypeCache(TYPE, "docview");
  public static final SystemPermissionTypeCache TC_DOCVIEWALL = new SystemPermissionTypeCache(TYPE, "docviewall");
  public static final SystemPermissionTypeCache TC_GROUPCREATE = new SystemPermissionTypeCache(TYPE, "groupcreate");
  public static final SystemPermissionTypeCache TC_GROUPDELETE = new SystemPermissionTypeCache(TYPE, "groupdelete");
  public static final SystemPermissionTypeCache TC_GROUPEDIT = new SystemPermissionTypeCache(TYPE, "groupedit");
  public static final SystemPermissionTypeCache TC_GROUPTREEVIEW = new SystemPermissionTypeCache(TYPE, "grouptreeview");
  public static final SystemPermissionTypeCache TC_GROUPVIEW = new SystemPermissionTypeCache(TYPE, "groupview");
  public static final SystemPermissionTypeCache TC_HOLIDAYMANAGE = new SystemPermissionTypeCache(TYPE, "holidaymanage");
  public static final SystemPermissionTypeCache TC_HOLIDAYVIEW = new SystemPermissionTypeCache(TYPE, "holidayview");
  public static final SystemPermissionTypeCache TC_INTEGADMIN = new SystemPermissionTypeCache(TYPE, "integadmin");
  public static final SystemPermissionTypeCache TC_INTERNALTOOLS = new SystemPermissionTypeCache(TYPE, "internaltools");
  public static final SystemPermissionTypeCache TC_LVPRINT = new SystemPermissionTypeCache(TYPE, "lvprint");
  public static final SystemPermissionTypeCache TC_MANAGELDFCTRS = new SystemPermissionTypeCache(TYPE, "manageldfctrs");
  public static final SystemPermissionTypeCache TC_NOTECREATE = new SystemPermissionTypeCache(TYPE, "notecreate");
  public static final SystemPermissionTypeCache TC_NOTEDELETE = new SystemPermissionTypeCache(TYPE, "notedelete");
  public static final SystemPermissionTypeCache TC_NOTEEDIT = new SystemPermissionTypeCache(TYPE, "noteedit");
  public static final SystemPermissionTypeCache TC_NOTEEDITBODY = new SystemPermissionTypeCache(TYPE, "noteeditbody");
  public static final SystemPermissionTypeCache TC_NOTEVIEW = new SystemPermissionTypeCache(TYPE, "noteview");
  public static final SystemPermissionTypeCache TC_ORGCREATE = new SystemPermissionTypeCache(TYPE, "orgcreate");
  public static final SystemPermissionTypeCache TC_ORGDELETE = new SystemPermissionTypeCache(TYPE, "orgdelete");
  public static final SystemPermissionTypeCache TC_ORGEDITBASIC = new SystemPermissionTypeCache(TYPE, "orgeditbasic");
  public static final SystemPermissionTypeCache TC_ORGSEARCH = new SystemPermissionTypeCache(TYPE, "orgsearch");
  public static final SystemPermissionTypeCache TC_ORGVIEWBASIC = new SystemPermissionTypeCache(TYPE, "orgviewbasic");
  public static final SystemPermissionTypeCache TC_PURGE = new SystemPermissionTypeCache(TYPE, "purge");
  public static final SystemPermissionTypeCache TC_REGIONMANAGE = new SystemPermissionTypeCache(TYPE, "regionmanage");
  public static final SystemPermissionTypeCache TC_REGIONVIEW = new SystemPermissionTypeCache(TYPE, "regionview");
  /**
   * Underscores in a code carry over into the field name unchanged, so reporting_admin becomes
   * TC_REPORTING_ADMIN.
   */
  public static final SystemPermissionTypeCache TC_REPORTING_ADMIN = new SystemPermissionTypeCache(TYPE, "reporting_admin");
  public static final SystemPermissionTypeCache TC_REPORTING_VIEW = new SystemPermissionTypeCache(TYPE, "reporting_view");
  public static final SystemPermissionTypeCache TC_RESYNCMESSAGE = new SystemPermissionTypeCache(TYPE, "resyncmessage");
  public static final SystemPermissionTypeCache TC_RETRYMESSAGE = new SystemPermissionTypeCache(TYPE, "retrymessage");
  public static final SystemPermissionTypeCache TC_ROLEMANAGE = new SystemPermissionTypeCache(TYPE, "rolemanage");
  public static final SystemPermissionTypeCache TC_ROLEVIEW = new SystemPermissionTypeCache(TYPE, "roleview");
  public static final SystemPermissionTypeCache TC_RULEADMIN = new SystemPermissionTypeCache(TYPE, "ruleadmin");
  public static final SystemPermissionTypeCache TC_SCRPRMMANAGE = new SystemPermissionTypeCache(TYPE, "scrprmmanage");
  public static final SystemPermissionTypeCache TC_SCRPRMVIEW = new SystemPermissionTypeCache(TYPE, "scrprmview");
  public static final SystemPermissionTypeCache TC_SECZONEMANAGE = new SystemPermissionTypeCache(TYPE, "seczonemanage");
  public static final SystemPermissionTypeCache TC_SKIPMESSAGE = new SystemPermissionTypeCache(TYPE, "skipmessage");
  public static final SystemPermissionTypeCache TC_SOAPADMIN = new SystemPermissionTypeCache(TYPE, "soapadmin");
  /**
   * From here through the tools entries, the codes mix upper and lower case. Upper-casing hides
   * this in the field names: TC_TOOLSBATCHPROCESSEDIT carries toolsBatchProcessedit, not
   * toolsbatchprocessedit. The literal therefore has to be copied exactly when these lines are
   * edited or moved.
   */
  public static final SystemPermissionTypeCache TC_TOOLSBATCHPROCESSEDIT = new SystemPermissionTypeCache(TYPE, "toolsBatchProcessedit");
  public static final SystemPermissionTypeCache TC_TOOLSBATCHPROCESSVIEW = new SystemPermissionTypeCache(TYPE, "toolsBatchProcessview");
  public static final SystemPermissionTypeCache TC_TOOLSCACHEINFOVIEW = new SystemPermissionTypeCache(TYPE, "toolsCacheinfoview");
  public static final SystemPermissionTypeCache TC_TOOLSCLUSTEREDIT = new SystemPermissionTypeCache(TYPE, "toolsClusteredit");
  public static final SystemPermissionTypeCache TC_TOOLSCLUSTERVIEW = new SystemPermissionTypeCache(TYPE, "toolsClusterview");
  public static final SystemPermissionTypeCache TC_TOOLSINFOVIEW = new SystemPermissionTypeCache(TYPE, "toolsInfoview");
  public static final SystemPermissionTypeCache TC_TOOLSJMXBEANSEDIT = new SystemPermissionTypeCache(TYPE, "toolsJMXBeansEdit");
  public static final SystemPermissionTypeCache TC_TOOLSJMXBEANSVIEW = new SystemPermissionTypeCache(TYPE, "toolsJMXBeansview");
  public static final SystemPermissionTypeCache TC_TOOLSJPROFILEREDIT = new SystemPermissionTypeCache(TYPE, "toolsJProfileredit");
  public static final SystemPermissionTypeCache TC_TOOLSLOGEDIT = new SystemPermissionTypeCache(TYPE, "toolsLogedit");
  public static final SystemPermissionTypeCache TC_TOOLSLOGVIEW = new SystemPermissionTypeCache(TYPE, "toolsLogview");
  public static final SystemPermissionTypeCache TC_TOOLSPLUGINEDIT = new SystemPermissionTypeCache(TYPE, "toolsPluginedit");
  public static final SystemPermissionTypeCache TC_TOOLSPLUGINVIEW = new SystemPermissionTypeCache(TYPE, "toolsPluginview");
  public static final SystemPermissionTypeCache TC_TOOLSPROFILEREDIT = new SystemPermissionTypeCache(TYPE, "toolsProfileredit");
  public static final SystemPermissionTypeCache TC_TOOLSPROFILERVIEW = new SystemPermissionTypeCache(TYPE, "toolsProfilerview");
  public static final SystemPermissionTypeCache TC_TOOLSWORKQUEUEEDIT = new SystemPermissionTypeCache(TYPE, "toolsWorkQueueedit");
  public static final SystemPermissionTypeCache TC_TOOLSWORKQUEUEVIEW = new SystemPermissionTypeCache(TYPE, "toolsWorkQueueview");
  public static final SystemPermissionTypeCache TC_USERCREATE = new SystemPermissionTypeCache(TYPE, "usercreate");
  public static final SystemPermissionTypeCache TC_USERDELETE = new SystemPermissionTypeCache(TYPE, "userdelete");
  public static final SystemPermissionTypeCache TC_USEREDIT = new SystemPermissionTypeCache(TYPE, "useredit");
  public static final SystemPermissionTypeCache TC_USEREDITATTRS = new SystemPermissionTypeCache(TYPE, "usereditattrs");
  public static final SystemPermissionTypeCache TC_USEREDITLANG = new SystemPermissionTypeCache(TYPE, "usereditlang");
  public static final SystemPermissionTypeCache TC_USERGRANTAUTH = new SystemPermissionTypeCache(TYPE, "usergrantauth");
  public static final SystemPermissionTypeCache TC_USERGRANTROLES = new SystemPermissionTypeCache(TYPE, "usergrantroles");
  public static final SystemPermissionTypeCache TC_USERVIEW = new SystemPermissionTypeCache(TYPE, "userview");
  public static final SystemPermissionTypeCache TC_USERVIEWALL = new SystemPermissionTypeCache(TYPE, "userviewall");
  public static final SystemPermissionTypeCache TC_VIEWACTCAL = new SystemPermissionTypeCache(TYPE, "viewactcal");
  public static final SystemPermissionTypeCache TC_VIEWDESKTOP = new SystemPermissionTypeCache(TYPE, "viewdesktop");
  public static final SystemPermissionTypeCache TC_VIEWSEARCH = new SystemPermissionTypeCache(TYPE, "viewsearch");
  public static final SystemPermissionTypeCache TC_VIEWTEAM = new SystemPermissionTypeCache(TYPE, "viewteam");
  public static final SystemPermissionTypeCache TC_VIEWWORKLOAD = new SystemPermissionTypeCache(TYPE, "viewworkload");
  public static final SystemPermissionTypeCache TC_WORKFLOWMANAGE = new SystemPermissionTypeCache(TYPE, "workflowmanage");
  public static final SystemPermissionTypeCache TC_WORKFLOWVIEW = new SystemPermissionTypeCache(TYPE, "workflowview");
  public static final SystemPermissionTypeCache TC_ZONEMANAGE = new SystemPermissionTypeCache(TYPE, "zonemanage");
  /**
   * Last entry in code order; new codes kept in that order and named by the same upper-case rule
   * match every entry above.
   */
  public static final SystemPermissionTypeCache TC_ZONEVIEW = new SystemPermissionTypeCache(TYPE, "zoneview");


  /**
   * Forwards both arguments to TypeKeyImpl, and nothing in this constructor checks the code
   * against the TC_ constants.
   */
  public SystemPermissionType(ITypeList type, String code)
  {
    // TypeKeyImpl receives the code that getCode() later returns to readResolve.
    super(type, code);
  }



  /**
   * The lookup goes through TYPE on every call. A typelist that returns
   * another key class fails here with ClassCastException. What an unknown or null code yields is
   * decided by the typelist's getTypeKey, not by this method.
   */
  public static SystemPermissionType getTypeKey(String code)
  {
    // As a static method this works without any key in hand; for example, getTypeKey("abview")
    // asks TYPE's typelist for the code abview, the same code that TC_ABVIEW carries.
    return TYPE.get().getTypeKey(code);
  }


  /**
   * Nothing here caches the list, so each call builds its result from TYPE.get() afresh, just as
   * getTypeKey does.
   */
  public static List<SystemPermissionType> getAllTypeKeys()
  {
    // The true flag is passed straight to the typelist's getTypeKeys, and its meaning lies there.
    return TYPE.get().getTypeKeys(true);
  }



  // Deserialized instances resolve to the canonical type key for their code.
  @Override
  public Object readResolve() {
    // Because this goes through getTypeKey and TYPE, deserialization needs TYPE.get() to be usable
    // at that moment. A lookup that throws or returns null gives that same outcome to the reader
    // of the stream.
    return getTypeKey(getCode());
  }
}
