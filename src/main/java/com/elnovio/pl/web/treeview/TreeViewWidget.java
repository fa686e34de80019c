/*
 * Server-side tree view widget. It evaluates the configured root expression, resolves node ids
 * made of the root index followed by child indexes back to tree nodes, and handles expand,
 * collapse and select events sent for those ids. Per-element expressions run against one current
 * element value, which setElementValue sets from a node's data before label, clickability,
 * select-on-enter or click handling. When the config asks for it, expansion state is kept across
 * refreshes and synced onto a new root object.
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

public class TreeViewWidget <T extends TreeViewWidgetConfig> extends Widget<T>
{
  /**
   * Joins the index tokens of a node id. It is passed to String.split as a regular expression when
   * ids are parsed, and the renderers build ids with it too.
   */
  public static String TREENODE_IDX_DELIMITER = ID_SEPARATOR;

  private String _lastClickedElementId;
  private Object _elementStorageValue;
  private TreeNode _previousRootNode = null;
  private TreeNodeExpansionState _expansionState = null;

  public TreeViewWidget( T config )
  {
    super( config );
  }

  protected void widgetEvent_internal( WidgetEvent event )
  {
    // Events of any other type are ignored.
    if( event instanceof TreeViewEvent )
    {
      TreeViewEvent treeViewEvent = (TreeViewEvent) event;
      TreeViewEvent.TreeViewCommand command = treeViewEvent.getCommand();
      String nodeIdx = treeViewEvent.getNodeIndex();
      // Resolving the id re-evaluates the root expression, so the node is looked up in the current
      // tree.
      TreeNode treeNode = findTreeNodeById( nodeIdx );

      if( treeNode == null )
      {
        throw new IllegalArgumentException( "Unable to find tree node with index: " + nodeIdx );
      }

      switch( command )
      {
        case EXPAND:
        case COLLAPSE:
          toggleFolder( treeNode );
          break;
        case SELECT:
          // The id is recorded before click handling, so the row stays marked as selected even if
          // the element turns out not to be clickable.
          _lastClickedElementId = nodeIdx;
          handleElementClick( treeNode.getData(), event );
          break;
        default:
          throw new IllegalArgumentException( "Unknown TreeView command encountered: " + command );
      }
    }
  }

  public boolean isLastElementClicked( String uniqueId, Object nodeData )
  {
    if( _lastClickedElementId != null )
    {
      // Once anything has been clicked, only that exact id counts as selected and select-on-enter
      // is no longer consulted.
      return uniqueId != null && uniqueId.equals( _lastClickedElementId );
    }
    else
    {
      // Nothing has been clicked yet, so fall back to the select-on-enter expression.
      return isSelectElementOnEnter( nodeData );
    }
  }

  // Get the root node of the TreeView from the PCF configuration
  TreeNode getRootNode()
  {
    IMethodHandle expression = getConfig().getValue();
    TreeNode newRoot = (TreeNode) (expression == null ? null : expression.invoke( this ));
    if( getConfig().isPreserveExpansionStateOnRefresh() )
    {
      preserveExpansionState( newRoot );
    }
    return newRoot;
  }

  private void preserveExpansionState( TreeNode newRoot )
  {
    // The saved state is synced onto the root only when the expression returned a different object
    // than last time; the same object keeps its state untouched. A null root drops the state, and
    // the next non-null root then starts a fresh one.
    if( _previousRootNode != newRoot && newRoot != null && _expansionState != null )
    {
      _expansionState.syncTree( newRoot );
    }
    _previousRootNode = newRoot;
    if( newRoot == null )
    {
      _expansionState = null;
    }
    else if( _expansionState == null )
    {
      _expansionState = new TreeNodeExpansionState( newRoot );
    }
  }

  public TreeNodeExpansionState getExpansionState()
  {
    return _expansionState;
  }

  // Check whether the TreeView element is clickable
  public boolean isElementClickable( Object modelData )
  {
    ActionListener actionListener = getConfig().getOnClickElement();
    if( actionListener != null )
    {
      // onClickElement listener exists, invoke the configuration's canClickElement method to see if clicking is possible
      setElementValue( modelData );

      IMethodHandle canClick = getConfig().getCanClickElement();
      // A missing canClick expression counts as clickable, and in either case the listener's
      // permission check must also pass. Without an onClickElement listener nothing is clickable.
      return (canClick == null || Boolean.TRUE.equals( canClick.invoke( this ) )) && actionListener.isPermitted( this );
    }
    return false;
  }

  private boolean isSelectElementOnEnter( Object modelData )
  {
    IMethodHandle handler = getConfig().getSelectElementOnEnter();
    if( handler != null )
    {
      setElementValue( modelData );
      return Boolean.TRUE.equals( handler.invoke( this ) );
    }
    return false;
  }

  public String getElementLabel( Object modelData )
  {
    // Set the model value before getting its label
    setElementValue( modelData );
    return ExpressionUtil.asStringOrNull( getConfig().getElementLabel(), this );
  }

  // Set the value of the current TreeView widget element (the position in the model)
  private void setElementValue( Object modelData )
  {
    IMethodHandle handler = getConfig().getElementValueSetter();
    // The setter is invoked without a null check, so every tree view config used with these
    // methods needs an element value setter.
    handler.invoke( this, modelData );
  }

  private void handleElementClick( Object modelData, WidgetEvent event )
  {
    if( !isElementClickable( modelData ) )
    {
      return;
    }
    ActionListener actionListener = getConfig().getOnClickElement();
    // The element value is set again right before the action, so the listener runs with this node
    // as the current element.
    setElementValue( modelData );
    actionListener.action( this, event );
  }


  // Find the TreeNode for a given TreeView node ID
  TreeNode findTreeNodeById( String uniqueId )
  {
    // Start at the root node and step down the tree according to the unique ID
    TreeNode treeNode = getRootNode();
    // The first token is the root's own index and is skipped. Each later token picks a child by
    // position, so an id of "0", "2", "1" joined by the delimiter resolves to
    // root.getChild(2).getChild(1).
    String[] tokens = uniqueId.split( TREENODE_IDX_DELIMITER );

    for( int i=0; i < tokens.length; i++ )
    {
      if( i != 0 )
      {
        String token = tokens[i];
        treeNode = treeNode.getChild( Integer.parseInt( token ) );
      }
    }
    return treeNode;
  }

  // Expand or collapse the given TreeNode folder
  private void toggleFolder( TreeNode treeNode )
  {
    treeNode.toggle();
    if( _expansionState != null )
    {
      // Keeps the saved state in step with the toggle so that it carries over when a refresh
      // returns a new root.
      _expansionState.updateExpansionForNode( treeNode );
    }
    // Asks the client to keep its scroll position through the re-render that follows the toggle.
    RequestAttributeUtil.setRestoreClientScrollPosition();
  }

  public Object getElementStorageValue()
  {
    return _elementStorageValue;
  }

  public void setElementStorageValue( Object elementStorageValue )
  {
    _elementStorageValue = elementStorageValue;
  }
}
