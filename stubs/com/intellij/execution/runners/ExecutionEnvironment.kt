// Stand-in for the IDE platform's ExecutionEnvironment: the settings a run or debug session was started with, as user data.
package com.intellij.execution.runners

import com.intellij.openapi.util.UserDataHolderBase

class ExecutionEnvironment : UserDataHolderBase()
