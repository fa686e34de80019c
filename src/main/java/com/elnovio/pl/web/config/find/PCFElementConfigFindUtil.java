/*
 * Searches a tree of PCFElementConfig nodes for the first or all nodes that satisfy a
 * PCFElementConfigFindCriteria, moving through getParent, getChild, getNumChildren and the
 * getChildren methods. Ancestor searches climb the parent chain, child and sibling searches scan
 * one parent's children, and descendant searches go depth first with each node tested before its
 * own children. findBefore and findAfter walk the whole tree backward or forward in that
 * depth-first order. The overloads at the end wrap a Class or an id string in a criteria object
 * and delegate. Single-result methods return null when nothing matches, list methods return an
 * empty list, and findChildIndex returns -1.
 */
package com.elnovio.pl.web.config.find;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nullable;

public class PCFElementConfigFindUtil {
  /**
   * The element itself is never tested; the search begins at its parent and returns the nearest
   * matching ancestor.
   */
  public static PCFElementConfig findAncestor( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    PCFElementConfig ancestor = element.getParent();
    while( ancestor != null ) {
      if( criteria.isMatch( ancestor ) ) {
        return ancestor;
      }
      ancestor = ancestor.getParent();
    }
    return null;
  }

  /**
   * Same as findAncestor, except the element itself is tested first, so a matching element returns
   * itself.
   */
  public static PCFElementConfig findAncestorInclusive( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    PCFElementConfig ancestor = element;
    while( ancestor != null ) {
      if( criteria.isMatch( ancestor ) ) {
        return ancestor;
      }
      ancestor = ancestor.getParent();
    }
    return null;
  }

  /**
   * Only direct children are tested, in index order, and the first match wins.
   */
  public static PCFElementConfig findChild( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    for( int i = 0; i < element.getNumChildren(); i++ ) {
      PCFElementConfig child = element.getChild( i );
      if ( criteria.isMatch( child ) ) {
        return child;
      }
    }
    return null;
  }

  /**
   * Collects every matching direct child, in index order, into a raw List that is empty when none
   * match.
   */
  public static List findChildren( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    List children = new ArrayList();
    for( int i = 0; i < element.getNumChildren(); i++ ) {
      PCFElementConfig child = element.getChild( i );
      if ( criteria.isMatch( child ) ) {
        children.add( child );
      }
    }
    return children;
  }

  /**
   * Iterables.indexOf gives the position of the first child in getChildren() that matches, or -1.
   */
  public static int findChildIndex( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    return Iterables.indexOf( element.getChildren(), new Predicate<PCFElementConfig>(){
      public boolean apply( @Nullable PCFElementConfig input ) {
        return criteria.isMatch( input );
      }
    } );
  }

  public static PCFElementConfig findDescendent( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    return findDescendent( element, criteria, false );
  }

