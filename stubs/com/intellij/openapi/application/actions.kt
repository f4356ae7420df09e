// Stand-in for the IDE platform's runReadAction: the host has no write lock, so the action runs at once.
package com.intellij.openapi.application

fun <T> runReadAction(action: () -> T): T = action()
