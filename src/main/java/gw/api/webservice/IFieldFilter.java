package gw.api.webservice;

/**
 * Names the fields of one entity type that a web service call returns.
 */
public interface IFieldFilter {
  /**
   * @return the name of the entity type the filter applies to
   */
  public String getEntityName();

  /**
   * @return the names of the fields to return, or null for none
   */
  public String[] getFieldNames();
}
