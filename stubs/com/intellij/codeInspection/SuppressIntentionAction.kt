// Stand-in for the IDE platform's SuppressIntentionAction: a fix that suppresses a warning, offered by its text.
package com.intellij.codeInspection

import com.intellij.codeInsight.intention.IntentionAction

abstract class SuppressIntentionAction : IntentionAction
