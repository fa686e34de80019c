package gw.solr.request;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;
import entity.Versionable;

import gw.config.CommonServices;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.util.JSONMultiObject;
import gw.solr.mapper.ISolrIndexMapper;
import gw.solr.schema.SolrSchemaConfigReader;
import gw.solr.utils.PLSolrUtils;
import gw.xsd.config.solr_search_config.IndexField;
import gw.xsd.config.solr_search_config.Indexer;

import java.io.File;
import java.io.Reader;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import manifold.internal.runtime.Bootstrap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holds the raw data for one document and the Solr JSON computed from it according to the schema
 * configuration.
 */
public abstract class AbstractIndexDocument implements IGosuClassObject {

	DataHolderImpl _rawData = new DataHolderImpl(true);
	/**
	 * asJSON returns this same object, and the requests rewrite it in place when they build their
	 * messages.
	 */
	JSONObject _data = new JSONMultiObject();
	SolrSchemaConfigReader _configReader;
	String _key;

	static {
		Bootstrap.init();
	}

	/**
	 * Only this constructor loads the root map; if there is no config reader or indexer, a null
	 * root is passed.
	 */
	public AbstractIndexDocument(File xmlFile) {
		_configReader = PLSolrUtils.getSchemaConfigReader(xmlFile);
		_rawData.loadRootMap(_configReader == null ? null : _configReader.getIndexer() == null ? null : _configReader.getIndexer().getRoot());
	}

	/**
	 * Unlike the File constructor, this one validates the configuration and does not load a root
	 * map.
	 */
	public AbstractIndexDocument(Reader xmlReader) {
		_configReader = new SolrSchemaConfigReader(xmlReader);
		_configReader.validate();
	}

	public final SolrSchemaConfigReader getConfigReader() {
		return _configReader;
	}


	public final String getKey() {
		return _key;
	}

	/**
	 * Add (key, value) data to the index document.
	 * @param key The Solr field name
	 * @param value The JSON data
	 */
	public final void putData(String key, JSONObject value) {
		_data.put(key, value);
	}

	/**
	 * Load raw data for processing by the mapper configured for each field
	 * @param data Raw data to be loaded.  It can be a list of bean objects, an individual bean, or a simple JSON field object
	 */
	public final void addIndexData(Object data) {
		_rawData.addData(data);
	}

