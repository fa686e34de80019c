/*
 * Upgrade issue for a property that has been dropped. It keeps the old value with no default, and
 * toString fills the localized message with only the id and the old value.
 */
package gw.api.archiving.upgrade;

import gw.api.locale.DisplayKey;

public class IssuePropertyHasBeenDropped extends IssueProperty {
    public IssuePropertyHasBeenDropped(final String entityName, final String id, final String publicId, final String sourcePropertyName, final CharSequence oldValue) {
        super(entityName, id, publicId, sourcePropertyName, oldValue, null);
    }

    @Override
    public String toString() {
        return DisplayKey.get("Java.Archive.Upgrade.Failure.PropertyDoesNotExistInTarget.EntityHasValue", getId(), getOldValue());
    }
}
