/*
 * Checks that rewards stored through BaseDatosHimnoESP are updated by row id, that an unknown id
 * changes nothing, and that the list comes back ordered by value compared as text.
 */
package garvavex.himnoecuador;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDatosHimnoESPTest {

    @Test
    public void guardaActualizaPorIdYListaEnOrdenDeTexto() {
        BaseDatosHimnoESP bd = new BaseDatosHimnoESP(RuntimeEnvironment.getApplication());
        bd.insertarRecompensa("9");
        bd.insertarRecompensa("10");
        bd.insertarRecompensa("1");
        bd.actualizarRecompensa("1", "2");
        bd.actualizarRecompensa("99", "5");

        StringBuilder lista = new StringBuilder();
        try (Cursor recompensas = bd.Lista_Recompensas()) {
            while (recompensas.moveToNext()) {
                lista.append(recompensas.getLong(recompensas.getColumnIndexOrThrow("_id"))).append('=')
                        .append(recompensas.getString(recompensas.getColumnIndexOrThrow("valor_recompensa"))).append(' ');
            }
        }
        // Inserts get ids 1='9', 2='10', 3='1'; id 1 becomes '2' and id 99 matches no row; text
        // order '1' < '10' < '2' then gives 3=1 2=10 1=2.
        assertEquals("3=1 2=10 1=2 ", lista.toString());
    }
}
