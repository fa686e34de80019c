package com.elnovio.tools.dictionary.security.model;

/**
 * Plain text between the permission references of an expression.
 */
public class PermissionExpressionText extends PermissionExpressionPart {
}
