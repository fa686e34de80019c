package com.elnovio.pl.web.value;

import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.request.DocumentUploadWebFile;
import com.elnovio.pl.web.widget.WebMessage;

import gw.api.web.WebFile;

import org.apache.commons.fileupload.FileItem;

/**
 * Holds an uploaded file from request parsing until the model update. The model value changes only
 * in onUpdateModel_internal.
 */
public class FileValueWidget extends ValueWidget {
  private static final String NO_FILE_STR = "-";
  WebFile _fileItemFromRequest;
  String _filePathFromRequest;

  public FileValueWidget(FileValueWidgetConfig config) {
    super(config);
  }

  public void setFileFromRequest(FileItem fileItem) {
    setFileFromRequest(null, fileItem);
  }

  public void setFileFromRequest(String filePath, FileItem fileItem) {
    // Uploads to a read-only or unavailable widget are dropped, leaving any earlier pending file
    // in place.
    if( isEditable(null) && isAvailable() ) {
      _fileItemFromRequest = new DocumentUploadWebFile(filePath, fileItem);
    }
  }

  /**
   * Gets the base-level upload path if any, for this document upload widget, as provided by the client browser.
   * @return the base-level upload path
   */
  public String getFilePathFromRequest() {
    return _filePathFromRequest;
  }

  /**
   * Sets the base-level upload path if any, for this document upload ,as provided by the client browser.
   * @param filePathFromRequest the base-level upload path
   */
  public void setFilePathFromRequest(String filePathFromRequest) {
    _filePathFromRequest = filePathFromRequest;
  }

  protected void onUpdateModel_internal() {
    // The pending file is written as it stands, null included, and the widget is always marked
    // changed.
    setModelValue( _fileItemFromRequest );
    markChanged();
  }

  public String getCurrentValueAsString() {
    String retVal = null;

    // A pending upload takes precedence over the model value. "-" is shown when neither one gives
    // a name.
    if( isValueFromRequestSet() ) {
      retVal = _fileItemFromRequest.getName();
    } else {
      WebFile file = (WebFile) getModelValue();

      if(file != null) {
        retVal = file.getName();
      }
    }

    if (retVal == null) {
      retVal = NO_FILE_STR;
    }

    return retVal;
  }

  public void clearValueFromRequest() {
    _fileItemFromRequest = null;
  }

  public boolean isValueFromRequestSet() {
    return _fileItemFromRequest != null;
  }

  public boolean isActionEnabled() {
    // The download action is offered only in read-only mode and only when a file is present.
    return !isEditable(null) && (getModelValue() != null);
  }

  public void commitLocationChanges() {
    // The model is updated before the commit so the pending file goes with it. Commit errors
    // become page messages instead of propagating.
    onUpdateModel();
    try {
      getLocation().commitChanges();
    } catch (UserDisplayableException ude) {
      getLocation().getWebMessageContext().addMessage(new WebMessage(null, ude));
    }
  }
}
