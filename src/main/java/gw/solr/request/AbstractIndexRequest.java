package gw.solr.request;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.solr.utils.PLSolrUtils;
import gw.solr.utils.SolrUpdateMessage;

import manifold.internal.runtime.Bootstrap;

import org.json.simple.JSONObject;

/**
 * Builds an update message that holds every document's full JSON as an element of one array.
 */
public abstract class AbstractIndexRequest extends AbstractRequest implements IMessageRequest, IGosuClassObject {

  static {
    Bootstrap.init();
  }

  @Override
  public final boolean hasContent() {
    return hasDocuments();
  }

  /**
   * Generate the JSON message for the list of document to add for this request.
   * If more than one document is to be indexed with this request,
   * they are written as elements of a JSON array.
   * @return The JSON message.
   */
  @Override
  public String toMessage() {
    StringBuilder sb = new StringBuilder(1024);

    // For two documents, the result is the type, the separator, then [{...},{...}]; with no
    // documents it is [].
    sb.append(getDocumentType());
    sb.append(SolrUpdateMessage.SEPARATOR);

    boolean result = false;
    sb.append("[");

    for (AbstractIndexDocument doc : getDocumentList()) {
      if (result) {
        sb.append(",");
      }

      JSONObject jo = doc.asJSON();

      // Rewrites the document's own JSON, turning its versions into a $Consistency$ block.
      transformBeanVersionsToConsistency(PLSolrUtils.SOLR_UPDATE, jo);

      sb.append(jo.toJSONString());
      result = true;

    }

    sb.append("]");
    return sb.toString();
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
