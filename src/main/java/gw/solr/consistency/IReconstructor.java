package gw.solr.consistency;

import entity.KeyableBean;

import java.util.List;

import org.json.simple.JSONObject;

/**
 * Rebuilds an index document from the current state of the beans it is made from.
 */
public interface IReconstructor {

  /**
   * @param docObj the document of the message being corrected
   * @param beans  the beans named in the document's version information, freshly loaded
   * @return the rebuilt document
   */
  JSONObject reconstructDocument(JSONObject docObj, List<KeyableBean> beans);
}
