/*
 * Widget event that carries a tree node index and a command: collapse, expand or select. Both are
 * set at construction and cannot change.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

public class TreeViewEvent extends WidgetEvent {
  public enum TreeViewCommand {
    COLLAPSE,
    EXPAND,
    SELECT
  }

  /**
   * The node index is kept as a string exactly as given.
   */
  private final String _treeTargetNodeIndex;

  private final TreeViewCommand _treeViewCommand;

  public TreeViewEvent(Widget source, String nodeIndex, TreeViewCommand command) {
    super(source);
    _treeTargetNodeIndex = nodeIndex;
    _treeViewCommand = command;
  }

  public String getNodeIndex() {
    return _treeTargetNodeIndex;
  }

  public TreeViewCommand getCommand() {
    return _treeViewCommand;
  }
}
