/*
 * Turns an in-memory security dictionary into the generated XML element classes and writes the
 * result to one file. writeContent picks the file under the output directory and streams the root
 * built by the public toXml. That method walks the four sections in turn and hands each role,
 * permission key and page to private toXml overloads, which use setPermission and the reference
 * overloads for nested permissions. The conversion methods are static and keep no state, so a
 * dictionary can be converted without a writer instance. List order in the model becomes element
 * order in the XML.
 */
package com.elnovio.tools.dictionary.security.xml;

import com.elnovio.tools.dictionary.security.AbstractSecurityDictionaryWriter;
import com.elnovio.tools.dictionary.security.model.Page;
import com.elnovio.tools.dictionary.security.model.PageAttributePermissionRef;
import com.elnovio.tools.dictionary.security.model.PermissionExpression;
import com.elnovio.tools.dictionary.security.model.PermissionExpressionPart;
import com.elnovio.tools.dictionary.security.model.PermissionExpressionRef;
import com.elnovio.tools.dictionary.security.model.PermissionKey;
import com.elnovio.tools.dictionary.security.model.PermissionKeyRef;
import com.elnovio.tools.dictionary.security.model.PermissionRef;
import com.elnovio.tools.dictionary.security.model.Role;
import com.elnovio.tools.dictionary.security.model.ScreenElementPermissionRef;
import com.elnovio.tools.dictionary.security.model.SecurityDictionary;
import com.elnovio.tools.dictionary.security.model.SystemPermission;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanEdit;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanVisit;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_AttributeRef;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_ScreenRef;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Pages_Page;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpressionRef_PermissionKey;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpressionRef_SystemPermission;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression_Ref;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression_Text;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKey_RelatedPermissions;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKey_RelatedPermissions_SystemPermission;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKeys_PermissionKey;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_PermissionKey;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_SystemPermission;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions_SystemPermission;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Roles_Role;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Pages;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_PermissionKeys;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Roles;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_SystemPermissions;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SystemPermissions_SystemPermission;

import gw.xml.XmlElement;
import gw.xml.date.XmlDateTime;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes security dictionary into one XML file of the security dictionary schema
 * ({@code com.elnovio.tools.dictionary.security.xml.schema.securitydictionary}).
 */
public class SecurityDictionaryXmlWriter extends AbstractSecurityDictionaryWriter {

  /**
   * The name is fixed, so each run writes to the same path under the output directory and replaces
   * whatever file is already there.
   */
  private static final String XML_FILE_NAME = "securitydictionary.xml";

  /**
   * Set at construction and read only when writeContent runs, so changes made to the same
   * dictionary object before that call still reach the file.
   */
  private final SecurityDictionary _securityDictionary;
  /**
   * The directory need not exist yet, because writeContent creates any missing directories.
   */
  private final File _outputDir;

  /**
   * @param securityDictionary
   *          security dictionary to write
   * @param outputDir
   *          output base directory
   */
  public SecurityDictionaryXmlWriter(final SecurityDictionary securityDictionary, final File outputDir) {
    _securityDictionary = securityDictionary;
    _outputDir = outputDir;
  }

  /**
   * Converts the whole dictionary and streams it to the single file named above.
   */
  @Override
  public void writeContent() throws IOException {
    // Resolves the file inside the output directory; for example, a directory of target/dict gives
    // target/dict/securitydictionary.xml.
    final File out = new File(_outputDir, XML_FILE_NAME);
    // Guava creates any missing parent directories; without this step, the FileOutputStream below
    // throws FileNotFoundException when the directory is absent.
    com.google.common.io.Files.createParentDirs(out);
    // Opening the stream truncates an existing file. Try-with-resources closes the stream even
    // when conversion or writing throws, and the IOException passes to the caller.
    try (final OutputStream os = new java.io.FileOutputStream(out)) {
      toXml(_securityDictionary).writeTo(os);
    }
  }

