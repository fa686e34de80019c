/*
 * Writes the HTML pages for PCF pages into the "pages" directory below the output directory.
 * writeContent writes list.html first, then one file per page. Each page file shows the page's PCF
 * file and mode, its canVisit and canEdit expressions with every named permission linked, and its
 * attribute and screen-element references. Links to permissions come from the static helpers of
 * SystemPermissionsHtmlWriter and PermissionKeysHtmlWriter. getLinkToPage is package-visible so
 * that the permission pages can link back here.
 */
package com.elnovio.tools.dictionary.security.html;

import com.elnovio.tools.dictionary.common.html.HtmlWriterHelper;
import com.elnovio.tools.dictionary.security.model.Page;
import com.elnovio.tools.dictionary.security.model.PageAttributePermissionRef;
import com.elnovio.tools.dictionary.security.model.PermissionExpression;
import com.elnovio.tools.dictionary.security.model.PermissionExpressionPart;
import com.elnovio.tools.dictionary.security.model.PermissionExpressionRef;
import com.elnovio.tools.dictionary.security.model.PermissionRef;
import com.elnovio.tools.dictionary.security.model.ScreenElementPermissionRef;
import com.elnovio.tools.dictionary.security.model.SecurityDictionary;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Writes the pages: a list page and one page for each page of the PCF files, with its canVisit and
 * canEdit expressions and the permissions its attributes and screen elements refer to.
 */
class PagesHtmlWriter extends AbstractHtmlWriter {

  public PagesHtmlWriter(SecurityDictionary securityDictionary, File outputDir) {
    // From here on _outputDir is the "pages" directory, so list.html and every page file are
    // written there.
    super(securityDictionary, new File(outputDir, "pages"));
  }

  public void writeContent() throws IOException {
    printIndex();
    for (Page page : _securityDictionary.getPages().getPages()) {
      printPage(page);
    }
  }

  private void printIndex() throws IOException {
    // The try-with-resources block closes the writer even when a write throws.
    try (CheckedPrintWriter pw = newPrintWriter(new File(_outputDir, "list.html"))) {
      pw.println("<html>");
      printTitle(pw, "Page Info");
      pw.println("<body>");
      printIndexLinks(pw);

      for (Page page : _securityDictionary.getPages().getPages()) {
        String fileName = getHtmlFileForPage(page);
        // The link opens the page in the detail frame of the index page, leaving this list in its
        // own frame. The href is the same name printPage writes to.
        pw.println("<a href='" + fileName + "' target='detailFrame'>" + page.getName() + "</a><br>");
      }
      pw.println("</body>");
      pw.println("</html>");
    }
  }

  private void printPage(Page page) throws IOException {
    try (CheckedPrintWriter pw = newPrintWriter(new File(_outputDir, getHtmlFileForPage(page)))) {
      printHeader(pw, page.getName());
      // For example, file "ClaimSummary.pcf" with mode "auto" gives "ClaimSummary.pcf, mode auto";
      // with a null mode only the file name is shown.
      String nameDesc = page.getMode() == null ? page.getFileName() : page.getFileName() + ", mode " + page.getMode();
      HtmlWriterHelper.writeTitleBox(page.getName(), nameDesc, "", pw);

      HtmlWriterHelper.writeSubsectionBox("Page Permissions", pw);
      // toHtml returns an empty string for a missing expression, so both rows are always written,
      // empty when absent.
      HtmlWriterHelper.writeBasicColumn(pw, "canVisit", "canVisit", "", new String[]{}, false, false, toHtml(page.getCanVisit()));
      HtmlWriterHelper.writeBasicColumn(pw, "canEdit", "canEdit", "", new String[]{}, false, false, toHtml(page.getCanEdit()));

      // These flags write each subsection heading once, at the first reference of its kind. A page
      // without references of a kind gets no heading for it.
      boolean elementsStarted = false;
      boolean attributesStarted = false;
      // References that are neither attribute nor screen-element references are skipped.
      for (PermissionRef ref : page.getPermissionRefs().getRefs()) {
        if (ref instanceof PageAttributePermissionRef) {
          if (!attributesStarted) {
            HtmlWriterHelper.writeSubsectionBox("Attribute References", pw);
            attributesStarted = true;
          }
          String attributeName = ((PageAttributePermissionRef) ref).getAttributeName();
          HtmlWriterHelper.writeBasicColumn(pw, attributeName, attributeName, getLinkToPermission(ref),
              new String[]{}, false, false, "");
        } else if (ref instanceof ScreenElementPermissionRef) {
          if (!elementsStarted) {
            HtmlWriterHelper.writeSubsectionBox("Element References", pw);
            elementsStarted = true;
          }
          ScreenElementPermissionRef elementRef = (ScreenElementPermissionRef) ref;
          HtmlWriterHelper.writeBasicColumn(pw, elementRef.getPageElementName(), elementRef.getPageElementName(),
              elementRef.getAttributeName() + " attribute", new String[]{}, false, false, getLinkToPermission(ref));
        }
      }

      pw.println("</body>");
      pw.println("</html>");
    }
  }

  /**
   * The expression with each permission it names linked to that permission's page; an absent
   * expression is written as empty.
   */
  private static String toHtml(PermissionExpression expression) {
    if (expression == null) {
      return "";
    }
    StringBuilder html = new StringBuilder();
    // Parts are appended in expression order. Permission parts become links whose text is the
    // part's own expression text, so the rendered expression reads as written. A system permission
    // is checked before a permission key. Any other part is copied unchanged.
    for (PermissionExpressionPart part : expression.getParsedExpression().getParts()) {
      if (part instanceof PermissionExpressionRef && ((PermissionExpressionRef) part).getSystemPermission() != null) {
        html.append(SystemPermissionsHtmlWriter.getLinkToSystemPermission(((PermissionExpressionRef) part).getSystemPermission(), part.getExpression()));
      } else if (part instanceof PermissionExpressionRef && ((PermissionExpressionRef) part).getPermissionKey() != null) {
        html.append(PermissionKeysHtmlWriter.getLinkToPermissionKey(((PermissionExpressionRef) part).getPermissionKey(), part.getExpression()));
      } else {
        html.append(part.getExpression());
      }
    }
    return html.toString();
  }

  private static String getLinkToPermission(PermissionRef ref) {
    // When a reference has a system permission, that is linked; otherwise its permission key is
    // linked.
    return ref.getSystemPermission() != null
        ? SystemPermissionsHtmlWriter.getLinkToSystemPermission(ref.getSystemPermission())
        : PermissionKeysHtmlWriter.getLinkToPermissionKey(ref.getPermissionKey());
  }

  static String getLinkToPage(Page page) {
    // The path goes up one level, so the link works from a page in any sibling directory, such as
    // keys.
    return "<a href='../pages/" + getHtmlFileForPage(page) + "'>" + page.getName() + "</a>";
  }

  /**
   * A page id may stand in several PCF files, so the file name is part of the page's file.
   */
  private static String getHtmlFileForPage(Page page) {
    // For example, file "ClaimSummary.pcf" and page "ClaimSummary" give
    // "ClaimSummary.pcf.ClaimSummary.html", which is then passed through
    // FileUtil.makeValidPortableFileName. The list link, the page file and getLinkToPage all use
    // this name.
    return FileUtil.makeValidPortableFileName(page.getFileName() + "." + page.getName() + ".html");
  }
}
