/*
 * Lists the device's visible contacts by name and, when one is tapped, sets the anthem MP3 as that
 * contact's custom ringtone. On creation it first copies the anthem from the app's raw resources
 * into a media/audio/contacts folder on external storage. It then queries contacts into a cursor
 * bound to the list, and the tap handler reads the chosen row from that same cursor and writes the
 * copied file's path to the contact. Permission helpers ask for contact and storage access, and
 * the result callback asks for storage only after contacts are granted.
 */
package garvavex.himnoecuador;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.plattysoft.leonids.ParticleSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import utilidades.Utilidades;

public class PantallaContactos extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private Handler mHandler = new Handler();

    Utilidades utilidades;

    /**
     * Set on each tap from the selected cursor row; if moveToPosition fails they keep the previous
     * tap's values, which start as empty strings.
     */
    String id_contacto = "";
    String tono_contacto = "";
    String nombre_contacto = "";
    String numero_contacto = "";

    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla_contactos);

        // Runs before the list is built, so the file exists before any contact can be given its
        // path.
        copiarhimnopais();

        final ListView Listacontactos = findViewById(R.id.ListViewContactos_PantallaContactos);

        utilidades = new Utilidades();

        //abrir agenda contactos
        final Uri contactData = ContactsContract.Contacts.CONTENT_URI;

        // Phone._ID resolves to the _id column that SimpleCursorAdapter needs.
        String[] PROJECTION = new String[]{

                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
        };

        //que solo los visibles
        String selection = ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP + " = '1'";
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        // managedQuery ties the cursor's lifecycle to this activity, so the click handler below
        // can keep reading rows from it.
        final Cursor Telefonos = managedQuery(contactData, PROJECTION, selection, null, sortOrder);

        String[] ListaColumnas = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        int[] IDLayoutfilacontacto = new int[]{R.id.NombreContacto_FilaContacto};

        SimpleCursorAdapter creadorDeAdaptadorListaContactos = new SimpleCursorAdapter(this, R.layout.fila_contacto, Telefonos, ListaColumnas, IDLayoutfilacontacto);

        Listacontactos.setAdapter(creadorDeAdaptadorListaContactos);

        Listacontactos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                emitParticleSystem(Listacontactos);

                // The list position matches the cursor row because the adapter is built on this
                // same cursor.
                if (Telefonos.moveToPosition(position)) {
                    id_contacto = Telefonos.getString(Telefonos.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
                    nombre_contacto = Telefonos.getString(Telefonos.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                }

                //asignar el himno como tono del contacto
                Uri uri_contacto = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id_contacto);
                ContentValues valores_contacto = new ContentValues();
                // This path must match the one copiarhimnopais writes to, or the contact would
                // point at a missing file.
                File newSoundFile = new File(Environment.getExternalStorageDirectory() + "/media/audio/contacts/" + getString(R.string.LabelNombreArchivoHimnoPais) + ".mp3");
                valores_contacto.put("raw_contact_id", id_contacto);
                valores_contacto.put("custom_ringtone", newSoundFile.getAbsolutePath());
                // The ringtone is stored as a plain absolute file path, not as a media URI.
                getContentResolver().update(uri_contacto, valores_contacto, null, null);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.LabelHimnoAsignado_PantallaContactos) + " " + nombre_contacto, Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Copies the raw resource to RutaArchivo in chunks of up to 32768 bytes, replacing any file
     * already there. For a 70000-byte resource the reads return 32768, 32768 and 4464 bytes, then
     * a non-positive count ends the loop, which flushes and closes both streams.
     */
    public void copiarhimnopaiscarpetacontacts(String RutaArchivo, int RecursoArchivo) throws IOException {

        BufferedOutputStream salida;

        salida = new BufferedOutputStream(new FileOutputStream(RutaArchivo));

        BufferedInputStream entrada = new BufferedInputStream(getResources().openRawResource(RecursoArchivo));
        byte[] buffer = new byte[32768];

        while (true) {
            int bytesLeidos = entrada.read(buffer);
            // read returns -1 at end of stream, and a zero count is also treated as the end.
            if (bytesLeidos <= 0) {
                salida.flush();
                salida.close();
                entrada.close();
                return;
            }
            salida.write(buffer, 0, bytesLeidos);
        }

    }

    /**
     * Copies only when the folder or the file is missing, so an existing anthem file is never
     * replaced. Without mounted external storage it only shows a toast and copies nothing. Any
     * exception from the copy is caught below.
     */
    public void copiarhimnopais() {

        String nombrearchivohimno = getResources().getString(R.string.LabelNombreArchivoHimnoPais) + ".mp3";

        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                String stringdirectoriocontacts;
                File directoriocontacts;
                File archivohimno;

                stringdirectoriocontacts = Environment.getExternalStorageDirectory().toString() + "/media/audio/contacts/";
                directoriocontacts = new File(stringdirectoriocontacts);
                archivohimno = new File(stringdirectoriocontacts, nombrearchivohimno);

                if (!directoriocontacts.exists()) {

                    // If mkdirs fails, the copy throws and the catch below shows an error and closes
                    // the screen.
                    directoriocontacts.mkdirs();
                    copiarhimnopaiscarpetacontacts(stringdirectoriocontacts + nombrearchivohimno, R.raw.himnoecuador);

                } else {

                    if (!archivohimno.exists()) {

                        copiarhimnopaiscarpetacontacts(stringdirectoriocontacts + nombrearchivohimno, R.raw.himnoecuador);

                    }

                }

            } else {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Label_NO_SDCARD), Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {

            // Without the file no contact may point at its path.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Label_ErrorArchivoHimno), Toast.LENGTH_SHORT).show();
            finish();

        }

    }

    /**
     * Plays a Leonids burst from the given view. At most 15 flag particles are alive at once, and
     * each lives 800 ms. Particles are emitted at 8 per second for 1000 ms, so about 8 in total.
     */
    public void emitParticleSystem(View v) {

        ParticleSystem ps;

        ps = new ParticleSystem(this, 15, R.mipmap.iconobandera, 800);
        ps.setScaleRange(0.7f, 1.5f);
        ps.setSpeedRange(0.1f, 0.25f);
        ps.setRotationSpeedRange(90, 180);
        ps.setFadeOut(200, new AccelerateInterpolator());
        ps.emit(v, 8, 1000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A cancelled request comes with empty arrays: there is no permission to name.
        if (grantResults.length == 0) {
            return;
        }
        // Request codes 1 and 2 come from darpermisos_contactos and
        // darpermisos_writeexterntalstorage respectively.
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, permissions[0], Toast.LENGTH_SHORT).show();
                    // Storage access is requested only after contacts are granted, so the two
                    // dialogs appear one after the other.
                    darpermisos_writeexterntalstorage();

                } else {
                    Toast.makeText(this, permissions[0], Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, permissions[0], Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, permissions[0], Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Asks for READ_CONTACTS only when it is not yet granted and Android does not advise showing a
     * rationale; when a rationale is advised, nothing is requested.
     */
    public void darpermisos_contactos() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }

        }

    }

    /**
     * Follows the same pattern as darpermisos_contactos for WRITE_EXTERNAL_STORAGE, and its answer
     * arrives with request code 2.
     */
    public void darpermisos_writeexterntalstorage() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }

        }

    }

}
