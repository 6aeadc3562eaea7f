/*
 * Drives the betting screen of Principal against the ServidorApostas of Base. The tests cover a
 * credit bet that lowers the balance and shows up in Minhas Apostas, and a PIX bet paid through
 * its QR code while the app polls every 8 s. They also check that closing the QR dialog stops the
 * polling, and that the screen or the server refuses invalid bets. Each test logs in with Entrar,
 * fills the form with Loterias and Jogo, and waits for server replies with Esperar.
 */
package com.landeno.jogador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;

import com.landeno.jogador.activity.MinhasApostas;
import com.landeno.jogador.activity.Principal;

import org.junit.Test;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class ApostasTest extends Base
{
    /**
     * Adds one game: picks the game type by spinner position Tipo, types the numbers and the value
     * in the comma-decimal money format, and taps Adicionar, which either adds a row to TblJogos
     * or shows a refusal.
     */
    private static void Jogo(Principal Tela, int Tipo, String Numeros, String Valor) throws InterruptedException
    {
        ((Spinner) V(Tela, R.id.SpnTipo)).setSelection(Tipo);
        Escrever(Tela, R.id.EdtNumeros, Numeros);
        Escrever(Tela, R.id.EdtValor, Valor);
        Clicar(V(Tela, R.id.BtnAdicionar));
    }

    /**
     * Ticks the first Quantas lotteries by tapping the children of LltLoterias in order, so
     * Quantas must not exceed their count.
     */
    private static void Loterias(Principal Tela, int Quantas) throws InterruptedException
    {
        for (int i = 0; i < Quantas; i++)
            Clicar(((ViewGroup) V(Tela, R.id.LltLoterias)).getChildAt(i));
    }

    /** A PIX bet, then its charge's QR code from Minhas Apostas. */
    private static AlertDialog ApostaNoPix(Principal Tela) throws InterruptedException
    {
        Loterias(Tela, 1);
        Jogo(Tela, 3, "05", "3,00");
        ((RadioButton) V(Tela, R.id.RdbPix)).setChecked(true);
        Clicar(V(Tela, R.id.BtnApostar));
        // After the bet the app switches to Minhas Apostas, whose list then holds exactly the one
        // new pule.
        Esperar(() -> Tela.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MinhasApostas && Filhos(Tela, R.id.FltApostas) == 1);
        // A PIX bet leaves the credit at 100,00, while the credit bet drops it to 94,00.
        assertEquals("R$ 100,00", Lido(Tela, R.id.TvwValor));

        Clicar(V(Tela, R.id.BtnPagar));
        // The dialog's QR layout becomes visible only once the charge has come back from the
        // server.
        Esperar(() -> Dialogo().findViewById(R.id.LltQRCode).getVisibility() == View.VISIBLE);
        return Dialogo();
    }

    /** The payment poll's next turn, 8 s on, and its reply. */
    private static void Consultar() throws InterruptedException
    {
        // Moves the main looper's clock by the poll interval so the next query is sent, then
        // sleeps so the server thread can answer, then idles again to deliver that reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ApostaNoCreditoBaixaOCreditoEApareceEmMinhasApostas() throws Exception
    {
        Principal Tela = Entrar("11987654321", "123456");
        Loterias(Tela, 2);
        Jogo(Tela, 0, "1234", "2,00");
        Jogo(Tela, 2, "12 34", "1,00");
        // 6,00 matches 2 lotteries times (2,00 + 1,00), the games' values counted once per ticked
        // lottery.
        assertEquals("R$ 6,00", Lido(Tela, R.id.TvwValorTopo));

        Clicar(V(Tela, R.id.BtnApostar));
        // The credit falls from 100,00 to 94,00 by the bet's 6,00, and the game table is emptied.
        Esperar(() -> Lido(Tela, R.id.TvwValor).equals("R$ 94,00"));
        assertEquals(0, Filhos(Tela, R.id.TblJogos));

        Clicar(V(Tela, R.id.LltMinhasApostas));
        Esperar(() -> Filhos(Tela, R.id.FltApostas) == 1);

        // The pule is fetched on the first tap, then kept.
        View Pule = V(Tela, R.id.BtnPule);
        Clicar(Pule);
        Esperar(() -> Dialogo().findViewById(R.id.LltPule).getVisibility() == View.VISIBLE);
        assertTrue(((android.widget.TextView) Dialogo().findViewById(R.id.TvwPule)).getText().toString().startsWith("P: 10"));
        Dialogo().dismiss();
        // With the server stopped, the second tap can only show the pule from the copy kept by the
        // first.
        Stub.Parar();
        Clicar(Pule);
        assertEquals(View.VISIBLE, Dialogo().findViewById(R.id.LltPule).getVisibility());
    }

    @Test
    public void ApostaNoPixEPagaEmMinhasApostas() throws Exception
    {
        Principal Tela = Entrar("11987654321", "123456");
        AlertDialog QRCode = ApostaNoPix(Tela);
        // Reads the charge's id from the copied PIX code so the stub can mark that charge paid.
        String Cobranca = Cobranca(Tela);

        // A poll before any payment leaves the QR dialog open.
        Consultar();
        assertTrue(QRCode.isShowing());

        // Once the stub records the payment, the next poll closes the QR dialog, shows the pule,
        // and the listed pule loses its Pagar button.
        Stub.Pagar(Cobranca);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Esperar(() -> !QRCode.isShowing() && Dialogo().findViewById(R.id.LltPule) != null && Dialogo().findViewById(R.id.LltPule).getVisibility() == View.VISIBLE);
        Esperar(() -> Filhos(Tela, R.id.FltApostas) == 1 && V(Tela, R.id.BtnPagar).getVisibility() == View.GONE);

        // The filter, typed in the picker's text mode, takes yesterday alone: no pule.
        ((Toolbar) V(Tela, R.id.ToolBar)).getMenu().performIdentifierAction(R.id.MnMaData, 0);
        Esperar(() -> Tela.getSupportFragmentManager().findFragmentByTag("Filtro") != null);
        Dialog Filtro = ((DialogFragment) Tela.getSupportFragmentManager().findFragmentByTag("Filtro")).requireDialog();
        Clicar(Filtro.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle));
        // Turns the locale's short date pattern into one with a two-digit day and month and a
        // four-digit year, which the picker's text fields accept.
        String Formato = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern().replaceAll("d+", "dd").replaceAll("M+", "MM").replaceAll("y+", "yyyy");
        // Yesterday is 24 hours before now; a range from yesterday to yesterday leaves out the
        // pule placed today.
        String Ontem = new SimpleDateFormat(Formato).format(new Date(new Date().getTime() - 24 * 3600 * 1000));
        for (int Campo : new int[] {com.google.android.material.R.id.mtrl_picker_text_input_range_start, com.google.android.material.R.id.mtrl_picker_text_input_range_end})
            ((TextInputLayout) Filtro.findViewById(Campo)).getEditText().setText(Ontem);
        Clicar(Filtro.findViewById(com.google.android.material.R.id.confirm_button));
        // The filter reloads the list, so its count is read only after the refresh has ended.
        Esperar(() -> !((SwipeRefreshLayout) V(Tela, R.id.SrlApostas)).isRefreshing());
        assertEquals(0, Filhos(Tela, R.id.FltApostas));
    }

    @Test
    public void FecharOQRCodeParaDeConsultarOPagamento() throws Exception
    {
        Principal Tela = Entrar("11987654321", "123456");
        AlertDialog QRCode = ApostaNoPix(Tela);
        String Cobranca = Cobranca(Tela);
        // Closing the QR dialog with its positive button has to stop the payment poll.
        Ok(DialogInterface.BUTTON_POSITIVE);

        Stub.Pagar(Cobranca);
        Consultar();
        // Even after payment and a poll turn, no new dialog appears: the latest dialog is still
        // the closed QR one.
        assertSame(QRCode, Dialogo());
    }

    @Test
    public void ApostaInvalidaNaoSai() throws Exception
    {
        Principal Tela = Entrar("11987654321", "123456");
        Clicar(V(Tela, R.id.BtnApostar));
        // With no lottery ticked, the lottery check refuses the bet before any game is looked at.
        assertEquals(Texto(R.string.LoteriaInvalida), Mensagem());

        Loterias(Tela, 1);
        Clicar(V(Tela, R.id.BtnApostar));
        assertEquals(Texto(R.string.JogoInvalido), Mensagem());

        // For game type 0, three digits are refused while 1234 is accepted.
        Jogo(Tela, 0, "123", "1,00");
        assertEquals(Texto(R.string.NumeroInvalido), Mensagem());
        Jogo(Tela, 0, "1234", "0");
        assertEquals(Texto(R.string.ValorInvalido), Mensagem());
        // Neither refused game reached the table.
        assertEquals(0, Filhos(Tela, R.id.TblJogos));

        // 200,00 passes the screen's checks but is above the 100,00 credit, so the server's
        // refusal text is what shows.
        Jogo(Tela, 0, "1234", "200,00");
        Clicar(V(Tela, R.id.BtnApostar));
        Esperar(() -> Mensagem().equals("Crédito insuficiente para esta aposta."));
    }
}
