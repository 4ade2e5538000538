/*
 * Supplies built-in collection patterns: relative paths to collect under the installation and
 * update-manager directories, with two configuration subdirectories excluded. The static lists are
 * filled once in the static block, and each instance wraps them in PatternSets when it is
 * constructed.
 */
package com.zallador.collector.headless.program.config;

import com.zallador.collector.headless.CollectionInfoset;
import com.zallador.collector.headless.PatternSet;

import java.util.ArrayList;
import java.util.List;

class DefaultCollectionInfoSet implements CollectionInfoset {
  /**
   * These static lists are mutable and shared by every instance, so changing them affects
   * PatternSets built afterwards.
   */
  static List<String> installationInclusions = new ArrayList<>();
  // configuration directories excluded from collection
  static List<String> installationExclusions;
  static List<String> sumInclusions;

  static {
    installationInclusions.add("profiles/*/configuration/*");
    installationInclusions.add("profiles/*/logs/*");
    installationInclusions.add("profiles/*/p2");
    installationInclusions.add("install/logs");
    installationInclusions.add("install/profile/logs");
    installationInclusions.add("install/products");
    installationInclusions.add("install/history");
    installationInclusions.add("install/fix/logs");

    installationExclusions = new ArrayList<>();
    installationExclusions.add("profiles/*/configuration/org.eclipse.core.runtime");
    installationExclusions.add("profiles/*/configuration/org.eclipse.osgi");

    sumInclusions = new ArrayList<>();
    sumInclusions.add("UpdateManager/logs");
    sumInclusions.add("logs");
  }

  /**
   * The static block has already run when this field is set, so the lists are fully populated.
   */
  private PatternSet filesInfo = new PatternSet(installationInclusions, installationExclusions);
  private PatternSet sumInfo = new PatternSet(sumInclusions);

  public DefaultCollectionInfoSet() {
  }

  @Override
  public PatternSet getFilesInfo() {
    return filesInfo;
  }

  @Override
  public PatternSet getSumInfo() {
    return sumInfo;
  }

}
