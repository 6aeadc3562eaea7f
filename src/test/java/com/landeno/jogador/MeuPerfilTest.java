/*
 * Drives the profile screen of Principal under Robolectric: Perfil opens it after Entrar with
 * login 11987654321 and password 123456. One test changes the password and the auto-login switch,
 * and the other deletes the account. Both tests check the screen, App.Config and what Stub.Jogador
 * returns afterwards.
 */
package com.landeno.jogador;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;

import com.google.android.material.textfield.TextInputLayout;
import com.landeno.jogador.activity.MainActivity;
import com.landeno.jogador.activity.Principal;
import com.landeno.jogador.dados.AppDAO;

import org.junit.Test;

public class MeuPerfilTest extends Base
{
    /**
     * BtnAtualizar is awaited because the profile appears only after the LltMeuPerfil click is
     * handled. The two asserts show the form was filled, with the login displayed as (11)
     * 987-654-321.
     */
    private static Principal Perfil() throws InterruptedException
    {
        Principal Tela = Entrar("11987654321", "123456");
        Clicar(V(Tela, R.id.LltMeuPerfil));
        Esperar(() -> V(Tela, R.id.BtnAtualizar) != null);
        assertEquals("(11) 987-654-321", Lido(Tela, R.id.EdtLogin));
        assertEquals("Maio", Lido(Tela, R.id.EdtMes));
        return Tela;
    }

    @Test
    public void AlteraASenhaEGuardaOSwitch() throws Exception
    {
        Principal Tela = Perfil();
        Escrever(Tela, R.id.EdtSenha, "123456");
        Escrever(Tela, R.id.EdtNovaSenha, "654321");
        // The confirmation differs from the new password in its last digit, so the first click
        // must only set the error on TilConfirma.
        Escrever(Tela, R.id.EdtConfirma, "654320");
        Clicar(V(Tela, R.id.BtnAtualizar));
        assertEquals(Texto(R.string.NovaSenhaNaoConfere), ((TextInputLayout) V(Tela, R.id.TilConfirma)).getError());

        Escrever(Tela, R.id.EdtConfirma, "654321");
        Clicar(V(Tela, R.id.BtnAtualizar));
        Esperar(() -> Texto(R.string.SenhaAlteradaSucesso).equals(Mensagem()));
        // The stored login is the login and the new password joined by a bar and encrypted with
        // App.Serial as the key. Decrypting it therefore proves the new password was saved.
        assertEquals("11987654321|654321", CipherAES.Decrypt(App.Serial, App.Config.Login));

        ((CompoundButton) V(Tela, R.id.SwtLogado)).setChecked(false);
        // Reloads the configuration, so the assert checks that unchecking SwtLogado was written to
        // storage and not only set in memory.
        new AppDAO(Tela).Configuracoes();
        assertFalse(App.Config.AutoLogin);
    }

    @Test
    public void ExcluiAConta() throws Exception
    {
        Principal Tela = Perfil();
        Escrever(Tela, R.id.EdtSenha, "123456");
        Clicar(V(Tela, R.id.BtnExcluir));
        assertEquals(Texto(R.string.SignificaExclusao), Mensagem());
        // The first dialog asks for confirmation. The second is awaited because it appears only
        // once the deletion has finished, and it is the success notice.
        Ok(BUTTON_POSITIVE);
        Esperar(() -> Texto(R.string.SuaContaExcluida).equals(Mensagem()));
        Ok(BUTTON_POSITIVE);

        // Dismissing the notice must start MainActivity, remove the player from Stub and clear the
        // saved login.
        assertEquals(MainActivity.class.getName(), shadowOf(Tela).getNextStartedActivity().getComponent().getClassName());
        assertNull(Stub.Jogador("11987654321"));
        assertEquals("", App.Config.Login);
    }
}
