/*
 * Stateless helpers in a companion object, exposed to Java as statics through @JvmStatic. Two
 * connectivity checks read the active network's transports, and isInternetTaskAllowed combines
 * them according to a setting string. The other helpers are independent of each other: an
 * AnimatorSet extension that pads the set to its longest animation, a WorkDatabase_Impl extension
 * that may copy a query result into memory, and a helper that starts a suspend block with a
 * receiver.
 */
package util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.work.impl.WorkDatabase_Impl

import androidx.sqlite.db.SupportSQLiteQuery
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import java.util.ArrayList

import kotlin.math.max

abstract class ChannelUtils {
    companion object {
        @JvmStatic
        fun isWifiConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            // With no active network the capabilities are null, and == true turns that into false.
            return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        }

        @JvmStatic
        fun isCellularConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        }


        @JvmStatic
        fun AnimatorSet.playAfterLongestDelay(animations: ArrayList<Animator>) {
            var longestDelay = 0L
            for (animation in animations) {
                longestDelay = max(longestDelay, animation.startDelay + animation.duration)
            }
            val delay: Animator = ValueAnimator.ofInt(0, 0)
            delay.duration = longestDelay
            animations.add(0,delay)
            playTogether(animations)
        }

        @JvmStatic
        fun WorkDatabase_Impl.copyWindowedCursor(query: SupportSQLiteQuery): Cursor {
            val cursor = this.query(query)
            if (cursor is AbstractWindowedCursor) {
                // Reading the count first fills the window, so numRows below is what it holds.
                val rowsInCursor = cursor.count
                // Without a window, rowsNum equals count, so no copy is made.
                val rowsNum = if (cursor.hasWindow())
                    cursor.window.numRows else cursor.count
                // For example, a count of 5000 with 2000 rows in the window leads to a copy.
                if (rowsNum < cursor.count) {
                    // use closes the source cursor once copying finishes or throws.
                    var cursorCopy = cursor.use {source ->
                        val copy = MatrixCursor(source.columnNames, source.count)
                        while (source.moveToNext()) {
                            val row = Array<Any?>(source.columnCount) {
                                // Integers are stored as Long and floats as Double, so callers
                                // reading the copy get those boxed types.
                                when (source.getType(it)) {
                                    Cursor.FIELD_TYPE_NULL -> null
                                    Cursor.FIELD_TYPE_INTEGER -> source.getLong(it)
                                    Cursor.FIELD_TYPE_FLOAT -> source.getDouble(it)
                                    Cursor.FIELD_TYPE_STRING -> source.getString(it)
                                    Cursor.FIELD_TYPE_BLOB -> source.getBlob(it)
                                    else -> throw IllegalStateException()
                                }
                            }
                            copy.addRow(row)
                        }
                        copy
                    }
                    return  cursorCopy
                }
            }

            return cursor
        }

        @JvmStatic
        fun isInternetTaskAllowed(context: Context,  internetTaskSetting: String) : Boolean{
            // The setting strings must match exactly; "Data Only" requires cellular, and unknown
            // strings deny the task.
            return when(internetTaskSetting){
                "Never" -> false
                "Wifi and Data" -> isWifiConnected(context) || isCellularConnected(context)
                "Wifi Only" -> isWifiConnected(context)
                "Data Only" -> isCellularConnected(context)
                else -> false
            }
        }

        @JvmStatic
        fun <R, T> (suspend R.() -> T).collectInto(collector: R, context: Continuation<T>) {
            // A failure is reported to the context through resumeWith and then rethrown, so the caller
            // still sees it.
            try {
                // The coroutine is created without starting, wrapped by the context's interceptor,
                // and then started by resuming it with Unit.
                createCoroutineUnintercepted(collector, context).intercepted().resumeWith(Result.success(Unit))
            } catch (e: Throwable) {
                context.resumeWith(Result.failure(e))
                throw e
            }
        }
    }
}
