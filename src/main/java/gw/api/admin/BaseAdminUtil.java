/*
 * Static admin helpers published to Gosu. They delete users, groups, roles, regions, holidays,
 * business weeks, attributes and activity patterns, list groups and users tied to the current
 * user, change the current user's language or locale, read zone and region settings, and export
 * entity data as XML. Most deletes open a fresh bundle, add each bean to it, mark it deleted and
 * commit once. Exports either write a file that is sent to the browser or build an XML string in a
 * size-bounded buffer, and both paths can drop types handled by the configuration service.
 */
package gw.api.admin;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.util.BoundedByteArrayOutputStream;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.AttributeInUseException;
import com.elnovio.pl.system.exim.CombinedExportDataSet;
import com.elnovio.pl.system.exim.ExportDataSet;
import com.elnovio.pl.system.exim.ImportManager;
import com.elnovio.pl.system.exim.XMLExport;
import com.elnovio.pl.system.exim.beaniterator.BeanIterator;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.WebFileUtil;

import entity.ActivityPattern;
import entity.Attribute;
import entity.BusinessWeek;
import entity.Editable;
import entity.Group;
import entity.GroupUser;
import entity.Holiday;
import entity.KeyableBean;
import entity.Organization;
import entity.Region;
import entity.Role;
import entity.RolePrivilege;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.database.ISelectQueryBuilder;
import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.api.system.PLConfigParameters;
import gw.api.util.LocaleUtil;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.GUIDGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

import org.jetbrains.annotations.NotNull;

import typekey.Country;
import typekey.LanguageType;
import typekey.LocaleType;
import typekey.ZoneType;

@PublishInGosu
public class BaseAdminUtil
{
  /**
   * Works on the instance returned by bundle.add, which belongs to the new bundle, so the removal
   * is recorded there and goes out with that bundle's commit.
   */
  public static void deleteUser(User user) {
    Bundle bundle = new EntityBundleImpl();
    user = bundle.add(user);
    user.remove();
    bundle.commit();
  }

  public static void deleteActivityPattern(ActivityPattern activityPattern) {
    Bundle bundle = new EntityBundleImpl();
    ActivityPattern activityPatternNew = bundle.add(activityPattern);
    bundle.delete(activityPatternNew);
    bundle.commit();
  }

  /**
   * All patterns go into one bundle and a single commit runs after the loop.
   */
  public static void deleteActivityPatterns(ActivityPattern[] activityPatterns) {
    Bundle bundle = new EntityBundleImpl();
    for (int i = 0; i < activityPatterns.length; i++) {
      ActivityPattern activity = activityPatterns[i];
      ActivityPattern activityPattern = bundle.add(activity);
      bundle.delete(activityPattern);
    }
    bundle.commit();
  }

  /**
   * Each attribute is added and marked with safeDelete in one bundle; if the commit raises
   * AttributeInUseException, the caller gets a localized user-displayable error instead.
   */
  public static void deleteAttributes(Attribute[] attributesToDelete){
    Bundle bundle = new EntityBundleImpl();
    for (int i = 0; i < attributesToDelete.length; i++) {
      Attribute attribute = attributesToDelete[i];
      attribute = bundle.add(attribute);
      InternalMethods.asAttributeInternal(attribute).safeDelete();
    }
    try{
      bundle.commit();
    }catch(AttributeInUseException e){
      throw new UserDisplayableException(new DisplayKey("Java.DeleteAttributesListener.CannotDeleteAttribute"));
    }
  }

  /**
   * Unlike the other deletes, the group is passed to delete without first being added to the new
   * bundle.
   */
  public static void deleteGroup(Group group) {
    Bundle bundle = new EntityBundleImpl();
    bundle.delete(group);
    bundle.commit();
  }

  /**
   * Group keys come from the user-group cache rather than a query, and the loaded groups are
   * sorted by their natural ordering.
   */
  public static List getGroupsForCurrentUser() {
    Set memberGroupIDs = PLDependencies.getUserGroupCache().getMemberGroupIds(PLDependencies.getCommonDependencies().getCurrentUserID());
    List groups = PLDependencies.getCommonDependencies().getEntitySource().loadBeans(new KeyList(Group.TYPE.get(), memberGroupIDs));
    Collections.sort(groups);
    return groups;
  }

