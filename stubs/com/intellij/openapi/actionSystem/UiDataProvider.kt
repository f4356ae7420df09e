// Stand-in for the IDE platform's UiDataProvider: a component that gives data to the actions invoked from it.
package com.intellij.openapi.actionSystem

interface UiDataProvider {
  fun uiDataSnapshot(sink: DataSink)
}
