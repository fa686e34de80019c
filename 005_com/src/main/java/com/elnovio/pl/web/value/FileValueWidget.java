/*
 * Holds the file upload widget's state. Files posted with the request collect in a pending list,
 * which also serves as the flag that a request value exists. doModelUpdate moves that list into
 * the model, and the overridden setModelValue releases the WebFile resources of whichever value
 * loses out. A read-only widget that holds a value offers a download through the configured
 * action, and leaving the widget resets the model to null. Dropzone target widgets are resolved
 * from the config the first time they are asked for and then cached.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Predicate;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFPostOnChangeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.request.DocumentUploadWebFile;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;

import entity.Document;
import entity.KeyableBean;

import gw.api.web.WebFile;
import gw.document.ContentDisposition;
import gw.pl.exception.GWConfigurationException;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.fileupload.FileItem;

public class FileValueWidget<T extends FileValueWidgetConfig> extends ValueWidget<T> {

  private static final String NO_FILE_STR = "-"; //NON-NLS
  /**
   * Accepts every element, so any widget matching a configured dropzone id qualifies.
   */
  private static final Predicate<PCFElementConfig> IS_VALID_DROPZONE = e -> true;
  private List<Widget> _dropzoneTargets;

  /**
   * The list of files selected via the file upload dialog, or null if no files have been selected.
   */
  Collection<WebFile> _webFilesFromRequest;

  public FileValueWidget(T compiledElement) {
    super(compiledElement);
  }

  /**
   * Does nothing for null input or for widgets that are read-only or unavailable. An empty
   * collection clears the pending files. In multiple mode each posted item is appended; in single
   * mode the pending files are released and only the first item is kept.
   */
  public void setFilesFromRequest(Collection<?> webFiles) {
    if (webFiles == null || !isEditable(null) || !isAvailable()) {
      return;
    }

    // Creating the list even when nothing gets added marks the request value as set, so an empty
    // upload later clears the model.
    if (_webFilesFromRequest == null) {
      _webFilesFromRequest = new LinkedList<>();
    }

    // process the web files
    if (webFiles.isEmpty()) {
      clearValueAndReleaseResources();
    } else {
      Iterator<?> iterator = webFiles.iterator();
      if (isMultiple()) {
        while (iterator.hasNext()) {
          Object webFile = iterator.next();
          addFileFromRequest(webFile);
        }
      } else {
        clearValueAndReleaseResources();
        Object webFile = iterator.next();
        addFileFromRequest(webFile);
      }
    }

    postSetValueFromRequest();
  }

  @Override
  public ContentDisposition getDownload() {
    ContentDisposition download = super.getDownload();
    if (download != null) {
      return download;
    }

    // Falls back to the default disposition only for a read-only widget that already holds a
    // value; editable widgets and empty values get null.
    return getModelValue() != null && !isEditable(null) ?
        ContentDisposition.getDefaultContentDisposition() :
        null;
  }

  /**
   * Raw FileItem uploads are wrapped in DocumentUploadWebFile; items of any other type are dropped
   * without notice.
   */
  private void addFileFromRequest(Object webFile) {
    WebFile newWebFile = null;
    if (webFile instanceof WebFile) {
      newWebFile = (WebFile) webFile;
    } else if (webFile instanceof FileItem) {
      newWebFile = new DocumentUploadWebFile((FileItem) webFile);
    }
    if (newWebFile != null) {
      _webFilesFromRequest.add(newWebFile);
    }
  }

  @Override
  protected void doModelUpdate() {
    // Multiple mode stores the whole pending collection, which may be null or empty; single mode
    // stores its first file, or null when nothing is pending.
    if (isMultiple()) {
      setModelValue(_webFilesFromRequest);
    } else {
      setModelValue((_webFilesFromRequest != null && !_webFilesFromRequest.isEmpty()) ?
          _webFilesFromRequest.iterator().next() :
          null);
    }
    markChanged();
  }

  @Override
  public void setModelValue(Object modelValue) {
    // Captured before the change so its resources can be released once the new value is in place.
    final Object oldModelValue = getModelValue();
    try {
      super.setModelValue(modelValue);
    } catch (Throwable e) {
      // The model value change failed; all resources by the new value must be released.
      releaseResourcesForValue(modelValue);
      // Rethrown after cleanup so the caller still sees the failure and the rejected files do not
      // keep their resources.
      throw e;
    }
    // The model value change succeeded; release any resources held by the old value.
    releaseResourcesForValue(oldModelValue);
  }

  /**
   * Releases a single WebFile or each WebFile inside a collection; null and other values are
   * ignored.
   */
  private void releaseResourcesForValue(Object newModelValue) {
    if (newModelValue != null) {
      if (newModelValue instanceof WebFile) {
        ((WebFile) newModelValue).releaseResources();
      } else if (newModelValue instanceof Collection) {
        for (Object newObject : (Collection) newModelValue) {
          if (newObject instanceof WebFile) {
            ((WebFile) newObject).releaseResources();
          }
        }
      }
    }
  }

  @Override
  public String getCurrentValueAsString() {
    Collection<WebFile> webFiles = null;
    // Pending request files take priority over the model; a single model value is wrapped in a
    // list so both modes share the join below.
    if (isValueFromRequestSet()) {
      webFiles = _webFilesFromRequest;
    } else {
      Object modelValue = getModelValue();
      if (modelValue != null) {
        if (isMultiple()) {
          //noinspection unchecked
          webFiles = (Collection<WebFile>) modelValue;
        } else {
          webFiles = new LinkedList<>();
          webFiles.add((WebFile) modelValue);
        }
      }
    }

    // Names are joined by single spaces, so files a.pdf and b.txt give "a.pdf b.txt"; no files
    // gives "-".
    if (webFiles == null || webFiles.isEmpty()) {
      return NO_FILE_STR;
    } else {
      StringBuffer buffer = new StringBuffer();
      for (WebFile file : webFiles) {
        if (buffer.length() > 0) {
          buffer.append(' ');
        }
        buffer.append(file.getName());
      }
      return buffer.toString();
    }
  }

  @Override
  public void clearValueFromRequest() {
    _webFilesFromRequest = null;
  }

  /**
   * Releases each pending file and removes it through the iterator, leaving an empty but still
   * non-null list.
   */
  private void clearValueAndReleaseResources() {
    if (_webFilesFromRequest != null) {
      for (Iterator<WebFile> webFiles = _webFilesFromRequest.iterator(); webFiles.hasNext(); ) {
        WebFile webFile = webFiles.next();
        webFile.releaseResources();
        webFiles.remove();
      }
    }
  }

  /**
   * Setting null releases the current value's resources; a failure is logged instead of thrown so
   * leaving still completes.
   */
  @Override
  protected void onLeave() {
    super.onLeave();

    try {
      // reset the value
      setModelValue(null);
    } catch (Throwable t) {
      PLLoggerCategory.DOCUMENT.error(t.getMessage(), t);
    }
  }

  @Override
  protected void onPreCancel() {
    super.onPreCancel();

    // Each Document bean in the location's bundle is handled on its own, so a failing removal is
    // logged and the rest are still processed.
    for (final KeyableBean keyableBean : getLocation().getBundle().getBeansByRootType(Document.TYPE.get())) {
      try {
        Document document = (Document) keyableBean;
        InternalMethods.asDocumentInternal(document).removeOrphanedDocumentFromDocumentSource();
      } catch (Throwable t) {
        PLLoggerCategory.DOCUMENT.error(t.getMessage(), t);
      }
    }
  }

  @Override
  public boolean isValueFromRequestSet() {
    return _webFilesFromRequest != null;
  }

  @Override
  public boolean isValueActionAvailable() {
    // whether we are clicking on the file
    return !isEditable(null) && getModelValue() != null;
  }

  public boolean isMultiple() {
    return getConfig().isMultiple();
  }

  /**
   * Returns false without touching the model when the location already has error messages.
   * Otherwise it pushes widget values to the model and commits, turning a UserDisplayableException
   * into an error message and false.
   */
  public boolean commitLocationChanges() {
    if (getLocation().getWebMessageContext().hasMessages(WebMessage.Severity.ERROR)) {
      return false;
    }

    onUpdateModel();
    try {
      return getLocation().commitChanges();
    } catch (UserDisplayableException ude) {
      getLocation().getWebMessageContext().addMessage(new WebMessage(null, ude));
      return false;
    }
  }

  public String getButtonText() {
    return ExpressionUtil.asStringOrEmpty(getConfig().getButtonText(), this);
  }

  /**
   * Defaults to true when no expression is configured or when it does not return a Boolean.
   */
  public boolean isValueDisplayed() {
    IMethodHandle valueDisplayed = getConfig().getValueDisplayed();

    if (valueDisplayed != null) {
      Object result = valueDisplayed.invoke(this);
      if (result instanceof Boolean) {
        return (Boolean) result;
      }
    }

    return true;
  }

  /**
   * A missing target is a configuration error, so an exception naming both ids is thrown instead
   * of returning null.
   */
  private Widget findDropzoneTarget(String id) {
    Widget childWidget = PCFPostOnChangeUtil.findTargetWidget(this, id, IS_VALID_DROPZONE);
    if (childWidget == null) {
      throw new GWConfigurationException("Could not find dropzone widget with id " + id + " for " + getId());
    }
    return PCFPostOnChangeUtil.getWrapperIfValueWidget(childWidget);
  }

  /**
   * @return the dropzone widgets configured for this widget
   */
  public List<Widget> findDropzoneTargets() {
    return getConfig().getDropzoneWidgets().stream()
        .map(this::findDropzoneTarget)
        .collect(Collectors.toList());
  }

  /**
   * @return all dropzone target widgets, memoized
   */
  public List<Widget> getDropzoneTargets() {
    // Resolved once per widget instance; later calls reuse the cached list.
    if (_dropzoneTargets == null) {
      _dropzoneTargets = findDropzoneTargets();
    }
    return _dropzoneTargets;
  }

  /**
   * @return render ids of the dropzone target widgets
   */
  public List<String> getDropzoneTargetsRenderIds() {
    return getDropzoneTargets().stream()
        .map(Widget::getRenderId)
        .collect(Collectors.toList());
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails() {
    return Optional.empty();
  }
}
