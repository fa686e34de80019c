package gw.solr.consistency;

import org.json.simple.JSONObject;

/**
 * Keys a document by its URN, so messages for the same document share one cache entry.
 */
public class UrnKeyGenerator implements IKeyGenerator {

  @Override
  public String createKey(JSONObject docObj, String urnTag) {
    Object urn = docObj.get(urnTag);
    return urn == null ? null : urn.toString();
  }
}
