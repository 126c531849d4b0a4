/*
 * Tests PantallaSplash: creating it must make the RECOMPENSAS table, start an alpha animation on
 * the logo, add a particle view centred on the screen and then open PantallaInicial and finish. A
 * second test checks that recreating the splash, as a rotation does, still opens PantallaInicial
 * once.
 */
package garvavex.himnoecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PantallaSplashTest {

    @Test
    public void creaLaTablaAnimaElLogoYAbreLaPantallaInicialALos5Segundos() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Only create is run; the following checks hold before start and resume.
        PantallaSplash splash = Robolectric.buildActivity(PantallaSplash.class).create().get();

        // The database file is opened read-only by name to confirm the table exists on disk.
        SQLiteDatabase bd = SQLiteDatabase.openDatabase(splash.getDatabasePath("BaseDatosHimnoESP").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(bd, "sqlite_master", "name=?", new String[]{"RECOMPENSAS"}));
        bd.close();
        assertTrue(splash.findViewById(R.id.Logo_PantallaSplash).getAnimation() instanceof AlphaAnimation);

        PantallaInicialTest.esperar(100);
        ViewGroup ventana = (ViewGroup) splash.getWindow().getDecorView();
        // After 100 ms the window has a second child, the particle view.
        assertTrue(ventana.getChildCount() > 1);
        View particula = ventana.getChildAt(1);
        // The particle's centre, from translation plus half its measured size, must lie within 30
        // px of the screen centre on each axis.
        assertEquals(splash.getResources().getDisplayMetrics().widthPixels / 2f, particula.getTranslationX() + particula.getMeasuredWidth() / 2f, 30);
        assertEquals(splash.getResources().getDisplayMetrics().heightPixels / 2f, particula.getTranslationY() + particula.getMeasuredHeight() / 2f, 30);

        Intent siguiente = null;
        // The next screen is started on the real clock, so the loop sleeps in real time, every 50
        // ms for up to 10 s.
        for (long fin = System.currentTimeMillis() + 10000; siguiente == null && System.currentTimeMillis() < fin; Thread.sleep(50)) {
            siguiente = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(PantallaInicial.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void alGirarLaPantallaInicialSeAbreUnaSolaVez() throws Exception {
        ActivityController<PantallaSplash> controlador = Robolectric.buildActivity(PantallaSplash.class).setup();
        // recreate destroys and rebuilds the activity, as a rotation does.
        controlador.recreate();

        // Six real seconds pass the 5 s the splash waits before opening the next screen.
        Thread.sleep(6000);
        assertNotNull(shadowOf(controlador.get()).getNextStartedActivity());
        // Exactly one start: a second one would show the timer from the destroyed instance also
        // fired.
        assertNull(shadowOf(controlador.get()).getNextStartedActivity());
    }
}
