/*
 * Splits a dotted property path into a root field and a sequence of child segments that are
 * consumed one at a time. The constructor takes the text before the first dot as the root. Each
 * call to next() then removes one segment from the remaining text, setting the current field and
 * optional type name, and returns null once the text is exhausted. isValidChild tests a value
 * against the type name of the segment last returned by next(). Malformed paths raise an unchecked
 * exception that carries the whole path and an offset.
 */
package gw.solr.request;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.util.TypeUtil;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * Parses a dotted property path used to extract the value of an index field.
 *   The first segment is the root field.
 *   A later segment may be written as "(field as Type)" to require a type for the value of that field;
 *   the type qualifier is not allowed in the last segment.
 */
public class DataHolderPath implements IGosuClassObject {

	String _original;
	String _data;
	String _root;
	String _field;
	String _type;

	static {
		Bootstrap.init();
	}

	final static char DOT = '.';
	final static char LPAREN = '(';
	final static char RPAREN = ')';
	final static String AS_EXPR = " as ";
	/**
	 * Computed once per class load. It is true unless the server mode reports production, and
	 * enables the declared-type check in isValidChild.
	 */
	final static boolean _verifyRequiredType = !(PLDependencies.getServerMode() == null ? false : PLDependencies.getServerMode().isProduction());

	public DataHolderPath(String data) {
		_original = data;
		_data = data;
		// A null or empty path leaves the root null.
		if (_data != null && _data.length() > 0) {
			char ch = _data.charAt(0);
			if (ch == LPAREN || ch == DOT)
				error("Leading '" + ch + "' not allowed in root field.", 0);
			int p = _data.indexOf(DOT);
			if (p != -1) {
				_root = _data.substring(0, p);
				_data = _data.substring(p + 1);
			} else {
				_root = _data;
				_data = null;
			}
			if (_root.length() == 0)
				error("Root field cannot be empty", 0);
		}
	}

	public String getRoot() {
		return _root;
	}

	public void setRoot(String root) {
		_root = root;
	}

	public String getField() {
		return _field;
	}

	public void setField(String field) {
		_field = field;
	}

	public String getTypeName() {
		return _type;
	}

	public void setTypeName(String typeName) {
		_type = typeName;
	}

	/**
	 * This never returns normally. The checked Exception is rethrown unchecked, so callers need no
	 * throws clause.
	 */
	public final void error(String msg, int position) {
		try {
			throw new Exception(msg + " in path expression '" + _original + "' at offset " + position);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * For example, with the root claim already taken from claim.(exposures as Exposure).amount,
	 * the first call reads up to the ')' at index 22 and finds the '.' at 23. It leaves amount as
	 * the remaining text and yields field exposures with type Exposure. The second call yields
	 * amount, and the third returns null.
	 */
	public String next() {
		_field = null;
		_type = null;
		if (_data != null) {
			if (_data.startsWith(String.valueOf(LPAREN))) {
				int p = _data.indexOf(RPAREN);
				if (p == -1) {
					error("Unmatched '" + String.valueOf(LPAREN) + "'", p);
				}
				_field = _data.substring(1, p);
				if (_data.length() > p + 1) {
					if (_data.charAt(p + 1) != DOT)
						error("Missing field delimeter '" + String.valueOf(DOT) + "'", p);
					else if (_data.length() > p + 2)
						_data = _data.substring(p + 2);
					else
						error("No field found after trailing '" + String.valueOf(DOT) + "'", p);
				}
				else if (_data.length() > p)
					_data = null;
				// This runs after the remaining text is updated, so a null value here means the
				// parenthesised segment was the last one.
				p = _field.indexOf(AS_EXPR);
				if (p >= 0) {
					if (_data != null) {
						_type = _field.substring(p + AS_EXPR.length());
						_field = _field.substring(0, p);
					} else {
						error("AS expression not allowed in last field",p);
					}
				}
			} else {
				int p = _data.indexOf(DOT);
				if (p != -1) {
					_field = _data.substring(0, p);
					_data = _data.substring(p + 1);
				}  else {
					_field = _data;
					_data = null;
				}
			}
		}
		return _field;
	}

	/**
	 * Returns false only when a type name is set and the value, or the void type for null, is not
	 * assignable to it. In non-production mode it also checks the declared type of the row's
	 * property for this field. If that type cannot hold the required type, it throws instead, so
	 * an impossible qualifier is reported rather than just filtering out every value.
	 */
	public boolean isValidChild(Object data, Object row) {
		boolean isValid = true;
		if (getTypeName() != null) {
			IType reqType = TypeSystem.getByFullName(getTypeName());
			if (!TypeUtil.isNominallyOrStructurallyAssignable(reqType, data == null ? TypeSystem.get(void.class) : GosuRuntimeMethods.typeof(data))) {
				if (_verifyRequiredType) {
					IType t = row == null ? TypeSystem.get(void.class) : GosuRuntimeMethods.typeof(row);
					IType type = t.getTypeInfo().getProperty(getField()) == null ? null : t.getTypeInfo().getProperty(getField()).getFeatureType();
					// A parameterized declared type is reduced to its generic form, for example
					// List<X> to List, before the assignability test.
					type = (type == null ? false : type.isParameterizedType()) ? type == null ? null : type.getGenericType() : type;
					if (!TypeUtil.isNominallyOrStructurallyAssignable(type, reqType))
						throw sneakyThrow(new Exception("Invalid type qualifier " + reqType + " for field " + getField()));
				}
				isValid = false;
			}
		}
		return isValid;
	}

	public IType getIntrinsicType() {
		return GosuRuntimeMethods.getType(this);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
