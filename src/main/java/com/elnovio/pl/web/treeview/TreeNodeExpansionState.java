/*
 * Remembers which nodes are expanded by their data keys, so expansion survives when the tree is
 * rebuilt from new node objects. The constructor records every expanded node that is reachable
 * through expanded ancestors. syncTree and syncNode apply the recorded set to a tree, and
 * updateExpansionForNode records a single toggle.
 */
package com.elnovio.pl.web.treeview;

import gw.api.tree.TreeNode;

import java.util.HashSet;
import java.util.Set;

public class TreeNodeExpansionState {

  private final Set<String> _expanded = new HashSet<>();

  public TreeNodeExpansionState( TreeNode treeNode ) {
    findExpanded( treeNode );
  }

  /**
   * Expand / Collapse the given treeNode and its children accordingly
   */
  public void syncTree( TreeNode treeNode ) {
    // Children of a node left collapsed are not visited, so their own state is unchanged.
    if( !syncNode( treeNode ) ) {
      return; 
    }

    treeNode.getChildren().forEach( this::syncTree );
  }

  public boolean syncNode( TreeNode treeNode ) {
    boolean isExpanded = treeNode.isExpanded();
    boolean shouldBeExpanded = _expanded.contains( treeNode.getDataKey() );

    // A leaf is never toggled open, even if its key is recorded.
    if( shouldBeExpanded && !isExpanded && !treeNode.isLeaf() ) {
      treeNode.toggle();
      isExpanded = true;
    }
    else if( isExpanded && !shouldBeExpanded ) {
      treeNode.toggle();
      isExpanded = false;
    }
    return isExpanded;
  }

  public void updateExpansionForNode( TreeNode treeNode ) {
    if( treeNode.isExpanded() ) {
      _expanded.add( treeNode.getDataKey() );
    }
    else {
      _expanded.remove( treeNode.getDataKey() );
    }
  }

  /**
   * Recursion stops at collapsed nodes, so expanded descendants below them are not recorded.
   */
  private void findExpanded( TreeNode treeNode ) {
    if( treeNode.isExpanded() ) {
      _expanded.add( treeNode.getDataKey() );
      treeNode.getChildren().forEach( this::findExpanded );
    }
  }

}
