/*
 * Shows one of four leaderboards fetched over HTTP, rebuilding the whole screen in code each time
 * a reply is accepted. Shortly after onCreate, the first request, get_rank_general, is sent. Each
 * get_rank_* method sends a GET through HttpConnection with its own Handler, splits the
 * pipe-separated reply into the static lv_arr, and passes it to the matching create_table_* method
 * when the first field is "ok". Each create_table_* method lays out a four-button menu that starts
 * the requests, a title, a header row and one row per fixed-size record, then calls
 * setContentView. The shared ProgressDialog ties these steps together: callers show it before a
 * request, a successful build cancels it, and a reply that leaves it showing ends in an error
 * toast.
 */
package com.melvebex;

import static com.melvebex.globalapp.get_lang;
import static com.melvebex.globalapp.paid;
import static com.melvebex.globalapp.screen_mult;
import static com.melvebex.globalapp.show_paid;
import static com.melvebex.globalapp.show_tournament;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvebex.connection.HttpConnection;

/**
 * Activity with no layout resource. Every screen it shows is built by a create_table_* method and
 * replaced whole by the next accepted reply, so no view survives from one list to the next.
 */
public class lobby_ranking extends Activity {
    /**
     * Created while the activity is constructed on the UI thread, so the delayed first load posted
     * through it runs on that thread and may touch views and the dialog.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so one array is shared by all four reply handlers and by every instance of this
     * activity. It holds the last reply split on '|', with the status at index 0 and records from
     * index 1. Row listeners keep their own reference through the datos parameter, so a later
     * reply that reassigns lv_arr does not change what an existing row passes on.
     */
    private static String[] lv_arr;
    /**
     * One progress dialog serves every request. Callers show it before sending, create_table_*
     * cancels it after a build, onStop cancels it, and a reply handler that still finds it showing
     * treats the reply as a failure.
     */
    private ProgressDialog mSpinner;

    /**
     * Only prepares the dialog and schedules the first load. No content view is set here, so the
     * window has no content until the first accepted reply is drawn.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpinner = new ProgressDialog(this);
        // requestWindowFeature on a dialog must come before its first show(), which installs the
        // dialog's content. Calling it after that point is rejected by the framework.
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The first load runs 100 ms after onCreate, through the UI-thread handler rather than
        // inline. onStop removes this callback, so an activity stopped within that window sends no
        // request.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }
    /**
     * Does the same as the general menu button: shows the dialog with get_lang(43) plus an
     * ellipsis, then starts get_rank_general, whose reply handler cancels or reports through that
     * dialog.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            mSpinner.setMessage(get_lang(43)+"...");
            mSpinner.show();
            get_rank_general();
        }
    };

    /**
     * Cancels the dialog and drops the pending first load before handing on to the superclass. A
     * first load that already fired is not affected by removeCallbacks.
     */
    @Override
    public void onStop() {
        mSpinner.cancel();
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onStop();
    }
    /**
     * Expects datos as split by get_rank_general: datos[0] is the status and each player takes
     * seven fields from index 1 on. Every call builds a fresh view tree and installs it with
     * setContentView at the end, so the previous table and its listeners are discarded rather than
     * updated.
     */
    public void create_table_general(final String[] datos) {
        TextView puntos, nombre;
        TextView imagen;
        // The root background is fully transparent (alpha 00), so the window background shows
        // behind the table.
        LinearLayout layout=new LinearLayout(this);
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        ScrollView scroll = new ScrollView(this);
        scroll.setVerticalScrollBarEnabled(true);
        scroll.setHorizontalScrollBarEnabled(false);
        // Stretching and shrinking every column makes the columns fill the full width and narrow
        // to fit it, so no cell needs a fixed width. The menu table below repeats this for its
        // four buttons.
        TableLayout table = new TableLayout(this);
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);
        // Menu table
        TableLayout tableMenu = new TableLayout(this);
        tableMenu.setStretchAllColumns(true);
        tableMenu.setShrinkAllColumns(true);
        // One row holds all four menu buttons. Each create_table_* method builds its own set, so
        // button state never carries over between screens.
        TableRow filaMenu = new TableRow(this);
        Button buttonGeneral = new Button(this);
        Button buttonTorneos = new Button(this);
        Button buttonDiario = new Button(this);
        Button buttonSemanal = new Button(this);

        // GONE rather than INVISIBLE: when show_tournament is anything but 1, buttonTorneos takes
        // no space and the other three buttons stretch across the row.
        if (show_tournament==1) buttonTorneos.setVisibility(View.VISIBLE);
        else buttonTorneos.setVisibility(View.GONE);