  /**
   * @param securityDictionary
   *          security dictionary to convert
   * @return the root element of the XML form of the security dictionary
   */
  public static com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.SecurityDictionary toXml(
      final SecurityDictionary securityDictionary) {
    // The root is built section by section, and each of the four sections is always set, so the
    // output always has all four container elements.
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.SecurityDictionary xml =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.SecurityDictionary();
    // Name and version are copied as they are, null included.
    xml.setAppName(securityDictionary.getAppName());
    xml.setAppVersion(securityDictionary.getAppVersion());
    // When no date is set, the created attribute is left out entirely instead of being written
    // empty.
    if (securityDictionary.getCreated() != null) {
      xml.setCreated(new XmlDateTime(securityDictionary.getCreated()));
    }

    // Each section follows the same pattern: build the complex type, fill a Java list, set the
    // list, then wrap the type in its section element. A null section in the model yields an empty
    // container, not a missing one; for example, a dictionary with no SystemPermissions set gets a
    // SystemPermissions element with no children.
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissions systemPermissions =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissions();
    final List<SystemPermissions_SystemPermission> systemPermissionList = new ArrayList<>();
    if (securityDictionary.getSystemPermissions() != null) {
      // The order of the model list becomes the order of the system permission elements;
      // duplicates are written twice.
      for (final SystemPermission systemPermission : securityDictionary.getSystemPermissions().getSystemPermissions()) {
        final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermission xmlPermission =
            new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermission();
        xmlPermission.setCode(systemPermission.getCode());
        xmlPermission.setUnlocalizedName(systemPermission.getUnlocalizedName());
        xmlPermission.setDescription(systemPermission.getDescription());
        // Retired is a primitive in the model, so it is always written, as false by default.
        xmlPermission.setRetired(systemPermission.isRetired());
        // Each complex-type instance is wrapped in the element class for a child of the list
        // before it is added.
        systemPermissionList.add(new SystemPermissions_SystemPermission(xmlPermission));
      }
    }
    // The list is set once, after the loop, rather than one element at a time.
    systemPermissions.setSystemPermission(systemPermissionList);
    xml.setSystemPermissions(new SecurityDictionary_SystemPermissions(systemPermissions));

    // Roles follow the same section pattern as the system permissions above.
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Roles roles =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Roles();
    final List<Roles_Role> roleList = new ArrayList<>();
    if (securityDictionary.getRoles() != null) {
      for (final Role role : securityDictionary.getRoles().getRoles()) {
        // The argument's static type selects the Role overload of toXml; each result is wrapped as
        // a list-child element.
        roleList.add(new Roles_Role(toXml(role)));
      }
    }
    roles.setRole(roleList);
    xml.setRoles(new SecurityDictionary_Roles(roles));

    // Permission keys follow the same section pattern.
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeys permissionKeys =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeys();
    final List<PermissionKeys_PermissionKey> permissionKeyList = new ArrayList<>();
    if (securityDictionary.getPermissionKeys() != null) {
      for (final PermissionKey permissionKey : securityDictionary.getPermissionKeys().getPermissionKeys()) {
        // The static type PermissionKey selects the PermissionKey overload over the
        // PermissionKeyRef one, so the full key is written, not just its object type and
        // permission.
        permissionKeyList.add(new PermissionKeys_PermissionKey(toXml(permissionKey)));
      }
    }
    permissionKeys.setPermissionKey(permissionKeyList);
    xml.setPermissionKeys(new SecurityDictionary_PermissionKeys(permissionKeys));

    // Pages follow the same section pattern; inside each page, however, the optional children are
    // omitted when null rather than written empty (see the Page overload).
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Pages pages =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Pages();
    final List<Pages_Page> pageList = new ArrayList<>();
    if (securityDictionary.getPages() != null) {
      for (final Page page : securityDictionary.getPages().getPages()) {
        pageList.add(new Pages_Page(toXml(page)));
      }
    }
    pages.setPage(pageList);
    xml.setPages(new SecurityDictionary_Pages(pages));

    return xml;
  }

