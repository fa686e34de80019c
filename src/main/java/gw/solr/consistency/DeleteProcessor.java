package gw.solr.consistency;

import gw.pl.util.JSONMultiObject;
import gw.solr.utils.PLSolrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.request.UpdateRequest;
import org.json.simple.JSONObject;

/**
 * Checks the entries of a delete message, an object holding one "delete" entry per document ID or
 * query, and adds those that survive to the update request as deletes.
 */
public class DeleteProcessor extends ConsistencyProcessor {

  public DeleteProcessor(JSONMultiObject msgObj, ConsistencyTracker tracker) {
    super(msgObj, new JSONMultiObject(), PLSolrUtils.SOLR_ID_TAG, tracker);
  }

  @Override
  public Collection<Object> children() {
    List<Object> deletes = new ArrayList<>();
    for (Map.Entry<Object, Object> entry : ((JSONMultiObject) _msgObj).getEntries()) {
      if (PLSolrUtils.SOLR_DELETE.equals(entry.getKey())) {
        deletes.add(entry.getValue());
      }
    }
    return deletes;
  }

  @Override
  public void addChild(UpdateRequest request, JSONObject doc) {
    ((JSONMultiObject) _newMsgObj).put(PLSolrUtils.SOLR_DELETE, doc);
    Object id = doc.get(PLSolrUtils.SOLR_ID_TAG);
    if (id != null) {
      request.deleteById(id.toString());
    } else {
      Object query = doc.get(PLSolrUtils.SOLR_QUERY);
      if (query != null) {
        request.deleteByQuery(query.toString());
      }
    }
  }
}
