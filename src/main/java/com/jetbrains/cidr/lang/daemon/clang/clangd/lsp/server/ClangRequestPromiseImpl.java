/*
 * Records a pending clangd request together with its parse responses, per-url property reads and
 * writes, and the rearrangeable and immediate flags. Callers fill a Builder through chained add
 * and set calls and then call create(), which hands the collected values to the constructor. The
 * promise only returns what it was given. Its toString prints the type name followed by the reads
 * and writes grouped by url, for diagnostics.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.intellij.openapi.util.Pair;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable promise of a request of a given {@link ClangRequestType}.<br />
 * Holds the future request, associated responses, read and written {@link ClangProperty}s per url,
 * and the rearrangeable and immediate flags.
 *
 * @see Builder Builder object that is used to build this Promise
 */
public class ClangRequestPromiseImpl implements ClangRequestPromise {
  /**
   * The type is kept apart from the future, so it is available even while the future has not
   * completed.
   */
  @NotNull private final ClangRequestType myRequestType;
  @NotNull private final CompletableFuture<? extends ClangRequest> myFutureRequest;
  /**
   * Null when the builder never added or set responses; the list is kept exactly as it was handed
   * over.
   */
  @Nullable private final List<ClangParseResponse> myAssociatedResponses;
  /**
   * Each pair holds a url first and the property read for it second; the same url repeats, one
   * pair per property.
   */
  @Nullable private final List<Pair<String, ClangProperty>> myReadAccessedProperties;
  @Nullable private final List<Pair<String, ClangProperty>> myWriteAccessedProperties;
  private final boolean myIsRearrangeable;
  private final boolean myIsImmediate;


  /**
   * Stores every argument by reference as given; no list is copied or checked here.
   */
  public ClangRequestPromiseImpl(@NotNull ClangRequestType requestType,
                                 @NotNull CompletableFuture<? extends ClangRequest> futureRequest,
                                 @Nullable List<ClangParseResponse> associatedResponses,
                                 @Nullable List<Pair<String, ClangProperty>> readAccessedProperties,
                                 @Nullable List<Pair<String, ClangProperty>> writeAccessedProperties,
                                 boolean isRearrangeable,
                                 boolean isImmediate) {
    myRequestType = requestType;
    myFutureRequest = futureRequest;
    myAssociatedResponses = associatedResponses;
    myReadAccessedProperties = readAccessedProperties;
    myWriteAccessedProperties = writeAccessedProperties;
    myIsRearrangeable = isRearrangeable;
    myIsImmediate = isImmediate;
  }

  @NotNull
  @Override
  public ClangRequestType getRequestType() {
    return myRequestType;
  }

  @NotNull
  @Override
  public CompletableFuture<? extends ClangRequest> getRequest() {
    return myFutureRequest;
  }

  @Nullable
  @Override
  public List<ClangParseResponse> getAssociatedResponses() {
    return myAssociatedResponses;
  }

  @Nullable
  @Override
  public List<Pair<String, ClangProperty>> getWrittenProperties() {
    return myWriteAccessedProperties;
  }

  @Nullable
  @Override
  public List<Pair<String, ClangProperty>> getReadProperties() {
    return myReadAccessedProperties;
  }

  @Override
  public boolean isRearrangeable() {
    return myIsRearrangeable;
  }

  @Override
  public boolean isImmediate() {
    return myIsImmediate;
  }

  @Override
  public String toString() {
    // A null list drops its whole section, while an empty list still prints its header with
    // nothing after it.
    return myRequestType.name() +
           (myReadAccessedProperties != null ? "\nReads: " + toStringProperties(myReadAccessedProperties) : "") +
           (myWriteAccessedProperties != null ? "\nWrites: " + toStringProperties(myWriteAccessedProperties) : "");
  }

  @NotNull
  private static String toStringProperties(@NotNull List<Pair<String, ClangProperty>> properties) {
    StringBuilder sb = new StringBuilder();
    // Collects the properties under each url in their original order; HashMap iteration has no
    // order, hence the sort below.
    Map<String, List<ClangProperty>> propertiesByFile = new HashMap<>();
    properties.forEach(urlAndProperty -> propertiesByFile.computeIfAbsent(urlAndProperty.first, k -> new ArrayList<>())
      .add(urlAndProperty.second));
    // For (b.cpp, P1), (a.cpp, P2), (b.cpp, P3) this yields "a.cpp[P2] b.cpp[P1, P3] " with a
    // trailing space, each property printed by its own toString.
    propertiesByFile.keySet().stream().sorted().forEach(url -> sb.append(url).append(propertiesByFile.get(url)).append(" "));
    return sb.toString();
  }

