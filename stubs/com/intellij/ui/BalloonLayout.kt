// Stand-in for the IDE platform's BalloonLayout: where a frame lays out its balloons.
package com.intellij.ui

interface BalloonLayout
