/*
 * Writes the system permissions section into a systempermissions subdirectory: an index of the
 * non-retired permissions and one detail page per permission, retired ones included. The
 * constructor inverts the dictionary once. It builds code-keyed multimaps from roles and
 * permission keys to the permissions they reference, plus a page-permission mapping.
 * printPermission then looks up each permission's code and renders roles, related permission keys,
 * page attribute references and screen element references as sections. Static link helpers let the
 * roles, keys and pages writers link back to these pages.
 */
package com.elnovio.tools.dictionary.security.html;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.elnovio.tools.dictionary.common.html.HtmlWriterHelper;
import com.elnovio.tools.dictionary.security.model.Page;
import com.elnovio.tools.dictionary.security.model.PageAttributePermissionRef;
import com.elnovio.tools.dictionary.security.model.PermissionKey;
import com.elnovio.tools.dictionary.security.model.Role;
import com.elnovio.tools.dictionary.security.model.ScreenElementPermissionRef;
import com.elnovio.tools.dictionary.security.model.SecurityDictionary;
import com.elnovio.tools.dictionary.security.model.SystemPermission;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.locale.DisplayKey;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

class SystemPermissionsHtmlWriter extends AbstractHtmlWriter {

  /**
   * Keyed by system permission code. ArrayListMultimap keeps duplicates, so a role that lists the
   * same code twice appears twice on that permission's page. get on an unknown code returns an
   * empty collection, not null.
   */
  private final Multimap<String, Role> _roleBySystemPermission = ArrayListMultimap.create();
  private final Multimap<String, PermissionKey> _permissionKeyBySystemPermission;
  private final GlobalPagePermissionMapping _pagePermissionMapping;

  public SystemPermissionsHtmlWriter(SecurityDictionary securityDictionary, File outputDir) {
    super(securityDictionary, new File(outputDir, "systempermissions"));

    for (Role role : _securityDictionary.getRoles().getRoles()) {
      for (SystemPermissionRef permissionRef : role.getPermissions().getSystemPermissionRefs()) {
        _roleBySystemPermission.put(permissionRef.getCode(), role);
      }
    }

    _permissionKeyBySystemPermission = ArrayListMultimap.create();
    for (PermissionKey permissionKey : _securityDictionary.getPermissionKeys().getPermissionKeys()) {
      for (SystemPermissionRef systemPermissionRef : permissionKey.getRelatedPermissions().getSystemPermissions()) {
        _permissionKeyBySystemPermission.put(systemPermissionRef.getCode(), permissionKey);
      }
    }

    // Built once here and reused for every permission page's attribute and screen element lookups.
    _pagePermissionMapping = new GlobalPagePermissionMapping(_securityDictionary.getPages());
  }

  public void writeContent() throws IOException {
    printIndex();

    for (SystemPermission permission : _securityDictionary.getSystemPermissions().getSystemPermissions()) {
      printPermission(permission);
    }
  }

  private void printIndex() throws IOException {
    try (CheckedPrintWriter pw = newPrintWriter(new File(_outputDir, "list.html"))) {
      pw.println("<html>");
      printTitle(pw, "System Permission Info");
      pw.println("<body>");
      printIndexLinks(pw);

      for (SystemPermission systemPermission : _securityDictionary.getSystemPermissions().getSystemPermissions()) {
        // Retired permissions are left out of the navigation list, but writeContent still writes
        // their pages, which remain reachable through direct links.
        if (systemPermission.isRetired()) continue;
        String fileName = getHtmlFileForSystemPermission(systemPermission);
        pw.println("<a href='" + fileName + "' target='detailFrame'>" + systemPermission.getCode() + "</a><br>");
      }

      pw.println("</body>");
      pw.println("</html>");
    }
  }

