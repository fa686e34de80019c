/*
 * Holds the server-side state of a tree view and acts on its client commands. A queued
 * TreeViewEvent reaches widgetEvent_internal, which resolves the node path against a freshly
 * evaluated root. It then toggles that folder or runs the configured click action. Each label,
 * click or select-on-enter expression is evaluated against this widget only after setElementValue
 * has stored the node data, so that call must come first. When expansion preservation is
 * configured, getRootNode carries expanded nodes over from one root instance to the next.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.TreeViewEvent;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.tree.TreeNode;

public class TreeViewWidget<T extends TreeViewWidgetConfig> extends Widget<T> {
  public static String TREENODE_IDX_DELIMITER = TreeViewWidget.ID_SEPARATOR;
  private String _lastClickedElementId;
  private Object _elementStorageValue;
  private TreeNode _previousRootNode = null;
  private TreeNodeExpansionState _expansionState = null;

  public TreeViewWidget( T config ) {
    super( config );
  }

  @Override
  protected void widgetEvent_internal( WidgetEvent event ) {
    if( event instanceof TreeViewEvent ) {
      TreeViewEvent tve = (TreeViewEvent)event;
      TreeViewEvent.TreeViewCommand command = tve.getCommand();
      String nodeIdx = tve.getNodeIndex();
      // findTreeNodeById re-evaluates the root expression, so the index is resolved against the
      // current tree rather than the tree rendered earlier.
      TreeNode treeNode = findTreeNodeById( nodeIdx );
      if(treeNode == null) {
        throw new IllegalArgumentException( "Unable to find tree node with index: " + nodeIdx );
      }
      switch( command ) {
        case EXPAND:
        case COLLAPSE:
          toggleFolder( treeNode );
          break;
        case SELECT:
          // The clicked path is stored so that isLastElementClicked can mark this node as selected
          // on later renders.
          _lastClickedElementId = nodeIdx;
          handleElementClick( treeNode.getData(), event );
          break;
        default:
          throw new IllegalArgumentException( "Unknown TreeView command encountered: " + command );
      }
    }
  }

  /**
   * Once any node has been clicked, only the node with exactly that path counts as selected.
   * Before any click, the select-on-enter expression decides for each node.
   */
  public boolean isLastElementClicked( String uniqueId, Object nodeData ) {
    if( _lastClickedElementId != null ) {
      return uniqueId != null && uniqueId.equals( _lastClickedElementId );
    }
    return this.isSelectElementOnEnter( nodeData );
  }

  TreeNode getRootNode() {
    IMethodHandle expression = getConfig().getValue();
    TreeNode newRoot = (TreeNode)(expression == null
      ? null
      : expression.invoke( this ));
    if( getConfig().isPreserveExpansionStateOnRefresh() ) {
      preserveExpansionState( newRoot );
    }

    return newRoot;
  }

  /**
   * Applies the stored expansion state to a new root node and remembers
   * the root node for the next refresh.
   */
  private void preserveExpansionState( TreeNode newRoot ) {
    // State is applied only when the root object changes, so evaluating the same root again does
    // not reapply it. A null root drops the saved state, and the first non-null root seeds new
    // state from its own expanded nodes.
    if( _previousRootNode != newRoot && newRoot != null && _expansionState != null ) {
      _expansionState.syncTree( newRoot );
    }
    _previousRootNode = newRoot;

    if( newRoot == null ) {
      _expansionState = null;
    }
    else if( _expansionState == null ) {
      _expansionState = new TreeNodeExpansionState( newRoot );
    }
  }

  public TreeNodeExpansionState getExpansionState() {
    return _expansionState;
  }

  /**
   * Returns false when no click action is configured. Otherwise it sets the node data, then
   * requires the optional can-click expression to yield TRUE and the action to be permitted for
   * this widget.
   */
  public boolean isElementClickable( Object modelData ) {
    ActionListener actionListener = getConfig().getOnClickElement();
    if( actionListener != null ) {
      setElementValue( modelData );

      IMethodHandle canClick = getConfig().getCanClickElement();
      return
        ( canClick == null || Boolean.TRUE.equals( canClick.invoke( this ) ) ) &&
        actionListener.isPermitted( this );
    }
    else {
      return false;
    }
  }

  private boolean isSelectElementOnEnter( Object modelData ) {
    IMethodHandle handler = getConfig().getSelectElementOnEnter();
    if( handler != null ) {
      setElementValue( modelData );
      // Only Boolean.TRUE selects the node; null or any other result counts as not selected.
      return Boolean.TRUE.equals( handler.invoke( this ) );
    }
    else {
      return false;
    }
  }

  public String getElementLabel( Object modelData ) {
    setElementValue( modelData );
    return ExpressionUtil.asStringOrNull( getConfig().getElementLabel(), this );
  }

  public boolean isEntireTreeAtClient() {
    return getConfig().isEntireTreeAtClient();
  }

  /**
   * Every label, clickability and select-on-enter evaluation goes through this setter, so
   * rendering needs an element value setter to be configured.
   */
  private void setElementValue( Object modelData ) {
    IMethodHandle handler = getConfig().getElementValueSetter();
    handler.invoke( this, modelData );
  }

  private void handleElementClick( Object modelData, WidgetEvent event  ) {
    ActionListener actionListener = getConfig().getOnClickElement();
    setElementValue( modelData );
    actionListener.action( this, event );
  }

  TreeNode findTreeNodeById( String uniqueId ) {
    TreeNode treeNode = getRootNode();
    // For a path with tokens 0, 2, 1, the first token stands for the root and is skipped. The walk
    // then takes child 2 of the root and child 1 of that node. String.split treats the delimiter
    // as a regular expression.
    String[] tokens = uniqueId.split( TREENODE_IDX_DELIMITER );
    for( int i = 0; i < tokens.length; i++ ) {
      if( i != 0 ) {
        String token = tokens[i];
        treeNode = treeNode.getChild( Integer.parseInt( token ) );
      }
    }
    return treeNode;
  }

  private void toggleFolder( TreeNode treeNode ) {
    // After the flip, the new state is recorded by data key, so a later root instance can restore
    // it.
    treeNode.toggle();
    if( _expansionState != null ) {
      _expansionState.updateExpansionForNode( treeNode );
    }
    RequestAttributeUtil.setRestoreClientScrollPosition();
  }

  public Object getElementStorageValue() {
    return _elementStorageValue;
  }

  public void setElementStorageValue( Object elementStorageValue ) {
    _elementStorageValue = elementStorageValue;
  }

}
