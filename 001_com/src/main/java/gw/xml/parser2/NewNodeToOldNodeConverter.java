/*
 * Turns a PLXMLNode tree into XMLNodeConvertible objects made by the factory, walking depth-first.
 * Each converted node is pushed on a stack, its children are visited, then it is popped, finished
 * and attached to the node beneath it. Commented nodes, and nodes the factory returns null for,
 * are skipped along with their subtrees.
 */
package gw.xml.parser2;

import gw.util.Stack;
import gw.xml.XMLNodeVisitor;

public class NewNodeToOldNodeConverter {

  private XMLNodeVisitor _visitor = new XMLNodeVisitor<PLXMLNode>() {
    @Override
    public void visit(PLXMLNode node) {
      if (!node.isCommented()) {
        convertNode(node);
      }
    }
  };

  /**
   * Nodes whose children are still being converted; the top is the parent of the next node
   * converted.
   */
  private Stack<XMLNodeConvertible> _nodes = new Stack<XMLNodeConvertible>();

  private XMLNodeConvertibleFactory _factory;

  public NewNodeToOldNodeConverter(XMLNodeConvertibleFactory factory) {
    _factory = factory;
  }

  public XMLNodeConvertible convertTree(PLXMLNode topLevelNode) {
    return convertNode(topLevelNode);
  }

  private XMLNodeConvertible convertNode(PLXMLNode node) {
    try {
      XMLNodeConvertible abstractNode = _factory.makeChildElement(node.getElementName());
      if (abstractNode != null) {
        initNode(node, abstractNode);
        _nodes.push(abstractNode);
        node.eachChild(_visitor);

        if(!_nodes.isEmpty()) {
          final XMLNodeConvertible ended = _nodes.pop();
          if(!_nodes.isEmpty()) {
            final XMLNodeConvertible newTop = _nodes.peek();
            // Parent is set before nodeFinished so the finishing step can see it; the root gets no
            // parent.
            ended.setParent(newTop);
         }
          ended.nodeFinished();

          if (!_nodes.isEmpty()) {
            final XMLNodeConvertible newTop = _nodes.peek();
            newTop.addChild(ended);
            ended.setParent(newTop);
          }
        }
      }

    return abstractNode;
    }
    catch (NodeConversionException e) {
      throw e;
    }
    catch (Throwable t) {
      throw new NodeConversionException(node, t);
    }
  }

  protected void initNode(PLXMLNode newNode, XMLNodeConvertible oldNode) {
    oldNode.initNode(newNode.getElementName(), newNode.getLocation(), newNode.getAttributes(), newNode.getText());
  }

  private static class NodeConversionException extends RuntimeException {

    private NodeConversionException(PLXMLNode node, Throwable cause) {
      super("Error occurred while converting node from " + node.getLocation() + ":" + cause.getMessage(), cause);
    }

  }
}
