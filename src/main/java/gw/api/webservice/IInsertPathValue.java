package gw.api.webservice;

/**
 * A bean to insert: at a path relative to the root bean, or, with no path, a new top-level bean of
 * the named entity. Later path values address it by its reference id.
 */
public interface IInsertPathValue {

  String getPath();

  String getRefId();

  String getEntityName();
}
