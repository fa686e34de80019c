package gw.api.system;

/**
 * The platform logger categories under their API name; see
 * {@link com.elnovio.pl.system.logging.PLLoggerCategory}.
 */
public class PLLoggerCategory extends com.elnovio.pl.system.logging.PLLoggerCategory {
}