  /**
   * Copies a role's id, name and description and lists its granted system permissions by code
   * only; a role with null Permissions still gets an empty Permissions element.
   */
  private static com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role toXml(final Role role) {
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role xmlRole =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role();
    xmlRole.setPublicId(role.getPublicId());
    xmlRole.setName(role.getName());
    xmlRole.setDescription(role.getDescription());
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Role_Permissions permissions =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Role_Permissions();
    final List<Role_Permissions_SystemPermission> permissionList = new ArrayList<>();
    if (role.getPermissions() != null) {
      for (final SystemPermissionRef systemPermissionRef : role.getPermissions().getSystemPermissionRefs()) {
        // The SystemPermissionRef overload reduces each granted permission to its code; the order
        // and duplicates of the model list are kept.
        permissionList.add(new Role_Permissions_SystemPermission(toXml(systemPermissionRef)));
      }
    }
    permissions.setSystemPermission(permissionList);
    xmlRole.setPermissions(new Role_Permissions(permissions));
    return xmlRole;
  }

  /**
   * Copies the key's object type, permission, description and object-based flag, and lists the
   * related system permissions by code. The related-permissions element is always present and is
   * empty when the model has none set.
   */
  private static com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKey toXml(
      final PermissionKey permissionKey) {
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKey xmlKey =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKey();
    xmlKey.setObjectType(permissionKey.getObjectType());
    xmlKey.setPermission(permissionKey.getPermission());
    xmlKey.setDescription(permissionKey.getDescription());
    // Object-based is a primitive, so it is written even when never set, as false.
    xmlKey.setObjectBased(permissionKey.isObjectBased());
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionKey_RelatedPermissions related =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionKey_RelatedPermissions();
    final List<PermissionKey_RelatedPermissions_SystemPermission> relatedList = new ArrayList<>();
    if (permissionKey.getRelatedPermissions() != null) {
      for (final SystemPermissionRef systemPermissionRef : permissionKey.getRelatedPermissions().getSystemPermissions()) {
        relatedList.add(new PermissionKey_RelatedPermissions_SystemPermission(toXml(systemPermissionRef)));
      }
    }
    related.setSystemPermission(relatedList);
    xmlKey.setRelatedPermissions(new PermissionKey_RelatedPermissions(related));
    return xmlKey;
  }

  /**
   * Copies a page's name, mode and file name, then the optional canVisit and canEdit expressions
   * and the permission references. Each of these three children is omitted when null, so a page
   * with no reference list has no PermissionRefs element, while a page with an empty list gets an
   * empty one.
   */
  private static com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page toXml(final Page page) {
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page xmlPage =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page();
    xmlPage.setName(page.getName());
    xmlPage.setMode(page.getMode());
    xmlPage.setFileName(page.getFileName());
    if (page.getCanVisit() != null) {
      xmlPage.setCanVisit(new Page_CanVisit(toXml(page.getCanVisit())));
    }
    if (page.getCanEdit() != null) {
      xmlPage.setCanEdit(new Page_CanEdit(toXml(page.getCanEdit())));
    }
    if (page.getPermissionRefs() != null) {
      // Attribute and screen references are added in the order of the page's references.
      final Page_PermissionRefs permissionRefs = new Page_PermissionRefs(
          new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Page_PermissionRefs());
      // Each reference becomes either an attribute ref or a screen ref, chosen only by its runtime
      // class.
      for (final PermissionRef ref : page.getPermissionRefs().getRefs()) {
        final XmlElement xmlRef;
        // Only PageAttributePermissionRef instances become attribute refs; for example, a
        // reference built by PageAttributePermissionReference for canVisit is written as an
        // attribute ref named canVisit.
        if (ref instanceof PageAttributePermissionRef) {
          final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PageAttributePermissionRef attributeRef =
              new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PageAttributePermissionRef();
          attributeRef.setAttributeName(((PageAttributePermissionRef) ref).getAttributeName());
          setPermission(attributeRef, ref);
          xmlRef = new Page_PermissionRefs_AttributeRef(attributeRef);
        }
        else {
          // Every other reference falls back to a screen ref, a plain PermissionRef included.
          final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.ScreenElementPermissionRef screenRef =
              new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.ScreenElementPermissionRef();
          // Element and attribute names are filled only for ScreenElementPermissionRef; any other
          // class gets a screen ref that carries just its permission.
          if (ref instanceof ScreenElementPermissionRef) {
            screenRef.setElementName(((ScreenElementPermissionRef) ref).getPageElementName());
            screenRef.setAttributeName(((ScreenElementPermissionRef) ref).getAttributeName());
          }
          setPermission(screenRef, ref);
          xmlRef = new Page_PermissionRefs_ScreenRef(screenRef);
        }
        // Children are added one at a time to a single mixed sequence, so attribute refs and
        // screen refs keep their relative order instead of being grouped by kind.
        permissionRefs.addChild(xmlRef);
      }
      xmlPage.setPermissionRefs(permissionRefs);
    }
    return xmlPage;
  }

