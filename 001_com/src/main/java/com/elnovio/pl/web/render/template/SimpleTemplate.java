/*
 * Splits a template file into literal text and <%= name %> markers once, at construction, and
 * replays the pieces on every render. Literal pieces are written unchanged. At parse time each
 * marker is bound to the handler that the construction-time provider gives for its trimmed name.
 * At render time that handler is called with the render-time context and provider.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * WebTemplate implementation that extracts the bits of constant text and passes
 * the dynamic bits to be rendered from the RenderTemplateValueProvider.
 */
public class SimpleTemplate implements WebTemplate {
    private List _parts;

    public SimpleTemplate(File file, RenderTemplateValueProvider valueProvider) {
        parseTemplate(file, valueProvider);
    }

    /**
     * Parts run in file order; an IOException from writing is wrapped in a RuntimeException.
     */
    public void render(RenderContext context, RenderTemplateValueProvider valueProvider) {
        try {
            for (int i = 0; i < _parts.size(); i++) {
                TemplatePart templatePart = (TemplatePart) _parts.get(i);
                templatePart.write(context, valueProvider);
            }
        } catch (IOException e) {
            throw new RuntimeException("Template write failed", e);
        }
    }

    /**
     * This class is reported no matter which provider the template was built with.
     */
    public Class getValueProviderClass() {
        return StaticTemplateValueProvider.class;
    }

    private void parseTemplate(File templateFile, RenderTemplateValueProvider valueProvider) {
        try {
            String templateSource = FileUtil.getContent(templateFile);
            _parts = new ArrayList();
            int start = 0;
            int end = 0;
            // For "a<%= x %>b", start is 1, so "a" is added. end is the "%>" at 7, and the name "
            // x " is trimmed to "x". end then moves to 9, past the marker, and with no further
            // marker "b" becomes the last constant. A file with no marker becomes one constant
            // part holding the whole text.
            start = templateSource.indexOf("<%=");
            while (start != -1) {
                _parts.add(new ConstantTemplatePart(templateSource.substring(end, start)));
                end = templateSource.indexOf("%>", start);
                // An opening marker without a closing "%>" fails the whole parse.
                if (end == -1) {
                    throw new IllegalArgumentException("Template file " + templateFile.getName() + " has an argument that's not closed");
                }

                // The name is looked up here, so a tag added to the provider after parsing is not
                // seen by this template.
                _parts.add(new VariableTemplatePart(valueProvider.getBlock(templateSource.substring(start + 3, end).trim())));
                end = end + 2;
                start = templateSource.indexOf("<%=", end);
            }
            _parts.add(new ConstantTemplatePart(templateSource.substring(end)));
        } catch (IOException e) {
            throw new RuntimeException("Failed reading template file " + templateFile.getName(), e);
        }
    }

    private static interface TemplatePart {
        void write(RenderContext context, RenderTemplateValueProvider valueProvider) throws IOException;
    }

    private static class ConstantTemplatePart implements TemplatePart {
        private String _part;

        public ConstantTemplatePart(String part) {
            _part = part;
        }
        
        public void write(RenderContext context, RenderTemplateValueProvider valueProvider) throws IOException {
            context.getOut().write(_part);
        }
    }

    private static class VariableTemplatePart implements TemplatePart {
        private TemplateValueHandler _block;
        
        public VariableTemplatePart(TemplateValueHandler block) {
            ArgCheck.nonNull(block, "block");
            _block = block;
        }         

        public void write(RenderContext context, RenderTemplateValueProvider valueProvider) throws IOException {
            if (_block == null) {
                return;
            }            
            _block.handleValue(context, valueProvider);
        }
    }
}
