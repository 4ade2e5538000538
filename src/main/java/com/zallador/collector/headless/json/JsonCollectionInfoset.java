/*
 * Maps the "collect" section: install-tree include and exclude lists, plus an optional
 * update-manager PatternSet under the key "updateManager". getFilesInfo builds its PatternSet from
 * the lists on first call and caches it, so later changes to the lists are not seen.
 */
package com.zallador.collector.headless.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zallador.collector.headless.CollectionInfoset;
import com.zallador.collector.headless.PatternSet;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
class JsonCollectionInfoset implements CollectionInfoset {
  @JsonProperty
  List<String> includes;

  @JsonProperty
  List<String> excludes;

  transient PatternSet filesInfo;

  @Override
  @JsonIgnore
  public PatternSet getFilesInfo() {
    if (filesInfo == null) {
      filesInfo = new PatternSet(includes, excludes);
    }
    return filesInfo;
  }

  @JsonProperty("updateManager")
  PatternSet sumInfo;

  @Override
  public PatternSet getSumInfo() {
    return sumInfo;
  }
}
