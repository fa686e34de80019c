/*
 * Supplies print templates: getTemplate resolves a template key's file under web/templates/print
 * in the configuration root, and the Escape singleton gives templates XML escaping plus a
 * note-body encoder. The encoder escapes note text while turning each $ccDocLink(id) reference
 * into a localized document tag looked up by its id.
 */
package com.elnovio.pl.web.print.util;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.util.Template;

import entity.Document;
import entity.Note;

import gw.api.locale.DisplayKey;
import gw.document.DocumentsUtilBase;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.StringUtil;

public final class PrintTemplateHelper {

  // Escaping helpers exposed to the print templates; note bodies have their $ccDocLink(...) references
  // replaced with document tags.
  public static class Escape {
    public static final String ESCAPE_VARIABLE_NAME = "escape";

    public static final Escape INSTANCE = new Escape();

    private Escape() {
    }

    public String forHTML(String value) {
      return StringUtil.escapeForXML(value);
    }

    public String forXML(String value) {
      return StringUtil.escapeForXML(value);
    }

    /**
     * Scans for each $ccDocLink( and its next closing paren, escapes the text between the
     * high-water mark and the link, and appends the document tag in place of the link. For the
     * body "see $ccDocLink(42) now" the link spans 4 to 17, the id is "42" and highWater becomes
     * 18, so " now" is escaped as the tail.
     */
    public String encodedNoteBody(Object obj) {
      if (obj instanceof Note) {
        Note note = (Note) obj;
        Bundle bundle = note.getBundle();
        String body = note.getBody();
        int highWater = 0;       // what has already been appended-to-result
        int startOfDocLink = body.indexOf("$ccDocLink("); // start of $ccDocLink
        if (startOfDocLink < 0) {
          // no $ccDocLink(...) in body
          return forXML(body);
        }
        StringBuilder resultBuffer = new StringBuilder(body.length() + 200); // result buffer
        do {
          int endOfDocLink = body.indexOf(")", startOfDocLink); // end of $ccDocLink
          if (endOfDocLink < 0) {
            break; // malformed (no closing paren): copy tail portion as non-HTML
          }

          String docLinkId = body.substring(startOfDocLink + "$ccDocLink(".length(), endOfDocLink);
          String docLink = getDocLinkHTML(bundle, docLinkId);
          if (docLink != null) {
            // Move the non-docLink part to the result, and replace $ccDocLink(...) with
            // the document tag
            resultBuffer.append(forXML(body.substring(highWater, startOfDocLink)));
            resultBuffer.append(docLink);
            highWater = endOfDocLink + ")".length();
          }
          // The next search starts at the closing paren; when the next link begins right after it,
          // a newline is inserted so that adjoining tags do not run together.
          startOfDocLink = body.indexOf("$ccDocLink(", endOfDocLink);
          if (startOfDocLink == endOfDocLink + 1) {
            resultBuffer.append("\n");  // append a '\n' whenever 2 doclinks adjoin
          }
        } while (startOfDocLink >= 0); // anymore raw doclinks
        resultBuffer.append(forXML(body.substring(highWater)));
        return resultBuffer.toString();
      }
      // Any object that is not a Note, including null, yields an empty string.
      return "";
    }

    /**
     * An unknown id, or any Throwable from the lookup, yields an empty string, so that link drops
     * out of the output; name and extension are escaped before they go into the display key.
     */
    private String getDocLinkHTML(Bundle bundle, String docLinkId) {
      docLinkId = docLinkId.trim();
      try {
        Document doc = PLDependencies.getDocumentFinder().getDocumentFromDocLinkID(docLinkId);
        if (doc == null) {
          return "";
        } else {
          String name = forXML(doc.getName());
          String extension = forXML(DocumentsUtilBase.getFileExtensionForDocument(doc));
          return DisplayKey.get("Java.Note.Print.Document.Tag", name, extension);
        }
      } catch (Throwable e) {
        return "";
      }
    }
  }

  public static final Escape ESCAPE = Escape.INSTANCE;

  private static final String PRINT_TEMPLATES_BASE_LOCATION = "web/templates/print";

  private PrintTemplateHelper() {
  }

  /**
   * Builds a new Template on every call, resolving the key's file name relative to the print
   * template directory.
   */
  public static Template getTemplate(final PrintTemplateKeys.PrintTemplateKey template) {
    return new Template(
      new VirtualDirectory(PLConfigResourceKeys.CONFIG_ROOT.getDir(), PRINT_TEMPLATES_BASE_LOCATION),
      template.getTemplateFile());
  }

}
