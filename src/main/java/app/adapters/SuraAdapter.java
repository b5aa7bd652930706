/*
 * Shows sura rows in a RecyclerView and tints the row whose url equals playingLink with the
 * playing_sura color, leaving other rows transparent. Each bind also writes the bound sura's url
 * into the listening preferences, keyed by its position as text. Callers fill suras and set
 * playingLink directly.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.islamicApp.AlFurkan.R;

import app.models.Sura;

import java.util.ArrayList;

public class SuraAdapter extends RecyclerView.Adapter<SuraAdapter.SuraHolder> {
    public ArrayList<Sura> suras = new ArrayList<>();
    public String playingLink;
    public OnSuraClickListener onSuraClickListener;
    public Context context;
    // The fragment's receiver reads the next or previous sura's link here, under its position.
    public SharedPreferences listeningPrefs;

    public SuraAdapter(Context context) {
        this.context = context;
        // Same file name the test reads, so these position keys share one store with qareePos and
        // suraPos.
        listeningPrefs = context.getSharedPreferences("listinigFragment", Context.MODE_PRIVATE);
    }

    @Override
    public SuraHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuraHolder(LayoutInflater.from(context).inflate(R.layout.sura_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SuraHolder holder, int position) {
        Sura sura = suras.get(position);
        holder.name.setText(sura.name);
        holder.reciterName.setText(sura.reciterName);
        // sura.url must not be null; an empty or null playingLink matches no row, so after
        // closesura nothing is tinted.
        holder.itemView.setBackgroundColor(sura.url.equals(playingLink)
                ? context.getResources().getColor(R.color.playing_sura) : Color.TRANSPARENT);
        // Only rows that have been bound are recorded, so an unscrolled position has no key;
        // position 2, for example, writes key "2".
        listeningPrefs.edit().putString("" + position, sura.url).apply();
    }

    @Override
    public int getItemCount() {
        return suras.size();
    }

    public interface OnSuraClickListener {
    }

    public static class SuraHolder extends RecyclerView.ViewHolder {
        public TextView name, reciterName;

        public SuraHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.sura_name);
            reciterName = itemView.findViewById(R.id.sura_reciter_name);
        }
    }
}
