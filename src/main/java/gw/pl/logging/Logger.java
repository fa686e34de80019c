package gw.pl.logging;

/**
 * A logger of the platform's logger categories; see {@link LoggerCategory}.
 */
public interface Logger extends org.slf4j.Logger {
}
