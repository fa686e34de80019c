/*
 * Contract for creating documents from templates and generating them. It also carries per-session
 * state: a read-only flag, a reset-state callback and a reset flag. The reset flag is read through
 * isTemplateResetSinceSetLastChecked, which reports whether resetTemplateBasedInfo ran since the
 * last check. The nested DocumentCreationResetState is a single-method callback whose execute is
 * supplied by the caller.
 */
package gw.document;

import entity.Document;

import gw.lang.PublishInGosu;
import gw.plugin.document.IDocumentTemplateDescriptor;

@PublishInGosu
public interface DocumentApplicationContext {
  public DocumentCreationInfo createDocumentCreationInfo();
  public DocumentDetailsApplicationHelper createDocumentDetailsHelper(Document[] documents);
  /**
   * Passing a null descriptor creates the creation info without a template.
   */
  public DocumentCreationInfo createDocumentCreationInfo(IDocumentTemplateDescriptor documentTemplateDescriptor);
  public void generateDocument(DocumentCreationInfo documentCreationInfo);
  public void resetTemplateBasedInfo(DocumentCreationInfo documentCreationInfo, IDocumentTemplateDescriptor documentTemplateDescriptor);
  public boolean isTemplateResetSinceSetLastChecked();
  public boolean getDocumentCreationReadOnly();
  public void setDocumentCreationReadOnly(boolean documentCreationReadOnly);
  public DocumentCreationResetState getDocumentCreationResetState();
  public void setDocumentCreationResetState(DocumentCreationResetState documentCreationResetState);

  public interface DocumentCreationResetState {
    public void execute();
  }
}
