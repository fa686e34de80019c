/*
 * Builds the delete message for a request from the inherited document list and the local list of
 * query terms. The message is the document type, the update-message separator, then one JSON
 * object. That object holds a "delete" entry by id for each document that has a URN, followed by a
 * delete-by-query entry for each term. hasContent is true when either list has entries.
 */
package gw.solr.request;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.config.CommonServices;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.solr.utils.PLSolrUtils;
import gw.solr.utils.SolrUpdateMessage;

import java.util.LinkedList;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

import org.json.simple.JSONObject;

public abstract class AbstractDeleteRequest extends AbstractRequest implements IMessageRequest, IGosuClassObject {

  /**
   * Query terms added with addQuery, kept in insertion order. Each term is rendered after every
   * document entry.
   */
  List<SolrQueryTerm> _query = new LinkedList<SolrQueryTerm>();

  static {
    Bootstrap.init();
  }

  @Override
  public final boolean hasContent() {
    return hasDocuments() || hasQueries();
  }

  /**
   * Add a query to the request.
   * It will delete all indexed documents that match this query
   * @param field The Solr field name for the query
   * @param value The query value
   */
  public final void addQuery(String field, String value) {
    // For example, addQuery("type", "Claim") stores the term text type:Claim. The value is neither
    // quoted nor escaped here; escaping happens only when toMessage writes the term.
    SolrQueryTerm term = new SolrQueryTerm(field + ":" + value);
    _query.add(term);
  }

  public final boolean hasQueries() {
    return !(_query == null ? false : _query.isEmpty());
  }

  public final List<SolrQueryTerm> getQueryList() {
    return _query;
  }

  /**
   * Generate the JSON message for the document for this request.
   * @return The JSON for the request.
   */
  @Override
  public String toMessage() {
    StringBuilder sb = new StringBuilder(64);


    sb.append(getDocumentType());
    sb.append(SolrUpdateMessage.SEPARATOR);

    // Becomes true once any entry has been written, so commas go only between entries. It carries
    // over into the query loop, which puts a comma between the last document and the first query.
    boolean result = false;
    sb.append("{");

    for (AbstractIndexDocument doc : getDocumentList()) {

      // Add just the ID as JSON
      JSONObject jo = doc.asJSON();

      // This rewrites the document's own JSON in place, moving its versions list into a
      // consistency block. The block read below exists only after this call.
      transformBeanVersionsToConsistency(PLSolrUtils.SOLR_DELETE, jo);

      Object dataObj = jo.get(PLSolrUtils.URN_TAG);
      String urn = !(dataObj instanceof String) && dataObj != null ? CommonServices.getCoercionManager().makeStringFrom(dataObj) : (String) dataObj;

      // A document with a null or empty URN is logged and skipped without writing a comma. If
      // every document is skipped and there are no queries, the message ends in {}.
      if (urn == null || urn.isEmpty()) {
        PLLoggerCategory.SOLR_INDEX.warn("Request to delete document with empty URN tag " + jo.toJSONString());
        continue;
      }

      if (result) {
        sb.append(",");
      }

      sb.append("\"delete\":{");
      sb.append("\"id\":\"").append(urn).append("\"");

      Object consistencyObj = jo.get(PLSolrUtils.CONSISTENCY_TAG);
      // Non-JSONObject values are coerced to JSONObject through the Gosu runtime before being
      // serialized.
      JSONObject consistency = !(consistencyObj instanceof JSONObject) && consistencyObj != null ? (JSONObject) TypeAsTransformer.coerceValue(consistencyObj, TypeSystem.getByFullName("org.json.simple.JSONObject", "_default_"), RuntimeCoercer.instance()) : (JSONObject) consistencyObj;

      if (consistency != null) {
        sb.append(",\"$Consistency$\":");
        sb.append(consistency.toJSONString());
      }

      sb.append("}");

      result = true;

    }

    for (SolrQueryTerm term : getQueryList()) {
      if (result) {
        sb.append(",");
      }
      sb.append("\"").append(PLSolrUtils.SOLR_DELETE).append("\":{\"");
      sb.append(PLSolrUtils.SOLR_QUERY).append("\":\"");
      // Escaping keeps quotes and backslashes in the term valid inside the JSON string.
      sb.append(JSONObject.escape(term.toString()));
      sb.append("\"}");

      result = true;

    }

    sb.append("}");
    return sb.toString();
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
