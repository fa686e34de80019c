/*
 * Static helpers that search a tree of PCFElement nodes, linked by getParent, getNumChildren and
 * getChild, for the first element or all elements accepted by a PCFElementFindCriteria. The
 * criteria searches walk ancestors, direct children, siblings, descendants, or the tree in
 * document order before or after an element. They return null, -1 or an empty list when nothing
 * matches. The overloads taking a Class or a String id wrap it in PCFElementByClassCriteria or
 * PCFElementByIdCriteria and delegate to these searches, casting the result unchecked to the
 * caller's type. The only shared state is the public match-all criterion at the end.
 */
package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.codegen.ScopeBase;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PCFElementFindUtil
{

  /**
   * Starts at the parent, so element itself is never tested, and follows getParent links until the
   * root, whose parent is null. It returns the nearest accepted ancestor, and element must not be
   * null.
   */
  public static PCFElement findAncestorByCriteria(PCFElement element,
                                                  PCFElementFindCriteria criteria)
  {
    for (PCFElement ancestor = element.getParent();
         ancestor != null;
         ancestor = ancestor.getParent())
    {
      if (criteria.isMatch(ancestor))
      {
        return ancestor;
      }
    }

    return null;
  }

  public static PCFElement findAncestorInclusive(PCFElement element,
                                                 PCFElementFindCriteria criteria)
  {
    // Unlike findAncestorByCriteria, the walk starts at element itself, so a matching element wins
    // over any ancestor. A null element gives null.
    for (PCFElement ancestor = element;
         ancestor != null;
         ancestor = ancestor.getParent())
    {
      if (criteria.isMatch(ancestor))
      {
        return ancestor;
      }
    }

    return null;
  }

  public static PCFElement findChild(PCFElement element,
                                     PCFElementFindCriteria criteria)
  {
    // Only direct children are tested, in index order, and the first accepted child is returned.
    for (int i = 0; i < element.getNumChildren(); i++)
    {
      PCFElement child = element.getChild(i);
      if (criteria.isMatch(child))
      {
        return child;
      }
    }

    return null;
  }

  public static int findChildIndex(PCFElement element,
                                   PCFElementFindCriteria criteria)
  {
    for (ListIterator it = element.iterateChildren(); it.hasNext(); )
    {
      PCFElement child = (PCFElement) it.next();
      if (criteria.isMatch(child))
      {
        // next() has already stepped past the matching child, so previousIndex() is that child's
        // position; a match on the third child returns 2, and no match gives -1.
        return it.previousIndex();
      }
    }

    return -1;
  }

  public static PCFElement findDescendantByCriteria(PCFElement element,
                                                    PCFElementFindCriteria criteria)
  {
    // Pre-order depth-first search: each child is tested before its own subtree, and that whole
    // subtree is searched before the next sibling, so the first match in document order is
    // returned. A null element gives null rather than failing, and element itself is never tested.
    if (element == null)
    {
      return null;
    }
    for (int i = 0; i < element.getNumChildren(); i++)
    {
      PCFElement child = element.getChild(i);
      if (criteria.isMatch(child))
      {
        return child;
      }

      PCFElement found = findDescendantByCriteria(child, criteria);
      if (found != null)
      {
        return found;
      }
    }

    return null;
  }

  public static List findDescendentsByCriteria(PCFElement element,
                                               PCFElementFindCriteria criteria)
  {
    // Collects every matching descendant in pre-order, including matches nested inside other
    // matches. The list is never null.
    List<PCFElement> result = new ArrayList<>();
    findDescendents(element, criteria, result, true);
    return result;
  }

  public static List findNonNestedDescendents(PCFElement element,
                                              PCFElementFindCriteria criteria)
  {
    // Same walk, but it stops descending at a match, so an element under an accepted one is not
    // collected. Unmatched children are still searched through.
    List<PCFElement> result = new ArrayList<>();
    findDescendents(element, criteria, result, false);
    return result;
  }

  public static List findDescendants(PCFElement element,
                                     PCFElementFindCriteria criteria,
                                     PCFElementFindCriteria checkNestingUntilCriteria)
  {
    // Collects matches anywhere below element but does not descend into a child accepted by
    // checkNestingUntilCriteria. That child is still added when criteria accepts it.
    List<PCFElement> result = new ArrayList<>();
    findDescendants(element, criteria, checkNestingUntilCriteria, result);
    return result;
  }

  public static PCFElement findSibling(PCFElement element,
                                       PCFElementFindCriteria criteria)
  {
    // A root element has no parent and therefore no siblings, so the result is null.
    PCFElement parent = element.getParent();
    if (parent == null)
    {
      return null;
    }

    // The scan moves outward from element and tests the left neighbour before the right one at
    // each distance, so the nearest match wins and ties go left. For index 2 of 5 children the
    // order is 1, 3, 0, 4.
    int index = parent.indexOfChild(element);
    int numParentChildren = parent.getNumChildren();
    for (int leftIndex = index - 1, // start with the elements immediately to the left/right
         rightIndex = index + 1; // of this element

         leftIndex >= 0 || // while there are still
         rightIndex < numParentChildren; // elements to the left or right
         leftIndex--, rightIndex++) // move outward...
    {
      if (leftIndex >= 0) // if I can go to the left
      {
        if (criteria.isMatch(parent.getChild(leftIndex)))
        {
          return parent.getChild(leftIndex);
        }
      }

      if (rightIndex < numParentChildren) // if I can go to the right
      {
        if (criteria.isMatch(parent.getChild(rightIndex)))
        {
          return parent.getChild(rightIndex);
        }
      }
    }

    return null;
  }

  public static PCFElement findLeftSibling(PCFElement element,
                                           PCFElementFindCriteria criteria)
  {
    PCFElement parent = element.getParent();
    if (parent == null)
    {
      return null;
    }

    int index = parent.indexOfChild(element);
    // Scans leftward from the nearest neighbour, so the closest matching left sibling is returned.
    for (int i = index - 1; i >= 0; i--)
    {
      PCFElement leftSibling = parent.getChild(i);
      if (criteria.isMatch(leftSibling))
      {
        return leftSibling;
      }
    }

    return null;
  }

  public static PCFElement findRightSibling(PCFElement element,
                                            PCFElementFindCriteria criteria)
  {
    PCFElement parent = element.getParent();
    if (parent == null)
    {
      return null;
    }

    int numParentChildren = parent.getNumChildren();
    int index = parent.indexOfChild(element);
    // Scans rightward from the nearest neighbour; element itself is never tested.
    for (int i = index + 1; i < numParentChildren; i++)
    {
      PCFElement rightSibling = parent.getChild(i);
      if (criteria.isMatch(rightSibling))
      {
        return rightSibling;
      }
    }

    return null;
  }

  /**
   * Returns the first element before 'element' that matches 'criteria'.
   *
   * @param element  the element to start at
   * @param criteria the criteria to match
   * @return the first element before 'element' that matches 'criteria'
   */
  public static PCFElement findBefore(PCFElement element,
                                      PCFElementFindCriteria criteria)
  {
    // A null boundary never equals a parent, so the search can climb all the way to the root.
    return findBefore(element, criteria, null);
  }

  /**
   * Like findBefore, but stops searching once a certain boundary has been reached.
   *
   * @param element  the element to start at
   * @param criteria the criteria to match
   * @param boundary the boundary at which to stop searching
   * @return the first element before 'element' that matches 'criteria'
   * @see PCFElementFindUtil#findBefore(PCFElement, PCFElementFindCriteria)
   */
  public static PCFElement findBefore(PCFElement element,
                                      PCFElementFindCriteria criteria,
                                      PCFElement boundary)
  {
    // Walks the tree in reverse document order from element. Each left sibling's subtree is
    // searched, last element first, before the sibling itself; then the parent is tested, and the
    // search repeats from the parent's position. Element's own subtree is skipped because it
    // follows element. The boundary is still tested as a candidate before the walk stops there,
    // and a boundary that is not an ancestor lets the walk reach the root.
    PCFElement parent = element.getParent();
    if (parent == null)
    {
      return null;
    }

    int index = parent.indexOfChild(element);
    for (int i = index - 1; i >= 0; i--) // for all of my siblings to the left...
    {
      PCFElement leftSibling = parent.getChild(i);

      // depth first search on my sibling in reverse order...
      PCFElement descendentOfLeftSibling = findDescendentReverseOrder(leftSibling, criteria);
      if (descendentOfLeftSibling != null)
      {
        return descendentOfLeftSibling;
      }

      if (criteria.isMatch(leftSibling)) // does my sibling match the criteria?
      {
        return leftSibling;
      }
    }

    if (criteria.isMatch(parent)) // does my parent match the criteria?
    {
      return parent;
    }

    //noinspection SimplifiableIfStatement
    if (parent == boundary) // have reached the boundary?
    {
      return null;
    }

    return findBefore(parent, criteria, boundary); // check my parent
  }


  public static PCFElement findAfter(PCFElement element,
                                     PCFElementFindCriteria criteria)
  {
    return findAfter(element, criteria, null);
  }

  public static PCFElement findAfter(PCFElement element,
                                     PCFElementFindCriteria criteria,
                                     PCFElement boundary)
  {
    // Elements after element in document order begin with its own descendants, so those are
    // searched first, in pre-order. Right siblings and their subtrees come next, and then the same
    // from each ancestor upward. Ancestors themselves are never tested because they come before
    // element.
    PCFElement descendent = findDescendantByCriteria(element, criteria);
    if (descendent != null)
    {
      return descendent;
    }

    return findAfterRecursive(element, criteria, boundary);
  }

  public static boolean isSameAsOrAncestorOf(PCFElement ancestor, PCFElement descendant)
  {
    // Walks up from descendant one parent at a time and returns true once it reaches ancestor. Two
    // null arguments are equal here and give true. Otherwise a null argument, or reaching the root
    // without meeting ancestor, gives false.
    if (ancestor == descendant)
    {
      return true;
    }
    if (ancestor == null || descendant == null)
    {
      return false;
    }
    return isSameAsOrAncestorOf(ancestor, descendant.getParent());
  }

  private static PCFElement findAfterRecursive(PCFElement element,
                                               PCFElementFindCriteria criteria,
                                               PCFElement boundary)
  {
    // Each right sibling is tested before its subtree so the result is the first match in document
    // order. The parent is not tested because it precedes element. The climb ends after the
    // boundary's children are scanned, so nothing outside the boundary's subtree is visited.
    PCFElement parent = element.getParent();
    if (parent == null)
    {
      return null;
    }

    int numParentChildren = parent.getNumChildren();
    int index = parent.indexOfChild(element);
    for (int i = index + 1; i < numParentChildren; i++) // for all of my siblings on the right....
    {
      PCFElement rightSibling = parent.getChild(i);

      if (criteria.isMatch(rightSibling))  //  the sibling matches?
      {
        return rightSibling;
      }

      PCFElement descendentOfRightSibling =  // do descendents of sibling match?
              findDescendantByCriteria(rightSibling, criteria);
      if (descendentOfRightSibling != null)
      {
        return descendentOfRightSibling;
      }
    }

    //noinspection SimplifiableIfStatement
    if (parent == boundary)
    {
      return null;
    }

    return findAfterRecursive(parent, criteria, boundary);
  }

  private static void findDescendents(PCFElement element,
                                      PCFElementFindCriteria criteria,
                                      List<PCFElement> result, boolean allowNested)
  {
    for (int i = 0; i < element.getNumChildren(); i++)
    {
      PCFElement child = element.getChild(i);
      if (criteria.isMatch(child))
      {
        result.add(child);
        // With allowNested false, a matched child's subtree is skipped. An unmatched child is
        // always descended into, so deeper matches are still found.
        if (allowNested)
          findDescendents(child, criteria, result, allowNested);
      }
      else
      {
        findDescendents(child, criteria, result, allowNested);
      }
    }
  }

  private static void findDescendants(PCFElement element, PCFElementFindCriteria criteria, PCFElementFindCriteria checkNestingUntilCriteria, List<PCFElement> result)
  {
    for (int i = 0; i < element.getNumChildren(); i++)
    {
      PCFElement child = element.getChild(i);
      if (criteria.isMatch(child))
      {
        result.add(child);
      }

      // The nesting test is separate from the match test, so one child can be collected and still
      // not be descended into.
      if (!checkNestingUntilCriteria.isMatch(child))
      {
        findDescendants(child, criteria, checkNestingUntilCriteria, result);
      }
    }
  }

  private static PCFElement findDescendentReverseOrder(PCFElement element, PCFElementFindCriteria criteria)
  {
    // Visits children from last to first and searches each child's subtree before the child, which
    // is pre-order reversed. The result is the last matching element under element in document
    // order; element itself is never tested.
    for (int i = element.getNumChildren() - 1; i >= 0; i--) // for all children in reverse order...
    {
      PCFElement child = element.getChild(i);

      // look at all of my children in reverse order...
      PCFElement found = findDescendentReverseOrder(child, criteria);
      if (found != null)
      {
        return found;
      }

      if (criteria.isMatch(child)) // then check me
      {
        return child;
      }
    }

    return null;
  }

  public static <T> T findAncestorByClass(PCFElement element, Class<T> ofClass)
  {
    // The class criteria does the matching, and the result is cast unchecked to T, which relies on
    // the criteria accepting only instances of T.
    return findAncestorByClass(element, PCFElementByClassCriteria.forClass(ofClass));
  }

  public static <T> T findAncestorByClass(PCFElement element, PCFElementByClassCriteria<T> criteria)
  {
    return (T) findAncestorByCriteria(element, criteria);
  }

  public static <T> T findAncestorInclusive(PCFElement element, Class<T> ofClass)
  {
    return (T) findAncestorInclusive(element,  PCFElementByClassCriteria.forClass(ofClass));
  }

  public static <T> T findDescendentByClass(PCFElement element, Class<T> ofClass)
  {
    return findDescendentByClass(element, PCFElementByClassCriteria.forClass(ofClass));
  }

  public static <T> T findDescendentByClass(PCFElement element, PCFElementByClassCriteria<T> criteria)
  {
    return (T) findDescendantByCriteria(element, criteria);
  }

  public static <T> List<T> findDescendentsByClass(PCFElement element, Class<T> ofClass)
  {
    return findDescendentsByClass(element, PCFElementByClassCriteria.forClass(ofClass));
  }

  public static <T> List<T> findDescendentsByClass(PCFElement element, PCFElementByClassCriteria<T> criteria)
  {
    return (List<T>) findDescendentsByCriteria(element, criteria);
  }

  public static <T> List<T> findDescendants(PCFElement element, Class<T> ofClass, Class nestingPossibleUntilElementOfClass)
  {
    // The second class becomes the stop criterion: an element of that class is collected if it
    // matches ofClass, but nothing beneath it is searched.
    return (List<T>) findDescendants(element,  PCFElementByClassCriteria.forClass(ofClass),  PCFElementByClassCriteria.forClass(nestingPossibleUntilElementOfClass));
  }

  public static <T> T findChild(PCFElement element, Class<T> ofClass)
  {
    return (T) findChild(element, PCFElementByClassCriteria.forClass(ofClass));
  }

  public static int findChildIndex(PCFElement element, Class ofClass)
  {
    // Returns -1 when no direct child matches the class.
    return findChildIndex(element, PCFElementByClassCriteria.forClass(ofClass));
  }

  public static PCFElement findSibling(PCFElement element, Class ofClass)
  {
    return findSibling(element, PCFElementByClassCriteria.forClass(ofClass));
  }

  public static <T> T findLeftSibling(PCFElement element, Class<T> ofClass)
  {
    return (T) findLeftSibling(element, PCFElementByClassCriteria.forClass(ofClass));
  }

  public static <T> T findRightSibling(PCFElement element, Class<T> ofClass)
  {
    return (T) findRightSibling(element, PCFElementByClassCriteria.forClass(ofClass));
  }

  public static PCFElement findBefore(PCFElement element, Class ofClass)
  {
    return findBefore(element, PCFElementByClassCriteria.forClass(ofClass));
  }

  public static PCFElement findAfter(PCFElement element, Class ofClass)
  {
    return findAfter(element, PCFElementByClassCriteria.forClass(ofClass));
  }

  public static PCFElement findAncestor(PCFElement element, String id)
  {
    return findAncestorByCriteria(element, new PCFElementByIdCriteria(id));
  }

  public static PCFElement findAncestorInclusive(PCFElement element, String id)
  {
    return findAncestorInclusive(element, new PCFElementByIdCriteria(id));
  }

  public static PCFElement findDescendent(PCFElement element, String id)
  {
    return findDescendantByCriteria(element, new PCFElementByIdCriteria(id));
  }

  public static PCFElement findDescendent(ScopeBase element, String id)
  {
    // Searches below the element returned by __getDelegate on the ScopeBase; the ScopeBase itself
    // is not tested.
    return findDescendantByCriteria(element.__getDelegate(), new PCFElementByIdCriteria(id));
  }

  public static List findDescendents(PCFElement element, String id)
  {
    // Nested matches are included, so an element with the id inside another element with the same
    // id is also listed.
    return findDescendentsByCriteria(element, new PCFElementByIdCriteria(id));
  }

  public static PCFElement findChild(PCFElement element, String id)
  {
    return findChild(element, new PCFElementByIdCriteria(id));
  }

  public static int findChildIndex(PCFElement element, String id)
  {
    return findChildIndex(element, new PCFElementByIdCriteria(id));
  }

  public static PCFElement findSibling(PCFElement element, String id)
  {
    return findSibling(element, new PCFElementByIdCriteria(id));
  }

  public static PCFElement findLeftSibling(PCFElement element, String id)
  {
    return findLeftSibling(element, new PCFElementByIdCriteria(id));
  }

  public static PCFElement findRightSibling(PCFElement element, String id)
  {
    return findRightSibling(element, new PCFElementByIdCriteria(id));
  }

  public static PCFElement findBefore(PCFElement element, String id)
  {
    return findBefore(element, new PCFElementByIdCriteria(id));
  }

  public static PCFElement findAfter(PCFElement element, String id)
  {
    return findAfter(element, new PCFElementByIdCriteria(id));
  }

  public static boolean hasAvailableChildWidget(PCFElement<?> element)
  {
    // True when any element produced by childrenOfType(Widget.class) reports isAvailable, and
    // false when there are none.
    return element.childrenOfType(Widget.class).anyMatch(Widget::isAvailable);
  }

  /**
   * Criterion that accepts every element. For example, findChild(e, MATCH_ALL_CRITERION) returns
   * e's first child, or null when e has none, and findDescendentsByCriteria(e,
   * MATCH_ALL_CRITERION) lists e's whole subtree in pre-order.
   */
  public static PCFElementFindCriteria MATCH_ALL_CRITERION = new PCFElementFindCriteria()
  {
    public boolean isMatch(PCFElement pcfElement)
    {
      return true;
    }
  };
}