  /**
   * Depth-first search in which each child is tested before its subtree, and a whole subtree is
   * searched before the next child. The flag is passed down the recursion, so references nested
   * inside referenced sections are followed as well.
   */
  public static PCFElementConfig findDescendent( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria, boolean followReferencedSections ) {
    for( PCFElementConfig child : element.getChildren( true ) ) {
      if( criteria.isMatch( child ) ) {
        return child;
      } else {
        PCFElementConfig found = findDescendent( child, criteria, followReferencedSections );
        if( found != null ) {
          return found;
        }
      }
    }
    // Only reached when no regular descendant matched. The referenced section config itself is
    // never tested, because findDescendent tests children only. Its descendants are searched
    // first, then those of each modal config in the order getConfigsForAllModes returns them.
    if (followReferencedSections && element instanceof AbstractRefWidgetConfig) {
      AbstractRefWidgetConfig ref = (AbstractRefWidgetConfig) element;
      PCFSharedSectionConstructorExpression refExpr;
      if ((refExpr = ref.getPcfConstructor()) != null) {
        SectionWidgetConfig sectionConfig;
        if ((sectionConfig = refExpr.getSectionConfig()) != null) {
          PCFElementConfig found = findDescendent(sectionConfig, criteria, followReferencedSections);
          if (found != null) {
            return found;
          }

          List<PCFElementConfig> allModes = sectionConfig.getModalBaseConfig().getConfigsForAllModes();
          if (allModes != null) {
            for (PCFElementConfig modalConfig : allModes) {
              found = findDescendent(modalConfig, criteria, followReferencedSections);
              if (found != null) {
                return found;
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Every match is kept, including matches nested inside other matches, in depth-first order.
   */
  public static List findDescendents( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    List result = new ArrayList();
    findDescendents( element, criteria, result, true );
    return result;
  }

  /**
   * A matching child is added but its subtree is skipped, so only the outermost match along each
   * path is returned. Non-matching children are still searched.
   */
  public static List findNonNestedDescendents( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    List result = new ArrayList();
    findDescendents( element, criteria, result, false );
    return result;
  }

  /**
   * Searches outward from the element, closest first, testing the left sibling before the right at
   * each distance. For an element at index 2 of 5 children, the order is 1, 3, 0, 4. The loop runs
   * until both sides are exhausted.
   */
  public static PCFElementConfig findSibling( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    PCFElementConfig parent = element.getParent();
    if( parent == null ) {
      return null;
    }
    int index = parent.indexOfChild( element );
    int numParentChildren = parent.getNumChildren();
    int leftIndex = index - 1;
    int rightIndex = index + 1;
    while (leftIndex >= 0 || rightIndex < numParentChildren) {
      if (leftIndex >= 0 && criteria.isMatch(parent.getChild(leftIndex))) {
        return parent.getChild(leftIndex);
      } else if (rightIndex < numParentChildren && criteria.isMatch(parent.getChild(rightIndex))) {
        return parent.getChild(rightIndex);
      }
      leftIndex -= 1;
      rightIndex += 1;
    }
    return null;
  }

  /**
   * Scans from the nearest left sibling toward index 0; descendants are not searched.
   */
  public static PCFElementConfig findLeftSibling( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    PCFElementConfig parent = element.getParent();
    if( parent == null ) {
      return null;
    }
    for( int i = parent.indexOfChild( element ) - 1; i >= 0; i-- ) {
      PCFElementConfig leftSibling = parent.getChild( i );
      if( criteria.isMatch( leftSibling ) ) {
        return leftSibling;
      }
    }
    return null;
  }

  /**
   * Scans from the nearest right sibling to the last child; descendants are not searched.
   */
  public static PCFElementConfig findRightSibling( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    PCFElementConfig parent = element.getParent();
    if( parent == null ) {
      return null;
    }
    int numParentChildren = parent.getNumChildren();
    for( int i = parent.indexOfChild( element ) + 1; i < numParentChildren; i++ ) {
      PCFElementConfig rightSibling = parent.getChild( i );
      if( criteria.isMatch( rightSibling ) ) {
        return rightSibling;
      }
    }
    return null;
  }

  /**
   * Finds the nearest match that comes before the element in depth-first order. For each left
   * sibling, nearest first, its subtree is searched backward before the sibling itself is tested.
   * The parent is tested next, and the search then repeats from the parent, returning null above
   * the root.
   */
  public static PCFElementConfig findBefore( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    PCFElementConfig parent = element.getParent();
    if( parent == null ) {
      return null;
    }
    for( int i = parent.indexOfChild( element ) - 1; i >= 0; i-- ) {
      PCFElementConfig leftSibling = parent.getChild( i );
      PCFElementConfig descendentOfLeftSibling = findDescendentReverseOrder( leftSibling, criteria );
      if( descendentOfLeftSibling != null ) {
        return descendentOfLeftSibling;
      }
      if( criteria.isMatch( leftSibling ) ) {
        return leftSibling;
      }
    }
    if( criteria.isMatch( parent ) ) {
      return parent;
    }
    return findBefore( parent, criteria );
  }

  /**
   * Finds the nearest match after the element in depth-first order: first its own descendants,
   * then findAfterRecursive moves through right siblings and upward. Referenced sections are not
   * followed.
   */
  public static PCFElementConfig findAfter( final PCFElementConfig element, final PCFElementConfigFindCriteria criteria ) {
    PCFElementConfig descendent = findDescendent( element, criteria );
    return descendent != null ? descendent : findAfterRecursive( element, criteria );
  }

  /**
   * Compares by identity while walking up the descendant's parents. Two nulls count as the same,
   * and a null on only one side gives false.
   */
  public static boolean isSameAsOrAncestorOf( final PCFElementConfig ancestor,
                                        final PCFElementConfig descendant ) {
    if( ancestor == descendant ) {
      return true;
    }
    if(ancestor == null || descendant == null) {
      return false;
    }
    return isSameAsOrAncestorOf( ancestor, descendant.getParent() );
  }


  //=============================== Helper Methods ===================================

  private static PCFElementConfig findAfterRecursive( PCFElementConfig element, PCFElementConfigFindCriteria criteria ) {
    // Each right sibling is tested before its own descendants, matching depth-first order. When
    // climbing, the parent itself is not tested, since it comes before the element in that order;
    // only the parent's later siblings are searched.
    PCFElementConfig parent = element.getParent();
    if( parent == null ) {
      return null;
    }
    int numParentChildren = parent.getNumChildren();
    for( int i = parent.indexOfChild( element ) + 1; i < numParentChildren; i++ ) {
      PCFElementConfig rightSibling = parent.getChild( i );
      if( criteria.isMatch( rightSibling ) ) {
        return rightSibling;
      } else {
        PCFElementConfig descendentOfRightSibling = findDescendent( rightSibling, criteria );
        if( descendentOfRightSibling != null ) {
          return descendentOfRightSibling;
        }
      }
    }
    return findAfterRecursive( parent, criteria );
  }

  private static void findDescendents( PCFElementConfig element, PCFElementConfigFindCriteria criteria, List result, boolean allowNested ) {
    for( int i = 0; i < element.getNumChildren(); i++ ) {
      PCFElementConfig child = element.getChild( i );
      if( criteria.isMatch( child ) ) {
        result.add( child );
        if( allowNested ) {
          findDescendents( child, criteria, result, allowNested );
        }
      } else {
        findDescendents( child, criteria, result, allowNested );
      }
    }
    // After the ordinary children, the children of an iterator's entry config are searched too,
    // with the same nesting rule. The entry config itself is not tested.
    if( element instanceof IteratorWidgetConfig ) {
      findDescendents( ((IteratorWidgetConfig)element).getEntryConfig(), criteria, result, allowNested );
    }
  }

  /**
   * Mirrors depth-first order: children are walked backward with previous(), starting from
   * position getNumChildren(). Each child's subtree is searched before the child itself, so the
   * last match in depth-first order is found first.
   */
  private static PCFElementConfig findDescendentReverseOrder( PCFElementConfig element, PCFElementConfigFindCriteria criteria ) {
    for( ListIterator it = element.iterateChildren( element.getNumChildren() ); it.hasPrevious(); ) {
      PCFElementConfig child = (PCFElementConfig)it.previous();
      PCFElementConfig found = findDescendentReverseOrder( child, criteria );
      if( found != null ) {
        return found;
      } else if( criteria.isMatch( child ) ) {
        return child;
      }
    }
    return null;
  }

  /**
   * Matches every element. With it, findLeftSibling returns the immediate left sibling and
   * findAfter returns the next node in depth-first order.
   */
  public static PCFElementConfigFindCriteria MATCH_ALL_CRITERION = new PCFElementConfigFindCriteria(){
    public boolean isMatch( PCFElementConfig pcfElement ) {
      return true;
    }
  };

  ////////////////////   Find Criteria:   class  ////////////////////

  @SuppressWarnings("unchecked")
  public static <T> T findAncestor( final PCFElementConfig ctx, final Class<T> clazz_ ) {
    // The result is cast to T without a runtime check, so a wrong type only surfaces as a
    // ClassCastException where the caller stores it. Whether the match is a T rests on
    // PCFElementConfigByClassCriteria.
    return (T) findAncestor( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  public static PCFElementConfig findAncestorInclusive( final PCFElementConfig ctx, final Class clazz_ ) {
    return findAncestorInclusive( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  public static <T> T findDescendent( final PCFElementConfig ctx, final Class<T> clazz_ ) {
    return (T) findDescendent( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  /**
   * The raw List from findDescendents is returned as List<T> unchecked. Its elements are whatever
   * the class criteria matched.
   */
  @SuppressWarnings("unchecked")
  public static <T> List<T> findDescendents( final PCFElementConfig ctx, final Class<T> clazz_ ) {
    return findDescendents( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  @SuppressWarnings("unchecked")
  public static <T> T findChild( final PCFElementConfig ctx, final Class<T> clazz_ ) {
    return (T)findChild( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  @SuppressWarnings("unchecked")
  public static <T> List<T> findChildren( final PCFElementConfig ctx, final Class<T> clazz_ ) {
    return findChildren( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  public static int findChildIndex(final PCFElementConfig ctx, final Class clazz_) {
    return findChildIndex(ctx, new PCFElementConfigByClassCriteria(clazz_));
  }

  public static PCFElementConfig findSibling( final PCFElementConfig ctx, final Class clazz_ ) {
    return findSibling( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  public static PCFElementConfig findLeftSibling( final PCFElementConfig ctx, final Class clazz_ ) {
    return findLeftSibling( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  public static PCFElementConfig findRightSibling( final PCFElementConfig ctx, final Class clazz_ ) {
    return findRightSibling( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  public static PCFElementConfig findBefore( final PCFElementConfig ctx, final Class clazz_ ) {
    return findBefore( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  public static PCFElementConfig findAfter( final PCFElementConfig ctx, final Class clazz_ ) {
    return findAfter( ctx, new PCFElementConfigByClassCriteria( clazz_ ) );
  }

  ////////////////////   Find Criteria:   id  ////////////////////

  public static PCFElementConfig findAncestor( final PCFElementConfig ctx, final String id_ ) {
    // The id overloads mirror the class overloads above, each wrapping the string in a
    // PCFElementConfigByIdCriteria and delegating to the criteria-based method of the same name.
    return findAncestor( ctx, new PCFElementConfigByIdCriteria( id_ ) );
  }

  public static PCFElementConfig findAncestorInclusive( final PCFElementConfig ctx, final String id_ ) {
    return findAncestorInclusive( ctx, new PCFElementConfigByIdCriteria( id_ ) );
  }

  public static PCFElementConfig findDescendent( final PCFElementConfig ctx, final String id_ ) {
    return findDescendent( ctx, new PCFElementConfigByIdCriteria( id_ ) );
  }

  @SuppressWarnings("unchecked")
  public static List findDescendents( final PCFElementConfig ctx, final String id_ ) {
    return findDescendents( ctx, new PCFElementConfigByIdCriteria( id_ ) );
  }

  public static PCFElementConfig findChild( final PCFElementConfig ctx, final String id_ ) {
    return findChild( ctx, new PCFElementConfigByIdCriteria( id_ ) );
  }

  public static int findChildIndex(final PCFElementConfig ctx, final String id_) {
    return findChildIndex(ctx, new PCFElementConfigByIdCriteria(id_));
  }

  public static PCFElementConfig findSibling( final PCFElementConfig ctx, final String id_ ) {
    return findSibling( ctx, new PCFElementConfigByIdCriteria( id_ ) );
  }

  public static PCFElementConfig findLeftSibling( final PCFElementConfig ctx, final String id_ ) {
    return findLeftSibling( ctx, new PCFElementConfigByIdCriteria( id_ ) );
  }

  public static PCFElementConfig findRightSibling( final PCFElementConfig ctx, final String id_ ) {
    return findRightSibling( ctx, new PCFElementConfigByIdCriteria( id_ ) );
  }

  public static PCFElementConfig findBefore( final PCFElementConfig ctx, final String id_ ) {
    return findBefore( ctx, new PCFElementConfigByIdCriteria( id_ ) );
  }

  public static PCFElementConfig findAfter( final PCFElementConfig ctx, final String id_ ) {
    return findAfter( ctx, new PCFElementConfigByIdCriteria( id_ ) );
  }
}
