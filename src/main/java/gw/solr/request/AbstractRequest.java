package gw.solr.request;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.solr.utils.PLSolrUtils;

import java.util.LinkedList;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

import org.json.simple.JSONObject;

/**
 * Base class for index and delete requests. Documents are kept in the order they were added.
 */
public abstract class AbstractRequest implements IGosuClassObject {

  List<AbstractIndexDocument> _docList = new LinkedList<AbstractIndexDocument>();

  static {
    Bootstrap.init();
  }

  /**
   * Add document to the document list for this request
   * @param document The document to be indexed or deleted
   */
  public final void addDocument(AbstractIndexDocument document) {
    _docList.add(document);
  }

  /**
   * If the request has documents on its list to be indexed or deleted
   * @return true<br>
   *         false
   */
  public final boolean hasDocuments() {
    // Also returns false when the list is null.
    return !(_docList == null ? false : _docList.isEmpty());
  }

  /**
   * Get the list of documents that have been loaded for this request
   * @return A List of documents
   */
  public final List<AbstractIndexDocument> getDocumentList() {
    return _docList;
  }

  /**
   * @return <em>type</em> for the {@link gw.solr.utils.SolrUpdateMessage}
   */
  public abstract String getDocumentType();


  /**
   * If present in the JSON object, pull the versions out of the first level,
   * add them together with the operation to a $Consistency$ block,
   * and put that block on the first level.
   * @param operation Selection of PLSolrUtils.SOLR_UPDATE or PLSolrUtils.SOLR_DELETE
   * @param jo JSON object describing document
   * @return transformed JSON object
   */
  public JSONObject transformBeanVersionsToConsistency(String operation, JSONObject jo) {
    // Changes jo in place and returns the same object. If there is no versions entry, nothing
    // changes, so a second call leaves an existing $Consistency$ block untouched.
    Object dataObj = jo.get(PLSolrUtils.VERSIONS_TAG);
    if (dataObj != null) {
      JSONObject consistency = new JSONObject();

      // add operation to $Consistency block
      consistency.put(PLSolrUtils.OPERATION_TAG, operation);

      // add the versions list
      consistency.put(PLSolrUtils.VERSIONS_TAG, dataObj);

      // remove versions from first level modify this object data
      jo.remove(PLSolrUtils.VERSIONS_TAG);

      // add $Consistency$ block on first level
      jo.put(PLSolrUtils.CONSISTENCY_TAG, consistency);
    }
    return jo;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
