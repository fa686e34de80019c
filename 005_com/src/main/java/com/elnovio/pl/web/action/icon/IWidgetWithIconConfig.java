package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * An interface which defines all functionality
 * required by widget configs which provide icons.
 */
public interface IWidgetWithIconConfig  {
    /**
     * The implementations here return an empty Optional, never null, when the attribute is unset.
     */
    Optional<IMethodHandle> getIcon();
    Optional<String> getIconType();
    Optional<IMethodHandle> getIconColor();

}
