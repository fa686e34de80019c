/*
 * Provides static searches over a tree of PCF element configs, each steered by a criteria callback
 * that says which node is wanted. Searches run up through parents, across a parent's children,
 * down through subtrees, or forwards and backwards in document order. Single-result searches
 * return the first match in their visiting order, or null (-1 for an index). List searches return
 * every match in order, and an empty list when nothing matches. The Class and String overloads
 * only wrap their argument in a by-class or by-id criterion and delegate to the callback version.
 */
package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Wrappers for the PCFElementConfigFindCriteria API
 */
public class PCFElementConfigFindUtil
{
  /**
   * Accepts every node, so with findDescendents it gathers the whole subtree below a node in
   * pre-order, iterator entry subtrees included.
   */
  public static PCFElementConfigFindCriteria MATCH_ALL_CRITERION = new PCFElementConfigFindCriteria()
  {
    public boolean isMatch( PCFElementConfig pcfElement )
    {
      return true;
    }
  };

  /**
   * Starts from the parent, so the element itself is never returned; the walk ends when getParent
   * yields null.
   */
  public static PCFElementConfig findAncestor( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    for( PCFElementConfig ancestor = element.getParent(); ancestor != null; ancestor = ancestor.getParent() )
    {
      if( callback.isMatch( ancestor ) )
        return ancestor;
    }

    return null;
  }

  /**
   * Same upward walk, but the element itself is tested first.
   */
  public static PCFElementConfig findAncestorInclusive( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    for( PCFElementConfig ancestor = element; ancestor != null; ancestor = ancestor.getParent() )
    {
      if( callback.isMatch( ancestor ) )
        return ancestor;
    }

    return null;
  }

  /**
   * Only direct children are tested, in index order; a childless element yields null.
   */
  public static PCFElementConfig findChild( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    for( int i = 0; i < element.getNumChildren(); i++ )
    {
      PCFElementConfig child = element.getChild( i );
      if( callback.isMatch( child ) )
        return child;
    }

    return null;
  }

  /**
   * Raw list in child index order.
   */
  public static List findChildren( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    List children = new ArrayList();

    for( int i = 0; i < element.getNumChildren(); i++ )
    {
      PCFElementConfig child = element.getChild( i );
      if( callback.isMatch( child ) )
        children.add( child );
    }

    return children;
  }

  /**
   * After next(), previousIndex is the index of the node just returned, so a match on the first
   * child gives 0.
   */
  public static int findChildIndex( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    ListIterator it = element.iterateChildren();

    while( it.hasNext() )
    {
      PCFElementConfig child = (PCFElementConfig)it.next();
      if( callback.isMatch( child ) )
        return it.previousIndex();
    }

    return -1;
  }
  
  /**
   * Depth-first pre-order: each child is tested before its subtree, and that subtree is searched
   * fully before the next child. Custom child configs are reached only after all ordinary
   * children, with null entries skipped.
   */
  public static PCFElementConfig findDescendent( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    for( int i = 0; i < element.getNumChildren(); i++ )
    {
      PCFElementConfig child = element.getChild( i );
      if( callback.isMatch( child ) )
        return child;

      PCFElementConfig found = findDescendent( child, callback );
      if( found != null )
        return found;
    }

    if( element instanceof ProvidesCustomConfigs )
    {
      for( PCFElementConfig child : ((ProvidesCustomConfigs)element).getCustomChildConfigs() )
      {
        if( child != null )
        {
          if( callback.isMatch( child ) )
            return child;
          else
          {
            PCFElementConfig found = findDescendent( child, callback );
            if( found != null )
              return found;
          }
        }
      }
    }

    return null;
  }

  /**
   * Matches are also searched inside, so a match nested in another match is returned too.
   */
  public static List findDescendents( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    List result = new ArrayList();
    findDescendents( element, callback, result, true );
    return result;
  }

  /**
   * Once a child matches its subtree is skipped, though non-matching children are still searched
   * beneath.
   */
  public static List findNonNestedDescendents( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    List result = new ArrayList();
    findDescendents( element, callback, result, false );
    return result;
  }

  /**
   * Fans out from the element, nearest first and left before right: at index 2 of 5 the order is
   * 1, 3, 0, 4. Only siblings are tested, never their descendants.
   */
  public static PCFElementConfig findSibling( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    PCFElementConfig parent = element.getParent();
    if( parent == null )
      return null;

    int index = parent.indexOfChild( element );
    int numParentChildren = parent.getNumChildren();

    int leftIndex = index-1;
    int rightIndex = index+1;
    // Keeps going while either side is still in range, so an uneven split still covers every
    // sibling.
    while( (leftIndex >= 0) || (rightIndex < numParentChildren) )
    {
      if( leftIndex >= 0 )
      {
        if( callback.isMatch( parent.getChild( leftIndex ) ) )
          return parent.getChild( leftIndex );
      }

      if( rightIndex < numParentChildren )
      {
        if( callback.isMatch( parent.getChild( rightIndex ) ) )
          return parent.getChild( rightIndex );
      }

      leftIndex--;
      rightIndex++;
    }

    return null;
  }

