/*
 * Checks the credit screen that the drawer opens from Principal. The tests cover a PIX deposit
 * paid through its QR code, and a withdrawal refused for a malformed e-mail key and then made with
 * a CPF key. A last test shows that a player without PIX sees only the history. Creditos taps the
 * drawer entry and waits for the history table, and Credito reads the balance from the drawer's
 * header.
 */
package com.landeno.jogador;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.landeno.jogador.activity.Principal;

import org.junit.Test;

import java.time.Duration;

public class CreditosTest extends Base
{
    private static Principal Creditos(Principal Tela) throws InterruptedException
    {
        Clicar(V(Tela, R.id.LltCreditos));
        Esperar(() -> V(Tela, R.id.TblHistorico) != null);
        return Tela;
    }

    /** The credit in the drawer's header; the history's rows have a TvwValor too. */
    private static String Credito(Principal Tela)
    {
        return ((TextView) ((ViewGroup) V(Tela, R.id.Drawerlayout)).getChildAt(1).findViewById(R.id.TvwValor)).getText().toString();
    }

    @Test
    public void DepositoPagoPeloQRCode() throws Exception
    {
        Principal Tela = Creditos(Entrar("11987654321", "123456"));
        // The amount field starts at 20,00.
        assertEquals("20,00", Lido(Tela, R.id.EdtValor));
        // Typed one key at a time: the field's mask writes its separators back into it.
        EditText Valor = V(Tela, R.id.EdtValor);
        Valor.setText("");
        for (char Tecla : "3500".toCharArray())
            Valor.append(String.valueOf(Tecla));
        // The keys 3, 5, 0 and 0 give 35,00, because the mask reads the digits as cents.
        assertEquals("35,00", Valor.getText().toString());

        Clicar(V(Tela, R.id.BtnDeposito));
        // A confirmation names the amount before the deposit is requested.
        assertTrue(Mensagem().contains("R$ 35,00"));
        Ok(BUTTON_POSITIVE);
        Esperar(() -> Dialogo().findViewById(R.id.LltQRCode).getVisibility() == View.VISIBLE);
        Stub.Pagar(Cobranca(Tela));
        // Moving the clock 8 s lets the payment poll run and find the charge paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Esperar(() -> Dialogo().findViewById(R.id.LltFinal).getVisibility() == View.VISIBLE);

        Ok(BUTTON_POSITIVE);
        // 100,00 plus the 35,00 deposit gives 135,00, and the history then shows two rows.
        Esperar(() -> Credito(Tela).equals("R$ 135,00") && Filhos(Tela, R.id.TblHistorico) == 2);
        assertEquals(Texto(R.string.Concluido), Lido(Tela, R.id.TvwEstado));
    }

    @Test
    public void SaqueComChaveInvalidaEValida() throws Exception
    {
        Principal Tela = Creditos(Entrar("11987654321", "123456"));
        Clicar(V(Tela, R.id.BtnSacar));
        Clicar(V(Tela, R.id.RdbEmail));
        Escrever(Tela, R.id.EdtChave, "maria@");
        Clicar(V(Tela, R.id.BtnSaque));
        // An e-mail key with nothing after the @ is refused on the screen, before any call.
        assertEquals(Texto(R.string.EmailInvalido), Mensagem());
        Ok(BUTTON_POSITIVE);

        Clicar(V(Tela, R.id.RdbCpfCnpj));
        Escrever(Tela, R.id.EdtChave, "52998224725");
        Clicar(V(Tela, R.id.BtnSaque));
        // The confirmation shows the CPF key formatted with dots and a dash, while the history
        // later keeps it as digits only.
        assertTrue(Mensagem().contains("529.982.247-25"));
        Ok(BUTTON_POSITIVE);
        Esperar(() -> Texto(R.string.TransferenciaRegistrada).equals(Mensagem()));
        // After the withdrawal the drawer's balance reads 80,00 and the history shows two rows.
        Esperar(() -> Credito(Tela).equals("R$ 80,00") && Filhos(Tela, R.id.TblHistorico) == 2);
        assertEquals("52998224725", Lido(Tela, R.id.TvwPIX));
        assertEquals(Texto(R.string.Transferencia), Lido(Tela, R.id.TvwTipo));
    }

    @Test
    public void SemPixSoOHistorico() throws Exception
    {
        Principal Tela = Creditos(Entrar("joao@exemplo.com", "abc123"));
        // This login's player has no PIX, so the PIX panel is hidden and the other one shown.
        assertEquals(View.GONE, V(Tela, R.id.LltPix).getVisibility());
        assertEquals(View.VISIBLE, V(Tela, R.id.LltNaoPix).getVisibility());
    }
}
