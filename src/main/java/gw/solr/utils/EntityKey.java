/*
 * Identifies an entity by its type name and public ID, carries a plain ID alongside, and can be
 * built from a JSON object using the tag names in PLSolrUtils. Equality, hashing and the text form
 * use only the type and public ID.
 */
package gw.solr.utils;

import gw.config.CommonServices;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

import org.json.simple.JSONObject;

public final class EntityKey implements IGosuClassObject {

	static {
		Bootstrap.init();
	}

	public EntityKey(String type, String pubID, String plainId) {
		_type = type;
		_publicID = pubID;
		_ID = plainId;
	}

	public EntityKey(JSONObject jsonObj) {
		Object objTypeValue = jsonObj.get(PLSolrUtils.BEAN_TYPE_TAG);
		// Strings and nulls are kept as they are; any other JSON value, such as a number, is
		// turned into text by the coercion manager.
		_type = (objTypeValue instanceof String || objTypeValue == null ? (String) objTypeValue : CommonServices.getCoercionManager().makeStringFrom(objTypeValue));
		Object objPIDValue = jsonObj.get(PLSolrUtils.BEAN_PUBLIC_ID_TAG);
		_publicID = (objPIDValue instanceof String || objPIDValue == null ? (String) objPIDValue : CommonServices.getCoercionManager().makeStringFrom(objPIDValue));
		Object objIDValue = jsonObj.get(PLSolrUtils.BEAN_ID_TAG);
		_ID = (objIDValue instanceof String || objIDValue == null ? (String) objIDValue : CommonServices.getCoercionManager().makeStringFrom(objIDValue));
	}

	public String getEntityType() {
		return _type;
	}

	public void setEntityType(String s) {
		_type = s;
	}

	public String getPublicID() {
		return _publicID;
	}

	public void setPublicID(String s) {
		_publicID = s;
	}

	public String getID() {
		return _ID;
	}

	public void setID(String s) {
		_ID = s;
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		else if (!(o instanceof EntityKey)) {
			return false;
		}
		EntityKey oek = (!(o instanceof EntityKey) && o != null
			? (EntityKey) TypeAsTransformer.coerceValue(o, TypeSystem.getByFullName("gw.solr.utils.EntityKey", "_default_"), RuntimeCoercer.instance())
			: (EntityKey) o);
		// The plain ID is ignored, so keys that differ only in it are equal, which matches
		// hashCode.
		return _type.equals((oek == null ? (String) null : oek.getEntityType())) &&
			_publicID.equals((oek == null ? (String) null : oek.getPublicID()));
	}

	public int hashCode() {
		// Mixes the two hashes as 37 times the type hash plus the public-ID hash, wrapping on int
		// overflow; changing either field through a setter changes the hash of a key already
		// stored in a hash collection.
		return (_type.hashCode() * 37 + _publicID.hashCode());
	}

	public String toString() {
		return _type + ":" + _publicID;
	}

	public IType getIntrinsicType() {
		return GosuRuntimeMethods.getType(this);
	}

	String _type;
	String _publicID;
	String _ID;
}
