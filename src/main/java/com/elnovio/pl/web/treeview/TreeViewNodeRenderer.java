/*
 * Renders one row of a tree view by filling the TreeViewNodeTemplate model with ids, indent depth,
 * label, icon classes and commands for a single tree node. The label, clickability and selection
 * state are all asked of the owning widget. The widget may set its current element value to this
 * node's data before evaluating its expressions.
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

public class TreeViewNodeRenderer implements Renderer, TemplateRendererMixin
{
  private final RenderContext _context;
  private final TreeViewWidget _treeViewWidget;
  private final TreeNode _treeNode;
  private final String _nodeId;
  private final String _rowId;
  private final boolean _cycledNode;

  public TreeViewNodeRenderer( RenderContext context, TreeViewWidget widget, TreeNode treeNode, String nodeId, int nodeCount, boolean cycledNode )
  {
    _context = context;
    _treeViewWidget = widget;
    _treeNode = treeNode;
    _nodeId = nodeId;
    // The row id ends with the row's position in the rendered list, so each row of one render gets
    // a distinct id even when the same node appears more than once.
    _rowId = _treeViewWidget.getRenderId() + "--row--" + nodeCount;
    _cycledNode = cycledNode;
  }

  @Override
  public String getRenderId()
  {
    return _rowId;
  }

  @Override
  public HtmlPart render()
  {
    return HtmlPart.createFromTemplateModel( _rowId, populateModel() );
  }

  @Override
  public RenderContext getContext()
  {
    return _context;
  }

  private HtmlTemplate.Model populateModel()
  {
    String nodeRenderId = _treeViewWidget.getRenderId() + TreeViewWidget.TREENODE_IDX_DELIMITER + _nodeId;
    // A node id holds one index per level, starting with the root's, so the depth is the token
    // count minus one: the root id "0" gives no indent, and a grandchild id of three tokens gives
    // 2. The delimiter is used as a regular expression by split.
    int numIndents = _nodeId.split( TreeViewWidget.TREENODE_IDX_DELIMITER ).length - 1;
    Object modelData = _treeNode.getData();
    String nodeLabel = _treeViewWidget.getElementLabel( modelData );
    boolean clickable = _treeViewWidget.isElementClickable( modelData );
    boolean isLastSelected = _treeViewWidget.isLastElementClicked( _nodeId, modelData );

    String controlClass;
    String controlCommand;
    String nodeClass;
    // Leaves get no control command. Expanded folders offer COLLAPSE and collapsed ones EXPAND,
    // and the widget's event handler toggles the folder for either command.
    if( _treeNode.isLeaf() )
    {
      controlClass = "gw-TreeView--no-cmd-icon";
      controlCommand = null;
      nodeClass = "gw-TreeView--leaf-icon";
    }
    else if( _treeNode.isExpanded() )
    {
      controlClass = "gw-TreeView--collapse-cmd-icon";
      controlCommand = TreeViewEvent.TreeViewCommand.COLLAPSE.toString();
      nodeClass = "gw-TreeView--expanded-icon";
    }
    else
    {
      controlClass = "gw-TreeView--expand-cmd-icon";
      controlCommand = TreeViewEvent.TreeViewCommand.EXPAND.toString();
      nodeClass = "gw-TreeView--collapsed-icon";
    }

    // The active CSS class is added only for the row the widget reports as last selected.
    // cycledNode marks a repeated node that the tree renderer does not descend into.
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
      .put( "cyclicLabel", DisplayKey.get( "Web.Component.TreeView.CyclicReference" ) )
      .put( "isExpanded", _treeNode.isExpanded() )
      .putConditional( isLastSelected, "activeCss", "gw-active" );
  }
}
