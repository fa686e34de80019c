package gw.api.webservice.pl.dataExtraction;

import gw.api.webservice.exception.SOAPServerException;

/**
 * Renders an entity, found by type and public ID, through a template given as text or as the name of
 * a file in the data extraction directory.
 */
public interface DataExtractionRenderer {

  String findEntityAndRenderWithTemplate(String entityType, String publicID, NVParam[] parametersAsNameValuePairs, String template);

  String findEntityAndRenderWithTemplateByName(String entityType, String publicID, NVParam[] parametersAsNameValuePairs, String templateFileName) throws SOAPServerException;
}
