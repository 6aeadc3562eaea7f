/*
 * Main screen after login. It hosts a navigation drawer whose entries swap the page fragments in
 * one container. It loads the player through MeuPerfilTask to fill the header, and shows the
 * version banner, the PIX notice and the server notifications once. It also shows an offline
 * notice while visible and reloads the player whenever its custom broadcast arrives. It needs
 * App.Jogador to be set; without it every entry point sends the user back to MainActivity.
 */
package com.landeno.jogador.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.landeno.jogador.Alerta;
import com.landeno.jogador.App;
import com.landeno.jogador.R;
import com.landeno.jogador.Utils;
import com.landeno.jogador.dados.AppDAO;
import com.landeno.jogador.databinding.DialogAvisoBinding;
import com.landeno.jogador.databinding.PrincipalBinding;
import com.landeno.jogador.entidade.JogadorDTO;
import com.landeno.jogador.entidade.NotificacaoDTO;
import com.landeno.jogador.entidade.RetornoDTO;
import com.landeno.jogador.tasks.AppTask;
import com.landeno.jogador.tasks.MeuPerfilTask;
import com.landeno.jogador.tasks.Task;

import java.util.Date;
import java.util.List;

public final class Principal extends BaseActivity {

	private PrincipalBinding Bind;
	/**
	 * Registered in onResume and unregistered in onStop, so it only reacts while the screen is
	 * visible.
	 */
	private final BroadcastNetwork BroadcastNetwork = new BroadcastNetwork();
	/**
	 * Registered once in onCreate and released in onDestroy; each broadcast it receives reloads
	 * the player.
	 */
	private final BroadcastJogador BroadJogador = new BroadcastJogador();
	/**
	 * Set after the first successful player load, so the banner, the PIX dialog and the
	 * notifications appear once per activity instance; later reloads only refresh name and credit.
	 */
	private boolean Avisado = false;
	/**
	 * Drawer entry currently shown and highlighted. The click handler compares against it to
	 * ignore reselection, and onDestroy uses it to tell whether onCreate finished.
	 */
	private View ViewMenu;

	//Fragmentos
	private FazerAposta FgtFazerAposta;
	private MinhasApostas FgtMinhasApostas;
	private Resultados FgtResultados;
	private Creditos FgtCreditos;
	private MeuPerfil FgtMeuPerfil;

	/**
	 * Used when no player is loaded, on error code 2 and on logout; finish() keeps this screen off
	 * the back stack.
	 */
	private void Fechar() { startActivity(new Intent(Contexto, MainActivity.class)); finish(); }

	/**
	 * Fetches the player asynchronously. On success it replaces App.Jogador, updates the header
	 * and stamps App.DateSession, which onResume compares against for its 30-minute refresh.
	 */
	private void Jogador() {
		MeuPerfilTask task = new MeuPerfilTask(Contexto, false, new Task.CallBack() {
			@Override
			public void onPostExecute(Object obj) {
				App.Jogador = (JogadorDTO) obj;

				Bind.TvwNome.setText(App.Jogador.Nome);
				Bind.TvwValor.setText("R$ " + Utils.ToString(App.Jogador.Credito));

				App.DateSession = new Date();

				if (!Avisado) {
					// The banner appears only when the server reports a version higher than
					// App.Versao.
					if (App.Jogador.Versao > App.Versao) {
						Animation Animacao = AnimationUtils.loadAnimation(Contexto, R.anim.pulse);
						Bind.TvwNovaVersao.startAnimation(Animacao);
						Bind.LltNovaVersao.setVisibility(View.VISIBLE);
					}

					if (!App.Jogador.PIX) {
						// This local Bind shadows the activity's field, so inside this block Bind
						// is the dialog binding.
						DialogAvisoBinding Bind = DialogAvisoBinding.inflate(LayoutInflater.from(Contexto));
						Bind.TvwTitulo.setText(R.string.NoMomentoViaPix);
						Bind.TvwTexto.setText(R.string.PorFavorSeusCreditos);
						Alerta.Show(Contexto, 0, Bind.getRoot(), null);
					}

					AppTask task = new AppTask(Contexto, new Task.CallBack() {
						@Override
						public void onPostExecute(Object obj) {
							// Each notification opens its own dialog; an empty list shows none.
							for (NotificacaoDTO Notificacao : (List<NotificacaoDTO>) obj) {
								DialogAvisoBinding Bind = DialogAvisoBinding.inflate(LayoutInflater.from(Contexto));
								Bind.TvwTitulo.setText(Notificacao.Titulo);
								Bind.TvwTexto.setText(Notificacao.Texto);
								Alerta.Show(Contexto, 0, Bind.getRoot(), null);
							}
						}
					});

					task.Notificacoes();
				}

				Avisado = true;
			}
		}, new Task.CallBackErro() {
			@Override
			public void onPostExecute(RetornoDTO Retorno) {
				// Only error code 2 leaves the screen; other errors keep whatever header values
				// are already shown.
				if (Retorno.Erro == 2) Fechar();
			}
		});

		task.Jogador();
	}

