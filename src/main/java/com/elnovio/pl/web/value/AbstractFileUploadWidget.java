package com.elnovio.pl.web.value;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.request.DocumentUploadWebFile;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;
import com.elnovio.pl.web.widget.WebMessage;

import entity.Document;
import entity.KeyableBean;

import gw.api.web.WebFile;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;

import org.apache.commons.fileupload.FileItem;

/**
 * Holds files uploaded in the current request until the model update moves them into the model
 * value.
 */
public abstract class AbstractFileUploadWidget<T extends ValueWidgetConfig>
    extends ValueWidget<T>
{
  /**
   * Display text when there is no file.
   */
  private static final String NO_FILE_STR = "-";

  /**
   * Transient collection of files uploaded by a user.
   */
  Collection<WebFile> _webFilesFromRequest;

  public AbstractFileUploadWidget(T config)
  {
    super( config );
  }

  /**
   * @return true if the user can upload one or more files for this widget.
   */
  public boolean canUploadFiles()
  {
    return isEditable( null ) && isAvailable();
  }

  /**
   * Stores the uploaded files as WebFile objects in the _webFilesFromRequest member variable.
   *
   * @param files A collection of files uploaded by the user.
   */
  public void setFilesFromRequest(final Collection<?> files)
  {
    // A null collection or a widget that cannot upload is ignored entirely.
    // postSetValueFromRequest is not called then.
    if ( files != null && canUploadFiles() ) {
      // Any non-null collection, even an empty one, makes isValueFromRequestSet true.
      if ( _webFilesFromRequest == null ) {
        _webFilesFromRequest = new LinkedList<WebFile>();
      }
      if (files.isEmpty()) {
        // An empty collection resets the widget's files, releasing the resources of the
        // files uploaded before.
        clearValueAndReleaseResources();
      } else {
        Iterator<?> iterator = files.iterator();
        if ( isMultiple() ) {
          while ( iterator.hasNext() ) {
            // Multiple mode appends to files already collected instead of replacing them.
            addFileFromRequest(iterator.next());
          }
        } else {
          // Single mode releases and drops earlier files. Only the first item is taken and the
          // rest are ignored.
          clearValueAndReleaseResources();
          addFileFromRequest(iterator.next());
        }
      }
      postSetValueFromRequest();
    }
  }

  /**
   * Items that are neither WebFile nor FileItem are skipped silently.
   */
  private void addFileFromRequest(Object file) {
    WebFile webFile = null;
    if ( file instanceof WebFile ) {
      webFile = (WebFile) file;
    } else if ( file instanceof FileItem ) {
      webFile = new DocumentUploadWebFile((FileItem) file);
    }
    if (webFile != null) {
      _webFilesFromRequest.add(webFile);
    }
  }

  /**
   * Places the uploaded file, or all files for a multiple file upload input, in the model value.
   */
  protected void doModelUpdate()
  {
    // Multiple mode passes the collection itself. Single mode passes its first file, or null when
    // it is empty.
    if ( isMultiple() ) {
      setModelValue(_webFilesFromRequest);
    } else {
      setModelValue((_webFilesFromRequest != null && !_webFilesFromRequest.isEmpty() )
          ? _webFilesFromRequest.iterator().next() : null );
    }
    markChanged();
  }

  @Override
  public void setModelValue( Object newValue )
  {
    // set the new file, release resources for old value
    Object oldValue = getModelValue();
    try {
      super.setModelValue(newValue);  // set the incoming file first before releasing the old one
    }
    catch (Throwable t) {
      // release the resources associated with the new value, don't need the file
      releaseResourcesForValue(newValue);
      throw t;
    }
    // release the resources associated with the old value
    releaseResourcesForValue(oldValue);
  }

  private void releaseResourcesForValue(final Object value) {
    if (value != null) {
      // For a collection, only elements that are WebFile are released.
      if (value instanceof WebFile) {
        ((WebFile) value).releaseResources();
      } else if (value instanceof Collection) {
        for (Object newObject : (Collection<?>)value) {
          if (newObject instanceof WebFile) {
            ((WebFile) newObject).releaseResources();
          }
        }
      }
    }
  }

  public String getCurrentValueAsString()
  {
    final Collection<WebFile> webFiles;
    // A value from the request takes precedence over the model value. An empty request collection
    // shows "-".
    if (isValueFromRequestSet()) {
      webFiles = _webFilesFromRequest;
    } else {
      final Object modelValue = getModelValue();
      if (modelValue == null) {
        webFiles = null;
      } else {
        if (isMultiple()) {
          //noinspection unchecked
          webFiles = ((Collection<WebFile>) modelValue);
        } else {
          // A single value is wrapped so it can share the join below.
          webFiles = new LinkedList<WebFile>();
          webFiles.add(((WebFile) modelValue));
        }
      }
    }
    if ( webFiles == null || webFiles.isEmpty() ) {
      return NO_FILE_STR;
    } else {
      // Names are joined by single spaces, e.g. "a.pdf b.pdf".
      StringBuffer sb = new StringBuffer();
      for ( WebFile file: webFiles ) {
        if ( sb.length() > 0 ) {
          sb.append( ' ' );
        }
        sb.append( file.getName() );
      }
      return sb.toString();
    }
  }

  public void clearValueFromRequest()
  {
    // Drops the references only. Unlike clearValueAndReleaseResources, the files' resources are
    // not released.
    _webFilesFromRequest = null;
  }

  private void clearValueAndReleaseResources() {
    if (_webFilesFromRequest != null) {
      // Iterator.remove empties the list during the loop without a
      // ConcurrentModificationException.
      for (Iterator<WebFile> webFiles = _webFilesFromRequest.iterator(); webFiles.hasNext(); ) {
        webFiles.next().releaseResources();
        webFiles.remove();
      }
    }
  }

  /**
   * Releases the resources of the current WebFile value when leaving the widget.
   */
  @Override
  protected void onLeave()
  {
    super.onLeave();
    try {
      // Setting null releases the old value's resources through setModelValue.
      setModelValue(null);
    }
    catch (Throwable t) {
      // Errors are only logged here
      PLLoggerCategory.DOCUMENT.error(t.getMessage(), t);
    }
  }

  @Override
  protected void onPreCancel()
  {
    super.onPreCancel();

    // On cancel, clean up any orphaned document references of the documents in the bundle.
    for (KeyableBean bean : getLocation().getBundle().getBeansByRootType(Document.TYPE.get())) {
      // Each document has its own catch, so one failure does not stop cleanup of the rest.
      try {
        InternalMethods.asDocumentInternal((Document)bean).removeOrphanedDocumentFromDocumentSource();
      }
      catch (Throwable t) {
        PLLoggerCategory.DOCUMENT.error(t.getMessage(), t);
      }
    }
  }

  public boolean isValueFromRequestSet()
  {
    return _webFilesFromRequest != null;
  }

  public boolean isValueActionAvailable()
  {
    // The value action is offered only in read-only mode and only when a value exists.
    return !isEditable( null ) && getModelValue() != null;
  }

  public abstract boolean isMultiple();

  public boolean commitLocationChanges()
  {
    // When error messages already exist, neither the model update nor the commit runs.
    if ( getLocation().getWebMessageContext().hasMessages( WebMessage.Severity.ERROR ) ) {
      return false;
    }
    /* Execute the update model phase to set the value retrieved from the request on the model. */
    onUpdateModel();

    boolean result;
    try {
      result = getLocation().commitChanges();
    } catch ( UserDisplayableException ude ) {
      // Only UserDisplayableException becomes a page message. Other exceptions propagate.
      getLocation().getWebMessageContext().addMessage( new WebMessage( null, ude ) );
      result = false;
    }
    return result;
  }

  public Optional<ReflectionDetails> calcReflectionDetails()
  {
    return Optional.empty();
  }
}
