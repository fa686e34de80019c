/*
 * Abstract base for document creation contexts that keeps the creation state shared by its
 * subclasses. The state is a one-shot template-reset flag, a read-only flag and a reset-state
 * callback. resetTemplateBasedInfo moves a creation info onto a new template. It copies the
 * template's name, description, type, security type, section and MIME type onto the document,
 * clears any uploaded file, and sets a draft status when there is no status. The flag it raises is
 * read and cleared by isTemplateResetSinceSetLastChecked. Creating the creation info for a
 * descriptor, generating the document and building details helpers are left to subclasses.
 */
package gw.document;

import entity.Document;

import gw.api.web.WebFile;
import gw.config.CommonServices;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.plugin.document.IDocumentTemplateDescriptor;

import manifold.internal.runtime.Bootstrap;

import typekey.DocumentSection;
import typekey.DocumentSecurityType;
import typekey.DocumentStatusType;
import typekey.DocumentType;

public abstract class BaseDocumentApplicationContext implements DocumentApplicationContext, IGosuClassObject {

  /**
   * Set to true by resetTemplateBasedInfo and set back to false by each call of
   * isTemplateResetSinceSetLastChecked.
   */
  boolean _templateResetSinceLastChecked;
  boolean _documentCreationReadOnly;
  DocumentCreationResetState _documentCreationResetState;

  static {
    Bootstrap.init();
  }

  @Override
  public DocumentCreationInfo createDocumentCreationInfo() {
    // The cast selects the one-argument overload, so creation without a template goes through the
    // same subclass code with a null descriptor.
    return this.createDocumentCreationInfo((IDocumentTemplateDescriptor) null);
  }

  @Override
  public void resetTemplateBasedInfo(DocumentCreationInfo documentCreationInfo, IDocumentTemplateDescriptor documentTemplateDescriptor) {
    // The flag is raised before any field is copied, so it is set even if a later step throws.
    _templateResetSinceLastChecked = true;
    // The descriptor is stored first because each later step reads it back through
    // getDocumentTemplateDescriptor.
    documentCreationInfo.setDocumentTemplateDescriptor(documentTemplateDescriptor);
    // Drops any file from an earlier template or upload, so the document no longer carries content
    // that does not match the new template.
    documentCreationInfo.setFile((WebFile) null);
    (documentCreationInfo == null ? null : documentCreationInfo.getDocument()).setName(documentTemplateDescriptor.getName(documentTemplateDescriptor == null ? null : documentTemplateDescriptor.getLanguage()));
    (documentCreationInfo == null ? null : documentCreationInfo.getDocument()).setDescription(documentTemplateDescriptor.getDescription(documentTemplateDescriptor == null ? null : documentTemplateDescriptor.getLanguage()));
    // The document type is looked up from the template type code. The security type is derived the
    // same way from the default security type.
    IDocumentTemplateDescriptor typeDescriptor = documentCreationInfo == null ? null : documentCreationInfo.getDocumentTemplateDescriptor();
    (documentCreationInfo == null ? null : documentCreationInfo.getDocument()).setType(DocumentType.get(typeDescriptor == null ? null : typeDescriptor.getTemplateType()));
    IDocumentTemplateDescriptor securityDescriptor = documentCreationInfo == null ? null : documentCreationInfo.getDocumentTemplateDescriptor();
    (documentCreationInfo == null ? null : documentCreationInfo.getDocument()).setSecurityType(DocumentSecurityType.get(securityDescriptor == null ? null : securityDescriptor.getDefaultSecurityType()));
    // The section comes from the template's "section" metadata. A value that is not a String is
    // coerced to text before it is looked up as a DocumentSection code.
    Object section = (documentCreationInfo == null ? null : documentCreationInfo.getDocumentTemplateDescriptor()).getMetadataPropertyValue("section");
    (documentCreationInfo == null ? null : documentCreationInfo.getDocument()).setSection(DocumentSection.get(!(section instanceof String) && section != null ? CommonServices.getCoercionManager().makeStringFrom(section) : (String) section));
    IDocumentTemplateDescriptor mimeTypeDescriptor = documentCreationInfo == null ? null : documentCreationInfo.getDocumentTemplateDescriptor();
    (documentCreationInfo == null ? null : documentCreationInfo.getDocument()).setMimeType(mimeTypeDescriptor == null ? null : mimeTypeDescriptor.getMimeType());
    // Only a document with no status gets draft. Any status that is already set is kept through a
    // template change.
    Document document = documentCreationInfo == null ? null : documentCreationInfo.getDocument();
    if ((document == null ? null : document.getStatus()) == null) {
      (documentCreationInfo == null ? null : documentCreationInfo.getDocument()).setStatus(DocumentStatusType.TC_DRAFT);
    }
  }

  @Override
  public boolean isTemplateResetSinceSetLastChecked() {
    // Read-and-clear: after a reset, the first call returns true and later calls return false
    // until the next reset.
    final var rtn = _templateResetSinceLastChecked;
    _templateResetSinceLastChecked = false;
    return rtn;
  }

  @Override
  public boolean getDocumentCreationReadOnly() {
    return _documentCreationReadOnly;
  }

  @Override
  public void setDocumentCreationReadOnly(boolean documentCreationReadOnly) {
    _documentCreationReadOnly = documentCreationReadOnly;
  }

  @Override
  public DocumentCreationResetState getDocumentCreationResetState() {
    return _documentCreationResetState;
  }

  @Override
  public void setDocumentCreationResetState(DocumentCreationResetState documentCreationResetState) {
    _documentCreationResetState = documentCreationResetState;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
