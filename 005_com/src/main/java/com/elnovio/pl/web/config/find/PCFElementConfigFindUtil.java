/*
 * Static tree searches over configuration elements, where a criteria object's isMatch decides each
 * hit. The walks go up through getParent, across siblings by the parent's child index, and down
 * through the children. findBefore and findAfter combine these walks into a backward or forward
 * scan in pre-order document order. No state is kept between calls, and every Class or id overload
 * wraps its argument in a criteria object and calls the criteria form. A miss gives null, an empty
 * list, or -1 for the index search.
 */
package com.elnovio.pl.web.config.find;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nullable;

@SuppressWarnings({"GosuDiagnosticsInspection", "unchecked", "ForLoopReplaceableByForEach"})
public class PCFElementConfigFindUtil
{
  // Criterion whose isMatch returns true for any argument, so a search using it returns the first
  // element it visits: findChild gives child 0 and findChildren gives every child.
  public static PCFElementConfigFindCriteria MATCH_ALL_CRITERION =
      new PCFElementConfigFindCriteria()
      {
        public boolean isMatch( PCFElementConfig pcfElement )
        {
          return true;
        }
      };

  // Search up the ancestor chain, stopping at the first match
  public static PCFElementConfig findAncestor( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    // The walk starts at the parent, so the element itself is never tested; for a root the loop
    // body never runs and the result is null.
    for ( PCFElementConfig ancestor = element.getParent(); ancestor != null; ancestor = ancestor.getParent() )
    {
      if ( criteria.isMatch( ancestor ) )
      {
        return ancestor;
      }
    }
    return null;
  }

  // Search up the ancestor chain (including the specified element), stopping at the first match
  public static PCFElementConfig findAncestorInclusive( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    // Same as findAncestor except that the walk begins at element, so a matching element returns
    // itself.
    for ( PCFElementConfig ancestor = element; ancestor != null; ancestor = ancestor.getParent() )
    {
      if ( criteria.isMatch( ancestor ) )
      {
        return ancestor;
      }
    }
    return null;
  }

  // Return the first direct child that matches
  public static PCFElementConfig findChild( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    // Children are scanned in index order, so the first hit wins even when later children also
    // match.
    for ( int i = 0; i < element.getNumChildren(); i++ )
    {
      PCFElementConfig child = element.getChild( i );
      if ( criteria.isMatch( child ) )
      {
        return child;
      }
    }
    return null;
  }

  // Return all children that match
  public static List findChildren( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    // A new list is built on each call and filled in child order; a childless element gives an
    // empty list, never null.
    List children = new ArrayList();
    for ( int i = 0; i < element.getNumChildren(); i++ )
    {
      PCFElementConfig child = element.getChild( i );
      if ( criteria.isMatch( child ) )
      {
        children.add( child );
      }
    }
    return children;
  }

  // Return index of first match, or -1
  public static int findChildIndex( PCFElementConfig element, final PCFElementConfigFindCriteria criteria )
  {
    // Guava's Iterables.indexOf returns the position of the first child the predicate accepts, or
    // -1 when none does; the anonymous Predicate only adapts criteria to Guava's interface.
    return Iterables.indexOf( element.getChildren(), new Predicate<PCFElementConfig>()
    {
      public boolean apply( @Nullable PCFElementConfig input )
      {
        return criteria.isMatch( input );
      }
    } );
  }

  // This shorthand never enters sections reached through panel references.
  public static PCFElementConfig findDescendent( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    return findDescendent( element, criteria, false );
  }

  // Search descendant chain from node-to-leaf, stopping at the first match
  public static PCFElementConfig findDescendent( PCFElementConfig element, PCFElementConfigFindCriteria criteria, boolean includeReferencedSections /*also search sections referenced by PanelRefs*/ )
  {
    // Depth-first pre-order: each child is tested before its own subtree, and a whole subtree is
    // finished before the next child, so for children A(A1) and B the order is A, A1, B.
    for ( PCFElementConfig child : element.getChildren( true ) )
    {
      if ( criteria.isMatch( child ) )
      {
        return child;
      }

      PCFElementConfig found = findDescendent( child, criteria, includeReferencedSections );
      if ( found != null )
      {
        return found;
      }
    }

    // Referenced sections are searched only after every ordinary descendant has missed, and only
    // when the flag is set and this element is a panel reference whose constructor expression and
    // section config are both non-null.
    if ( includeReferencedSections && element instanceof PanelRefWidgetConfig )
    {
      PanelRefWidgetConfig ref = (PanelRefWidgetConfig) element;
      PCFSharedSectionConstructorExpression refExpr;
      SectionWidgetConfig sectionConfig;
      if ( (refExpr = ref.getPcfConstructor()) != null
           && (sectionConfig = refExpr.getSectionConfig()) != null )
      {
        // The flag is passed on, so references nested inside the referenced section are followed
        // as well.
        PCFElementConfig found = findDescendent( sectionConfig, criteria, includeReferencedSections );
        if ( found != null )
        {
          return found;
        }
        // After the section config itself, each config returned for all modes is searched in list
        // order; a null list skips this step.
        List<PCFElementConfig> allModes = sectionConfig.getModalBaseConfig().getConfigsForAllModes();
        if ( allModes != null )
        {
          for ( PCFElementConfig modalConfig : allModes )
          {
            found = findDescendent( modalConfig, criteria, includeReferencedSections );
            if ( found != null )
            {
              return found;
            }
          }
        }
      }
    }

    return null;
  }

