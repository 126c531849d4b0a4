/*
 * Robolectric tests for TextViewLetraPersonalizada: inflated from the history layout, it must show
 * the history text in fonts/fuenterober.ttf and put that font into the shared static cache only
 * once, while a view built with no attributes keeps a plain AppCompatTextView's typeface.
 */
package garvavex.himnoecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextViewLetraPersonalizadaTest {

    /**
     * Each call inflates a fresh layout with no parent, and index 1 assumes the custom view stays
     * the layout's second child.
     */
    private TextViewLetraPersonalizada inflar(Activity actividad) {
        ViewGroup historia = (ViewGroup) LayoutInflater.from(actividad).inflate(R.layout.activity_historia_himno, null);
        return (TextViewLetraPersonalizada) historia.getChildAt(1);
    }

    @Test
    public void cargaLaFuenteDelAtributoUnaSolaVez() {
        Activity actividad = Robolectric.buildActivity(HistoriaHimno.class).setup().get();
        // The cache is static, so fonts cached by earlier tests would break the size check below.
        TextViewLetraPersonalizada.typefaceCache.clear();

        TextViewLetraPersonalizada texto = inflar(actividad);
        assertEquals("fonts/fuenterober.ttf", PantallaInicialTest.fuente(texto));
        assertEquals(actividad.getString(R.string.TextoHistoriaHimno), texto.getText().toString());
        // A second, separate inflation must get the very same Typeface instance from the cache.
        assertSame(texto.getTypeface(), inflar(actividad).getTypeface());
        assertEquals(1, TextViewLetraPersonalizada.typefaceCache.size());
    }

    @Test
    public void sinAtributoDejaLaFuentePorDefecto() {
        Activity actividad = Robolectric.buildActivity(HistoriaHimno.class).setup().get();

        TextViewLetraPersonalizada texto = new TextViewLetraPersonalizada(actividad, Robolectric.buildAttributeSet().build());
        assertEquals(new AppCompatTextView(actividad).getTypeface(), texto.getTypeface());
    }
}
