/*
 * Finds permission references of the form perm.<Type>.<Name> in a single attribute value and uses
 * one shared pattern for them in two ways. The constructor resolves each match into a system
 * permission type or a permission key and drops any match that does not resolve. The two map
 * methods then copy these into a reference map, tagged with the attribute name and, for elements,
 * the widget name. buildExpression instead rescans the raw string and splits it into alternating
 * text and reference parts in source order, keeping every match whether or not it resolved.
 */
package com.elnovio.tools.dictionary.security.pages;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.tools.dictionary.security.model.PermissionExpression;
import com.elnovio.tools.dictionary.security.model.PermissionExpressionRef;
import com.elnovio.tools.dictionary.security.model.PermissionExpressionText;
import com.elnovio.tools.dictionary.security.model.PermissionKeyRef;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;

import gw.lang.reflect.TypeSystem;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import typekey.SystemPermissionType;

public class PermissionExpressionWrapper {
  private String _expressionString;
  /**
   * Sets, so a permission repeated within one expression yields a single reference per map call.
   */
  private Set<PermissionKey> _keys = new HashSet<>();
  private Set<SystemPermissionType> _permissions = new HashSet<>();

  /**
   * A match must start at the beginning of the string or right after '(', a space or '&'. Group 1
   * is the type and group 2 the permission, each made only of letters and underscores and possibly
   * empty. In "a && perm.Claim.edit" the match follows a space and gives "Claim" and "edit".
   */
  private static Pattern _permissionPattern = Pattern.compile(
      "(?<=\\A|[( &])perm.([a-zA-Z_]*)\\.([a-zA-Z_]*)");

  public PermissionExpressionWrapper(String expression) {
    _expressionString = expression;

    Matcher matcher = _permissionPattern.matcher(expression);
    while (matcher.find()) {
      String typeName = matcher.group(1);
      String permission = matcher.group(2);

      // The type name "System", in any case, selects the system permission typekeys; any other
      // type name goes to the permission cache as an object type.
      if (typeName.equalsIgnoreCase("System")) {
        SystemPermissionType systemPermission = SystemPermissionType.getTypeKey(permission);
        // Unknown codes are dropped here and never become references, though buildParsedExpression
        // still shows them as parts.
        if (systemPermission != null) {
          _permissions.add(systemPermission);
        }
      } else {
        PermissionKey permissionKey = PLDependencies.getPermissionCache().getPermissionKey(typeName, permission);
        if (permissionKey != null) {
          _keys.add(permissionKey);
        }
      }
    }
  }

  public void mapPageReferences(PermissionReferenceMap<PageAttributePermissionReference> referenceMap, String attributeName) {
    for (PermissionKey key: _keys) {
      referenceMap.addReference(key, new PageAttributePermissionReference(attributeName));
    }
    for (SystemPermissionType permission: _permissions) {
      referenceMap.addReference(permission, new PageAttributePermissionReference(attributeName));
    }
  }

  /**
   * element.getName() is evaluated anew for each reference created.
   */
  public void mapElementReferences(PermissionReferenceMap<ScreenElementPermissionReference> referenceMap, WidgetWrapper element, String attributeName) {
    for (PermissionKey key: _keys) {
      referenceMap.addReference(key, new ScreenElementPermissionReference(element.getName(), attributeName));
    }
    for (SystemPermissionType permission: _permissions) {
      referenceMap.addReference(permission, new ScreenElementPermissionReference(element.getName(), attributeName));
    }
  }


  public PermissionExpression buildExpression() {
    PermissionExpression expression = new PermissionExpression();
    expression.setRawExpression(_expressionString);
    expression.setParsedExpression(buildParsedExpression());

    return expression;
  }

  private PermissionExpression.ParsedExpression buildParsedExpression() {
    PermissionExpression.ParsedExpression parsedExpression = new PermissionExpression.ParsedExpression();
    Matcher matcher = _permissionPattern.matcher(_expressionString);

    // Text between matches is emitted before each reference. For example, "x || perm.System.abc)"
    // gives the text "x || ", then a reference, then the text ")" from the final append.
    int lastAppendPosition = 0;
    while (matcher.find()) {
      appendExpressionText(parsedExpression, _expressionString.substring(lastAppendPosition, matcher.start()));
      String type = matcher.group(1);
      String perm = matcher.group(2);
      parsedExpression.addPart(buildExpressionRef(matcher.group(), type, perm));
      lastAppendPosition = matcher.end();
    }

    // This is the trailing text after the last match, or the whole string when nothing matched.
    appendExpressionText(parsedExpression, _expressionString.substring(lastAppendPosition));

    return parsedExpression;
  }

  private void appendExpressionText(PermissionExpression.ParsedExpression parsedExpression, String expressionString) {
    // Empty runs, such as the one before a match at the very start, add no part.
    if (!expressionString.isEmpty()) {
      PermissionExpressionText text = new PermissionExpressionText();
      text.setExpression(expressionString);
      parsedExpression.addPart(text);
    }
  }

  private PermissionExpressionRef buildExpressionRef(String expressionString, String type, String permission) {
    PermissionExpressionRef ref = new PermissionExpressionRef();
    ref.setExpression(expressionString);

    if (type.equalsIgnoreCase("System")) {
      SystemPermissionRef systemPermissionRef = new SystemPermissionRef();
      // The code is copied as written, without the typekey lookup that the constructor performs.
      systemPermissionRef.setCode(permission);
      ref.setSystemPermission(systemPermissionRef);
    } else {
      String objectType;
      try {
        // Replaces the short type name with its full name when the type system knows it.
        objectType = TypeSystem.getByRelativeName(type).getName();
      } catch (ClassNotFoundException e) {
        // This is not necessarily an exception; the object types could be very custom
        objectType = type;
      }
      PermissionKeyRef permissionKeyRef = new PermissionKeyRef();
      permissionKeyRef.setObjectType(objectType);
      permissionKeyRef.setPermission(permission);

      ref.setPermissionKey(permissionKeyRef);
    }

    return ref;
  }


}
