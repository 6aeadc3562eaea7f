/*
 * Shows the player's profile from App.Jogador as read-only data and lets the user change the
 * password, toggle auto-login or delete the account. A TextWatcher on the three password fields
 * enables the update button, and the shared EmProgresso flag blocks overlapping requests from both
 * buttons until an alert or callback resets it. Requests go through MeuPerfilTask. After a
 * password change the stored auto-login credentials are re-encrypted; after a deletion local data
 * is cleared and the app returns to MainActivity.
 */
package com.landeno.jogador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.landeno.jogador.Alerta;
import com.landeno.jogador.App;
import com.landeno.jogador.CipherAES;
import com.landeno.jogador.R;
import com.landeno.jogador.Utils;
import com.landeno.jogador.Valida;
import com.landeno.jogador.dados.AppDAO;
import com.landeno.jogador.databinding.MeuPerfilBinding;
import com.landeno.jogador.entidade.RetornoDTO;
import com.landeno.jogador.tasks.MeuPerfilTask;
import com.landeno.jogador.tasks.Task;

import java.util.Calendar;
import java.util.Date;

public final class MeuPerfil extends BaseFragment
{

	/**
	 * Notified with (0, 0) once the user acknowledges a successful password change.
	 */
	private final Principal.OnListener Listener;

	private MeuPerfilBinding Bind;

	public MeuPerfil(Principal.OnListener listener)
	{
		Listener = listener;

		WindowInsetsIme();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		Bind = MeuPerfilBinding.inflate(inflater, parent, false);

		String Login = App.Jogador.Login.contains("@")? App.Jogador.Login: Utils.Telefone(App.Jogador.Login);
		Bind.EdtLogin.setText(Login);

		String CPF = Utils.CPF(App.Jogador.CPF);
		Bind.EdtCPF.setText(CPF);

		Bind.EdtNome.setText(App.Jogador.Nome);

		String[] Meses = getResources().getStringArray(R.array.Meses);
		Date Nascimento = App.Jogador.Data;
		// A null birth date leaves the three date fields empty. Calendar.MONTH is zero-based, so
		// it indexes Meses directly: a March date gives 2 and the third name. Day 5 is padded to
		// "05".
		if (Nascimento != null)
		{
			Calendar Calendario = Utils.ToCalendar(Nascimento);

			Bind.EdtDia.setText(Utils.Zeros(2, String.valueOf(Calendario.get(Calendar.DAY_OF_MONTH))));
			Bind.EdtMes.setText(Meses[Calendario.get(Calendar.MONTH)]);
			Bind.EdtAno.setText(String.valueOf(Calendario.get(Calendar.YEAR)));
		}

		TextWatcher TextWatcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence Text, int Start, int Before, int After)
			{
			}

			@Override
			public void onTextChanged(CharSequence Text, int Start, int Before, int Count)
			{
				String Senha = Bind.EdtSenha.getText().toString();
				String Senha1 = Bind.EdtNovaSenha.getText().toString();
				String Senha2 = Bind.EdtConfirma.getText().toString();

				// Only emptiness is checked here; format and matching rules run when the button is
				// clicked.
				Bind.BtnAtualizar.setEnabled((!Senha.isEmpty()) && (!Senha1.isEmpty()) && (!Senha2.isEmpty()));
			}

