/*
 * Collects, from each page configuration file the loader returns, the elements that sit directly
 * under the file's root element and carry an id, wrapping each as a PagePermissionUsage. The
 * constructor does all the loading and parsing and fills the shared _pages list in file and
 * document order. buildPages later turns that list into a Pages model sorted by page name and then
 * file name, leaving the list itself unsorted. A file that fails to read or parse aborts
 * construction of the whole map.
 */
package com.elnovio.tools.dictionary.security.pages;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.elnovio.tools.dictionary.security.SecurityDictionaryBuilder;
import com.elnovio.tools.dictionary.security.model.Pages;

import gw.lang.parser.exceptions.ParseException;
import gw.pl.util.FileUtil;
import gw.pl.util.GWDOMDocumentFactory;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class PageInfoMap {
  private final List<PagePermissionUsage> _pages = new ArrayList<>();

  /**
   * The pages should be sorted first by page name and then by file name!!
   */
  private static final Comparator<PagePermissionUsage> PAGE_COMPARATOR = new Comparator<PagePermissionUsage>() {
    @Override
    public int compare(PagePermissionUsage o1, PagePermissionUsage o2) {
      // Names compare case-insensitively and ties fall to a case-sensitive file-name compare, so
      // ("admin", "b.pcf") and ("Admin", "a.pcf") order as a.pcf first, then b.pcf.
      return ComparisonChain.start()
          .compare(o1.getPageName(), o2.getPageName(), String.CASE_INSENSITIVE_ORDER)
          .compare(o1.getFileName(), o2.getFileName())
          .result();
    }
  };

  public PageInfoMap() {
    List<File> files;

    files = new SecurityDictionaryPCFFileLoader().getFiles();

    DocumentBuilder parser;
    try {
      // One parser is reused for every file; a configuration failure is rethrown unchecked because
      // the constructor declares no checked exceptions.
      parser = GWDOMDocumentFactory.getDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new RuntimeException(e);
    }
    for (File file : files) {

      try (Reader reader = FileUtil.getFileReader(file)) {
        Document document = parser.parse(new InputSource(reader));
        findPermissions(document, file.getName());
      } catch (Exception e) {
        // Any read, parse or model-building error, including a ParseException from
        // findPermissions, is rewrapped with the file name, so one bad file stops the whole scan.
        throw new RuntimeException("Error parsing file: " + file.getName(), e);
      }

    }
  }

  private void findPermissions(Node node, String name) throws ParseException {
    // The document node has no parent and the root element's parent has no parent, so only
    // children of the root element pass this test. Such a node ends the recursion whether or not
    // it is recorded, which leaves deeper elements to PagePermissionUsage.
    if (node.getParentNode() != null && node.getParentNode().getParentNode() != null) {
      Node id = node.getAttributes().getNamedItem("id");

      // EntryPoint elements are skipped even when they carry an id.
      if (id != null && !node.getNodeName().equalsIgnoreCase("EntryPoint")) {
        _pages.add(new PagePermissionUsage(node, name));
      }

      return;
    }

    for (int i = 0; i < node.getChildNodes().getLength(); i++) {
      Node child = node.getChildNodes().item(i);
      // we get the comments and blanks as nodes as well ; we just ignore them
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        findPermissions(child, name);
      }
    }
  }

  public Pages buildPages(SecurityDictionaryBuilder builder) {
    Pages pages = new Pages();
    // Sorting a copy keeps _pages in discovery order, so repeated calls give the same result.
    List<PagePermissionUsage> sortedPages = Ordering.from(PAGE_COMPARATOR).sortedCopy(_pages);

    for (PagePermissionUsage page: sortedPages) {
      pages.addPage(page.buildPage(builder));
    }

    return pages;
  }
}
