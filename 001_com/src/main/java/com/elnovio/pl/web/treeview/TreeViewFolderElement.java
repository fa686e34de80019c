package com.elnovio.pl.web.treeview;

import com.elnovio.commons.entity.KeyableBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A folder in a TreeView tree (this is a cache-enabled java-manipulated version).
 * <p/>
 * A folder's open status is looked up in the tree view cache entry based on <code>folderKey</code>, which is either
 * supplied explicitly or derived from the model data associated with the folder: the bean id if the data implements
 * <code>KeyableBean</code>, otherwise the data's <code>toString()</code> value.
 */
public class TreeViewFolderElement extends TreeViewElementContainer implements TreeViewElement
{
  /**
   * Assigned by the owning TreeViewData at construction and unique within that tree view.
   */
  private int _id;
  private String _label;
  private Object _modelData;
  private Object _folderKey;
  private TreeViewData _treeViewData;
  private boolean _clickable;
  /**
   * Holds subfolders and items together, in the order they were added.
   */
  private List _items = new ArrayList();
  private boolean _open;
  //------------------------------------------------------------------------------------------------------------------
  //-- Constructor(s)/Initializer(s)
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Default constructor for folder elements. The folder is assigned an id by the specified treeViewData;
   * there is no attempt to retrieve a cached status for this folder.
   *
   * @param label        the label of the folder element (will be escaped by the renderer)
   * @param data         the data associated with the folder element
   * @param treeViewData the treeview data that will contain this view
   * @param open         whether or not to set the folder as being open (expanded) or closed (collapsed)
   */
  TreeViewFolderElement(String label, Object data, TreeViewData treeViewData, boolean open)
  {
    // This passes itself before any other field is set, so the registration must not read the
    // label, data or key.
    _id = treeViewData.createElementId(this);
    _label = label;
    _modelData = data;
    _folderKey = null;
    _treeViewData = treeViewData;
    _clickable = _modelData != null;
    _open = open;
  }

  /**
   * Derives the folder key from the data. Null data throws here, before the delegated constructor
   * runs its own check.
   */
  TreeViewFolderElement(String label, Object data, TreeViewData treeViewData, TreeViewCacheEntry cacheEntry, boolean isOpenByDefault)
  {
    this(label, data, inventFolderKey(data), treeViewData, cacheEntry, isOpenByDefault);
  }

  /**
   * At least one of data and folderKey must be non-null.
   */
  TreeViewFolderElement(String label, Object data, Object folderKey, TreeViewData treeViewData, TreeViewCacheEntry cacheEntry, boolean isOpenByDefault)
  {
    if ((data == null) && (folderKey == null))
    {
      throw new RuntimeException("Cannot use both null model data and a null folder key for a caching TreeView folder");
    }
    // Register this folder with the treeview for later retrieval.
    _id = treeViewData.createElementId(this);
    _label = label;
    _modelData = data;
    _folderKey = folderKey;
    _treeViewData = treeViewData;
    // A folder is clickable by default only when it has model data; setClickable can change this.
    _clickable = _modelData != null;

    // The status lookup is given this element, so the key and data fields are assigned first. If
    // no status is recorded, isOpenByDefault applies.
    _open = cacheEntry.getFolderStatus(this, isOpenByDefault);
  }

  //------------------------------------------------------------------------------------------------------------------
  //-- TreeViewFolderElement-specific Public-Internal Method(s)
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Adds a folder into the parent treeview folder's subfolder list. This should
   * only ever be through this class or its parent; hence its package private scoping.
   *
   * @param newFolder the new folder to add to this one's subfolders
   */
  @Override
  void addFolder(TreeViewFolderElement newFolder)
  {
    // No duplicate check; adding the same folder twice lists it twice.
    _items.add(newFolder);
  }

  //------------------------------------------------------------------------------------------------------------------
  //-- TreeViewFolderElement-specific Public Method(s)
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Creates an item element and adds it to this folder.
   *
   * @param label     the label of the tree view item (will be escaped by the renderer)
   * @param data      the optional model data for the item
   * @return the tree view item that was created and added to this folder.
   */
  @Override
  public TreeViewItemElement addItem(String label, Object data)
  {
    // Items share this folder's TreeViewData, so their ids come from the same id source as the
    // folders.
    TreeViewItemElement result = new TreeViewItemElement(label, data, _treeViewData);
    _items.add(result);
    return result;
  }

  /**
   * Gets the folder key associated with this element. This will contain either the key passed to the constructor,
   * or one derived from the model data (its id if it implements KeyableBean, otherwise its toString value).
   * It is used to map to open/closed status from previous requests when the tree was rendered.
   *
   * @return the folder key
   */
  public Object getFolderKey()
  {
    return _folderKey;
  }

  /**
   * Returns an iterator over the contained elements (subfolders and items) of this folder.
   */
  @Override
  public Iterator getContainedElements()
  {
    return _items.iterator();
  }

/**
 * Used by the renderers; boolean getter for whether this folder is open (expanded) or closed(collapsed).
 *
 * @return whether the folder is open or closed.
 */
  public boolean isOpen()
  {
    return _open;
  }
  //------------------------------------------------------------------------------------------------------------------
  //-- TreeViewElement Interface Implementation(s)/Overridden Method(s)
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Called by renderers; gets the id of this element which is unique to the given TreeView.
   *
   * @return the id
   */
  @Override
  public int getId()
  {
    return _id;
  }

  /**
   * Called by the renderers; the user-specified label of this element.
   *
   * @return the label
   */
  @Override
  public String getLabel()
  {
    return _label;
  }

  /**
   * Called by the renderers; the user-specified model data associated this element. This could be a bean
   * or wrapper object that is handled by the the widget this element was added to.
   *
   * @return the model data.
   */
  @Override
  public Object getModelData()
  {
    return _modelData;
  }

  /**
   * Called by the renderers; this may be used by renderers of nested elements to gain access to the nested
   * elements' widget's iterator methods, location, etc.
   *
   * @return the TreeViewData element this item was added to.
   */
  @Override
  public TreeViewData getTreeViewData()
  {
    return _treeViewData;
  }


  /**
   * Used by renderers; whether this element is clickable, and will handled click events if so.
   *
   * @return whether the element is clickable.
   */
  @Override
  public boolean isClickable()
  {
    return _clickable;
  }

  /**
   * Change the click-enabledness of this element.
   *
   * @param clickable whether the element is clickable, and will handle click events if so.
   */
  @Override
  public void setClickable(boolean clickable)
  {
    _clickable = clickable;
  }

  //------------------------------------------------------------------------------------------------------------------
  //-- TreeViewFolderElement-specific Private Method(s)
  //------------------------------------------------------------------------------------------------------------------

  private static Object inventFolderKey(Object modelData)
  {
    // Derive a folder key from the model data; without data the
    // developer has to explicitly specify a key parameter.

    if (modelData instanceof KeyableBean)
    {
      // If the data is a KeyableBean, use the bean ID as the folder key.
      return ( (KeyableBean) modelData).getId();
    }
    else
    {
      if (modelData != null)
      {
        // Distinct objects with equal toString() values share one folder key, and therefore one
        // open status.
        return modelData.toString();
      }
      else
          {
        // Null data is only allowed when a key is passed explicitly.
        throw new RuntimeException("Cannot use both null model data and a null folder key for a caching TreeView folder");
      }
    }
  }
}