  /**
   * Builds immutable {@link ClangRequestPromiseImpl}s.
   *
   * @see #create() To create the promise.
   */
  public static final class Builder {
    @NotNull private final ClangRequestType myRequestType;
    @NotNull private final CompletableFuture<? extends ClangRequest> myFutureRequest;
    /**
     * These stay null until an add or set call; the add methods create them on first use.
     */
    @Nullable private List<ClangParseResponse> myAssociatedResponses;
    @Nullable private List<Pair<String, ClangProperty>> myReadAccessedProperties;
    @Nullable private List<Pair<String, ClangProperty>> myWriteAccessedProperties;
    private boolean myIsRearrangeable;
    private boolean myIsImmediate;

    /**
     * Promise for a future request. Rearrangeable and immediate are true by default.
     */
    public Builder(@NotNull ClangRequestType requestType, @NotNull CompletableFuture<? extends ClangRequest> futureRequest) {
      // Both flags start as true, so a caller must call setRearrangeable(false) or
      // setImmediate(false) to turn them off.
      myIsRearrangeable = true;
      myIsImmediate = true;
      myRequestType = requestType;
      myFutureRequest = futureRequest;
    }

    /**
     * Promise for an already created request. Rearrangeable and immediate are true by default.
     */
    public Builder(@NotNull ClangRequest request) {
      myIsRearrangeable = true;
      myIsImmediate = true;
      myRequestType = request.getType();
      // Wraps the existing request in an already completed future so both builder forms hold the
      // same kind of value; the type is taken from the request.
      myFutureRequest = CompletableFuture.completedFuture(request);
    }

    /**
     * Add response(s) associated with current ClangRequest.
     */
    @NotNull
    public Builder addAssociatedResponses(@NotNull ClangParseResponse... parses) {
      // The assert only runs when assertions are enabled; without them an empty call still creates
      // an empty, non-null list.
      assert parses.length > 0;
      if (myAssociatedResponses == null) myAssociatedResponses = new ArrayList<>();
      // Appends to whatever list is held, including one passed to setAssociatedResponses, so such
      // a list must accept additions.
      myAssociatedResponses.addAll(Arrays.asList(parses));
      return this;
    }

    /**
     * Set list of response(s) associated with current ClangRequest.
     */
    @NotNull
    public Builder setAssociatedResponses(@Nullable List<ClangParseResponse> associatedResponses) {
      myAssociatedResponses = associatedResponses;
      return this;
    }

    @NotNull
    public Builder addReadAccessedProperties(@NotNull String url, @NotNull ClangProperty... properties) {
      // Even when no properties are given, this leaves a non-null empty list, which toString then
      // prints as an empty Reads section.
      if (myReadAccessedProperties == null) myReadAccessedProperties = new ArrayList<>();
      for (ClangProperty property : properties) {
        // One pair per property, all with the same url: for url a.cpp and properties P and Q this
        // adds (a.cpp, P) and (a.cpp, Q).
        myReadAccessedProperties.add(Pair.create(url, property));
      }
      return this;
    }

    @NotNull
    public Builder setReadAccessedProperties(@Nullable List<Pair<String, ClangProperty>> readAccessedProperties) {
      // Replaces any pairs added so far; passing null clears them.
      myReadAccessedProperties = readAccessedProperties;
      return this;
    }

    @NotNull
    public Builder addWriteAccessedProperties(@NotNull String url, @NotNull ClangProperty... properties) {
      // Same rules as the read side: the list is created on first use, with one pair per property
      // under the given url.
      if (myWriteAccessedProperties == null) myWriteAccessedProperties = new ArrayList<>();
      for (ClangProperty property : properties) {
        myWriteAccessedProperties.add(Pair.create(url, property));
      }
      return this;
    }

    @NotNull
    public Builder setWriteAccessedProperties(@Nullable List<Pair<String, ClangProperty>> writeAccessedProperties) {
      myWriteAccessedProperties = writeAccessedProperties;
      return this;
    }

    @NotNull
    public Builder setRearrangeable(boolean rearrangeable) {
      myIsRearrangeable = rearrangeable;
      return this;
    }

    @NotNull
    public Builder setImmediate(boolean isImmediate) {
      myIsImmediate = isImmediate;
      return this;
    }

    @NotNull
    public ClangRequestPromise create() {
      // Passes the current list objects rather than copies, so each call returns a promise that
      // shares those lists with this builder.
      return new ClangRequestPromiseImpl(myRequestType,
                                         myFutureRequest,
                                         myAssociatedResponses,
                                         myReadAccessedProperties,
                                         myWriteAccessedProperties,
                                         myIsRearrangeable,
                                         myIsImmediate);
    }
  }
}
