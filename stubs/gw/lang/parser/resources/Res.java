// Stand-in for the scripting-language runtime's keys of the parser messages this code names (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.resources;

import gw.config.CommonServices;

public class Res
{
  public static final ResourceKey MSG_EXPECTING_TYPE_NAME = new ResourceKey( "MSG_EXPECTING_TYPE_NAME" );
  public static final ResourceKey MSG_INVALID_TYPE_WITH_QUALIFIED_NAME = new ResourceKey( "MSG_INVALID_TYPE_WITH_QUALIFIED_NAME" );
  public static final ResourceKey MSG_STATEMENT_ON_SAME_LINE = new ResourceKey( "MSG_STATEMENT_ON_SAME_LINE" );
  public static final ResourceKey MSG_UNUSED_VARIABLE = new ResourceKey( "MSG_UNUSED_VARIABLE" );
  public static final ResourceKey MSG_WRONG_NUMBER_OF_ARGS_FOR_METHOD_ON_CLASS = new ResourceKey( "MSG_WRONG_NUMBER_OF_ARGS_FOR_METHOD_ON_CLASS" );
  public static final ResourceKey MSG_WRONG_NUMBER_OF_ARGS_TO_FUNCTION = new ResourceKey( "MSG_WRONG_NUMBER_OF_ARGS_TO_FUNCTION" );
  public static final ResourceKey WSDL_ENTITY_COLLECTION = new ResourceKey( "WSDL_ENTITY_COLLECTION" );
  public static final ResourceKey WSDL_READONLY_PROPERTIES = new ResourceKey( "WSDL_READONLY_PROPERTIES" );
  public static final ResourceKey WSDL_WRITEONLY_PROPERTIES = new ResourceKey( "WSDL_WRITEONLY_PROPERTIES" );
  public static final ResourceKey WSDL_REFERENCE_ABSTRACT_CLASS = new ResourceKey( "WSDL_REFERENCE_ABSTRACT_CLASS" );
  public static final ResourceKey WSDL_REFERENCE_ANNOTATION = new ResourceKey( "WSDL_REFERENCE_ANNOTATION" );
  public static final ResourceKey WSDL_REFERENCE_CAUSES_NAMESPACE_COLLISION = new ResourceKey( "WSDL_REFERENCE_CAUSES_NAMESPACE_COLLISION" );
  public static final ResourceKey WSDL_REFERENCE_CLASS_WITHOUT_DEFAULT_CONSTRUCTOR = new ResourceKey( "WSDL_REFERENCE_CLASS_WITHOUT_DEFAULT_CONSTRUCTOR" );
  public static final ResourceKey WSDL_REFERENCE_COLLECTION = new ResourceKey( "WSDL_REFERENCE_COLLECTION" );
  public static final ResourceKey WSDL_REFERENCE_GENERIC_TYPE = new ResourceKey( "WSDL_REFERENCE_GENERIC_TYPE" );
  public static final ResourceKey WSDL_REFERENCE_INTERFACE = new ResourceKey( "WSDL_REFERENCE_INTERFACE" );
  public static final ResourceKey WSDL_REFERENCE_LIST = new ResourceKey( "WSDL_REFERENCE_LIST" );
  public static final ResourceKey WSDL_REFERENCE_MAP = new ResourceKey( "WSDL_REFERENCE_MAP" );
  public static final ResourceKey WSDL_REFERENCE_PARAMETERIZED_TYPE = new ResourceKey( "WSDL_REFERENCE_PARAMETERIZED_TYPE" );
  public static final ResourceKey WSDL_REFERENCE_SOAP_TYPE = new ResourceKey( "WSDL_REFERENCE_SOAP_TYPE" );
  public static final ResourceKey WSDL_REFERENCE_TRANSACTION_TYPE = new ResourceKey( "WSDL_REFERENCE_TRANSACTION_TYPE" );
  public static final ResourceKey WSDL_REFERENCE_UNSUPPORTED_NAMESPACE = new ResourceKey( "WSDL_REFERENCE_UNSUPPORTED_NAMESPACE" );
  public static final ResourceKey WSDL_REFERENCE_WEBSERVICE = new ResourceKey( "WSDL_REFERENCE_WEBSERVICE" );
  public static final ResourceKey WSDL_UNSUPPORTED_TYPE = new ResourceKey( "WSDL_UNSUPPORTED_TYPE" );

  public static String get( ResourceKey key, Object... args )
  {
    return CommonServices.getGosuLocalizationService().localize( key, args );
  }
}
