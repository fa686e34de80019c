/*
 * Collects system permission type codes from typelist files across module source roots and emits
 * one permission key for each code. loadSystemPermissionTypes must run first. It scans each root's
 * metadata and extensions typelist directories and notes whether the first root held any file. It
 * then parses every file found and gathers the code attribute of each typecode child into a sorted
 * set. generate then builds an external Gosu class and an internal Java class named for "System",
 * adds a private factory method, and adds one key field and one accessor for each code.
 */
package com.elnovio.pl.permissions.codegen;

import com.elnovio.codegen.CGCodeModel;
import com.elnovio.codegen.CGUtil;
import com.elnovio.codegen.declarations.CGGosuClass;
import com.elnovio.codegen.declarations.CGJavaClass;
import com.elnovio.codegen.declarations.CGMethod;
import com.elnovio.codegen.declarations.CGModifier;
import com.elnovio.codegen.declarations.CGParameter;
import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.simplexml.SimpleXmlNode;
import com.elnovio.simplexml.SimpleXmlParser;
import com.elnovio.simplexml.api.IXmlElement;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SystemPermissionsGenerator extends PermissionGeneratorBase
{
  private static final String CONFIG_METADATA_TYPELIST_DIR = "config/metadata/typelist";
  private static final String CONFIG_EXTENSIONS_TYPELIST_DIR = "config/extensions/typelist";

  /**
   * Directory-listing glob: the first braces allow either a single dot or a dot, any text and a
   * dot, so SystemPermissionType.tix and SystemPermissionType.ext.ttx both match, for tix, tti and
   * ttx.
   */
  private static final String SYSTEM_PERMISSION_TYPE_GLOB = "SystemPermissionType{.,.*.}{tix,tti,ttx}";

  private static final String CREATE_SYSTEM_PERMISSION_KEY_METHOD_NAME = "createSystemPermissionKey";

  /**
   * Filled by loadSystemPermissionTypes with matches from every root, first root first, and passed
   * whole to the generation comment.
   */
  private List<Path> _systemPermissionTypeFiles;
  /**
   * Sorted and deduplicated, so a code found in two files yields one field; null until loading
   * reaches the parse step.
   */
  private Set<String> _systemPermissionTypeCodes;
  /**
   * True only when the first source root held a matching file; codes from later roots are included
   * but never switch generation on by themselves.
   */
  private boolean _anySystemPermissionTypeFilesInCurrentModule;

  public SystemPermissionsGenerator(List<Path> modules, CGCodeModel codeModel, ProgressMonitor codegenContext) {
    super(modules, codeModel, codegenContext);
  }

  /**
   * Returns false after reporting the first failure, from either directory scanning or parsing one
   * file; files after a failing one are not read. An empty root list makes get(0) throw, and that
   * is reported the same way.
   */
  public boolean loadSystemPermissionTypes() {
    _systemPermissionTypeFiles = new ArrayList<>();
    try {
      findFilesForModule(_sourceRoots.get(0));
      // Read before the other roots are scanned, so it reflects the first root's files only.
      _anySystemPermissionTypeFilesInCurrentModule = !_systemPermissionTypeFiles.isEmpty();
      for(int i = 1; i < _sourceRoots.size(); i++) {
        findFilesForModule(_sourceRoots.get(i));
      }
    } catch (Exception e) {
      ExceptionUtil.reportError(_codegenContext, null, e);
      return false;
    }
    // Created only after every directory scan succeeds.
    _systemPermissionTypeCodes = new TreeSet<>();
    for (Path file : _systemPermissionTypeFiles) {
      try {
        readTypelist(file);
      } catch(Exception e) {
        ExceptionUtil.reportError(_codegenContext, file, e);
        return false;
      }
    }
    return true;
  }

  /**
   * Emits nothing unless loading found a file in the first root; if load was never called the flag
   * stays false. Iterating the TreeSet makes fields and methods come out in code order.
   */
  void generate() {
    if (_anySystemPermissionTypeFilesInCurrentModule) {
      final String generationComment = generationCommentForFiles(_systemPermissionTypeFiles);

      CGGosuClass permClass = createExternalPermClass("System", generationComment);
      CGJavaClass internalClass = createInternalPermClass("System", generationComment);

      // Added before the fields because every field initializer calls this method.
      addCreateSystemPermissionKeyMethod(internalClass);

      for (String permissionType : _systemPermissionTypeCodes) {
        addSystemPermissionKeyField(internalClass, permissionType);
        addPermissionMethodWithoutArgument(permClass, internalClass, permissionType);
      }
    }
  }

  /**
   * Emits private static createSystemPermissionKey(String permissionType), returning a new key
   * from the parameter, the literal "System" and a config whose single permission expression is
   * that parameter, with the other two config parts null.
   */
  private void addCreateSystemPermissionKeyMethod(CGJavaClass internalClass) {
    CGMethod createSystemPermissionKeyMethod = new CGMethod(
            CREATE_SYSTEM_PERMISSION_KEY_METHOD_NAME,
            STATIC_PERM_KEY_TYPE,
            new CGModifier[] { CGModifier.PRIVATE, CGModifier.STATIC });
    CGParameter permissionTypeParameter = createSystemPermissionKeyMethod.addParameter(
            "permissionType", CGUtil.type(String.class));

    createSystemPermissionKeyMethod.body().add(
            CGUtil._return(CGUtil.newExpr(STATIC_PERM_KEY_TYPE)
                    .arg(permissionTypeParameter.getRef())
                    .arg(CGUtil.lit("System"))
                    .arg(buildConfigWithPermissionExpressions(
                            Collections.singletonList(permissionTypeParameter.getRef()),
                            null,
                            null))));
    internalClass.addMethod(createSystemPermissionKeyMethod);
  }

  /**
   * For a code abc the field initializer becomes createSystemPermissionKey("abc"), so all keys
   * share one construction path.
   */
  private void addSystemPermissionKeyField(CGJavaClass internalClass, String permissionType) {
    addPermissionKeyField(
            internalClass,
            permissionType,
            STATIC_PERM_KEY_TYPE,
            CGUtil.invoke(CREATE_SYSTEM_PERMISSION_KEY_METHOD_NAME).arg(CGUtil.lit(permissionType)));
  }

  /**
   * Null until loadSystemPermissionTypes has created the set.
   */
  Set<String> getSystemPermissionTypeCodes() {
    return _systemPermissionTypeCodes;
  }

  private void findFilesForModule(Path moduleRoot) throws IOException {
    findFilesForDirectory(moduleRoot.resolve(CONFIG_METADATA_TYPELIST_DIR));
    findFilesForDirectory(moduleRoot.resolve(CONFIG_EXTENSIONS_TYPELIST_DIR));
  }

  /**
   * A missing directory is skipped without error; otherwise matches are appended in stream order,
   * and try-with-resources closes the stream even if adding fails.
   */
  private void findFilesForDirectory(Path typelistDirectory) throws IOException {
    if(Files.exists(typelistDirectory)) {
      try (DirectoryStream<Path> typelistFiles = Files.newDirectoryStream(
              typelistDirectory,
              SYSTEM_PERMISSION_TYPE_GLOB)) {
        typelistFiles.forEach(_systemPermissionTypeFiles::add);
      }
    }
  }

  /**
   * Reads only direct children of the root named typecode, ignoring deeper or differently named
   * elements, and adds each code attribute to the shared set.
   */
  private void readTypelist(Path file) throws Exception {
    SimpleXmlNode root = SimpleXmlParser.parseFile(Files.newInputStream(file));
    List<SimpleXmlNode> children = root.getChildren();
    for (SimpleXmlNode child : children) {
      if(child.getName().equals("typecode")) {
        _systemPermissionTypeCodes.add(SimpleXmlUtil.getAttribute((IXmlElement) child, "code"));
      }
    }
  }
}
