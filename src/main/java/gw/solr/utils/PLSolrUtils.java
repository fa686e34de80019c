package gw.solr.utils;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.ServerMode;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Function1;
import gw.lang.function.IFunction0;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.solr.SolrException;
import gw.solr.schema.SolrSchemaConfigReader;
import gw.xml.XmlElement;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import manifold.internal.runtime.Bootstrap;

import org.apache.solr.client.solrj.SolrQuery;

/**
 * Static helpers for building SolrJ query parameters, reading schema configuration XML and
 * rethrowing checked exceptions without declaring them.
 */
public class PLSolrUtils implements IGosuClassObject {

    // the Gosu runtime must be initialised before the class is used
    static {
        Bootstrap.init();
    }

    static public final String APPID_TAG = "appId";
    static public final String DOCUMENTID_TAG = "documentId";
    static public final String URN_TAG = "urn";
    static public final String CONSISTENCY_TAG = "$Consistency$";
    static public final String VERSIONS_TAG = "$BeanVersions$";
    static public final String OPERATION_TAG = "$Operation$";
    static public final String BEAN_TYPE_TAG = "type";
    static public final String BEAN_PUBLIC_ID_TAG = "pid";
    static public final String BEAN_ID_TAG = "id";
    static public final String BEAN_VERSION_TAG = "ver";


    /**
     * Update Document (includes inserts), delete Document, Query Document
     */
    static public final String SOLR_UPDATE = "update";
    static public final String SOLR_DELETE = "delete";
    static public final String SOLR_ID_TAG = "id";
    static public final String SOLR_QUERY = "query";
    static public final String SOLR_COMMIT = "commit";

    /**
     * Internal use only. This method builds a SolrParam from a set of arguments.
     *
     * @param query   the search query
     * @param filter  the search filter
     * @param maxRows the maximum number of rows to retrieve
     * @return a SolrParam object
     */
    public static SolrQuery buildSearchParams(String query, String filter, String groupField, int groupLimit, int maxRows, boolean debug) {
        // The map comes back in a fixed key order with placeholder keys. The puts below overwrite
        // values but keep each key's original position.
        Map<String, String> m = buildDefaultArgMap(debug);
        m.put("q", query);
        m.put("fq", filter);

        // Grouping is added only for a non-empty group field, so groupLimit is ignored otherwise.
        // With group.main=true, Solr returns the grouped hits as a flat document list.
        if (groupField != null && groupField.length() > 0) {
            m.put("group", "true");
            m.put("group.main", "true");
            m.put("group.field", groupField);
            m.put("group.limit", Integer.toString(groupLimit));
        }

        // This always fetches the first page. For example, maxRows=20 gives start=0 and rows=20.
        m.put("start", "0");
        m.put("rows", Integer.toString(maxRows));

        // Returns every stored field plus the relevance score.
        m.put("fl", "*,score");

        SolrQuery result = new SolrQuery();
        for (Map.Entry<String, String> e : m.entrySet()) {
            // Keys still mapped to null, such as sort and wt here, are passed as null values.
            // SolrJ drops a parameter set to null rather than sending it.
            result.setParam(e.getKey(), e.getValue());
        }

        return result;
    }

    /**
     * Paging variant: start and rows are sent as given. A null sortBy leaves sort unset, the same
     * as a null filter leaves fq unset.
     */
    public static SolrQuery buildPagingSearchParams(String query, String filter, String groupField, int groupLimit, String sortBy, int start, int rows, boolean debug) {
        Map<String, String> m = buildDefaultArgMap(debug);

        m.put("q", query);
        m.put("fq", filter);

        if (groupField != null && groupField.length() > 0) {
            m.put("group", "true");
            m.put("group.main", "true");
            m.put("group.field", groupField);
            m.put("group.limit", Integer.toString(groupLimit));
        }

        m.put("sort", sortBy);
        m.put("start", Integer.toString(start));
        m.put("rows", Integer.toString(rows));

        m.put("fl", "*,score");

        SolrQuery result = new SolrQuery();
        for (Map.Entry<String, String> e : m.entrySet()) {
            result.setParam(e.getKey(), e.getValue());
        }

        return result;
    }

    /**
     * Method creates a search params for the archive index
     *
     * @param query the archive query to search for
     * @param debug whether to return search query information
     * @return SolrQuery object
     */
    public static SolrQuery buildArchiveSearchParams(String query, boolean debug) {
        // No rows value is set, so Solr's default page size applies. No filter or grouping is
        // applied either.
        Map<String, String> m = buildDefaultArgMap(debug);

        m.put("q", query);
        m.put("start", "0");

        // Only stored fields are returned, with no score, unlike the other search builders.
        m.put("fl", "*");

        SolrQuery result = new SolrQuery();
        for (Map.Entry<String, String> e : m.entrySet()) {
            result.setParam(e.getKey(), e.getValue());
        }

        return result;
    }


