/*
 * Shows the anthem history screen and hands its top AdView to Utilidades.cargarbannersuperior to
 * load the banner; the screen does nothing else.
 */
package garvavex.himnoecuador;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import utilidades.Utilidades;

public class HistoriaHimno extends AppCompatActivity {

    Utilidades utilidades;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historia_himno);

        utilidades = new Utilidades();

        AdView adView_BannerSuperior = findViewById(R.id.AdView_Superior_PantallaHistoriaHimno);

        utilidades.cargarbannersuperior(adView_BannerSuperior);

    }
}
