/*
 * A callback for when the first effective frame has been rendered.
 */
package app.guru.system

interface GuruSystemListener {
    fun onFirstEffectiveFrameRendered()
}