  /**
   * Members are gathered into a set before sorting, so a user who belongs to two of the current
   * user's groups, say A and B, appears only once; each group is loaded one at a time.
   */
  public static List getUsersInCurrentUsersGroups() {
    Set userSet = new HashSet();
    Set memberGroupIDs = PLDependencies.getUserGroupCache().getMemberGroupIds(PLDependencies.getCommonDependencies().getCurrentUserID());
    Iterator it = memberGroupIDs.iterator();
    while (it.hasNext()) {
      Group group = (Group) PLDependencies.getCommonDependencies().getEntitySource().loadBean((Key) it.next());
      GroupUser[] members = group.getMembers();
      for (int i = 0; i < members.length; i++) {
        userSet.add(members[i].getUser());
      }
    }
    List sortedList = new ArrayList(userSet);
    Collections.sort(sortedList);
    return sortedList;
  }

  public static void deleteBusinessWeeks(BusinessWeek[] businessWeeks) {
    Bundle bundle = new EntityBundleImpl();
    for (BusinessWeek businessWeek : businessWeeks) {
      businessWeek = bundle.add(businessWeek);
      InternalMethods.asBusinessWeekInternal(businessWeek).safeDelete();
    }
    bundle.commit();
  }

  public static void deleteHolidays(Holiday[] holidays) {
    Bundle bundle = new EntityBundleImpl();
    for (Holiday holiday : holidays) {
      holiday = bundle.add(holiday);
      InternalMethods.asHolidayInternal(holiday).safeDelete();
    }
    bundle.commit();
  }

  /**
   * Deletes within the organization's own bundle, so any other uncommitted changes already in that
   * bundle are committed with it.
   */
  public static void deleteOrganization(Organization org) {
    org.remove();
    org.getBundle().commit();
  }

  public static void deleteRegions(Region[] regions) {
    Bundle bundle = new EntityBundleImpl();
    for (int i = 0; i < regions.length; i++) {
      Region region = regions[i];
      region = bundle.add(region);
      InternalMethods.asRegionInternal(region).safeDelete();
    }
    bundle.commit();
  }

  public static void deleteRoles(Role[] roles) {
    Bundle bundle = new EntityBundleImpl();
    for (int i = 0; i < roles.length; i++) {
      Role role = roles[i];
      role = bundle.add(role);
      InternalMethods.asRoleInternal(role).safeDelete();
    }
    bundle.commit();
  }

  /**
   * Wraps the given sets in one combined set and stores it on exportInfo, replacing any data set
   * it held, then runs the single-argument export.
   */
  public static void exportData(ExportDataInfo exportInfo, ExportDataSet[] dataSets) {
    CombinedExportDataSet combinedDataSet = new CombinedExportDataSet();
    combinedDataSet.setDataSets(dataSets);
    exportInfo.setDataSet(combinedDataSet);
    exportData(exportInfo);
  }

  public static void exportData(ExportDataInfo exportInfo) {
    // A GUID-named subdirectory of the session temp directory keeps this export's files apart from
    // other exports in the same session.
    TDirectory outputDir = TFileFactory.physicalDir(WebFileUtil.getSessionTempDir()).dir(GUIDGenerator.newGUID());
    try {
      outputDir.ensureExists();

      TFile exportFile = exportDataToFile(exportInfo, outputDir);
      WebFileUtil.copyFileToClient(exportFile.toJavaFile(), exportFile.name(), "text/xml");
    } catch (IOException e) {
      throw new RuntimeException();
    } finally {
      if (outputDir.exists()) {
        try {
          outputDir.deleteAll();
        } catch (TIoException e) {
          PLLoggerCategory.ADMIN_EX_IM.error("BaseAdminUtil.exportData: Could not delete unique temporary directory " + outputDir);
        }
      }
    }
  }

  /**
   * Exports every instance of each type the configuration service supports, following references
   * (goDeep true), as one XML string.
   */
  public static String exportConfigSupportedData() throws IOException {
    return exportData(PLDependencies.getConfigService().getSupportedEntityTypes(), true);
  }

