/*
 * Loads Gosu rule sets (.grs) and rules (.gr) from the files of the configured rule directory.
 * initMe pushes a loader onto the global type loaders and uninitMe removes it by class. Both are
 * synchronized on the class, so a push and a removal never run at the same time.
 */
package com.elnovio.pl.system.rule;

import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.lang.GosuShop;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IFileSystemGosuClassRepository;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassRepository;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class RuleTypeLoader extends GosuClassTypeLoader {
  public static final String GOSU_RULE_SET = ".grs";
  public static final String GOSU_RULE = ".gr";
  /**
   * Both extensions are given to the repository, so .grs and .gr files both load as types.
   */
  public static final String[] RULE_EXTS = new String[]{GOSU_RULE_SET, GOSU_RULE};

  public static synchronized void initMe() {
    List<File> files = PLConfigResourceKeys.NEW_RULE_DIR.getDir().resolveFiles();
    final IFileSystemGosuClassRepository repository =
        GosuShop.createFileSystemGosuClassRepository(files.toArray(new File[files.size()]), RULE_EXTS, false);
    TypeSystem.pushGlobalTypeLoader(new RuleTypeLoader(repository));
  }

  public static synchronized void uninitMe() {
    TypeSystem.removeGlobalTypeLoader(RuleTypeLoader.class);
  }


  public RuleTypeLoader(IGosuClassRepository repository) {
    super(repository);
  }

  public IGosuClass getType(String strFullyQualifiedName) {
    return super.getType(strFullyQualifiedName);
  }

  /**
   * Only .grs names are listed here, so single .gr rule files do not appear among the IDE-loadable
   * names.
   */
  public Collection<? extends CharSequence> getAllIdeLoadableTypeNames( boolean inInternalMode ) {
    return getRepository().getAllTypeNames( new String[]{GOSU_RULE_SET} );
  }
}
