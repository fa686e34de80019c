package com.elnovio.tools.dictionary.security.html;

import com.elnovio.tools.dictionary.common.html.HtmlWriterHelper;
import com.elnovio.tools.dictionary.security.AbstractSecurityDictionaryWriter;
import com.elnovio.tools.dictionary.security.model.SecurityDictionary;
import com.elnovio.util.io.CheckedPrintWriter;

import java.io.File;
import java.io.IOException;

/**
 * Base class of the writers of the HTML security dictionary. Each writer fills one directory under
 * the dictionary's output directory; the index page's frames show a list page on the left and the
 * page of the chosen entry on the right.
 */
abstract class AbstractHtmlWriter extends AbstractSecurityDictionaryWriter {

  /**
   * Copied to the top of the output directory by {@link SecurityDictionaryHtmlWriter}; the pages,
   * one directory below, link to it as "../securitydictionary.css".
   */
  static final String CSS_FILE = "securitydictionary.css";

  protected final SecurityDictionary _securityDictionary;
  protected final File _outputDir;

  protected AbstractHtmlWriter(SecurityDictionary securityDictionary, File outputDir) {
    _securityDictionary = securityDictionary;
    _outputDir = outputDir;
  }

  /**
   * Writes the head of a page that has no stylesheet or scripts: the list pages and the index.
   */
  protected void printTitle(CheckedPrintWriter pw, String title) throws IOException {
    pw.println("<head>");
    pw.println("<title>" + title + "</title>");
    pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
    pw.println("</head>");
  }

  /**
   * Writes the head and the opening body of a detail page, with the place where the page's table of
   * contents goes.
   */
  protected void printHeader(CheckedPrintWriter pw, String name) throws IOException {
    HtmlWriterHelper.writeHeader(name, pw, CSS_FILE);
    pw.println("<div id=\"TOC\"></div>");
  }

  /**
   * Writes the links between the list pages, at the top of each list page. They open in the frame
   * of the list page itself.
   */
  protected void printIndexLinks(CheckedPrintWriter pw) throws IOException {
    pw.println("<a href='../keys/list.html'>Permission Keys</a> | "
        + "<a href='../systempermissions/list.html'>System Permissions</a> | "
        + "<a href='../roles/list.html'>Roles</a> | "
        + "<a href='../pages/list.html'>Pages</a><br><br>");
  }
}
