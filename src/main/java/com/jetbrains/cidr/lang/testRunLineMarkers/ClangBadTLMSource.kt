/*
 * Exception thrown when a test run line marker from the daemon cannot be turned into a test path.
 */
package com.jetbrains.cidr.lang.testRunLineMarkers

class ClangBadTLMSource : RuntimeException("Unrecognized Test Run Line Marker source received from daemon")
