package com.elnovio.pl.web.controller.fileupload;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.controller.ExceptionRenderUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.WidgetFinder;
import com.elnovio.pl.web.controller.request.DocumentUploadWebFile;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.value.AbstractFileUploadWidget;

import gw.api.locale.DisplayKey;
import gw.api.web.WebFile;
import gw.pl.util.StringUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileUploadHandler implements WebRequestHandler, WidgetFinder {
    // url fragment of the requests handled here
    public static final String _FILE_UPLOAD_HANDLER = "FileUpload.do";

    // this mime type is to be seen from client
    public static final String _UPLOAD_MIME_TYPE = "application/x-elnovio-upload";
    // the widget id to drive which widget will take the file
    public static final String _WIDGET_ID_REQUEST_PARAM = "widgetId";
    // parameter name from client pointing to post data
    public static final String _FILE_CONTENT_REQUEST_PARAM = "fileContent";
    // response parameter indicating whether everything is succeeded
    private static final String _successResponseParam = "success";
    // response parameter indicating how many files are processed
    // successfully
    private static final String _fileAcceptedCountResponseParam = "fileAcceptedCount";
    // response parameter for all the errors
    private static final String _errorsResponseParam = "errors";
    // response parameter for up level errors
    private static final String _errorGeneralResponseParam = "errorGeneral";
    // response parameter for size violate error
    private static final String _errorReasonSizeResponseParam = "errorReasonSize";
    // response parameter to declare file size limit
    private static final String _errorReasonSizeLimitResponseParam = "sizeLimit";
    // response parameter to contain all the failed attachment names
    private static final String _errorReasonSizeFilesResponseParam = "files";
    // response parameter to indicate total size violation
    private static final String _errorReasonTotalSizeResponseParam = "errorReasonTotalSize";
    private static final String _errorReasonRejectedDueToSizeCountResponseParam = "rejectedDueToSizeCount";
    private static final String _errorReasonTotalSizeSpaceRequestedResponseParam = "spaceRequested";
    private static final String _errorReasonTotalSizeAvailableSpaceResponseParam = "availableSpace";
    private static final String _errorReasonRejectedDueToQuotaExceededCountResponseParam = "rejectedDueToQuotaExceededCount";
    private static final String _errorReasonTotalSizeAvailableCountResponseParam = "availableCount";
    // response parameter to catch all the other errors
    private static final String _errorReasonOtherResponseParam = "errorReasonOther";
    // response parameter for session timeout errors
    private static final String _unauthorizedResponseParam = "unauthorized";
    // request parameter from client pointing to a parameter name
    // declaring whether current location should be committed
    private static final String _commitCurrentLocationRequestParam = "commitCurrentLocation";
    // response parameter declaring which paths were committed to user
    private static final String _committedPathsResponseParam = "committedPaths";
    // this isn't an actual standard, but many Javascript libraries will add this header automatically when
    // they send an XHR (e.g jQuery, Prototype)
    private static final String XML_HTTP_REQUEST_HEADER = "X-Requested-With";
    private static final String XML_HTTP_REQUEST_VALUE = "XMLHttpRequest";

    protected class Context {
        // store the widgetId
        public String _widgetId = null;
        // store the attachments from client
        public Collection<WebFile> _webFiles = new LinkedList<>();
        // flag determines if we should commit user's
        // changed location
        public boolean _commitCurrentLocation = false;
        // store the widget
        public AbstractFileUploadWidget _widget = null;
        // store the error message while processing
        public String _errMsg = null;
    }

    // Decides if the passed request is to be handled by this FileUploadHandler
    @Override
    public boolean shouldHandleRequest(WebRequestInfo requestInfo) {
        return requestInfo.getRequestWrapper().getRequest().getRequestURL().indexOf(_FILE_UPLOAD_HANDLER) != -1;
    }

    @Override
    public final void handleRequest(WebRequestInfo requestInfo) throws IOException {
        // response json object
        JSONObject jso = new JSONObject();
        jso.put(_successResponseParam, true);
        jso.put(_fileAcceptedCountResponseParam, 0);

        // response errors json object
        JSONObject jsoErrors = new JSONObject();
        JSONObject jsoFileSizeErrors = null;
        JSONArray jsoFileSizeFiles = null;
        JSONArray jsoFileOtherErrors = null;

        // make sure that errors are always put in response object
        jso.put(_errorsResponseParam, jsoErrors);

        // get the http servlet request and response
        HttpSession rawSession = requestInfo.getRequestWrapper().getRequest().getSession();
        ServiceToken serviceToken = (ServiceToken) rawSession.getAttribute("SVC_TKN");
        HttpServletResponse response = requestInfo.getResponse();
        if (serviceToken == null || !serviceToken.isAuthenticatedUser()) {
            // session timeout
            jso.put(_successResponseParam, false);
            jso.put(_unauthorizedResponseParam, true);
            jso.put(_fileAcceptedCountResponseParam, 0);
            jsoErrors.put(_errorGeneralResponseParam,
                    new JSONArray().put(DisplayKey.get("Java.Error.FatalServerException.InvalidSession")));
        } else {
            // session is good, process
            Context context = new Context();
            context._widgetId = requestInfo.getRequestWrapper().getParameterValue(_WIDGET_ID_REQUEST_PARAM);
            context._commitCurrentLocation = "true".equals(requestInfo.getRequestWrapper().getParameterValue(
                    _commitCurrentLocationRequestParam));
            setWidget(context);
            if (context._widget == null) {
                // Need to set this to default when widget is not available
                requestInfo.setCurrentWindow(FrameId.MAIN);
            } else {
                requestInfo.setCurrentWindow(context._widget.getLocation().getWindow());
            }

            // no cache headers
            WebRequestInfo.Util.setNoCacheHeader(response);

            if (context._widget != null) {
                long numFilesRejectedDueToSize = 0L, numFilesRejectedDueToQuotaExceeded = 0L, spaceRequestedNotAvailable = 0L, maxAvailableSpace = 0L, maxAvailableCount = 0L;
                Collection<FileItem> fileItems = requestInfo.getRequestWrapper().getFileItems();
                for (FileItem fileItem : fileItems != null ? fileItems : new LinkedList<FileItem>()) {
                    try {
                        DocumentUploadWebFile webFile = new DocumentUploadWebFile(fileItem);
                        context._webFiles.add(webFile);
                    } catch (DocumentUploadWebFile.IndividualSizeException se) {
                        if (jsoFileSizeErrors == null) {
                            jsoFileSizeErrors = new JSONObject();
                            jsoErrors.put(_errorReasonSizeResponseParam, jsoFileSizeErrors);
                            jsoFileSizeErrors.put(_errorReasonSizeLimitResponseParam, se.getSizeLimit());
                            jsoFileSizeFiles = new JSONArray();
                            jsoFileSizeErrors.put(_errorReasonSizeFilesResponseParam, jsoFileSizeFiles);
                        }
                        jsoFileSizeFiles.put(fileItem.getName());

                        // delete the file so we don't take up space on the filesystem
                        fileItem.delete();
                    } catch (DocumentUploadWebFile.TotalSizeException se) {
                        numFilesRejectedDueToSize++;
                        spaceRequestedNotAvailable += se.getSpaceRequested();
                        if (se.getAvailableSpace() > maxAvailableSpace) {
                            maxAvailableSpace = se.getAvailableSpace();
                        }
                        // delete the file so we don't take up space on the filesystem
                        fileItem.delete();
                    } catch (DocumentUploadWebFile.TotalCountException se) {
                        numFilesRejectedDueToQuotaExceeded++;
                        if (se.getAvailableCount() > maxAvailableCount) {
                            maxAvailableCount = se.getAvailableCount();
                        }
                        // delete the file so we don't take up space on the filesystem
                        fileItem.delete();
                    } catch (Throwable e) {

                        if (jsoFileOtherErrors == null) {
                            jsoFileOtherErrors = new JSONArray();
                            jsoErrors.put(_errorReasonOtherResponseParam, jsoFileOtherErrors);
                        }

                        StringBuffer sb = new StringBuffer(fileItem.getName() + " : ");
                        if (e instanceof UserDisplayableException) {
                            sb.append(e.getLocalizedMessage());
                        } else {
                            PLLoggerCategory.DOCUMENT.error(fileItem.getName(), e);
                            sb.append(ExceptionRenderUtil.getStackTraceInLogString());
                        }
                        jsoFileOtherErrors.put(sb.toString());

                        fileItem.delete();
                    }
                }

                // report details on rejections due to size or quota
                if (numFilesRejectedDueToSize > 0 || numFilesRejectedDueToQuotaExceeded > 0) {
                    JSONObject jsoTotalSizeErrors = new JSONObject();
                    jsoTotalSizeErrors.put(_errorReasonRejectedDueToSizeCountResponseParam, numFilesRejectedDueToSize);
                    jsoTotalSizeErrors.put(_errorReasonTotalSizeSpaceRequestedResponseParam, spaceRequestedNotAvailable);
                    jsoTotalSizeErrors.put(_errorReasonTotalSizeAvailableSpaceResponseParam, maxAvailableSpace);
                    jsoTotalSizeErrors.put(_errorReasonRejectedDueToQuotaExceededCountResponseParam, numFilesRejectedDueToQuotaExceeded);
                    jsoTotalSizeErrors.put(_errorReasonTotalSizeAvailableCountResponseParam, maxAvailableCount);
                    jsoErrors.put(_errorReasonTotalSizeResponseParam, jsoTotalSizeErrors);
                }

                jso.put(_fileAcceptedCountResponseParam, context._webFiles.size());

                if (possiblyCommitChanges(context)) {
                    JSONArray jsoCommittedPaths = new JSONArray();
                    jso.put(_committedPathsResponseParam, jsoCommittedPaths);
                    for (WebFile webFile : context._webFiles) {
                        jsoCommittedPaths.put(webFile.getName());
                    }
                }

                if (context._errMsg != null) {
                    JSONArray jsoGeneralErrors = new JSONArray();
                    jsoGeneralErrors.put(context._errMsg);
                    jsoErrors.put(_errorGeneralResponseParam, jsoGeneralErrors);
                }

                // any error marks the upload as failed
                if (jsoErrors.length() > 0) {
                    jso.put(_successResponseParam, false);
                }
            }
        }

        // send back json
        String xmlHttpRequestHeader = requestInfo.getRequestWrapper().getRequest().getHeader(XML_HTTP_REQUEST_HEADER);
        if (xmlHttpRequestHeader != null && StringUtil.contains(xmlHttpRequestHeader, XML_HTTP_REQUEST_VALUE)) {
            // request sent from Javascript: answer with json
            response.setContentType("application/json");
        } else {
            // any other request gets the result as html
            response.setContentType("text/html");
        }
        jso.write(requestInfo.getResponse().getWriter());
    }

    protected void setWidget(Context context) {
        WebController webController = PLDependencies.getWebController();
        final Navigator navigator = webController.getNavigator();
        context._widget = Optional.ofNullable(context._widgetId)
                .flatMap(id -> getWidgetFromTopThenWorksheet(id, navigator, AbstractFileUploadWidget.class))
                .orElse(null);
    }

    // hands the uploaded files to the widget and commits its location
    // when requested
    protected boolean possiblyCommitChanges(Context context) {
        AbstractFileUploadWidget fileWidget = context._widget;
        fileWidget.setFilesFromRequest(context._webFiles);
        if (context._commitCurrentLocation) {
            return fileWidget.commitLocationChanges();
        }
        return false;
    }
}
