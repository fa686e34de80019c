/*
 * An iterator entry that wraps a tree node: the rest of the iterator sees the node's data as the
 * entry's value, while the node itself holds the expansion state. Entries nest inside each other,
 * and a nested entry is visible only while its parent entry is expanded. Each entry carries a
 * depth and one marker per ancestor level, which the expansion renderer reads to draw the tree.
 * When the node's data is not of the tree's content type, the generated row swaps its regular
 * cells for a parent label cell plus blank filler cells. Expansion toggles are routed through the
 * enclosing RowTreeWidget.
 */
package com.elnovio.pl.web.listview;

import com.google.common.collect.Lists;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.tree.TreeNode;
import gw.api.util.TypeUtil;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RowTreeEntryWidget extends IteratorEntryWidget<RowTreeEntryWidgetConfig>
    implements RowTreeEntryContainer
{
  /**
   * Nesting level of this entry, also returned by getPropertyValue for the "depth" property.
   */
  private int _depth;
  private static final String DEPTH = "depth";
  private TreeNode _treeNode;
  /**
   * Turned on only by setAsLastChildOfParent and never turned off; the expansion renderer uses it
   * both as a CSS class and as a template value.
   */
  private boolean _lastChildOfParent = false;
  /**
   * One flag per ancestor level, passed to the expansion template as "depthMarkers".
   */
  private List<Boolean> _depthMarkers;
  /**
   * Base added to a child entry's position in getEntryIndex.
   */
  private int _childIndexOffset;

  public RowTreeEntryWidget( RowTreeEntryWidgetConfig config, Object value, boolean blank,
                             ListDetailPanelWidget listDetailPanel, int depth, List<Boolean>depthMarkers )
  {
    // The superclass gets the node's data rather than the node, so its value is the domain object;
    // a null value skips the cast and passes null.
    super( config, value == null ? null : ((TreeNode) value).getData(), blank, listDetailPanel );
    _treeNode = (TreeNode) value;
    _depth = depth;
    // Copied, so that addDepthMarker on this entry leaves the caller's list, which may be shared
    // with other entries, unchanged.
    _depthMarkers = Lists.newArrayList( depthMarkers );
  }

  public int getDepth()
  {
    return _depth;
  }

  public void setDepth( int depth )
  {
    _depth = depth;
  }

  public List<Boolean> getDepthMarkers()
  {
    return _depthMarkers;
  }

  public void setDepthMarkers( List<Boolean> depthMarkers )
  {
    _depthMarkers = depthMarkers;
  }

  public void addDepthMarker( boolean depthMarkerValue )
  {
    _depthMarkers.add( depthMarkerValue );
  }

  @Override
  public Object getValue()
  {
    // Read through the node rather than the superclass value, so the result follows whatever node
    // is currently held.
    return _treeNode == null ? null : _treeNode.getData();
  }

  /**
   * We are going to store the TreeNode data in the RowTreeEntryWidget.
   */
  @Override
  public void setValue( Object entryValue )
  {
    // A null entry clears only the superclass value; _treeNode keeps the node it already had.
    if( entryValue != null )
    {
      _treeNode = (TreeNode) entryValue;
      super.setValue( _treeNode.getData() );
    }
    else
    {
      super.setValue( null );
    }
  }

  public void toggleExpansion()
  {
    // Looks up the nearest RowTreeWidget ancestor and calls it directly, so the entry must sit
    // under one. The client is then asked to restore its scroll position.
    PCFElementFindUtil.findAncestorByClass( this, RowTreeWidget.class ).toggleRowExpansion( this );
    RequestAttributeUtil.setRestoreClientScrollPosition();
  }

  public void setExpanded( boolean expanded )
  {
    // TreeNode exposes toggle rather than a setter, so it is toggled only when its state differs
    // from the requested one; with a null node nothing happens.
    if( _treeNode != null && _treeNode.isExpanded() != expanded )
    {
      _treeNode.toggle();
    }
  }

  public void setAsLastChildOfParent()
  {
    _lastChildOfParent = true;
  }

  public boolean isLastChildOfParent()
  {
    return _lastChildOfParent;
  }

  @Override
  public Object getPropertyValue( String name )
  {
    // Only "depth" is answered here; every other name falls through to the superclass.
    if( DEPTH.equals( name ) )
    {
      return _depth;
    }
    else
    {
      return super.getPropertyValue( name );
    }
  }

  @Override
  public Boolean isCheckboxVisible()
  {
    // Besides the superclass rule, the node's data must be assignable to the tree's content type,
    // so container rows whose data is of another type get no checkbox.
    return super.isCheckboxVisible() &&
           TypeUtil.isNominallyOrStructurallyAssignable( getConfig().getIteratorConfig().getContentType(), TypeSystem.getFromObject( getValue() ) );
  }

  @Override
  public boolean isWidgetVisible( final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable )
  {
    if( !super.isWidgetVisible( renderedOnly, renderContext, parentEditable ) )
    {
      return false;
    }

    // get our version of the Node, it will have the correct isExpanded() state
    return !( getParent() instanceof RowTreeEntryWidget ) || ( (RowTreeEntryWidget)getParent()).isExpanded();
  }

  List<PCFElement> clearIteratorEntryChildren()
  {
    // Removes only the child entries that are RowTreeEntryWidgets, leaving the row and other
    // children, and returns them. They are gathered first and removed in a second pass, so the
    // children are not changed while being iterated.
    List<PCFElement> toRemove = new ArrayList<PCFElement>( getNumChildren() );
    ListIterator it = iterateChildren();
    while( it.hasNext() )
    {
      PCFElement child = (PCFElement) it.next();
      if( child instanceof RowTreeEntryWidget )
      {
        toRemove.add( child );
      }
    }
    ListIterator it1 = toRemove.listIterator();
    while( it1.hasNext() )
    {
      PCFElement child = (PCFElement) it1.next();
      remove( child );
    }
    return toRemove;
  }

  @Override
  protected void generateChildElements()
  {
    super.generateChildElements();
    // Entries whose data is not of the content type show a parent label cell instead of their regular cells
    if( getValue() != null && !TypeUtil.isNominallyOrStructurallyAssignable( getConfig().getIteratorConfig().getContentType(), TypeSystem.getFromObject( getValue() ) ) )
    {
      RowWidget row = getChild( RowWidget.class );
      // Starts at -1 so that after n non-implicit cells are removed it equals n-1, because the
      // parent label cell takes one removed cell's place. For example, 3 removed cells give 2, and
      // blank cells are then created with 2 and then 1.
      int numExtraCells = -1;
      for( Object cellObj: row.getChildren( PCFElementByClassCriteria.CELL_WIDGET ) )
      {
        CellWidget cell = (CellWidget)cellObj;
        if( !cell.isImplicit() )
        {
          row.remove( cell );
          numExtraCells++;
        }
      }

      row.add( getConfig().createParentLabelCell() );
      // A container label colspan above 1 is expected to cover the removed columns, so no blank
      // cells are added.
      if( !getConfig().getIteratorConfig().hasContainerLabelColspan() )
      {
        while( numExtraCells > 0 )
        {
          row.add( getConfig().createBlankCell( numExtraCells-- ) );
        }
      }
    }
  }

  public boolean isLeaf()
  {
    // A missing node counts as not a leaf.
    return _treeNode != null ? _treeNode.isLeaf() : false;
  }

  public boolean isExpanded()
  {
    // Unlike isLeaf, there is no null check here, so this needs a node.
    return _treeNode.isExpanded();
  }

  @Override
  public int getEntryIndex( RowTreeEntryWidget entryWidget )
  {
    // indexOf gives -1 for a widget that is not a child entry, so the result is then
    // _childIndexOffset - 1.
    return _childIndexOffset + this.getChildren( RowTreeEntryWidget.class ).indexOf( entryWidget );
  }

  TreeNode getTreeNode()
  {
    return _treeNode;
  }

  public RowTreeWidgetConfig getIteratorConfig()
  {
    return getConfig().getIteratorConfig();
  }
}