  /**
   * Copies a page reference's permission into either XML reference kind, since both share the
   * PermissionRef complex type. Each side is set only when present: a reference with both set
   * writes both, and one with neither writes no permission child.
   */
  private static void setPermission(
      final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionRef xmlRef,
      final PermissionRef ref) {
    if (ref.getSystemPermission() != null) {
      xmlRef.setSystemPermission(new PermissionRef_SystemPermission(toXml(ref.getSystemPermission())));
    }
    if (ref.getPermissionKey() != null) {
      xmlRef.setPermissionKey(new PermissionRef_PermissionKey(toXml(ref.getPermissionKey())));
    }
  }

  /**
   * Writes the raw text of an expression and, when a parsed form exists, its parts; the raw text
   * is always set, so an unparsed expression still keeps its source.
   */
  private static com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpression toXml(
      final PermissionExpression expression) {
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpression xmlExpression =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpression();
    xmlExpression.setRawExpression(expression.getRawExpression());
    if (expression.getParsedExpression() != null) {
      // References and text parts are added in the order of the expression.
      final PermissionExpression_ParsedExpression parsed = new PermissionExpression_ParsedExpression(
          new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionExpression_ParsedExpression());
      // PermissionExpressionRef parts become Ref children, and every other part, whatever its
      // class, becomes a Text child.
      for (final PermissionExpressionPart part : expression.getParsedExpression().getParts()) {
        if (part instanceof PermissionExpressionRef) {
          final PermissionExpressionRef ref = (PermissionExpressionRef) part;
          final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionRef xmlRef =
              new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionRef();
          // A ref keeps its own expression text as well as its permission.
          xmlRef.setExpression(ref.getExpression());
          // As in setPermission, the system permission and the permission key are each written
          // only when set, independently of each other.
          if (ref.getSystemPermission() != null) {
            xmlRef.setSystemPermission(new PermissionExpressionRef_SystemPermission(toXml(ref.getSystemPermission())));
          }
          if (ref.getPermissionKey() != null) {
            xmlRef.setPermissionKey(new PermissionExpressionRef_PermissionKey(toXml(ref.getPermissionKey())));
          }
          parsed.addChild(new PermissionExpression_ParsedExpression_Ref(xmlRef));
        }
        else {
          final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionText xmlText =
              new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionText();
          // Text parts carry only their expression text.
          xmlText.setExpression(part.getExpression());
          parsed.addChild(new PermissionExpression_ParsedExpression_Text(xmlText));
        }
      }
      xmlExpression.setParsedExpression(parsed);
    }
    return xmlExpression;
  }

  /**
   * Reduces a system permission to its code, so a full SystemPermission reaching this overload
   * through a reference-typed value loses its name, description and retired flag.
   */
  private static com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef toXml(
      final SystemPermissionRef systemPermissionRef) {
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef xmlRef =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef();
    xmlRef.setCode(systemPermissionRef.getCode());
    return xmlRef;
  }

  /**
   * Writes only the object type and permission, so a full PermissionKey reaching this overload
   * through a PermissionKeyRef-typed value loses its description, flag and related permissions.
   */
  private static com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef toXml(
      final PermissionKeyRef permissionKeyRef) {
    final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef xmlRef =
        new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef();
    xmlRef.setObjectType(permissionKeyRef.getObjectType());
    xmlRef.setPermission(permissionKeyRef.getPermission());
    return xmlRef;
  }
}
