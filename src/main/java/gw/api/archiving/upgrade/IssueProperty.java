package gw.api.archiving.upgrade;

/**
 * An upgrade issue about one property of an archived entity: the value the archive held and the
 * default the upgrade used, either of which may be null.
 */
public abstract class IssueProperty extends Issue {

    private final String _propertyName;
    private final CharSequence _oldValue;
    private final Object _defaultValue;

    protected IssueProperty(final String entityName, final String id, final String publicId, final String propertyName, final CharSequence oldValue, final Object defaultValue) {
        super(entityName, id, publicId);
        _propertyName = propertyName;
        _oldValue = oldValue;
        _defaultValue = defaultValue;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public CharSequence getOldValue() {
        return _oldValue;
    }

    public Object getDefaultValue() {
        return _defaultValue;
    }
}
