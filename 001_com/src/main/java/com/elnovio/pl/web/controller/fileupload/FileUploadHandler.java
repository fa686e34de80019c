/*
 * Handles file-upload posts by finding the file widget named by the request in the main frame's
 * top location or the active worksheet. It then hands that widget the posted path and file,
 * optionally commits the location, and renders a single upload frame marked as success or failure.
 * Only requests whose URL contains "FileUpload.do" are claimed.
 */
package com.elnovio.pl.web.controller.fileupload;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.screen.FileUploadFrame;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderContextImpl;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.value.FileValueWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.api.system.PLConfigParameters;

import java.io.IOException;

import org.apache.commons.fileupload.FileItem;

public class FileUploadHandler implements WebRequestHandler
{
  private static final String FILE_UPLOAD = "FileUpload"; //NON-NLS
  private static final String WIDGET_RENDERID_PARAMETER = "widgetRenderId"; //NON-NLS
  private static final String FILE_PATH_PARAMETER = "filePath";//NON-NLS
  private static final String COMMIT_CURRENT_LOCATION = "commitCurrentLocation";//NON-NLS
  private static final String FILE_CONTENT_PARAMETER = "fileContent";//NON-NLS

  public boolean shouldHandleRequest(WebRequestInfo requestInfo)
  {
    return requestInfo.getRequestWrapper().getRequest().getRequestURL().indexOf(
            FILE_UPLOAD + ".do") != -1; //NON-NLS
  }

  public void handleRequest(WebRequestInfo requestInfo)
          throws IOException
  {
    final String widgetRenderId = requestInfo.getRequestWrapper().getParameterValue(WIDGET_RENDERID_PARAMETER);
    final FileItem fileItem = requestInfo.getRequestWrapper().getFileItem(FILE_CONTENT_PARAMETER);
    final String filePath = requestInfo.getRequestWrapper().getParameterValue(FILE_PATH_PARAMETER);
    // Only the exact string "true" turns the commit on; a missing parameter or "TRUE" leaves it
    // false.
    final boolean commitCurrentLocation = "true".equals(requestInfo.getRequestWrapper().
            getParameterValue(COMMIT_CURRENT_LOCATION));

    WebController webController = PLDependencies.getWebController();
    Navigator navigator = webController.getNavigator();
    // Matches only file value widgets whose render id equals the requested one; any other element
    // type is rejected without comparing ids.
    PCFElementFindCriteria findCriteria = new PCFElementFindCriteria()
    {
      public boolean isMatch(PCFElement pcfElement)
      {
        if (pcfElement instanceof FileValueWidget)
          return widgetRenderId.equals(((Widget)pcfElement).getRenderId(null));
        else
          return false;
      }
    };
    FileValueWidget fileWidget = null;
    // The search runs only when a render id was sent, since isMatch calls equals on it; without
    // one the widget stays null and the request ends in the failure frame.
    if (widgetRenderId != null)
    {
      // First locate the FileValueWidget in the main flow.
      fileWidget = (FileValueWidget) PCFElementFindUtil.findDescendent(
        navigator.getFrame(FrameId.MAIN).getTopLocation(), findCriteria);

      // If not found, look in the worksheet.
      if (fileWidget == null)
      {
        fileWidget = (FileValueWidget) PCFElementFindUtil.findDescendent(
          navigator.getWorkspace().getActiveWorksheet(), findCriteria);
      }
    }

    // If no upload-eligible element found, target the main window.
    if (fileWidget == null)
    {
      requestInfo.setCurrentWindow(FrameId.MAIN);
    }
    else
    {
      // The widget's own location decides the window, so a widget found in the worksheet switches
      // to that location's window.
      requestInfo.setCurrentWindow(fileWidget.getLocation().getWindow());
    }

    WebRequestInfo.Util.setNoCacheHeader(requestInfo.getResponse());
    RenderContext renderContext = new RenderContextImpl(requestInfo.getResponse().getWriter(),
                                                        RenderFrame.FILE_UPLOAD_FRAME);

    if (fileWidget != null)
    {
      // The path is stored before the file is checked, so it reaches the widget in all three
      // outcomes below, including the commit-only and do-nothing ones.
      fileWidget.setFilePathFromRequest(filePath);

      // A file was sent with the request: store it if it is within the size limit,
      // then commit the location if requested.
      if (fileItem != null)
      {
        // The parameter counts megabytes: a value of 10 gives 10 * 1024 * 1024 = 10,485,760 bytes,
        // and a file of exactly that size is still accepted because the test is strictly greater.
        long maxFileUploadSize = 1024 * 1024 * PLConfigParameters.MaximumFileUploadSize.getValue().intValue();
        if (fileItem.getSize() > maxFileUploadSize)
        {
          // An oversized file is neither stored nor committed; the frame reports failure with a
          // localized message and the method returns at once.
          FileUploadFrame.renderFileUploadFrame(renderContext, false, PLDisplayKeys.Java_Document_UploadFailure.localize());
          return;
        }
        else
        {
          fileWidget.setFileFromRequest(filePath, fileItem);
        }

        if (commitCurrentLocation)
        {
          fileWidget.commitLocationChanges();
        }

        FileUploadFrame.renderFileUploadFrame(renderContext, true, null);
      }
      else if (commitCurrentLocation)
      {
        // With no file but a commit request, the pending location changes are committed and the
        // frame reports success.
        fileWidget.commitLocationChanges();
        FileUploadFrame.renderFileUploadFrame(renderContext, true, null);
      }
      else
      {
        // With neither a file nor a commit request, only the path was set, and the frame reports
        // failure without a message.
        FileUploadFrame.renderFileUploadFrame(renderContext, false, null);
      }
    }
    else  // widget wasn't found on page
    {
      FileUploadFrame.renderFileUploadFrame(renderContext, false, null);
    }
  }

  public boolean shouldCacheHandler()
  {
    return false;
  }
}
