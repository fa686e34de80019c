package com.elnovio.commons.xml.merger;

import com.google.common.base.Preconditions;

import gw.xml.parser2.PLXMLNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Merges two graphs of XMLNode elements together.
 */
public class XMLNodeMerger {

  /**
   * Default constructor. Uses defaults settings for delegates.
   */
  public XMLNodeMerger() {
    // Defaults until replaced through the setters. The setters reject null with a
    // NullPointerException.
    _matcher = ElementNameXMLNodeMatcher.INSTANCE;
    _attributeMapper = IdentityXMLNodeAttributeMapper.INSTANCE;
    _factory = IdentityXMLNodeFactory.INSTANCE;
  }

  public void setAttributeMapper(XMLNodeAttributeMapper attributeMapper) {
    Preconditions.checkNotNull(attributeMapper);
    _attributeMapper = attributeMapper;
  }

  public void setFactory(XMLNodeFactory factory) {
    Preconditions.checkNotNull(factory);
    _factory = factory;
  }

  public void setMatcher(XMLNodeMatcher matcher) {
    Preconditions.checkNotNull(matcher);
    _matcher = matcher;
  }

  /**
   * Performs a merge and returns the result.
   *
   * @param target The target node to merge into
   * @param source The source node to merge from
   * @return A new node, merged from both inputs
   */
  public <T extends PLXMLNode> T merge(T target, PLXMLNode source) {
    // The merge works on a clone, so the target argument itself is never handed to
    // destructiveMerge and the caller's tree is left as it was.
    @SuppressWarnings("unchecked")
    T result = (T) target.clone();
    destructiveMerge(result, source);
    return result;
  }

  /**
   * Note: Modifies the target argument
   *
   * @param target The target node to merge into (will be modified)
   * @param source The source node to merge from
   */
  private void destructiveMerge(PLXMLNode target, PLXMLNode source) {
    mergeAttributes(target, source);
    mergeChildren(target, source);
    mergeNodeValue(target, source);
  }

  private void mergeNodeValue(PLXMLNode target, PLXMLNode source) {
    String nodeValue = source.getText();
    // Null text from the source leaves the target's text unchanged.
    if (nodeValue != null) {
      target.setText(nodeValue);
    }
  }

  /**
   * Merges attributes from the source into the target
   *
   * @param target The target node to merge into (will be modified)
   * @param source The source node to merge from
   */
  private void mergeAttributes(PLXMLNode target, PLXMLNode source) {
    for (Map.Entry<String, String> entry : source.getAttributes().entrySet()) {
      String targetAttrName = _attributeMapper.getTargetAttributeName(source, entry.getKey());
      // A null name from the mapper drops that attribute. Otherwise the source value overwrites
      // any attribute of the same name on the target.
      if (targetAttrName != null) {
        target.setAttributeValue(targetAttrName, entry.getValue());
      }
    }
  }

  /**
   * Merge child elements from the source into the target
   *
   * @param target The target node to merge into (will be modified)
   * @param source The source node to merge from
   */
  private void mergeChildren(PLXMLNode target, PLXMLNode source) {
    // Matching runs against a private copy, so matched nodes can be removed without touching the
    // target's own child list. Children appended during this loop never become match candidates.
    Collection<PLXMLNode> targetChildren = new LinkedList<PLXMLNode>(target.getChildren());
    for (PLXMLNode sourceChild : source.getChildren()) {
      PLXMLNode matchingTarget = extractMatch(targetChildren, sourceChild);
      if (matchingTarget != null) {
        destructiveMerge(matchingTarget, sourceChild);
      } else {
        PLXMLNode targetChild = createNewChild(sourceChild);
        // The new node is filled from the source before it is attached. This gives it the source's
        // attributes, children and text.
        destructiveMerge(targetChild, sourceChild);
        target.addChild(targetChild);
      }
    }
  }

  /**
   * Creates a new node based on the sourceChild
   *
   * @param sourceChild The child node that is the basis of the new node
   * @return A new node tree
   */
  private PLXMLNode createNewChild(PLXMLNode sourceChild) {
    PLXMLNode targetChild = _factory.createNode(sourceChild);
    // The QName is always copied from the source here, whatever node the factory returns.
    targetChild.setQName(sourceChild.getQName());
    return targetChild;
  }

  /**
   * Tries to find a matching child for source child.
   *
   * @param targetChildren The children to match against (may be modified)
   * @param sourceChild    The source child, whose match is being sought
   * @return The matching child (or null if none is found)
   */
  private PLXMLNode extractMatch(Collection<? extends PLXMLNode> targetChildren, PLXMLNode sourceChild) {
    Iterator<? extends PLXMLNode> iterator = targetChildren.iterator();
    while (iterator.hasNext()) {
      PLXMLNode targetChild = iterator.next();
      if (_matcher.matches(targetChild, sourceChild)) {
        // Removing the match means each target child pairs with at most one source child. With two
        // source <item> children and one target <item>, the first merges into the existing node
        // and the second is appended as a new child.
        iterator.remove();
        return targetChild;
      }
    }
    return null;
  }

  private XMLNodeMatcher _matcher;
  private XMLNodeAttributeMapper _attributeMapper;
  private XMLNodeFactory _factory;

}
