package gw.document;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Type : DocumentExistsException
 * Description : Exception thrown when attempting to create a new document attempt failed because a document in that folder
 * with that name already exists
 */
@PublishInGosu
public class DocumentExistsException extends Exception {
  /**
   * Constructor
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public DocumentExistsException() {
  }

  /**
   * Constructor that take an error message string
   *
   * @param strMessage - Error message
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public DocumentExistsException(String strMessage) {
    // Checked exception, so callers must catch or declare it; the message is returned by
    // getMessage.
    super(strMessage);
  }
}
