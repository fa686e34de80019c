/*
 * Wraps a single query term string as a leaf element of a Solr query tree, rendering the term text
 * exactly as stored, with no escaping or quoting.
 */
package gw.solr.request;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Collections;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

public final class SolrQueryTerm implements ISolrQueryElement, IGosuClassObject {

	String _term;

	static {
		Bootstrap.init();
	}

	public SolrQueryTerm(String termStr) {
		_term = termStr;
	}

	public String getTerm() {
		return _term;
	}

	public void setTerm(String s) {
		_term = s;
	}

	/**
	 * A term is always a leaf, so any walk over children stops here.
	 */
	public List<ISolrQueryElement> children() {
		return Collections.emptyList();
	}

	public String toString() {
		return _term;
	}

	public StringBuilder toString(StringBuilder sb) {
		return sb.append(_term);
	}

	public IType getIntrinsicType() {
		return GosuRuntimeMethods.getType(this);
	}

}
