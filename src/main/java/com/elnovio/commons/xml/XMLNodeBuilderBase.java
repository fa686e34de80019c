package com.elnovio.commons.xml;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a metadata node in code, as if it had been read from XML: attribute values and child
 * nodes are collected first, and create() makes the node from them.
 *
 * @param <T> the node built
 * @param <B> the concrete builder, returned by each with-method so calls can be chained
 */
public abstract class XMLNodeBuilderBase<T extends PLXMLNode, B extends XMLNodeBuilderBase<T, B>> {
  private final Class<T> _nodeClass;
  private final Map<XMLAttributeDeclaration, Object> _attributes = new LinkedHashMap<XMLAttributeDeclaration, Object>();
  private final List<ChildElement> _childListElements = new ArrayList<ChildElement>();

  protected XMLNodeBuilderBase(Class<T> nodeClass) {
    _nodeClass = nodeClass;
  }

  /**
   * Sets an attribute; setting it again replaces the earlier value.
   */
  protected final <V> B set(XMLAttributeDeclaration<V> attribute, V value) {
    _attributes.put(attribute, value);
    return self();
  }

  /**
   * Appends a child, built when this node is, to the child list; children keep the order of the
   * calls.
   */
  protected final <C extends PLXMLNode> B withChildListElement(XMLChildListDeclaration<C> childList, XMLNodeBuilderBase<? extends C, ?> childBuilder) {
    _childListElements.add(new ChildElement(childList, childBuilder));
    return self();
  }

  /**
   * Makes a new node each time it is called.
   */
  @SuppressWarnings("unchecked")
  public T create() {
    T node;
    try {
      node = _nodeClass.newInstance();
    } catch (InstantiationException e) {
      throw new IllegalStateException("Cannot create " + _nodeClass.getName(), e);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("Cannot create " + _nodeClass.getName(), e);
    }
    for (Map.Entry<XMLAttributeDeclaration, Object> attribute : _attributes.entrySet()) {
      node.setTypedAttributeValue(attribute.getKey(), attribute.getValue());
    }
    for (ChildElement child : _childListElements) {
      node.addChildElement(child._childList, child._builder.create());
    }
    return node;
  }

  @SuppressWarnings("unchecked")
  private B self() {
    return (B) this;
  }

  private static class ChildElement {
    private final XMLChildListDeclaration _childList;
    private final XMLNodeBuilderBase<?, ?> _builder;

    ChildElement(XMLChildListDeclaration childList, XMLNodeBuilderBase<?, ?> builder) {
      _childList = childList;
      _builder = builder;
    }
  }
}
