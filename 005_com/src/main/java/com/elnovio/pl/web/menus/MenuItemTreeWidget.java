/*
 * Builds a menu tree from an iterator's values, depth first. Each value becomes an entry attached
 * under its parent, and that entry's children expression gives the values for the level below.
 * Child values may come as a Java array, a List, a Gosu array instance or a query result; any
 * other non-null type throws. Each entry is created, attached, post-created and entered before its
 * children are built, so the children expression always runs on an entry that is already in the
 * tree.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.api.database.IQueryBeanResult;
import gw.lang.reflect.gs.IGosuArrayClassInstance;

import java.util.Iterator;
import java.util.List;

public class MenuItemTreeWidget<T extends MenuItemTreeWidgetConfig> extends MenuItemIteratorWidget<T>
{

  public MenuItemTreeWidget( T config )
  {
    super( config );
  }

  protected IteratorEntryWidget createNewEntry( boolean blank, Object entryValue )
  {
    // Top-level entries attach to the tree widget itself, while deeper ones attach to their parent
    // entry's menu item.
    return createEntriesRecursively( blank, entryValue, this );
  }

  private MenuItemTreeEntryWidget createEntriesRecursively( boolean blank, Object entryValue, Widget parent )
  {
    // First create just this entry
    MenuItemTreeEntryWidget entry = createOneEntry( blank, entryValue, parent );
    // Second up, for each child of this entry
    Object children = entry.createChildItems();
    // A null result marks a leaf, and no child entries are built.
    if( children != null )
    {
      if( children instanceof Object[] )
      {
        createChildEntries( (Object[]) children, entry.getChildItem(), blank );
      }
      else if( children instanceof List )
      {
        createChildEntries( (List) children, entry.getChildItem(), blank );
      }
      else if( children instanceof IGosuArrayClassInstance )
      {
        createChildEntries( (IGosuArrayClassInstance) children, entry.getChildItem(), blank );
      }
      else if( children instanceof IQueryBeanResult )
      {
        createChildEntries( (IQueryBeanResult) children, entry.getChildItem(), blank );
      }
      else
      {
        throw new RuntimeException( "Cannot build a menu tree with children of type " + children.getClass().getName() );
      }
    }
    // This check runs after the children are built, so the child item's count includes the entries
    // just added. For example, with the config flag on, a node with two child values gets two
    // entries and loses its action, while leaves keep theirs.
    if( ((MenuItemTreeWidgetConfig)getConfig()).isDisableActionForNonLeafNodes() && entry.getChildItem().getNumChildren() != 0 )
    {
      // Disable this node's action if it has any child nodes. In other words, make it non-selectable.
      entry.getChildItem().disableActionListener();
    }
    return entry;
  }

  private MenuItemTreeEntryWidget createOneEntry( boolean blank, Object entryValue, Widget parent )
  {
    MenuItemTreeEntryWidget newEntry = new MenuItemTreeEntryWidget( (MenuItemTreeEntryWidgetConfig) ((MenuItemTreeWidgetConfig) getConfig()).getEntryConfig(), entryValue, blank, _listDetailPanel, this );
    parent.add( newEntry );
    newEntry.postCreate();
    newEntry.enter();
    return newEntry;
  }

  private void createChildEntries( Object[] children, MenuItemWidget parentItem, boolean blank )
  {
    for( int i=0; i< children.length; i++ )
    {
      Object childValue = children[i];
      createEntriesRecursively( blank, childValue, parentItem );
    }
  }

  private void createChildEntries( List children, MenuItemWidget parentItem, boolean blank )
  {
    for( int i=0; i< children.size(); i++ )
    {
      Object childValue = children.get(i);
      createEntriesRecursively( blank, childValue, parentItem );
    }
  }

  private void createChildEntries( IGosuArrayClassInstance children, MenuItemWidget parentItem, boolean blank )
  {
    // Unwraps the Gosu array into an Object array and reuses that overload.
    createChildEntries( children.getObjectArray(), parentItem, blank );
  }

  private void createChildEntries( IQueryBeanResult qp, MenuItemWidget parentItem, boolean blank )
  {
    Iterator it = qp.iterator();
    while( it.hasNext() )
    {
      Object childValue = it.next();
      createEntriesRecursively( blank, childValue, parentItem );
    }
  }
}
