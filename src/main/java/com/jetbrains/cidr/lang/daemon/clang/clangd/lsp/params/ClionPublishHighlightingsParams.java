/*
 * Carries the highlighted ranges published for one version of a document.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * The highlighted ranges a parse of a document's version yielded.
 */
public class ClionPublishHighlightingsParams {
  private String uri;
  private int version;
  private List<Range> highlightings;

  /**
   * Leaves the uri and the highlightings null and the version 0; unlike the diagnostics holder, no
   * non-null defaults are set here.
   */
  public ClionPublishHighlightingsParams() {
  }

  public ClionPublishHighlightingsParams(String uri, int version, List<Range> highlightings) {
    this.uri = uri;
    this.version = version;
    this.highlightings = highlightings;
  }

  public String getUri() {
    return uri;
  }

  public int getVersion() {
    return version;
  }

  public List<Range> getHighlightings() {
    return highlightings;
  }
}
