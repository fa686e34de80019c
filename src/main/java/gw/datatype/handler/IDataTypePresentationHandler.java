package gw.datatype.handler;

import gw.api.validation.IPresentationHandler;
import gw.api.validation.PresentationType;
import gw.lang.reflect.IPropertyInfo;

/**
 * Presentation hooks for a data type. A null display format selects the default, and subinterfaces
 * add type-specific settings.
 */
public interface IDataTypePresentationHandler {

    /**
     * Returns a formatted display string for the specified type. The returned string may contain {0} for the primary
     * value and {1} for the secondary value. Date and number formats are those defined by the locale.
     * <p/>
     * For example:<br>
     * {1} { null } {0,date,full}<br>
     * {0,number,currency}<br>
     * {0}<p>
     * MoneyType, which has both a value and a currency primary display format could have the following display formats:
     * value format of "{0,number,currency} [{1}] {0,number,#.##}"
     * value format of "{0,number} {1}"
     * <p/>
     * Return null to use the default.
     */
    public String getDisplayFormat(Object ctx, IPropertyInfo pi);

    /**
     * The scripting-language handler that formats values of GOSU presentation type, or null.
     * Handlers that format by pattern only keep this default.
     */
    public default IPresentationHandler getGosuPresentationHandler(Object ctx, IPropertyInfo pi) {
        return null;
    }

    public default PresentationType getPresentationType(Object ctx, IPropertyInfo pi) {
        return PresentationType.PATTERN;
    }
}