    /**
     * Builds a mostly empty argument map, with the "defaults" initialized and the named fields ready to be filled in
     *
     * @param debug is debug turned on
     * @return the argument map
     */
    static Map<String, String> buildDefaultArgMap(boolean debug) {
        // A LinkedHashMap keeps insertion order, so the keys below fix the order in which
        // parameters are applied.
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("q", null);
        m.put("fq", null);
        m.put("sort", null);

        m.put("version", "2.2");
        m.put("start", null);
        m.put("rows", null);

        m.put("fl", null);
        m.put("wt", null);

        // Debug output is requested only when debug is true. Otherwise these keys are absent
        // rather than null.
        if (debug) {
            m.put("indent", "on");
            m.put("debugQuery", "true");
        }
        return m;
    }


    /**
     * A schema configuration file needs to provide a root element for the component reading the contents;
     * This method retrieves a first child element with the given matching name
     *
     * @param input The starting XmlObject (probably a root element)
     * @param name  The name to match; returned node should have matching name attribute
     * @return The XmlElement node, or null
     */
    static public XmlElement getNamedChild(XmlElement input, String name) {
        return getChildByAttribute(input, "name", name);
    }

    /**
     * A schema configuration file needs to provide a root element for the component reading the contents;
     * This method retrieves a first child element with the given matching attribute:value
     *
     * @param input     The starting XmlObject (probably a root element)
     * @param attrName  The attribute name
     * @param attrValue The attribute value
     * @return The XmlElement node, or null
     */
    static public XmlElement getChildByAttribute(XmlElement input, final String attrName, final String attrValue) {

        // Only direct children are searched, and the first match in document order wins. Null is
        // returned when none match.
        return (XmlElement) CoreIterableEnhancement.firstWhere(input.get$Children(), new Function1() {
            @Override
            public Object invoke(Object o) {
                XmlElement child = (XmlElement) o;
                String value = child.getAttributeValue(attrName);
                // This is a null-safe comparison. With a null attrValue, the first child lacking
                // the attribute is returned.
                return (value == attrValue) || (value != null && (attrValue != null) && (value.equals(attrValue)));
            }
        });
    }

    /**
     * Helper method, simplifies checking logic.
     *
     * @param input XmlElement to verify
     * @param type  expected type of the passed XmlElement (this is XmlElement's local name)
     * @return true if the element is not null and its local name equals the given type
     */
    static public boolean isType(XmlElement input, String type) {
        // Only the local name is compared, so the namespace is ignored. A null input yields false
        // instead of throwing.
        return input != null && input.get$QName().getLocalPart().equals(type);
    }

    /**
     * This method performs a check on a supplied condition.<br/>
     * If said condition does not hold, an exception with a supplied message is thrown.
     *
     * @param condition the condition to evaluate
     * @param msg       a string describing the test
     */
    static public void validate(boolean condition, String msg) {
        if (condition) {
            return;
        }
        // The checked Exception escapes without being declared. The throw keyword only satisfies
        // the compiler, because sneakyThrow never returns.
        throw sneakyThrow(new Exception(msg));
    }

    /**
     * This method performs a check on a supplied condition.<br/>
     * If said condition does not hold, an exception with a supplied message is thrown.
     *
     * @param condition the condition to evaluate
     * @param func      a callback from which to get the string describing the test
     */
    static public void validateLazyMsg(boolean condition, IFunction0<String> func) {
        if (condition) {
            return;
        }
        // The message callback runs only when the check fails, so passing checks do not pay for
        // building the message.
        throw sneakyThrow(new Exception(func.invoke()));
    }

    /**
     * Keyed by File equality, so two File objects with the same path share one entry.
     */
    static final HashMap<File, SolrSchemaConfigReader> _schemaCache = new HashMap<File, SolrSchemaConfigReader>();
    static final boolean _schemaCacheEnabled;

    static {
        ServerMode serverMode = PLDependencies.getServerMode();
        // With no server mode available, caching stays off.
        _schemaCacheEnabled = serverMode == null ? false : serverMode.isProduction();
    }

    /**
     * Builds an object representing configuration and validation of a given configuration file [passed as param]
     *
     * @param configFile object representing needed configuration
     * @return "parsed" Solr configuration file with said reader
     */
    public static SolrSchemaConfigReader getSchemaConfigReader(File configFile) {
        // A lookup always happens, but entries are added only in production. Elsewhere, every call
        // builds and validates a fresh reader.
        SolrSchemaConfigReader reader;
        synchronized (_schemaCache) {
            reader = _schemaCache.get(configFile);
        }
        if (reader == null) {
            reader = new SolrSchemaConfigReader(configFile);
            // Validation runs before caching, so a reader that fails validation is never cached.
            reader.validate();
            if (_schemaCacheEnabled) {
                synchronized (_schemaCache) {
                    _schemaCache.put(configFile, reader);
                }
            }
        }
        return reader;
    }

    /**
     * This never returns normally. A SolrException is rethrown unchanged, and any other exception
     * is wrapped in one.
     */
    public static void wrapAndThrow(Exception e) {
        if (e instanceof SolrException) {
            throw sneakyThrow((SolrException) e);
        } else {
            throw sneakyThrow(new SolrException(e));
        }
    }

    public IType getIntrinsicType() {
        return GosuRuntimeMethods.getType(this);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged. The return
        // type lets callers write "throw" for flow analysis.
        throw (T) thrown;
    }
}
