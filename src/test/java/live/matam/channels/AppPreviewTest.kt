/*
 * Boots the app under Robolectric at a fixed phone size, waits for the channel list to fill, then
 * renders the whole window into a PNG and prints every visible text. NATIVE graphics mode makes
 * drawing produce real pixels, and the qualifiers give a 360 by 640 dp screen at xhdpi, which is
 * 720 by 1280 pixels.
 */
package live.matam.channels

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: MainActivity with the stub server, its loaders let finish, then the texts on
 * screen printed and a PNG screenshot written to target/app-preview/.
 *   mvn test -Dtest=AppPreviewTest
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppPreviewTest {
    /**
     * The output directory comes from the preview.dir system property and is created when the test
     * class is instantiated.
     */
    private val out = File(System.getProperty("preview.dir", "target/app-preview")).apply { mkdirs() }

    @Test
    fun capture() {
        startApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.channels_list)
        // Waits until the adapter reports at least one item; a list without an adapter counts as
        // zero.
        settle { (list.adapter?.itemCount ?: 0) > 0 }
        settle(500)
        shot(activity.window.decorView, "home")
    }

    private fun shot(root: View, name: String) {
        // Measuring at the current size with EXACTLY and laying out again gives the tree bounds
        // before draw; a zero width or height would make createBitmap throw.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        collect(root, texts)
        println("[app-preview] $name -> ${File(out, "$name.png")}\n  " + texts.joinToString("\n  "))
        assertTrue(texts.isNotEmpty())
    }

    private fun collect(v: View, acc: MutableList<String>) {
        // isShown also checks ancestors, so hidden subtrees add no text; the walk is depth-first
        // in child order.
        if (!v.isShown) return
        if (v is TextView && !v.text.isNullOrBlank()) acc += "${v.javaClass.simpleName} \"${v.text}\""
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), acc)
    }
}
