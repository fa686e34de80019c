package gw.api.admin;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.GUIDGenerator;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.calendar.BusinessWeek;
import com.elnovio.pl.domain.calendar.Holiday;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.AttributeInUseException;
import com.elnovio.pl.system.exim.XMLExport;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.report.SREEReport;
import com.elnovio.pl.system.report.impl.SREEReportImpl;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

@PublishInGosu
public class BaseAdminUtil {

  protected BaseAdminUtil() {
  }  

  @Scriptable( ScriptabilityModifier.UI )
  public static void deleteUser(UserBase user) {
    // Remove the user and commit the bundle.
    EntityBundle bundle = new EntityBundleImpl();
    // add returns the copy held by the new bundle. Reassigning matters because remove and commit
    // must act on that copy, not on the caller's object.
    user = bundle.add(user);
    user.remove();
    bundle.commit();
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public static void deleteActivityPattern(ActivityPatternBase activityPattern) {
    // Add it to a bundle and remove.
    EntityBundle bundle = new EntityBundleImpl();
    // Only the bundle's copy can be removed and committed here, so the caller's object is not used
    // after this.
    ActivityPatternBase activityPatternNew = bundle.add(activityPattern);
    bundle.remove(activityPatternNew);
    bundle.commit();
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public static void deleteActivityPatterns(ActivityPatternBase[] activityPatterns) {
    // Add it to a bundle and remove.
    EntityBundle bundle = new EntityBundleImpl();
    // All patterns go into one bundle and are removed by a single commit. An empty array commits
    // an empty bundle.
    for (int i=0; i < activityPatterns.length; i++) {
      ActivityPatternBase activity = activityPatterns [i];
      ActivityPatternBase activityPattern = bundle.add(activity);
      bundle.remove(activityPattern);
    }
    bundle.commit();
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public static void deleteAttributes(Attribute[] attributesToDelete) {
    // Delete each attribute.
    EntityBundle bundle = new EntityBundleImpl();
    for (int i=0; i < attributesToDelete.length; i++) {
      Attribute attribute = attributesToDelete[i];
      attribute = bundle.add(attribute);
      // safeDelete is applied to each attribute before anything is committed. Any in-use check
      // surfaces as an exception from the commit below.
      attribute.safeDelete();
    }
    try {
      bundle.commit();
    }
    catch (AttributeInUseException e) {
      // Only AttributeInUseException becomes a user-displayable message. Other commit failures
      // propagate unchanged.
      throw new UserDisplayableException(PLDisplayKeys.Java_DeleteAttributesListener_CannotDeleteAttribute);
    }
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public static void deleteGroup(GroupBase group) {
    // Remove it and commit the bundle.
    EntityBundle bundle = new EntityBundleImpl();
    group = bundle.add(group);
    bundle.remove(group);
    bundle.commit();
  }

  /**
   * @return a sorted list of the groups the current user belongs to.
   */
  @Scriptable ( ScriptabilityModifier.ALL )
  public static List getGroupsForCurrentUser() {
    // Group IDs come from the user group cache, keyed by the current user's ID.
    Set memberGroupIDs = PLDependencies.getUserGroupCache().getMemberGroupIds(
        PLDependencies.getCommonDependencies().getCurrentUserID());

    List groups = PLDependencies.getCommonDependencies().getEntitySource().
        loadBeans(new KeyList(GroupBase.TYPE.get(), memberGroupIDs));
    // Sorts by the natural ordering of the loaded group beans.
    Collections.sort(groups);
    return groups;
  }

  /**
   * @return a sorted list of the users in the groups the current user belongs to.
   */
  @Scriptable ( ScriptabilityModifier.ALL )
  public static List getUsersInCurrentUsersGroups() {
    // A set, so a user who shares several groups with the current user appears only once.
    Set userSet = new HashSet();
    Set memberGroupIDs = PLDependencies.getUserGroupCache().getMemberGroupIds(
        PLDependencies.getCommonDependencies().getCurrentUserID());

    GroupBase group;
    GroupUser[] members;
    for (Iterator it = memberGroupIDs.iterator(); it.hasNext();) {
      // Each group is loaded separately, one call per membership.
      group = (GroupBase) PLDependencies.getCommonDependencies().getEntitySource()
          .loadBean((Key) it.next());
      members = group.getMembers();
      for (int i = 0; i < members.length; i++) {
        userSet.add(members[i].getUser());
      }
    }

    // Copied to a list because sets cannot be sorted in place.
    List sortedList = new ArrayList(userSet);
    Collections.sort(sortedList);
    return sortedList;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public static void deleteBusinessWeeks(BusinessWeek[] businessWeeks) {
    EntityBundle bundle = new EntityBundleImpl();
    for (BusinessWeek businessWeek : businessWeeks) {
      businessWeek = bundle.add(businessWeek);
      businessWeek.safeDelete();
    }
    bundle.commit();
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public static void deleteHolidays(Holiday[] holidays) {
    EntityBundle bundle = new EntityBundleImpl();
    for (Holiday holiday : holidays) {
      holiday = bundle.add(holiday);
      holiday.safeDelete();
    }
    bundle.commit();
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public static void deleteOrganization(OrganizationBase org) {
    // Removal uses the organization's own bundle, so that commit also writes any other changes
    // already pending in it.
    org.remove();
    org.getBundle().commit();
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public static void deleteRegions(Region[] regions) {
    EntityBundle bundle = new EntityBundleImpl();
    for (int i = 0; i < regions.length; i++) {
      Region region = regions[i];
      region = bundle.add(region);
      region.safeDelete();
    }
    bundle.commit();
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public static void deleteReports(SREEReport[] reportsToDelete) {
    EntityBundle bundle = new EntityBundleImpl();
    // The report implementation adds each report to the bundle and deletes it. This method only
    // commits.
    SREEReportImpl.addReportsToBundleAndDeleteReports(bundle, reportsToDelete);
    bundle.commit();
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public static void deleteReportGroups(ReportGroup[] reportGroups) {
    EntityBundle bundle = new EntityBundleImpl();
    for (ReportGroup reportGroup: reportGroups) {
      reportGroup = bundle.add(reportGroup);
      reportGroup.safeDelete();
    }
    bundle.commit();
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public static void deleteRoles(Role[] roles) {
    EntityBundle bundle = new EntityBundleImpl();
    for (int i = 0; i < roles.length; i++) {
      Role role = roles[i];
      role = bundle.add(role);
      role.safeDelete();
    }
    bundle.commit();
  }

  /**
   * Prints the name and size of the file to import.
   * @param importInfo The file to import.
   */
  public static void importData(ImportDataInfo importInfo) {
    System.out.println("File is: " + importInfo.getFile().getName() + ", " +
        importInfo.getFile().getSize());
  }

  /**
   * Exports the specified data set into an XML file.
   * @param exportInfo The data set to export.
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static void exportData(ExportDataInfo exportInfo) {
    // Create a temporary directory to hold the export
    TDirectory outputDir = TFileFactory.physicalDir(WebFileUtil.getSessionTempDir()).dir(GUIDGenerator.newGUID());
    // The temporary directory gets a fresh GUID name under the session temp directory, so
    // concurrent exports in one session do not share files. The finally block removes it whether
    // or not sending succeeds.
    try {
      outputDir.ensureExists();
      // Write exported file.
      TFile exportFile = XMLExport.exportXmlToFile(exportInfo.getDataSet(), outputDir);
      // send file to browser
      WebFileUtil.copyFileToClient(exportFile.toJavaFile(), exportFile.name(), "text/xml");
    } catch (IOException e) {
        throw new RuntimeException();
    }
    finally {
      // Clean up temporary directory
      if (outputDir.exists()) {
        try {
          // A failed cleanup is only logged. An exception thrown from finally would otherwise
          // replace the outcome of the try block.
          outputDir.deleteAll();
        } catch (TIoException e) {
            PLLoggerCategory.ADMIN_EX_IM.error("BaseAdminUtil.exportData: Could not delete unique temporary directory " + outputDir);
        }
      }
    }
  }

  @Scriptable( ScriptabilityModifier.UI )
  public static Country getDefaultCountry() {
    return PLDependencies.getCommonDependencies().getDefaultCountry();
  }

  @Scriptable( ScriptabilityModifier.UI )
  public static Region[] getAllRegions() {
    List<Region> regions = new ArrayList<Region>();
    // Copies the finder's name-sorted result into a typed array, keeping its order.
    Iterator regionIterator = PLDependencies.getRegionFinder().getAllRegionsSortByName().iterator();
    while (regionIterator.hasNext()) {
      regions.add((Region) regionIterator.next());
    }
    return regions.toArray(new Region[regions.size()]);
  }

  /**
   * Returns the zone types of the current configuration for the specified country, in region order.
   * @param country The country for which to return the registered zone types
   * @return the zone types, or an empty array if the configuration is not valid
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static ZoneType[] getRegionZoneTypes(Country country) {
    // An invalid configuration yields an empty array, never null, and the zone types are not
    // looked up.
    if (!PLDependencies.getZoneConfiguration().isValid()) {
      return new ZoneType [0];
    }
    List<ZoneType> zoneTypes = PLDependencies.getZoneConfiguration().getZoneTypesOrderedByRegionOrder(country);
    return zoneTypes.toArray(new ZoneType[zoneTypes.size()]);
   }

  /**
   * Returns the zone types of the current configuration for the specified country, ordered by granularity.
   * @param country The country for which to return the registered zone types
   * @return the zone types, or an empty array if the configuration is not valid
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static ZoneType[] getRegionZoneTypesWithGranularity(Country country) {
    // Same guard as in getRegionZoneTypes: an invalid configuration gives an empty array.
    if (!PLDependencies.getZoneConfiguration().isValid()) {
      return new ZoneType [0];
    }
    List<ZoneType> zoneTypes = PLDependencies.getZoneConfiguration().getZoneTypesOrderedByGranularity(country);
    return zoneTypes.toArray(new ZoneType[zoneTypes.size()]);
   }

  /**
   * Returns the zone types of the current configuration for the default country, in region order.
   * @return the zone types, or an empty array if the configuration is not valid
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static ZoneType[] getRegionZoneTypesForDefaultCountry() {
    // Resolves the country through getDefaultCountry, so the invalid-configuration guard still
    // applies.
    return getRegionZoneTypes(getDefaultCountry());
  }

  /**
   * @return whether the zone configuration is valid.
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static boolean isZoneConfigurationValid() {
    return PLDependencies.getZoneConfiguration().isValid();
  }

  /**
   * Sets the current user's language.
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static void setCurrentUsersLanguage(LanguageType language) {
    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();

    // Add the user to a new bundle so it can be edited.
    currentUser = new EntityBundleImpl().add(currentUser);
    currentUser.setLanguage(language);
    currentUser.getBundle().commit();
  }

  @Scriptable( ScriptabilityModifier.UI )
  public static boolean isCurrentUserSystemUser() {
    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    return currentUser.isSystemUser();
  }

  @Scriptable( ScriptabilityModifier.UI )
  public static gw.api.database.IQueryBeanResult<Role> getAllRoles() {
    return PLDependencies.getRoleFinder().getAllRolesSortedByName();
  }

  /**
   * Returns an error message if the role has the same permission more than once, or null otherwise.
   */
  @Scriptable( ScriptabilityModifier.UI )
  public static String checkForDuplicateRolePrivileges(Role role) {
    Set permissions = new HashSet();

    RolePrivilege[] rpArray = role.getPrivileges();
    for (int i = 0; i < rpArray.length; i++) {
      RolePrivilege rp = rpArray[i];

      // Set.add returns false on a repeat, so the first duplicate permission found stops the scan.
      // Equality is the permission's equals. An empty privilege array returns null.
      if (!permissions.add(rp.getPermission())) {
        return PLDisplayKeys.Web_Admin_RoleDetail_Error_DuplicatePermissions.localize(rp.getPermission().getDisplayName(), rp.getPermission().getCode());
      }
    }
    return null;
  }

  @Scriptable( ScriptabilityModifier.UI )
  public static gw.api.database.IQueryBeanResult<OrganizationBase> findAllOrganizations() {
    return PLDependencies.getOrganizationFinder().findAllOrganizations();
  }

  @Scriptable( ScriptabilityModifier.UI )
  public static gw.api.database.IQueryBeanResult<OrganizationBase> findAllOrganizationsWithZones() {
    return PLDependencies.getOrganizationFinder().findOrganizationsWithZones();
  }

  @Scriptable( ScriptabilityModifier.UI )
  public static boolean isDecentralizedAdminEnabled() {
    // Always false. DecentralizedAdminFilter checks this before restricting any query.
    return false;
  }
}
