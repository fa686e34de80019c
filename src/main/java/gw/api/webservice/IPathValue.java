package gw.api.webservice;

/**
 * A value to set on a bean at a path relative to it.
 */
public interface IPathValue {

  String getPath();

  String getValue();
}
