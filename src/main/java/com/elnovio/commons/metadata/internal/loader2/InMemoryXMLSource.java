/*
 * Holds XML as a string and parses it only when parse() is called, together with its name, type,
 * optional parent node and customer-extension flag. The constructors that take an IXMLNode
 * serialize it with asUTFString at construction, so the source keeps that string and later changes
 * to the node are not seen. The parent-based constructor derives the extension flag from the
 * parent chain. The location-based constructor makes parsed nodes report the given declaration
 * location.
 */
package com.elnovio.commons.metadata.internal.loader2;

import gw.xml.FileNameAndLineNumber;
import gw.xml.IXMLNode;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

public class InMemoryXMLSource implements XMLSource {

	private final String _content;
    private final PLXMLNode _parent;
    private final XMLSourceType _type;
    private final String _name;
    private final boolean _extension;
    /**
     * Not final because only the location constructor sets it, after delegating to another
     * constructor.
     */
    private FileNameAndLineNumber _location;
    /**
     * The extension flag is derived by walking up from the parent, not passed in.
     */
    public InMemoryXMLSource(String name, IXMLNode<?> node, PLXMLNode parent, XMLSourceType type){
        this(name, node.asUTFString(), parent, type, isCustomerExtension(parent));
    }
    /**
     * No parent is recorded, so getParent() returns null for this source.
     */
    public InMemoryXMLSource(String name, IXMLNode<?> node, XMLSourceType type, boolean extension){
        this(name, node.asUTFString(), null, type, extension);
    }

    /**
     * As above, for a node generated from the declaration at the given location.
     */
    public InMemoryXMLSource(String name, IXMLNode<?> node, XMLSourceType type, boolean extension, FileNameAndLineNumber location){
        this(name, node, type, extension);
        _location = location;
    }

    /**
     * Walks up the parents and returns the answer of the first ExtensionAware node. For example, a
     * plain parent whose own parent is ExtensionAware and returns true yields true. Reaching null,
     * including a null starting node, yields false.
     */
    private static boolean isCustomerExtension(PLXMLNode node) {
        boolean result;
        if (node instanceof ExtensionAware) {
            result = ((ExtensionAware) node).isCustomerExtension();
        } else if (node != null) {
            result = isCustomerExtension(node.getParent());
        } else {
            result = false;
        }
        return result;
    }
    public InMemoryXMLSource(String name, String content, PLXMLNode parent, XMLSourceType type, boolean extension){
        _name = name;
		_content = content;
        _parent = parent;
        _type = type;
        _extension = extension;
    }

	@Override
	public PLXMLNode parse(PLXMLParser<? extends PLXMLNode> parser) {
		// The name is passed to the parser together with the content. A node generated from a
		// declaration has no file of its own; the declaration is its real location.
		PLXMLNode node = parser.parseString(_content, _name);
		if (_location != null) {
			// The file is null, while the line, column and declaration location are copied from
			// _location.
			node.setFileNameAndLineNumber(new FileNameAndLineNumber((java.io.File) null, _location.getLineNumber(), _location.getColumnNumber(), _location));
		}
		return node;
	}

	@Override
	public PLXMLNode getParent() {
		return _parent;
	}

	@Override
	public XMLSourceType getType() {
		return _type;
	}

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public boolean isCustomerExtension() {
        return _extension;
    }

    @Override
    public String getModule() {
        return "dunno";
    }

    /**
     * Returns the raw XML content rather than the name, so printed output can be long.
     */
    @Override
	public String toString() {
		return _content;
	}

}
