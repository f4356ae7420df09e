// Stand-in for the IDE platform's BaseAnalysisActionDialog: the dialog choosing an analysis's scope (the host has none to show).
package com.intellij.analysis

class BaseAnalysisActionDialog
