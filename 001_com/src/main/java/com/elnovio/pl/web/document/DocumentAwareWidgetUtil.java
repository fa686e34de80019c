/*
 * Turns a document's content-source response into JSON keys for client code. An error from the
 * content source becomes an "errorMsg" entry. Script, HTML or URL text is stored XML-escaped under
 * "script", "html" or "url". Inline contents only have their stream closed. A hidden-frame flag
 * and a portable download file name are added after that.
 */
package com.elnovio.pl.web.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.FileUtil;
import com.elnovio.util.StringUtil;

import gw.api.system.PLConfigParameters;
import gw.document.DocumentContentsInfo;
import gw.plugin.document.IDocumentContentSourceBase;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.json.JSONObject;

public class DocumentAwareWidgetUtil {
  public static void displayDocument(DocumentBase document, JSONObject result) {
    try {
      // Retrieve the document from the repository if any and if it exists
      DocumentContentsInfo contentsInfo = null;
      // The plugin is looked up on each call rather than held in a field.
      IDocumentContentSourceBase docSource = (IDocumentContentSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentContentSource");
      if (document != null) {
        try {
          contentsInfo = docSource.getDocumentContentsInfo(document, false);
          // If the first, contents-free request returns anything other than inline contents, the
          // source is queried a second time with contents requested.
          if (contentsInfo.getResponseType() != DocumentContentsInfo.DOCUMENT_CONTENTS) {
            // Anything other than the document contents was returned; ask for the contents explicitly.
            contentsInfo = docSource.getDocumentContentsInfo(document, true);
          }
        } catch (Exception e) {
          result.put("errorMsg", PLDisplayKeys.Java_Document_Source_Plugin_Exception_Parameterized.localize(
              new String[]{e.getMessage()}));
          return;
        }
      }

      // contentsInfo stays null only when no document was passed.
      if (contentsInfo == null) {
        throw new IllegalStateException("No contents found for document" + document.getId());
      }
      String fileExtension = PLDependencies.getMimeTypeManager().getFileExtension(contentsInfo.getResponseMimeType());
  // document contents is found in local application cache, respond with string which will be sent to Upload var
      if (DocumentContentsInfo.DOCUMENT_CONTENTS.equals(contentsInfo.getResponseType())) {
        if (contentsInfo.getInputStream() != null) {
          try {
            contentsInfo.getInputStream().close();
          } catch (Exception ignore) {
          }
        }
      } else if (DocumentContentsInfo.JSCRIPT.equals(contentsInfo.getResponseType()) ||
              DocumentContentsInfo.HTML_PAGE.equals(contentsInfo.getResponseType()) ||
              DocumentContentsInfo.URL.equals(contentsInfo.getResponseType())) {
        // build pair <tag name, tag content> jscript or html
        StringWriter sw = new StringWriter();
        InputStream inputStream = contentsInfo.getInputStream();
        try {
          StreamUtil.copy(inputStream, sw);
        } finally {
          StreamUtil.close(inputStream);
        }
        // The text read from the stream is XML-escaped before it is put under its tag name.
        String responseContent = StringUtil.escapeForXML(sw.toString());
        String tagName = "";
        if (DocumentContentsInfo.JSCRIPT.equals(contentsInfo.getResponseType())) {
          tagName = "script";
        } else if (DocumentContentsInfo.HTML_PAGE.equals(contentsInfo.getResponseType())) {
          tagName = "html";
        } else if (DocumentContentsInfo.URL.equals(contentsInfo.getResponseType())) {
          tagName = "url";
        }
        result.put(tagName, responseContent);
      } else {
        throw new IllegalStateException("Unrecognized ContentResponseType: " +
            contentsInfo.getResponseType().toString());
      }
      if (contentsInfo.isTargetHiddenFrame()) {
        result.put("targetHiddenFrame", "true");
      }
      result.put("fileExt", escapseDocumentName(document, fileExtension));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * When UseDocumentNameAsFileName is off, a name that XML escaping would change is replaced by
   * the numeric id. For example, "Q1 & Q2" with id value 17 becomes "17". The result is then made
   * portable and the extension is appended as given.
   */
  public static String escapseDocumentName(DocumentBase document, String fileExtension) {
    // escape for use as file name
    String documentName = document.getName();
    if (!PLConfigParameters.UseDocumentNameAsFileName.getValue()) {
      String subName = StringUtil.escapeForXML(documentName);
      if (subName == null || !subName.equals(documentName)) {
        documentName = Integer.toString(document.getId().getValue());
      }
    }
    String fileName = FileUtil.makeValidPortableFileName(documentName) + fileExtension;
    return fileName;
  }
}
