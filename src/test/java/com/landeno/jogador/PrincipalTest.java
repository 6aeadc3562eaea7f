/*
 * Checks the Principal screen after Entrar: the header balance, the new-version banner, the
 * dialogs shown on entry, navigation to Resultados, the site button and logging out. It also
 * covers the two ways the balance is reloaded. Tests change the data behind Stub between steps and
 * then wait with Esperar, because the screen updates later rather than inside the call. Mostrado
 * searches every dialog Robolectric has shown for a TvwTitulo title.
 */
package com.landeno.jogador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.landeno.jogador.activity.MainActivity;
import com.landeno.jogador.activity.Principal;
import com.landeno.jogador.activity.Resultados;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

public class PrincipalTest extends Base
{
    /**
     * Matches the whole title text. A dialog without a TvwTitulo view is skipped instead of
     * failing the search.
     */
    private static boolean Mostrado(String Texto)
    {
        return ShadowDialog.getShownDialogs().stream().anyMatch(Dialogo ->
        {
            TextView Vista = Dialogo.findViewById(R.id.TvwTitulo);
            return Vista != null && Vista.getText().toString().equals(Texto);
        });
    }

    @Test
    public void CabecalhoEAvisos() throws Exception
    {
        // VersaoNova is raised before Entrar so that the player data of this session already
        // offers a newer version, which LltNovaVersao must then show.
        Stub.VersaoNova = 9;
        Principal Tela = Entrar("joao@exemplo.com", "abc123");

        assertEquals("R$ 0,00", Lido(Tela, R.id.TvwValor));
        assertEquals(View.VISIBLE, Tela.findViewById(R.id.LltNovaVersao).getVisibility());
        // The welcome dialog is awaited first, and the PIX notice is then expected to have been
        // shown as well.
        Esperar(() -> Mostrado("Bem-vindo"));
        assertTrue(Mostrado(Texto(R.string.NoMomentoViaPix)));
    }

    @Test
    public void NavegaAbreOSiteESai() throws Exception
    {
        Principal Tela = Entrar("11987654321", "123456");

        Clicar(Tela.findViewById(R.id.LltResultados));
        assertEquals(Texto(R.string.Resultados), ((Toolbar) V(Tela, R.id.ToolBar)).getTitle());
        assertTrue(Tela.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Resultados);

        Clicar(Tela.findViewById(R.id.IgvBanca));
        // Clicking IgvBanca must start an intent whose data is App.Servidor.
        assertEquals(App.Servidor, shadowOf(Tela).getNextStartedActivity().getDataString());

        Clicar(Tela.findViewById(R.id.LltSair));
        assertEquals(MainActivity.class.getName(), shadowOf(Tela).getNextStartedActivity().getComponent().getClassName());
        // Logging out clears the stored login as well as returning to MainActivity.
        assertEquals("", App.Config.Login);
    }

    @Test
    public void RecarregaDepoisDeMeiaHoraEPeloAviso() throws Exception
    {
        Principal Tela = Entrar("11987654321", "123456");

        Stub.Jogador("11987654321").Credito = 55;
        // A broadcast with this action makes the screen fetch the player again, so the balance
        // changed to 55 must appear.
        Tela.sendBroadcast(new Intent("com.noalezza.jogador.entidade.Principal"));
        Esperar(() -> Lido(Tela, R.id.TvwValor).equals("R$ 55,00"));

        Stub.Jogador("11987654321").Credito = 66;
        // Moving the session start 31 minutes back passes the half-hour mark, so pausing and
        // resuming through Controle must reload the player and show 66.
        App.DateSession = new Date(new Date().getTime() - 31 * 60 * 1000);
        Controle.pause().stop().start().resume();
        Esperar(() -> Lido(Tela, R.id.TvwValor).equals("R$ 66,00"));

        // Once the screen is gone, the notice no longer reaches it.
        Controle.pause().stop().destroy();
        assertTrue(shadowOf(Tela.getApplication()).getRegisteredReceivers().stream().noneMatch(Registro -> Registro.broadcastReceiver instanceof Principal.BroadcastJogador));
    }

    @Test
    public void SessaoEncerradaVoltaAoLogin() throws Exception
    {
        Principal Tela = Entrar("11987654321", "123456");

        // After Stub.Encerrar, the reload started by the broadcast must make the screen finish and
        // start MainActivity.
        Stub.Encerrar();
        Tela.sendBroadcast(new Intent("com.noalezza.jogador.entidade.Principal"));
        Esperar(Tela::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(Tela).getNextStartedActivity().getComponent().getClassName());
    }
}
