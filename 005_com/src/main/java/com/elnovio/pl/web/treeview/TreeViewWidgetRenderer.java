/*
 * Renders a tree view as a wrapper table whose children are one HTML part per visible row.
 * renderChildren walks the tree depth first from the root and emits a row for every node it
 * reaches. It descends only into expanded nodes that have children, so collapsed subtrees produce
 * no rows. During the walk it applies the saved expansion state to each node and rebinds each
 * node's data into the widget location's bundle. A child that was already expanded earlier in the
 * walk is emitted as a single cycled row and not descended again, which stops reference loops from
 * recursing forever.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.tree.TreeNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class TreeViewWidgetRenderer <T extends TreeViewWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IStyleContainerRenderer {

  public TreeViewWidgetRenderer( RenderContext ctx, T widget ) {
    super( ctx, widget );
  }

  @Override
  public String getContentStylingTag() {
    return "TreeViewWidget";
  }

  @Override
  protected Optional<String> getWrapperTemplateName() {
    return Optional.of( "wrapper/WrapperTable" );
  }

  //--------------------------------------
  // Render children
  //--------------------------------------

  @Override
  public List<HtmlPart> renderChildren() {
    List<HtmlPart> treeViewRows = new ArrayList<>();
    TreeNode node = getWidget().getRootNode();
    TreeNodeExpansionState expansionState = getWidget().getExpansionState();

    // The root's path id is "0", which matches findTreeNodeById skipping the first token.
    renderTreeViewNode( node, "0", treeViewRows, new HashSet<>(), expansionState );
    return treeViewRows;
  }

  private void renderTreeViewNode( TreeNode treeNode, String nodeId, List<HtmlPart> treeViewRows, Set<TreeNode> rendered, TreeNodeExpansionState expansionState ) {
    // The saved state is synced before the isExpanded check below, so the rows follow the restored
    // expansion.
    if( expansionState != null ) {
      expansionState.syncNode( treeNode );
    }
    TreeNodeExpansionState childExpansionState = refreshTreeNodeData( treeNode, expansionState );
    // The number of rows already added becomes this row's position in its row id.
    treeViewRows.add( getNodeHtml( treeNode, nodeId, treeViewRows.size(), false ) );
    if( treeNode.isExpanded() && treeNode.getNumChildren() > 0 ) {
      // Only expanded nodes with children enter the set, and the set is never cleared during a
      // pass. A node shown collapsed elsewhere can therefore appear again with its own row.
      rendered.add( treeNode );
      List<? extends TreeNode> childNodes = treeNode.getChildren();
      for( int i = 0; i < childNodes.size(); i++ ) {
        TreeNode childNode = childNodes.get( i );
        // For example, child 2 of the root gets the path "0", the delimiter, then "2".
        String childNodeId = nodeId + TreeViewWidget.TREENODE_IDX_DELIMITER + i;
        if( rendered.contains( childNode ) ) {
          treeViewRows.add( renderCycledNode( childNode, childNodeId, treeViewRows ) );
        }
        else {
          renderTreeViewNode( childNode, childNodeId, treeViewRows, rendered, childExpansionState );
        }
      }
    }
  }

  private TreeNodeExpansionState refreshTreeNodeData( TreeNode treeNode, TreeNodeExpansionState expansionState ) {
    TreeNodeExpansionState childExpansionState = expansionState;
    Object treeNodeData = treeNode.getData();
    // When bundling returns a different object, the node takes the bundled copy. If no state was
    // passed in, a new state is built from this node's current expansion and handed to its
    // children for syncing.
    Object treeNodeDataInBundle = getWidget().getLocation().addBeanToBundle( treeNodeData );
    if( treeNodeDataInBundle != treeNodeData ) {
      if(childExpansionState == null) {
        childExpansionState = new TreeNodeExpansionState( treeNode );
      }
      treeNode.setData( treeNodeDataInBundle );
    }
    return childExpansionState;
  }

  private HtmlPart renderCycledNode( TreeNode cycledNode, String lastNodeId, List<HtmlPart> treeViewRows ) {
    return getNodeHtml( cycledNode, lastNodeId, treeViewRows.size(), true );
  }

  private HtmlPart getNodeHtml( TreeNode treeNode, String nodeId, int nodeCount, boolean cycledNode ) {
    return getContext().renderUsingRenderer( ctx -> new TreeViewNodeRenderer(
      getContext(), getWidget(), treeNode, nodeId, nodeCount, cycledNode ) );
  }

}
