/*
 * Lists the screen orientations a detection can report, plus Unknown.
 */
package app.guru.orientation.guru_orientation

enum class DetectedOrientation {
  PortraitUp,
  LandscapeRight,
  PortraitDown,
  LandscapeLeft,
  Unknown
}
