/*
 * Turns the documents of an update message into Solr adds. children gives a copy of the message
 * array. addChild records each passing document in a new array and adds it to the request as an
 * input document.
 */
package gw.solr.consistency;

import gw.solr.utils.PLSolrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.common.SolrInputDocument;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Checks the documents of an update message, an array of documents keyed by URN, and adds those
 * that survive to the update request as input documents.
 */
public class UpdateProcessor extends ConsistencyProcessor {

  public UpdateProcessor(JSONArray msgObj, ConsistencyTracker tracker) {
    super(msgObj, new JSONArray(), PLSolrUtils.URN_TAG, tracker);
  }

  @Override
  @SuppressWarnings("unchecked")
  public Collection<Object> children() {
    // A copy, so changing the returned list leaves the original message array as it is.
    return new ArrayList<Object>((JSONArray) _msgObj);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void addChild(UpdateRequest request, JSONObject doc) {
    ((JSONArray) _newMsgObj).add(doc);
    SolrInputDocument inputDocument = new SolrInputDocument();
    for (Map.Entry<Object, Object> field : (Iterable<Map.Entry<Object, Object>>) doc.entrySet()) {
      String name = String.valueOf(field.getKey());
      // A JSON array value becomes repeated values of one field, for example {"tags":["a","b"]}
      // adds "tags" twice. That gives a multi-valued field holding "a" and "b".
      if (field.getValue() instanceof JSONArray) {
        for (Object value : (JSONArray) field.getValue()) {
          inputDocument.addField(name, value);
        }
      } else {
        inputDocument.addField(name, field.getValue());
      }
    }
    request.add(inputDocument);
  }
}
