/*
 * Main screen of the app: it plays the anthem from a raw audio resource, lets the user copy that
 * audio to shared storage to set it as the call, notification or alarm tone or share it, and shows
 * banner, interstitial and rewarded video ads. onCreate sizes and wires the buttons; play, pause
 * and resume share the Reproductor player and the saved posicion. A tone button first checks
 * write-settings access, then a ponerhimno method copies the resource into a media folder if
 * absent and an asignar method registers the file in MediaStore and makes it the default tone.
 * Contacts and storage permissions are requested at start and again before the contacts screen
 * opens, with the outcome reported in onRequestPermissionsResult.
 */
package garvavex.himnoecuador;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.plattysoft.leonids.ParticleSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utilidades.Utilidades;

/**
 * Activity for the main screen; it also receives rewarded video callbacks itself, which is why
 * onCreate passes this to setRewardedVideoAdListener.
 */
public class PantallaInicial extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Player shared by iniciar, pausar, continuar and onDestroy; null until the first play, and
     * replaced by a new instance on each play tap.
     */
    MediaPlayer Reproductor;
    /**
     * Playback offset in milliseconds saved by pausar and used by continuar's seekTo; detener puts
     * it back to 0.
     */
    int posicion=0;

    /**
     * Reused for each screen this activity opens, so it holds whichever intent was started last.
     */
    protected Intent myIntent;

    /**
     * Request code for the runtime permission request; onRequestPermissionsResult only acts on
     * results carrying this value.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS=1;
    private Handler mHandler=new Handler();
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Interstitial created in onCreate; cargarbannerinstersticial later replaces it with a new
     * instance, so displayInterstitial always works on the latest one.
     */
    InterstitialAd interstitial;
    /**
     * Counts history button taps; it only goes from 0 to 1, so the interstitial is loaded on the
     * first tap alone while this activity lives.
     */
    int click=0;
    private RequestPermissionHandler mRequestPermissionHandler;
    /**
     * Set to 1 by settingPermission_WriteSettings just before the system write-settings screen
     * opens; read back through getbandera_dialogo.
     */
    int bandera_dialogo_permisos=0;
    int alto_pantalla,ancho_pantalla;
    int resolucion_pantalla;

    Utilidades utilidades;

    /**
     * Builds the screen: asks for missing runtime permissions, starts the banner, interstitial and
     * rewarded video loads, sizes the buttons from the screen width and attaches a click listener
     * to each button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla_inicial);

        utilidades=new Utilidades();

        // The result isn't used here; if any permission is missing the system dialog is shown and
        // the answer comes back through onRequestPermissionsResult.
        if (checkAndRequestPermissions()) {

        }

        AdView adView_BannerSuperior=findViewById(R.id.AdView_Superior_PantallaInicial);
        utilidades.cargarbannersuperior(adView_BannerSuperior);

        // Preloaded so an ad is in flight early; cargarbannerinstersticial builds a fresh one when
        // the history button is first tapped.
        interstitial=new InterstitialAd(this);
        AdRequest adRequest=new AdRequest.Builder().build();
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.loadAd(adRequest);

        // The listener is set before loadRewardedVideoAd so the load and reward callbacks reach
        // this activity.
        mRewardedVideoAd=MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int ancho_pantalla=metrics.widthPixels;
        int alto_pantalla=metrics.heightPixels;
        // The cast drops the fraction of the density, e.g. 2.625 becomes 2 and 0.75 becomes 0.
        int resolucion_pantalla=(int)metrics.density;

        //******************* Configurando los parametros Layout para los botones y label de control multimedia ******************************************************************
        LinearLayout.LayoutParams ParametrosBotones=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams ParametrosLabelBotones=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final Typeface tipoletra_fuenterober=Typeface.createFromAsset(getAssets(),"fonts/fuenterober.ttf");

        // Buttons are square at 30% of the screen width; on a 1080 px wide screen each is 324 by
        // 324 px.
        ParametrosBotones.gravity= Gravity.CENTER;ParametrosBotones.height=(int) (ancho_pantalla*0.30);ParametrosBotones.width=(int) (ancho_pantalla*0.30);
        // Labels get the same 30% width as the buttons above them so each label lines up under its
        // button.
        ParametrosLabelBotones.gravity=Gravity.CENTER;ParametrosLabelBotones.width=(int) (ancho_pantalla*0.30);

        LinearLayout.LayoutParams ParametrosSeekBar=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ParametrosSeekBar.gravity=Gravity.CENTER;ParametrosSeekBar.width=(int) (ancho_pantalla*0.70);ParametrosSeekBar.height=(int) (alto_pantalla*0.10);

        //******************************************************************************
        final Button BotonPlay=findViewById(R.id.BotonPlay_PantallaInicial);
        final Button BotonPause=findViewById(R.id.BotonPause_PantallaInicial);
        final Button BotonReanudar=findViewById(R.id.BotonReanudar_PantallaInicial);
        final Button BotonOpcionesTono=findViewById(R.id.BotonOpcionesTono_PantallaInicial);
        final Button BotonHistoriaHimno=findViewById(R.id.BotonHistoriaHimno_PantallaInicial);
        Button BotonVersionPremium=findViewById(R.id.BotonVersionPremium_PantallaInicial);
        Button BotonVacio=findViewById(R.id.BotonVacio);

        TextView LabelPlay=findViewById(R.id.LabelBotonPlay);
        TextView LabelPausa=findViewById(R.id.LabelBotonPause);
        TextView LabelReanudar=findViewById(R.id.LabelBotonReanudar);
        TextView LabelOpcionesTono=findViewById(R.id.LabelBotonOpcionesTono);
        TextView LabelHistoriaHimno=findViewById(R.id.LabelBotonHistoriaHimno_PantallaInicial);

        LabelPlay.setTypeface(tipoletra_fuenterober);
        LabelPausa.setTypeface(tipoletra_fuenterober);
        LabelReanudar.setTypeface(tipoletra_fuenterober);
        LabelOpcionesTono.setTypeface(tipoletra_fuenterober);
        LabelHistoriaHimno.setTypeface(tipoletra_fuenterober);

        // One LayoutParams object is shared by every button, so changing it later resizes all of
        // them together.
        BotonPlay.setLayoutParams(ParametrosBotones);BotonPause.setLayoutParams(ParametrosBotones);BotonReanudar.setLayoutParams(ParametrosBotones);
        BotonHistoriaHimno.setLayoutParams(ParametrosBotones);BotonOpcionesTono.setLayoutParams(ParametrosBotones);BotonVersionPremium.setLayoutParams(ParametrosBotones);
        BotonVacio.setLayoutParams(ParametrosBotones);

        LabelPlay.setLayoutParams(ParametrosLabelBotones);LabelPausa.setLayoutParams(ParametrosLabelBotones);LabelReanudar.setLayoutParams(ParametrosLabelBotones);
        LabelOpcionesTono.setLayoutParams(ParametrosLabelBotones);



        //******************************************************************************
        BotonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitParticleSystem(v,resolucion_pantalla);
                iniciar(v);
            }
        });

        BotonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitParticleSystem(v,resolucion_pantalla);
                pausar(v);

            }
        });

        BotonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitParticleSystem(v,resolucion_pantalla);
                continuar(v);
            }
        });


        BotonOpcionesTono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitParticleSystem(v,resolucion_pantalla);
                MostrarDialogoOpcionesTono();
            }
        });


        BotonHistoriaHimno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitParticleSystem(v,resolucion_pantalla);


                // Only the first tap loads an interstitial; it appears from its own onAdLoaded
                // callback, so it can show after HistoriaHimno has already started.
                if (click==0){
                    cargarbannerinstersticial(getApplicationContext());
                    click++;
                }
                myIntent = new Intent(PantallaInicial.this, HistoriaHimno.class);
                startActivity(myIntent);

            }
        });

        BotonVersionPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitParticleSystem(v,resolucion_pantalla);
                MostrarDialogo_VerVideoBonificado();
            }
        });
    }

    /**
     * Releases the current player but leaves the field set; iniciar assigns a new player straight
     * after calling this.
     */
    public void destruir() {
        if (Reproductor != null) {
            Reproductor.release();
        }
    }

    /**
     * Always starts from the beginning: any old player is released and a fresh one is created from
     * the raw resource, so a second tap restarts the anthem rather than resuming it.
     */
    public void iniciar(View v) {
        destruir();
        Reproductor = MediaPlayer.create(this, R.raw.himnoecuador);
        Reproductor.start();

    }

    /**
     * Only acts while sound is playing, so a second pause tap doesn't overwrite the saved offset.
     */
    public void pausar(View v) {
        if (Reproductor != null && Reproductor.isPlaying()) {
            posicion = Reproductor.getCurrentPosition();
            Reproductor.pause();
        }
    }

    /**
     * Resumes from the offset saved by the last pause; if the anthem was never paused posicion is
     * 0 and playback starts again from the beginning.
     */
    public void continuar(View v) {
        if (Reproductor != null && !Reproductor.isPlaying()) {
            Reproductor.seekTo(posicion);
            Reproductor.start();
        }
    }

    public void detener(View v) {
        if (Reproductor != null) {
            Reproductor.stop();
            posicion = 0;
        }
    }

    /**
     * Playback is stopped and the player released before the activity goes away, so the anthem
     * doesn't continue with no screen left to control it.
     */
    @Override
    public void onDestroy() {
        if (Reproductor != null) {
            Reproductor.stop();
            Reproductor.release();
        }
        super.onDestroy();
    }

    /**
     * Emits flag icons from the tapped view: at most 15 particles at once, each living 800 ms and
     * fading over its last 200 ms; at 8 per second for 1000 ms the burst is about 8 icons, below
     * the cap of 15.
     */
    public void emitParticleSystem(View v,int resolucion_pantalla) {
        ParticleSystem ps = new ParticleSystem(this, 15, R.mipmap.iconobandera, 800);
        ps.setScaleRange(0.7f, 1.5f);
        ps.setSpeedRange(0.1f, 0.25f);
        ps.setRotationSpeedRange(90f, 180f);
        ps.setFadeOut(200, new AccelerateInterpolator());
        ps.emit(v, 8, 1000);


    }

    /**
     * Options dialog. Its views are looked up through the dialog window after setContentView. Each
     * tone button asks for write-settings access and, once it is held, copies and assigns the file
     * for its own tone type.
     */
    public void MostrarDialogoOpcionesTono(){
        final Dialog DialogoOpcionesTono = new Dialog(this);

        DialogoOpcionesTono.setCancelable(true);
        DialogoOpcionesTono.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogoOpcionesTono.setContentView(R.layout.dialogoopcionestono);

        DialogoOpcionesTono.show();
        // The transparent background lets the shapes in the dialog layout show without the default
        // window frame.
        DialogoOpcionesTono.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Views are looked up in the dialog window, not the activity, because they belong to the
        // dialog layout.
        final TextView LabelOpciones=DialogoOpcionesTono.getWindow().findViewById(R.id.TituloDialogo_dialogoopciones_tono);
        final Button BotonCompartirHimno=DialogoOpcionesTono.getWindow().findViewById(R.id.BotonCompartirHimno);
        final Button BotonTonoLlamada=DialogoOpcionesTono.getWindow().findViewById(R.id.BotonTonoLlamada_dialogoopciones_tono);
        final Button BotonTonoNotificacion=DialogoOpcionesTono.getWindow().findViewById(R.id.BotonTonoNotificacion_dialogoopciones_tono);
        final Button BotonTonoAlarma=DialogoOpcionesTono.getWindow().findViewById(R.id.BotonTonoAlarma_dialogoopciones_tono);
        final Button BotonPantallaContactos=DialogoOpcionesTono.getWindow().findViewById(R.id.BotonPantalla_Contactos_dialogoopciones_tono);

        // The font is loaded from assets each time the dialog opens and applied to the title and
        // all five buttons.
        final Typeface tipoletra_fuenterober=Typeface.createFromAsset(getAssets(),"fonts/fuenterober.ttf");
        LabelOpciones.setTypeface(tipoletra_fuenterober);
        BotonCompartirHimno.setTypeface(tipoletra_fuenterober);
        BotonTonoLlamada.setTypeface(tipoletra_fuenterober);
        BotonTonoNotificacion.setTypeface(tipoletra_fuenterober);
        BotonTonoAlarma.setTypeface(tipoletra_fuenterober);
        BotonPantallaContactos.setTypeface(tipoletra_fuenterober);

        // Sharing needs no write-settings access, only storage, so it calls compartirhimno
        // directly.
        BotonCompartirHimno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compartirhimno();
            }
        });


        BotonTonoLlamada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write-settings access only that screen opens; the user taps again after
                // granting it.
                if (settingPermission_WriteSettings()) {
                    ponerhimnopaistonollamada();
                    Toast.makeText(getApplicationContext(),R.string.LabelAsignacionTonoLlamada,Toast.LENGTH_SHORT).show();
                }
            }
        });

        BotonTonoNotificacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the call tone button: nothing is copied or assigned until
                // write-settings access is held.
                if (settingPermission_WriteSettings()) {
                    ponerhimnopaistononotificacion();
                    Toast.makeText(getApplicationContext(),R.string.LabelAsignacionTonoNotificacion,Toast.LENGTH_SHORT).show();
                }
            }
        });

        BotonTonoAlarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingPermission_WriteSettings()) {
                    ponerhimnopaistonoalarma();
                    Toast.makeText(getApplicationContext(),R.string.LabelAsignacionTonoAlarma,Toast.LENGTH_SHORT).show();
                }
            }
        });

        BotonPantallaContactos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contacts screen opens only when all three runtime permissions are already
                // held; otherwise the missing ones are requested, a hint is shown, and the user
                // has to tap again after granting.
                if (checkAndRequestPermissions()) {
                    myIntent = new Intent(PantallaInicial.this, PantallaContactos.class);
                    // The resource id travels as an int extra so the contacts screen can use the
                    // same raw audio.
                    myIntent.putExtra("himnoecuador_para_pantallacontactos", R.raw.himnoecuador);
                    startActivity(myIntent);
                }
                else {
                    Toast.makeText(getApplicationContext(),R.string.Indicacion_TodosLosPermisos,Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Offers a rewarded video; if none has loaded yet the button only closes the dialog and
     * nothing plays.
     */
    public void MostrarDialogo_VerVideoBonificado(){
        final Dialog Dialogo_VerVideoBonificado = new Dialog(this);

        Dialogo_VerVideoBonificado.setCancelable(true);
        Dialogo_VerVideoBonificado.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialogo_VerVideoBonificado.setContentView(R.layout.dialogovideobonificado);

        Dialogo_VerVideoBonificado.show();
        Dialogo_VerVideoBonificado.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView LabelTituloDialogo_VerVideoBonificado=Dialogo_VerVideoBonificado.getWindow().findViewById(R.id.TituloDialogo_dialogo_videobonificado);
        final Button BotonVerVideoBonificado_DialogoVerVideoBonificado=Dialogo_VerVideoBonificado.getWindow().findViewById(R.id.BotonVerVideoBonificado_Dialogo_VerVideoBonificado);

        final Typeface tipoletra_fuenterober=Typeface.createFromAsset(getAssets(),"fonts/fuenterober.ttf");
        LabelTituloDialogo_VerVideoBonificado.setTypeface(tipoletra_fuenterober);
        BotonVerVideoBonificado_DialogoVerVideoBonificado.setTypeface(tipoletra_fuenterober);

        BotonVerVideoBonificado_DialogoVerVideoBonificado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRewardedVideoAd.isLoaded()){
                    mRewardedVideoAd.show();
                }
                // The dialog closes in both cases, whether or not the video was shown.
                Dialogo_VerVideoBonificado.dismiss();
            }
        });

    }

    /**
     * From API 23, writing system settings needs a grant the user gives on a settings screen;
     * below that, no check is made here. The flag is set to 1 before that screen opens. Returns
     * true only when settings may be written now.
     */
    public boolean settingPermission_WriteSettings(){
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(!Settings.System.canWrite(getApplicationContext())) {
                setbandera_dialogo(1);
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                // The method returns false at once; the grant made on that screen is not seen
                // here, and the caller checks again on the next tap.
                startActivityForResult(intent, 200);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when READ_CONTACTS, WRITE_CONTACTS and WRITE_EXTERNAL_STORAGE are all
     * granted; otherwise it requests just the missing ones and returns false without waiting for
     * the answer.
     */
    private  boolean checkAndRequestPermissions() {
        int permissionReadContacts=ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS);
        int permissionWriteContacts=ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_CONTACTS);
        int permissionWriteExternalStorage=ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        boolean bandera=false;

        if (permissionReadContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }

        if (permissionWriteContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }

        if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The list holds only missing permissions, e.g. if contacts access is already granted
            // the array holds WRITE_EXTERNAL_STORAGE alone.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            bandera=false;
        } else{
            bandera=true;
        }

        return bandera;
    }

    /**
     * Receives the answer to the request made in checkAndRequestPermissions and shows a
     * confirmation toast when all three permissions end up granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Every permission starts as granted so those not in this request, which were
                // already held, still pass the check below; e.g. if only WRITE_EXTERNAL_STORAGE
                // was asked for and granted, all three read as granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays from the system, so index i
                    // pairs a name with its result.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for READ_CONTACTS, WRITE_CONTACTS and WRITE_EXTERNAL_STORAGE
                    if ((perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                            && (perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                            && (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            ) {
                        Toast.makeText(getApplicationContext(),R.string.PermisosCorrectos,Toast.LENGTH_SHORT).show();
                    } else {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS) &&
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        }
                    }
                }
            }
        }

    }

    /**
     * Both buttons call the same listener, which has to tell them apart by the which argument it
     * receives.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(PantallaInicial.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Makes the copied file the default call ringtone: it builds a MediaStore row for the file
     * with only IS_RINGTONE set, removes rows already stored for that path, inserts the new row
     * and passes its URI to RingtoneManager.
     */
    public void asignarhimnopaiscomotonollamada(File archivohimno,String titulohimno){
        ContentValues content=new ContentValues();

        content.put(MediaStore.MediaColumns.DATA,archivohimno.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE,titulohimno);
        content.put(MediaStore.MediaColumns.SIZE,215454);
        content.put(MediaStore.MediaColumns.MIME_TYPE,"audio/mpeg");
        content.put(MediaStore.Audio.Media.ARTIST,getString(R.string.LabelHimnoPais));
        content.put(MediaStore.Audio.Media.DURATION,230);
        content.put(MediaStore.Audio.Media.IS_RINGTONE,true);
        content.put(MediaStore.Audio.Media.IS_NOTIFICATION,false);
        content.put(MediaStore.Audio.Media.IS_ALARM,false);
        content.put(MediaStore.Audio.Media.IS_MUSIC,false);

        // getContentUriForPath picks the internal or external audio table from the file path, and
        // the same URI is used for update, delete and insert below.
        Uri uri =MediaStore.Audio.Media.getContentUriForPath(archivohimno.getAbsolutePath());
        // The update is used to find out whether rows for this path already exist; its count
        // selects the branch below.
        int rowupdate=getContentResolver().update(uri,content,MediaStore.MediaColumns.DATA+"=?",new String[]{archivohimno.getAbsolutePath()});
        // Existing rows for the path are deleted before inserting so the default ringtone points
        // at a freshly inserted row carrying the current flags.
        if (rowupdate>0){
            for(int i=0;i<rowupdate;i++) {
                getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{archivohimno.getAbsolutePath()});
            }
            Uri uri2=getApplicationContext().getContentResolver().insert(uri,content);
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_RINGTONE,uri2);
            Toast.makeText(getApplicationContext(),getString(R.string.LabelAsignacionTonoLlamada),Toast.LENGTH_SHORT).show();

        }else{

            // No row matched the path, so the file is inserted for the first time and made the
            // default ringtone.
            Uri uri3=getApplicationContext().getContentResolver().insert(uri,content);
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_RINGTONE,uri3);
            Toast.makeText(getApplicationContext(),getString(R.string.LabelAsignacionTonoLlamada),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Same flow as the call tone method, but the row is flagged only IS_NOTIFICATION and set as
     * the default notification sound.
     */
    public void asignarhimnopaiscomotononotificacion(File archivohimno,String titulohimno){
        ContentValues content=new ContentValues();

        content.put(MediaStore.MediaColumns.DATA,archivohimno.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE,titulohimno);
        content.put(MediaStore.MediaColumns.SIZE,215454);
        content.put(MediaStore.MediaColumns.MIME_TYPE,"audio/mpeg");
        content.put(MediaStore.Audio.Media.ARTIST,getString(R.string.LabelHimnoPais));
        content.put(MediaStore.Audio.Media.DURATION,230);
        content.put(MediaStore.Audio.Media.IS_RINGTONE,false);
        content.put(MediaStore.Audio.Media.IS_NOTIFICATION,true);
        content.put(MediaStore.Audio.Media.IS_ALARM,false);
        content.put(MediaStore.Audio.Media.IS_MUSIC,false);

        Uri uri =MediaStore.Audio.Media.getContentUriForPath(archivohimno.getAbsolutePath());
        int rowupdate=getContentResolver().update(uri,content,MediaStore.MediaColumns.DATA+"=?",new String[]{archivohimno.getAbsolutePath()});
        // Rows matching the path are deleted and a new one inserted, as in the call tone method,
        // before it becomes the notification default.
        if (rowupdate>0){
            for(int i=0;i<rowupdate;i++) {
                getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{archivohimno.getAbsolutePath()});
            }
            Uri uri2=getApplicationContext().getContentResolver().insert(uri,content);
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_NOTIFICATION,uri2);
            Toast.makeText(getApplicationContext(),getString(R.string.LabelAsignacionTonoNotificacion),Toast.LENGTH_SHORT).show();

        }else{

            Uri uri3=getApplicationContext().getContentResolver().insert(uri,content);
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_NOTIFICATION,uri3);
            Toast.makeText(getApplicationContext(),getString(R.string.LabelAsignacionTonoNotificacion),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Same flow again, with the row flagged only IS_ALARM and set as the default alarm sound.
     */
    public void asignarhimnopaiscomotonoalarma(File archivohimno,String titulohimno){
        ContentValues content=new ContentValues();

        content.put(MediaStore.MediaColumns.DATA,archivohimno.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE,titulohimno);
        content.put(MediaStore.MediaColumns.SIZE,215454);
        content.put(MediaStore.MediaColumns.MIME_TYPE,"audio/mpeg");
        content.put(MediaStore.Audio.Media.ARTIST,getString(R.string.LabelHimnoPais));
        content.put(MediaStore.Audio.Media.DURATION,230);
        content.put(MediaStore.Audio.Media.IS_RINGTONE,false);
        content.put(MediaStore.Audio.Media.IS_NOTIFICATION,false);
        content.put(MediaStore.Audio.Media.IS_ALARM,true);
        content.put(MediaStore.Audio.Media.IS_MUSIC,false);

        Uri uri =MediaStore.Audio.Media.getContentUriForPath(archivohimno.getAbsolutePath());
        int rowupdate=getContentResolver().update(uri,content,MediaStore.MediaColumns.DATA+"=?",new String[]{archivohimno.getAbsolutePath()});
        // Rows matching the path are deleted and a new one inserted before it becomes the alarm
        // default.
        if (rowupdate>0){
            for(int i=0;i<rowupdate;i++) {
                getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{archivohimno.getAbsolutePath()});
            }
            Uri uri2=getApplicationContext().getContentResolver().insert(uri,content);
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_ALARM,uri2);
            Toast.makeText(getApplicationContext(),getString(R.string.LabelAsignacionTonoAlarma),Toast.LENGTH_SHORT).show();

        }else{

            Uri uri3=getApplicationContext().getContentResolver().insert(uri,content);
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_ALARM,uri3);
            Toast.makeText(getApplicationContext(),getString(R.string.LabelAsignacionTonoAlarma),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Sends the file to another app through the system chooser; the FileProvider authority given
     * here has to match the provider the app declares, or getUriForFile throws.
     */
    public void compartirhimnoconotros(File archivohimno){
        Intent shareIntent=new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");

        Uri fileUri= FileProvider.getUriForFile(PantallaInicial.this,"garvavex.himnoecuador",archivohimno);
        // Grants the receiving app read access to the content URI, which it cannot open otherwise.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM,fileUri);

        startActivity(Intent.createChooser(shareIntent,getString(R.string.LabelDialogoCompartirHimno)));
    }

    /**
     * Copies a raw resource to rutaDestino in 32 KB chunks; FileOutputStream truncates any
     * existing file at that path, and an IOException goes to the caller.
     */
    public void copiarhimnopaisacarpetaringtones(String rutaDestino, int idRecurso) throws IOException {
        BufferedOutputStream salida=new BufferedOutputStream(new FileOutputStream(rutaDestino));
        BufferedInputStream entrada= new BufferedInputStream(getResources().openRawResource(idRecurso));

        byte[] buffer=new byte[32768];
        int bytesLeidos;

        // Copying stops when read returns -1 at the end of the resource.
        while ((bytesLeidos=entrada.read(buffer))>0){
            salida.write(buffer,0,bytesLeidos);
        }
        salida.flush();salida.close();entrada.close();
    }

    /**
     * Puts the anthem in the ringtones folder under external storage and sets it as the call tone;
     * the file name comes from a string resource plus ".mp3".
     */
    public void ponerhimnopaistonollamada(){
        String nombrearchivohimno=getResources().getString(R.string.LabelNombreArchivoHimnoPais)+".mp3";

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

                // Each tone type has its own folder, so call, notification and alarm each keep a
                // separate copy of the file.
                String stringdirectorioringtones= Environment.getExternalStorageDirectory().toString()+"/media/audio/ringtones/";

                File directorioringtones=new File(stringdirectorioringtones);
                File archivohimno=new File(stringdirectorioringtones,nombrearchivohimno);
                // Three cases: no folder, so create it, copy and assign; folder without the file,
                // so copy and assign; both present, so assign the existing file without copying
                // again.
                if (!directorioringtones.exists()){
                    directorioringtones.mkdirs();

                    copiarhimnopaisacarpetaringtones(stringdirectorioringtones+nombrearchivohimno
                            ,R.raw.himnoecuador);
                    asignarhimnopaiscomotonollamada(archivohimno,nombrearchivohimno);
                }else{
                    if (!archivohimno.exists()){
                        copiarhimnopaisacarpetaringtones(stringdirectorioringtones+nombrearchivohimno
                                ,R.raw.himnoecuador);
                        asignarhimnopaiscomotonollamada(archivohimno,nombrearchivohimno);

                    }else{
                        asignarhimnopaiscomotonollamada(archivohimno,nombrearchivohimno);

                    }
                }
            }else {
                // Without mounted external storage nothing is copied and only a message is shown.
                Toast.makeText(getApplicationContext(),getString(R.string.Label_NO_SDCARD),Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            Toast.makeText(getApplicationContext(),getString(R.string.Label_ErrorArchivoHimno),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same steps as the call tone method, using the notifications folder and the notification
     * assignment.
     */
    public void ponerhimnopaistononotificacion(){
        String nombrearchivohimno=getResources().getString(R.string.LabelNombreArchivoHimnoPais)+".mp3";

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

                String stringdirectorionotificaciones= Environment.getExternalStorageDirectory().toString()+"/media/audio/notifications/";

                File directorionotificaciones=new File(stringdirectorionotificaciones);
                File archivohimno=new File(stringdirectorionotificaciones,nombrearchivohimno);
                // Same three cases: create folder and copy, copy into existing folder, or reuse
                // the existing file.
                if (!directorionotificaciones.exists()){
                    directorionotificaciones.mkdirs();

                    copiarhimnopaisacarpetaringtones(stringdirectorionotificaciones+nombrearchivohimno
                            ,R.raw.himnoecuador);
                    asignarhimnopaiscomotononotificacion(archivohimno,nombrearchivohimno);
                }else{
                    if (!archivohimno.exists()){
                        copiarhimnopaisacarpetaringtones(stringdirectorionotificaciones+nombrearchivohimno
                                ,R.raw.himnoecuador);
                        asignarhimnopaiscomotononotificacion(archivohimno,nombrearchivohimno);

                    }else{
                        asignarhimnopaiscomotononotificacion(archivohimno,nombrearchivohimno);

                    }
                }
            }else {
                Toast.makeText(getApplicationContext(),getString(R.string.Label_NO_SDCARD),Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            Toast.makeText(getApplicationContext(),getString(R.string.Label_ErrorArchivoHimno),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same steps as the call tone method, using the alarms folder and the alarm assignment.
     */
    public void ponerhimnopaistonoalarma(){
        String nombrearchivohimno=getResources().getString(R.string.LabelNombreArchivoHimnoPais)+".mp3";

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

                String stringdirectorioalarmas= Environment.getExternalStorageDirectory().toString()+"/media/audio/alarms/";

                File directorioalarmas=new File(stringdirectorioalarmas);
                File archivohimno=new File(stringdirectorioalarmas,nombrearchivohimno);
                // Same three cases: create folder and copy, copy into existing folder, or reuse
                // the existing file.
                if (!directorioalarmas.exists()){
                    directorioalarmas.mkdirs();

                    copiarhimnopaisacarpetaringtones(stringdirectorioalarmas+nombrearchivohimno
                            ,R.raw.himnoecuador);
                    asignarhimnopaiscomotonoalarma(archivohimno,nombrearchivohimno);
                }else{
                    if (!archivohimno.exists()){
                        copiarhimnopaisacarpetaringtones(stringdirectorioalarmas+nombrearchivohimno
                                ,R.raw.himnoecuador);
                        asignarhimnopaiscomotonoalarma(archivohimno,nombrearchivohimno);

                    }else{
                        asignarhimnopaiscomotonoalarma(archivohimno,nombrearchivohimno);

                    }
                }
            }else {
                Toast.makeText(getApplicationContext(),getString(R.string.Label_NO_SDCARD),Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            Toast.makeText(getApplicationContext(),getString(R.string.Label_ErrorArchivoHimno),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shares the copy in the ringtones folder, the same file the call tone uses, creating the
     * folder and file first if either is missing.
     */
    public void compartirhimno(){
        String nombrearchivohimno=getResources().getString(R.string.LabelNombreArchivoHimnoPais)+".mp3";

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

                String stringdirectorioringtones= Environment.getExternalStorageDirectory().toString()+"/media/audio/ringtones/";

                File directorioringtones=new File(stringdirectorioringtones);
                File archivohimno=new File(stringdirectorioringtones,nombrearchivohimno);
                // Same three cases as the tone methods, but each ends by opening the share chooser
                // instead of assigning a tone.
                if (!directorioringtones.exists()){
                    directorioringtones.mkdirs();

                    copiarhimnopaisacarpetaringtones(stringdirectorioringtones+nombrearchivohimno
                            ,R.raw.himnoecuador);
                    compartirhimnoconotros(archivohimno);
                }else{
                    if (!archivohimno.exists()){
                        copiarhimnopaisacarpetaringtones(stringdirectorioringtones+nombrearchivohimno
                                ,R.raw.himnoecuador);
                        compartirhimnoconotros(archivohimno);

                    }else{
                        compartirhimnoconotros(archivohimno);

                    }
                }
            }else {
                Toast.makeText(getApplicationContext(),getString(R.string.Label_NO_SDCARD),Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            Toast.makeText(getApplicationContext(),getString(R.string.Label_ErrorArchivoHimno),Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Builds a new interstitial with the given context and shows it as soon as it loads, through
     * the listener set on it.
     */
    public void cargarbannerinstersticial(Context context){
        AdRequest adRequest=new AdRequest.Builder().build();

        interstitial=new InterstitialAd(context);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                displayInterstitial();

            }
        });
    }

    /**
     * show is only called on a loaded ad; if the load has not finished nothing happens.
     */
    public void displayInterstitial()
    {
        if(interstitial.isLoaded()){
            interstitial.show();
        }
    }

    /**
     * Setter for the write-settings flag; settingPermission_WriteSettings passes 1.
     */
    public void setbandera_dialogo(int valor){
        bandera_dialogo_permisos=valor;
    }

    /**
     * Returns the flag, 0 until settingPermission_WriteSettings has opened the settings screen.
     */
    public int getbandera_dialogo(){
        return  bandera_dialogo_permisos;
    }

    //**********Metodos para cargar, mostrar y reproducir un video bonificado por recompensa***************************
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/1111111111",
                new AdRequest.Builder().build());
    }

    /**
     * Runs when the viewer earns the reward: it opens the database helper and stores a reward
     * entry with the value "1", once per reward event.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        BaseDatosHimnoESP BD=new BaseDatosHimnoESP(this);
        // The database returned here is not kept; insertarRecompensa is called on the helper
        // itself.
        BD.getWritableDatabase();

        BD.insertarRecompensa("1");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(getApplicationContext(),getString(R.string.Label_RecompensaRecogida),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Toast.makeText(getApplicationContext(),getString(R.string.Label_RecompensaRecogida),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }
}
