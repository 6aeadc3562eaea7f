/*
 * Builds the dialogs and date pickers that the screens use. Dialogo makes the plain dialogs: a
 * message, an optional title, no cancel, and an OK button that calls the listener if there is one.
 * The Show, Erro and Update overloads only choose the title, the text and the button for it.
 * Yes/no questions go through SimNao. The date pickers work on UTC midnights, and Utc and Dia
 * convert between those and local calendar days. Pule and QRCode inflate a layout, and Init shows
 * it and passes the open dialog and its binding back to the caller.
 */
package com.landeno.jogador;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.CompositeDateValidator;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.landeno.jogador.databinding.DialogPuleBinding;
import com.landeno.jogador.databinding.DialogQrcodeBinding;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The app's dialogs.
 */
public final class Alerta
{
    /**
     * Called by the positive button of a dialog built by Dialogo, and by Filtro once a range has
     * been picked.
     */
    public interface OnListenerOk
    {
        void onOkClick();
    }

    /**
     * SimNao calls these without a null check, so the listener has to be non-null.
     */
    public interface OnListenerSimNao
    {
        void onSimClick();

        void onNaoClick();
    }

    /** Gets the open dialog and its binding; onOpcaoClick is the dialog's button. */
    public interface OnListenerInit
    {
        void onInitClick(AlertDialog Dialogo, ViewBinding Binding);

        void onOpcaoClick();
    }

    /**
     * Gets the picked day on top of Utils.ToCalendar(Data): only year, month and day change, so
     * the rest comes from the Data passed in.
     */
    public interface OnListenerData
    {
        void onSelectDate(Date Data);
    }

    /**
     * The result is not cancelable, so only its buttons close it. A null listener leaves OK to
     * just close the dialog.
     */
    private static AlertDialog.Builder Dialogo(Context Contexto, int Titulo, CharSequence Mensagem, int Botao, OnListenerOk Listener)
    {
        AlertDialog.Builder Builder = new AlertDialog.Builder(Contexto).setMessage(Mensagem).setCancelable(false);

        // A title of 0 means no title. Show(Context, String, int, OnListenerOk) passes 0 when it
        // needs a title-less dialog.
        if (Titulo != 0)
        {
            Builder.setTitle(Titulo);
        }

        return Builder.setPositiveButton(Botao, (Dialog, Qual) ->
        {
            if (Listener != null)
            {
                Listener.onOkClick();
            }
        });
    }

    /** Forcar leaves no way out but the update. */
    public static void Update(Activity Activity, int Mensagem, boolean Forcar, OnListenerOk Listener)
    {
        AlertDialog.Builder Builder = Dialogo(Activity, R.string.Atualizacao, Activity.getString(Mensagem), R.string.Atualizar, Listener);

        // Only an optional update becomes cancelable again and gets a Depois button. That button
        // has no listener, so it only closes the dialog.
        if (!Forcar)
        {
            Builder.setCancelable(true).setNegativeButton(R.string.Depois, null);
        }

        Builder.show();
    }

    public static void Erro(Context Contexto, int Mensagem, OnListenerOk Listener)
    {
        Dialogo(Contexto, R.string.Erro, Contexto.getString(Mensagem), R.string.Ok, Listener).show();
    }

    /**
     * Takes text that is already a string, such as RetornoDTO.Mensagem, where the other overloads
     * take a resource id.
     */
    public static void Erro(Context Contexto, String Mensagem)
    {
        Dialogo(Contexto, R.string.Erro, Mensagem, R.string.Ok, null).show();
    }

    public static void Erro(Context Contexto, int Mensagem)
    {
        Erro(Contexto, Mensagem, null);
    }

    /** A dialog around View. */
    public static void Show(Context Contexto, int Titulo, View View, OnListenerOk Listener)
    {
        // The message is null, so the dialog shows only the given view under the title.
        Dialogo(Contexto, Titulo, null, R.string.Ok, Listener).setView(View).show();
    }

    public static void Show(Context Contexto, int Mensagem, OnListenerOk Listener)
    {
        // Passes 0 as the title, so this dialog has no title.
        Show(Contexto, Contexto.getString(Mensagem), 0, Listener);
    }

    public static void Show(Context Contexto, int Mensagem)
    {
        Show(Contexto, Mensagem, (OnListenerOk) null);
    }

    public static void Show(Context Contexto, String Mensagem, int Titulo, OnListenerOk Listener)
    {
        Dialogo(Contexto, Titulo, Mensagem, R.string.Ok, Listener).show();
    }

    /**
     * Both the message and the title are resource ids. The answer goes to Sim or Nao through
     * SimNao.
     */
    public static void Show(Context Contexto, int Mensagem, int Titulo, OnListenerSimNao Listener)
    {
        SimNao(Contexto, Titulo, Contexto.getString(Mensagem), Listener);
    }

    /** Asks to confirm Valor; Texto is HTML shown below it. */
    public static void Confirma(Context Contexto, int Titulo, double Valor, String Texto, OnListenerSimNao Listener)
    {
        // Builds the label of R.string.Valor, then "R$" and the value from Utils.ToString in bold,
        // a line break and then Texto. Utils.ToHtml turns the whole into styled text.
        SimNao(Contexto, Titulo, Utils.ToHtml(Contexto.getString(R.string.Valor) + ": <b>R$ " + Utils.ToString(Valor) + "</b><br />" + Texto), Listener);
    }

