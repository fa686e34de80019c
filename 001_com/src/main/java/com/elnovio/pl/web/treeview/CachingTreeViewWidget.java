package com.elnovio.pl.web.treeview;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.WidgetEvent;
import com.elnovio.util.ArgCheck;

/**
 * Base class for java implementations of TreeViewWidget types that can cache
 * their pre-computed data in a session-based tree view cache.
 * <p/>
 * Folders are tracked in the cache based on each folder's associated data or folder key, so that a user-defined
 * "opened"-status is retained for folders whose key matches at tree-view render-time.
 */
public abstract class CachingTreeViewWidget extends OldTreeViewWidget
{
  //------------------------------------------------------------------------------------------------------------------
  //-- Constructor(s)/Initializer(s)
  //------------------------------------------------------------------------------------------------------------------

  protected CachingTreeViewWidget(OldTreeViewWidgetConfig config)
  {
    super(config);
  }

  //------------------------------------------------------------------------------------------------------------------
  //-- TreeViewWidget Interface Implementation(s)/Overridden Method(s)
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Add a folder-type tree view element with the specified label and associated data; whether or not the
   * folder starts open/collapsed is determined by the status stored in the cache entry from the
   * session-based tree view cache, falling back to the open-by-default parameter.
   *
   * @param parent            the parent folder or root container
   * @param label             the label to display for the tree view folder
   * @param data              the data associated with the folder
   * @param isOpenByDefault   whether to have the tree view folder will start as open or collapsed when
   *                          it is reached and no existing cache entry has recorded the starting status
   * @return the created folder treeview element
   */
  @Override
  protected TreeViewFolderElement addFolder(TreeViewElementContainer parent, String label, Object data, boolean isOpenByDefault)
  {
    // Data is required here because the folder key is derived from it; the overload taking an
    // explicit folderKey allows null data.
    ArgCheck.nonNull(data, "data");

    // The new element reads its open status from the session cache entry while it is being built,
    // so a folder recorded as open in an earlier request starts open again.
    TreeViewFolderElement result = new TreeViewFolderElement(label, data, parent.getTreeViewData(), getCacheEntry(), isOpenByDefault);
    parent.addFolder(result);
    return result;
  }

  /**
   * Add a folder-type tree view element with the specified label, associated data and folder key; whether or not the
   * folder starts open/collapsed is determined by the status stored in the cache entry from the
   * session-based tree view cache, falling back to the open-by-default parameter.
   * <p/>
   * @param parent            the parent folder or root container for the returned element
   * @param label             the label to display for the tree view folder
   * @param data              the data associated with the label; can be null if folderKey is non-null
   * @param folderKey         the unique identifier for this folder.  The identifier must be comparable with another 
   *                          identifier for this folder in a different request.
   * @param isOpenByDefault   whether to have the tree view folder will start as open or collapsed when
   *                          it is reached and no existing cache entry has recorded the starting status
   * @return the created folder treeview element
   */
  protected TreeViewFolderElement addFolder(TreeViewElementContainer parent, String label, Object data, Object folderKey, boolean isOpenByDefault)
  {
    TreeViewFolderElement result = new TreeViewFolderElement(label, data, folderKey, parent.getTreeViewData(),
                                                             getCacheEntry(), isOpenByDefault);
    parent.addFolder(result);
    return result;
  }

  /**
   * Creates and registers an entry for this widget on first use, so callers never get null.
   * Entries are looked up per widget instance in the session's tree view cache.
   */
  protected TreeViewCacheEntry getCacheEntry()
  {
    TreeViewCache cache = PLDependencies.getWebController().getSession().getTreeViewCache();
    TreeViewCacheEntry result = cache.getCacheEntryForTreeView(this);
    if (result == null)
    {
      result = new TreeViewCacheEntry();
      cache.setCacheEntryForTreeView(this, result);
    }
    return result;
  }

  /**
   * Returns the top-level TreeViewData object holding metadata generated for the java TreeView.
   * Depending on {@link #shouldCacheTreeViewData()}, this data is either kept in the
   * session cache entry or regenerated with each call.
   *
   * @return the cached treeview data, if it is not persisted, it will get regenerated here
   */
  @Override
  public TreeViewData getTreeViewData()
  {
    TreeViewData result;
    // With caching on, generated data lives in the cache entry until toggle() or a content render
    // clears it. Otherwise every call builds a new tree.
    if (shouldCacheTreeViewData())
    {
      TreeViewCacheEntry cache = getCacheEntry();
      result = cache.getTreeViewData();
      if (result == null)
      {
        result = generateTreeViewData();
        cache.setTreeViewData(result);
      }
    }
    else
    {
      result = generateTreeViewData();
    }
    return result;
  }

  /**
   * Generates the treeview data for the java TreeView.
   *
   * @return  the top-level data container for the java TreeView
   */
  public abstract TreeViewData generateTreeViewData();

  /**
   * Returns the global cache developer flag
   * @return  true if treeview data should be cached between requests, false otherwise
   */
  public abstract boolean shouldCacheTreeViewData();

  /**
   * A folder with no recorded status counts as it was created, open or closed by isOpenByDefault,
   * so its first toggle records the opposite.
   */
  public void toggle(TreeViewFolderElement folder)
  {
    TreeViewCacheEntry cache = getCacheEntry();
    boolean currentStatus = cache.getFolderStatus(folder, folder.isOpen());
    cache.setFolderStatus(folder, !currentStatus);

    // Trees need to be regenerated as their contained data may
    // have changed.
    clearCachedTreeViewData();
  }

  /**
   * A folder with no recorded status reports the status it was created with.
   */
  public boolean isFolderOpen(TreeViewFolderElement folder)
  {
    TreeViewCacheEntry cache = getCacheEntry();
    return cache.getFolderStatus(folder, folder.isOpen());
  }

  public void clearCachedTreeViewData()
  {
    getCacheEntry().setTreeViewData(null);
  }

  //------------------------------------------------------------------------------------------------------------------
  //-- CachingTreeViewWidget-specific Public-Internal Method(s)
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public void widgetEvent_internal(WidgetEvent event)
  {
    // Folder events only flip the cached status and are not passed on. All other events go to the
    // superclass.
    if (event instanceof TreeViewFolderEvent)
    {
      TreeViewFolderEvent tvEvent = (TreeViewFolderEvent) event;
      TreeViewFolderElement tvFolder = (TreeViewFolderElement) tvEvent.getElementClicked();
      toggle(tvFolder);
    }
    else
    {
      super.widgetEvent_internal(event);                
    }
  }
  
  //------------------------------------------------------------------------------------------------------------------
  //-- CachingTreeViewWidget-specific Protected Method(s)
  //------------------------------------------------------------------------------------------------------------------
  
  @Override
  protected boolean onPreRender(RenderContext renderContext, boolean renderContents)
  {
    // The superclass result is ignored; this method always returns true.
    super.onPreRender(renderContext, renderContents);

    // Clearing here means the next getTreeViewData() call regenerates the data for this render.
    if (renderContents)
    {
      // The data in the treeview might be different with each render call,
      // so it is regenerated before rendering.
      clearCachedTreeViewData();
    }
    return true;
  }

  /**
   * Final, so subclasses cannot turn off reloading after a folder change.
   */
  @Override
  public final boolean reloadOnFolderChanged()
  {
    return true;
  }

  protected void setLastClicked(TreeViewElement element)
  {
    // _lastClicked is inherited.
    _lastClicked = element;
  }
}