			@Override
			public void afterTextChanged(Editable Editable)
			{
			}
		};

		Bind.EdtSenha.addTextChangedListener(TextWatcher);
		Bind.EdtNovaSenha.addTextChangedListener(TextWatcher);
		Bind.EdtConfirma.addTextChangedListener(TextWatcher);

		Bind.SwtLogado.setChecked(App.Config.AutoLogin);
		Bind.SwtLogado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				// The switch persists the setting at once, separate from the update button.
				new AppDAO(Contexto).AutoLogin(isChecked);
			}
		});

		Bind.BtnAtualizar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// EmProgresso is shared with the delete button so only one request runs at a time;
				// every exit path below resets it.
				if (EmProgresso)
					return;

				EmProgresso = true;

				Utils.HideKeyboard(view);

				boolean Erro = false;

				String Senha = Bind.EdtSenha.getText().toString();
				String Senha1 = Bind.EdtNovaSenha.getText().toString();
				String Senha2 = Bind.EdtConfirma.getText().toString();

				// All three checks run without an early return, so every invalid field shows its
				// error at the same time.
				if (Valida.Senha(Senha))
					Bind.TilSenha.setErrorEnabled(false);
				else
				{
					Bind.TilSenha.setError(getString(R.string.SenhaInvalida));
					Erro = true;
				}

				if (Valida.Senha(Senha1))
					Bind.TilNovaSenha.setErrorEnabled(false);
				else
				{
					Bind.TilNovaSenha.setError(getString(R.string.NovaSenhaInvalida));
					Erro = true;
				}

				// The confirmation must be non-empty and equal to the new password; it is not
				// passed through Valida.Senha itself.
				if ((!Senha2.isEmpty()) && (Senha1.equals(Senha2)))
					Bind.TilConfirma.setErrorEnabled(false);
				else
				{
					Bind.TilConfirma.setError(getString(R.string.NovaSenhaNaoConfere));
					Erro = true;
				}

				if (Erro)
				{
					EmProgresso = false;
					return;
				}

				// Data and Nome are sent unchanged from App.Jogador, so only the password changes.
				new MeuPerfilTask(Contexto, new Task.CallBack()
				{
					@Override
					public void onPostExecute(Object result)
					{
						Alerta.Show(Contexto, R.string.SenhaAlteradaSucesso, new Alerta.OnListenerOk()
						{
							@Override
							public void onOkClick()
							{
								Bind.EdtSenha.setText(null);
								Bind.EdtNovaSenha.setText(null);
								Bind.EdtConfirma.setText(null);

								EmProgresso = false;

								Listener.onOkClick(0, 0);
							}
						});

						// Runs right after the alert is shown, not on its OK. If the saved value
						// still decrypts to login|password, it is re-encrypted with the new
						// password so the next auto-login in MainActivity uses it; a value of any
						// other shape is left as is.
						if (App.Config.AutoLogin)
						{
							String UserPass = CipherAES.Decrypt(App.Serial, App.Config.Login);
							String[] Usuario = UserPass.split("\\|");
							if (Usuario.length == 2)
							{
								UserPass = CipherAES.Encrypt(App.Serial, Usuario[0] + "|" + Senha1);
								new AppDAO(Contexto).Login(UserPass);
							}
						}

					}

				}, new Task.CallBackErro()
				{
					@Override
					public void onPostExecute(RetornoDTO retorno)
					{
						Alerta.Erro(Contexto, retorno.Mensagem);
						EmProgresso = false;
					}

				}).Alterar(App.Jogador.Data, App.Jogador.Nome, Senha, Senha1);

			}

		});

		Bind.BtnExcluir.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (EmProgresso)
					return;

				EmProgresso = true;

				Utils.HideKeyboard(view);

				// The current-password field doubles as the deletion confirmation. If it fails
				// Valida.Senha, only an information alert appears and no request is sent.
				final String Confirma = Bind.EdtSenha.getText().toString();
				if (!Valida.Senha(Confirma))
				{
					Alerta.Show(Contexto, R.string.SeDesejaExcluir, new Alerta.OnListenerOk()
					{
						@Override
						public void onOkClick()
						{
							EmProgresso = false;
						}
					});
				}
				else
					Alerta.Show(Contexto, R.string.SignificaExclusao, R.string.ExcluirConta, new Alerta.OnListenerSimNao()
					{
						@Override
						public void onSimClick()
						{
							new MeuPerfilTask(Contexto, new Task.CallBack()
							{
								@Override
								public void onPostExecute(Object result)
								{
									Alerta.Show(Contexto, R.string.SuaContaExcluida, new Alerta.OnListenerOk()
									{
										@Override
										public void onOkClick()
										{
											// Local data is removed only after the deletion
											// request succeeds and the user acknowledges it; the
											// login screen then replaces the host activity.
											new AppDAO(Contexto).Excluir();
											startActivity(new Intent(Contexto, MainActivity.class));
											getActivity().finish();
										}

									});
								}

							}, new Task.CallBackErro()
							{
								@Override
								public void onPostExecute(RetornoDTO retorno)
								{
									Alerta.Erro(Contexto, retorno.Mensagem);
									EmProgresso = false;
								}

							}).Excluir(Confirma);

						}

						// Declining only releases the EmProgresso lock.
						public void onNaoClick()
						{
							EmProgresso = false;
						}

					});
			}
		});

		return Bind.getRoot();
	}

}
