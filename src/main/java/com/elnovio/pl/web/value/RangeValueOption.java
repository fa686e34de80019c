package com.elnovio.pl.web.value;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.util.ArgCheck;

/**
 * Immutable description of one choice in a range widget; labels are stored as handles and
 * evaluated per widget on each call, not cached as text.
 */
public final class RangeValueOption {
    private final String _key;
    private final Object _modelValue;
    private final IMethodHandle _label;
    // null unless grouped options enabled
    private final IMethodHandle _groupLabel;
    private final boolean _retired;
    private final boolean _nonSelected;

    /**
     * @param key           value of the HTML option's "value" attibute
     * @param modelValue    value that this value will be set to if this option is selected
     * @param label         label to show for this option
     * @param groupLabel    label to show for group (optgroup) this option belongs to (null if this option should not be added to a group)
     * @param retired       whether the option is retired or not
     * @param nonSelected   whether this option is not selected.
     *                      Generally true in range box widgets where the initially selected item could be non-existing.
     *                      Not arbitrary or empty. It would not have a label, retired, model value.
     *                      It should be displayed as an option but rendered as disabled.
     */
    public RangeValueOption(final String key,
                            final Object modelValue,
                            final IMethodHandle label,
                            final IMethodHandle groupLabel,
                            final boolean retired, final boolean nonSelected) {
        // The key is the only required value, since it becomes the HTML option value and is
        // compared against selected keys; model value, label and group label are accepted as null.
        ArgCheck.nonNull(key, "key");
        this._key = key;
        this._modelValue = modelValue;
        this._label = label;
        this._retired = retired;
        this._groupLabel = groupLabel;
        this._nonSelected = nonSelected;
    }

    /**
     * Returns string key for this value, which should match HTML
     * option's "value" attribute
     *
     * @return string key for this value
     */
    public String getKey() {
        return this._key;
    }

    /**
     * Returns model value to be set for this option if selected
     *
     * @return model value for this option
     */
    public Object getModelValue() {
        return this._modelValue;
    }

    /**
     * Returns label for this option.
     * @param widget widget whose label is desired.
     *
     * @return label for this option
     */
    public String getLabel(final Widget widget) {
        // The handle is evaluated against the given widget on every call, so the same option can
        // yield different text for different widgets.
        return ExpressionUtil.asStringOrEmpty(this._label, widget);
    }

    /**
     * Returns a label for the group that this option should be added to, if enabled.
     * @param widget widget whose label is desired.
     *
     * @return the label for the group that this option should be added to if enabled, or an empty string
     */
    public String getGroupLabel(final Widget widget) {
        // A null group handle means the option is not placed in any group.
        return ExpressionUtil.asStringOrEmpty(this._groupLabel, widget);
    }

    /**
     * Returns true if this option has been retired.
     *
     * @return true if this option has been retired.
     */
    public boolean isRetired() {
        return this._retired;
    }

    /**
     * Returns true if this option is not selected.
     * Such an option is probably initially selected, but no longer valid.
     *
     * @return true if this option is not selected
     */
    public boolean isNonSelected() {
        // Independent of the retired flag: an option can be retired, non-selected, both or
        // neither.
        return this._nonSelected;
    }

}