  public static String exportConfigSupportedData(Collection<ExportQuery> conditions) throws IOException {
    // Every query is turned into a bean iterator first, so an invalid query throws before any XML
    // is written.
    List<BeanIterator> beanIterators = conditions.stream().map(BaseAdminUtil::createBeanIterator).collect(Collectors.toList());

    ByteArrayOutputStream output = createExportOutputStream();
    XMLExport.exportXML(beanIterators, false, output, null);

    return output.toString(StandardCharsets.UTF_8.name());
  }

  /**
   * The configured limit counts millions of bytes: a value of 5 bounds the buffer at 5,000,000
   * bytes. Zero or a negative value is rejected before any buffer is made.
   */
  static ByteArrayOutputStream createExportOutputStream() {
    if(PLConfigParameters.MaximumXmlExportSize.getValue() <= 0) {
      throw new IllegalArgumentException("ExportImport.General.NegativeOrZeroValueForMaximumXmlExportLimit");
    }
    return new BoundedByteArrayOutputStream(PLConfigParameters.MaximumXmlExportSize.getValue() * 1000000);
  }

  public static Country getDefaultCountry() {
    return LocaleUtil.getUserDefaultCountry();
  }

  /**
   * Copies the finder's name-sorted result into an array, keeping that order.
   */
  public static Region[] getAllRegions() {
    List<Region> regions = new ArrayList<Region>();
    Iterator regionIterator = PLDependencies.getRegionFinder().getAllRegionsSortByName().iterator();
    while (regionIterator.hasNext()) {
      regions.add((Region) regionIterator.next());
    }
    return regions.toArray(new Region[regions.size()]);
  }

  /**
   * Returns an empty array without asking for zone types when the zone configuration is invalid;
   * the granularity variant below uses the same guard.
   */
  public static ZoneType[] getRegionZoneTypes(Country country) {
    if (! PLDependencies.getZoneConfiguration().isValid() )
      return new ZoneType[0];
    List<ZoneType> zoneTypes = PLDependencies.getZoneConfiguration().getZoneTypesOrderedByRegionOrder(country);
    return zoneTypes.toArray(new ZoneType[zoneTypes.size()]);
  }

  public static ZoneType[] getRegionZoneTypesWithGranularity(Country country) {
    if (! PLDependencies.getZoneConfiguration().isValid() )
      return new ZoneType[0];
    List<ZoneType> zoneTypes = PLDependencies.getZoneConfiguration().getZoneTypesOrderedByGranularity(country);
    return zoneTypes.toArray(new ZoneType[zoneTypes.size()]);
  }

  public static ZoneType[] getRegionZoneTypesForDefaultCountry() {
    return getRegionZoneTypes(getDefaultCountry());
  }

  public static boolean isZoneConfigurationValid() {
    return PLDependencies.getZoneConfiguration().isValid();
  }

  /**
   * Commits the new language through a fresh bundle and only then clears the current locale
   * provider's language; the locale setter below follows the same order.
   */
  public static void setCurrentUsersLanguage(LanguageType language) {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    user = new EntityBundleImpl().add(user);
    user.setLanguage(language);
    user.getBundle().commit();
    MetadataDependencies.getCurrentLocaleProvider().clearLanguage();
  }

  public static void setCurrentUsersLocale(LocaleType locale) {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    user = new EntityBundleImpl().add(user);
    user.setLocale(locale);
    user.getBundle().commit();
    MetadataDependencies.getCurrentLocaleProvider().clearLocale();
  }

  public static boolean isCurrentUserSystemUser() {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    return currentUser.isSystemUser();
  }

  public static IQueryBeanResult<Role> getAllRoles(){
    return PLDependencies.getRoleFinder().getAllRolesSortedByName();
  }