	/**
	 * Load raw data for processing by the mapper configured for a given key
	 * @param key A virtual key for data that is used for mapping a field
	 * @param data Raw data to be loaded.  It can be a list of bean objects, an individual bean, or a simple JSON field object
	 */
	public final void addIndexData(String key, Object data) {
		// Null data is ignored, and a repeated virtual key is rejected. The checked exception is
		// rethrown without being declared.
		try {
			if (data != null) {
				if (_rawData.containsKey(key))
					throw new Exception("Duplicate key added to data holder for virtual key " + key + ".  Use path based configuration or a unique virtual key to resolve this error.");
				_rawData.put(key, data);
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Compute index data according to the specified configuration.
	 * The resulting JSON object is returned by asJSON()
	 * @param loadKey if true, only the key fields are loaded and the key is set from them
	 */
	public final void populateIndexData(boolean loadKey) {
		SolrSchemaConfigReader config = this.getConfigReader();
		Indexer indexer = config == null ? null : config.getIndexer();
		List indexFields = indexer == null ? null : indexer.getIndexField();
		if (indexFields != null) {
			// Each field is handled on its own, so a failing mapper is logged and the remaining
			// fields are still loaded.
			for (Object iObj : indexFields) {
				IndexField indexField = (IndexField) iObj;
				// With loadKey, only fields whose key flag is true are loaded; a null flag counts
				// as false.
				if (loadKey && !(indexField != null && indexField.getKey() != null && indexField.getKey()))
					continue;
				try {
					Object indiceData = null;
					// The mapper is created by type name through its no-argument constructor.
					IConstructorInfo constructor = TypeSystem.getByFullName(indexField == null ? null : indexField.getMapper()).getTypeInfo().getConstructor(new IType[0]);
					ISolrIndexMapper mapper = (ISolrIndexMapper) constructor.getConstructor().newInstance(new Object[0]);
					List prop = indexField == null ? null : indexField.getDataProperty();
					indiceData = mapper.mapIndex(prop, _rawData);
					if (indiceData != null) {
						_data.put(indexField == null ? null : indexField.getField(), indiceData);
					}
					if (loadKey) {
						// Every key field overwrites _key, even with null, so when there are
						// several key fields the last one wins.
						_key = indiceData instanceof String || indiceData == null ? (String) indiceData : CommonServices.getCoercionManager().makeStringFrom(indiceData);
					}
				} catch (Exception e) {
					PLLoggerCategory.SOLR_INDEX.warn("Exception loading value for index field " + (indexField == null ? null : indexField.getField()), e);
				}
			}
		}
		// The versions entry is always written, as an empty array when no beans are referenced.
		populateReferencedBeans();
	}

	/**
	 * Creates an index object from a JSON queried object.
	 * Instead of mapping the data the actual value is passed.
	 * @param data Query results
	 * @param loadKey if true, only the key fields are loaded and the key is set from them
	 */
	public final void populateIndexData(JSONObject data, boolean loadKey) {
		SolrSchemaConfigReader config = this.getConfigReader();
		Indexer indexer = config == null ? null : config.getIndexer();
		List indexFields = indexer == null ? null : indexer.getIndexField();
		if (indexFields != null) {
			for (Object iObj : indexFields) {
				IndexField indexField = (IndexField) iObj;
				if (loadKey && !(indexField != null && indexField.getKey() != null && indexField.getKey()))
					continue;
				try {
					Object dataObj = data.get(indexField == null ? null : indexField.getField());
					// Values are stored as strings; empty strings are not stored, but _key may
					// still be set to an empty string or null.
					String jsonObj = dataObj instanceof String || dataObj == null ? (String) dataObj : CommonServices.getCoercionManager().makeStringFrom(dataObj);
					if (jsonObj != null && !(jsonObj == null ? false : jsonObj.isEmpty())) {
						_data.put(indexField == null ? null : indexField.getField(), jsonObj);
					}
					if (loadKey) {
						_key = jsonObj;
					}
				} catch (Exception e) {
					PLLoggerCategory.SOLR_INDEX.warn("Exception loading value for index field " + (indexField == null ? null : indexField.getField()), e);
				}
			}
		}
		populateReferencedBeans();
	}

	public final void addReferencedBean(KeyableBean o) {
		_rawData.addReference(o);
	}

	public final void addReferencedBeans(Collection<KeyableBean> beanList) {
		_rawData.addReferences(beanList);
	}

	public final void populateReferencedBeans() {
		JSONArray versionObjs = new JSONArray();
		Set<KeyableBean> referencedBeans = _rawData == null ? null : _rawData.getReferencedBeans();
		if (referencedBeans != null) {
			for (KeyableBean b : referencedBeans) {
				JSONObject versionObj = new JSONObject();
				// Each referenced bean gives its type name, public ID and ID; a version is added
				// only for Versionable beans.
				versionObj.put(PLSolrUtils.BEAN_TYPE_TAG, b == null ? null : b.getID() == null ? null : b.getID().getType() == null ? null : b.getID().getType().getRelativeName());
				versionObj.put(PLSolrUtils.BEAN_PUBLIC_ID_TAG, b == null ? null : b.getPublicID());
				versionObj.put(PLSolrUtils.BEAN_ID_TAG, b == null ? null : b.getID());
				if (b instanceof Versionable) {
					Versionable vers = b instanceof Versionable || b == null ? (Versionable) b : (Versionable) TypeAsTransformer.coerceValue(b, TypeSystem.getByFullName("entity.Versionable", "_default_"), RuntimeCoercer.instance());
					versionObj.put(PLSolrUtils.BEAN_VERSION_TAG, vers == null ? null : vers.getBeanVersion());
				}
				versionObjs.add(versionObj);
			}
		}
		// Replaces any versions list written earlier, so repeated calls do not pile up entries.
		_data.put(PLSolrUtils.VERSIONS_TAG, versionObjs);
	}

	/**
	 * The JSON data for the document that has been indexed.
	 * @return The data
	 */
	public JSONObject asJSON() {
		return _data;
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
