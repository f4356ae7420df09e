// Stand-in for the IDE platform's TestLoggerFactory: the logger factory of tests (the host's loggers write through java.util.logging).
package com.intellij.testFramework

class TestLoggerFactory
