/*
 * Binds an existing document to a file chosen on a details screen and tracks whether a new file is
 * to be uploaded. Setting a file copies its MIME type onto the document and touches the document.
 */
package gw.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.web.document.DocumentWebFileInfo;
import com.elnovio.pl.web.document.StreamWebFile;

import gw.api.web.WebFile;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.InputStream;

@PublishInGosu
public class DocumentDetailsInfo implements DocumentWebFileInfo {
  private DocumentBase _document;
  private WebFile _file;
  private boolean _uploadFile = false;

  @Scriptable(ScriptabilityModifier.UI)
  public DocumentDetailsInfo (DocumentBase document) {
    // The document must be non-null, since setDocument registers this object on it.
    setDocument(document);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public DocumentBase getDocument() {
    return _document;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setDocument(DocumentBase document) {
    _document = document;
    document.setDocumentWebFileInfo (this);
  }

  @Override
  @Scriptable(ScriptabilityModifier.UI)
  public WebFile getFile() {
    return _file;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setFile(WebFile file) {
    _file = file;
    // The file must be non-null; its MIME type replaces the document's before the document is
    // touched.
    _document.setMimeType(file.getMIMEType());
    _document.touch();
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setFile(String name, String mimeType, InputStream inputStream) {
    setFile(new StreamWebFile(name, mimeType, inputStream));
  }

  @Scriptable(ScriptabilityModifier.UI)
  public boolean isUploadFile() {
    return _uploadFile;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public void setUploadFile(boolean uploadFile) {
    _uploadFile = uploadFile;
    // Turning upload off discards any chosen file; turning it on keeps the current one.
    if (!uploadFile) {
      _file = null;
    }
  }
}
