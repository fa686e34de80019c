package com.elnovio.pl.web.action;

/**
 * A type value used to represent particular types of custom action listeners.
 */
public enum CustomActionListenerType {
  CancelButton,
  CheckedValues,
  EditButton,
  HeaderCellFilterPOC,
  IteratorAdd,
  PrintToolbarButton,
  ToolbarFilterPOC,
  UpdateButton,
  WorksheetTab
}
