/*
 * Renders one visible row of a tree view by filling the "treeview/TreeViewNodeTemplate" model with
 * the row's ids, indent depth, label, clickability, icon classes and the command for its expand or
 * collapse control. TreeViewWidgetRenderer creates one instance per row and passes the node's path
 * id and the number of rows already emitted. The widget supplies the label and clickability by
 * evaluating its configured expressions against the node data.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.action.TreeViewEvent;
import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;
import gw.api.tree.TreeNode;

public class TreeViewNodeRenderer implements Renderer, TemplateRendererMixin {
  private final RenderContext _context;
  private final TreeViewWidget _treeViewWidget;
  private final TreeNode _treeNode;
  private final String _nodeId;
  private final String _rowId;
  private final boolean _cycledNode;

  public TreeViewNodeRenderer( RenderContext context , TreeViewWidget treeViewWidget, TreeNode treeNode, String nodeId, int nodeCount, boolean cycledNode ) {
    _context = context;
    _treeViewWidget = treeViewWidget;
    _treeNode = treeNode;
    _nodeId = nodeId;
    // The row id is the widget render id plus "--row--" plus the row's position. For example, a
    // widget id "tree" and 3 earlier rows give "tree--row--3". Ids therefore stay unique within
    // one render pass, even when a cycled row repeats a node id.
    _rowId = _treeViewWidget.getRenderId() + "--row--" + nodeCount;
    _cycledNode = cycledNode;
  }

  @Override
  public String getRenderId() {
    return _rowId;
  }

  @Override
  public HtmlPart render() {
    return HtmlPart.createFromTemplateModel( _rowId, populateModel() );
  }

  @Override
  public RenderContext getContext() {
    return _context;
  }

  private HtmlTemplate.Model populateModel() {
    String nodeRenderId = _treeViewWidget.getRenderId() + TreeViewWidget.TREENODE_IDX_DELIMITER + _nodeId;
    // The node id is a delimiter-joined path that starts with "0" for the root, so the token count
    // minus one is the depth. The root "0" gets no indent, and a path with tokens 0, 2, 1 gets
    // two.
    int numIndents = _nodeId.split( TreeViewWidget.TREENODE_IDX_DELIMITER ).length - 1;
    // Both widget calls first push the node data through the widget's element value setter and
    // then evaluate. Each call therefore changes shared widget state before its expression runs.
    String nodeLabel = _treeViewWidget.getElementLabel( _treeNode.getData() );
    boolean clickable = _treeViewWidget.isElementClickable( _treeNode.getData() );
    String controlCommand;
    String nodeClass;
    String controlClass;
    // Leaves get no control command. Expanded folders offer COLLAPSE and collapsed folders offer
    // EXPAND, and TreeViewWidget toggles the node for either command.
    if( _treeNode.isLeaf() ) {
      controlClass = "gw-TreeView--no-cmd-icon";
      controlCommand = null;
      nodeClass = "gw-TreeView--leaf-icon";
    }
    else if( _treeNode.isExpanded() ) {
      controlClass = "gw-TreeView--collapse-cmd-icon";
      controlCommand = TreeViewEvent.TreeViewCommand.COLLAPSE.toString();
      nodeClass = "gw-TreeView--expanded-icon";
    }
    else {
      controlClass = "gw-TreeView--expand-cmd-icon";
      controlCommand = TreeViewEvent.TreeViewCommand.EXPAND.toString();
      nodeClass = "gw-TreeView--collapsed-icon";
    }

    return getTemplateModel( "treeview/TreeViewNodeTemplate" )
      .put( "rowId", _rowId )
      .put( "nodeId", _nodeId )
      .put( "treeViewWidgetId", _treeViewWidget.getRenderId() )
      .put( "nodeRenderId", nodeRenderId )
      .put( "clickable", clickable )
      .put( "numIndents", numIndents )
      .put( "nodeLabel", nodeLabel )
      .put( "selectCommand", TreeViewEvent.TreeViewCommand.SELECT )
      .put( "controlClass", controlClass )
      .put( "controlCommand", controlCommand )
      .put( "nodeClass", nodeClass )
      .put( "cycledNode", _cycledNode )
      .put( "cyclicLabel", DisplayKey.get( "Web.Component.TreeView.CyclicReference" ) );
  }

}