  /**
   * Scans leftwards, nearest sibling first.
   */
  public static PCFElementConfig findLeftSibling( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    PCFElementConfig parent = element.getParent();
    if( parent == null )
      return null;

    int index = parent.indexOfChild( element );
    int leftIndex = index-1;
    while( leftIndex >= 0 )
    {
      PCFElementConfig leftSibling = parent.getChild( leftIndex );
      if( callback.isMatch( leftSibling ) )
        return leftSibling;

      leftIndex--;
    }

    return null;
  }

  /**
   * Scans rightwards, nearest sibling first.
   */
  public static PCFElementConfig findRightSibling( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    PCFElementConfig parent = element.getParent();
    if( parent == null )
      return null;

    int numParentChildren = parent.getNumChildren();
    int index = parent.indexOfChild( element );
    int rightIndex = index+1;
    while( rightIndex < numParentChildren )
    {
      PCFElementConfig rightSibling = parent.getChild( rightIndex );
      if( callback.isMatch( rightSibling ) )
        return rightSibling;

      rightIndex++;
    }

    return null;
  }

  /**
   * Walks in reverse document order: each earlier sibling, nearest first, has its subtree searched
   * last-node-first before the sibling itself is tested. The element's own subtree is not
   * searched, and reaching the root without a match gives null.
   */
  public static PCFElementConfig findBefore( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    PCFElementConfig parent = element.getParent();
    if( parent == null )
      return null;

    int index = parent.indexOfChild( element );
    int leftIndex = index-1;

    while( leftIndex >= 0 )
    {
      PCFElementConfig leftSibling = parent.getChild( leftIndex );

      PCFElementConfig descendentOfLeftSibling = findDescendentReverseOrder( leftSibling, callback );
      if( descendentOfLeftSibling != null )
        return descendentOfLeftSibling;

      if( callback.isMatch( leftSibling ) )
        return leftSibling;

      leftIndex--;
    }

    // The parent comes before its children in document order, so it is tested only after all of
    // its earlier children.
    if( callback.isMatch( parent ) )
      return parent;

    return findBefore( parent, callback );
  }

  /**
   * Walks in forward document order: the element's own subtree first, then the nodes that follow
   * it.
   */
  public static PCFElementConfig findAfter( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    PCFElementConfig descendent = findDescendent( element, callback );
    if( descendent != null )
      return descendent;

    return findAfterRecursive( element, callback );
  }

  /**
   * Climbs from descendant through its parents, so an element counts as its own ancestor; a null
   * ancestor with a non-null descendant gives false.
   */
  public static boolean isSameAsOrAncestorOf( PCFElementConfig ancestor, PCFElementConfig descendant )
  {
    if( ancestor == descendant )
      return true;

    return (ancestor != null && descendant != null) &&
      isSameAsOrAncestorOf( ancestor, descendant.getParent() );
  }

  ///////////////////////////////////
  // Helper Methods

  private static PCFElementConfig findAfterRecursive( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    // Each later sibling is tested before its subtree is searched, then the climb moves to the
    // parent's later siblings. The parent itself is never tested because it precedes the element.
    PCFElementConfig parent = element.getParent();
    if( parent == null )
      return null;

    int numParentChildren = parent.getNumChildren();
    int index = parent.indexOfChild( element );
    int rightIndex = index+1;
    while( rightIndex < numParentChildren )
    {
      PCFElementConfig rightSibling = parent.getChild( rightIndex );
      if( callback.isMatch( rightSibling ) )
        return rightSibling;
      else
      {
        PCFElementConfig descendentOfRightSibling = findDescendent( rightSibling, callback );
        if( descendentOfRightSibling != null )
          return descendentOfRightSibling;
      }

      rightIndex++;
    }

    return findAfterRecursive( parent, callback );
  }

  /**
   * Non-matching children are always searched into; allowNested decides only whether a matched
   * child's subtree is searched too.
   */
  private static void findDescendents( PCFElementConfig element,
                                       PCFElementConfigFindCriteria callback,
                                       List result,
                                       boolean allowNested )
  {
    for( int i = 0; i < element.getNumChildren(); i++ )
    {
      PCFElementConfig child = element.getChild( i );

      if( callback.isMatch( child ) )
      {        
        result.add( child );

        if( allowNested )
          findDescendents( child, callback, result, allowNested );
      }
      else
      {
        findDescendents( child, callback, result, allowNested );
      }
    }

    // The iterator's entry config is searched after the ordinary children; only its descendants
    // are tested, not the entry config node itself.
    if( element instanceof IteratorWidgetConfig )
    {
      IteratorWidgetConfig iteratorConfig = (IteratorWidgetConfig)element;
      findDescendents( iteratorConfig.getEntryConfig(), callback, result, allowNested );
    }
  }

