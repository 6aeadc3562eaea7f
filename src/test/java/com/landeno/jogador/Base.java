/*
 * Prepares each test: it starts a new ServidorApostas from stubs/dados.json, points App.Servidor
 * at it, clears the app's static session state, and stops the server afterwards. The static
 * helpers drive the UI on Robolectric's paused main looper. Esperar idles that looper again and
 * again, because server replies arrive on a background thread and are posted back to it, and
 * Clicar, Proxima and Entrar build on Esperar. The dialog helpers read ShadowDialog's latest
 * dialog, so they see the newest one even after it is closed.
 */
package com.landeno.jogador;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.landeno.jogador.activity.MainActivity;
import com.landeno.jogador.activity.Principal;
import com.landeno.jogador.activity.Servidor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import servidor.ServidorApostas;

/** Runs the app under Robolectric against the server stand-in of stubs/, new for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base
{
    /**
     * Tests use it to set VersaoMinima, to mark a charge paid, or to stop it so that calls fail
     * with a connection error.
     */
    protected ServidorApostas Stub;
    /** The lifecycle of the activity that Proxima started last. */
    protected static ActivityController<? extends Activity> Controle;

    @Before
    public void Iniciar() throws Exception
    {
        Stub = ServidorApostas.Iniciar(Path.of("stubs/dados.json"), 0);
        // App, Servidor and their static fields outlive a single test in the same JVM, so the
        // server address, player, typed login and config are reset before each one.
        App.Servidor = Stub.Endereco();
        App.Jogador = null;
        Servidor.Login = "";
        Servidor.Senha = "";
        App.Config = new com.landeno.jogador.entidade.ConfiguracaoDTO();
        // The device's id, which a phone has and Robolectric's doesn't.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void Parar()
    {
        Stub.Parar();
    }

    /** Runs the main thread until Condicao holds, while the server's replies come in. */
    protected static void Esperar(BooleanSupplier Condicao) throws InterruptedException
    {
        // Up to 500 turns of about 10 ms, roughly five seconds, before the test fails with "timed
        // out".
        for (int i = 0; i < 500; i++)
        {
            // The looper is idled before each check so that replies already posted are delivered
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            if (Condicao.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        assertTrue("timed out", false);
    }

    /** Starts the activity that Origem started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T Proxima(Activity Origem, Class<T> Classe) throws InterruptedException
    {
        // A one-element array lets the lambda store the intent it found.
        Intent[] Intencao = new Intent[1];
        Esperar(() -> (Intencao[0] = shadowOf(Origem).peekNextStartedActivity()) != null);
        // The assertion's message names the activity that was actually started when it isn't
        // Classe.
        assertTrue(Intencao[0].getComponent().getClassName(), Intencao[0].getComponent().getClassName().equals(Classe.getName()));
        // Pops the peeked intent so the next Proxima on Origem sees the following start, not this
        // one again.
        shadowOf(Origem).getNextStartedActivity();
        Controle = Robolectric.buildActivity(Classe, Intencao[0]).setup();
        return (T) Controle.get();
    }

    protected static AlertDialog Dialogo()
    {
        // Null when no dialog has been shown yet, which InicioTest waits on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text of the latest dialog's message. */
    protected static String Mensagem()
    {
        TextView Mensagem = Dialogo().findViewById(android.R.id.message);
        return Mensagem.getText().toString();
    }

    protected static void Clicar(View View) throws InterruptedException
    {
        View.performClick();
        // Esperar with a condition that is always true idles the main looper once, so the work the
        // click posted runs before returning.
        Esperar(() -> true);
    }

    protected static String Texto(int Id)
    {
        return RuntimeEnvironment.getApplication().getString(Id);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T V(Activity Tela, int Id)
    {
        return (T) Tela.findViewById(Id);
    }

    protected static String Lido(Activity Tela, int Id)
    {
        return ((TextView) Tela.findViewById(Id)).getText().toString();
    }

    protected static void Escrever(Activity Tela, int Id, String Texto)
    {
        ((TextView) Tela.findViewById(Id)).setText(Texto);
    }

    protected static void Ok(int Botao) throws InterruptedException
    {
        Clicar(Dialogo().getButton(Botao));
    }

    protected static int Filhos(Activity Tela, int Id)
    {
        android.view.ViewGroup Grupo = Tela.findViewById(Id);
        // Gives -1 when the view isn't on screen, so a check for 0 children can't pass by
        // accident.
        return Grupo == null ? -1 : Grupo.getChildCount();
    }

    /** The MidPagamento in the PIX code that the copy button of the QR dialog put on the clipboard. */
    protected static String Cobranca(Activity Tela) throws InterruptedException
    {
        Clicar(Dialogo().findViewById(R.id.BtnCopiar));
        String Pix = ((android.content.ClipboardManager) Tela.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The id is the 36 hex digits and dashes right after the letters PIX in the copied code.
        java.util.regex.Matcher Mid = java.util.regex.Pattern.compile("PIX([-0-9a-f]{36})").matcher(Pix);
        assertTrue(Mid.find());
        return Mid.group(1);
    }

    /** The login screen after its version check. */
    protected static MainActivity Abrir() throws InterruptedException
    {
        MainActivity Main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // RltPainel turns GONE once the version check has been answered.
        Esperar(() -> Main.findViewById(R.id.RltPainel).getVisibility() == View.GONE);
        return Main;
    }

    /** A typed login, through Servidor, into Principal. */
    protected static Principal Entrar(String Login, String Senha) throws InterruptedException
    {
        MainActivity Main = Abrir();
        Escrever(Main, R.id.EdtLogin, Login);
        Escrever(Main, R.id.EdtSenha, Senha);
        Clicar(Main.findViewById(R.id.BtnEntrar));
        // The inner Proxima waits for Servidor, which MainActivity starts, and the outer one waits
        // for the Principal that Servidor starts after a good login.
        return Proxima(Proxima(Main, Servidor.class), Principal.class);
    }
}
