/*
 * Adds nothing to PLLoggerCategory. PreloadActions logs its warnings through the SERVER_PRELOAD
 * member reached via this class.
 */
package gw.api.system;

import com.elnovio.pl.system.logging.PLLoggerCategory;

public class PLLoggerCategories extends PLLoggerCategory {
}
