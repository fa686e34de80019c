/*
 * Lists the document link actions, each carrying the command string used in span ids.
 */
package com.elnovio.pl.web.document;

public enum DocumentLinkAction {
  /**
   * The command strings must stay distinct, since two actions sharing one would produce the same
   * span id for a document.
   */
  viewRepositoryVersion("view"),
  editRepositoryVersion("edit"),
  editLocalVersion("localEdit"),
  uploadLocalVersion("upload"),
  discardLocalVersion("discard");

  private final String _command;

  DocumentLinkAction(String command) {
    _command = command;
  }

  public String getCommand() {
    return _command;
  }
}
