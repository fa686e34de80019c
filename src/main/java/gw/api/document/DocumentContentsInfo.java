package gw.api.document;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.InputStream;

/**
 * Holds the contents of a document.
 */
@PublishInGosu
public class DocumentContentsInfo extends gw.document.DocumentContentsInfo {

  /**
   * The response is a stream
   *
   * @param responseType
   *          The content response type.
   * @param content
   *          The contents of the document as a stream.
   * @param mimeType
   *          The MIME type of the document.
   *
   * @deprecated
   */
  @Deprecated
  @Scriptable(ScriptabilityModifier.UI)
  public DocumentContentsInfo(ContentResponseType responseType, InputStream content, String mimeType) {
    // Only passes the arguments to the superclass; this class adds no state of its own.
    super(responseType, content, mimeType);
  }

  /**
   * The response is a base-64 encoded string or a path.
   *
   * @param responseType
   *          The content response type, either Base64Content or FilePath
   * @param content
   *          The base64-encoded content of the document or a file path, depending on
   *          responseType.
   * @param mimeType
   *          The MIME type of the document.
   *
   * @deprecated
   */
  @Deprecated
  @Scriptable(ScriptabilityModifier.UI)
  public DocumentContentsInfo(ContentResponseType responseType, String content, String mimeType) {
    // The overload is picked by the static type of content; a bare null would be ambiguous between
    // the two and needs a cast.
    super(responseType, content, mimeType);
  }
}
