/*
 * Indexable feature for a code node whose code is the node's text body rather than an attribute.
 * Offsets and lengths pass through unchanged, and it always reports the fixed attribute name
 * 'code'.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.schema.current.CodeNode;

import gw.xml.parser2.PLXMLNode;

public class CodeBlockFeature implements IPCFIndexableFeature
{
  private CodeNode _codeNode;

  public CodeBlockFeature( CodeNode codeNode )
  {
    _codeNode = codeNode;
  }

  // see IPCFIndexableFeature
  public PLXMLNode getPCFNode()
  {
    return _codeNode;
  }

  // see IPCFIndexableFeature
  public int translateOffset( int offset )
  {
    return offset;
  }

  // see IPCFIndexableFeature
  public int translateLength( int length )
  {
    return length;
  }

  // see IPCFIndexableFeature
  public String getCodeValue( PLXMLNode node )
  {
    // Reads the node passed in, which need not be the stored code node.
    return node.getText();  
  }

  // see IPCFIndexableFeature
  public void setCodeValue( PLXMLNode node, String code )
  {
    node.setText(code);
  }

  // see IPCFIndexableFeature
  public String getAttributeName()
  {
    return "code";
  }
}