  // Return all descendants that match
  public static List findDescendents( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    List result = new ArrayList();
    // True keeps descending into matched nodes, so a match and any matching descendants of it are
    // all collected.
    findDescendents( element, criteria, result, true );
    return result;
  }

  // Return all descendants that match but don't find any nested within found nodes
  public static List findNonNestedDescendents( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    List result = new ArrayList();
    // False stops at each match: if A matches and its child A1 also matches, only A is returned,
    // but the siblings of A are still searched.
    findDescendents( element, criteria, result, false );
    return result;
  }

  // Search left and right, stopping at the first match
  public static PCFElementConfig findSibling( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    PCFElementConfig parent = element.getParent();
    if ( parent == null )
    {
      // The element itself is the root
      return null;
    }

    // Search to the right and left of the element
    int index = parent.indexOfChild( element );
    int numParentChildren = parent.getNumChildren();
    // Each pass widens the distance by one and tests the left neighbour before the right one, so
    // for index 2 of 5 children the order is 1, 3, 0, 4; the loop ends only when both sides are
    // out of range.
    for ( int rightIndex = index + 1, leftIndex = index - 1; leftIndex >= 0 || rightIndex < numParentChildren; leftIndex--, rightIndex++ )
    {
      if ( leftIndex >= 0 && criteria.isMatch( parent.getChild( leftIndex ) ) )
      {
        return parent.getChild( leftIndex );
      }

      if ( rightIndex < numParentChildren && criteria.isMatch( parent.getChild( rightIndex ) ) )
      {
        return parent.getChild( rightIndex );
      }
    }

    // Nope, nothing to the left or right of the element
    return null;
  }

  // Search to the left and stop at the first match
  public static PCFElementConfig findLeftSibling( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    PCFElementConfig parent = element.getParent();
    if ( parent == null ) // element is the root
    {
      return null;
    }

    // Search to the left of the element
    for ( int i = parent.indexOfChild( element ) - 1; i >= 0; i-- )
    {
      // The scan walks from the nearest left neighbour out to index 0, so the closest match wins.
      PCFElementConfig leftSibling = parent.getChild( i );
      if ( criteria.isMatch( leftSibling ) )
      {
        return leftSibling;
      }
    }

    // Nope, nothing to the left of the element
    return null;
  }

  // Search to the right and stop at the first match
  public static PCFElementConfig findRightSibling( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    PCFElementConfig parent = element.getParent();
    if ( parent == null ) // element is the root
    {
      return null;
    }

    // Search to the right of the element
    int numParentChildren = parent.getNumChildren();
    // The scan starts just right of the element and moves outward, so the closest match on the
    // right wins.
    for ( int i = parent.indexOfChild( element ) + 1; i < numParentChildren; i++ )
    {
      PCFElementConfig rightSibling = parent.getChild( i );
      if ( criteria.isMatch( rightSibling ) )
      {
        return rightSibling;
      }
    }

    // Nope, nothing to the right of the element
    return null;
  }

  // Returns the first descendant before the element, otherwise the statically first ancestor before the element
  public static PCFElementConfig findBefore( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    // The result is the nearest match that a pre-order walk visits before element; ancestors count
    // as before, because pre-order visits a parent ahead of its children.
    PCFElementConfig parent = element.getParent();
    if ( parent == null ) // element is the root
    {
      return null;
    }

    // Search to the left of the element first including nested descendants (reverse order)
    for ( int i = parent.indexOfChild( element ) - 1; i >= 0; i-- )
    {
      // Within each left sibling, its subtree is searched in reverse before the sibling itself,
      // since pre-order puts a node ahead of its descendants; for a left sibling A(A1, A2), A2's
      // subtree comes first, then A1's, then A.
      PCFElementConfig leftSibling = parent.getChild( i );

      // Search nested descendants of left sibling
      PCFElementConfig descendentOfLeftSibling = findDescendentReverseOrder( leftSibling, criteria );
      if ( descendentOfLeftSibling != null )
      {
        return descendentOfLeftSibling;
      }

      if ( criteria.isMatch( leftSibling ) )
      {
        return leftSibling;
      }
    }

    // Nope, nothing to the left of the element. See if the parent is a match
    if ( criteria.isMatch( parent ) )
    {
      // The parent is tested only after all left siblings and their subtrees; the recursion then
      // repeats the whole scan one level up, and reaching the root gives null.
      return parent;
    }

    // Now search the ancestral chain
    return findBefore( parent, criteria );
  }

