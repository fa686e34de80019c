package gw.api.webservice.pl.dataExtraction;

/**
 * The data extraction web service as the web-service servlet publishes it: the shared implementation, templates
 * read from the data extraction directory.
 */
public class DataExtractionAPI extends DataExtractionAPIImpl {
}