  /**
   * Returns the localized error for the first permission seen twice, or null when all are
   * distinct; with privileges for P1, P2, P1 the add fails on the third entry and the message
   * names P1.
   */
  public static String checkForDuplicateRolePrivileges(Role role){
    Set permissions = new HashSet();
    RolePrivilege[] rpArray = role.getPrivileges();

    for (int i=0; i<rpArray.length; i++){
      RolePrivilege rp = rpArray[i];
      if (!permissions.add(rp.getPermission())){
        //This permission is already included into role and cannot be added twice
        return gw.api.locale.DisplayKey.get("Web.Admin.RoleDetail.Error.DuplicatePermissions", rp.getPermission().getDisplayName(), rp.getPermission().getCode());
      }
    }
    return null;
  }

  public static IQueryBeanResult<Organization> findAllOrganizations(){
    return PLDependencies.getOrganizationFinder().findAllOrganizations();
  }

  public static IQueryBeanResult<Organization> findAllOrganizationsWithZones(){
    return PLDependencies.getOrganizationFinder().findOrganizationsWithZones();
  }

  /**
   * Hard-wired to false; DecentralizedAdminFilter reads this flag to decide whether to restrict by
   * organization.
   */
  public static boolean isDecentralizedAdminEnabled(){
    return false;
  }


  /**
   * Describes one export request, an entity type name plus optional filters, that
   * createBeanIterator turns into a query. The defaults are no public ID list, exportReferenced
   * false, no date bound and no retired rows.
   */
  public static class ExportQuery {
    private String entityType;
    private List<String> publicIds = null;
    private boolean exportReferenced = false;
    private Date modifiedAfter = null;
    private boolean includeRetired = false;

    /**
     * Goes through setEntityType, so a null type is rejected at construction as well.
     */
    public ExportQuery(@NotNull String entityType) {
      this.setEntityType(entityType);
    }

    public void setEntityType(@NotNull final String entityType) {
      if (entityType == null) {
        throw new IllegalArgumentException(gw.api.locale.DisplayKey.get("ExportImport.Export.EntityTypeIsNotProvided"));
      }
      this.entityType = entityType;
    }

    public void setPublicIds(@Nullable List<String> publicIds) {
      this.publicIds = publicIds;
    }

    public void setExportReferenced(boolean exportReferenced) {
      this.exportReferenced = exportReferenced;
    }

    public void setModifiedAfter(@Nullable Date modifiedAfter) {
      this.modifiedAfter = modifiedAfter;
    }

    public void setIncludeRetired(boolean includeRetired) {
      this.includeRetired = includeRetired;
    }

    @NotNull
    public String getEntityType() {
      return entityType;
    }

    @Nullable
    public List<String> getPublicIds() {
      return publicIds;
    }

    public boolean isExportReferenced() {
      return exportReferenced;
    }

    @Nullable
    public Date getModifiedAfter() {
      return modifiedAfter;
    }

    public boolean isIncludeRetired() {
      return includeRetired;
    }
  }

  /**
   * Two switches give four cases. With the configuration service on, iterators of
   * service-supported types are removed and the bean predicate is false for those types. With user
   * data disabled, the predicate is also false for types ImportManager marks disabled. Both on
   * combines both tests, and both off passes no predicate. disableUserData needs user-data export
   * turned off and ImportManager reporting user data disabled.
   */
  static TFile exportDataToFile(ExportDataInfo exportInfo, TDirectory outputDir) throws IOException {
    TFile exportFile;
    boolean disableUserData = !PLConfigParameters.ExportUserDataEnabled.getValue() && ImportManager.disableUserData();
    if (PLConfigParameters.ConfigurationServiceEnabled.getValue() && disableUserData) {
      exportFile = XMLExport.exportXmlToFile(filterExportDataSet(exportInfo.getDataSet()), outputDir,
          bean -> !PLDependencies.getConfigService().isEntitySupportedByConfigService(bean.getIntrinsicType()) &&
              !ImportManager.isEntityDisabled(bean.getIntrinsicType()));
    } else if (PLConfigParameters.ConfigurationServiceEnabled.getValue()) {
      exportFile = XMLExport.exportXmlToFile(filterExportDataSet(exportInfo.getDataSet()), outputDir,
          bean -> !PLDependencies.getConfigService().isEntitySupportedByConfigService(bean.getIntrinsicType()));
    } else if (disableUserData) {
      exportFile = XMLExport.exportXmlToFile(exportInfo.getDataSet(), outputDir,
          bean -> !ImportManager.isEntityDisabled(bean.getIntrinsicType()));
    } else {
      exportFile = XMLExport.exportXmlToFile(exportInfo.getDataSet(), outputDir, null);
    }

    return exportFile;
  }