	/**
	 * Maps a drawer entry's id to its fragment and toolbar title. An unknown id returns before the
	 * title, highlight or container change. Resetting the previous entry's background is the
	 * caller's job.
	 */
	private void ShowFragment(View View) {
		BaseFragment Frg = null;
		int Tit = 0;
		switch (View.getId()) {
			case R.id.LltFazerAposta:
				// The bet page and the credits page reload the player every time they are opened;
				// the other pages do not.
				Jogador();

				if (FgtFazerAposta == null) FgtFazerAposta = new FazerAposta(new OnListener() {
					@Override
					public void onOkClick(Object... objs) {
						// The first argument chooses the action. 0 shows objs[1], a Double, in the
						// top bar. 1 clears the top bar and reloads. 2 opens MinhasApostas through
						// its drawer entry, then reloads.
						int Tag = (int) objs[0];
						switch (Tag) {
							case 0:
								Bind.Include.TvwValorTopo.setText("R$ " + Utils.ToString((Double) objs[1]));
								break;
							case 1:
								Bind.Include.TvwValorTopo.setText("");
								Jogador();
								break;
							case 2:
								Bind.LltMinhasApostas.performClick();
								Jogador();
								break;
						}
					}
				});

				// The top-bar value is visible only on the bet page; every other page hides it.
				Bind.Include.TvwValorTopo.setVisibility(View.VISIBLE);
				Frg = FgtFazerAposta;
				Tit = R.string.FazerAposta;
				break;
			case R.id.LltMinhasApostas:
				if (FgtMinhasApostas == null) FgtMinhasApostas = new MinhasApostas();

				Bind.Include.TvwValorTopo.setVisibility(View.GONE);
				Frg = FgtMinhasApostas;
				Tit = R.string.MinhasApostas;
				break;
			case R.id.LltResultados:
				if (FgtResultados == null) FgtResultados = new Resultados();

				Bind.Include.TvwValorTopo.setVisibility(View.GONE);
				Frg = FgtResultados;
				Tit = R.string.Resultados;
				break;
			case R.id.LltCreditos:
				Jogador();

				if (FgtCreditos == null) FgtCreditos = new Creditos();

				Bind.Include.TvwValorTopo.setVisibility(View.GONE);
				Frg = FgtCreditos;
				Tit = R.string.Creditos;
				break;
			case R.id.LltMeuPerfil:
				if (FgtMeuPerfil == null) FgtMeuPerfil = new MeuPerfil(new OnListener() {
					@Override
					public void onOkClick(Object... objs) {
						// Going back to the bet page through a click runs the same handler as a
						// user tap, which highlights it and replaces the fragment.
						Bind.LltFazerAposta.performClick();
						Jogador();
					}
				});

				Bind.Include.TvwValorTopo.setVisibility(View.GONE);
				Frg = FgtMeuPerfil;
				Tit = R.string.MeuPerfil;
				break;
			default:
				return;
		}

		Bind.Include.ToolBar.setTitle(Tit);
		View.setBackgroundResource(R.drawable.btn_navega_sel);

		FragmentTransaction FrgTrans = getSupportFragmentManager().beginTransaction();
		// replace drops whichever page fragment is in frame_container.
		FrgTrans.replace(R.id.frame_container, Frg).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		FrgTrans.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bind = PrincipalBinding.inflate(getLayoutInflater());
		SetContentView(Bind.getRoot());

		// Inflating and setting the content happen first, so returning here skips the drawer, the
		// listeners and the receiver registration.
		if (App.Jogador == null) { Fechar(); return; }

		Bind.Include.ToolBar.setTitle("");
		setSupportActionBar(Bind.Include.ToolBar);

		// Both description strings are the app name. Opening the drawer also hides the soft
		// keyboard.
		ActionBarDrawerToggle Toggle = new ActionBarDrawerToggle(this, Bind.Drawerlayout, Bind.Include.ToolBar, R.string.AppName, R.string.AppName) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				Utils.HideKeyboard(drawerView);
			}
		};

		Bind.Drawerlayout.addDrawerListener(Toggle);
		Toggle.syncState();

		Bind.VwLink.setVisibility(View.GONE);
		Bind.LltLink.setVisibility(View.GONE);

		View.OnClickListener Clique = new View.OnClickListener() {
			public void onClick(View v) {
				// Every click closes the drawer first, including entries that open another
				// activity.
				Bind.Drawerlayout.closeDrawers();

				switch (v.getId()) {
					case R.id.IgvBanca:
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.Servidor)));
						break;
					case R.id.LltLink:
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("")));
						break;
					case R.id.LltNovaVersao:
						Alerta.Update(Principal.this, R.string.DesejaAtualizeApp, false, new Alerta.OnListenerOk() {
							@Override
							public void onOkClick() {
								Utils.Update(Principal.this, false);
							}
						});
						break;
					case R.id.LltSobre:
						startActivity(new Intent(Contexto, Sobre.class));
						break;
					case R.id.LltSair:
						// Logs out through AppDAO before going back to MainActivity.
						new AppDAO(Contexto).Sair();
						Fechar();
						break;
					default:
						// Reached by the five page entries. Tapping the current page does nothing;
						// otherwise the old entry loses its highlight before the new one is shown.
						if (ViewMenu.getId() != v.getId()) {
							ViewMenu.setBackgroundResource(R.drawable.btn_navega);
							ViewMenu = v;
							ShowFragment(ViewMenu);
						}
						break;
				}
			}
		};

		Bind.IgvBanca.setOnClickListener(Clique);
		Bind.LltFazerAposta.setOnClickListener(Clique);
		Bind.LltMinhasApostas.setOnClickListener(Clique);
		Bind.LltResultados.setOnClickListener(Clique);
		Bind.LltCreditos.setOnClickListener(Clique);
		Bind.LltLink.setOnClickListener(Clique);
		Bind.LltNovaVersao.setOnClickListener(Clique);
		Bind.LltMeuPerfil.setOnClickListener(Clique);
		Bind.LltSobre.setOnClickListener(Clique);
		Bind.LltSair.setOnClickListener(Clique);

		// Opens on the bet page. Its ShowFragment call also runs Jogador, which produces the first
		// load and the one-time notices.
		ViewMenu = Bind.LltFazerAposta;
		ShowFragment(ViewMenu);

		// Registered as exported, so the broadcast action is also accepted from other apps.
		ContextCompat.registerReceiver(Contexto, BroadJogador, new IntentFilter("com.noalezza.jogador.entidade.Principal"), ContextCompat.RECEIVER_EXPORTED);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With the drawer open, back only closes it. The back key-up is never passed to super,
        // while other keys are.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Bind.Drawerlayout.isDrawerOpen(GravityCompat.START)) {
				Bind.Drawerlayout.closeDrawers();
				return false;
			}
		}

		return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Same guard as onCreate, since App.Jogador can be cleared while the screen is in the
		// background.
		if (App.Jogador == null) { Fechar(); return; }

		Date Agora = new Date();
		// Reloads when the last successful load is over 1000*60*30 = 1,800,000 ms old. For
		// example, a load at 10:00 followed by a resume at 10:31 gives 1,860,000 ms and triggers a
		// reload. Nothing happens while DateSession is still null.
		if (App.DateSession != null && (Agora.getTime() - App.DateSession.getTime()) > (1000 * 60 * 30)) Jogador();

		Contexto.registerReceiver(BroadcastNetwork, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		// Paired with registerReceiver in onCreate, which a screen closed for want of a player
		// never reached; ViewMenu is set only on the way there.
		if (ViewMenu != null) Contexto.unregisterReceiver(BroadJogador);

		super.onDestroy();
	}

	@Override
	public void onStop() {
        // Matches the registration in each onResume. Hiding the notice keeps a stale offline state
        // from showing when the screen returns.
        Contexto.unregisterReceiver(BroadcastNetwork);
		Bind.TxtAviso.setVisibility(View.GONE);

		super.onStop();
	}

	public final class BroadcastNetwork extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Posts the visibility change to a Handler; the notice shows exactly when Utils.Online
			// reports false.
			new Handler().post(new Runnable() {
				public void run() {
					Bind.TxtAviso.setVisibility(Utils.Online(Contexto) ? View.GONE : View.VISIBLE);
				}
			});
		}
	}

	public final class BroadcastJogador extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Jogador();
		}
	}

	/**
	 * Untyped varargs callback; each fragment defines its own arguments, e.g. FazerAposta sends a
	 * tag first while MeuPerfil's listener reads none.
	 */
	public interface OnListener { void onOkClick(Object... objs); }
}
