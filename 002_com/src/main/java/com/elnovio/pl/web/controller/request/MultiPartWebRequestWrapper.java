package com.elnovio.pl.web.controller.request;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;

public class MultiPartWebRequestWrapper extends AbstractWebRequestWrapper {

  private static FileItemFactory fileItemFactory = new DefaultFileItemFactory();
  private static FileUpload fileUpload = new FileUpload(fileItemFactory);

  protected HttpServletRequest _request;
  /**
   * Map from field names to a collections of values.
   */
  protected ListMultimap<String,String> _paramValues = ArrayListMultimap.create();
  /**
   * Map from file input field names to FileItems.
   */
  protected Map<String, FileItem> _fileItems = new HashMap<String, FileItem>();

  public MultiPartWebRequestWrapper(HttpServletRequest request) {
    _request = request;
    // Parsing happens here, so parameters and files are ready once the constructor returns. If
    // parsing fails, both maps stay empty.
    readRequestHeaders();
  }

  /**
   * Get the inner request that is being wrapped.
   * @return The wrapped HttpServletRequest.
   */
  public HttpServletRequest getRequest() {
    return _request;
  }

  /**
   * Get the value of a parameter; multiple values are joined with commas.
   * Match a full parameter name e.g. "foo$bar$baz".
   * @param key The key of the name-value pair to match.
   * @return The value of the parameter as a String, or null if the key is not found.
   */
  public String getParameterValue(String key) throws IllegalArgumentException {
    List<String> paramValues = _paramValues.get(key);
    // ListMultimap.get returns an empty list, never null, for an unknown key, so an empty list is
    // the "not found" case.
    if (paramValues.size() == 0) {
      return null;
    }
    // Values keep their submission order. Fields "a" and "b" under one name give "a,b".
    return StringUtil.join(",", paramValues).toString();
  }

  /**
   * Get every values of a parameter.
   * Match a full parameter name e.g. "foo$bar$baz".
   * @param key The key of the name-value pair to match.
   * @return The values of the parameter as a String[], empty if the key is not found.
   */
  public String[] getAllParameterValues(String key) throws IllegalArgumentException {
    List<String> multipleValues = _paramValues.get(key);
    return multipleValues.toArray(new String[multipleValues.size()]);
  }

  /**
   * Get the value of the parameter with exactly the given name.
   * @param prefix The full parameter name.
   * @return An array holding the value of the parameter.
   */
  public String[] getMatchingParameterValues(String prefix) throws IllegalArgumentException {
    // Holds exactly one element, which is null when the key is absent.
    return new String[]{getParameterValue(prefix)};
  }

  /**
   * Get a matching FileItem for a parameter.
   * @param key The parameter key to use.
   * @return The matching FileItem, or null if none was found.
   */
  public FileItem getFileItem(String key) {
    return _fileItems.get(key);
  }

  /**
   * Free any temporary resources associated with this wrapper, such as any temporary files.
   */
  public void freeTemporaryResources() {
    // Removes any temporary storage behind the uploads. The FileItems in this wrapper should not
    // be read afterwards.
    for (FileItem fileItem : _fileItems.values()) {
      fileItem.delete();
    }
  }


  /**
   * Parse the multipart request to get the request parameters and uploaded files.
   */
  private void readRequestHeaders() {
    List fileItemList;
    try {
      // Field and file names in the part headers are decoded with the request's own character
      // encoding.
      fileUpload.setHeaderEncoding(_request.getCharacterEncoding());
      fileItemList = fileUpload.parseRequest(_request);
    } catch (FileUploadException e) {
      // Upload errors are logged and swallowed, so callers see a request with no parameters and no
      // files rather than an exception.
      PLLoggerCategory.UI.error("Error occurred while uploading file from HTTP request", e);
      return;
    }
    for (Object fileItemObj : fileItemList) {
      FileItem fileItem = (FileItem) fileItemObj;
      if (fileItem.isFormField()) {
        // A repeated form field adds another value under the same name instead of replacing the
        // earlier one.
        _paramValues.put(fileItem.getFieldName(), getFileItemString(fileItem));
      } else if (fileItem.getName().length() > 0 && fileItem.getSize() > 0) {
        _fileItems.put(fileItem.getFieldName(), fileItem);
      }
    }
  }

  private String getFileItemString(FileItem fileItem) {
    try {
      String encoding = _request.getCharacterEncoding();
      if (encoding != null) {
        return fileItem.getString(encoding);
      }
    } catch (UnsupportedEncodingException e) {
      // fall back to the default encoding
    }
    // Reached when the request's encoding is missing or unsupported; the platform default encoding is
    // used instead.
    return fileItem.getString();
  }
}
