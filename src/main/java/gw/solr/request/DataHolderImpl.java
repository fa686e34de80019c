package gw.solr.request;

import entity.KeyableBean;

import gw.config.CommonServices;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.solr.mapper.IDataHolder;
import gw.solr.utils.PLSolrUtils;
import gw.xsd.config.solr_search_config.DataProperty;
import gw.xsd.config.solr_search_config.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import manifold.internal.runtime.Bootstrap;

/**
 * Raw data of one index document, keyed by root name or virtual key, plus the beans the document
 * was built from (their versions go into the document's consistency block).
 */
public class DataHolderImpl implements IDataHolder, IGosuClassObject {

	final boolean _trackReferences;
	final Map<String, Object> _data = new HashMap<String, Object>();
	final Map<String, IType> _roots = new LinkedHashMap<String, IType>();
	final Set<KeyableBean> _referencedBeans = new LinkedHashSet<KeyableBean>();

	static {
		Bootstrap.init();
	}

	/**
	 * @param trackReferences if true, every bean loaded or passed through by a lookup is added to
	 *                        the referenced beans
	 */
	public DataHolderImpl(boolean trackReferences) {
		_trackReferences = trackReferences;
	}

	/**
	 * Registers the configured roots: data of a root's type is loaded under the root's name.
	 */
	public void loadRootMap(List<Root> roots) {
		if (roots != null) {
			for (Root root : roots) {
				_roots.put(root.getName(), TypeSystem.getByFullName(root.getType()));
			}
		}
	}

	/**
	 * A map (JSON field object) adds each entry under its key, a collection adds each element, and
	 * any other value is put under the root whose type it has. A root is loaded only once.
	 */
	public void addData(Object data) {
		if (data instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
				put(String.valueOf(e.getKey()), e.getValue());
			}
		} else if (data instanceof Collection) {
			for (Object o : (Collection<?>) data) {
				addData(o);
			}
		} else if (data != null) {
			IType type = TypeSystem.getFromObject(data);
			String rootName = null;
			for (Map.Entry<String, IType> root : _roots.entrySet()) {
				if (rootName == null && root.getValue() != null && root.getValue().isAssignableFrom(type)) {
					rootName = root.getKey();
				}
			}
			PLSolrUtils.validate(rootName != null, "No root is configured for data of type " + type);
			PLSolrUtils.validate(!_data.containsKey(rootName), "Duplicate data added to data holder for root " + rootName);
			track(data);
			_data.put(rootName, data);
		}
	}

	public boolean containsKey(String key) {
		return _data.containsKey(key);
	}

	public Object put(String key, Object data) {
		return _data.put(key, data);
	}

	public void addReference(KeyableBean bean) {
		if (bean != null) {
			_referencedBeans.add(bean);
		}
	}

	public void addReferences(Collection<KeyableBean> beans) {
		if (beans != null) {
			for (KeyableBean bean : beans) {
				addReference(bean);
			}
		}
	}

	public Set<KeyableBean> getReferencedBeans() {
		return _referencedBeans;
	}

	@Override
	public Object lookup(LazyTypeResolver type, DataProperty dataProperty) {
		DataHolderPath path = new DataHolderPath(dataProperty.getPath() != null ? dataProperty.getPath() : dataProperty.getProperty());
		Object value = path.getRoot() == null ? null : _data.get(path.getRoot());
		while (path.next() != null && value != null) {
			value = child(value, path);
		}
		track(value);
		if (value == null || value instanceof Collection || type == null) {
			return value;
		}
		return CommonServices.getCoercionManager().convertValue(value, type.get());
	}

	/**
	 * The value of the path's current field on the row; over a collection, the flattened list of
	 * the values of its elements. A value the path's type qualifier rejects gives null.
	 */
	Object child(Object row, DataHolderPath path) {
		if (row instanceof Collection || row instanceof Object[]) {
			List<Object> values = new ArrayList<Object>();
			for (Object element : row instanceof Object[] ? Arrays.asList((Object[]) row) : (Collection<?>) row) {
				Object value = element == null ? null : child(element, path);
				if (value instanceof Collection) {
					values.addAll((Collection<?>) value);
				} else if (value != null) {
					values.add(value);
				}
			}
			return values;
		}
		track(row);
		Object value;
		if (row instanceof Map) {
			value = ((Map<?, ?>) row).get(path.getField());
		} else {
			IPropertyInfo property = TypeSystem.getFromObject(row).getTypeInfo().getProperty(path.getField());
			PLSolrUtils.validate(property != null, "No property " + path.getField() + " on " + TypeSystem.getFromObject(row));
			value = property.getAccessor().getValue(row);
		}
		return path.isValidChild(value, row) ? value : null;
	}

	void track(Object o) {
		if (_trackReferences && (o instanceof Collection || o instanceof Object[])) {
			for (Object element : o instanceof Object[] ? Arrays.asList((Object[]) o) : (Collection<?>) o) {
				track(element);
			}
		} else if (_trackReferences && o instanceof KeyableBean) {
			_referencedBeans.add((KeyableBean) o);
		}
	}

	public IType getIntrinsicType() {
		return GosuRuntimeMethods.getType(this);
	}

}
