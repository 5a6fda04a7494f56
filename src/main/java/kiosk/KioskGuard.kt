package kiosk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

object KioskGuard {
    fun stopReturnService(context: Context) {
        context.stopService(Intent(context, ReturnService::class.java))
    }
}

/**
 * The kiosk's return service, declared in the manifest; KioskGuard stops it once the launcher is
 * back in front.
 */
class ReturnService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
