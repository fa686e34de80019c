/*
 * Writes the HTML pages for application permission keys into the "keys" directory below the output
 * directory: list.html, then one file per key. The constructor builds one
 * GlobalPagePermissionMapping over all pages, and every key page uses it to find the page
 * attributes and screen elements that name the key. A key page shows the key's object-based flag
 * and description, its related system permissions, and those pages and elements; a section with no
 * entries is left out. The static helpers build the key's text, file name and links, and
 * PagesHtmlWriter also uses them.
 */
package com.elnovio.tools.dictionary.security.html;

import com.google.common.base.Strings;
import com.elnovio.tools.dictionary.common.html.HtmlWriterHelper;
import com.elnovio.tools.dictionary.security.model.Page;
import com.elnovio.tools.dictionary.security.model.PageAttributePermissionRef;
import com.elnovio.tools.dictionary.security.model.PermissionKey;
import com.elnovio.tools.dictionary.security.model.PermissionKeyRef;
import com.elnovio.tools.dictionary.security.model.ScreenElementPermissionRef;
import com.elnovio.tools.dictionary.security.model.SecurityDictionary;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the application permission keys: a list page and one page for each key, with the system
 * permissions it relates to and the pages and screen elements that use it.
 */
class PermissionKeysHtmlWriter extends AbstractHtmlWriter {

  /**
   * Built once from every page, so each key page looks up its references instead of scanning all
   * pages again.
   */
  private final GlobalPagePermissionMapping _pagePermissionMapping;

  public PermissionKeysHtmlWriter(SecurityDictionary securityDictionary, File outputDir) {
    super(securityDictionary, new File(outputDir, "keys"));
    // This reads _securityDictionary, which super has set just before.
    _pagePermissionMapping = new GlobalPagePermissionMapping(_securityDictionary.getPages());
  }

  public void writeContent() throws IOException {
    printIndex();
    for (PermissionKey permissionKey : _securityDictionary.getPermissionKeys().getPermissionKeys()) {
      printPermissionKey(permissionKey);
    }
  }

  private void printIndex() throws IOException {
    try (CheckedPrintWriter pw = newPrintWriter(new File(_outputDir, "list.html"))) {
      pw.println("<html>");
      printTitle(pw, "Application Permission Key Info");
      pw.println("<body>");
      printIndexLinks(pw);

      for (PermissionKey permissionKey : _securityDictionary.getPermissionKeys().getPermissionKeys()) {
        String fileName = getHtmlFileForPermissionKey(permissionKey);
        // The list text is the key as object type and permission, the same text printPermissionKey
        // uses as the page title.
        pw.println("<a href='" + fileName + "' target='detailFrame'>" + toString(permissionKey) + "</a><br>");
      }
      pw.println("</body>");
      pw.println("</html>");
    }
  }

  private void printPermissionKey(PermissionKey permissionKey) throws IOException {
    try (CheckedPrintWriter pw = newPrintWriter(new File(_outputDir, getHtmlFileForPermissionKey(permissionKey)))) {
      printHeader(pw, toString(permissionKey));
      String nameDesc = permissionKey.isObjectBased() ? "object based" : "not object based";
      // A null description is written as an empty string.
      HtmlWriterHelper.writeTitleBox(toString(permissionKey), nameDesc, Strings.nullToEmpty(permissionKey.getDescription()), pw);

      List<SystemPermissionRef> systemPermissions = permissionKey.getRelatedPermissions().getSystemPermissions();
      // The section and its heading are written only when the key has related system permissions.
      if (!systemPermissions.isEmpty()) {
        HtmlWriterHelper.writeSubsectionBox("Related System Permissions", pw);
        for (SystemPermissionRef ref : systemPermissions) {
          HtmlWriterHelper.writeBasicColumn(pw, ref.getCode(),
              SystemPermissionsHtmlWriter.getLinkToSystemPermission(ref), "", new String[]{}, false, false, "");
        }
      }

      GlobalPagePermissionMapping.ReferenceMap<PageAttributePermissionRef> attributeMap = _pagePermissionMapping.getAttributePermissionMap();
      // The looked-up references are copied into a new list, then sort returns a sorted copy: by
      // page name ignoring case, then by file name. A key no page uses gives an empty list, and
      // the section is skipped.
      List<Pair<Page, PageAttributePermissionRef>> pageRefs = attributeMap.sort(
          new ArrayList<Pair<Page, PageAttributePermissionRef>>(attributeMap.getReferences(permissionKey)));
      if (!pageRefs.isEmpty()) {
        HtmlWriterHelper.writeSubsectionBox("Related Pages", pw);
        for (Pair<Page, PageAttributePermissionRef> ref : pageRefs) {
          HtmlWriterHelper.writeBasicColumn(pw, ref.getFirst().getName(), PagesHtmlWriter.getLinkToPage(ref.getFirst()),
              ref.getSecond().getAttributeName() + " attribute", new String[]{}, false, false, "");
        }
      }

      GlobalPagePermissionMapping.ReferenceMap<ScreenElementPermissionRef> elementMap = _pagePermissionMapping.getScreenElementPermissionMap();
      List<Pair<Page, ScreenElementPermissionRef>> elementRefs = elementMap.sort(
          new ArrayList<Pair<Page, ScreenElementPermissionRef>>(elementMap.getReferences(permissionKey)));
      if (!elementRefs.isEmpty()) {
        HtmlWriterHelper.writeSubsectionBox("Related Elements", pw);
        for (Pair<Page, ScreenElementPermissionRef> ref : elementRefs) {
          String elementName = ref.getSecond().getPageElementName();
          // The file name is added because pages with the same name can come from different PCF
          // files.
          String desc = PagesHtmlWriter.getLinkToPage(ref.getFirst()) + " (" + ref.getFirst().getFileName() + ")";
          HtmlWriterHelper.writeBasicColumn(pw, elementName, elementName,
              ref.getSecond().getAttributeName() + " attribute", new String[]{}, false, false, desc);
        }
      }

      pw.println("</body>");
      pw.println("</html>");
    }
  }

  /**
   * The key as object type and permission, for example "entity.Claim.view".
   */
  static String toString(PermissionKeyRef permissionKey) {
    return permissionKey.getObjectType() + "." + permissionKey.getPermission();
  }

  static String getLinkToPermissionKey(PermissionKeyRef permissionKey) {
    // The link text is the key's own text. PagesHtmlWriter.toHtml uses the two-argument form to
    // show expression text instead.
    return getLinkToPermissionKey(permissionKey, toString(permissionKey));
  }

  static String getLinkToPermissionKey(PermissionKeyRef permissionKey, String text) {
    // The path goes up one level into keys, so the link works from a page in any sibling
    // directory, and from the key pages too.
    return "<a href='../keys/" + getHtmlFileForPermissionKey(permissionKey) + "'>" + text + "</a>";
  }

  private static String getHtmlFileForPermissionKey(PermissionKeyRef permissionKey) {
    // For example, key "entity.Claim.view" gives "entity.Claim.view.html", which is then passed
    // through FileUtil.makeValidPortableFileName. The list links, the key files and every link to
    // a key use this name.
    return FileUtil.makeValidPortableFileName(toString(permissionKey) + ".html");
  }
}
