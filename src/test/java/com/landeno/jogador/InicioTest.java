/*
 * Covers the first screens. A version below the stub's minimum forces an update, which downloads
 * the APK or, when that fails, opens its web address. A stored encrypted credential logs in by
 * itself, typed logins by phone or e-mail succeed, and malformed or wrong ones are refused.
 * Sign-up and password recovery go through Cadastrar, and the About screen shows the version.
 * Aberta waits for and pops the next activity a screen started, for screens the test builds itself
 * rather than through Proxima.
 */
package com.landeno.jogador;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.appcompat.app.AlertDialog;

import com.landeno.jogador.activity.BaseActivity;
import com.landeno.jogador.activity.Cadastrar;
import com.landeno.jogador.activity.MainActivity;
import com.landeno.jogador.activity.Principal;
import com.landeno.jogador.activity.Servidor;
import com.landeno.jogador.activity.Sobre;
import com.landeno.jogador.dados.AppDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class InicioTest extends Base
{
    private static Intent Aberta(Activity Tela) throws InterruptedException
    {
        Esperar(() -> shadowOf(Tela).peekNextStartedActivity() != null);
        return shadowOf(Tela).getNextStartedActivity();
    }

    @Test
    public void VersaoRecusadaForcaAtualizacaoQueBaixaEAbreOInstalador() throws Exception
    {
        // The app reports version 8, as SobreMostraAVersao shows, which is below the minimum of 9,
        // so the check fails and an update dialog appears that can't be cancelled.
        Stub.VersaoMinima = 9;
        MainActivity Main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Esperar(() -> Dialogo() != null);
        assertEquals(Texto(R.string.AtualizeApp), Mensagem());
        assertFalse(shadowOf(Dialogo()).isCancelable());

        Ok(BUTTON_POSITIVE);
        Intent Instalador = Aberta(Main);
        // The installer gets the APK through the app's FileProvider authority, not as a plain file
        // path.
        assertEquals("com.example.jogador.fileprovider", Instalador.getData().getAuthority());
        File Apk = new File(Main.getExternalCacheDir(), Instalador.getData().getLastPathSegment());
        // The stub serves a 3-byte APK, so a length of 3 shows the whole download reached the
        // cache.
        assertEquals(3, Apk.length());
        // The login screen finishes once the installer has been opened.
        assertTrue(Main.isFinishing());
    }

    @Test
    public void AtualizacaoSemDownloadAbreOEnderecoWeb() throws Exception
    {
        Stub.VersaoMinima = 9;
        MainActivity Main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Esperar(() -> Dialogo() != null);
        // With the server stopped, UpdateTask hands over null, and the app opens the APK's address
        // instead.
        Stub.Parar();

        Ok(BUTTON_POSITIVE);
        // The address is the one UpdateTask downloads from, App.Servidor + "/apks/" + App.Banca +
        // ".apk", with App.Banca being jogador here.
        assertEquals(App.Servidor + "/apks/jogador.apk", Aberta(Main).getDataString());
    }

    @Test
    public void CredencialGuardadaEntraSozinha() throws Exception
    {
        App.Serial = "9774D56D682E549C";
        // Stores the login and password, joined by a bar and encrypted with App.Serial, before the
        // activity starts; no typing follows.
        new AppDAO(RuntimeEnvironment.getApplication()).Login(CipherAES.Encrypt(App.Serial, "11987654321|123456"));

        MainActivity Main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is typed or tapped: the stored credential alone leads through Servidor to
        // Principal.
        Principal Inicio = Proxima(Proxima(Main, Servidor.class), Principal.class);
        assertEquals("Maria da Silva", Lido(Inicio, R.id.TvwNome));
    }

    @Test
    public void LoginPorTelefoneOuEmailChegaAoPrincipalEOInvalidoERecusado() throws Exception
    {
        // The phone number in its masked form still logs in.
        assertEquals("Maria da Silva", Lido(Entrar("(11) 98765-4321", "123456"), R.id.TvwNome));
        // The stored credential would log in again by itself.
        new AppDAO(RuntimeEnvironment.getApplication()).Sair();
        assertEquals("João Souza", Lido(Entrar("joao@exemplo.com", "abc123"), R.id.TvwNome));
        new AppDAO(RuntimeEnvironment.getApplication()).Sair();

        MainActivity Main = Abrir();
        // Every inset dispatch, such as a rotation's, updates the bars' sizes that screens use.
        for (int Barra : new int[] {30, 40})
            ((ViewGroup) Main.findViewById(android.R.id.content)).getChildAt(0).dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(0, Barra, 0, Barra)).build());
        // The bottom bar holds 40, the second dispatch's value, not the first's 30.
        assertEquals(40, BaseActivity.getWindowBotton());
        // Seven digits are neither a phone nor an e-mail, so the screen refuses them without
        // starting Servidor.
        Escrever(Main, R.id.EdtLogin, "1198765");
        Escrever(Main, R.id.EdtSenha, "123456");
        Clicar(Main.findViewById(R.id.BtnEntrar));
        assertEquals(Texto(R.string.UsuarioSenhaInvalida), Mensagem());
        assertTrue(shadowOf(Main).peekNextStartedActivity() == null);
        // Kept so that the server's later refusal dialog can be told apart from this one.
        AlertDialog Local = Dialogo();
        Ok(BUTTON_POSITIVE);

        // The server's refusal is shown before going back to the login screen.
        Escrever(Main, R.id.EdtLogin, "11987654321");
        Escrever(Main, R.id.EdtSenha, "7777777");
        Clicar(Main.findViewById(R.id.BtnEntrar));
        Servidor Tela = Proxima(Main, Servidor.class);
        // The server refuses the wrong password while Servidor is showing, and Servidor stays open
        // until the refusal is acknowledged.
        Esperar(() -> Dialogo() != Local && "Usuário ou senha inválidos.".equals(Mensagem()));
        assertFalse(Tela.isFinishing());
        Ok(BUTTON_POSITIVE);
        // After OK, Servidor starts MainActivity again.
        Proxima(Tela, MainActivity.class);
    }

    @Test
    public void CadastroChegaAoPrincipal() throws Exception
    {
        MainActivity Main = Abrir();
        Clicar(Main.findViewById(R.id.TvwCadastro));
        Intent Pedido = Aberta(Main);
        Cadastrar Tela = Robolectric.buildActivity(Cadastrar.class, Pedido).setup().get();
        Escrever(Tela, R.id.EdtLogin, "ana@exemplo.com");
        Escrever(Tela, R.id.EdtCPF, "390.533.447-05");
        Escrever(Tela, R.id.EdtNome, "Ana Lima");
        Escrever(Tela, R.id.EdtData, "01/02/2000");
        Escrever(Tela, R.id.EdtSenha, "segredo");
        Escrever(Tela, R.id.EdtConfirma, "segredo");
        Clicar(Tela.findViewById(R.id.BtnEnviar));
        // Cadastrar finishes with RESULT_OK once the stub accepts the sign-up.
        Esperar(Tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(Tela).getResultCode());

        // Robolectric doesn't deliver the result by itself, so it is fed to MainActivity, which
        // then logs the new player in.
        shadowOf(Main).receiveResult(Pedido, Activity.RESULT_OK, null);
        assertEquals("Ana Lima", Lido(Proxima(Proxima(Main, Servidor.class), Principal.class), R.id.TvwNome));
    }

    @Test
    public void RecuperacaoDeixaEntrarComANovaSenha() throws Exception
    {
        MainActivity Main = Abrir();
        Clicar(Main.findViewById(R.id.TvwEsqueceu));
        Cadastrar Tela = Robolectric.buildActivity(Cadastrar.class, Aberta(Main)).setup().get();
        Escrever(Tela, R.id.EdtLogin, "11987654321");
        Escrever(Tela, R.id.EdtCPF, "52998224725");
        Escrever(Tela, R.id.EdtSenha, "novinha");
        Escrever(Tela, R.id.EdtConfirma, "novinha");
        Clicar(Tela.findViewById(R.id.BtnEnviar));
        // Recovery shows a confirmation, and OK on it closes Cadastrar.
        Esperar(() -> Dialogo() != null);
        assertEquals(Texto(R.string.SenhaRecuperada), Mensagem());
        Ok(BUTTON_POSITIVE);
        assertTrue(Tela.isFinishing());

        // The new password logs in.
        assertEquals("Maria da Silva", Lido(Entrar("11987654321", "novinha"), R.id.TvwNome));
    }

    @Test
    public void SobreMostraAVersao() throws Exception
    {
        MainActivity Main = Abrir();
        Clicar(Main.findViewById(R.id.IgbSobre));
        Sobre Tela = Robolectric.buildActivity(Sobre.class, Aberta(Main)).setup().get();
        // 8 is the same version that the update test finds below the minimum of 9.
        assertEquals("Versão 8", Lido(Tela, R.id.TvwVersao));
    }
}
