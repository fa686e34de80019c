/*
 * Parses JSON text with a parser and container factory owned by each instance, then coerces the
 * parsed value to the type the given resolver yields.
 */
package gw.solr.utils;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.util.JSONMultiKeyContainerFactory;

import manifold.internal.runtime.Bootstrap;

import org.json.simple.JSONAware;
import org.json.simple.parser.JSONParser;

public final class JSONMultiKeyParser implements IGosuClassObject {
	static {
		Bootstrap.init();
	}

	public <T extends JSONAware> T parse(LazyTypeResolver typeResolver, String msg) {
		try {
			// A null message yields null without touching the parser or the resolver; parse
			// errors, checked or not, reach the caller unchanged through rethrow.
			return ( msg != null ?
				(T) TypeAsTransformer.coerceValue(jsonParser.parse(msg, jsonMKCFactory), typeResolver.get(), TypeVariableCoercer.instance()) :
				(T) null
				);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public IType getIntrinsicType() {
		return GosuRuntimeMethods.getType(this);
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Both are created once per instance and reused by every parse call on it.
	 */
	final JSONParser jsonParser = new JSONParser();
	final JSONMultiKeyContainerFactory jsonMKCFactory = new JSONMultiKeyContainerFactory();

}