  /**
   * Returns the first descendant after the element
   */
  public static PCFElementConfig findAfter( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    // First look at the nested descendants of the element
    PCFElementConfig descendent = findDescendent( element, criteria );
    // Forward counterpart of findBefore: descendants come first in pre-order, then
    // findAfterRecursive covers what follows at each ancestor level; the two-argument
    // findDescendent used here does not enter referenced sections.
    if ( descendent != null )
    {
      return descendent; // Found an match within the nested descendants
    }

    // Recurse up the ancestral chain looking for matches to the right
    return findAfterRecursive( element, criteria );
  }

  // Climbs from descendant through getParent and compares by identity, giving false once the chain
  // reaches null; an element counts as its own ancestor, and two nulls give true.
  public static boolean isSameAsOrAncestorOf( PCFElementConfig ancestor, PCFElementConfig descendant )
  {
    if ( ancestor == descendant )
    {
      return true;
    }
    else if ( ancestor == null || descendant == null )
    {
      return false;
    }

    return isSameAsOrAncestorOf( ancestor, descendant.getParent() );
  }

  ///////////////////////////////////////////////////////////////////////////////////
  //

  private static PCFElementConfig findAfterRecursive( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    // Each right sibling is tested before its subtree, as pre-order requires. After the last right
    // sibling the scan moves to the parent's right siblings and never retests the parent, which
    // comes before element.
    PCFElementConfig parent = element.getParent();
    if ( parent == null ) // element is the root
    {
      return null;
    }

    // Search to the right of the element first
    int numParentChildren = parent.getNumChildren();
    for ( int i = parent.indexOfChild( element ) + 1; i < numParentChildren; i++ )
    {
      PCFElementConfig rightSibling = parent.getChild( i );
      if ( criteria.isMatch( rightSibling ) )
      {
        return rightSibling;
      }

      // Now look under right sibling, including nested descendants
      PCFElementConfig descendentOfRightSibling = findDescendent( rightSibling, criteria );
      if ( descendentOfRightSibling != null )
      {
        return descendentOfRightSibling;
      }
    }

    // Recurse to the parent
    return findAfterRecursive( parent, criteria );
  }

  // Pre-order collector that appends to the caller's list. allowNested decides whether a matched
  // child's subtree is searched as well; unmatched children are always descended into.
  private static void findDescendents( PCFElementConfig element, PCFElementConfigFindCriteria criteria, List result, boolean allowNested )
  {
    for ( int i = 0; i < element.getNumChildren(); i++ )
    {
      PCFElementConfig child = element.getChild( i );
      if ( criteria.isMatch( child ) )
      {
        result.add( child );
        if ( allowNested )
        {
          findDescendents( child, criteria, result, allowNested );
        }
      }
      else
      {
        findDescendents( child, criteria, result, allowNested );
      }
    }

    // An iterator config also holds an entry config; its children are searched after the ordinary
    // children, but the entry config itself is never tested against criteria.
    if ( element instanceof IteratorWidgetConfig )
    {
      findDescendents( ((IteratorWidgetConfig) element).getEntryConfig(), criteria, result, allowNested );
    }
  }

  // Reverse pre-order over element's subtree, not counting element: children are taken last to
  // first, and each child's subtree is searched before the child, so the first hit is the match
  // latest in document order.
  private static PCFElementConfig findDescendentReverseOrder( PCFElementConfig element, PCFElementConfigFindCriteria criteria )
  {
    for ( ListIterator it = element.iterateChildren( element.getNumChildren() ); it.hasPrevious(); )
    {
      PCFElementConfig child = (PCFElementConfig) it.previous();

      // Search under child first
      PCFElementConfig found = findDescendentReverseOrder( child, criteria );
      if ( found != null )
      {
        return found;
      }

      if ( criteria.isMatch( child ) )
      {
        return child;
      }
    }
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Convenience overloads

  public static <T> T findAncestor( PCFElementConfig element, Class<T> ofClass )
  {
    // The by-class criterion accepts only instances of ofClass or its subclasses, so a non-null
    // result fits T; the cast is unchecked, and a miss stays null.
    return (T) findAncestor( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static PCFElementConfig findAncestorInclusive( PCFElementConfig element, Class ofClass )
  {
    return findAncestorInclusive( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static <T> T findDescendent( PCFElementConfig element, Class<T> ofClass )
  {
    return (T) findDescendent( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static <T> List<T> findDescendents( PCFElementConfig element, Class<T> ofClass )
  {
    return findDescendents( element, new PCFElementConfigByClassCriteria( ofClass ) );
  }

  public static <T> T findChild( PCFElementConfig element, Class<T> ofClass )
  {
    return (T) findChild( element, new PCFElementConfigByClassCriteria( ofClass ) );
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

  public static PCFElementConfig findAncestor( PCFElementConfig element, String id )
  {
    // Each id overload wraps the id in PCFElementConfigByIdCriteria and calls the criteria method
    // of the same name, so traversal order and miss results are the same as for that method.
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
