/*
 * Launches the app's launcher activity under Robolectric, waits in real time for it to start
 * another screen, then launches that screen the same way. Both launches go through mostrar, which
 * settles the main looper, prints the activity's simple name and its shown texts via the recursive
 * imprimirTextos walk, and saves a drawing of the whole window.
 */
package garvavex.himnoecuador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the phone would (mvn -q test -Dtest=Arranque): the launcher activity, then the
 * screen it asks for. Each screen's name and visible texts are printed and its picture written to
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // The intent comes from the package manager's launcher entry in the manifest, so the first
        // screen shown is whichever activity the manifest marks as the launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("garvavex.himnoecuador");
        Activity splash = mostrar(intent);
        Intent siguiente = null;
        // The loop sleeps on the real clock instead of advancing the looper, checking every 100 ms
        // for up to 15 s; if nothing is started in time, siguiente stays null and mostrar throws
        // NullPointerException on it.
        for (long fin = System.currentTimeMillis() + 15000; siguiente == null && System.currentTimeMillis() < fin; Thread.sleep(100)) {
            siguiente = shadowOf(splash).getNextStartedActivity();
        }
        mostrar(siguiente);
    }

    private Activity mostrar(Intent intent) throws Exception {
        // The class is read from the intent's component, so one method serves both screens;
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity actividad = Robolectric.buildActivity(clase, intent).setup().get();
        // One simulated second of looper work lets posted tasks and animations run before texts
        // are read and the window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println(clase.getSimpleName());
        View raiz = actividad.getWindow().getDecorView();
        imprimirTextos(raiz);
        // The bitmap takes the decor view's size after layout; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/" + clase.getSimpleName() + ".png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        return actividad;
    }

    /**
     * Depth-first walk; buttons are TextViews, so their labels print too, and isShown skips any
     * view that is hidden or under a hidden ancestor.
     */
    private void imprimirTextos(View vista) {
        if (vista instanceof TextView && vista.isShown()) {
            System.out.println("  " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
