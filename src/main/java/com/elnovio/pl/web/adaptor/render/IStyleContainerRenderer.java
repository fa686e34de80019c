/*
 * Builds a CSS class by prefixing gw-StyleContainer-- to the content styling tag.
 */
package com.elnovio.pl.web.adaptor.render;

public interface IStyleContainerRenderer {
    String getContentStylingTag();

    default String getCssClassFromStylingTag() {
        return "gw-StyleContainer--" + getContentStylingTag();
    }
}
