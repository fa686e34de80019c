/*
 * Builds a DOM document one element at a time. beginElement creates an element under the current
 * one, or as the root. addText and setAttribute act on that current element, and endElement moves
 * back to its parent. _currentElement is the cursor that all these calls share, so each
 * beginElement needs a matching endElement before getDocument will return. The element overloads
 * combine a begin, optional text or attributes, and an end into one call.
 */
package com.elnovio.commons.util;

import com.elnovio.util.xml.DOMWriter;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility class for simple construction of generated XML.
 *
 * 
 * @see com.elnovio.util.xml.DOMWriter
 */
public class XMLBuilder
{
  private Document _doc;
  private Element _currentElement;

  public XMLBuilder()
  {
    _doc = DOMWriter.create();
  }

  public Document getDocument()
  {
    if(_doc.getDocumentElement() == null)
    {
      throw new IllegalStateException("Cannot get document: no XML has been generated yet");
    }
    if(_currentElement != null)
    {
      throw new IllegalStateException("Cannot get document: XML is still being generated (you may need to call endElement)");
    }
    return _doc;
  }

  public void beginElement(String tagName)
  {    
    Element element = _doc.createElement(tagName);
    if(_currentElement == null)
    {
      // With no cursor, the new element becomes the root; once the root has been closed, a second
      // top-level element is refused.
      if(_doc.getDocumentElement() != null)
      {
        throw new IllegalStateException("Cannot add more than one top element to a document");
      }
      _doc.appendChild(element);
    }
    else
    {
      _currentElement.appendChild(element);
    }
    // The new element becomes the cursor, so later text, attributes and children go inside it.
    _currentElement = element;
  }

  public void endElement()
  {
    if(_currentElement == null)
    {
      throw new IllegalStateException("No current element to end");
    }
    Node parentNode = _currentElement.getParentNode();
    // The root's parent is the Document, so closing the root clears the cursor, which lets
    // getDocument succeed.
    if(parentNode instanceof Element)
    {
      _currentElement = (Element) parentNode;
    }
    else if(parentNode instanceof Document)
    {
      _currentElement = null;
    }
  }

  public void addText(String text)
  {
    if(_currentElement == null)
    {
      throw new IllegalStateException("No current element to add text to");
    }
    // Null or empty text adds no node.
    if(! StringUtils.isEmpty(text))
    {
      _currentElement.appendChild(_doc.createTextNode(text));
    }
  }

  public void setAttribute(String name, String value)
  {
    if(_currentElement == null)
    {
      throw new IllegalStateException("No current element to add text to");
    }
    // Null or empty values skip the attribute entirely, so the element overloads can pass optional
    // attributes.
    if(StringUtils.isEmpty(value))
    {
      return;
    }
    _currentElement.setAttribute(name, value);
  }

  public void element(String tagName)
  {
    beginElement(tagName);
    endElement();
  }

  public void element(String tagName, String elementText)
  {
    beginElement(tagName);
    addText(elementText);
    endElement();
  }

  public void element(String tagName, String attName, String attValue)
  {
    beginElement(tagName);
    setAttribute(attName, attValue);
    endElement();
  }

  public void element(String tagName, String attName1, String attValue1,
                      String attName2, String attValue2)
  {
    beginElement(tagName);
    setAttribute(attName1, attValue1);
    setAttribute(attName2, attValue2);
    endElement();
  }

  public void element(String tagName, String attName1, String attValue1,
                      String attName2, String attValue2,
                      String attName3, String attValue3)
  {
    beginElement(tagName);
    setAttribute(attName1, attValue1);
    setAttribute(attName2, attValue2);
    setAttribute(attName3, attValue3);
    endElement();
  }
}
