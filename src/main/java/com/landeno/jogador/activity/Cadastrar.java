/*
 * Checks the form locally, then sends it through AppTask: Cadastrar for a new player, Recuperar
 * when Esqueceu is set. A successful registration gives Login and Senha to Servidor with Gravar on
 * and returns RESULT_OK. A recovered password only shows a notice and then closes the screen.
 * Esqueceu is static and read in onCreate, so it has to be set before this screen starts.
 */
package com.landeno.jogador.activity;

import android.os.Bundle;
import android.view.View;

import com.landeno.jogador.Alerta;
import com.landeno.jogador.R;
import com.landeno.jogador.Utils;
import com.landeno.jogador.Valida;
import com.landeno.jogador.databinding.CadastrarBinding;
import com.landeno.jogador.entidade.JogadorDTO;
import com.landeno.jogador.entidade.RetornoDTO;
import com.landeno.jogador.tasks.AppTask;
import com.landeno.jogador.tasks.Task;

/**
 * Registers a new player or, with Esqueceu, sets a new password for the player of a login and CPF.
 */
public final class Cadastrar extends BaseActivity
{
	/**
	 * Nothing in this class resets it, so it stays as set for later openings too.
	 */
	public static boolean Esqueceu = false;

	private CadastrarBinding Bind;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bind = CadastrarBinding.inflate(getLayoutInflater());
		SetContentView(Bind.getRoot(), true);

		Bind.TvwTitulo.setText(Esqueceu ? R.string.RecuperarSenha : R.string.Cadastro);

		if (Esqueceu)
		{
			// Nome and Data are hidden, and Erro also skips them when Esqueceu is set.
			Bind.TilNome.setVisibility(View.GONE);
			Bind.TilData.setVisibility(View.GONE);
		}

		Bind.BtnEnviar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Enviar();
			}
		});
	}

	/** The first rule that the form breaks, or 0. */
	private int Erro(JogadorDTO Jogador, String Senha, String Confirma)
	{
		// A login with "@" has to be an email. Any other login needs exactly 11 characters, and by
		// this point Enviar has left only digits, so 11 digits typed with spaces or dashes pass.
		if (Jogador.Login.contains("@") ? !Valida.Email(Jogador.Login) : Jogador.Login.length() != 11)
			return R.string.UsuarioSenhaInvalida;

		// Only an 11-digit CPF is accepted here, even though Valida.CPFCNPJ also accepts a CNPJ.
		if (Jogador.CPF.length() != 11 || !Valida.CPFCNPJ(Jogador.CPF))
			return R.string.CPFCNPJInvalido;

		if (!Esqueceu && Jogador.Nome.isEmpty())
			return R.string.NomeInvalido;

		if (!Esqueceu && Jogador.Data == null)
			return R.string.DataInvalida;

		if (!Valida.Senha(Senha))
			return R.string.SenhaInvalida;

		return Senha.equals(Confirma) ? 0 : R.string.NovaSenhaNaoConfere;
	}

	private void Enviar()
	{
		Utils.HideKeyboard(Bind.BtnEnviar);

		JogadorDTO Jogador = new JogadorDTO();
		Jogador.Login = Bind.EdtLogin.getText().toString().trim();
		// A phone login is kept as digits, like the login screen does.
		if (!Jogador.Login.contains("@"))
			Jogador.Login = Jogador.Login.replaceAll("\\D", "");
		Jogador.CPF = Bind.EdtCPF.getText().toString().replaceAll("\\D", "");
		Jogador.Nome = Bind.EdtNome.getText().toString().trim();
		Jogador.Data = Utils.ToDate(Bind.EdtData.getText().toString(), "dd/MM/yyyy");

		String Senha = Bind.EdtSenha.getText().toString();
		int Erro = Erro(Jogador, Senha, Bind.EdtConfirma.getText().toString());

		if (Erro != 0)
		{
			Alerta.Erro(Contexto, Erro);
			return;
		}

		// Disabled so the form can't be sent twice. It is enabled again only on error, because
		// success finishes or closes the screen.
		Bind.BtnEnviar.setEnabled(false);

		AppTask Task = new AppTask(Contexto, new Task.CallBack()
		{
			@Override
			public void onPostExecute(Object result)
			{
				if (Esqueceu)
				{
					Alerta.Show(Contexto, R.string.SenhaRecuperada, new Alerta.OnListenerOk()
					{
						@Override
						public void onOkClick()
						{
							finish();
						}
					});
					return;
				}

				// Sets the statics that Servidor reads when it starts, so it logs in with these
				// values and stores the credential.
				Servidor.Gravar = true;
				Servidor.Login = Jogador.Login;
				Servidor.Senha = Senha;

				setResult(RESULT_OK);
				finish();
			}
		}, new Task.CallBackErro()
		{
			@Override
			public void onPostExecute(RetornoDTO Retorno)
			{
				Alerta.Erro(Contexto, Retorno.Mensagem);
				Bind.BtnEnviar.setEnabled(true);
			}
		});

		if (Esqueceu)
			Task.Recuperar(Jogador.Login, Jogador.CPF, Senha);
		else
			Task.Cadastrar(Jogador, Senha);
	}
}
