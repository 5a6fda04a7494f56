package display

import android.view.Window
import android.view.WindowInsetsController

/**
 * Window setup for the kiosk's hidden system bars (API 30 and later).
 */
object WindowVisibility {
    // The window draws behind the bars, and hidden bars come back only transiently on a swipe.
    fun hideSystemBars(window: Window) {
        window.setDecorFitsSystemWindows(false)
        window.insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    fun showSystemBars(window: Window) {
        window.setDecorFitsSystemWindows(true)
        window.insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_DEFAULT
    }
}
