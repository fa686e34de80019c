/*
 * Keeps the replacement file chosen for an existing document and registers itself on that
 * document. Setting a file copies its MIME type to the document and touches it, and turning the
 * upload flag off clears and releases the file.
 */
package gw.document;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.document.DocumentWebFileInfo;
import com.elnovio.pl.web.document.StreamWebFile;

import entity.Document;

import gw.api.web.WebFile;
import gw.lang.PublishInGosu;

import java.io.InputStream;

@PublishInGosu
public class DocumentDetailsInfo implements DocumentWebFileInfo {

    private Document _document;
    private WebFile _file;
    private boolean _uploadFile = false;

    public DocumentDetailsInfo(Document document) {
        setDocument(document);
    }

    public Document getDocument() {
        return _document;
    }

    private void setDocument(Document document) {
        this._document = document;
        InternalMethods.asDocumentInternal(document).setDocumentWebFileInfo(this);
    }

    public WebFile getFile() {
        return _file;
    }

    /**
     * Unlike the creation path, the document's name is never changed; only the MIME type is
     * copied. A null file only unmarks the previous one without releasing it.
     */
    public void setFile(WebFile file) {
        if(file != null) {
            _document.setMimeType(file.getMIMEType());
            _document.touch();
        }

        if (_file != null) {
            _file.unmarkResources();
        }
        _file = file;
        if (_file != null) {
            _file.markResources();
        }
    }

    @Override
    public void setFile( final String name, final String mimeType, final InputStream src) {
        setFile(new StreamWebFile(name, mimeType, src));
    }

    /**
     * Unmarks and releases the file's resources but leaves the document's MIME type as last set.
     */
    public void clearFile() {
        if (_file != null) {
            _file.unmarkResources();
            _file.releaseResources();
            _file = null;
        }
    }

    public boolean isUploadFile() {
        return _uploadFile;
    }

    /**
     * Sets the upload flag. If set to false, the file is cleared.
     */
    public void setUploadFile(final boolean uploadFile) {
        // Turning upload off clears the file as clearFile does, unmarking and releasing the
        // file's resources.
        _uploadFile = uploadFile;
        if (!uploadFile) {
            clearFile();
        }
    }
}
