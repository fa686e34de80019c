package gw.util.gx;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Finds cycles in a directed graph mapping each name to the names it references.
 */
public class GxModelTestForCycleUtil {
  private final Map<String, List<String>> adjacencyList;
  private final Map<String, String> backPointer = new HashMap<String, String>();
  private final Map<String, Boolean> visited = new HashMap<String, Boolean>();
  private final Map<String, Boolean> onRecursionStack = new HashMap<String, Boolean>();
  private final ArrayList<Stack<String>> cycles = new ArrayList<Stack<String>>();

  public GxModelTestForCycleUtil(Map<String, List<String>> adjacencyList) {
    // Only the map is copied; the neighbor lists are shared with the caller, and trimming removes
    // entries from them.
    this.adjacencyList = ImmutableMap.copyOf(adjacencyList); // "final" and an exception to this class's design of dropping elements as they're determined to be acyclic.
    for (String key : adjacencyList.keySet()) {
      backPointer.put(key, null);
      visited.put(key, false);
      onRecursionStack.put(key, false);
    }
  }

  public List<String> listCycles() {
    List<String> stringRepresentationsOfCycles = new ArrayList<String>();

    Map<String, List<String>> adjacencyListCopy = new HashMap<String, List<String>>(
        adjacencyList); // Work on a copy because we'll drop elements as we realize they're not part of any cycle

    // Repeats until a pass removes nothing. For A->B, B->C, C->(none), passes remove C, then B,
    // then A, and a fourth pass stops.
    while (trimAllLeafNodes(adjacencyListCopy)) { // This reduces the size of the graph before depth-first search (DFS).
    }

    for (String gxModel : adjacencyListCopy.keySet()) {
      if (visited.get(gxModel) == false) {
        // visited persists across roots, so each node is expanded at most once.
        dfsCycleUtil(adjacencyListCopy, gxModel);                                                   // Execute depth-first search on each node. The parts of the graph that belong to the same connected component will be covered on the first iteration
      }
    }

    // build the string representations of the cycles
    for (Stack<String> oneCycle : cycles) {
      StringBuilder cycleAsString = new StringBuilder();
      while (oneCycle.size() > 1) {
        cycleAsString.append(oneCycle.pop());
        cycleAsString.append(" -> ");
      }
      // The last name is appended without an arrow. A cycle stack always holds at least two
      // entries.
      cycleAsString.append(oneCycle.pop());
      stringRepresentationsOfCycles.add(cycleAsString.toString());
    }

    return stringRepresentationsOfCycles;
  }

  private boolean trimAllLeafNodes(Map<String, List<String>> adjacencyList) {
    List<String> leafNodes = new ArrayList<String>();

    for (String node : adjacencyList.keySet()) {
      if (adjacencyList.get(node).isEmpty()) {
        leafNodes.add(node);
      }
    }

    for (String leafNode : leafNodes) {
      adjacencyList.remove(leafNode);
    }

    // A leaf's removal can empty its referrers' lists, which the next pass then trims.
    if (!leafNodes.isEmpty()) {     // We removed the leaf nodes as keys; now remove them where they're referenced in the adjacency lists.
      for (String nonLeafNode : adjacencyList.keySet()) {
        List<String> neighbors = adjacencyList.get(nonLeafNode);
        List<String> leafNodeNeighbors = new ArrayList<String>();
        for (String neighbor : neighbors) {
          if (leafNodes.contains(neighbor)) {
            leafNodeNeighbors.add(neighbor);
          }
        }
        neighbors.removeAll(leafNodeNeighbors);
      }
    }

    return !leafNodes.isEmpty();
  }

  private List<String> constructStringRepresentationOfAdjacencyList(Map<String, List<String>> adjacencyList) {
    return Lists.newArrayList(adjacencyList.keySet());
  }

  // Depth-first search algorithm.
  private void dfsCycleUtil(Map<String, List<String>> adjacencyList, String vertex) {
    visited.put(vertex, true);
    onRecursionStack.put(vertex, true);

    for (String neighbor : adjacencyList.get(vertex)) {

      // We need to go further down the graph.
      if (visited.containsKey(neighbor) && visited.get(neighbor) == false) // neighbor not visited yet, need to go further down the graph
      {
        backPointer.put(neighbor, vertex); // Save parent, for back-tracking on the current depth-first search (DFS)
        dfsCycleUtil(adjacencyList, neighbor); // Recurse: this is the DFS strategy.
      }

      // We have hit a cycle.
      else if (onRecursionStack.containsKey(neighbor) && onRecursionStack.get(neighbor) == true) // Cycle detected.
      {
        Stack<String> cycle = new Stack<String>();
        String oneVertex = vertex;
        // For A->B->C->A, where vertex is C and neighbor is A, the stack becomes C,B,A,C and
        // prints "C -> A -> B -> C". A self-loop prints "A -> A".
        while (oneVertex.equals(neighbor) == false) // Backtrack to first repeated GX model, using back-pointers.
        {
          cycle.push(oneVertex);
          oneVertex = backPointer.get(oneVertex);
        }
        cycle.push(neighbor);
        cycle.push(vertex);

        cycles.add(cycle);
      }

    }
    // Cleared on return, so reaching this vertex later from another branch is not reported as a
    // cycle.
    onRecursionStack.put(vertex, false);
  }
}
