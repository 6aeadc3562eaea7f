/*
 * Opens Resultados from the main screen and checks the first lottery of the day. It then confirms
 * a date in the calendar with Stub's day moved back one day, so the list must come back empty with
 * the empty notice visible.
 */
package com.landeno.jogador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.landeno.jogador.activity.Principal;

import org.junit.Test;

import java.util.Date;

public class ResultadosTest extends Base
{
    @Test
    public void ResultadosDoDiaEUmDiaSemNenhum() throws Exception
    {
        Principal Tela = Entrar("11987654321", "123456");
        Clicar(V(Tela, R.id.LltResultados));
        Esperar(() -> Filhos(Tela, R.id.FltLoterias) > 0);
        assertEquals("PT-RIO 11H", Lido(Tela, R.id.TvwTitulo));
        // The header columns are separated by no-break spaces, so a prefix written with plain
        // spaces would not match.
        assertTrue(Lido(Tela, R.id.TvwNumeros).startsWith("Pr\u00a0Num\u00a0\u00a0Gr"));

        // Today's draws are not out yet on the server: the date picked again shows none.
        Stub.Hoje = new Date(new Date().getTime() - 24 * 3600 * 1000);
        ((Toolbar) V(Tela, R.id.ToolBar)).getMenu().performIdentifierAction(R.id.MnRsData, 0);
        // The calendar is a DialogFragment tagged Calendario that appears asynchronously, so it is
        // awaited before its confirm button is clicked.
        Esperar(() -> Tela.getSupportFragmentManager().findFragmentByTag("Calendario") != null);
        DialogFragment Calendario = (DialogFragment) Tela.getSupportFragmentManager().findFragmentByTag("Calendario");
        Clicar(Calendario.requireDialog().findViewById(com.google.android.material.R.id.confirm_button));
        // The empty notice is the fragment's own Include; the toolbar's has that id too.
        View Nada = Tela.getSupportFragmentManager().findFragmentById(R.id.frame_container).requireView().findViewById(R.id.Include);
        Esperar(() -> Nada.getVisibility() == View.VISIBLE);
        assertEquals(0, Filhos(Tela, R.id.FltLoterias));
    }
}
