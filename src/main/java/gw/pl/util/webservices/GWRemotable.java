package gw.pl.util.webservices;

/**
 * Marks a class whose instances may be passed to and from the web service APIs.
 */
public interface GWRemotable {
}
