/*
 * Renders a tree view as a wrapper table whose children are one row per visible node, produced by
 * a depth-first walk from the widget's root. For each node, the walk syncs it with the expansion
 * state, moves its data into the location's bundle and emits its row. It then descends only into
 * expanded nodes that have children. A node reached again after it was already expanded and
 * descended into is emitted as a cycled row and not walked.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.tree.TreeNode;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Top-level renderer class for a TreeView widget.
 * Implements the IStyleTagRenderer interface to provide the opening style wrapper div.
 * Responsible for recursively walking the TreeView data tree and rendering its contents HTML.
 */
public class TreeViewWidgetRenderer <T extends TreeViewWidget<?>> extends WrapperOnlyWidgetRenderer<T>
  implements IStyleTagRenderer
{
  public TreeViewWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public String getContentStylingTag()
  {
    return "TreeViewWidget";
  }

  @Override
  protected Optional<String> getWrapperTemplateName()
  {
    return Optional.of( "wrapper/WrapperTable" );
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    List<HtmlPart> treeViewRows = new ArrayList<>();

    TreeNode node = getWidget().getRootNode();
    TreeNodeExpansionState expansionState = getWidget().getExpansionState();
    // The root gets the id "0", which is the token findTreeNodeById skips. Each child appends the
    // delimiter and its index to its parent's id.
    renderTreeViewNode( node, "0", treeViewRows, new HashSet<>(), expansionState );

    return treeViewRows;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return optionalAriaInfoForRole( AriaRole.list );
  }

  private void renderTreeViewNode( TreeNode treeNode, String nodeId, List<HtmlPart> treeViewRows, Set<TreeNode> rendered, TreeNodeExpansionState expansionState )
  {
    if( expansionState != null )
    {
      expansionState.syncNode( treeNode );
    }

    // Computed before the row is rendered so that the row shows the bundled data. The returned
    // state is passed only to this node's children.
    TreeNodeExpansionState childExpansionState = refreshTreeNodeData( treeNode, expansionState );

    // Passing the current row count as nodeCount gives every row a distinct row id.
    treeViewRows.add( getNodeHtml( treeNode, nodeId, treeViewRows.size(), false ) );

    if( treeNode.isExpanded() && treeNode.getNumChildren() > 0 )
    {
      // Only expanded nodes with children enter the set, and it is never cleared during one
      // render. A leaf or collapsed node may therefore appear many times, while any later
      // occurrence of an already expanded node is rendered as cycled.
      rendered.add( treeNode );
      List<? extends TreeNode> childNodes = treeNode.getChildren();
      for( int i = 0; i < childNodes.size(); ++i )
      {
        TreeNode childNode = childNodes.get( i );
        String childNodeId = nodeId + TreeViewWidget.TREENODE_IDX_DELIMITER + i;
        if( rendered.contains( childNode ) )
        {
          treeViewRows.add( renderCycledNode( childNode, childNodeId, treeViewRows ) );
        }
        else
        {
          renderTreeViewNode( childNode, childNodeId, treeViewRows, rendered, childExpansionState );
        }
      }
    }
  }

  private TreeNodeExpansionState refreshTreeNodeData( TreeNode treeNode, TreeNodeExpansionState expansionState )
  {
    TreeNodeExpansionState childExpansionState = expansionState;
    Object treeNodeData = treeNode.getData();
    Object treeNodeDataInBundle = getWidget().getLocation().addBeanToBundle( treeNodeData );
    // The node's data is replaced only when the bundle returned a different object, checked by
    // identity. If no expansion state exists yet, a new one rooted at this node is created for its
    // descendants.
    if( treeNodeDataInBundle != treeNodeData )
    {
      if( childExpansionState == null )
      {
        childExpansionState = new TreeNodeExpansionState( treeNode );
      }
      treeNode.setData( treeNodeDataInBundle );
    }
    return childExpansionState;
  }

  private HtmlPart renderCycledNode( TreeNode cycledNode, String lastNodeId, List<HtmlPart> treeViewRows )
  {
    return getNodeHtml( cycledNode, lastNodeId, treeViewRows.size(), true );
  }

  private HtmlPart getNodeHtml( TreeNode treeNode, String nodeId, int nodeCount, boolean cycledNode )
  {
    return getContext().renderUsingRenderer( context -> new TreeViewNodeRenderer( getContext(), getWidget(), treeNode, nodeId, nodeCount, cycledNode ) );
  }
}
