/*
 * Exercises helper classes shared by the app, each in isolation: objects are built directly, fed
 * known input, and their results, side effects or equality are checked. Two tests call startApp
 * first. The chip test needs a MainActivity, and the cursor test reads the WorkManager database
 * that startApp sets up. Both run the real Android code under Robolectric, while the coroutine,
 * iterator and function-object checks need only plain Kotlin calls.
 */
package live.matam.channels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.WorkManagerImpl
import app.channels.DefaultFalseProvider
import app.channels.KeyWrapper
import app.channels.LongStringConverter
import app.chip.ChipAccessibilityHelper
import app.help.LiveDataObserverAdapter
import app.help.TextSetter
import app.mainthread.MainHandler
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.ChannelUtils.Companion.collectInto
import util.ChannelUtils.Companion.copyWindowedCursor
import util.ChannelUtils.Companion.playAfterLongestDelay
import util.GeneratorIterator
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class SharedPartsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun chipHelperExposesTheBodyAndTheShownCloseIconAndClicksThem() {
        startApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val chip = Chip(activity).apply { text = "News"; isCloseIconVisible = true; closeIconContentDescription = null }
        // The chip is measured, laid out and drawn at 400 by 100 so the close icon has bounds for
        // the helper to report.
        chip.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        chip.layout(0, 0, 400, 100)
        chip.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 100, android.graphics.Bitmap.Config.ARGB_8888)))
        val helper = ChipAccessibilityHelper(chip, chip)

        // Virtual view 0 is the chip body and 1 is the close icon, which is listed only while the
        // icon is shown.
        val ids = ArrayList<Int>().also { helper.getVisibleVirtualViews(it) }
        assertEquals(listOf(0, 1), ids)
        val node = AccessibilityNodeInfoCompat.obtain()
        // No close icon description was set, so the node's description is built from the chip
        // text.
        helper.onPopulateNodeForVirtualView(1, node)
        assertEquals("Remove News", node.contentDescription)
        assertTrue(node.actionList.any { it.id == AccessibilityNodeInfoCompat.ACTION_CLICK })
        // The centre of the close icon's bounds hits view 1, and a point near the top-left corner
        // hits the body.
        val closeIcon = android.graphics.Rect().also { node.getBoundsInParent(it) }
        assertEquals(1, helper.getVirtualViewAt(closeIcon.exactCenterX(), closeIcon.exactCenterY()))
        assertEquals(0, helper.getVirtualViewAt(1f, 1f))

        var clicks = ""
        chip.setOnClickListener { clicks += "body " }
        chip.setOnCloseIconClickListener { clicks += "close" }
        // Accessibility clicks on 0 and then 1 reach the ordinary click listener and then the
        // close-icon listener, in that order.
        helper.onPerformActionForVirtualView(0, AccessibilityNodeInfoCompat.ACTION_CLICK, null)
        helper.onPerformActionForVirtualView(1, AccessibilityNodeInfoCompat.ACTION_CLICK, null)
        assertEquals("body close", clicks)

        chip.isCloseIconVisible = false
        assertEquals(listOf(0), ArrayList<Int>().also { helper.getVisibleVirtualViews(it) })
    }

    @Test
    fun observerAdapterHandsEveryKindsValueToItsLambda() {
        val view = TextView(context)
        val setter = TextSetter(view, 0)
        // Kinds 0 to 4 all pass the value on to the TextSetter, which writes it into the view.
        for (kind in 0..4) {
            LiveDataObserverAdapter(setter, kind).onChanged("value $kind")
            assertEquals("value $kind", view.text.toString())
        }
        // Equality follows the setter instance, not the kind: one setter with kinds 0 and 3 is
        // equal, while two setters on the same view are not.
        assertEquals(LiveDataObserverAdapter(setter, 0), LiveDataObserverAdapter(setter, 3))
        assertNotEquals(LiveDataObserverAdapter(setter, 0), LiveDataObserverAdapter(TextSetter(view, 0), 0))
    }

    @Test
    fun animatorSetPlaysAfterTheLongestDelay() {
        // a ends at 100 + 300 = 400 and b at 0 + 250 = 250. After the call, the first entry of the
        // list reports the later end, 400, as its duration, and the set holds three child
        // animations for the two given.
        val a = ObjectAnimator().apply { startDelay = 100; duration = 300 }
        val b = ObjectAnimator().apply { startDelay = 0; duration = 250 }
        val animations = arrayListOf<Animator>(a, b)
        val set = AnimatorSet()
        set.playAfterLongestDelay(animations)
        assertEquals(400L, animations[0].duration)
        assertEquals(3, set.childAnimations.size)
    }

    @Test
    fun windowedCursorIsCopiedOnlyWhenItsWindowHoldsFewerRows() {
        startApp()
        val database = WorkManagerImpl.getInstance(context).workDatabase as WorkDatabase_Impl
        // The recursive query yields x from 1 to n, and each row is padded with 2000 hex
        // characters. 3000 rows are too much for one cursor window, so they are copied into a
        // MatrixCursor, while 3 rows come back as the original cursor.
        val rows = "WITH RECURSIVE n(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM n WHERE x < %d) SELECT x, hex(zeroblob(1000)) AS pad FROM n"
        val big = database.copyWindowedCursor(SimpleSQLiteQuery(rows.format(3000)))
        assertTrue(big is android.database.MatrixCursor)
        assertEquals(3000, big.count)
        assertTrue(big.moveToLast())
        // The last row still holds 3000, so no row was lost in the copy.
        assertEquals(3000L, big.getLong(0))

        val small = database.copyWindowedCursor(SimpleSQLiteQuery(rows.format(3)))
        assertFalse(small is android.database.MatrixCursor)
        assertEquals(3, small.count)
    }

    @Test
    fun collectIntoRunsTheBlockWithItsReceiverAndReportsFailures() {
        var result: Result<Int>? = null
        // Keeps whatever the block resumes with, success or failure.
        val completion = object : Continuation<Int> {
            override val context = EmptyCoroutineContext
            override fun resumeWith(value: Result<Int>) { result = value }
        }
        val length: suspend String.() -> Int = { length }
        // collectInto runs the lambda with "abcd" as its receiver and resumes the completion with
        // the result, 4. A thrown exception arrives as a failed Result carrying its message.
        length.collectInto("abcd", completion)
        assertEquals(4, result!!.getOrThrow())

        val failing: suspend String.() -> Int = { throw IllegalStateException(this) }
        failing.collectInto("bad", completion)
        assertEquals("bad", result!!.exceptionOrNull()!!.message)
    }

    @Test
    fun generatorIteratesSeedThenNextUntilNullLazily() {
        var calls = 0
        // The seed gives 1 and each step adds 1 until 4 returns null, giving 1, 2, 3, 4. Two
        // hasNext calls cost one call in all, so values are computed lazily and kept until read.
        val iterator = GeneratorIterator({ calls++; 1 }, { calls++; if (it < 4) it + 1 else null })
        assertTrue(iterator.hasNext())
        assertTrue(iterator.hasNext())
        assertEquals(1, calls)
        assertEquals(listOf(1, 2, 3, 4), iterator.asSequence().toList())
        assertFalse(iterator.hasNext())
    }

    @Test
    fun mainHandlerPostsAsynchronousMessages() {
        // Messages sent through this handler are flagged asynchronous, which lets them pass
        // synchronization barriers on the main looper.
        val handler = MainHandler.createMainHandler(Looper.getMainLooper())
        val message = handler.obtainMessage(1)
        handler.sendMessage(message)
        assertTrue(message.isAsynchronous)
    }

    @Test
    fun smallFunctionObjectsKeepTheirContracts() {
        // DEFAULT and FALLBACK both return false. KeyWrapper keeps the very lambda it wraps and
        // equals only a wrapper of the same lambda. The converters turn 3.9 into "3" and -2 into
        // "-2".
        val lambda = DefaultFalseProvider.DEFAULT
        assertEquals(false, lambda.invoke())
        assertEquals(false, DefaultFalseProvider.FALLBACK.invoke())
        assertSame(lambda, KeyWrapper(lambda).functionDelegate)
        assertEquals(KeyWrapper(lambda), KeyWrapper(lambda))
        assertNotEquals(KeyWrapper(lambda), KeyWrapper(DefaultFalseProvider.FALLBACK))
        assertEquals("3", LongStringConverter.PRIMARY.invoke(3.9))
        assertEquals("-2", LongStringConverter.SECONDARY.invoke(-2L))
    }
}
