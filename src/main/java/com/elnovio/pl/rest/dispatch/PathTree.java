package com.elnovio.pl.rest.dispatch;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.rest.exceptions.InternalServerErrorException;
import gw.api.rest.exceptions.RequestErrorDetails;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * A simple non-thread-safe structure for routing REST paths.
 */
public class PathTree<V> {

	/**
	 * Set once by lock() and never cleared; it is the only switch between building the tree and
	 * using it.
	 */
	private boolean _locked = false;

	private TreeNode _root = new TreeNode();

	/**
	 * Built once around _root, which is never replaced, so every match starts from the same root
	 * node.
	 */
	private TreeMatch _rootMatch = new TreeMatch(Collections.singletonList(_root));

	/**
	 * Visit each of the configured resources in this PathTree, in an arbitrary order, executing the
	 * provided block for each.
	 */
	public void visit(Consumer<V> block) {
		if (!_locked) {
			throw new IllegalStateException("A PathTree cannot be used until it's marked as locked, as it's not intended to be thread-safe with concurrent reads and writes");
		}

		visit(_root, block);
	}

	private void visit(TreeNode root, Consumer<V> block) {
		// Leaves whose value is null are skipped here, even though matchPath still returns them.
		if (root._leafValue != null && root._leafValue._value != null) {
			block.accept(root._leafValue._value);
		}

		for(TreeNode child : root._subTrees.values()) {
			visit(child, block);
		}

		if (root._wildcardSubTree != null) {
			visit(root._wildcardSubTree, block);
		}
	}

	/**
	 * Look up the path in this map
	 *
	 * @param path an absolute path to look up in the tree
	 * @return the value this path on success, or null if there is no match.
	 * @throws InternalServerErrorException if there are multiple ambiguous routings for this path.
	 */
	public Pair<V, Map<String, String>> matchPath(String path) {
		if (!_locked) {
			throw new IllegalStateException("A PathTree cannot be used until it's marked as locked, as it's not intended to be thread-safe with concurrent reads and writes");
		}

		String originalPath = path;

		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		String[] parts;
		// Needed because "".split("/") yields one empty part, which would look for a child named
		// "" instead of ending at the root.
		if (path.length() == 0) {
			parts = new String[0];
		} else {
			// split drops trailing empty strings, so "/a/b/" matches like "/a/b". An inner "//"
			// gives an empty part, which only a wildcard can match.
			parts = path.split("/");
		}

		TreeMatch match = _rootMatch;

		// The match keeps every node reachable so far, both literal and wildcard branches. Once it
		// is empty it stays empty.
		for (String part : parts) {
			match = match.getSubTree(part);
		}

		List<Path<V>> candidatePaths = match.getLeafPaths();

		if (candidatePaths.size() == 0) {
			return null;
		} else if (candidatePaths.size() == 1) {
			Path<V> singleMatch = candidatePaths.get(0);
			// The matched leaf sits at the depth given by parts.length, so the element count
			// always equals parts.length and captureVariables cannot throw here.
			return new Pair<>(singleMatch.getValue(), singleMatch.captureVariables(parts));
		}

		// For example, "/a/{x}" and "/{y}/b" both match "/a/b". Each candidate template is listed
		// in the error.
		List<RequestErrorDetails> errorDetails = candidatePaths.stream()
			.map(lv -> new RequestErrorDetails(lv.toString()))
			.collect(Collectors.toList());
		throw new InternalServerErrorException(
			DisplayKey.get("Java.REST.Runtime.Error.MultipleMatchingRoutes", originalPath),
			errorDetails);
	}

