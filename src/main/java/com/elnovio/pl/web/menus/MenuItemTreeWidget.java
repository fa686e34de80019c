/*
 * Builds the whole tree of menu entries eagerly and depth-first. Each new entry evaluates its
 * children expression, and each child value becomes a further entry attached under that entry's
 * single menu item. A null result ends a branch. Child collections may be arrays, Lists, Gosu
 * arrays or query results, and any other type throws. When the config asks for it, a menu item
 * that ended up with children has its action listener disabled.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.api.database.IQueryBeanResult;
import gw.lang.reflect.gs.IGosuArrayClassInstance;

import java.util.Iterator;
import java.util.List;

/**
 * In addition to the MenuItemIteratorWidget, this widget creates the full tree 
 * hierarchy immediately.
 */
public class MenuItemTreeWidget<T extends MenuItemTreeWidgetConfig>
        extends MenuItemIteratorWidget<T>
{

  public MenuItemTreeWidget(T config) {
    super(config);
  }
  

  /**
   * Overrides the createNewEntry method to use a MenuItemTreeEntryWidget
   * and also build any child items
   */
  @Override
  protected IteratorEntryWidget createNewEntry(boolean blank, Object entryValue)
  {
    // Top-level entries attach to this widget itself, while deeper entries attach to a parent
    // entry's menu item.
    return createEntriesRecursively(blank, entryValue, this);
  }

  /**
   * Recursive call which creates the entry and all its children
   */
  private MenuItemTreeEntryWidget createEntriesRecursively( boolean blank, Object entryValue, Widget parent) {
    MenuItemTreeEntryWidget entry = createOneEntry(blank, entryValue, parent);
    // This runs after the entry has been created and entered, and a null result marks the entry as
    // a leaf.
    Object children = entry.createChildItems();

    if (children != null) {
      if (children instanceof Object[]) {
        // Child entries are added under the entry's menu item, not under the entry itself, so the
        // nesting runs item, entry, item, and so on.
        createChildEntries((Object[]) children, entry.getChildItem(), blank);
      }
      else if (children instanceof List) {
        createChildEntries((List) children, entry.getChildItem(), blank);
      }
      else if (children instanceof IGosuArrayClassInstance) {
        createChildEntries((IGosuArrayClassInstance) children, entry.getChildItem(), blank);
      }
      else if (children instanceof IQueryBeanResult) {
        createChildEntries((IQueryBeanResult) children, entry.getChildItem(), blank);
      }
      else {
        // Any unsupported collection type, such as a Set, stops the build with this exception.
        throw new RuntimeException("Cannot build a menu tree with children of type " + children.getClass().getName());
      }
    }

    // This check runs after the children are built, so the child count reflects the entries just
    // created. An empty collection leaves the item a leaf with its action intact.
    if( ((MenuItemTreeWidgetConfig)getConfig()).isDisableActionForNonLeafNodes() && entry.getChildItem().getNumChildren() != 0 ) {
      entry.getChildItem().disableActionListener();
    }

    return entry;
  }

  /**
   * Helper function to actually create the EntryWidget
   */
  private MenuItemTreeEntryWidget createOneEntry(boolean blank, Object entryValue, Widget parent) {
    MenuItemTreeEntryWidget newEntry;
    // Entries at every depth share the same entry config and the same list-detail panel.
    newEntry = new MenuItemTreeEntryWidget<>((MenuItemTreeEntryWidgetConfig) ((MenuItemTreeWidgetConfig) getConfig()).getEntryConfig(), entryValue, blank, _listDetailPanel);
    parent.add(newEntry);
    newEntry.postCreate();
    newEntry.enter();
    return newEntry;
  }

  private void createChildEntries( Object[] children, MenuItemWidget parentItem, boolean blank ) {
    for ( int i = 0; i < children.length; i++ ) {
      Object childValue = children[i];
      createEntriesRecursively( blank, childValue, parentItem );
    }
  }

  private void createChildEntries( List children, MenuItemWidget parentItem, boolean blank ) {
    for( int i = 0; i < children.size(); i++ ) {
      Object childValue = children.get( i );
      createEntriesRecursively( blank, childValue, parentItem );
    }
  }

  private void createChildEntries( IGosuArrayClassInstance children, MenuItemWidget parentItem, boolean blank ) {
    // The Gosu array is converted to an Object[] and handled by the array overload.
    createChildEntries( children.getObjectArray(), parentItem, blank );
  }

  private void createChildEntries( IQueryBeanResult qp, MenuItemWidget parentItem, boolean blank ) {
    Iterator it = qp.iterator();
    while ( it.hasNext() ) {
      Object childValue = it.next();
      createEntriesRecursively( blank, childValue, parentItem );
    }
  }

}
