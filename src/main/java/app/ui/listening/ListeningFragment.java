/*
 * Shows a spinner of reciters read from the local SQLite "Reciters" table and, for the chosen
 * reciter, a list of the suras it offers, each with an mp3 URL made from the reciter's server and
 * a three-digit sura number. loadReciters runs from onCreateView, onResume and the retry button;
 * it fills the spinner and calls loadSuras, and picking a reciter calls loadSuras again and saves
 * the spinner position. A broadcast receiver, registered in onResume and unregistered in onPause,
 * listens for "Online_Track" intents and moves the adapter's highlighted playing link forward,
 * back or off. The reciter and sura positions live in the "listinigFragment" preferences, and the
 * link last played comes from the "quranService" preferences.
 */
package app.ui.listening;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;

import com.islamicApp.AlFurkan.R;

import app.adapters.ReciterAdapter;
import app.adapters.SuraAdapter;
import app.core.model.Reciter;
import app.data.ConnectionUtils;
import app.data.DatabaseHelper;
import app.models.Sura;
import app.viewmodels.ListeningViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListeningFragment extends Fragment implements View.OnClickListener {
    public String qareePosKey = "qareePos";
    public String suraPosKey = "suraPos";
    public SharedPreferences listeningPrefs, quranPrefs;
    public Spinner reciterSpinner;
    public RecyclerView suraList;
    public SuraAdapter suraAdapter;
    public ArrayList<Sura> suras = new ArrayList<>();
    public final ArrayList<String> suraNames = new ArrayList<>();
    public LinearLayout connectionLayout;
    public Button retryButton;
    public ProgressBar loadingBar;
    /**
     * Reacts to the "onlineAction" extra of "Online_Track" broadcasts. Each action sets
     * suraAdapter.playingLink from the link stored under the position's decimal string as key,
     * with "" when none is stored, then redraws the list. Both preference files and suraAdapter
     * must already be set by onCreateView and loadSuras.
     */
    public BroadcastReceiver onlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String onlineAction = intent.getStringExtra("onlineAction");
            if (onlineAction != null && (onlineAction.equals("SuraFinished") || onlineAction.equals("play_next_sura"))) {
                // Next track. With no stored position the default of -1 gives 0, the first sura. A
                // position above getItemCount() - 1 wraps back to 0.
                int suraCurrentPos = listeningPrefs.getInt(suraPosKey, -1) + 1;
                // Example with 10 items: a stored position of 9 becomes 10, which is above 9, so
                // playback wraps to position 0.
                suraCurrentPos = suraCurrentPos <= suraAdapter.getItemCount() - 1 ? suraCurrentPos : 0;
                suraAdapter.playingLink = listeningPrefs.getString("" + suraCurrentPos, "");
                suraAdapter.notifyDataSetChanged();
                listeningPrefs.edit().putInt(suraPosKey, suraCurrentPos).apply();
            } else if (onlineAction != null && onlineAction.equals("play_previous_sura")) {
                // Previous track does not wrap: a stored 0, or the default -1 when nothing is
                // stored, gives a negative value that is clamped to 0.
                int suraCurrentPos = listeningPrefs.getInt(suraPosKey, -1) - 1;
                suraCurrentPos = suraCurrentPos >= 0 ? suraCurrentPos : 0;
                suraAdapter.playingLink = listeningPrefs.getString("" + suraCurrentPos, "");
                suraAdapter.notifyDataSetChanged();
                listeningPrefs.edit().putInt(suraPosKey, suraCurrentPos).apply();
            } else if (onlineAction != null && onlineAction.equals("closesura")) {
                // Clears the highlight only; the stored sura position is left as it was, so next
                // and previous carry on from it.
                suraAdapter.playingLink = "";
                suraAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Any exception from unregistering is shown as a toast instead of being thrown, so
            // pausing does not crash the fragment.
            getActivity().unregisterReceiver(onlineReceiver);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume to pair with the unregister in onPause. Reloading the reciters
        // here rebuilds the spinner and the sura list whenever the fragment comes back.
        getActivity().registerReceiver(onlineReceiver, new IntentFilter("Online_Track"));
        loadReciters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.listening_fragment, container, false);
        // Holds the reciter position, the sura position and the per-position links the receiver
        // reads.
        listeningPrefs = getActivity().getSharedPreferences("listinigFragment", Context.MODE_PRIVATE);
        quranPrefs = getActivity().getSharedPreferences("quranService", Context.MODE_PRIVATE);
        reciterSpinner = root.findViewById(R.id.reciters_spinner);
        suraList = root.findViewById(R.id.swar_listen_recyclerview);
        ListeningViewModel listeningViewModel = new ViewModelProvider(this).get(ListeningViewModel.class);
        loadingBar = root.findViewById(R.id.loading_progressBar);
        retryButton = root.findViewById(R.id.retry_internet_connect_btn);
        retryButton.setOnClickListener(this);
        connectionLayout = root.findViewById(R.id.connection_lo);
        // Must come after the findViewById calls, since loadReciters uses loadingBar,
        // reciterSpinner and connectionLayout, and loadSuras uses suraList.
        loadReciters();
        return root;
    }

    /**
     * Builds a new SuraAdapter on each call, so any earlier adapter is dropped and its playing
     * link comes only from quranPrefs below.
     */
    public void loadSuras(Reciter reciter) {
        suraAdapter = new SuraAdapter(getActivity());
        final ArrayList<String> allSurahNames = new ArrayList<>();
        String[] mSuraNames = new String[] {
                "الفاتحه",
                "البقرة",
                "آل عمران",
                "النساء",
                "المائدة",
                "الأنعام",
                "الأعراف",
                "الأنفال",
                "التوبة",
                "يونس",
                "هود",
                "يوسف",
                "الرعد",
                "إبراهيم",
                "الحجر",
                "النحل",
                "الإسراء",
                "الكهف",
                "مريم",
                "طه",
                "الأنبياء",
                "الحج",
                "المؤمنون",
                "النّور",
                "الفرقان",
                "الشعراء",
                "النّمل",
                "القصص",
                "العنكبوت",
                "الرّوم",
                "لقمان",
                "السجدة",
                "الأحزاب",
                "سبأ",
                "فاطر",
                "يس",
                "الصافات",
                "ص",
                "الزمر",
                "غافر",
                "فصّلت",
                "الشورى",
                "الزخرف",
                "الدّخان",
                "الجاثية",
                "الأحقاف",
                "محمد",
                "الفتح",
                "الحجرات",
                "ق",
                "الذاريات",
                "الطور",
                "النجم",
                "القمر",
                "الرحمن",
                "الواقعة",
                "الحديد",
                "المجادلة",
                "الحشر",
                "الممتحنة",
                "الصف",
                "الجمعة",
                "المنافقون",
                "التغابن",
                "الطلاق",
                "التحريم",
                "الملك",
                "القلم",
                "الحاقة",
                "المعارج",
                "نوح",
                "الجن",
                "المزّمّل",
                "المدّثر",
                "القيامة",
                "الإنسان",
                "المرسلات",
                "النبأ",
                "النازعات",
                "عبس",
                "التكوير",
                "الإنفطار",
                "المطفّفين",
                "الإنشقاق",
                "البروج",
                "الطارق",
                "الأعلى",
                "الغاشية",
                "الفجر",
                "البلد",
                "الشمس",
                "الليل",
                "الضحى",
                "الشرح",
                "التين",
                "العلق",
                "القدر",
                "البينة",
                "الزلزلة",
                "العاديات",
                "القارعة",
                "التكاثر",
                "العصر",
                "الهمزة",
                "الفيل",
                "قريش",
                "الماعون",
                "الكوثر",
                "الكافرون",
                "النصر",
                "المسد",
                "الإخلاص",
                "الفلق",
                "الناس",
        };
        // Sura names in order, so a name's index plus one is its sura number. It is used below to
        // turn a name back into that number for the URL.
        allSurahNames.addAll(Arrays.asList(mSuraNames).subList(0, 114));
        String reciterSuras = reciter.suras;
        // reciter.suras is a comma-separated list of 1-based sura numbers such as "1,2,114". A
        // piece that is not an integer throws NumberFormatException, and a number outside the name
        // array's range throws ArrayIndexOutOfBoundsException.
        String[] suraNumbers = reciterSuras.split(",");
        // suras and suraNames are fields reused across calls, and suras is the very list handed to
        // the adapter, so they are emptied before refilling instead of being appended to.
        if (suraNames.size() != 0)
            suraNames.clear();
        if (suras.size() != 0)
            suras.clear();
        for (String number : suraNumbers) {
            Sura sura = new Sura();
            suraNames.add(mSuraNames[Integer.parseInt(number) - 1]);
            sura.name = mSuraNames[Integer.parseInt(number) - 1];
            String link;
            // Pads the sura number to three digits. For a server S, sura 2 gives "S/002.mp3", 36
            // gives "S/036.mp3" and 114 gives "S/114.mp3". The number is found by the name's
            // position in allSurahNames, which returns the first match.
            if (allSurahNames.indexOf(mSuraNames[Integer.parseInt(number) - 1]) + 1 >= 100) {
                link = reciter.server + "/";
            } else if (allSurahNames.indexOf(mSuraNames[Integer.parseInt(number) - 1]) + 1 < 100
                    && allSurahNames.indexOf(mSuraNames[Integer.parseInt(number) - 1]) + 1 >= 10) {
                link = reciter.server + "/0";
            } else
                link = reciter.server + "/00";
            sura.url = link + (allSurahNames.indexOf(mSuraNames[Integer.parseInt(number) - 1]) + 1) + ".mp3";
            sura.reciterName = reciter.name;
            suras.add(sura);
        }
        suraAdapter.suras = suras;
        suraAdapter.notifyDataSetChanged();
        suraList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only when a connection is reported is the last played link from quranPrefs highlighted.
        if (ConnectionUtils.isConnected()) {
            suraAdapter.playingLink = quranPrefs.getString("suraLink", "");
            suraAdapter.notifyDataSetChanged();
        }
        suraList.setAdapter(suraAdapter);
        //run item animations into recyclerview
        Context context = suraList.getContext();
        // Each item animates in with quran_layout_anim; scheduleLayoutAnimation below starts it on
        // the next layout.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.quran_layout_anim);
        suraList.setLayoutAnimation(controller);
        suraAdapter.notifyDataSetChanged();
        suraList.scheduleLayoutAnimation();
        suraAdapter.onSuraClickListener = new SuraAdapter.OnSuraClickListener() {
        };
    }

    @Override
    public void onClick(View v) {
        // The retry button reruns the full reciter load.
        if (v.getId() == R.id.retry_internet_connect_btn) {
            //retry loading reciters
            loadReciters();
        }
    }

    public final void loadReciters() {
        //show progress bar
        loadingBar.setVisibility(View.VISIBLE);
        DatabaseHelper helper = new DatabaseHelper(getActivity());
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = new String[]
                {"raw_id", "Server", "letter", "name", "count", "suras", "rewaya", "id"};
        // Reads every row with no filter or order, so spinner positions follow the table's row
        // order, and saved positions are indexes into that order.
        Cursor cursor = db.query("Reciters", columns,
                null, null,
                null, null, null, null);
        final List<Reciter> allReciters = new ArrayList<>();
        // Only the server, name, suras and rewaya columns are copied into each Reciter.
        if (cursor.moveToFirst()) {
            do {
                Reciter reciter = new Reciter();
                reciter.server = cursor.getString(cursor.getColumnIndex("Server"));
                reciter.name = cursor.getString(cursor.getColumnIndex("name"));
                reciter.suras = cursor.getString(cursor.getColumnIndex("suras"));
                reciter.rewaya = cursor.getString(cursor.getColumnIndex("rewaya"));
                allReciters.add(reciter);
            } while (cursor.moveToNext());
        }
        // The cursor and helper are closed before the views are touched, because all needed data
        // is now in allReciters.
        cursor.close();
        helper.close();
        ReciterAdapter adapter = new ReciterAdapter(allReciters, getActivity());
        reciterSpinner.setAdapter(adapter);
        Intent quranIntent = getActivity().getIntent();
        // When the activity was started with a "qareeLink" extra, the first reciter whose server
        // equals it is selected; with no match, the spinner keeps its default selection.
        if (quranIntent.getStringExtra("qareeLink") != null) {
            for (int i = 0; i < allReciters.size(); i++) {
                if (allReciters.get(i).server.equals(quranIntent.getStringExtra("qareeLink"))) {
                    //select the reciter passed in by the intent
                    reciterSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            // Without the extra, the last saved reciter position is restored, or 0 the first time.
            reciterSpinner.setSelection(listeningPrefs.getInt(qareePosKey, 0));
        }
        loadingBar.setVisibility(View.GONE);
        // The connection panel is hidden after a load, so pressing retry clears it once the
        // reciters are read.
        connectionLayout.setVisibility(View.GONE);
        // Suras are loaded for the saved position, not the reciter matched from the intent. The
        // saved value must be a valid index into allReciters.
        loadSuras(allReciters.get(listeningPrefs.getInt(qareePosKey, 0)));
        // A new listener replaces the old one on each load.
        reciterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //get selected reciter position
                int selectedReciterPos = adapterView.getSelectedItemPosition();
                loadSuras(allReciters.get(selectedReciterPos));
                listeningPrefs.edit().putInt(qareePosKey, selectedReciterPos).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
