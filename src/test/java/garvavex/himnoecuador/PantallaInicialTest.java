/*
 * Tests PantallaInicial: permission requests on opening, the player's play, pause, resume and stop
 * buttons, the ringtone dialog and its copy-and-register steps, sharing, the contacts screen and
 * the ad and reward flows. Before each test the anthem's media info is registered with
 * ShadowMediaPlayer and AlmacenMedios is installed as the media store so each inserted row can be
 * inspected. abrir grants the given permissions before building the activity, and responder
 * delivers the system's answer to the pending request. Static helpers esperar, responder and texto
 * are shared with the other screen tests.
 */
package garvavex.himnoecuador;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PantallaInicialTest {

    /**
     * The order matches the request the screen makes, since results are given and checked position
     * by position.
     */
    static final String[] PERMISOS = {READ_CONTACTS, WRITE_CONTACTS, WRITE_EXTERNAL_STORAGE};

    /**
     * The phone's media store as it was before Android 10, which lets an app set _data: it keeps
     * each row.
     */
    public static class AlmacenMedios extends ContentProvider {
        /**
         * Rows stay in insert order; tests read filas directly to count them and inspect _data and
         * mime_type.
         */
        final List<ContentValues> filas = new ArrayList<>();
        /**
         * Starts at 0 and is pre-incremented, so the first row gets id 1, the second id 2, and so
         * on, never reused after a delete.
         */
        long ultimoId;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            // A copy is stored so later changes by the caller do not alter the kept row.
            ContentValues fila = new ContentValues(valores);
            fila.put("_id", ++ultimoId);
            filas.add(fila);
            // The returned URI is the caller's URI with the new id appended, as the media store
            // returns.
            return ContentUris.withAppendedId(uri, ultimoId);
        }

        @Override
        public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
            int cambiadas = 0;
            for (ContentValues fila : filas) {
                // Rows are matched on _data against the first argument only; the selection text is
                // not parsed.
                if (fila.getAsString("_data").equals(argumentos[0])) {
                    fila.putAll(valores);
                    cambiadas++;
                }
            }
            return cambiadas;
        }

        @Override
        public int delete(Uri uri, String seleccion, String[] argumentos) {
            int antes = filas.size();
            // Removes every row whose _data equals the first argument and reports how many went.
            filas.removeIf(fila -> fila.getAsString("_data").equals(argumentos[0]));
            return antes - filas.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] proyeccion, String seleccion, String[] argumentos, String orden) {
            // No query result is given.
            return null;
        }
    }

    AlmacenMedios medios;

    @Before
    public void preparar() {
        ShadowChoreographer.setPaused(true);
        // Duration 60000 ms and no preparation delay for the anthem's resource URI, so playback
        // starts at once and ends after one simulated minute.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://garvavex.himnoecuador/" + R.raw.himnoecuador),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The media authority routes MediaStore inserts, updates and deletes to AlmacenMedios.
        medios = Robolectric.setupContentProvider(AlmacenMedios.class, "media");
    }

    private PantallaInicial abrir(String... concedidos) {
        // Permissions are granted before the activity is built so its opening checks see them;
        // grants add up within one test, which is why the contacts test denies WRITE_CONTACTS
        // explicitly before reopening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(concedidos);
        return Robolectric.buildActivity(PantallaInicial.class).setup().get();
    }

    /**
     * Advances simulated time on the main looper; with frames paused, this is what lets animations
     * and delayed tasks run.
     */
    static void esperar(long milisegundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
    }

    /**
     * Answers the pending permission request as Android does.
     */
    static void responder(Activity actividad, int codigo, String[] nombres, int... resultados) {
        // The extras carry the names and one result per name, in matching order.
        Intent respuesta = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", nombres)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", resultados);
        // The pending request is taken off the started-activities queue and answered with
        // RESULT_OK, which the activity turns into its permission result.
        shadowOf(actividad).receiveResult(shadowOf(actividad).getNextStartedActivity(), Activity.RESULT_OK, respuesta);
    }

    static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String fuente(TextView vista) {
        // The legacy typeface shadow records the font's source, so the family name here is the
        // asset path the view's font was loaded from.
        return ((ShadowLegacyTypeface) Shadow.extract(vista.getTypeface())).getFontDescription().getFamilyName();
    }

    /**
     * Taps, then lets one frame pass: the particles' layout holds back the looper until it is drawn.
     */
    private void pulsar(Activity actividad, int boton) {
        actividad.findViewById(boton).performClick();
        esperar(20);
    }

    /**
     * The dialog's buttons are read from the latest dialog shown.
     */
    private Dialog dialogoDeTonos(PantallaInicial actividad) {
        pulsar(actividad, R.id.BotonOpcionesTono_PantallaInicial);
        return ShadowDialog.getLatestDialog();
    }

    private File copia(String carpeta) {
        // The ringtone, notification and alarm copies go to different folders under media/audio.
        return new File(Environment.getExternalStorageDirectory(), "media/audio/" + carpeta + "/himnoecuador.mp3");
    }

    @Test
    public void alAbrirCargaElBannerYPideLosPermisosQueFaltan() {
        // READ_CONTACTS is already granted, so only the other two must be requested.
        PantallaInicial actividad = abrir(READ_CONTACTS);

        assertEquals("banner cargado", ShadowLog.getLogsForTag("Ads").get(0).msg);
        Intent pedido = shadowOf(actividad).peekNextStartedActivity();
        assertArrayEquals(new String[]{WRITE_CONTACTS, WRITE_EXTERNAL_STORAGE},
                pedido.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        responder(actividad, 1, new String[]{WRITE_CONTACTS, WRITE_EXTERNAL_STORAGE}, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertEquals(texto(R.string.PermisosCorrectos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unPermisoNegadoNoDaLosPermisosPorCorrectos() {
        PantallaInicial actividad = abrir();

        // One denial among three results must keep the success toast from showing.
        responder(actividad, 1, PERMISOS, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertFalse(ShadowToast.showedToast(texto(R.string.PermisosCorrectos)));
    }

    @Test
    public void playEmpiezaDesdeElPrincipioConUnReproductorNuevo() {
        PantallaInicial actividad = abrir(PERMISOS);
        ViewGroup ventana = (ViewGroup) actividad.getWindow().getDecorView();
        // The child count before the tap, to detect the view the tap adds.
        int vistas = ventana.getChildCount();

        pulsar(actividad, R.id.BotonPlay_PantallaInicial);
        // Kept to check it is released when play is pressed again.
        MediaPlayer primero = actividad.Reproductor;
        esperar(100);
        assertTrue(ventana.getChildCount() > vistas);
        esperar(2000);
        // After 2 s of playing, a second play must release the first player (END) and start a new
        // one on the anthem from position 0.
        actividad.findViewById(R.id.BotonPlay_PantallaInicial).performClick();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(primero).getState());
        assertNotSame(primero, actividad.Reproductor);
        assertEquals(DataSource.toDataSource("android.resource://garvavex.himnoecuador/" + R.raw.himnoecuador),
                shadowOf(actividad.Reproductor).getDataSource());
        assertTrue(actividad.Reproductor.isPlaying());
        assertEquals(0, actividad.Reproductor.getCurrentPosition());
    }

    @Test
    public void pausaGuardaLaPosicionSoloMientrasSuena() {
        PantallaInicial actividad = abrir(PERMISOS);
        pulsar(actividad, R.id.BotonPlay_PantallaInicial);
        esperar(1000);
        // Position after one simulated second of playing.
        int sonando = actividad.Reproductor.getCurrentPosition();

        pulsar(actividad, R.id.BotonPause_PantallaInicial);
        assertFalse(actividad.Reproductor.isPlaying());
        // Pausing while playing stores the current position in posicion and keeps the player
        // there.
        assertEquals(sonando, actividad.posicion);
        assertEquals(sonando, actividad.Reproductor.getCurrentPosition());
        // A second pause, with nothing playing, must leave posicion as it was.
        pulsar(actividad, R.id.BotonPause_PantallaInicial);
        assertEquals(sonando, actividad.posicion);
    }

    @Test
    public void reanudarSigueDesdeLaPosicionGuardadaYNoSaltaMientrasSuena() {
        PantallaInicial actividad = abrir(PERMISOS);
        pulsar(actividad, R.id.BotonPlay_PantallaInicial);
        esperar(1000);
        // Resume while playing must not jump back, so the position stays past 1000 ms.
        pulsar(actividad, R.id.BotonReanudar_PantallaInicial);
        assertTrue(actividad.Reproductor.getCurrentPosition() > 1000);

        pulsar(actividad, R.id.BotonPause_PantallaInicial);
        int pausado = actividad.posicion;
        pulsar(actividad, R.id.BotonReanudar_PantallaInicial);
        // Sixty simulated seconds take the resumed track past its 60000 ms end.
        esperar(60000);
        pulsar(actividad, R.id.BotonReanudar_PantallaInicial);
        assertTrue(actividad.Reproductor.isPlaying());
        // Resume then starts again from the saved pause position; the 20 ms tolerance covers the
        // frame pulsar waits after tapping.
        assertEquals(pausado, actividad.Reproductor.getCurrentPosition(), 20);
    }

    @Test
    public void detenerYSalirParanLaReproduccion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        // The controller is kept so the activity can be destroyed later in this test.
        ActivityController<PantallaInicial> controlador = Robolectric.buildActivity(PantallaInicial.class).setup();
        PantallaInicial actividad = controlador.get();
        pulsar(actividad, R.id.BotonPlay_PantallaInicial);
        esperar(1000);
        pulsar(actividad, R.id.BotonPause_PantallaInicial);

        // detener is called directly with a null view; it must stop the player and reset posicion
        // to 0.
        actividad.detener(null);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(actividad.Reproductor).getState());
        assertEquals(0, actividad.posicion);

        pulsar(actividad, R.id.BotonPlay_PantallaInicial);
        controlador.destroy();
        // Destroying the activity after play again must release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(actividad.Reproductor).getState());
    }

    @Test
    public void opcionesDeTonoAbreElDialogoConSuLetra() {
        Dialog dialogo = dialogoDeTonos(abrir(PERMISOS));

        // All five options must be shown and use the custom font asset.
        for (int id : new int[]{R.id.BotonCompartirHimno, R.id.BotonTonoLlamada_dialogoopciones_tono,
                R.id.BotonTonoNotificacion_dialogoopciones_tono, R.id.BotonTonoAlarma_dialogoopciones_tono,
                R.id.BotonPantalla_Contactos_dialogoopciones_tono}) {
            Button boton = dialogo.findViewById(id);
            assertTrue(boton.isShown());
            assertEquals("fonts/fuenterober.ttf", fuente(boton));
        }
    }

    /**
     * Shared by the three ringtone tests: the chosen option must copy the anthem byte for byte to
     * its folder, add one media row with that path and set the given system setting.
     */
    private void asignarTono(int boton, String carpeta, String ajuste, int mensaje) throws Exception {
        PantallaInicial actividad = abrir(PERMISOS);
        dialogoDeTonos(actividad).findViewById(boton).performClick();

        byte[] himno = actividad.getResources().openRawResource(R.raw.himnoecuador).readAllBytes();
        assertArrayEquals(himno, Files.readAllBytes(copia(carpeta).toPath()));
        assertEquals(1, medios.filas.size());
        assertEquals(copia(carpeta).getAbsolutePath(), medios.filas.get(0).getAsString("_data"));
        // On a phone the card's files get the external URI, and a type that is not audio/* is ignored.
        assertEquals("audio/mpeg", medios.filas.get(0).getAsString("mime_type"));
        // The setting holds an internal media URI ending in 1, the id AlmacenMedios gave the first
        // row.
        assertEquals("content://media/internal/audio/media/1", Settings.System.getString(actividad.getContentResolver(), ajuste));
        assertTrue(ShadowToast.showedToast(texto(mensaje)));
    }

    @Test
    public void tonoDeLlamada() throws Exception {
        // Ringtone option: ringtones folder and RINGTONE setting.
        asignarTono(R.id.BotonTonoLlamada_dialogoopciones_tono, "ringtones", Settings.System.RINGTONE, R.string.LabelAsignacionTonoLlamada);
    }

    @Test
    public void tonoDeNotificacion() throws Exception {
        // Notification option: notifications folder and NOTIFICATION_SOUND setting.
        asignarTono(R.id.BotonTonoNotificacion_dialogoopciones_tono, "notifications", Settings.System.NOTIFICATION_SOUND, R.string.LabelAsignacionTonoNotificacion);
    }

    @Test
    public void tonoDeAlarma() throws Exception {
        // Alarm option: alarms folder and ALARM_ALERT setting.
        asignarTono(R.id.BotonTonoAlarma_dialogoopciones_tono, "alarms", Settings.System.ALARM_ALERT, R.string.LabelAsignacionTonoAlarma);
    }

    @Test
    public void unTonoPedidoDosVecesSeCopiaUnaVezYDejaUnaFila() throws Exception {
        PantallaInicial actividad = abrir(PERMISOS);
        Dialog dialogo = dialogoDeTonos(actividad);
        dialogo.findViewById(R.id.BotonTonoLlamada_dialogoopciones_tono).performClick();
        // A one-byte marker overwrites the first copy to show whether the second tap copies again.
        try (FileOutputStream marca = new FileOutputStream(copia("ringtones"))) {
            marca.write(7);
        }

        dialogo.findViewById(R.id.BotonTonoLlamada_dialogoopciones_tono).performClick();
        // Still 1 byte, so the existing file is not recopied.
        assertEquals(1, copia("ringtones").length());
        assertEquals(1, medios.filas.size());
        // One row with id 2 shows the old row was deleted and a new one inserted, and the setting
        // points to the new id.
        assertEquals("content://media/internal/audio/media/2",
                Settings.System.getString(actividad.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void sinAlmacenamientoNoCopiaNada() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PantallaInicial actividad = abrir(PERMISOS);
        dialogoDeTonos(actividad).findViewById(R.id.BotonTonoAlarma_dialogoopciones_tono).performClick();

        assertTrue(ShadowToast.showedToast(texto(R.string.Label_NO_SDCARD)));
        // No storage: a warning toast, no folder, no media row.
        assertFalse(copia("alarms").getParentFile().exists());
        assertTrue(medios.filas.isEmpty());
    }

    @Test
    public void sinPermisoDeAjustesSoloAbreSuPantalla() {
        // An errored WRITE_SETTINGS app-op means the app may not change system settings.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "garvavex.himnoecuador", AppOpsManager.MODE_ERRORED);
        PantallaInicial actividad = abrir(PERMISOS);
        dialogoDeTonos(actividad).findViewById(R.id.BotonTonoNotificacion_dialogoopciones_tono).performClick();

        Intent ajustes = shadowOf(actividad).getNextStartedActivity();
        // Instead the screen opens the write-settings page for this package.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ajustes.getAction());
        assertEquals("package:garvavex.himnoecuador", ajustes.getDataString());
        // The test expects the dialog flag to read 1 after this path.
        assertEquals(1, actividad.getbandera_dialogo());
        // Nothing is copied, registered or announced when settings cannot be written.
        assertFalse(copia("notifications").exists());
        assertTrue(medios.filas.isEmpty());
        assertFalse(ShadowToast.showedToast(texto(R.string.LabelAsignacionTonoNotificacion)));
    }

    @Test
    public void compartirOfreceElArchivoPorSuProveedor() {
        PantallaInicial actividad = abrir(PERMISOS);
        dialogoDeTonos(actividad).findViewById(R.id.BotonCompartirHimno).performClick();

        // The share goes through a chooser wrapping an ACTION_SEND intent.
        Intent selector = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // The stream is a content URI under the app's own authority, pointing at the ringtones
        // copy.
        assertEquals(Uri.parse("content://garvavex.himnoecuador/ringtones/himnoecuador.mp3"), envio.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open that URI.
        assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Sharing copies the anthem to the ringtones folder first.
        assertTrue(copia("ringtones").exists());
    }

    @Test
    public void contactosAbreSuPantallaSoloConLosTresPermisos() {
        PantallaInicial actividad = abrir(PERMISOS);
        dialogoDeTonos(actividad).findViewById(R.id.BotonPantalla_Contactos_dialogoopciones_tono).performClick();
        Intent contactos = shadowOf(actividad).getNextStartedActivity();
        assertEquals(PantallaContactos.class.getName(), contactos.getComponent().getClassName());
        // The contacts screen receives the anthem's raw resource id under this extra.
        assertEquals(R.raw.himnoecuador, contactos.getIntExtra("himnoecuador_para_pantallacontactos", 0));

        // WRITE_CONTACTS is withdrawn; the other two stay granted from the first opening.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_CONTACTS);
        actividad = abrir();
        responder(actividad, 1, new String[]{WRITE_CONTACTS}, PERMISSION_DENIED);
        // With one permission missing, the contacts option must toast the all-permissions hint and
        // request only WRITE_CONTACTS again.
        dialogoDeTonos(actividad).findViewById(R.id.BotonPantalla_Contactos_dialogoopciones_tono).performClick();
        assertEquals(texto(R.string.Indicacion_TodosLosPermisos), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{WRITE_CONTACTS}, shadowOf(actividad).getNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    @Test
    public void historiaMuestraElIntersticialSoloLaPrimeraVez() {
        PantallaInicial actividad = abrir(PERMISOS);
        // Two taps on the history button.
        pulsar(actividad, R.id.BotonHistoriaHimno_PantallaInicial);
        pulsar(actividad, R.id.BotonHistoriaHimno_PantallaInicial);

        // Only one of the two taps shows the interstitial.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.startsWith("intersticial mostrado")).count());
        Intent historia = shadowOf(actividad).getNextStartedActivity();
        assertEquals(HistoriaHimno.class.getName(), historia.getComponent().getClassName());
        Robolectric.buildActivity(HistoriaHimno.class, historia).setup();
        // Building HistoriaHimno logs a second banner load, after PantallaInicial's own.
        assertEquals(2, ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.equals("banner cargado")).count());
    }

    @Test
    public void elVideoBonificadoGuardaLaRecompensa() {
        PantallaInicial actividad = abrir(PERMISOS);
        // The premium button opens the dialog holding the rewarded-video button.
        pulsar(actividad, R.id.BotonVersionPremium_PantallaInicial);
        ShadowDialog.getLatestDialog().findViewById(R.id.BotonVerVideoBonificado_Dialogo_VerVideoBonificado).performClick();

        // Watching the video stores one reward row with value "1" and shows the collected toast.
        try (Cursor recompensas = new BaseDatosHimnoESP(actividad).Lista_Recompensas()) {
            assertTrue(recompensas.moveToFirst());
            assertEquals("1", recompensas.getString(1));
            assertEquals(1, recompensas.getCount());
        }
        assertEquals(texto(R.string.Label_RecompensaRecogida), ShadowToast.getTextOfLatestToast());
    }
}
