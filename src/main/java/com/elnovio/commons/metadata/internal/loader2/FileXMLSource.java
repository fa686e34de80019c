package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.modules.ConfigFileAccess;

import gw.fs.IFile;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * An XML source read from a file on disk.
 */
public class FileXMLSource implements XMLSource {

	private final IFile _file;
	private final XMLSourceType _type;

	public FileXMLSource(IFile file, XMLSourceType type) {
		_file = file;
		_type = type;
	}

	@Override
	public PLXMLNode parse(PLXMLParser<? extends PLXMLNode> parser) {
		if (_file.isJavaFile()) {
			return parser.parseFile(_file.toJavaFile());
		}
		// A file inside a jar has no java.io.File, so it is read through its stream.
		try (InputStream in = _file.openInputStream()) {
			return parser.parseInputStream(in, _file.getName());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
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
		// A file inside a jar belongs to no module.
		return _file.isJavaFile() ? ConfigFileAccess.INSTANCE.get().getModuleForFile(_file.toJavaFile()) : null;
	}

	public IFile getFile() {
		return _file;
	}

	@Override
	public String toString() {
		return _file.toString();
	}

}
