/*
 * Parses a Solr search schema mapping from a file or a character stream once, at construction, and
 * exposes its indexer, query and query-result sections. Every accessor returns null when parsing
 * yielded no schema, so callers must check for null. validate checks that at most one index field
 * is flagged as the key.
 */
package gw.solr.schema;

import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.xsd.config.solr_search_config.IndexField;
import gw.xsd.config.solr_search_config.Indexer;
import gw.xsd.config.solr_search_config.Query;
import gw.xsd.config.solr_search_config.QueryResult;
import gw.xsd.config.solr_search_config.SolrSchemaMapping;

import java.io.File;
import java.io.Reader;
import java.util.Iterator;

import manifold.internal.runtime.Bootstrap;

public class SolrSchemaConfigReader implements IGosuClassObject {
	static {
		Bootstrap.init();
	}

	/**
	 * Create reader from the given File (if any)
	 */
	public SolrSchemaConfigReader(File theFile) {
		// Only this constructor keeps the file, and validate puts its name in the error message;
		// the stream constructor leaves it null, so that message names no file.
		_schemaFile = theFile;
		_schema = SolrSchemaMapping.parse(_schemaFile);
	}

	/**
	 * Create reader from the stream
	 */
	public SolrSchemaConfigReader(Reader theStream) {
		_schema = SolrSchemaMapping.parse(theStream);
	}

	/**
	 * Retrieve Indexer configuration information.
	 */
	public Indexer getIndexer() {
		return (_schema == null ? null : _schema.getIndexer());
	}

	/**
	 * Retrieve Query configuration information.
	 */
	public Query getQuery() {
		return (_schema == null ? null : _schema.getQuery());
	}

	/**
	 * Retrieve QueryResult configuration information.
	 */
	public QueryResult getQueryResult() {
		return (_schema == null ? null : _schema.getQueryResult());
	}

	public void validate() {
		try {
			boolean keyFound = false;
			Indexer ixer = (_schema == null ? null : _schema.getIndexer());
			Iterator iter = ForEachStatementTransformer.makeIterator(
				(ixer == null ? null : ixer.getIndexField()), true);
			IndexField ixFld = null;
			Boolean ixFldIsKey;
			if (iter != null) {
				while (iter.hasNext()) {
					ixFld = (IndexField) iter.next();
					ixFldIsKey = (ixFld == null ? null : ixFld.getKey());
					// A missing key flag counts as false, and the second field marked as key
					// throws, so zero or one key field passes.
					if ((ixFldIsKey == null ? false : ixFldIsKey)) {
						if (keyFound) {
							throw new Exception("Cannot have more than one key field in Solr/Lucene index" + (_schemaFile != null ? " in file " + (_schemaFile == null ? (String) null : _schemaFile.getName()) : ""));
						}
						keyFound = true;
					}
				}
			}
		} catch (Throwable t) {
			// A checked Exception reaches the caller as itself, not wrapped in a RuntimeException.
			throw rethrow(t);
		}
	}

	public IType getIntrinsicType() {
		return GosuRuntimeMethods.getType(this);
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so it cannot fail; the RuntimeException return type
		// only lets callers write throw rethrow(t).
		throw (T) thrown;
	}

	File _schemaFile;
	SolrSchemaMapping _schema;
}