  /**
   * Returns a wrapping view: the supported-type check runs, and logs each excluded type, on every
   * call to getBeanIterators, while the names and the size hint come straight from the wrapped
   * set.
   */
  static ExportDataSet filterExportDataSet(ExportDataSet inputSet) {
    return new ExportDataSet() {
      @Override
      public List<BeanIterator> getBeanIterators() {
        return inputSet.getBeanIterators().stream().filter(beanIterator -> {
          if (PLDependencies.getConfigService().isEntitySupportedByConfigService(beanIterator.getPrimaryType())) {
            PLLoggerCategory.ADMIN_EX_IM.info("BaseAdminUtil: Type {} iterator excluded from export.", beanIterator.getPrimaryType());
            return false;
          }
          return true;
        }).collect(Collectors.toList());
      }

      @Override
      public boolean couldBeRidiculouslyLarge() {
        return inputSet.couldBeRidiculouslyLarge();
      }

      @Override
      public String getDisplayName() {
        return inputSet.getDisplayName();
      }

      @Override
      public String getShortName() {
        return inputSet.getShortName();
      }
    };
  }

  /**
   * Protected, so outside this package only subclasses can construct it.
   */
  protected BaseAdminUtil() { }

  /**
   * The type name must resolve and be keyable before any query is built. Without public IDs the
   * whole type is exported, which is allowed only for configuration-service types; with them, rows
   * are limited to those PublicIDs whatever the type. A modifiedAfter date needs an Editable type
   * and keeps rows whose UpdateTime is at or after it.
   */
  @NotNull
  private static BeanIterator createBeanIterator(ExportQuery condition) {
    String name = condition.getEntityType();
    IEntityType type = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(name));
    if(type == null) {
      throw new IllegalArgumentException(gw.api.locale.DisplayKey.get("ExportImport.Export.EntityTypeUnknown", name));
    }
    if(!TypeUtil.isNominallyOrStructurallyAssignable(KeyableBean.TYPE.get(), type)) {
      throw new IllegalArgumentException("ExportImport.Export.EntityTypeIsNotKeyable");
    }

    ISelectQueryBuilder<Bean> query = Queries.createQuery(type);
    if(condition.getPublicIds() == null) {
      if (!PLDependencies.getConfigService().isEntitySupportedByConfigService(type)) {
        throw new IllegalArgumentException(gw.api.locale.DisplayKey.get("ExportImport.Export.EntityTypeForbidden", name));
      }
    } else {
      query.compareIn(type.getTypeInfo_Entity().getProperty("PublicID"), condition.getPublicIds());
    }

    if(condition.includeRetired) {
      query.withFindRetired(true);
    }

    if(condition.getModifiedAfter() != null) {
      if(!TypeUtil.isNominallyOrStructurallyAssignable(Editable.TYPE.get(), type)) {
        throw new IllegalArgumentException("ExportImport.Export.EntityTypeIsNotEditable");
      }
      query.compare(type.getTypeInfo_Entity().getProperty("UpdateTime"), Relop.GreaterThanOrEquals, condition.getModifiedAfter());
    }

    return new BeanIterator(type, query.select(), condition.exportReferenced);
  }

  /**
   * Loads every instance of each type through the core finder, and the always-true predicate keeps
   * every bean.
   */
  private static String exportData(Collection<IEntityType> types, boolean goDeep) throws IOException {
    List<BeanIterator> beanIterators = types.stream()
            .map(t -> new BeanIterator(t, PLDependencies.getCoreFinder().baseGetAllInstances(t), goDeep))
            .collect(Collectors.toList());

    ByteArrayOutputStream output = createExportOutputStream();
    XMLExport.exportXML(beanIterators, false, output, bean -> true);
    return output.toString(StandardCharsets.UTF_8.name());
  }
}
