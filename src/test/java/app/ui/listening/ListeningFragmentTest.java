/*
 * Robolectric tests that drive the listening screen through MainActivity, using the seeded
 * reciters database and the shared preference files. Each test goes through start, which runs the
 * activity setup and drains the main looper, so posted work has finished before any assertion.
 * Inputs are set either before start, through database rows, preference keys or connectivity, or
 * afterwards through Online_Track broadcasts. Results are read from the fragment's views and
 * adapters and from the listening preferences.
 */
package app.ui.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDebug;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.islamicApp.AlFurkan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.MainActivity;
import app.data.DatabaseHelper;
import app.models.Sura;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListeningFragmentTest {
    /**
     * Server bases of the three seeded reciters in row order; a sura url appends a slash and a
     * three-digit number, so sura 7 ends in "/007.mp3".
     */
    static final String AFS = "https://server8.mp3quran.net/afs", BASIT = "https://server7.mp3quran.net/basit",
            MAHER = "https://server12.mp3quran.net/maher";
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Same file SuraAdapter writes to; the fragment keeps qareePos and suraPos here.
     */
    final SharedPreferences listening = context.getSharedPreferences("listinigFragment", Context.MODE_PRIVATE);
    ActivityController<MainActivity> controller;

    ListeningFragment start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        // The fragment is found in android.R.id.content, where MainActivity added it.
        return (ListeningFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    ListeningFragment start() {
        return start(new Intent(context, MainActivity.class));
    }

    static void idle() {
        // Runs the pending main-looper tasks so broadcasts and posted work are handled before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void broadcast(String action) {
        // Sends the Online_Track intent with the command in the onlineAction extra, then drains
        // the looper so the receiver has run.
        context.sendBroadcast(new Intent("Online_Track").putExtra("onlineAction", action));
        idle();
    }

    void firstReciterSuras(String suras) {
        ContentValues values = new ContentValues();
        values.put("suras", suras);
        // Rewrites the suras column of the row with id "1", the first seeded reciter.
        new DatabaseHelper(context).getWritableDatabase().update("Reciters", values, "id = ?", new String[] {"1"});
    }

    void addReciter() {
        ContentValues values = new ContentValues();
        values.put("Server", "https://example.org/new");
        values.put("name", "new");
        values.put("suras", "1");
        // Adds a fourth row with only Server, name and suras set, so a test can see whether the
        // reciters are read again.
        new DatabaseHelper(context).getWritableDatabase().insert("Reciters", null, values);
    }

    static List<String> urls(ListeningFragment fragment) {
        List<String> urls = new ArrayList<>();
        for (Sura sura : fragment.suraAdapter.suras)
            urls.add(sura.url);
        return urls;
    }

    static boolean drawnPlaying(ListeningFragment fragment, int position) {
        // The row must be bound, since findViewHolderForAdapterPosition returns null for a
        // position without a holder; setBackgroundColor leaves a ColorDrawable to compare.
        View row = fragment.suraList.findViewHolderForAdapterPosition(position).itemView;
        return ((ColorDrawable) row.getBackground()).getColor() == fragment.getResources().getColor(R.color.playing_sura);
    }

    @Test
    public void opensOnStoredReciter() {
        // Stored position 1 should select the second reciter, whose urls then head the list.
        listening.edit().putInt("qareePos", 1).commit();
        ListeningFragment fragment = start();
        assertTrue(fragment.isResumed());
        assertEquals(3, fragment.reciterSpinner.getAdapter().getCount());
        assertEquals(1, fragment.reciterSpinner.getSelectedItemPosition());
        // There are 114 rows because the seeded suras list holds every number from 1 to 114.
        assertEquals(114, fragment.suraList.getAdapter().getItemCount());
        assertEquals(BASIT + "/001.mp3", urls(fragment).get(0));
        assertEquals(View.GONE, fragment.loadingBar.getVisibility());
        assertEquals(View.GONE, fragment.connectionLayout.getVisibility());
    }

    @Test
    public void pickedReciterIsListedAndStored() {
        ListeningFragment fragment = start();
        // Index 2 is the third reciter, so row 113 is its sura 114, and 2 is persisted as
        // qareePos.
        fragment.reciterSpinner.setSelection(2);
        idle();
        assertEquals(MAHER + "/114.mp3", urls(fragment).get(113));
        assertEquals(2, listening.getInt("qareePos", 0));
    }

    @Test
    public void qareeLinkSelectsItsReciterOrLeavesTheFirst() {
        // A qareeLink equal to a seeded Server selects that reciter.
        ListeningFragment fragment = start(new Intent(context, MainActivity.class).putExtra("qareeLink", BASIT));
        assertEquals(1, fragment.reciterSpinner.getSelectedItemPosition());
        assertEquals(BASIT + "/001.mp3", urls(fragment).get(0));

        listening.edit().putInt("qareePos", 2).commit();
        // With a trailing slash the link matches no Server exactly, so selection falls back to
        // index 0, and that 0 replaces the stored 2.
        fragment = start(new Intent(context, MainActivity.class).putExtra("qareeLink", BASIT + "/"));
        assertEquals(0, fragment.reciterSpinner.getSelectedItemPosition());
        assertEquals(AFS + "/001.mp3", urls(fragment).get(0));
        assertEquals(0, listening.getInt("qareePos", -1));
    }

    @Test
    public void retryReloadsReciters() {
        ListeningFragment fragment = start();
        addReciter();
        // Number of open database entries before the retry; the same count afterwards shows the
        // reload left no extra database open.
        int open = SQLiteDebug.getDatabaseInfo().dbStats.size();
        fragment.retryButton.performClick();
        // Four reciters show that the retry read the table again, including the row from
        // addReciter.
        assertEquals(4, fragment.reciterSpinner.getAdapter().getCount());
        assertEquals(open, SQLiteDebug.getDatabaseInfo().dbStats.size());
    }

    @Test
    public void listsTheReciterSuras() {
        firstReciterSuras("7,36,114");
        ListeningFragment fragment = start();
        List<String> names = new ArrayList<>();
        for (Sura sura : fragment.suraAdapter.suras)
            names.add(sura.name);
        // Expected names of suras 7, 36 and 114, in the order stored in the suras column.
        assertEquals(Arrays.asList("الأعراف", "يس", "الناس"), names);
        assertEquals(Arrays.asList(AFS + "/007.mp3", AFS + "/036.mp3", AFS + "/114.mp3"), urls(fragment));
    }

    @Test
    public void broadcastsMoveThePlayingRow() {
        firstReciterSuras("7,36,114");
        ListeningFragment fragment = start();
        List<String> urls = urls(fragment);
        broadcast("SuraFinished");
        assertEquals(urls.get(0), fragment.suraAdapter.playingLink);
        // Next moves from row 0 to row 1, stores suraPos 1 and redraws, so only row 1 is tinted.
        broadcast("play_next_sura");
        assertEquals(urls.get(1), fragment.suraAdapter.playingLink);
        assertEquals(1, listening.getInt("suraPos", -1));
        assertTrue(drawnPlaying(fragment, 1));
        assertFalse(drawnPlaying(fragment, 0));
        broadcast("play_previous_sura");
        assertEquals(urls.get(0), fragment.suraAdapter.playingLink);
        // closesura sets playingLink to empty and suraPos back to 0.
        broadcast("closesura");
        assertEquals("", fragment.suraAdapter.playingLink);
        assertEquals(0, listening.getInt("suraPos", -1));
    }

    @Test
    public void nextWrapsPreviousStopsAtFirstOtherActionsIgnored() {
        firstReciterSuras("7,36,114");
        // Starting at the last of three suras: next wraps from 2 to 0, and previous at 0 stays at
        // 0.
        listening.edit().putInt("suraPos", 2).commit();
        ListeningFragment fragment = start();
        broadcast("play_next_sura");
        assertEquals(0, listening.getInt("suraPos", -1));
        broadcast("play_previous_sura");
        assertEquals(0, listening.getInt("suraPos", -1));
        assertEquals(AFS + "/007.mp3", fragment.suraAdapter.playingLink);
        // An unhandled action leaves both the link and the position unchanged.
        broadcast("pause");
        assertEquals(AFS + "/007.mp3", fragment.suraAdapter.playingLink);
        assertEquals(0, listening.getInt("suraPos", -1));
    }

    @Test
    public void playingSuraIsMarkedOnlyWhenConnected() {
        // The playing link comes from the quranService preferences; sura 2's url is list row 1.
        context.getSharedPreferences("quranService", Context.MODE_PRIVATE).edit()
                .putString("suraLink", AFS + "/002.mp3").commit();
        ListeningFragment fragment = start();
        assertTrue(drawnPlaying(fragment, 1));
        assertFalse(drawnPlaying(fragment, 0));

        // With no active network, the same stored link leaves row 1 untinted.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fragment = start();
        assertFalse(drawnPlaying(fragment, 1));
    }

    @Test
    public void pausedIgnoresBroadcastsResumedFollowsAndReloads() {
        ListeningFragment fragment = start();
        // While the fragment is paused, a broadcast writes nothing, so suraPos stays absent.
        controller.pause();
        broadcast("play_next_sura");
        assertFalse(listening.contains("suraPos"));
        addReciter();
        // After resume the reciters are read again (now four) and broadcasts are handled, storing
        // suraPos 0.
        controller.resume();
        idle();
        assertEquals(4, fragment.reciterSpinner.getAdapter().getCount());
        broadcast("play_next_sura");
        assertEquals(0, listening.getInt("suraPos", -1));
    }
}
