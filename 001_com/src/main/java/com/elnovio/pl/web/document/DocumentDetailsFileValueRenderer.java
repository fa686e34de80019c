/*
 * Extends the editable file-value rendering for document details. When the widget holds no
 * uploaded file but the session has a downloaded local copy, and the document assistant is on, it
 * emits a script defining onafterload. That function has the template runner in document_frame
 * build an upload body for the local file, which is posted to FileUpload.do. The body is then
 * written into upload_frame.
 */
package com.elnovio.pl.web.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.value.FileValueRenderer;
import com.elnovio.pl.web.value.FileValueWidget;
import com.elnovio.pl.web.value.ValueWidget;

import gw.api.web.WebFile;
import gw.document.DocumentsUtilBase;

import org.apache.commons.lang.StringUtils;

public class DocumentDetailsFileValueRenderer extends FileValueRenderer {
  @Override
  protected void renderEditableItem(RenderContext context, ValueWidget value) {
    super.renderEditableItem(context, value);

    FileValueWidget fileValueWidget = (FileValueWidget) value;

    WebFile webFile = (WebFile) fileValueWidget.getModelValue();
    // A null model value is taken to mean no new file was chosen in the form, so the local copy
    // from the session is offered for upload.
    if (webFile == null) {
      // document has been edited, passing name of modified file to client side code
      final DocumentBase document = (DocumentBase) fileValueWidget.getVariableValue("Document");
      WebSession webSession = PLDependencies.getWebController().getSession();
      String fileLocation = webSession.getDownloadedFileLocation(document.getPublicID());
      // The script is written only when a downloaded file location exists and the document
      // assistant is enabled.
      if (!StringUtils.isEmpty(fileLocation) && DocumentsUtilBase.isDocumentAssistantEnabled()) {
        StringBuffer sb = new StringBuffer();
        sb.append("<script>");
        sb.append("function onafterload() {");
           // The file path is passed twice, once as the file to read and once as the "filePath"
           // field, together with the widget's render id, so the upload can be matched to this
           // widget.
           sb.append("  var newBody = window.DocumentUtil.getWindowTop().document_frame.document.all.templateRunner.uploadFileContents('")
                .append(JavaScriptRenderUtil.escapeForJavaScriptString(fileLocation)).append("'");
           sb.append(", 'fileContent', getBaseDocUtilPath() + \"FileUpload.do\", 'filePath', '")
                .append(JavaScriptRenderUtil.escapeForJavaScriptString(fileLocation)).append("'")
                .append(", 'widgetRenderId', '").append(fileValueWidget.getRenderId(context)).append("');");
           sb.append("  window.DocumentUtil.getWindowTop().upload_frame.document.write(newBody);");
           sb.append("  window.DocumentUtil.getWindowTop().upload_frame.document.close();");
        sb.append("}");
        sb.append("</script>");
        context.write(sb.toString());
      }
    }
  }

}
