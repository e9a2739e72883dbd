// The app's start on this host: Robolectric launches MainActivity2 against the local rates server,
// runs past the splash to the home screen, prints the texts on screen and saves a screenshot.
// Run it with: mvn -q test -Dtest=StartApp
package currency.currencyconverter.currencyexchangeapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import androidx.recyclerview.widget.RecyclerView
import com.teldavex.activity.MainActivity2
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        waitUntil(30) { (activity.findViewById<RecyclerView>(R.id.rv_currency)?.adapter?.itemCount ?: 0) > 0 }
        waitUntil(30) { texts(activity.findViewById(R.id.rv_currency)).any { it.any(Char::isDigit) } }
        val screen = activity.window.decorView
        texts(screen).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // The host draws no frames and its frame time stands still, so view animations (the rows' fall-down)
        // would stay at their first frame: draw frames as a device does, the time moving on, until they end.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis())
            screen.draw(Canvas(bitmap))
        }
        val file = File("target/home.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