	/**
	 * Adds the provided path to this tree.  Note that this is not thread-safe and should be called
	 * before request processing begins.
	 *
	 * @param pathString The path to add in the traditional REST template format.
	 * @param value The value to associate with that path.
	 * @param validationResult Any validations relating to this configured path will be stored in this validation
	 *                         result.  This can be null on success.
	 * @param pathLocation If there are any validation issues, they'll be reported at this location.
	 */
	public void addPath(String pathString, V value, JsonValidationResult validationResult, JsonLocation pathLocation) {
		if (_locked) {
			throw new IllegalStateException("Cannot add paths to a PathTree once it's been locked");
		}

		if (pathString == null) {
			throw new IllegalArgumentException("Cannot add a null path");
		}

		String originalPathString = pathString;
		pathString = pathString.trim();

		if (pathString.startsWith("/")) {
			pathString = pathString.substring(1);
		}

		Path<V> path;
		if (pathString.length() == 0) {
			path = new Path<>("/", Collections.emptyList(), value);
		} else {
			path = parsePath(pathString, originalPathString, value, validationResult, pathLocation);
		}

		// parsePath has already recorded the issue, so the path is skipped.
		if (path == null) {
			return;
		}

		TreeNode treeNode = _root;
		for (PathElement element : path.getPathElements()) {
			if (element.isWildcard()) {
				treeNode = treeNode.getOrCreateWildcardSubTree();
			} else {
				treeNode = treeNode.getOrCreateSubtree(element.getFixedValue());
			}
		}

		// Templates that differ only in variable names, such as "/a/{x}" and "/a/{y}", reach the
		// same node because a level has one wildcard child. The first one added is kept and the
		// later one is reported.
		if (treeNode.getLeafValue() != null) {
			validationResult.addIssue(pathLocation, JsonValidationIssueSeverity.Error, "Java.REST.Configuration.Validation.OverlappingRoutes", originalPathString, treeNode.getLeafValue().toString());
		} else {
			treeNode.setLeafValue(path);
		}
	}

	/**
	 * Locks this path tree.  After this, any attempts to add paths will result in an
	 * IllegalStateException, and the tree can be visited and matched against.
	 */
	public void lock() {
		_locked = true;
	}

	private Path<V> parsePath(String path, String originalPath, V value, JsonValidationResult validationResult, JsonLocation pathLocation) {
		String[] parts = path.split("/");
		List<PathElement> elements = new ArrayList<>(parts.length);
		Set<String> variableNames = new HashSet<>();
		for(String part : parts) {
			if (part.contains("{")) {
				// A variable part must be exactly "{name}", so "a{b}", "{a}b" and "{a}}" are all
				// rejected.
				if (!part.startsWith("{") || part.indexOf('}') != part.length() - 1) {
					validationResult.addIssue(pathLocation, JsonValidationIssueSeverity.Error, "Java.REST.Configuration.Validation.BadlyFormedPath", originalPath, part);
					return null;
				}

				String variable = part.substring(1, part.length() - 1);

				// Names must be unique within a path, because captureVariables keys its map by
				// name and would overwrite one value with another.
				if (!variableNames.add(variable)) {
					validationResult.addIssue(pathLocation, JsonValidationIssueSeverity.Error, "Java.REST.Configuration.Validation.DuplicateVariableInPath", originalPath, variable);
					return null;
				}

				elements.add(new PathElement(null, variable));
			} else {
				// Comes from "a//b", or from a leading "//" once one slash has been stripped.
				if (part.length() == 0) {
					validationResult.addIssue(pathLocation, JsonValidationIssueSeverity.Error, "Java.REST.Configuration.Validation.EmptyPathElement", originalPath);
					return null;
				}
				elements.add(new PathElement(part, null));
			}
		}
		// Keeps the untrimmed template for error messages and toString.
		return new Path<>(originalPath, elements, value);
	}

	/**
	 * Literal children are keyed by exact text. A single wildcard child serves every variable name
	 * at this depth.
	 */
	private class TreeNode {

		private Map<String, TreeNode> _subTrees = new HashMap<>();

		private TreeNode _wildcardSubTree;

		private Path<V> _leafValue;

