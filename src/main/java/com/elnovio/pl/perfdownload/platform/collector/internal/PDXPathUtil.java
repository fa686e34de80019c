/*
 * Static helpers that compile XPath expressions with one shared XPath object and evaluate them to
 * a node list or a single node. Every failure is rethrown unchecked through ExceptionUtil, so
 * callers need no checked-exception handling.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import gw.pl.util.ExceptionUtil;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PDXPathUtil
{
  private static final XPath _xpath = XPathFactory.newInstance().newXPath();

  public static XPathExpression getXPathExpression( String expression )
  {
    try
    {
      return _xpath.compile( expression );
    }
    catch( Exception e )
    {
      throw ExceptionUtil.convertToRuntimeException( e );
    }
  }

  /**
   * Evaluates as NODESET; when nothing matches, the result is an empty NodeList rather than null.
   */
  public static NodeList getNodeList( XPathExpression xPathExpression, Node contextNode, String expression, String description )
  {
    try
    {
      return (NodeList)xPathExpression.evaluate( contextNode, XPathConstants.NODESET );
    }
    catch( Exception e )
    {
      throw ExceptionUtil.convertToRuntimeException( e );
    }
  }

  public static Node getNode( XPathExpression xPathExpression, Node contextNode, String expression, String description )
  {
    try
    {
      // Evaluates as NODE, which yields the first match in document order, or null when nothing
      // matches.
      return (Node)xPathExpression.evaluate( contextNode, XPathConstants.NODE );
    }
    catch( Exception e )
    {
      throw ExceptionUtil.convertToRuntimeException( e );
    }
  }

  /**
   * The private constructor keeps this static-only class from being instantiated.
   */
  private PDXPathUtil()
  {
  }
}