  private void printPermission(SystemPermission permission) throws IOException {
    try (CheckedPrintWriter pw = newPrintWriter(new File(_outputDir, getHtmlFileForSystemPermission(permission)))) {
      // sortedCopy leaves the multimap untouched and returns a list ordered by object type, then
      // permission. This one sorted list feeds the object-based flag and the three key-related
      // sections.
      Collection<PermissionKey> relatedPermissionKeys = Ordering.from(PERMISSION_KEY_COMPARATOR).sortedCopy(_permissionKeyBySystemPermission.get(permission.getCode()));
      printHeader(pw, permission.getCode());
      // A permission counts as object based if at least one related key is. For example, keys
      // flagged [false, true] give true, and no related keys give false.
      boolean objectBased = Iterables.any(relatedPermissionKeys, new Predicate<PermissionKey>() {
        public boolean apply(PermissionKey permissionKey) {
          return permissionKey.isObjectBased();
        }
      });
      String name = permission.getCode();
      // The marker is HTML added only to the title text; the page's file name still uses the bare
      // code.
      if(permission.isRetired()){
        name += ": <u>retired</u>";
      }
      String nameDesc = objectBased ? DisplayKey.get("Java.Dictionary.Security.Permission.ObjectBased.True")
              : DisplayKey.get("Java.Dictionary.Security.Permission.ObjectBased.False");
      nameDesc += " - " + permission.getUnlocalizedName();
      HtmlWriterHelper.writeTitleBox(name, nameDesc, permission.getDescription(), pw);

      // Sections appear in this order: roles, keys, pages, screen elements. Roles always gets a
      // heading, even when empty, while the other three are skipped when they have nothing to
      // list.
      printRoles(permission, pw);
      printRleatedPermissionKeys(relatedPermissionKeys, pw);
      printPageAttributeRefs(permission, relatedPermissionKeys, pw);
      printPageScreenElementsRefs(permission, relatedPermissionKeys, pw);

      pw.println("</body>");
      pw.println("</html>");
    }
  }

  private void printRoles(SystemPermission permission, CheckedPrintWriter pw) throws IOException {
    Collection<Role> roles = Ordering.from(ROLE_COMPARATOR).sortedCopy(_roleBySystemPermission.get(permission.getCode()));
    HtmlWriterHelper.writeSubsectionBox("Roles", pw);
    for (Role role : roles) {
      HtmlWriterHelper.writeBasicColumn(pw, role.getName(),
          RolesHtmlWriter.getLinkToRole(role), "", new String[]{}, false, false, role.getDescription());
    }
  }

  private void printRleatedPermissionKeys(Collection<PermissionKey> relatedPermissionKeys, CheckedPrintWriter pw)
      throws IOException {
    if (!relatedPermissionKeys.isEmpty()) {
      HtmlWriterHelper.writeSubsectionBox("Related Application Permission Keys", pw);
      for (PermissionKey permissionKey : relatedPermissionKeys) {
        String elementName = PermissionKeysHtmlWriter.toString(permissionKey);
        String link = PermissionKeysHtmlWriter.getLinkToPermissionKey(permissionKey);
        HtmlWriterHelper.writeBasicColumn(pw,
            elementName, link, "", new String[]{}, false, false, Strings.nullToEmpty(permissionKey.getDescription()));
      }
    }
  }

  private void printPageAttributeRefs(SystemPermission permission,
                                      Collection<PermissionKey> relatedPermissionKeys, CheckedPrintWriter pw)
      throws IOException {
    GlobalPagePermissionMapping.ReferenceMap<PageAttributePermissionRef> refMap = _pagePermissionMapping.getAttributePermissionMap();
    // Starts from references made directly to the permission, then adds those made through each
    // related key. Entries from both routes are all kept, without merging.
    List<Pair<Page, PageAttributePermissionRef>> pageAttributeReferences = Lists.newArrayList(refMap.getReferences(permission));

    for (PermissionKey relatedPermissionKey : relatedPermissionKeys) {
      Collection<Pair<Page, PageAttributePermissionRef>> refs = refMap.getReferences(relatedPermissionKey);
      pageAttributeReferences.addAll(refs);
    }

    if (!pageAttributeReferences.isEmpty()) {
      HtmlWriterHelper.writeSubsectionBox("Related Pages", pw);
      // Display order comes from the ReferenceMap's sort, not from the order in which references
      // were collected.
      List<Pair<Page, PageAttributePermissionRef>> sortedRefs = refMap.sort(pageAttributeReferences);
      for (Pair<Page, PageAttributePermissionRef> ref : sortedRefs) {
        String pageFileName = PagesHtmlWriter.getLinkToPage(ref.getFirst());
        // A reference without a permission key points at the permission directly; otherwise the
        // title names and links the key it went through.
        String titleDesc = ref.getSecond().getPermissionKey() == null ? "UI permission reference" :
            "via " + PermissionKeysHtmlWriter.getLinkToPermissionKey(ref.getSecond().getPermissionKey());
        HtmlWriterHelper.writeBasicColumn(pw, ref.getFirst().getName(), pageFileName, titleDesc, new String[]{}, false, false, "");
      }
    }
  }

