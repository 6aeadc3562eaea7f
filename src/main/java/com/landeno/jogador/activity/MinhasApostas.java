/*
 * Shows the player's pules between two dates in a swipe-to-refresh list, opens any of them in a
 * detail dialog and lets a pending one be paid through a PIX QR code. PopulaApostas loads the list
 * through ApostaTask.Pules and builds one row per pule; a row opens its details from the Pules
 * cache or through Pule(String), and its pay button runs Pagar. Pagar shows the QR code and starts
 * VerificaPagamento, which polls ApostaTask.Pago every 8000 ms while the Mid field is non-empty;
 * MostraPule, closing the dialog, a null reply and onDestroy clear Mid to end the loop. The static
 * Pule method renders one PuleDTO into the detail dialog's binding and is used by every detail
 * path.
 */
package com.landeno.jogador.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.landeno.jogador.Alerta;
import com.landeno.jogador.Linq;
import com.landeno.jogador.R;
import com.landeno.jogador.Utils;
import com.landeno.jogador.databinding.DialogPuleApostaBinding;
import com.landeno.jogador.databinding.DialogPuleBinding;
import com.landeno.jogador.databinding.DialogPuleJogoBinding;
import com.landeno.jogador.databinding.DialogQrcodeBinding;
import com.landeno.jogador.databinding.ItemPuleBinding;
import com.landeno.jogador.databinding.MinhasApostasBinding;
import com.landeno.jogador.entidade.ApostaDTO;
import com.landeno.jogador.entidade.JogoDTO;
import com.landeno.jogador.entidade.LoteriaDTO;
import com.landeno.jogador.entidade.NumeroDTO;
import com.landeno.jogador.entidade.PuleDTO;
import com.landeno.jogador.entidade.RetornoDTO;
import com.landeno.jogador.tasks.ApostaTask;
import com.landeno.jogador.tasks.Task.CallBack;
import com.landeno.jogador.tasks.Task.CallBackErro;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class MinhasApostas extends BaseFragment implements MenuProvider {
    private MinhasApostasBinding Bind;
    /**
     * Start and end of the listed range; both start at the current instant, are handed to the
     * filter dialog and are read on every load.
     */
    private final Calendar DataInicio = Calendar.getInstance();
    private final Calendar DataFinal = Calendar.getInstance();
    /**
     * Cache of pules already fetched in full for the detail dialog. Each load empties it, and
     * Pule(String) adds to it, so a second tap on the same row skips the request.
     */
    private final List<PuleDTO> Pules = new ArrayList<>();
    /**
     * Mid of the pule whose payment is being polled; a non-empty value is what keeps
     * VerificaPagamento going.
     */
    private String Mid;
    /**
     * Payment id returned by Pagar, sent with Mid on every Pago check.
     */
    private String MidPagamento;

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.minhas_apostas, menu);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Only the date filter item is handled; confirming the filter reloads the list with the
        // new range.
        if (menuItem.getItemId() == R.id.MnMaData) {
            Alerta.Filtro(getActivity(), DataInicio, DataFinal, new Alerta.OnListenerOk() {
                @Override
                public void onOkClick() {
                    PopulaApostas(false);
                }
            });
        }

        return false;
    }

    @Override
    public void onMenuClosed(@NonNull Menu menu) {

    }

    @Override
    public void onPrepareMenu(@NonNull Menu menu) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bind = MinhasApostasBinding.inflate(inflater, container, false);

        // Tying the provider to the view lifecycle with RESUMED shows the menu only while this
        // view is resumed and removes it when the view is destroyed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        Bind.SrlApostas.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PopulaApostas(false);
            }
        });

        // First load when the view is created; later loads come from a swipe, the filter or the
        // payment flow.
        PopulaApostas(false);

        return Bind.getRoot();
    }

    /**
     * Atualiza is true only after a payment step, so the main screen is notified just when a pule
     * may have changed, not on plain refreshes or filter changes.
     */
    private void PopulaApostas(boolean Atualiza) {

        // Notifica a tela principal
        if (Atualiza) {
            Contexto.sendBroadcast(new Intent("com.noalezza.jogador.entidade.Principal"));
        }

        // The list, the empty-state view and the detail cache are reset before the request, so a
        // reload never mixes old rows or stale details with new ones.
        Bind.SrlApostas.setRefreshing(true);
        Bind.FltApostas.removeAllViews();
        Bind.Include.LltNada.setVisibility(View.GONE);
        Pules.clear();

        new ApostaTask(Contexto, new CallBack() {
            @Override
            public void onPostExecute(Object Resultado) {

                Bind.SrlApostas.setRefreshing(false);

                // This local list shadows the Pules field; the field stays empty here and is
                // filled only by detail fetches.
                List<PuleDTO> Pules = (List<PuleDTO>) Resultado;

                if (Pules.isEmpty()) {
                    Bind.Include.LltNada.setVisibility(View.VISIBLE);
                    return;
                }

                for (PuleDTO Pule : Pules) {

                    // Inflating against a throwaway FrameLayout parent, without attaching, lets
                    // the row root keep its layout params before it is added to FltApostas.
                    ItemPuleBinding PuleBinding = ItemPuleBinding.inflate(getLayoutInflater(), new FrameLayout(Contexto), false);

                    // Colors follow a fixed precedence: inactive is red; otherwise receivable and
                    // not expired is blue with the pay button shown; otherwise any prize is green.
                    // An inactive pule with prizes therefore stays red and shows no pay button.
                    if (!Pule.Ativo) {
                        PuleBinding.TvwPule.setTextColor(ContextCompat.getColor(Contexto, R.color.vermelho));
                    } else if (Pule.Receber && !Pule.Vencida) {
                        PuleBinding.TvwPule.setTextColor(ContextCompat.getColor(Contexto, R.color.azul));
                        PuleBinding.BtnPagar.setVisibility(View.VISIBLE);
                        PuleBinding.BtnPagar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Pagar(Pule.Mid);
                            }
                        });
                    } else if (Pule.Premios > 0) {
                        PuleBinding.TvwPule.setTextColor(ContextCompat.getColor(Contexto, R.color.verde));
                    }

                    PuleBinding.TvwPule.setText(Pule.Puli);
                    PuleBinding.TvwData.setText(Utils.ToString(Pule.Registro, "dd/MM HH:mm"));

                    PuleBinding.TvwTotal.setText(Utils.ToHtml(MinhasApostas.this.getString(R.string.Total).toUpperCase() + " <b>" + Utils.ToString(Pule.Total) + "</b>"));
                    // A prize above zero is shown as bold green HTML; zero is shown as plain text.
                    if (Pule.Premios > 0) {
                        PuleBinding.TvwPremio.setText(Utils.ToHtml(MinhasApostas.this.getString(R.string.Premio).toUpperCase() + " <font color='#008000'><b>" + Utils.ToString(Pule.Premios) + "</b></font>"));
                    } else {
                        PuleBinding.TvwPremio.setText(MinhasApostas.this.getString(R.string.Premio).toUpperCase() + " " + Utils.ToString(Pule.Premios));
                    }

                    PuleBinding.BtnPule.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A null result means the pule has not been fetched since the last
                            // load, so Pule(String) fetches it; otherwise the cached copy fills
                            // the dialog without a request.
                            PuleDTO PuleSelecionada = (PuleDTO) Linq.First(MinhasApostas.this.Pules, Pule.Mid, "Mid");

                            if (PuleSelecionada == null) {
                                Pule(Pule.Mid);
                                return;
                            }

                            Alerta.Pule(Contexto, new Alerta.OnListenerInit() {
                                @Override
                                public void onOpcaoClick() {
                                }

                                @Override
                                public void onInitClick(AlertDialog Dialogo, ViewBinding viewBinding) {
                                    Pule(Contexto, viewBinding, PuleSelecionada);
                                }
                            });
                        }
                    });
                    Bind.FltApostas.addView(PuleBinding.getRoot());
                }
            }
        }, new CallBackErro() {
            @Override
            public void onPostExecute(RetornoDTO Retorno) {

                Bind.SrlApostas.setRefreshing(false);

                // Volta para a tela inicial
                if (Retorno.Erro == 2) {
                    startActivity(new Intent(Contexto, MainActivity.class));
                    getActivity().finish();
                }
            }
        }).Pules(DataInicio.getTime(), DataFinal.getTime());
    }

    /**
     * Opens the detail dialog first and fetches the pule from its init callback, so the dialog is
     * on screen while the request runs and is dismissed if it fails.
     */
    private void Pule(String Mid) {

        Alerta.Pule(Contexto, new Alerta.OnListenerInit() {
            @Override
            public void onOpcaoClick() {

            }

            @Override
            public void onInitClick(AlertDialog Dialogo, ViewBinding viewBinding) {

                new ApostaTask(Contexto, new CallBack() {
                    @Override
                    public void onPostExecute(Object Resultado) {
                        PuleDTO Pule = (PuleDTO) Resultado;

                        Pule(Contexto, viewBinding, Pule);

                        // Cached only after rendering, so the next tap on the same row finds it in
                        // Pules.
                        Pules.add(Pule);
                    }
                }, new CallBackErro() {
                    @Override
                    public void onPostExecute(RetornoDTO Retorno) {
                        Dialogo.dismiss();

                        // Volta para a tela inicial
                        if (Retorno.Erro == 2) {
                            // Same error code 2 handling as the list load; the return skips the
                            // error message because the screen is being left.
                            startActivity(new Intent(Contexto, MainActivity.class));
                            getActivity().finish();
                            return;
                        }

                        Alerta.Erro(Contexto, Retorno.Mensagem);
                    }
                }).Pule(Mid);
            }
        });
    }

    /**
     * Clearing Mid first stops any running payment poll before the details open; the reload that
     * follows also notifies the main screen.
     */
    private void MostraPule(PuleDTO Pule) {
        Mid = "";

        Alerta.Pule(Contexto, new Alerta.OnListenerInit() {
            @Override
            public void onInitClick(AlertDialog Dialogo, ViewBinding viewBinding) {
                Pule(Contexto, viewBinding, Pule);
            }

            @Override
            public void onOpcaoClick() {

            }
        });

        PopulaApostas(true);
    }

    /**
     * EmProgresso blocks a second tap while a payment request is running; every reply path resets
     * it.
     */
    private void Pagar(String PuleMid) {

        if (EmProgresso) {
            return;
        }

        EmProgresso = true;

        Alerta.QRCode(Contexto, new Alerta.OnListenerInit() {
            @Override
            public void onInitClick(AlertDialog Dialogo, ViewBinding viewBinding) {

                new ApostaTask(Contexto, new CallBack() {
                    @Override
                    public void onPostExecute(Object Resultado) {

                        PuleDTO Pule = (PuleDTO) Resultado;

                        // A null reply closes the QR dialog, shows the payment error and reloads
                        // the list.
                        if (Pule == null) {
                            Dialogo.dismiss();

                            Alerta.Erro(Contexto, R.string.ErroPagarPule);

                            PopulaApostas(true);

                        } else if (TextUtils.isEmpty(Pule.PIX)) {
                            Dialogo.dismiss();

                            MostraPule(Pule);

                        } else {

                            DialogQrcodeBinding Binding = (DialogQrcodeBinding) viewBinding;

                            // The PIX text becomes the QR bitmap, and the copy button puts the
                            // same text on the clipboard for pasting into a banking app.
                            Binding.IgvQRCode.setImageBitmap(Utils.QRCode(Pule.PIX));

                            Binding.BtnCopiar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager Clipboard = (ClipboardManager) Contexto.getSystemService(Context.CLIPBOARD_SERVICE);
                                    Clipboard.setPrimaryClip(ClipData.newPlainText("PIX", Pule.PIX));

                                    Alerta.Toast(Contexto, R.string.Copiado);
                                }
                            });

                            String Texto = Contexto.getString(R.string.Valor) + ": <b>R$ " + Utils.ToString(Pule.Total) + "</b>";

                            Binding.TvwValor.setText(Utils.ToHtml(Texto));
                            // Swaps the progress view for the QR view only once the code and the
                            // value are filled in.
                            Binding.LltProcesso.setVisibility(View.GONE);
                            Binding.LltQRCode.setVisibility(View.VISIBLE);

                            // These ids feed the Pago poll. A non-empty Mid is what keeps
                            // VerificaPagamento running; none starts if the dialog was closed.
                            Mid = Dialogo.isShowing() ? Pule.Mid : "";
                            MidPagamento = Pule.MidPagamento;

                            VerificaPagamento(Dialogo);
                        }

                        // Reset even while polling goes on, so the flag covers only the Pagar
                        // request itself.
                        EmProgresso = false;
                    }
                }, new CallBackErro() {
                    @Override
                    public void onPostExecute(RetornoDTO Retorno) {

                        // On a failed request the QR dialog closes, the server message is shown
                        // and the list reloads, which also notifies the main screen.
                        Dialogo.dismiss();

                        Alerta.Erro(Contexto, Retorno.Mensagem);

                        PopulaApostas(true);

                        EmProgresso = false;
                    }
                }).Pagar(PuleMid);
            }

            @Override
            public void onOpcaoClick() {
                // Closing the dialog stops the payment poll.
                Mid = "";

                // The list reloads because the pule may have been paid before the dialog was
                // closed.
                PopulaApostas(true);
            }
        });
    }

    /**
     * Polls every 8000 ms while the QR dialog is open. Mid works as the stop flag: an empty Mid
     * ends the loop. It is checked before each request and again on the reply, because MostraPule,
     * closing the dialog or onDestroy may clear it while a request is in flight.
     */
    private void VerificaPagamento(final AlertDialog Dialogo) {

        // Delay before each check, 8000 ms; each reply schedules the next one, so at most one
        // check is waiting at a time.
        final int Tempo = 8000;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (Mid.isEmpty()) {
                    return;
                }

                new ApostaTask(Contexto, new CallBack() {
                    @Override
                    public void onPostExecute(Object Resultado) {

                        if (Mid.isEmpty()) {
                            return;
                        }

                        PuleDTO Pule = (PuleDTO) Resultado;

                        // A null reply or a Pule with a non-empty Mid ends polling. EmProgresso is
                        // reset and the QR dialog closes; the pule is shown, or for a null reply
                        // the payment error. Any other reply schedules another 8000 ms check.
                        if (Pule == null || !Pule.Mid.isEmpty()) {
                            EmProgresso = false;

                            Dialogo.dismiss();

                            if (Pule == null) {
                                // Both ways out clear Mid: this branch directly, the other one
                                // through MostraPule.
                                Mid = "";

                                Alerta.Erro(Contexto, R.string.ErroPagarPule);

                                PopulaApostas(true);
                            } else {
                                MostraPule(Pule);
                            }

                        } else {
                            // No result yet, so another check is scheduled with the same dialog;
                            // the loop goes on until Mid is cleared or a final reply arrives.
                            VerificaPagamento(Dialogo);
                        }
                    }
                }).Pago(Mid, MidPagamento);
            }
        }, Tempo);
    }

    @Override
    public void onDestroy() {
        // Clearing Mid makes a pending run or an in-flight reply return at its Mid check instead
        // of touching this fragment.
        Mid = "";

        super.onDestroy();
    }

    /**
     * Fills the detail dialog from one PuleDTO: header fields, one block per aposta with its
     * lotteries and games, then total, gift, results and prizes, and finally swaps the spinner for
     * the content. The binding must be the DialogPuleBinding of the dialog opened by Alerta.Pule,
     * or the cast fails.
     */
    public static void Pule(Context Contexto, ViewBinding viewBinding, PuleDTO PuleSelecionada) {

        DialogPuleBinding Binding = (DialogPuleBinding) viewBinding;

        Binding.TvwPule.setText(Utils.ToHtml("<b>P:</b> " + PuleSelecionada.Puli));
        Binding.TvwData.setText(Utils.ToHtml("<b>D:</b> " + Utils.ToString(PuleSelecionada.Registro, "dd/MM/yy")));
        Binding.TvwHora.setText(Utils.ToHtml("<b>H:</b> " + Utils.ToString(PuleSelecionada.Registro, "HH:mm:ss")));
        // A Pagamento of 'P' shows the Pix label; any other value shows the credit label.
        Binding.TvwPagamento.setText(Utils.ToHtml("<b>P:</b> " + Contexto.getString(PuleSelecionada.Pagamento == 'P' ? R.string.Pix : R.string.Credito)));

        for (ApostaDTO Aposta : PuleSelecionada.Apostas) {

            DialogPuleApostaBinding ApostaBinding = DialogPuleApostaBinding.inflate(LayoutInflater.from(Contexto));

            ApostaBinding.TvwCorre.setText(Contexto.getString(R.string.CorreEm) + " " + Utils.ToString(Aposta.Data, "dd/MM/yyyy"));

            ArrayList<String> LoteriasNome = new ArrayList<>();
            for (final LoteriaDTO Loteria : Aposta.Loterias) {
                // A prized lottery is shown in red only when the aposta has more than one lottery;
                // names are joined with "/", e.g. Nome values A and B with B prized give
                // "A/<red>B".
                LoteriasNome.add(Loteria.Premio && Aposta.Loterias.size() > 1 ? "<font color='#CF0000'>" + Loteria.Nome + "</font>" : Loteria.Nome);
            }
            ApostaBinding.TvwLoterias.setText(Utils.ToHtml(TextUtils.join("/", LoteriasNome)));

            for (JogoDTO Jogo : Aposta.Jogos) {
                DialogPuleJogoBinding JogoBinding = DialogPuleJogoBinding.inflate(LayoutInflater.from(Contexto));

                ArrayList<String> JogoPremios = new ArrayList<>();
                // Premios is a list of flags by position; each entry equal to 1 adds its 1-based
                // ordinal, so [0, 1, 0, 1] gives "2º 4º".
                for (int iPremio = 0; iPremio < Jogo.Premios.size(); iPremio++) {
                    if (Jogo.Premios.get(iPremio).intValue() == 1) {
                        JogoPremios.add((iPremio + 1) + "º");
                    }
                }

                // The sigla is left-aligned and padded to five characters, so "G" becomes "G"
                // followed by four spaces and game rows line up.
                JogoBinding.TvwEsq.setText(String.format("%-5s", Jogo.TipoJogo.Sigla));
                JogoBinding.TvwDir.setText(TextUtils.join(" ", JogoPremios));
                ApostaBinding.TblJogos.addView(JogoBinding.getRoot());

                ArrayList<String> JogoNumeros = new ArrayList<>();
                for (NumeroDTO Numero : Jogo.Numeros) {

                    String JogoNumero;

                    // Group games turn each entry into an int and back, dropping leading zeros
                    // ("05" becomes "5"); the list is rewritten in place, so the DTO keeps the new
                    // strings.
                    if (Jogo.TipoJogo.Grupo) {
                        for (int iNumero = 0; iNumero < Numero.Lista.size(); iNumero ++) {
                            Numero.Lista.set(iNumero, String.valueOf(Integer.parseInt(Numero.Lista.get(iNumero))));
                        }

                        JogoNumero = TextUtils.join("-", Numero.Lista);
                    }
                    else if (Jogo.TipoJogo.Sigla.equals("MEGA")) {
                        // For MEGA the last entry is shown apart:
                        // ["01","02","03","04","05","06","13"] becomes "01-02-03-04-05-06", two
                        // line breaks, then "6º Gr. 13".
                        JogoNumero = String.format("%s<br /><br />6º Gr. %s", TextUtils.join("-", Numero.Lista.subList(0, Numero.Lista.size() - 1)), Numero.Lista.get(Numero.Lista.size() - 1));
                    }
                    else {
                        // A Caracteres value of 2 joins entries with "-", e.g. "12-34"; any other
                        // value joins them with nothing, e.g. "1234".
                        JogoNumero = TextUtils.join(Jogo.TipoJogo.Caracteres == 2 ? "-" : "", Numero.Lista);
                    }

                    // Prized numbers are wrapped in red after formatting, so the color covers the
                    // whole joined string.
                    JogoNumero = Numero.Premio ? "<font color='#CF0000'>" + JogoNumero + "</font>" : JogoNumero;

                    JogoNumeros.add(JogoNumero);
                }

                // With Caracteres of 2 each number gets its own row, with a divider row between
                // rows but not before the first; otherwise all numbers share one row joined by
                // spaces.
                if (Jogo.TipoJogo.Caracteres == 2) {
                    for (int iNumero = 0; iNumero < JogoNumeros.size(); iNumero ++) {
                        DialogPuleJogoBinding PuleJogoBinding = DialogPuleJogoBinding.inflate(LayoutInflater.from(Contexto));

                        if (iNumero > 0) {
                            ApostaBinding.TblJogos.addView(LayoutInflater.from(Contexto).inflate(R.layout.dialog_pule_linha, null));

                            PuleJogoBinding.TvwDir.setText(Utils.ToHtml(JogoNumeros.get(iNumero)));

                            ApostaBinding.TblJogos.addView(PuleJogoBinding.getRoot());

                        } else {
                            PuleJogoBinding.TvwDir.setText(Utils.ToHtml(JogoNumeros.get(iNumero)));

                            ApostaBinding.TblJogos.addView(PuleJogoBinding.getRoot());
                        }
                    }
                }
                else {
                    DialogPuleJogoBinding PuleJogoBinding = DialogPuleJogoBinding.inflate(LayoutInflater.from(Contexto));
                    PuleJogoBinding.TvwDir.setText(Utils.ToHtml(TextUtils.join(" ", JogoNumeros)));
                    ApostaBinding.TblJogos.addView(PuleJogoBinding.getRoot());
                }

                // Each game ends with a bold, right-aligned row holding its value.
                DialogPuleJogoBinding PuleJogoBinding = DialogPuleJogoBinding.inflate(LayoutInflater.from(Contexto));
                PuleJogoBinding.TvwDir.setTypeface(PuleJogoBinding.TvwDir.getTypeface(), Typeface.BOLD);
                PuleJogoBinding.TvwDir.setGravity(Gravity.RIGHT);
                PuleJogoBinding.TvwDir.setText(Utils.ToString(Jogo.Valor));
                ApostaBinding.TblJogos.addView(PuleJogoBinding.getRoot());
            }

            Binding.LltApostas.addView(ApostaBinding.getRoot());
        }

        Binding.TvwTotal.setText(Utils.ToHtml(Contexto.getString(R.string.Total).toUpperCase() + " <b>" + Utils.ToString(PuleSelecionada.Total) + "</b>"));

        // The gift line and its separator appear only for a non-empty Brinde, in red when
        // PremioBrinde is set.
        if (!TextUtils.isEmpty(PuleSelecionada.Brinde)) {
            String Texto = PuleSelecionada.PremioBrinde ?
                    Contexto.getString(R.string.Brinde) + " <font color='#CF0000'>" + PuleSelecionada.Brinde + "</font>" :
                    Contexto.getString(R.string.Brinde) + " " + PuleSelecionada.Brinde
            ;
            Binding.TvwBrinde.setText(Utils.ToHtml(Texto));
            Binding.TvwBrinde.setVisibility(View.VISIBLE);
            Binding.TvwBrindeBarra.setVisibility(View.VISIBLE);
        }

        // Results are joined with spaces and shown only when the list is non-empty; prizes appear
        // only above zero.
        if (!PuleSelecionada.Resultados.isEmpty()) {
            Binding.TvwResultado.setText(TextUtils.join(" ", PuleSelecionada.Resultados));
            Binding.TvwResultado.setVisibility(View.VISIBLE);
            Binding.TvwResultadoBarra.setVisibility(View.VISIBLE);
        }

        if (PuleSelecionada.Premios > 0) {
            Binding.TvwPremio.setText(Contexto.getString(R.string.Premios) + " " + Utils.ToString(PuleSelecionada.Premios));
            Binding.TvwPremio.setVisibility(View.VISIBLE);
            Binding.TvwPremioBarra.setVisibility(View.VISIBLE);
        }

        // The dialog shows a progress view until this point, so the content becomes visible only
        // once it is complete.
        Binding.CpiProgresso.setVisibility(View.GONE);
        Binding.LltPule.setVisibility(View.VISIBLE);
    }
}
