/*
 * Renders a file input and then, when the document assistant is enabled, queues an onafterload
 * script driven by the widget's DocumentCreationInfo. There are three cases: a creation script is
 * present, a file or new contents are present, or neither. In the first two, the first render
 * emits the start-up step (send the script to the document control, or display the new document)
 * and marks the script as run. Later renders emit an upload-and-commit script only while a commit
 * is requested, clearing that request afterwards, so each step is emitted once per flag change.
 * With neither present, a commit request only adds a "no file" message.
 */
package com.elnovio.pl.web.document;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.value.FileValueRenderer;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;

import gw.document.DocumentCreationInfo;
import gw.document.DocumentsUtilBase;

import org.apache.commons.lang.StringUtils;

/**
 * A renderer for document script inputs, which are actually file inputs with some special javascript behavior.
 *
 */
public class DocumentScriptRenderer extends FileValueRenderer
{
  protected void renderEnd( RenderContext context, Widget value )
  {
    super.renderEnd( context, value );
    context.write( "<br>" );

    // The cast assumes the widget variable holds a DocumentCreationInfo; it is dereferenced
    // without a null check once the assistant is enabled.
    DocumentCreationInfo documentCreationInfo = (DocumentCreationInfo)
        value.getVariableValue( "DocumentCreationInfo" );

    if ( DocumentsUtilBase.isDocumentAssistantEnabled() )
    {
      if ( !StringUtils.isEmpty( documentCreationInfo.getDocumentCreationScript() ) )
      {
        //run new document creation script
        StringBuffer buf = new StringBuffer();
        // The run flag lives on the server-side DocumentCreationInfo, so the start-up script is
        // sent only on the first render after the flag is cleared.
        if ( !documentCreationInfo.isDocumentCreationScriptRun() )
        {
          buf.append( "function onafterload() {" );
          buf.append( "var docCreationScript = '" )
              .append( JavaScriptRenderUtil.escapeForJavaScriptString( documentCreationInfo.getDocumentCreationScript() ) )
              .append( "';\n" );
          buf.append( "var docCreationFileExt = '" ).append( JavaScriptRenderUtil.escapeForJavaScriptString( documentCreationInfo.getDocumentCreationFileExt() ) ).append( "';\n" );

          // The widget's render id and the document file path are passed along with the script,
          // tying the document control's work to this input.
          buf.append( "DocumentUtil.sendScriptToDocumentControl('" ).append( value.getRenderId( context ) )
              .append( "',docCreationScript, '" )
              .append( JavaScriptRenderUtil.escapeForJavaScriptString(
                  documentCreationInfo.getDocumentFilePath() ) )
              .append( "');\n" );

          buf.append( "}" );
          documentCreationInfo.setDocumentCreationScriptRun( true );
        }
        else if ( documentCreationInfo.isCommitRequested() )
        {
          buf.append( "function onafterload() {" );
          buf.append( "  try {" );

          buf.append( "    var newBody = window.DocumentUtil.getWindowTop()." );
          // The upload asks templateRunner in document_frame to post the file at the document path
          // to FileUpload.do, with filePath, widgetRenderId and commitCurrentLocation=true; the
          // returned text is then written into upload_frame.
          buf.append( "document_frame.document.all.templateRunner.uploadFileContents(" )
              .append( "'" )
              .append( JavaScriptRenderUtil.escapeForJavaScriptString( documentCreationInfo.getDocumentFilePath() ) )
              .append( "'" );
          buf.append( ", 'fileContent', getBaseDocUtilPath() + \"FileUpload.do\", 'filePath', '" )
              .append( JavaScriptRenderUtil.escapeForJavaScriptString( documentCreationInfo.getDocumentFilePath() ) )
              .append( "', 'widgetRenderId', '" ).append( value.getRenderId( context ) )
              .append( "', 'commitCurrentLocation', 'true');" );
          buf.append( "    window.DocumentUtil.getWindowTop().upload_frame.document.write(newBody);" );
          buf.append( "    window.DocumentUtil.getWindowTop().upload_frame.document.close();" );
          // If the upload script throws in the browser, the localized document-open error is shown
          // in an alert.
          buf.append( "  } catch (e) { " );
          buf.append( "   window.alert('" )
              .append( JavaScriptRenderUtil.escapeForJavaScriptString(PLDisplayKeys.Java_Error_Web_DocumentOpen.localize()) )
              .append( "');" );
          buf.append( "  }" );

          buf.append( "}" );
          // Clearing the request means a single commit request produces a single upload script.
          documentCreationInfo.setCommitRequested( false );
        }
        // When neither the run nor the commit case applies, buf is empty and an empty string is
        // queued.
        context.writeDelayed( buf.toString() );
      }
      else if ( documentCreationInfo.getFile() != null ||
          !StringUtils.isEmpty( documentCreationInfo.getDocumentCreationContents() ) )
      {
        //display new contents in window
        PLDependencies.getWebController().getSession().setCurrentDocumentCreationInfo( documentCreationInfo );
        // The creation info is stored in the session just before this, and NewContents.do is
        // addressed relative to the controller's base URL.
        String docUrl = PLDependencies.getWebController().getBaseURL() + "/NewContents.do";
        StringBuffer buf = new StringBuffer();
        if ( !documentCreationInfo.isDocumentCreationScriptRun() )
        {
          buf.append( "function onafterload() {" );
          buf.append( "DocumentUtil.displayNewDocument('" ).append( JavaScriptRenderUtil.escapeForJavaScriptString( docUrl ) ).append( "','" )
              .append( JavaScriptRenderUtil.escapeForJavaScriptString( documentCreationInfo.getDocumentFilePath() ) ).append( "');\n" );
          buf.append( "}" );
          documentCreationInfo.setDocumentCreationScriptRun( true );
        }
        else if ( documentCreationInfo.isCommitRequested() )
        {
          buf.append( "function onafterload() {" );

          buf.append( "  var newBody = window.DocumentUtil.getWindowTop()." );
          buf.append( "document_frame.document.all.templateRunner.uploadFileContents(" )
              .append( "'" ).append( JavaScriptRenderUtil.escapeForJavaScriptString(documentCreationInfo.getDocumentFilePath()) ).append( "'" );
          buf.append( ", 'fileContent', getBaseDocUtilPath() + \"FileUpload.do\", 'filePath', '" )
              .append( JavaScriptRenderUtil.escapeForJavaScriptString( documentCreationInfo.getDocumentFilePath() ) )
              .append( "', 'widgetRenderId', '" ).append( value.getRenderId( context ) )
              .append( "', 'commitCurrentLocation', 'true');" );
          buf.append( "  window.DocumentUtil.getWindowTop().upload_frame.document.write(newBody);" );
          buf.append( "  window.DocumentUtil.getWindowTop().upload_frame.document.close();" );

          buf.append( "}" );
          documentCreationInfo.setCommitRequested( false );
        }

        context.writeDelayed( buf.toString() );
      }
      else if ( documentCreationInfo.isCommitRequested() )
      {
        // The message is attached to the top location's message context and linked to this widget.
        PLDependencies.getWebController().getNavigator().getTopLocation()
            .getWebMessageContext().addMessage( new WebMessage( value, new UserDisplayableException( PLDisplayKeys.Java_Document_Creation_NoFile ) ) );
      }
    }
  }
}
