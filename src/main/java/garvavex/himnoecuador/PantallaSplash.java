/*
 * Runs the launch screen. On creation it opens the database once so its table exists, plays a flag
 * particle burst from the screen centre and a logo animation, then after five seconds opens
 * PantallaInicial and closes itself. The Timer started in onCreate is cancelled in onDestroy, so
 * the two methods must stay paired.
 */
package garvavex.himnoecuador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.plattysoft.leonids.ParticleSystem;

import java.util.Timer;
import java.util.TimerTask;

import utilidades.Utilidades;

public class PantallaSplash extends AppCompatActivity {

    Utilidades utilidades;
    int ancho_pantalla;
    int alto_pantalla;

    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    protected Intent myIntent;
    Timer temporizador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla_splash);

        DisplayMetrics display;

        display = this.getResources().getDisplayMetrics();
        ancho_pantalla = display.widthPixels;
        alto_pantalla = display.heightPixels;

        utilidades = new Utilidades();

        //instancia de base de datos
        BaseDatosHimnoESP BD = new BaseDatosHimnoESP(this);
        // Opening a writable database here makes the helper run its onCreate on first launch, so
        // the rewards table exists before other screens use it. close then releases the connection
        // right away.
        BD.getWritableDatabase();
        BD.close();

        //obtener controles
        final ImageView LogoPantallaSplash = findViewById(R.id.Logo_PantallaSplash);

        ParticleSystem ps;
        ps = new ParticleSystem(this, 15, R.mipmap.iconobandera, 800);

        ps.setScaleRange(0.7f, 1.5f);
        ps.setSpeedRange(0.1f, 0.25f);
        ps.setRotationSpeedRange(90, 180);
        ps.setFadeOut(200, new AccelerateInterpolator());
        // On a 1080x1920 screen the burst starts at (540, 960).
        ps.emit(ancho_pantalla / 2, alto_pantalla / 2, 50, 500); //desde el centro de la pantalla; el 3° parametro es la cantidad y el 4° la duracion

        //cargar animation LogoPantallaSplash
        Animation anim = AnimationUtils.loadAnimation(this, utilidades.getAnimation());
        LogoPantallaSplash.startAnimation(anim);

        //abrir la pantalla inicial tras 5 segundos
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer's background thread, not on the UI thread.
                myIntent = new Intent(PantallaSplash.this, PantallaInicial.class);
                startActivity(myIntent);
                finish();

            }
        };

        temporizador = new Timer();
        // The task fires once, 5000 ms after this call.
        temporizador.schedule(task, 5000);

    }

    /**
     * Leaving the splash, or rotating it, cancels the pending start so PantallaInicial opens once.
     */
    @Override
    protected void onDestroy() {
        temporizador.cancel();
        super.onDestroy();
    }
}
