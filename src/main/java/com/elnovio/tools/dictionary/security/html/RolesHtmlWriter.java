/*
 * Writes the roles section of the security dictionary into a roles subdirectory: a list.html index
 * with one link per role aimed at the detail frame, then one page per role listing its system
 * permissions. Each role's permission codes are resolved through a code-to-permission map built
 * once per writer, and every row links into the system permissions pages. The index links and the
 * page file names both come from getHtmlFileForRole, so they always match.
 */
package com.elnovio.tools.dictionary.security.html;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.elnovio.tools.dictionary.common.html.HtmlWriterHelper;
import com.elnovio.tools.dictionary.security.model.Role;
import com.elnovio.tools.dictionary.security.model.SecurityDictionary;
import com.elnovio.tools.dictionary.security.model.SystemPermission;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;

class RolesHtmlWriter extends AbstractHtmlWriter {

  /**
   * Field initializers run after the super constructor, so _securityDictionary is already set
   * here. Guava's uniqueIndex throws IllegalArgumentException if two permissions share a code, and
   * that failure aborts construction.
   */
  private final ImmutableMap<String, SystemPermission> _systemPermissionByCode =
      Maps.uniqueIndex(_securityDictionary.getSystemPermissions().getSystemPermissions(), new Function<SystemPermission, String>() {
            @Override
            public String apply(SystemPermission permission) {
              return permission.getCode();
            }
          });

  public RolesHtmlWriter(SecurityDictionary securityDictionary, File outputDir) {
    super(securityDictionary, new File(outputDir, "roles"));
  }

  public void writeContent() throws IOException {
    printIndex();
    for (Role role : _securityDictionary.getRoles().getRoles()) {
      printRole(role);
    }
  }

  private void printIndex() throws IOException {
    try (CheckedPrintWriter pw = newPrintWriter(new File(_outputDir, "list.html"))) {
      pw.println("<html>");
      printTitle(pw, "Role Info");
      pw.println("<body>");
      printIndexLinks(pw);

      for (Role role : _securityDictionary.getRoles().getRoles()) {
        String fileName = getHtmlFileForRole(role);
        pw.println("<a href='" + fileName + "' target='detailFrame'>" + role.getName() + "</a><br>");
      }
      pw.println("</body>");
      pw.println("</html>");
    }
  }

  private void printRole(Role role) throws IOException {
    try (CheckedPrintWriter pw = newPrintWriter(new File(_outputDir, getHtmlFileForRole(role)))) {
      printHeader(pw, role.getName());
      HtmlWriterHelper.writeTitleBox(role.getName(), role.getDescription(), pw);

      HtmlWriterHelper.writeSubsectionBox("Permissions", pw);
      // Rows follow the order of the role's own references and are not sorted, unlike the lists on
      // the system permission pages.
      for (SystemPermissionRef ref : role.getPermissions().getSystemPermissionRefs()) {
        SystemPermission permission = _systemPermissionByCode.get(ref.getCode());

        HtmlWriterHelper.writeBasicColumn(pw, permission.getUnlocalizedName(),
            SystemPermissionsHtmlWriter.getLinkToSystemPermission(permission), "", new String[]{}, false, false, permission.getDescription());
      }
      pw.println("</body>");
      pw.println("</html>");
    }
  }

  /**
   * The ../roles/ prefix lets pages in sibling directories, such as systempermissions, link here.
   */
  static String getLinkToRole(Role role) {
    return "<a href='../roles/" + getHtmlFileForRole(role) + "'>" + role.getName() + "</a>";
  }

  /**
   * Files are keyed by the role's public id, not its display name. The index link and the written
   * file both use this method, so they stay in step.
   */
  private static String getHtmlFileForRole(Role role) {
    return FileUtil.makeValidPortableFileName(role.getPublicId() + ".html");
  }
}
