package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.modules.ConfigFileAccess;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;

/**
 * An XML source read from a file on disk.
 */
class FileXMLSource implements XMLSource {

	private final File _file;
	private final XMLSourceType _type;

	public FileXMLSource(File file, XMLSourceType type) {
		_file = file;
		_type = type;
	}

	@Override
	public PLXMLNode parse(PLXMLParser<? extends PLXMLNode> parser) {
		return parser.parseFile(_file);
	}

	@Override
	public PLXMLNode getParent() {
		// A file is a top-level source, so there is never a parent node.
		return null;
	}

	@Override
	public String getName() {
		return _file.getName();
	}

	@Override
	public XMLSourceType getType() {
		return _type;
	}

	@Override
	public boolean isCustomerExtension() {
		// Whether this is a customer extension is decided from the file itself.
		return MetadataLoaderUtil.isExtensionFile(_file);
	}

	@Override
	public String getModule() {
		// The module is looked up on every call; it is not cached.
		String module = ConfigFileAccess.INSTANCE.get().getModuleForFile(_file);
		return module;
	}

	@Override
	public String toString() {
		return _file.toString();
	}

}
