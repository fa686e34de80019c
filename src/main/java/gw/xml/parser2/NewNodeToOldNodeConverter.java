/*
 * Turns a PLXMLNode tree into a tree of XMLNodeConvertible nodes that a factory makes from element
 * names. Conversion recurses through a visitor that skips commented children. A stack of converted
 * ancestors lets each finished node be attached to its parent. Any failure is wrapped once, with
 * the location of the node where it occurred.
 */
package gw.xml.parser2;

import gw.util.Stack;
import gw.xml.XMLNodeVisitor;
import gw.xml.XMLParseException;

/**
 * Converts all nodes from new nodes to old nodes using the factory method that was passed in.  Nodes must implement
 * XMLNodeConvertible
 * @deprecated not intended for public use
 */
@Deprecated
public class NewNodeToOldNodeConverter {
	private XMLNodeVisitor<PLXMLNode> _visitor = new XMLNodeVisitor<PLXMLNode>() {
		public void visit(PLXMLNode node) {
			if (!node.isCommented()) {
				NewNodeToOldNodeConverter.this.convertNode(node);
			}
		}
	};
	/**
	 * Holds the converted ancestors of the node in progress; it is empty again after a call that
	 * completes.
	 */
	private Stack<XMLNodeConvertible> _nodes = new Stack<XMLNodeConvertible>();
	private XMLNodeConvertibleFactory _factory;

	public NewNodeToOldNodeConverter( XMLNodeConvertibleFactory factory ) {
		_factory = factory;
	}

	public XMLNodeConvertible convertTree(PLXMLNode topLevelNode) {
		return convertNode( topLevelNode );
	}

	private XMLNodeConvertible convertNode ( final PLXMLNode newNode ) {
		try
		{
			XMLNodeConvertible abstractNode = _factory.makeChildElement(newNode.getElementName());
			// A null from the factory drops the element and its whole subtree, because its
			// children are never visited.
			if (abstractNode != null)
			{
				initNode( newNode, abstractNode );
				_nodes.push(abstractNode);

				newNode.eachChild( _visitor );

				if (!_nodes.isEmpty())
				{
					XMLNodeConvertible ended = _nodes.pop();
					// set new parent
					if (!_nodes.isEmpty())
					{
						XMLNodeConvertible newTop = _nodes.peek();
						ended.setParent(newTop);
					}

					// Called after the node's children are added and its parent is set, and before
					// it is added to that parent.
					ended.nodeFinished();
					if (!_nodes.isEmpty())
					{
						XMLNodeConvertible newTop = _nodes.peek();
						newTop.addChild(ended);
						ended.setParent(newTop);
					}
				}
			}
			return abstractNode;
		}
		catch( NodeConversionException e )
		{
			// Already wrapped, so it is rethrown as is and keeps the location of the innermost
			// failing node.
			throw e;
		}
		catch( Throwable t )
		{
			throw new NodeConversionException( newNode, t );
		}
	}

	protected void initNode( final PLXMLNode newNode, XMLNodeConvertible oldNode )
	{
		oldNode.initNode(newNode.getElementName(), newNode.getLocation(), newNode.getAttributes(), newNode.getText() );
	}
	
	private static class NodeConversionException extends XMLParseException {
		private NodeConversionException( PLXMLNode node, Throwable cause ) {
			super( "Error occurred while converting node. Cause: " + cause.getClass() + " Cause Message: " + cause.getMessage(), cause, node.getLocation() );
		}	
	}
}
