/*
 * Runs the login screen: it sets the device serial, loads settings and checks the version, then
 * prompts for an update, logs in from stored encrypted credentials, or shows the manual form. Both
 * login paths fill Servidor's static Login and Senha fields and call Servidor(), which starts that
 * activity and finishes this one. Registration reaches the same Servidor() step through the result
 * launcher.
 */
package com.landeno.jogador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.landeno.jogador.Alerta;
import com.landeno.jogador.App;
import com.landeno.jogador.CipherAES;
import com.landeno.jogador.FileCache;
import com.landeno.jogador.R;
import com.landeno.jogador.Utils;
import com.landeno.jogador.Valida;
import com.landeno.jogador.dados.AppDAO;
import com.landeno.jogador.databinding.ActivityMainBinding;
import com.landeno.jogador.tasks.AppTask;
import com.landeno.jogador.tasks.Task;

public final class MainActivity extends BaseActivity
{

	private ActivityMainBinding Bind;

	/**
	 * Registered in onCreate because AndroidX requires result launchers to be registered before
	 * the activity starts.
	 */
	private ActivityResultLauncher<Intent> ActivityResult;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bind = ActivityMainBinding.inflate(getLayoutInflater());
		WindowInsetsInit(Bind.getRoot());

		// Set before VerificaVersao because its callback passes App.Serial to CipherAES.Decrypt to
		// read the stored login.
		App.Serial = Utils.Serial(getContentResolver());
		App.Versao = 8;

		View.OnClickListener Click = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				BtnClick(view);
			}
		};

		Bind.IgbSobre.setOnClickListener(Click);
		Bind.TvwEsqueceu.setOnClickListener(Click);
		Bind.BtnEntrar.setOnClickListener(Click);
		Bind.TvwCadastro.setOnClickListener(Click);

		Bind.EdtLogin.setText(Servidor.Login);
		Bind.EdtLogin.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				String Login = Bind.EdtLogin.getText().toString();
				// Non-e-mail input is edited as a phone number: while focused it shows digits
				// only, so "12 34567-8901" becomes "12345678901", and on losing focus
				// Utils.Telefone reformats it.
				if (!Login.contains("@"))
					if (hasFocus)
					{
						Login = Login.replaceAll("\\D", "");
						Bind.EdtLogin.setText(Login);
					}
					else
					{
						Login = Utils.Telefone(Login);
						Bind.EdtLogin.setText(Login);
					}
			}
		});

		Bind.EdtSenha.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView view, int id, KeyEvent event)
			{
				if (id == EditorInfo.IME_ACTION_GO)
					Entrar();

				return false;
			}
		});

		ActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
		{
			@Override
			public void onActivityResult(ActivityResult result)
			{
				// Only RESULT_OK continues to Servidor(); a cancelled registration leaves the
				// login form in place.
				if (result.getResultCode() == RESULT_OK)
					Servidor();
			}
		});

		// Runs before VerificaVersao, whose callback reads App.Config.AutoLogin and
		// App.Config.Login.
		new AppDAO(Contexto).Configuracoes();
		FileCache.Init(Contexto);
		VerificaVersao();
	}

	private void VerificaVersao()
	{
		new AppTask(Contexto, new Task.CallBack()
		{
			@Override
			public void onPostExecute(Object result)
			{
				// A null result skips the update prompt; only an explicit false stops here and
				// shows the update alert.
				if ((result != null) && (!(boolean)result))
				{
					Alerta.Update(MainActivity.this, R.string.AtualizeApp, true, new Alerta.OnListenerOk()
					{
						@Override
						public void onOkClick()
						{
							Utils.Update(MainActivity.this, true);
						}
					});

					return;
				}

				if ((App.Config.AutoLogin) && (!App.Config.Login.isEmpty()))
				{
					String UserPass = CipherAES.Decrypt(App.Serial, App.Config.Login);
					// The decrypted value must split into exactly a login and a password. Any
					// other count, such as a password containing '|', hides RltPainel just as when
					// auto-login is off.
					String[] Usuario = UserPass.split("\\|");
					if (Usuario.length == 2)
					{
						Servidor.Gravar = false;

						Servidor.Login = Usuario[0];
						Servidor.Senha = Usuario[1];

						Servidor();
					}
					else
						Bind.RltPainel.setVisibility(View.GONE);
				}
				else
					Bind.RltPainel.setVisibility(View.GONE);

			}

		}).Sair();
	}

	private void BtnClick(View view)
	{
		// The clicked view is disabled only while the click is handled and is re-enabled right
		// after.
		view.setEnabled(false);
		switch (view.getId())
		{
			case R.id.IgbSobre:
			{
				startActivity(new Intent(Contexto, Sobre.class));
				break;
			}
			case R.id.BtnEntrar:
				Entrar();
				break;
			case R.id.TvwCadastro:
				// Both links open Cadastrar and differ only by the static Esqueceu flag set first.
				// Only this link uses the launcher, so only it can continue to Servidor().
				Cadastrar.Esqueceu = false;
				ActivityResult.launch(new Intent(Contexto, Cadastrar.class));
				break;
			case R.id.TvwEsqueceu:
				Cadastrar.Esqueceu = true;
				startActivity(new Intent(Contexto, Cadastrar.class));
				break;
		}
		view.setEnabled(true);
	}

	private void Entrar()
	{
		Bind.BtnEntrar.setEnabled(false);
		Utils.HideKeyboard(Bind.EdtSenha);

		String Login = Bind.EdtLogin.getText().toString();
		String Senha = Bind.EdtSenha.getText().toString();

		boolean LoginValido = false;

		// An '@' selects e-mail validation; otherwise formatting is stripped and exactly 11 digits
		// are required, so 10 or 12 digits are rejected.
		if (Login.contains("@"))
			LoginValido = Valida.Email(Login);
		else
		{
			Login = Login.replaceAll("\\D", "");
			if (Login.length() == 11)
				LoginValido = true;
		}

		if ((LoginValido) && (Valida.Senha(Senha)))
		{
			Servidor.Gravar = true;

			Servidor.Login = Login;
			Servidor.Senha = Senha;

			Servidor();
		}
		else
		{
			// BtnEntrar stays disabled until the error alert is dismissed.
			Alerta.Erro(Contexto, R.string.UsuarioSenhaInvalida, new Alerta.OnListenerOk()
			{
				@Override
				public void onOkClick()
				{
					Bind.BtnEntrar.setEnabled(true);
				}
			});
		}
	}

	/** The web fallback of the update. */
	public void UpdateWeb()
	{
		Utils.OpenWebUpdate(this, true);
	}

	private void Servidor()
	{
		startActivity(new Intent(Contexto, Servidor.class));
		finish();
	}

}
