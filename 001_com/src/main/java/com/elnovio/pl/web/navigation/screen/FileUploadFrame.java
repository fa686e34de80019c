/*
 * Renders the file-upload frame template with a new provider holding the refresh flag, the fixed
 * action FileUpload.do and the user message already shaped as a JavaScript literal.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.render.template.WebTemplateKeys;

import org.apache.commons.lang.StringUtils;

public class FileUploadFrame {

  /**
   * Render the file upload frame.
   */
  public static void renderFileUploadFrame(RenderContext context, boolean refresh, String userMessage) {
    final String fileUploadActionURL = "FileUpload.do";
    // A null or empty message becomes the bare literal null. Any other message is escaped and
    // wrapped in single quotes, so the template can write either form unchanged.
    if (StringUtils.isEmpty(userMessage)) {
      userMessage = "null";
    } else {
      userMessage = "'" + JavaScriptRenderUtil.escapeForJavaScriptString(userMessage) + "'";
    }
    context.renderTemplate(WebTemplateKeys.FILE_UPLOAD_FRAME,
                            new FileUploadFrameValueProvider(refresh, fileUploadActionURL, userMessage));
  }

  private String calculateDocFrameURL(String theApp, String baseURL) {
    return baseURL + "/" + theApp + ".do";
  }
}