		/**
		 * Gets the subtree under this node named <code>part</code>.  If it's not defined, then it creates
		 * a new subtree with that name and returns it.
		 */
		public TreeNode getOrCreateSubtree(String part) {
			return _subTrees.computeIfAbsent(part, k -> new TreeNode());
		}

		/**
		 * Gets the wildcard subtree of this node. If it's not defined, then it creates it.
		 */
		public TreeNode getOrCreateWildcardSubTree() {
			if (_wildcardSubTree == null) {
				_wildcardSubTree = new TreeNode();
			}
			return _wildcardSubTree;
		}

		/**
		 * If there is a match at this node of the path, then the value will be returned.  Otherwise, this
		 * method returns null.
		 */
		public Path<V> getLeafValue() {
			return _leafValue;
		}

		public void setLeafValue(Path<V> leafValue) {
			_leafValue = leafValue;
		}
	}

	// Represents a view onto the TreeNodes as they're matched to a sequence of string tokens
	private class TreeMatch {

		// a "view" of the trie corresponding to the current token
		private List<TreeNode> _treeNodes;

		public TreeMatch(List<TreeNode> treeNodes) {
			_treeNodes = treeNodes;
		}

		public TreeMatch getSubTree(String part) {
			List<TreeNode> subTrees = new ArrayList<>();

			for (TreeNode treeNode : _treeNodes) {
				TreeNode fixedTree = treeNode._subTrees.get(part);
				if (fixedTree != null) {
					// matches a path of literal strings
					subTrees.add(fixedTree);
				}
				if (treeNode._wildcardSubTree != null) {
					// matches a path that contains a wildcard here
					subTrees.add(treeNode._wildcardSubTree);
				}
			}

			return new TreeMatch(subTrees);
		}

		public List<Path<V>> getLeafPaths() {
			return _treeNodes.stream()
				.filter(node -> node._leafValue != null)
				.map(node -> node._leafValue)
				.collect(Collectors.toList());
		}
	}

	private static class Path<V> {

		private final String _pathString;
		private final List<PathElement> _pathElements;
		private final V _value;

		public Path(String pathString, List<PathElement> pathElements, V value) {
			_pathString = pathString;
			_pathElements = pathElements;
			_value = value;
		}

		public List<PathElement> getPathElements() {
			return _pathElements;
		}

		public V getValue() {
			return _value;
		}

		/**
		 * Captures the variables at this resolved path.  Therefore, this path should be the path that matched
		 * the provided set of URL parts.
		 *
		 * @param parts An array of the parts of a resolved API path.  Therefore, these should be strings that
		 *              match fixed parts of this path, and represent names for variable parts.
		 *
		 * @return A Map of variable names and values that are parsed from this path.
		 *
		 * @throws IllegalArgumentException if the number of parts and path elements doesn't match up.
		 */
		public Map<String, String> captureVariables(String[] parts) {
			// Only wildcard elements produce entries, so the root path "/" with no parts gives an
			// empty map.
			if (parts.length != _pathElements.size()) {
				throw new IllegalArgumentException("Argument has " + parts.length + " parts, but the path has " + _pathElements.size() + " elements");
			}

			Map<String, String> capturedVariables = new HashMap<>();

			for (int i = 0; i < parts.length; i++) {
				PathElement element = _pathElements.get(i);
				if (element.isWildcard()) {
					capturedVariables.put(element.getVariableName(), parts[i]);
				}
			}
			return capturedVariables;
		}

		@Override
		public String toString() {
			return _pathString;
		}
	}

	/**
	 * Exactly one field is non-null. isWildcard depends only on _fixedValue being null.
	 */
	private static class PathElement {

		private final String _fixedValue;
		private final String _variableName;

		public PathElement(String fixedValue, String variableName) {
			_fixedValue = fixedValue;
			_variableName = variableName;
		}

		public boolean isWildcard() {
			return _fixedValue == null;
		}

		public String getFixedValue() {
			return _fixedValue;
		}

		public String getVariableName() {
			return _variableName;
		}
	}

}
