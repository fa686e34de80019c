/*
 * Upgrade issue for a property that was not found. It keeps the old value with no default, and
 * toString renders a localized message with the entity name, id, property name and old value.
 */
package gw.api.archiving.upgrade;

import gw.api.locale.DisplayKey;

public class IssuePropertyNotFound extends IssueProperty {
    public IssuePropertyNotFound(final String entityName, final String id, final String publicId, final String propertyOnEntity, final CharSequence oldValue) {
        super(entityName, id, publicId, propertyOnEntity, oldValue, null);
    }

    @Override
    public String toString() {
        return DisplayKey.get("Java.Archive.Upgrade.Failure.PropertyNotFound", getEntityName(), getId(), getPropertyName(), getOldValue());
    }
}
