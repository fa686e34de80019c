/*
 * Conditional control built from one of four keywords. omitElementAndChildren gives a real answer
 * only for IF and UNLESS, and showOnlyChildren only for WRAP_IF and WRAP_UNLESS. Each returns
 * false for the other actions. Both use the context's truthiness, in which only null or Boolean
 * false count as false.
 */
package com.elnovio.pl.htmltemplate.impl;

class TemplateIfControl  {
    private final Action _action;
    private final TemplateExpression _expression;

    enum Action {
        IF(":if", false),
        UNLESS(":unless", false),
        WRAP_IF(":wrapIf", true),
        WRAP_UNLESS(":wrapUnless", true);

        private final String _keyword;
        private final boolean _wrap;

        Action(String keyword, boolean wrap) {
            _keyword = keyword;
            _wrap = wrap;
        }

        public boolean isWrap() {
            return _wrap;
        }

        /**
         * Only the non-wrap actions can be used in a control element.
         */
        public boolean canBeUsedInControlElement() {
            return !_wrap;
        }

        static Action findByKeyword(String keyword) {
            for (Action action : values()) {
                if (action._keyword.equals(keyword)) {
                    return action;
                }
            }
            // Matching is exact and case-sensitive, and an unknown keyword throws.
            throw new RuntimeException(String.format("Internal parser error: %s is not a valid control attribute", keyword));
        }
    }

    Action getAction() {
        return _action;
    }

    boolean isConstant() {
        return _expression.isConstant();
    }

    boolean omitElementAndChildren(HtmlTemplateRenderContext context) {
        switch (_action) {
            case IF:
                // For example, IF with a null value omits the element, and IF with "" keeps it.
                return !context.evaluateExpressionAsBoolean(_expression);
            case UNLESS:
                return context.evaluateExpressionAsBoolean(_expression);
            default:
                return false;
        }
    }

    boolean showOnlyChildren(HtmlTemplateRenderContext context) {
        switch (_action) {
            case WRAP_IF:
                return !context.evaluateExpressionAsBoolean(_expression);
            case WRAP_UNLESS:
                return context.evaluateExpressionAsBoolean(_expression);
            default:
                return false;
        }
    }


    static TemplateIfControl create(String actionKeyword, TemplateExpression expression) {
        return new TemplateIfControl(Action.findByKeyword(actionKeyword), expression);
    }

    private TemplateIfControl(Action action, TemplateExpression expression) {
        _action = action;
        _expression = expression;
    }
}
