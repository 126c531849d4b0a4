// Stand-in for the Leonids particle library, which no registry here serves: a small working
// replacement. Each particle is an image of the drawable laid over the activity's window, moved,
// scaled, turned and faded by an animator, and removed when its time to live ends.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {

    private final Activity actividad;
    private final int maxParticulas;
    private final int idImagen;
    private final long tiempoDeVida;
    private final Random azar = new Random();

    private float escalaMin = 1, escalaMax = 1;
    private float velocidadMin, velocidadMax;
    private float rotacionMin, rotacionMax;
    private long tiempoFade;
    private Interpolator interpoladorFade = new LinearInterpolator();
    private int vivas;

    public ParticleSystem(Activity actividad, int maxParticulas, int idImagen, long tiempoDeVida) {
        this.actividad = actividad;
        this.maxParticulas = maxParticulas;
        this.idImagen = idImagen;
        this.tiempoDeVida = tiempoDeVida;
    }

    public ParticleSystem setScaleRange(float min, float max) {
        escalaMin = min;
        escalaMax = max;
        return this;
    }

    /**
     * Speed in pixels per millisecond.
     */
    public ParticleSystem setSpeedRange(float min, float max) {
        velocidadMin = min;
        velocidadMax = max;
        return this;
    }

    /**
     * Turning speed in degrees per second.
     */
    public ParticleSystem setRotationSpeedRange(float min, float max) {
        rotacionMin = min;
        rotacionMax = max;
        return this;
    }

    public ParticleSystem setFadeOut(long milisegundos, Interpolator interpolador) {
        tiempoFade = milisegundos;
        interpoladorFade = interpolador;
        return this;
    }

    /**
     * Emits from the centre of the view.
     */
    public void emit(View emisor, int particulasPorSegundo, int milisegundosEmitiendo) {
        int[] posicion = new int[2];
        emisor.getLocationInWindow(posicion);
        emit(posicion[0] + emisor.getWidth() / 2, posicion[1] + emisor.getHeight() / 2, particulasPorSegundo, milisegundosEmitiendo);
    }

    /**
     * Emits from the point (x, y) of the window.
     */
    public void emit(final int x, final int y, int particulasPorSegundo, int milisegundosEmitiendo) {
        final ViewGroup capa = (ViewGroup) actividad.getWindow().getDecorView();
        Handler handler = new Handler(Looper.getMainLooper());
        long intervalo = 1000 / particulasPorSegundo;
        for (long t = 0; t < milisegundosEmitiendo; t += intervalo) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lanzar(capa, x, y);
                }
            }, t);
        }
    }

    private void lanzar(final ViewGroup capa, int x, int y) {
        if (vivas >= maxParticulas) {
            return;
        }
        vivas++;
        final ImageView particula = new ImageView(actividad);
        particula.setImageResource(idImagen);
        particula.measure(0, 0);
        final float x0 = x - particula.getMeasuredWidth() / 2f;
        final float y0 = y - particula.getMeasuredHeight() / 2f;
        double angulo = azar.nextDouble() * 2 * Math.PI;
        float velocidad = aleatorio(velocidadMin, velocidadMax);
        final float vx = (float) (velocidad * Math.cos(angulo));
        final float vy = (float) (velocidad * Math.sin(angulo));
        final float giro = aleatorio(rotacionMin, rotacionMax);
        float escala = aleatorio(escalaMin, escalaMax);
        particula.setScaleX(escala);
        particula.setScaleY(escala);
        particula.setTranslationX(x0);
        particula.setTranslationY(y0);
        capa.addView(particula, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ValueAnimator animador = ValueAnimator.ofFloat(0, tiempoDeVida);
        animador.setDuration(tiempoDeVida);
        animador.setInterpolator(new LinearInterpolator());
        animador.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animacion) {
                float t = (float) animacion.getAnimatedValue();
                particula.setTranslationX(x0 + vx * t);
                particula.setTranslationY(y0 + vy * t);
                particula.setRotation(giro * t / 1000);
                float inicioFade = tiempoDeVida - tiempoFade;
                if (t > inicioFade) {
                    particula.setAlpha(1 - interpoladorFade.getInterpolation((t - inicioFade) / tiempoFade));
                }
            }
        });
        animador.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animacion) {
                capa.removeView(particula);
                vivas--;
            }
        });
        animador.start();
    }

    private float aleatorio(float min, float max) {
        return min + azar.nextFloat() * (max - min);
    }
}
