package gw.api.rest.swagger;

import java.util.Map;

/**
 * Interface which models many of the attributes present in the Open API specification of an API operation.
 */
public interface SwaggerOperation
{
  String getPath();

  /**
   * HTTP method of the operation, such as get or post.
   */
  String getMethod();

  String getOperationId();

  Map<String, Object> getExtensions();
}
