/*
 * Adapts a list of Reciter objects for an AdapterView and draws each one with its name above its
 * rewaya in the platform two-line item layout. The adapter holds the caller's list by reference,
 * so its count and rows follow whatever that list holds.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.model.Reciter;

import java.util.List;

public class ReciterAdapter extends BaseAdapter {
    public List<Reciter> reciters;
    public Context context;

    public ReciterAdapter(List<Reciter> reciters, Context context) {
        this.reciters = reciters;
        this.context = context;
    }

    @Override
    public int getCount() {
        return reciters.size();
    }

    @Override
    public Object getItem(int position) {
        return reciters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and a new one is inflated only when none is given; both texts
        // are set on every call, so a reused row never keeps old values.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(reciters.get(position).name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(reciters.get(position).rewaya);
        return convertView;
    }
}
