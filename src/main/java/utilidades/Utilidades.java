package utilidades;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import garvavex.himnoecuador.R;

/**
 * Helpers the screens share: loading the top banner and the splash logo animation.
 */
public class Utilidades {

    public void cargarbannersuperior(AdView adView_BannerSuperior) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView_BannerSuperior.loadAd(adRequest);
    }

    /**
     * Id of the anim resource that the splash plays on its logo.
     */
    public int getAnimation() {
        return R.anim.aparecer_logo;
    }
}
