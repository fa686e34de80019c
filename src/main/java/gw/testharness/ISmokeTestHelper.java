package gw.testharness;

import com.google.common.collect.ImmutableMap;

import gw.lang.PublishInGosu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;

/**
 * Published to Gosu, so Gosu test code can call these members directly.
 */
@PublishInGosu
public interface ISmokeTestHelper extends ISmokeTest {
  /**
   * Download a file from server
   *
   * @param fileName
   * @throws MalformedURLException
   * @throws IOException
   */
  InputStream download(String fileName) throws MalformedURLException, IOException;

  /**
   * Download a file from server ignoring socket timeouts
   *
   * @param fileName
   * @throws MalformedURLException
   * @throws IOException
   */
  InputStream downloadWithoutTimeout(String fileName) throws MalformedURLException, IOException;

  /**
   * Download the last clicked download widget
   */
  WidgetDownload getLastClickedWidgetDownload();

  /**
   * Download the named download widget (do not click on it)
   */
  WidgetDownload getDownload(String id);

  /**
   * Upload a file to server
   *
   * @param uiElementId
   * @param fileName
   * @param fileContent
   * @throws IOException
   */
  InputStream upload(String uiElementId, String fileName, File fileContent) throws IOException;

  /**
   * Upload a file to server
   *
   * @param uiElementId
   * @param toUpload
   * @throws IOException
   */
  InputStream upload(String uiElementId, Collection<FileInfo> toUpload) throws IOException;

  /**
   * Upload a file to server
   *
   * @param uiElementId
   * @param toUpload
   * @throws IOException
   */
  void uploadAssert(String uiElementId, Collection<FileInfo> toUpload) throws IOException;

  /**
   * Get the server data given a specific URL
   *
   * @param url
   * @param dataTypes
   */
  String getServerData(String url, Map<String, String> dataTypes);

  /**
   * Login
   *
   * @param username
   * @param password
   */
  void login(String username, String password);

  /**
   * Logout
   */
  void logout();

  /**
   * @return The name of the current web page
   */
  String getCurrentPageName();

  String getCurrentWorksheetName();

  /**
   * Prompt the user to continue
   */
  void askToContinue();

  /**
   * Prompt the user to continue with message
   */
  void askToContinue(String message);

  /**
   * Reload the current page
   */
  void refresh();

  /**
   * When a confirmation dialog is shown and 'ok' is clicked, then press 'cancel' instead
   */
  void chooseCancelOnNextConfirmation();

  /**
   * Capture the current page
   *
   * @param filename
   * @throws IOException
   */
  void saveCurrentPage(String filename) throws IOException;

  /**
   * Write a binary file
   *
   * @param filename
   * @param data
   * @throws IOException
   */
  void writeBinaryFile(String filename, InputStream data) throws IOException;

  /**
   * Returns true if the element is visible i.e. in the current page and if it has a non-zero height
   * or width.
   *
   * @param uiElementId
   */
  boolean isVisible(String uiElementId);

  /**
   * Open a side menu
   *
   * @param uiElementId
   */
  void openMenu(String uiElementId);

  /**
   * Returns if an HTML element is disabled or not
   *
   * @param uiElementId
   */
  boolean isDisabled(String uiElementId);

  /**
   * Returns if an HTML element is editable or not
   *
   * @param uiElementId
   */
  boolean isEditable(String uiElementId);

  /**
   * Returns if an HTML element is a link to the named document
   *
   * @param uiElementId
   * @param documentName
   */
  boolean isDocumentLink(String uiElementId, String documentName);

  /**
   * Selects a particular drop down index
   *
   * @param elementId
   * @param index
   */
  void setElementInSelectByIndex(String elementId, int index);

  /**
   * Selects a particular drop down entry by its label
   *
   * @param elementId
   * @param text
   */
  void setElementInSelectByLabel(String elementId, String text);

  /**
   * Get a select element's entries values
   *
   * @param elementId
   */
  String[] getOptionValuesInSelect(String elementId);

  /**
   * Get a select element's entries labels
   *
   * @param elementId
   */
  String[] getOptionLabelsInSelect(String elementId);

  String getOptionValueInSelectByLabel(String elementId, String label);

