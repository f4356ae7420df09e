// Stand-in for the IDE platform's DumbAware: marks what works while indexes are being built.
package com.intellij.openapi.project

interface DumbAware
