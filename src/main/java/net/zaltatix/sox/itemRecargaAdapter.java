/*
 * Feeds a list view with recharge records, producing one row per itemRecarga from the consultaitem
 * layout. The adapter holds the list it is given by reference, so later changes to that list are
 * the ones the view reads back.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class itemRecargaAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<itemRecarga> items;

    public itemRecargaAdapter(Activity activity, ArrayList<itemRecarga> items) {
        this.activity = activity;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    /**
     * The row id is the record's own getId value, not its position in the list.
     */
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A recycled row is reused as it is; the layout is inflated only when no row is passed in.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inf.inflate(R.layout.consultaitem, null);
        }

        // Every text field is set again on each call, because a recycled row still shows the
        // previous record's values.
        itemRecarga dir = items.get(position);

        TextView numero = (TextView) vi.findViewById(R.id.textView1);
        numero.setText(dir.getTelefono());

        TextView compania = (TextView) vi.findViewById(R.id.textView2);
        compania.setText(dir.getCompania());

        TextView autorizacion = (TextView) vi.findViewById(R.id.textView4);
        autorizacion.setText(dir.getAutorizacion());

        TextView monto = (TextView) vi.findViewById(R.id.textView9);
        monto.setText(dir.getMonto());

        TextView saldoantes = (TextView) vi.findViewById(R.id.textView6);
        saldoantes.setText(dir.getSaldoantes());

        TextView saldodespues = (TextView) vi.findViewById(R.id.textView8);
        saldodespues.setText(dir.getSaldodespues());

        return vi;
    }

}