        buttonGeneral.setText(get_lang(44));
        // The button for the table on screen uses button_green and the others button_blue. Each
        // create_table_* method changes which one is green.
        buttonGeneral.setBackgroundResource(R.drawable.button_green);
        buttonGeneral.setTextColor(Color.WHITE);
        // Tapping the current list's button shows the dialog and requests the same list again. The
        // reply then replaces this whole screen, menu included.
        buttonGeneral.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(43)+"...");
                mSpinner.show();
                get_rank_general();
            }
        });
        buttonTorneos.setText(get_lang(45));
        buttonTorneos.setBackgroundResource(R.drawable.button_blue);
        buttonTorneos.setTextColor(Color.WHITE);
        // In this table the other three lists are gated on paid. When paid is false, no request is
        // sent and the dialog is not shown; show_paid receives this activity and a key naming the
        // list instead.
        buttonTorneos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (paid==true) {
                    mSpinner.setMessage(get_lang(46)+"...");
                    mSpinner.show();
                    get_rank_torneos();
                }
                else show_paid(lobby_ranking.this,"rankingtorneos");
            }
        });
        buttonDiario.setText(get_lang(47));
        buttonDiario.setBackgroundResource(R.drawable.button_blue);
        buttonDiario.setTextColor(Color.WHITE);
        buttonDiario.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as buttonTorneos, with its own dialog text from get_lang(48) and its
                // own key for show_paid.
                if (paid==true) {
                    mSpinner.setMessage(get_lang(48)+"...");
                    mSpinner.show();
                    get_rank_dia();
                }
                else show_paid(lobby_ranking.this,"rankingdiario");
            }
        });
        buttonSemanal.setText(get_lang(49));
        buttonSemanal.setBackgroundResource(R.drawable.button_blue);
        buttonSemanal.setTextColor(Color.WHITE);
        buttonSemanal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate again; get_rank_semana runs only when paid is true.
                if (paid==true) {
                    mSpinner.setMessage(get_lang(50)+"...");
                    mSpinner.show();
                    get_rank_semana();
                }
                else show_paid(lobby_ranking.this,"rankingsemanal");
            }
        });
        // The order of addView sets left-to-right position: buttonGeneral, buttonTorneos,
        // buttonSemanal, buttonDiario. This differs from the order the buttons were created and
        // configured in.
        filaMenu.addView(buttonGeneral);
        filaMenu.addView(buttonTorneos);
        filaMenu.addView(buttonSemanal);
        filaMenu.addView(buttonDiario);
        // #D0000000 is mostly opaque black. The 8-pixel bottom padding separates the menu from the
        // title that follows.
        filaMenu.setBackgroundColor(Color.parseColor("#D0000000"));
        filaMenu.setPadding(0,0,0,8);
        tableMenu.addView(filaMenu);
        // The menu is a nested TableLayout added to the outer table. A child of a TableLayout that
        // is not a TableRow spans all columns, so the four buttons are sized apart from the data
        // columns below.
        table.addView(tableMenu);

        // title
        TextView titulo = new TextView(this);
        titulo.setText(get_lang(51));
        // Text sizes are given in dip times screen_mult; 18 with a screen_mult of 1.5 gives 27
        // dip. Every label in this class scales the same way.
        titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18*screen_mult);
        titulo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        titulo.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        titulo.setTextColor(Color.rgb(255, 255, 255));
        titulo.setPadding(0,5,0,5);
        titulo.setBackgroundColor(Color.parseColor("#D0000000"));
        // FILL_PARENT width makes the title band reach across the whole table, with its text
        // centred in it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        table.addView(titulo,params);

        // titles
        final TableRow fila0 = new TableRow(this);
        // This blank TextView only reserves the header cell above the picture column and gives it
        // the shared header background.
        imagen=new TextView(this);
        imagen.setText("");
        imagen.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        imagen.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        imagen.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        imagen.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(imagen);
        final TextView rank0 = new TextView(this);
        rank0.setText("#");
        rank0.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        rank0.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        rank0.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        rank0.setTextColor(Color.rgb(255, 255, 255));
        rank0.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(rank0);
        nombre = new TextView(this);
        nombre.setText(get_lang(39));
        nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        nombre.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        nombre.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        nombre.setTextColor(Color.rgb(255, 255, 255));
        nombre.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(nombre);
        final TextView puntos0 = new TextView(this);
        puntos0.setText(get_lang(40));
        puntos0.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        puntos0.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        puntos0.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        puntos0.setTextColor(Color.rgb(255, 255, 255));
        puntos0.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(puntos0);
        // nombre is reused for the last two header labels. Each assignment creates a new TextView,
        // so the views already added to fila0 stay where they are.
        nombre = new TextView(this);
        nombre.setText(get_lang(41));
        nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        nombre.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        nombre.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        nombre.setTextColor(Color.rgb(255, 255, 255));
        nombre.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(nombre);
        nombre = new TextView(this);
        nombre.setText(get_lang(42));
        nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        nombre.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        nombre.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        nombre.setTextColor(Color.rgb(255, 255, 255));
        nombre.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(nombre);
        table.addView(fila0);
        // table data
        int j=0;
        // i + 6 < length admits only complete seven-field records, so a short tail is skipped
        // instead of read past the end. With 15 entries, i = 1 reads 1..7, i = 8 reads 8..14, and
        // i = 15 fails because 21 < 15 is false, giving two rows. A reply of just "ok" still draws
        // the menu, title and header.
        for (int i = 1; (i + 6) < datos.length; i += 7){
            j=j+1;
            final TableRow fila = new TableRow(this);
            fila.setGravity(Gravity.CENTER_VERTICAL);
            // datos[i] goes to globalapp.image_array, which supplies the ImageView placed in the
            // first column.
            ImageView imagen2 = globalapp.image_array(datos[i+0],this);
            // The cast binds to screen_mult before the multiply, so a screen_mult of 1.5 gives
            // (int)1.5 * 2 = 2 pixels of padding, not 3.
            imagen2.setPadding((int)screen_mult*2,(int)screen_mult*2,(int)screen_mult*2,(int)screen_mult*2);
            imagen2.setBackgroundResource(R.drawable.shape2);
            fila.addView(imagen2);
            TextView rank = new TextView(this);
            // Html.fromHtml turns the font and b tags into spans. For the top five rows the
            // #53D2FD colour therefore overrides the default text colour set below.
            if (j<=5) rank.setText(Html.fromHtml("<font color='#53D2FD'><b>"+datos[i+1]+"</b></font>"));
            else rank.setText(datos[i+1]);
            rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            rank.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            rank.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            rank.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(rank);
            nombre = new TextView(this);
            // The name is trimmed and split on runs of spaces. With two or more words it shows the
            // first word, a space, the second word's first letter and a period, so "First  Second
            // Third" becomes "First S.". A single word is shown as is. An empty or all-space name
            // splits to one empty string and leaves an empty cell.
            String [] p_nombre_split=datos[i+2].trim().split(" +");
            if (p_nombre_split.length>1){
                if (j<=5) nombre.setText(Html.fromHtml("<font color='#53D2FD'><b>"+p_nombre_split[0]+" "+p_nombre_split[1].substring(0, 1)+".</b></font>"));
                else nombre.setText(p_nombre_split[0]+" "+p_nombre_split[1].substring(0, 1)+".");
            }
            else {
                if (j<=5) nombre.setText(Html.fromHtml("<font color='#53D2FD'><b>"+p_nombre_split[0]+"</b></font>"));
                else nombre.setText(p_nombre_split[0]);
            }
            nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            nombre.setGravity(Gravity.LEFT);
            nombre.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            nombre.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(nombre);
            // Only the picture takes taps; the rank, name and score cells have no listener.
            imagen2.setClickable(true);
            // i is copied into a final local because the anonymous listener can only capture final
            // locals. On a tap, the listener reads datos[i2 + 6], the seventh and last field of
            // this row's record.
            final int i2=i;
            // The listener reads this view's text at tap time, so mostrar_historial receives the
            // shortened name as shown, not the full datos[i + 2]. For a top-five row, toString on
            // the styled text drops the tags.
            final TextView nombre22 = nombre;
            imagen2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    globalapp.mostrar_historial(lobby_ranking.this,datos[i2+6],nombre22.getText().toString());
                }
            });
            puntos= new TextView(this);
            // Top-five score cells get bold white markup; later rows get plain text in the
            // near-white colour set below.
            if (j<=5) puntos.setText(Html.fromHtml("<font color='#FFFFFF'><b>"+datos[i+3]+"</b></font>"));
            else puntos.setText(datos[i+3]);
            puntos.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            puntos.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            puntos.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            puntos.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(puntos);
            // puntos2 and puntos3 fill the fifth and sixth columns, under the get_lang(41) and
            // get_lang(42) headers, from datos[i + 4] and datos[i + 5]. They get no top-five
            // styling.
            TextView puntos2= new TextView(this);
            puntos2.setText(datos[i+4]);
            puntos2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            puntos2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            puntos2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            puntos2.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(puntos2);
            TextView puntos3= new TextView(this);
            puntos3.setText(datos[i+5]);
            puntos3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            puntos3.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            puntos3.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            puntos3.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(puntos3);
            table.addView(fila);
        }
        // A ScrollView holds a single direct child, so the menu, title, header and rows all live
        // in this one table and scroll together.
        scroll.addView(table);
        layout.addView(scroll);
        // setContentView swaps the new tree in as a whole, dropping the previous screen and its
        // listeners.
        setContentView(layout);
        // Cancelling here, before the reply handler checks isShowing, keeps a successful load from
        // also showing the error toast.
        mSpinner.cancel();
    }
    /**
     * Same layout as create_table_general, but each record has five fields: picture key, rank,
     * name and score, with the value for mostrar_historial at i + 4. The header and rows have four
     * cells each, and the menu buttons here send their requests with no paid check.
     */
    public void create_table_semana(final String[] datos) {
        TextView puntos, nombre;
        TextView imagen;
        LinearLayout layout=new LinearLayout(this);
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        ScrollView scroll = new ScrollView(this);
        scroll.setVerticalScrollBarEnabled(true);
        scroll.setHorizontalScrollBarEnabled(false);
        TableLayout table = new TableLayout(this);
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);
        // Menu table
        TableLayout tableMenu = new TableLayout(this);
        tableMenu.setStretchAllColumns(true);
        tableMenu.setShrinkAllColumns(true);
        TableRow filaMenu = new TableRow(this);
        Button buttonGeneral = new Button(this);
        Button buttonTorneos = new Button(this);
        Button buttonDiario = new Button(this);
        Button buttonSemanal = new Button(this);

        // Visibility follows show_tournament the same way in every create_table_* method, so
        // buttonTorneos is hidden or shown consistently across all four screens.
        if (show_tournament==1) buttonTorneos.setVisibility(View.VISIBLE);
        else buttonTorneos.setVisibility(View.GONE);

        buttonGeneral.setText(get_lang(44));
        buttonGeneral.setBackgroundResource(R.drawable.button_blue);
        buttonGeneral.setTextColor(Color.WHITE);
        buttonGeneral.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(43)+"...");
                mSpinner.show();
                get_rank_general();
            }
        });
        buttonTorneos.setText(get_lang(45));
        buttonTorneos.setBackgroundResource(R.drawable.button_blue);
        buttonTorneos.setTextColor(Color.WHITE);
        buttonTorneos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(46)+"...");
                mSpinner.show();
                get_rank_torneos();
            }
        });
        buttonDiario.setText(get_lang(47));
        buttonDiario.setBackgroundResource(R.drawable.button_blue);
        buttonDiario.setTextColor(Color.WHITE);
        buttonDiario.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(48)+"...");
                mSpinner.show();
                get_rank_dia();
            }
        });
        buttonSemanal.setText(get_lang(49));
        // buttonSemanal is the green one here, marking this table as the one on screen.
        buttonSemanal.setBackgroundResource(R.drawable.button_green);
        buttonSemanal.setTextColor(Color.WHITE);
        buttonSemanal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(50)+"...");
                mSpinner.show();
                get_rank_semana();
            }
        });
        filaMenu.addView(buttonGeneral);
        filaMenu.addView(buttonTorneos);
        filaMenu.addView(buttonSemanal);
        filaMenu.addView(buttonDiario);
        filaMenu.setBackgroundColor(Color.parseColor("#D0000000"));
        filaMenu.setPadding(0,0,0,8);
        tableMenu.addView(filaMenu);
        table.addView(tableMenu);
        // title
        TextView titulo = new TextView(this);
        // The title comes from get_lang(52). The header row below has four cells, matching the
        // four views added for each record.
        titulo.setText(get_lang(52));
        titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18*screen_mult);
        titulo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        titulo.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        titulo.setTextColor(Color.rgb(255, 255, 255));
        titulo.setPadding(0,5,0,5);
        titulo.setBackgroundColor(Color.parseColor("#D0000000"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        table.addView(titulo,params);
        // titles
        final TableRow fila0 = new TableRow(this);
        imagen=new TextView(this);
        imagen.setText("");
        imagen.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        imagen.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        imagen.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        imagen.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(imagen);
        final TextView rank0 = new TextView(this);
        rank0.setText("#");
        rank0.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        rank0.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        rank0.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        rank0.setTextColor(Color.rgb(255, 255, 255));
        rank0.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(rank0);
        nombre = new TextView(this);
        nombre.setText(get_lang(39));
        nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        nombre.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        nombre.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        nombre.setTextColor(Color.rgb(255, 255, 255));
        nombre.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(nombre);
        final TextView puntos0 = new TextView(this);
        puntos0.setText(get_lang(40));
        puntos0.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        puntos0.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        puntos0.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        puntos0.setTextColor(Color.rgb(255, 255, 255));
        puntos0.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(puntos0);
        table.addView(fila0);
        // table data

        int j=0;
        // i + 4 < length keeps only whole five-field records. With 11 entries, rows start at i = 1
        // and i = 6, then i = 11 fails because 15 < 11 is false. A reply of just "ok" draws no
        // rows.
        for (int i = 1; (i + 4) < datos.length; i += 5){
            j=j+1;
            final TableRow fila = new TableRow(this);
            fila.setGravity(Gravity.CENTER_VERTICAL);
            ImageView imagen2 = globalapp.image_array(datos[i+0],this);
            imagen2.setPadding((int)screen_mult*2,(int)screen_mult*2,(int)screen_mult*2,(int)screen_mult*2);
            imagen2.setBackgroundResource(R.drawable.shape2);
            fila.addView(imagen2);
            TextView rank = new TextView(this);
            if (j<=5) rank.setText(Html.fromHtml("<font color='#53D2FD'><b>"+datos[i+1]+"</b></font>"));
            else rank.setText(datos[i + 1]);
            rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            rank.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            rank.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            rank.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(rank);
            nombre = new TextView(this);
            // Same shortening as the general table: trimmed, split on runs of spaces, then the
            // first word plus the second word's initial and a period.
            String [] p_nombre_split=datos[i+2].trim().split(" +");
            if (p_nombre_split.length>1){
                if (j<=5) nombre.setText(Html.fromHtml("<font color='#53D2FD'><b>"+p_nombre_split[0]+" "+p_nombre_split[1].substring(0, 1)+".</b></font>"));
                else nombre.setText(p_nombre_split[0]+" "+p_nombre_split[1].substring(0, 1)+".");
            }
            else {
                if (j<=5) nombre.setText(Html.fromHtml("<font color='#53D2FD'><b>"+p_nombre_split[0]+"</b></font>"));
                else nombre.setText(p_nombre_split[0]);
            }
            nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            nombre.setGravity(Gravity.LEFT);
            nombre.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            nombre.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(nombre);
            imagen2.setClickable(true);
            // i2 fixes this row's start index for the listener. datos[i2 + 4] is the fifth and
            // last field of the record.
            final int i2=i;
            final TextView nombre22 = nombre;
            imagen2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    globalapp.mostrar_historial(lobby_ranking.this,datos[i2+4],nombre22.getText().toString());
                }
            });
            // The score is the last column here, so the row has four views in line with the four
            // header cells.
            puntos= new TextView(this);
            if (j<=5) puntos.setText(Html.fromHtml("<font color='#FFFFFF'><b>"+datos[i+3]+"</b></font>"));
            else puntos.setText(datos[i+3]);
            puntos.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            puntos.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            puntos.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            puntos.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(puntos);
            table.addView(fila);
        }
        scroll.addView(table);
        layout.addView(scroll);
        setContentView(layout);
        // Cancelled before control returns to get_rank_semana's handler, whose isShowing check
        // then finds the dialog closed and shows no toast.
        mSpinner.cancel();
    }

    /**
     * Same five-field records, header and row layout as create_table_semana. Only the title, from
     * get_lang(53), and the green menu button differ.
     */
    public void create_table_dia(final String[] datos) {
        TextView puntos, nombre;
        TextView imagen;
        LinearLayout layout=new LinearLayout(this);
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        ScrollView scroll = new ScrollView(this);
        scroll.setVerticalScrollBarEnabled(true);
        scroll.setHorizontalScrollBarEnabled(false);
        TableLayout table = new TableLayout(this);
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);
        // Menu table
        TableLayout tableMenu = new TableLayout(this);
        tableMenu.setStretchAllColumns(true);
        tableMenu.setShrinkAllColumns(true);
        TableRow filaMenu = new TableRow(this);
        Button buttonGeneral = new Button(this);
        Button buttonTorneos = new Button(this);
        Button buttonDiario = new Button(this);
        Button buttonSemanal = new Button(this);

        if (show_tournament==1) buttonTorneos.setVisibility(View.VISIBLE);
        else buttonTorneos.setVisibility(View.GONE);

        buttonGeneral.setText(get_lang(44));
        buttonGeneral.setBackgroundResource(R.drawable.button_blue);
        buttonGeneral.setTextColor(Color.WHITE);
        buttonGeneral.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(43)+"...");
                mSpinner.show();
                get_rank_general();
            }
        });
        buttonTorneos.setText(get_lang(45));
        buttonTorneos.setBackgroundResource(R.drawable.button_blue);
        buttonTorneos.setTextColor(Color.WHITE);
        buttonTorneos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(46)+"...");
                mSpinner.show();
                get_rank_torneos();
            }
        });
        buttonDiario.setText(get_lang(47));
        // buttonDiario is green here, marking this table as current.
        buttonDiario.setBackgroundResource(R.drawable.button_green);
        buttonDiario.setTextColor(Color.WHITE);
        buttonDiario.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(48)+"...");
                mSpinner.show();
                get_rank_dia();
            }
        });
        buttonSemanal.setText(get_lang(49));
        buttonSemanal.setBackgroundResource(R.drawable.button_blue);
        buttonSemanal.setTextColor(Color.WHITE);
        buttonSemanal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(50)+"...");
                mSpinner.show();
                get_rank_semana();
            }
        });
        filaMenu.addView(buttonGeneral);
        filaMenu.addView(buttonTorneos);
        filaMenu.addView(buttonSemanal);
        filaMenu.addView(buttonDiario);
        filaMenu.setBackgroundColor(Color.parseColor("#D0000000"));
        filaMenu.setPadding(0,0,0,8);
        tableMenu.addView(filaMenu);
        table.addView(tableMenu);

        // title
        TextView titulo = new TextView(this);
        titulo.setText(get_lang(53));
        titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18*screen_mult);
        titulo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        titulo.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        titulo.setTextColor(Color.rgb(255, 255, 255));
        titulo.setPadding(0,5,0,5);
        titulo.setBackgroundColor(Color.parseColor("#D0000000"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        table.addView(titulo,params);
        // titles
        final TableRow fila0 = new TableRow(this);
        imagen=new TextView(this);
        imagen.setText("");
        imagen.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        imagen.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        imagen.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        imagen.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(imagen);
        final TextView rank0 = new TextView(this);
        rank0.setText("#");
        rank0.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        rank0.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        rank0.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        rank0.setTextColor(Color.rgb(255, 255, 255));
        rank0.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(rank0);
        nombre = new TextView(this);
        nombre.setText(get_lang(39));
        nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        nombre.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        nombre.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        nombre.setTextColor(Color.rgb(255, 255, 255));
        nombre.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(nombre);
        final TextView puntos0 = new TextView(this);
        puntos0.setText(get_lang(40));
        puntos0.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        puntos0.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        puntos0.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        puntos0.setTextColor(Color.rgb(255, 255, 255));
        puntos0.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(puntos0);
        table.addView(fila0);
        // table data

        int j=0;
        // The same five-field stride applies here. With 16 entries, rows start at 1, 6 and 11,
        // since 15 < 16 holds, then i = 16 fails because 20 < 16 is false: three rows drawn from
        // entries 1 to 15.
        for (int i = 1; (i + 4) < datos.length; i += 5){
            j=j+1;
            final TableRow fila = new TableRow(this);
            fila.setGravity(Gravity.CENTER_VERTICAL);
            ImageView imagen2 = globalapp.image_array(datos[i+0],this);
            imagen2.setPadding((int)screen_mult*2,(int)screen_mult*2,(int)screen_mult*2,(int)screen_mult*2);
            imagen2.setBackgroundResource(R.drawable.shape2);
            fila.addView(imagen2);
            TextView rank = new TextView(this);
            if (j<=5) rank.setText(Html.fromHtml("<font color='#53D2FD'><b>"+datos[i+1]+"</b></font>"));
            else rank.setText(datos[i + 1]);
            rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            rank.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            rank.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            rank.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(rank);
            nombre = new TextView(this);
            // The name is shortened as in the other tables, so a long name never pushes the score
            // column off the row.
            String [] p_nombre_split=datos[i+2].trim().split(" +");
            if (p_nombre_split.length>1){
                if (j<=5) nombre.setText(Html.fromHtml("<font color='#53D2FD'><b>"+p_nombre_split[0]+" "+p_nombre_split[1].substring(0, 1)+".</b></font>"));
                else nombre.setText(p_nombre_split[0]+" "+p_nombre_split[1].substring(0, 1)+".");
            }
            else {
                if (j<=5) nombre.setText(Html.fromHtml("<font color='#53D2FD'><b>"+p_nombre_split[0]+"</b></font>"));
                else nombre.setText(p_nombre_split[0]);
            }
            nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            nombre.setGravity(Gravity.LEFT);
            nombre.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            nombre.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(nombre);
            imagen2.setClickable(true);
            // The last field of each five-field record, datos[i2 + 4], is what the picture's
            // listener passes on.
            final int i2=i;
            final TextView nombre22 = nombre;
            imagen2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    globalapp.mostrar_historial(lobby_ranking.this,datos[i2+4],nombre22.getText().toString());
                }
            });
            puntos= new TextView(this);
            if (j<=5) puntos.setText(Html.fromHtml("<font color='#FFFFFF'><b>"+datos[i+3]+"</b></font>"));
            else puntos.setText(datos[i+3]);
            puntos.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            puntos.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            puntos.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            puntos.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(puntos);
            table.addView(fila);
        }
        scroll.addView(table);
        layout.addView(scroll);
        setContentView(layout);
        // This cancel comes before the reply handler's isShowing check, which is what separates a
        // drawn table from the failure toast.
        mSpinner.cancel();
    }
    /**
     * Five-field layout as in create_table_semana and create_table_dia, but the title uses
     * get_lang(54) and the score column header uses get_lang(45), the same text as buttonTorneos.
     */
    public void create_table_torneos(final String[] datos) {
        TextView puntos, nombre;
        TextView imagen;
        LinearLayout layout=new LinearLayout(this);
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        ScrollView scroll = new ScrollView(this);
        scroll.setVerticalScrollBarEnabled(true);
        scroll.setHorizontalScrollBarEnabled(false);
        TableLayout table = new TableLayout(this);
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);
        // Menu table
        TableLayout tableMenu = new TableLayout(this);
        tableMenu.setStretchAllColumns(true);
        tableMenu.setShrinkAllColumns(true);
        TableRow filaMenu = new TableRow(this);
        Button buttonGeneral = new Button(this);
        Button buttonTorneos = new Button(this);
        Button buttonDiario = new Button(this);
        Button buttonSemanal = new Button(this);

        if (show_tournament==1) buttonTorneos.setVisibility(View.VISIBLE);
        else buttonTorneos.setVisibility(View.GONE);

        buttonGeneral.setText(get_lang(44));
        buttonGeneral.setBackgroundResource(R.drawable.button_blue);
        buttonGeneral.setTextColor(Color.WHITE);
        buttonGeneral.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(43)+"...");
                mSpinner.show();
                get_rank_general();
            }
        });
        buttonTorneos.setText(get_lang(45));
        // buttonTorneos is green here. If show_tournament is not 1, it is still hidden, even on
        // its own table.
        buttonTorneos.setBackgroundResource(R.drawable.button_green);
        buttonTorneos.setTextColor(Color.WHITE);
        buttonTorneos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(46)+"...");
                mSpinner.show();
                get_rank_torneos();
            }
        });
        buttonDiario.setText(get_lang(47));
        buttonDiario.setBackgroundResource(R.drawable.button_blue);
        buttonDiario.setTextColor(Color.WHITE);
        buttonDiario.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(48)+"...");
                mSpinner.show();
                get_rank_dia();
            }
        });
        buttonSemanal.setText(get_lang(49));
        buttonSemanal.setBackgroundResource(R.drawable.button_blue);
        buttonSemanal.setTextColor(Color.WHITE);
        buttonSemanal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner.setMessage(get_lang(50)+"...");
                mSpinner.show();
                get_rank_semana();
            }
        });
        filaMenu.addView(buttonGeneral);
        filaMenu.addView(buttonTorneos);
        filaMenu.addView(buttonSemanal);
        filaMenu.addView(buttonDiario);
        filaMenu.setBackgroundColor(Color.parseColor("#D0000000"));
        filaMenu.setPadding(0,0,0,8);
        tableMenu.addView(filaMenu);
        table.addView(tableMenu);

        // title
        TextView titulo = new TextView(this);
        titulo.setText(get_lang(54));
        titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18*screen_mult);
        titulo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        titulo.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        titulo.setTextColor(Color.rgb(255, 255, 255));
        titulo.setPadding(0,5,0,5);
        titulo.setBackgroundColor(Color.parseColor("#D0000000"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        table.addView(titulo,params);
        // titles
        final TableRow fila0 = new TableRow(this);
        imagen=new TextView(this);
        imagen.setText("");
        imagen.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        imagen.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        imagen.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        imagen.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(imagen);
        final TextView rank0 = new TextView(this);
        rank0.setText("#");
        rank0.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        rank0.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        rank0.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        rank0.setTextColor(Color.rgb(255, 255, 255));
        rank0.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(rank0);
        nombre = new TextView(this);
        nombre.setText(get_lang(39));
        nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        nombre.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        nombre.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        nombre.setTextColor(Color.rgb(255, 255, 255));
        nombre.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(nombre);
        final TextView puntos0 = new TextView(this);
        // Unlike the other tables, the score header uses get_lang(45) rather than get_lang(40).
        puntos0.setText(get_lang(45));
        puntos0.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
        puntos0.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        puntos0.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        puntos0.setTextColor(Color.rgb(255, 255, 255));
        puntos0.setBackgroundColor(Color.parseColor("#80000000"));
        fila0.addView(puntos0);
        table.addView(fila0);
        // table data

        int j=0;
        // Only whole five-field records are drawn; a trailing partial record is ignored.
        for (int i = 1; (i+4) < datos.length; i+=5){
            j=j+1;
            final TableRow fila = new TableRow(this);
            fila.setGravity(Gravity.CENTER_VERTICAL);
            ImageView imagen2 = globalapp.image_array(datos[i+0],this);
            imagen2.setPadding((int)screen_mult*2,(int)screen_mult*2,(int)screen_mult*2,(int)screen_mult*2);
            imagen2.setBackgroundResource(R.drawable.shape2);
            fila.addView(imagen2);
            TextView rank = new TextView(this);
            if (j<=5) rank.setText(Html.fromHtml("<font color='#53D2FD'><b>"+datos[i+1]+"</b></font>"));
            else rank.setText(datos[i + 1]);
            rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            rank.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            rank.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            rank.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(rank);
            nombre = new TextView(this);
            String [] p_nombre_split=datos[i+2].trim().split(" +");
            if (p_nombre_split.length>1){
                if (j<=5) nombre.setText(Html.fromHtml("<font color='#53D2FD'><b>"+p_nombre_split[0]+" "+p_nombre_split[1].substring(0, 1)+".</b></font>"));
                else nombre.setText(p_nombre_split[0]+" "+p_nombre_split[1].substring(0, 1)+".");
            }
            else {
                if (j<=5) nombre.setText(Html.fromHtml("<font color='#53D2FD'><b>"+p_nombre_split[0]+"</b></font>"));
                else nombre.setText(p_nombre_split[0]);
            }
            nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            nombre.setGravity(Gravity.LEFT);
            nombre.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            nombre.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(nombre);
            imagen2.setClickable(true);
            final int i2=i;
            final TextView nombre22 = nombre;
            imagen2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // datos[i2 + 4] and the displayed name are read when the picture is tapped,
                    // not when the row is built.
                    globalapp.mostrar_historial(lobby_ranking.this,datos[i2+4],nombre22.getText().toString());
                }
            });
            puntos= new TextView(this);
            if (j<=5) puntos.setText(Html.fromHtml("<font color='#FFFFFF'><b>"+datos[i+3]+"</b></font>"));
            else puntos.setText(datos[i+3]);
            puntos.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14*screen_mult);
            puntos.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            puntos.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            puntos.setTextColor(Color.rgb(240, 240, 240));
            fila.addView(puntos);
            table.addView(fila);
        }
        scroll.addView(table);
        layout.addView(scroll);
        setContentView(layout);
        // Closing the dialog here marks the reply as handled for get_rank_torneos's handler, so no
        // toast follows.
        mSpinner.cancel();
    }

    /**
     * Sends the request through HttpConnection and handles the reply later in the Handler built
     * here. That Handler is bound to the calling thread's looper, which is the UI thread, since
     * every caller is a click or the posted runnable. A message with what 1 carries an Exception;
     * what 2 carries the response body as a String.
     */
    public void get_rank_general() {
        Handler handler = new Handler(){
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                    case 1:
                        // An exception is only printed. The current screen stays as it is, and the
                        // check after the switch reports the failure if the dialog is up.
                        Exception e = (Exception) msg.obj;
                        e.printStackTrace();
                        break;
                    case 2:
                        String s = (String)msg.obj;
                        // An empty body skips parsing. Splitting it would give one empty field,
                        // which fails the "ok" test anyway.
                        if (!s.equals("")) {
                            // "[|]" is a regex character class holding a literal pipe; a bare "|"
                            // would mean alternation. Trailing empty fields are dropped, so
                            // "ok|a|" gives ["ok", "a"] and "|||" gives an empty array, which the
                            // length check then guards.
                            lv_arr = s.split("[|]");
                            // Only a reply whose first field is exactly "ok" rebuilds the screen.
                            // The records start at index 1, seven fields per player. Any other
                            // reply, and an exception delivered with what 1, leaves the current
                            // table on screen; the spinner still up then closes with an error.
                            if (lv_arr.length>0 && lv_arr[0].equals("ok")) create_table_general(lv_arr);
                        }
                        break;
                }
                // Runs after every message, whatever its what value. If the dialog is still
                // showing, no table was built for this reply, so the dialog is cancelled and
                // get_lang(133) is shown as a short toast.
                if (mSpinner.isShowing()) { mSpinner.cancel(); Toast.makeText(getApplicationContext(), get_lang(133) + "...", Toast.LENGTH_SHORT).show(); }
            }
        };

        // The URL is globalapp.url with the script path appended. The four get_rank_* methods
        // differ only in this path and in which create_table_* method they call.
        new HttpConnection(handler).get(globalapp.url+"php/android_get_ranking.php");
    }
    /**
     * Same request and reply handling as get_rank_general. A reply starting with "ok" goes to
     * create_table_dia, which reads five fields per record.
     */
    public void get_rank_dia() {
        Handler handler = new Handler(){
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                    case 1:
                        Exception e = (Exception) msg.obj;
                        e.printStackTrace();
                        break;
                    case 2:
                        String s = (String)msg.obj;
                        if (!s.equals("")) {
                            lv_arr = s.split("[|]");
                            // lv_arr is reassigned as soon as the body is split, even when the
                            // status is not "ok". Only an "ok" status rebuilds the screen.
                            if (lv_arr.length>0 && lv_arr[0].equals("ok")) create_table_dia(lv_arr);
                        }
                        break;
                }
                // A failure or rejected reply leaves the dialog up until this check, which cancels
                // it and shows the get_lang(133) toast.
                if (mSpinner.isShowing()) { mSpinner.cancel(); Toast.makeText(getApplicationContext(), get_lang(133) + "...", Toast.LENGTH_SHORT).show(); }
            }
        };
        // The daily list is fetched from its own script under globalapp.url.
        new HttpConnection(handler).get(globalapp.url+"php/android_get_ranking_dia.php");
    }
    /**
     * Same handling as get_rank_general. An accepted reply goes to create_table_semana with
     * five-field records.
     */
    public void get_rank_semana() {
        Handler handler = new Handler(){
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                    case 1:
                        Exception e = (Exception) msg.obj;
                        e.printStackTrace();
                        break;
                    case 2:
                        String s = (String)msg.obj;
                        if (!s.equals("")) {
                            lv_arr = s.split("[|]");
                            // The status must be exactly "ok". Any other first field leaves the
                            // current screen in place, with lv_arr already replaced.
                            if (lv_arr.length>0 && lv_arr[0].equals("ok")) create_table_semana(lv_arr);
                        }
                        break;
                }
                if (mSpinner.isShowing()) { mSpinner.cancel(); Toast.makeText(getApplicationContext(), get_lang(133) + "...", Toast.LENGTH_SHORT).show(); }
            }
        };

        // The weekly list has its own script path; the rest of the request is identical to the
        // other three.
        new HttpConnection(handler).get(globalapp.url+"php/android_get_ranking_semana.php");
    }
    /**
     * Same handling as get_rank_general. An accepted reply goes to create_table_torneos with
     * five-field records.
     */
    public void get_rank_torneos() {
        Handler handler = new Handler(){
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                    case 1:
                        Exception e = (Exception) msg.obj;
                        e.printStackTrace();
                        break;
                    case 2:
                        String s = (String)msg.obj;
                        if (!s.equals("")) {
                            lv_arr = s.split("[|]");
                            // Only an "ok" status builds the tournament table. Otherwise the
                            // dialog stays up for the check below to report.
                            if (lv_arr.length>0 && lv_arr[0].equals("ok")) create_table_torneos(lv_arr);
                        }
                        break;
                }
                if (mSpinner.isShowing()) { mSpinner.cancel(); Toast.makeText(getApplicationContext(), get_lang(133) + "...", Toast.LENGTH_SHORT).show(); }
            }
        };

        // The tournament list is fetched from its own script under globalapp.url.
        new HttpConnection(handler).get(globalapp.url+"php/android_get_ranking_torneos.php");
    }
}
