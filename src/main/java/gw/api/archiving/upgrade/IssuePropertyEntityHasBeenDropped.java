/*
 * Upgrade issue for a property value of a dropped entity. It stores the property name and old
 * value with no default, and toString gives a localized message with the property name and old
 * value.
 */
package gw.api.archiving.upgrade;

import gw.api.locale.DisplayKey;

public class IssuePropertyEntityHasBeenDropped extends IssueProperty {
    public IssuePropertyEntityHasBeenDropped(final String entityName, final String id, final String publicId, final String propertyName, final CharSequence oldValue) {
        super(entityName, id, publicId, propertyName, oldValue, null);
    }

    @Override
    public String toString() {
        return DisplayKey.get(
            "Java.Archive.Upgrade.Failure.DomainEntityDoesNotExistInTarget.EntityPropertiesAndValues.EntityPropertyValueData", getPropertyName(), getOldValue());
    }
}