    private static void SimNao(Context Contexto, int Titulo, CharSequence Mensagem, OnListenerSimNao Listener)
    {
        // Titulo is set here with no zero check, unlike in Dialogo. Since the dialog is not
        // cancelable, only Sim or Nao closes it.
        new AlertDialog.Builder(Contexto).setTitle(Titulo).setMessage(Mensagem).setCancelable(false)
                .setPositiveButton(R.string.Sim, (Dialog, Botao) -> Listener.onSimClick())
                .setNegativeButton(R.string.Nao, (Dialog, Botao) -> Listener.onNaoClick())
                .show();
    }

    public static void Toast(Context Contexto, int Mensagem)
    {
        android.widget.Toast.makeText(Contexto, Mensagem, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** The picker works in UTC days: this moves such a day onto the local calendar. */
    private static void Dia(Calendar Calendario, long Utc)
    {
        // Reads the instant in UTC so that the day the picker meant is kept. Day D at 00:00 UTC is
        // still day D-1 at 21:00 in a UTC-3 zone, and a local read would give D-1.
        Calendar Dia = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Dia.setTimeInMillis(Utc);

        // Only the date fields are set, so Calendario keeps its time of day and its time zone.
        Calendario.set(Dia.get(Calendar.YEAR), Dia.get(Calendar.MONTH), Dia.get(Calendar.DAY_OF_MONTH));
    }

    private static long Utc(Date Data)
    {
        Calendar Local = Utils.ToCalendar(Data);
        Calendar Dia = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Without clear the UTC calendar would keep the current time, and the value would not fall
        // on the midnight that the picker expects.
        Dia.clear();
        Dia.set(Local.get(Calendar.YEAR), Local.get(Calendar.MONTH), Local.get(Calendar.DAY_OF_MONTH));

        return Dia.getTimeInMillis();
    }

    /** A date range, written into Inicio and Final. */
    public static void Filtro(Activity Activity, Calendar Inicio, Calendar Final, OnListenerOk Listener)
    {
        MaterialDatePicker<Pair<Long, Long>> Picker = MaterialDatePicker.Builder.dateRangePicker()
                .setSelection(new Pair<>(Utc(Inicio.getTime()), Utc(Final.getTime()))).build();

        // Inicio and Final are changed in place, and only their days change. Callers read them
        // again inside onOkClick.
        Picker.addOnPositiveButtonClickListener(Selecao ->
        {
            Dia(Inicio, Selecao.first);
            Dia(Final, Selecao.second);
            Listener.onOkClick();
        });

        // Activity has to be a FragmentActivity; any other type fails at this cast.
        Picker.show(((FragmentActivity) Activity).getSupportFragmentManager(), "Filtro");
    }

    /** A date from Minimo to Maximo. */
    public static void Calendario(FragmentManager Manager, Date Data, Date Minimo, Date Maximo, OnListenerData Listener)
    {
        // setStart and setEnd limit the months that are shown. The validator allows only the days
        // from Minimo's through Maximo's, both included.
        CalendarConstraints Limites = new CalendarConstraints.Builder().setStart(Utc(Minimo)).setEnd(Utc(Maximo))
                .setValidator(CompositeDateValidator.allOf(Arrays.asList(DateValidatorPointForward.from(Utc(Minimo)), DateValidatorPointBackward.before(Utc(Maximo) + 1)))).build();

        // Data should lie between Minimo and Maximo, since it is the day the picker opens on.
        MaterialDatePicker<Long> Picker = MaterialDatePicker.Builder.datePicker().setSelection(Utc(Data)).setCalendarConstraints(Limites).build();

        Picker.addOnPositiveButtonClickListener(Selecao ->
        {
            Calendar Escolhida = Utils.ToCalendar(Data);
            Dia(Escolhida, Selecao);
            Listener.onSelectDate(Escolhida.getTime());
        });

        Picker.show(Manager, "Calendario");
    }

    /**
     * The dialog is shown before onInitClick, so the listener gets a live dialog and can fill in
     * its views. Back and outside taps don't close it. The button calls onOpcaoClick and then
     * closes it.
     */
    private static void Init(Context Contexto, ViewBinding Binding, int Botao, OnListenerInit Listener)
    {
        AlertDialog Dialogo = new AlertDialog.Builder(Contexto).setView(Binding.getRoot()).setCancelable(false)
                .setPositiveButton(Botao, (Dialog, Qual) -> Listener.onOpcaoClick()).show();

        Listener.onInitClick(Dialogo, Binding);
    }

    /** A pule, filled by onInitClick. */
    public static void Pule(Context Contexto, OnListenerInit Listener)
    {
        // Its only button is Fechar, which leads to onOpcaoClick.
        Init(Contexto, DialogPuleBinding.inflate(LayoutInflater.from(Contexto)), R.string.Fechar, Listener);
    }

    /** A PIX charge: in progress, then its QR code, then paid. */
    public static void QRCode(Context Contexto, OnListenerInit Listener)
    {
        // Built like Pule from its own layout. The listener moves the views through the stages of
        // the charge.
        Init(Contexto, DialogQrcodeBinding.inflate(LayoutInflater.from(Contexto)), R.string.Fechar, Listener);
    }
}
