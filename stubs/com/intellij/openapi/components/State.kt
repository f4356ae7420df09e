// Stand-in for the IDE platform's @State and @Storage: the name of a PersistentStateComponent's state and the file it is kept in.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
annotation class State(val name: String, val storages: Array<Storage>)

annotation class Storage(val value: String)
