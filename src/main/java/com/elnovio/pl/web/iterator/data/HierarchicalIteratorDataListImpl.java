/*
 * Extends the list-backed iterator data to a tree. Each instance holds the children of one
 * TreeNode as its entries, keeps a nested instance for each expanded row's children, and links
 * back to its parent. Before paging, every row of the display list is walked; an expanded row gets
 * a child instance that is created once, cached by the row's absolute position, and recursed into.
 * Filtering and sorting are tree-aware: rows whose data is not of the widget's content type are
 * only tested by DualTypeRowTreeFilter filters, and they compare as equal to every other row. The
 * page start is remembered so page-relative indexes map to absolute child keys.
 */
package com.elnovio.pl.web.iterator.data;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.listview.RowTreeWidget;
import com.elnovio.pl.web.navigation.Destination;

import gw.api.filters.IBeanFilter;
import gw.api.tree.TreeNode;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class HierarchicalIteratorDataListImpl extends IteratorDataListImpl
{
   /**
    * Keyed by absolute position in the display list, not by position on the current page. The map
    * is created lazily and may hold null for rows never expanded.
    */
   private Map<Integer, HierarchicalIteratorDataListImpl> _childData;

   private HierarchicalIteratorDataListImpl _parentData;
   private TreeNode _node;
   /**
    * Start offset of the current page, recorded in pageList and added by getChildData.
    */
   private int _pageStart;

   public HierarchicalIteratorDataListImpl(TreeNode treeNode, PCFThisSymbolProvider baseSymbols, IteratorWidgetSettings settings, HierarchicalIteratorDataListImpl parentData)
   {
      // The node's children become this level's backing list.
      super(treeNode.getChildren(), baseSymbols, settings);
      _parentData = parentData;
      _node = treeNode;

   }

   /**
    * With a page starting at 20, display index 3 maps to child key 23.
    */
   public HierarchicalIteratorDataListImpl getChildData(int displayIndex)
   {
      //adjust for paging - you ask for data within the displayed page, we manipulate to account for all the data.
      //This allows us to have the backing model for each entry, even if it is not currently loaded in the display.
      return getAbsoluteChildData(displayIndex+_pageStart);
   }

   @Override
   public TreeNode getDisplayEntryValue(int entryIndex) throws IllegalArgumentException
   {
      return (TreeNode) super.getDisplayEntryValue(entryIndex);
   }

   @Override
   public Object getDisplayEntryValueForDrilldown(int entryIndex) throws IllegalArgumentException
   {
      // Drilldown unwraps the tree node and returns the row's own data.
      return getDisplayEntryValue(entryIndex).getData();
   }

   //have a second method for when its important to get the child data exactly, not the child data for the currently displayed page
   public HierarchicalIteratorDataListImpl getAbsoluteChildData(int absIndex)
   {
      // Creates the map on first lookup; an absent key returns null, meaning no child data exists
      // for that row.
      if (_childData == null)
        _childData = new HashMap<Integer, HierarchicalIteratorDataListImpl>();

      return _childData.get(absIndex);
   }

   private void setAbsoluteChildData(int absIndex, HierarchicalIteratorDataListImpl childData)
   {
      if (_childData == null)
      {
        _childData = new HashMap<Integer, HierarchicalIteratorDataListImpl>();
      }
      _childData.put(absIndex, childData);
   }

    @Override
    protected List pageList(List displayList, Paging paging)
    {
        // The hierarchy is computed over the whole display list before paging, so rows on other
        // pages keep their child data too. The page is then clamped before its start is recorded.
        computeHierarchy(displayList);
        validateCurrentPage(paging);
        _pageStart = paging.getCurrentPageStart();
        return super.pageList(displayList, paging);
    }

   @Override
   protected List filterList(List backingList)
   {
     List<Object> result = new ArrayList<Object>();
     List<IBeanFilter> filters = getFilters();
     for ( Object entry : (List<TreeNode>) backingList)
     {
       boolean accept = true;
       if ( !filters.isEmpty())
       {
         Object data = (( TreeNode ) entry).getData();
         // Content rows get every filter; other rows get only those marked DualTypeRowTreeFilter.
         // With a single ordinary filter, for example, a non-content row is always kept.
         boolean isContent = TypeUtil.isNominallyOrStructurallyAssignable( (( RowTreeWidget ) getBaseSymbols()).getContentType(), TypeSystem.getFromObject(data) );
         for ( IBeanFilter filter : filters )
         {
           if ( isContent || filter instanceof DualTypeRowTreeFilter)
           {
             // The first failing filter rejects the row; with no filters every row passes.
             if ( !filter.applyFilter( data ) )
             {
               accept = false;
               break;
             }
           }
         }
       }

       if ( accept )
       {
         result.add(entry);
       }
     }
     return result;
   }

   @Override
   protected IteratorDataComparator getSortComparator(PCFThisSymbolProvider baseSymbols)
   {
     return new HierarchicalDataComparator(_settings, baseSymbols);
   }

   private class HierarchicalDataComparator extends IteratorDataComparator
   {
       public HierarchicalDataComparator( IteratorWidgetSettings settings, PCFThisSymbolProvider baseSymbols )
       {
           super( settings, baseSymbols );
       }
       @Override
       public int compare( Object entry1, Object entry2 )
       {
         IType contentType = (( RowTreeWidget ) getBaseSymbols()).getContentType();
         // Rows are compared by the sort settings only when both are of the content type. If
         // either row is not, the pair counts as equal.
         if ( TypeUtil.isNominallyOrStructurallyAssignable( contentType, TypeSystem.getFromObject((( TreeNode ) entry1).getData()))  )
         {
           if ( TypeUtil.isNominallyOrStructurallyAssignable( contentType, TypeSystem.getFromObject((( TreeNode ) entry2).getData())) )
           {
             return super.compare( (( TreeNode ) entry1).getData(), (( TreeNode ) entry2).getData() );
           }
         }
         return 0;
       }
   }

   private void computeHierarchy(List<TreeNode> displayList)
   {
     //if an entry is expanded, check if it has a child cached,
     //  if not, create one and cache it -- If a child is expanded, expand it's child too etc.
     //If an entry is NOT expanded, do not make a child.  If there's a stale child there for some reason, do NOT clear it.

      for (int i = 0; i < displayList.size() ; i++)
      {
        TreeNode entry = displayList.get(i);
        // Each pass builds new paging and settings for every row, but they are used only when a
        // new child instance is created.
        Paging childPaging = new Paging(0);
        IteratorWidgetSettings childSettings = new IteratorWidgetSettings(_settings,childPaging);
        IteratorData childData = getAbsoluteChildData(i);

        // An expanded row recurses into its child, so deeper expansion is computed too. An
        // existing child is reused so its state survives recomputation, while a collapsed row
        // leaves any cached child untouched.
        if (entry.isExpanded())
        {
          if (childData == null)
          {
            childData = new HierarchicalIteratorDataListImpl(
                    entry,
                    getBaseSymbols(),
                    childSettings,
                    this);
          }

          ((HierarchicalIteratorDataListImpl) childData).recomputeHierarchy();
        }
        // Writes back whatever was found or created, so for a collapsed row the existing entry, or
        // null, is stored unchanged.
        setAbsoluteChildData(i,(HierarchicalIteratorDataListImpl)childData);
      }
   }

   public void recomputeHierarchy()
   {
     computeHierarchy(_displayList);
   }

  public Object getFilteredEntryValue(int i) {
    // Index into the inherited filtered list, before paging.
    return _filteredList.get(i);
  }

  @Override
   public IteratorData getIteratorDataForEntry(Destination destination)
  {
    // Searches depth first. This level is returned if any row's data equals any destination
    // argument value; otherwise each cached child is searched, and null means no level matched.
    String[] argNames = destination.getDestinationArgNameArray();
    for (Object value : _displayList)
    {
      for (String argName : argNames)
      {
        Object destinationParam = destination.getVariable(argName);
        if (ObjectUtils.equals(destinationParam, (( TreeNode ) value).getData()))
        {
          return this;
        }
      }
    }
    if (_childData!=null)
    {
      for (HierarchicalIteratorDataListImpl child : _childData.values())
      {
        if (child!=null)
        {
          IteratorData rtn = child.getIteratorDataForEntry(destination);
          if (rtn!=null)
          {
            return rtn;
          }
        }

      }
    }
    return null;
  }

   public HierarchicalIteratorDataListImpl getParentData()
   {
     return _parentData;
   }

   public Object getThisData()
   {
     return _node.getData();
   }

    public int getChildIndex(IteratorData child)
    {
       // Reverse lookup from a child instance to its absolute key, or -1 if absent. The child map
       // must already exist; getAbsoluteChildData and setAbsoluteChildData create it.
       for( Map.Entry<Integer, HierarchicalIteratorDataListImpl> entry : _childData.entrySet() )
       {
         if( ObjectUtils.equals( entry.getValue(), child ) )
         {
           return entry.getKey();
         }
       }
       return -1;
    }

    public Object getFirstChildData(int currentDataIndex)
    {
       try
       {
         Object child = _displayList.get( currentDataIndex );

         if ( !(child instanceof TreeNode) )
         {
           return null;
         }
         TreeNode childNode = (TreeNode) child;
         if ( childNode.isLeaf() )
         {
           return null;
         }
         if ( !childNode.isExpanded() )
         {
           // A collapsed node is expanded first so the recompute below creates its child instance.
           childNode.toggle();
         }
         recomputeHierarchy();
         // Returns the nested child instance for that row, not the row's data. Any exception, such
         // as an index outside the display list, gives null.
         return _childData.get( currentDataIndex);
       }
       catch (Exception e)
       {
         return null;
       }
    }
}