  /**
   * Sets an element to a particular value
   *
   * @param elementId
   * @param value
   */
  void setValue(String elementId, String value);

  /**
   * Sets an element to a particular values
   *
   * @param elementId
   * @param values
   */
  void setValues(String elementId, String[] values);

  /**
   * Fetches the given elements value
   *
   * @param elementId
   */
  String getValue(String elementId);

  /**
   * Fetches the given elements multiple values
   *
   * @param elementId
   */
  String[] getValues(String elementId);

  /**
   * Fetches an ALT value for an element
   *
   * @param elementId
   */
  String getAltValue(String elementId);

  /**
   * Gets the icon for a particular element
   *
   * @param elementId
   */
  String getIcon(String elementId);

  /**
   * Fetches the given elements label
   *
   * @param elementId
   */
  String getLabel(String elementId);

  /**
   * Fetches the given elements display text
   *
   * @param elementId
   */
  String getDisplayText(String elementId);

  Object click(String id);

  /**
   * Clicks on a button / web element without waiting
   *
   * @param elementId
   */
  void clickNoWait(String elementId);

  /**
   * Return the number of elements returned
   *
   * @param elementId
   */
  int getNumEntries(String elementId);

  /**
   * @return the application's short name
   */
  String getShortAppName();

  /**
   * @return the full name of the application name
   */
  String getFullAppName();

  void pauseForGivenMillis(long millis);

  /**
   * Adds to the list of logged messages for test post-mortem
   *
   * @param msg the message
   */
  void log(String msg);

  String[] getMessages();


  //-------------------------------------------------------------------------
  // Validation

  /**
   * Assert that a condition is true, and if not log the message
   *
   * @param cond condition to test
   * @param msg  message to log upon failure
   */
  void assertTrue(boolean cond, String msg);
  //-------------------------------------------------------------------------
  // FileInfo nested class

  class FileInfo {
    /**
     * Describes one file to upload. Mime type and encoding always end up non-null, but the name
     * may stay null.
     */
    private File _content;
    private String _mimeType;
    private String _name;
    private String _encoding;

    /**
     * @param content  File containting content
     * @param name     Name for the content
     * @param mimeType MIME type
     * @param encoding Encoding type
     */
    public FileInfo(File content, String name, String mimeType, String encoding) {
      _content = content;
      _name = name;
      // A null mime type falls back to application/octet-stream.
      _mimeType = (mimeType != null) ? mimeType : ContentType.APPLICATION_OCTET_STREAM.getMimeType();
      // A null encoding falls back to the UTF-8 charset name, "UTF-8".
      _encoding = (encoding != null) ? encoding : MIME.UTF8_CHARSET.name();
    }

    /**
     * The encoding gets the UTF-8 default.
     */
    public FileInfo(File content, String name, String mimeType) {
      this(content, name, mimeType, null);
    }

    /**
     * The mime type gets the octet-stream default and the encoding gets the UTF-8 default.
     */
    public FileInfo(File content, String name) {
      this(content, name, null, null);
    }

    /**
     * The name stays null here, so the content is sent without a name from this object.
     */
    public FileInfo(File content) {
      this(content, null, null, null);
    }

    public File getContent() {
      return _content;
    }

    public String getName() {
      return _name;
    }

    public String getMimeType() {
      return _mimeType;
    }

    public String getEncoding() {
      return _encoding;
    }

  }

  //-------------------------------------------------------------------------
  // WidgetDownload nested class

  class WidgetDownload {

    /**
     * Holds a downloaded stream with its response headers. Headers are fixed at construction.
     */
    private final InputStream _inputStream;
    private final Map<String, Collection<String>> _headers;

    public WidgetDownload(InputStream inputStream, Map<String, Collection<String>> headers) {
      _inputStream = inputStream;
      // Snapshot copy: later changes to the caller's map are not seen, and getHeaders returns a
      // map that cannot be modified. The value collections themselves are shared, not copied. A
      // null map, key or value throws NullPointerException.
      _headers = ImmutableMap.copyOf(headers);
    }

    /**
     * Returns the same stream each time. Whatever one reader consumes is gone for the next.
     */
    public InputStream getInputStream() {
      return _inputStream;
    }

    public Map<String, Collection<String>> getHeaders() {
      return _headers;
    }
  }  
}
