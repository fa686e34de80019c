package gw.solr.consistency;

import org.json.simple.JSONObject;

/**
 * Makes the key under which the consistency information of a document is cached.
 */
public interface IKeyGenerator {

  /**
   * @param docObj the document of an index message
   * @param urnTag the name of the field that holds the document's URN
   */
  String createKey(JSONObject docObj, String urnTag);
}