  /**
   * Mirrors pre-order backwards: the cursor starts past the last child, and each child's subtree
   * is searched before the child itself. Custom child configs are not visited here.
   */
  private static PCFElementConfig findDescendentReverseOrder( PCFElementConfig element, PCFElementConfigFindCriteria callback )
  {
    ListIterator it = element.iterateChildren( element.getNumChildren() );

    while( it.hasPrevious() )
    {
      PCFElementConfig child = (PCFElementConfig)it.previous();

      PCFElementConfig found = findDescendentReverseOrder( child, callback );
      if( found != null )
        return found;

      if( callback.isMatch( child ) )
        return child;
    }

    return null;
  }

  ///////////////////////////////////
  // Generic wrappers

  public static <T> T findAncestor( PCFElementConfig element, Class<T> ofClass )
  {
    // Builds a new criterion on each call; the cast to T is unchecked.
    return ( T )findAncestor( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static PCFElementConfig findAncestorInclusive( PCFElementConfig element, Class ofClass )
  {
    return findAncestorInclusive( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static <T> T findDescendent( PCFElementConfig element, Class<T> ofClass )
  {
    return ( T )findDescendent( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static <T> List<T> findDescendents( PCFElementConfig element, Class<T> ofClass )
  {
    // The raw list from the callback version is returned as List<T> without checking its elements.
    return findDescendents( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static <T> T findChild( PCFElementConfig element, Class<T> ofClass )
  {
    return ( T )findChild( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static <T> List<T> findChildren( PCFElementConfig element, Class<T> ofClass )
  {
    return findChildren( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static int findChildIndex( PCFElementConfig element, Class ofClass )
  {
    return findChildIndex( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static PCFElementConfig findSibling( PCFElementConfig element, Class ofClass )
  {
    return findSibling( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static PCFElementConfig findLeftSibling( PCFElementConfig element, Class ofClass )
  {
    return findLeftSibling( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static PCFElementConfig findRightSibling( PCFElementConfig element, Class ofClass )
  {
    return findRightSibling( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static PCFElementConfig findBefore( PCFElementConfig element, Class ofClass )
  {
    return findBefore( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static PCFElementConfig findAfter( PCFElementConfig element, Class ofClass )
  {
    return findAfter( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  ///////////////////////////////////
  // Wrappers using ID

  public static PCFElementConfig findAncestor( PCFElementConfig element, String id )
  {
    // Each id wrapper builds a new criterion per call and keeps the traversal order of the method
    // it delegates to.
    return findAncestor( element, new PCFElementConfigByIdCriteria( id ) );
  }

  public static PCFElementConfig findAncestorInclusive( PCFElementConfig element, String id )
  {
    return findAncestorInclusive( element, new PCFElementConfigByIdCriteria( id ) );
  }

  public static PCFElementConfig findDescendent( PCFElementConfig element, String id )
  {
    return findDescendent( element, new PCFElementConfigByIdCriteria( id ) );
  }

  public static List findDescendents( PCFElementConfig element, String id )
  {
    return findDescendents( element, new PCFElementConfigByIdCriteria( id ) );
  }

  public static PCFElementConfig findChild( PCFElementConfig element, String id )
  {
    return findChild( element, new PCFElementConfigByIdCriteria( id ) );
  }

  public static int findChildIndex( PCFElementConfig element, String id )
  {
    return findChildIndex( element, new PCFElementConfigByIdCriteria( id ) );
  }

  public static PCFElementConfig findSibling( PCFElementConfig element, String id )
  {
    return findSibling( element, new PCFElementConfigByIdCriteria( id ) );
  }

  public static PCFElementConfig findLeftSibling( PCFElementConfig element, String id )
  {
    return findLeftSibling( element, new PCFElementConfigByIdCriteria( id ) );
  }

  public static PCFElementConfig findRightSibling( PCFElementConfig element, String id )
  {
    return findRightSibling( element, new PCFElementConfigByIdCriteria( id ) );
  }

  public static PCFElementConfig findBefore( PCFElementConfig element, String id )
  {
    return findBefore( element, new PCFElementConfigByIdCriteria( id ) );
  }

  public static PCFElementConfig findAfter( PCFElementConfig element, String id )
  {
    return findAfter( element, new PCFElementConfigByIdCriteria( id ) );
  }
}