  private void printPageScreenElementsRefs(SystemPermission permission,
                                           Collection<PermissionKey> relatedPermissionKeys, CheckedPrintWriter pw)
      throws IOException {
    GlobalPagePermissionMapping.ReferenceMap<ScreenElementPermissionRef> refMap = _pagePermissionMapping.getScreenElementPermissionMap();
    // Gathered the same way as the attribute references: direct references first, then references
    // through each related key.
    List<Pair<Page, ScreenElementPermissionRef>> screenElementReferences = Lists.newArrayList(refMap.getReferences(permission));

    for (PermissionKey relatedPermissionKey : relatedPermissionKeys) {
      Collection<Pair<Page, ScreenElementPermissionRef>> refs = refMap.getReferences(relatedPermissionKey);
      screenElementReferences.addAll(refs);
    }

    if (!screenElementReferences.isEmpty()) {
      HtmlWriterHelper.writeSubsectionBox("Related Elements", pw);
      List<Pair<Page, ScreenElementPermissionRef>> sortedRefs = refMap.sort(screenElementReferences);
      for (Pair<Page, ScreenElementPermissionRef> ref : sortedRefs) {
        // The title reads "<attribute> attribute", followed by "via <key link>" only when the
        // reference carries a permission key.
        String titleDesc = ref.getSecond().getAttributeName() + " attribute";
        if (ref.getSecond().getPermissionKey() != null) {
          titleDesc += " via " + PermissionKeysHtmlWriter.getLinkToPermissionKey(ref.getSecond().getPermissionKey());
        }

        String elementName = ref.getSecond().getPageElementName();
        String desc = PagesHtmlWriter.getLinkToPage(ref.getFirst()) + " (" + ref.getFirst().getFileName() + ")";
        // The element name is both the label and the link argument; the page link and the page's
        // source file name go in the description.
        HtmlWriterHelper.writeBasicColumn(pw,
            elementName, elementName, titleDesc, new String[]{}, false, false, desc);
      }
    }
  }

  /**
   * The code is used unchanged as the file name. The parameter is a ref type, and callers pass
   * SystemPermission objects as well.
   */
  private static String getHtmlFileForSystemPermission(SystemPermissionRef systemPermission) {
    return systemPermission.getCode() + ".html";
  }

  /**
   * Uses the permission code as the link text; the ../systempermissions/ prefix makes the link
   * work from any sibling section directory.
   */
  static String getLinkToSystemPermission(SystemPermissionRef permission) {
    return getLinkToSystemPermission(permission, permission.getCode());
  }

  static String getLinkToSystemPermission(SystemPermissionRef permission, String text) {
    return "<a href='../systempermissions/" + getHtmlFileForSystemPermission(permission) + "'>" + text + "</a>";
  }

  /**
   * Orders keys by object type, then by permission, for both the displayed key list and the input
   * to the object-based check.
   */
  private static final Comparator<PermissionKey> PERMISSION_KEY_COMPARATOR = new Comparator<PermissionKey> () {
    public int compare(PermissionKey o1, PermissionKey o2) {
      return ComparisonChain.start()
          .compare(o1.getObjectType(), o2.getObjectType())
          .compare(o1.getPermission(), o2.getPermission())
          .result();
    }
  };

  /**
   * Plain String compareTo on names, so the order is case-sensitive, with uppercase letters before
   * lowercase.
   */
  private static final Comparator<Role> ROLE_COMPARATOR = new Comparator<Role>() {
    public int compare(Role o1, Role o2) {
      return o1.getName().compareTo(o2.getName());
    }
  };
}
