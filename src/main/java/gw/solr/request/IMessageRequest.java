/*
 * Contract for requests that report whether they carry content and render themselves as message
 * text.
 */
package gw.solr.request;

import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public interface IMessageRequest extends IGosuClassObject {

	boolean begin$ = begin$();

	static boolean begin$() {
		Bootstrap.init();
		return true;
	}

	public boolean hasContent();
	public String toMessage();
}
