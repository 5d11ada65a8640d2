package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandler {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Creating the main handler may fail; the result is then dropped.
        val result = runCatching {
            createMainHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }
        val dispatcher = if (result.isSuccess) result.getOrNull() else null
    }

    @JvmStatic
    fun createMainHandler(looper: Looper): Handler {
        // Since API 28, async is done via a method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // createAsync is static, so it is invoked with a null receiver; its handler posts
            // asynchronous messages that sync barriers do not hold back.
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }

        // Before API 28, try the constructor that takes an async flag.
        val constructor: Constructor<Handler>
        try {
            constructor = Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.java
            )
        } catch (e: NoSuchMethodException) {
            // Without the flagged constructor, fall back to a plain handler whose messages are
            // synchronous.
            return Handler(looper)
        }
        // Arguments: no callback, and true marks every message asynchronous.
        return constructor.newInstance(looper, null, true)
    }
}
