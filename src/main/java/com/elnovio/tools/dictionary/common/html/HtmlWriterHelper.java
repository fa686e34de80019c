/*
 * Writes pieces of an HTML reference page to a CheckedPrintWriter: a head with inline scripts,
 * column entries, title boxes, collapsible boxes and subsection headings. The header has to be
 * written first, because its scripts back the onclick handlers and the onload table-of-contents
 * builder that the other pieces rely on. Subsection boxes use the arraysbox class, which
 * generateTOC scans to build its links. Collapsible boxes take unique element ids from a static
 * counter shared by every page written in the JVM. Images and the stylesheet are referenced one
 * directory up.
 */
package com.elnovio.tools.dictionary.common.html;

import com.google.common.base.Strings;
import com.elnovio.util.io.CheckedPrintWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HtmlWriterHelper {

  /**
   * Suffix for the reflink_ and refbox_ ids; it is incremented after each collapsible box and
   * never reset, so ids keep rising across pages, e.g. the third box written gets reflink_2 and
   * refbox_2.
   */
  private static int _refBoxes = 0;

  @SuppressWarnings({"UseOfSystemOutOrSystemErr"})
  public static void writeHeader(String name, CheckedPrintWriter pw, String cssFile) throws IOException {
    pw.println("<html>");
    pw.println("<head>");
    pw.println("<title>" + name + "</title>");
    pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
    // The stylesheet path is relative to the parent directory, e.g. cssFile "style.css" yields
    // HREF="../style.css".
    pw.println("<LINK REL=\"StyleSheet\" HREF=\"../" + cssFile + "\" TYPE=\"text/css\"/>");
    // The show/hide functions toggle an element's display and swap either the link text or the
    // link's first image between the up and down arrow gifs. generateTOC gathers each div of class
    // arraysbox and uses its first text node as both link text and anchor. After dropping the
    // trailing separator, it inserts the bar before the element with id TOC only if more than one
    // node remains, so a page with a single section gets no bar.
    pw.println("<script language=\"JavaScript\"> \n" +
        "function showAndHideUIDetails(theId, theLink) {\n" +
        "   var el = document.getElementById(theId);\n" +
        "   var link = document.getElementById(theLink);\n" +
        "\n" +
        "   if (el.style.display==\"none\") {\n" +
        "      showUIDetails(theId, theLink);\n" +
        "   }\n" +
        "   else {\n" +
        "      hideUIDetails(theId, theLink);\n" +
        "   }\n" +
        "   return false;\n" +
        "}\n" +
        "\n" +
        "function showAndHideRefBox(theId, theLink) {\n" +
        "   var el = document.getElementById(theId);\n" +
        "   var link = document.getElementById(theLink);\n" +
        "\n" +
        "   if (el.style.display==\"none\") {\n" +
        "      showRefBox(theId, theLink);\n" +
        "   }\n" +
        "   else {\n" +
        "      hideRefBox(theId, theLink);\n" +
        "   }\n" +
        "   return false;\n" +
        "}\n" +
        "\n" +
        "function hideUIDetails(theId, theLink) {\n" +
        "   var el = document.getElementById(theId);\n" +
        "   var link = document.getElementById(theLink);\n" +
        "\n" +
        "   el.style.display=\"none\"; //hide element\n" +
        "   link.innerHTML = '<img src=\"../blackup.gif\" border=\"0\">Show user interface details...';\n" +
        "   return false;\n" +
        "}\n" +
        "\n" +
        "function showUIDetails(theId, theLink) {\n" +
        "   var el = document.getElementById(theId);\n" +
        "   var link = document.getElementById(theLink);\n" +
        "\n" +
        "   el.style.display=\"block\"; //show element\n" +
        "   link.innerHTML = '<img src=\"../blackdown.gif\" border=\"0\">Hide user interface details...';\n" +
        "   return false;\n" +
        "}" +
        "function hideRefBox(theId, theLink) {\n" +
        "   var el = document.getElementById(theId);\n" +
        "   var link = document.getElementById(theLink);\n" +
        "\n" +
        "   el.style.display=\"none\"; //hide element\n" +
        "   link.firstChild.src = '../blackup.gif';\n" +
        "   return false;\n" +
        "}\n" +
        "\n" +
        "function showRefBox(theId, theLink) {\n" +
        "   var el = document.getElementById(theId);\n" +
        "   var link = document.getElementById(theLink);\n" +
        "\n" +
        "   el.style.display=\"block\"; //show element\n" +
        "   link.firstChild.src='../blackdown.gif';\n" +
        "   return false;\n" +
        "}\n" +
        "function popupDefinition(event, def) {\n" +
        "   if(!event) var event = window.event;\n" +
        "   var popup = document.createElement('div');\n" +
        "   popup.style.position = 'absolute';\n" +
        "   var posx = 0;\n" +
        "   var posy = 0;\n" +
        "   if (event.pageX || event.pageY){\n" +
        "     posx = event.pageX;\n" +
        "     posy = event.pageY;\n" +
        "   }\n" +
        "   else if (event.clientX || event.clientY){\n" +
        "     posx = event.clientX + document.body.scrollLeft;\n" +
        "     posy = event.clientY + document.body.scrollTop;\n" +
        "   }\n" +
        "   popup.style.left = posx + 10;\n" +
        "   popup.style.top = posy + 7;\n" +
        "   popup.className = 'defPopup';\n" +
        "   popup.id = 'popup';\n" +
        "   popup.innerHTML = def;\n" +
        "   document.body.appendChild(popup);\n" +
        "   document.body.onmousemove = function() {document.body.removeChild(document.getElementById('popup')); document.body.onmousemove = null};\n" +
        "}\n" +
        "function generateTOC() {\n" +
        "   var tocdiv = document.createElement('div');\n" +
        "   tocdiv.className = 'TOC';\n" +
        "   var divs = document.body.getElementsByTagName('DIV');\n" +
        "   for(var i=0; i<divs.length; i++){\n" +
        "     if(divs[i].className == 'arraysbox'){\n" +
        "       var sectionName = divs[i].firstChild.nodeValue;\n" +
        "       var link = document.createElement('a');\n" +
        "       link.href = '#' + sectionName;\n" +
        "       link.appendChild(document.createTextNode(sectionName));\n" +
        "       tocdiv.appendChild(link);\n" +
        "       tocdiv.appendChild(document.createTextNode(' | '))\n" +
        "     }\n" +
        "   }\n" +
        "   if(tocdiv.childNodes.length > 0){\n" +
        "     tocdiv.removeChild(tocdiv.lastChild);\n" +
        "   }\n" +
        "   if(tocdiv.childNodes.length > 1){\n" +
        "     var placeholder = document.getElementById('TOC');\n" +
        "     placeholder.parentNode.insertBefore(tocdiv, placeholder);\n" +
        "   }\n" +
        "}\n" +
        "</script> ");
    pw.println("</head>");
    // generateTOC runs on load, once the subsection boxes are in the document.
    pw.println("<body onload='generateTOC()'>");
  }

  public static void writeBasicColumn	(CheckedPrintWriter pw,
                                    String elementName,
                                    String name,
                                    String titleDesc,
                                    String[] attributes,
                                    boolean isExtension,
                                    boolean isDeprecated,
                                    String desc
                                    ) throws IOException {
    // The anchor uses the lower-cased element name, so links to this column must use the
    // lower-case form.
    pw.println("<a name=\"" + elementName.toLowerCase() + "\"></a>");

    pw.println("<p class=\"column\">");
    writeColumnTitle(pw, name, titleDesc, attributes, isExtension);
    pw.println("<br>");

    if (isDeprecated) {
      pw.println("<b><i>Deprecated</i></b><br>");
    }
    writeColumnDescription(pw, desc);
  }

  private static void writeColumnTitle(CheckedPrintWriter pw, String name, String titleDesc, String[] attributes, boolean isExtension) throws IOException {

    // Extension columns get the exttitle style instead of coltitle.
    String spanClassName = isExtension ? "exttitle" : "coltitle";

    pw.println("<span class=\"" + spanClassName + "\">" +
                    name +
                    "</span>" +
                    getSpacerString(2) +
                    "<span class=\"titleDesc\">" +
                    titleDesc +
                    "</span>" +
                    getSpacerString(4));

    // Joins the attributes with four-space spacers and no spacer after the last one, e.g.
    // {"A","B"} gives "A    B" and an empty array gives an empty span; the array must not be null,
    // since its length is read.
    String attString = "";
    for (int i = 0; i < attributes.length; i++) {
      attString += attributes[i];
      if (i < attributes.length - 1) {
        attString += getSpacerString(4);
      }
    }

    pw.print("<span class = \"spaceandsize\">");
    pw.print(attString);
    pw.println("</span>");

  }

  /**
   * Plain spaces, which browsers collapse to one space by default when rendering.
   */
  private static String getSpacerString(int num) {
    return Strings.repeat(" ", num);
  }

  private static void writeColumnDescription(CheckedPrintWriter pw, String desc) throws IOException {
    // A null description is printed as an empty span.
    pw.println("<span class=\"desc\">" +
                    Strings.nullToEmpty(desc) + "</span>");
  }

  public static void writeTitleBox(String name, String desc, CheckedPrintWriter pw) throws IOException {
    // Defaults to the pagetitle class with no attributes.
    writeTitleBox(name, desc, pw, "pagetitle", Collections.EMPTY_LIST);
  }

  public static void writeTitleBox(String name, String nameDesc, String desc, CheckedPrintWriter pw) throws IOException {
    writeTitleBox(name, nameDesc, desc, pw, "pagetitle", Collections.EMPTY_LIST);
  }

  /**
   * Supplies an empty nameDesc; every overload ends in the six-argument form below.
   */
  public static void writeTitleBox(String name, String desc, CheckedPrintWriter pw, String spanClass, List attributes) throws IOException {
    writeTitleBox(name, "", desc, pw, spanClass, attributes);
  }

  public static void writeTitleBox(String name, String nameDesc, String desc, CheckedPrintWriter pw, String spanClass, List attributes) throws IOException {
    pw.println("<div class=\"titlebox\">");
    // nameDesc follows a space inside the entityname span even when it is empty.
    pw.println("<div class=\"" + spanClass + "\">" + name + " <span class=\"entityname\">" + nameDesc + "</span></div>");
    // The description always sits in a collapsed box, which uses up one id from the shared
    // counter.
    writeCollapsibleBox(pw, "desc", "Description", desc);
    // Attributes are joined with a comma and space using their toString, e.g. [key, indexed] gives
    // "Attributes: key, indexed"; an empty list writes no line.
    if(!attributes.isEmpty()) {
      pw.println("<div class=\"desc\">Attributes: " + StringUtils.join(attributes.iterator(), ", ") + "</div>");
    }
    pw.println("</div>");
  }

  public static void writeCollapsibleBox(CheckedPrintWriter pw, String boxClass, String title, String boxContents) throws IOException {
    pw.println("<div class=\"" + boxClass + "\">");
    // The span and the inner div share the current counter value, so the onclick call toggles
    // exactly this box; the arrow starts pointing up to match the hidden state.
    pw.println("<span id=\"reflink_" + _refBoxes + "\" class=\"reftext\" onclick='showAndHideRefBox(\"refbox_" + _refBoxes + "\", \"reflink_" + _refBoxes + "\")'><img src=\"../blackup.gif\" border=\"0\"><b>" + title + "</b></span>");
    // Starts hidden; showRefBox sets its display to block.
    pw.println("<div id=\"refbox_" + _refBoxes + "\" class=\"refbox_inner\" style=\"display:none;\">");
    // Contents are written as given, with no escaping, so they may carry markup.
    pw.println(boxContents);
    pw.println("</div>");
    pw.println("</span>");
    pw.println("</div>");
    // Incremented only after both ids are written, so the next box gets fresh ids.
    _refBoxes++;
  }

  public static void writeSubsectionBox(String subsection, CheckedPrintWriter pw) throws IOException {
    // The subsection text serves as both the anchor name and the div's first text node, which
    // generateTOC reads to build a #subsection link.
    pw.println("<a name=\"" + subsection + "\"></a><div class=\"arraysbox\">" + subsection + "</div>");
  }


}
