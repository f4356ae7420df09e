// Stand-in for the IDE platform's BalloonBuilder: the options of a balloon (the host's balloons only print their text).
package com.intellij.openapi.ui.popup

import com.intellij.openapi.Disposable

class BalloonBuilder internal constructor(private val text: String) {
  fun setCalloutShift(length: Int): BalloonBuilder = this
  fun setDisposable(disposable: Disposable): BalloonBuilder = this
  fun setHideOnClickOutside(hide: Boolean): BalloonBuilder = this
  fun setHideOnKeyOutside(hide: Boolean): BalloonBuilder = this
  fun setHideOnLinkClick(hide: Boolean): BalloonBuilder = this
  fun setFadeoutTime(fadeoutTime: Long): BalloonBuilder = this
  fun setShowCallout(show: Boolean): BalloonBuilder = this
  fun setAnimationCycle(time: Int): BalloonBuilder = this
  fun setCloseButtonEnabled(enabled: Boolean): BalloonBuilder = this
  fun createBalloon(): Balloon = Balloon(text)
}
