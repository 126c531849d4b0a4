/*
 * Tests PantallaContactos against Agenda, an in-memory contacts provider registered before each
 * test with two visible contacts and one hidden one. Opening the screen is expected to copy the
 * anthem to a fixed file in external storage; tapping a contact must set that file as its
 * ringtone. Further tests cover missing storage, an existing copy, a failing copy and the chain of
 * permission requests driven through PantallaInicialTest's helpers.
 */
package garvavex.himnoecuador;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PantallaContactosTest {

    /**
     * The phone's contacts: a name, whether it is visible, and its ringtone.
     */
    public static class Agenda extends ContentProvider {
        /**
         * Kept package-visible so tests can query the stored ringtone directly.
         */
        SQLiteDatabase bd;

        @Override
        public boolean onCreate() {
            // A null path makes SQLiteDatabase.create open a database that lives only in memory,
            // so each test starts from an empty table.
            bd = SQLiteDatabase.create(null);
            // The columns are those the screen's query and update touch: name, phone flag,
            // visibility and ringtone.
            bd.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER, in_visible_group INTEGER, custom_ringtone TEXT)");
            return true;
        }

        void agregar(String nombre, int visible) {
            // Every contact gets has_phone_number 1; only visibility varies, which is what the
            // hidden-contact filter is tested on.
            bd.execSQL("INSERT INTO contacts (display_name, has_phone_number, in_visible_group) VALUES (?, 1, ?)", new Object[]{nombre, visible});
        }

        @Override
        public Cursor query(Uri uri, String[] proyeccion, String seleccion, String[] argumentos, String orden) {
            // The URI is ignored, so any contacts URI the screen queries reads the same table with
            // its own projection, selection and order.
            return bd.query("contacts", proyeccion, seleccion, argumentos, null, null, orden);
        }

        @Override
        public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
            // Only custom_ringtone is copied, and the row is chosen by the URI's last segment, so
            // the screen must update through a per-contact URI ending in its _id.
            ContentValues tono = new ContentValues();
            tono.put("custom_ringtone", valores.getAsString("custom_ringtone"));
            return bd.update("contacts", tono, "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String seleccion, String[] argumentos) {
            return 0;
        }
    }

    Agenda agenda;
    /**
     * The path the screen is expected to copy the anthem to for contacts.
     */
    File copia = new File(Environment.getExternalStorageDirectory(), "media/audio/contacts/himnoecuador.mp3");

    @Before
    public void preparar() {
        // Paused frames only advance when the looper is advanced, so animations wait for esperar.
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under com.android.contacts routes the screen's contacts queries and updates
        // to this Agenda.
        agenda = Robolectric.setupContentProvider(Agenda.class, "com.android.contacts");
        agenda.agregar("Zoila", 1);
        agenda.agregar("Oculto", 0);
        agenda.agregar("Ana", 1);
    }

    /**
     * The extra carries the raw resource id of the anthem, as PantallaInicial sends it.
     */
    private PantallaContactos abrir() {
        Intent intent = new Intent().putExtra("himnoecuador_para_pantallacontactos", R.raw.himnoecuador);
        return Robolectric.buildActivity(PantallaContactos.class, intent).setup().get();
    }

    @Test
    public void asignaElHimnoAlContactoTocado() throws Exception {
        PantallaContactos actividad = abrir();
        // The copy is expected to exist right after opening, with the raw resource's full byte
        // count.
        assertEquals(actividad.getResources().openRawResource(R.raw.himnoecuador).available(), copia.length());

        ListView lista = actividad.findViewById(R.id.ListViewContactos_PantallaContactos);
        // Two rows, not three: the contact with in_visible_group 0 is left out.
        assertEquals(2, lista.getCount());
        // Ana comes before Zoila, so the list is ordered by name; column 1 of the screen's
        // projection holds the name.
        assertEquals("Ana", ((Cursor) lista.getItemAtPosition(0)).getString(1));
        ViewGroup ventana = (ViewGroup) actividad.getWindow().getDecorView();
        int vistas = ventana.getChildCount();
        // The item view is null; the click passes position 0 and that row's id, which is Ana's
        // _id.
        lista.performItemClick(null, 0, lista.getItemIdAtPosition(0));

        // The tapped contact's ringtone must be the copy's absolute path.
        assertEquals(copia.getAbsolutePath(), DatabaseUtils.stringForQuery(agenda.bd, "SELECT custom_ringtone FROM contacts WHERE display_name=?", new String[]{"Ana"}));
        // The toast is the string resource, one space, then the contact's name.
        assertEquals(actividad.getString(R.string.LabelHimnoAsignado_PantallaContactos) + " Ana", ShadowToast.getTextOfLatestToast());
        PantallaInicialTest.esperar(100);
        // A new window child after 100 ms shows the tap added a view on top of the screen.
        assertTrue(ventana.getChildCount() > vistas);
    }

    @Test
    public void laCopiaSeHaceUnaSolaVezYSoloConAlmacenamiento() throws Exception {
        // With storage removed, the screen must warn and leave the folder uncreated.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        abrir();
        assertEquals(PantallaInicialTest.texto(R.string.Label_NO_SDCARD), ShadowToast.getTextOfLatestToast());
        assertFalse(copia.getParentFile().exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A one-byte marker file stands in place of the copy; after reopening it still has 1 byte,
        // so an existing copy is not overwritten.
        copia.getParentFile().mkdirs();
        try (FileOutputStream marca = new FileOutputStream(copia)) {
            marca.write(7);
        }
        abrir();
        assertEquals(1, copia.length());
    }

    @Test
    public void siLaCopiaFallaAvisaYCierraLaPantalla() throws Exception {
        // A plain file is created where the contacts folder should be, so the folder cannot be
        // made and the copy fails.
        copia.getParentFile().getParentFile().mkdirs();
        new FileOutputStream(copia.getParentFile()).close();
        PantallaContactos actividad = abrir();

        assertEquals(PantallaInicialTest.texto(R.string.Label_ErrorArchivoHimno), ShadowToast.getTextOfLatestToast());
        // A failed copy must show the error toast and close the screen.
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void pideContactosYLuegoAlmacenamiento() {
        PantallaContactos actividad = abrir();
        // The first request asks for READ_CONTACTS alone.
        actividad.darpermisos_contactos();
        assertArrayEquals(new String[]{READ_CONTACTS}, shadowOf(actividad).peekNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        // Granting the first request must toast the permission's name and then ask for
        // WRITE_EXTERNAL_STORAGE.
        PantallaInicialTest.responder(actividad, 1, new String[]{READ_CONTACTS}, PERMISSION_GRANTED);
        assertEquals(READ_CONTACTS, ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(actividad).peekNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        // After storage is denied, its name is toasted and no further request is started, ending
        // the chain.
        PantallaInicialTest.responder(actividad, 2, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_DENIED);
        assertEquals(WRITE_EXTERNAL_STORAGE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(actividad).getNextStartedActivity());
    }

    @Test
    public void unPedidoCanceladoDejaLaPantalla() {
        PantallaContactos actividad = abrir();
        actividad.darpermisos_contactos();

        // A cancelled request delivers no data; the screen must neither toast nor finish.
        shadowOf(actividad).receiveResult(shadowOf(actividad).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(actividad.isFinishing());
    }
}
