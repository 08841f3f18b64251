/*
 * Binds a list of wallet offers to rows that show the offer's type, amount present and expiry,
 * with a radio group for choosing whether to use the offer. Rows are recycled through a ViewHolder
 * kept in each view's tag. Each bind resets the "used" label and attaches a listener tied to the
 * row's position. Choosing "use" copies the offer's present amount into that label, and choosing
 * "don't use" empties it.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.minodex.lektz.bean.OfferInfo;

import java.util.ArrayList;

public class WalletCustomAdapter extends ArrayAdapter<OfferInfo> {

    private Context context;
    /**
     * getItem, getCount, getView and the radio listener all read offers from this field.
     */
    private ArrayList<OfferInfo> infoList;

    public WalletCustomAdapter(Context con, int rowid, ArrayList<OfferInfo> list) {
        super(con, rowid, list);
        this.context = con;
        this.infoList = list;


    }

    @Override
    public OfferInfo getItem(int position) {

        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }

    @Override
    public int getCount() {

        return infoList.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {

        ViewHolder viewHolder = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated against the parent with attachToRoot false, so the layout params
            // from the XML apply and the list adds the view itself.
            view = inflater.inflate(R.layout.custom_wallet, viewgroup, false);
            viewHolder = new ViewHolder();
            viewHolder.type = (TextView) view.findViewById(R.id.type_wallet);
            viewHolder.type_present = (TextView) view.findViewById(R.id.present_wallet);
            viewHolder.type_used = (TextView) view.findViewById(R.id.used_wallet);
            viewHolder.offer = (RadioGroup) view.findViewById(R.id.offer_wallet);
            viewHolder.expiry = (TextView) view.findViewById(R.id.expiry_wallet);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Set on every bind, so a recycled row's choice uses the offer now at this position.
        viewHolder.offer.setOnCheckedChangeListener(new OncheckChangedListener(position, viewHolder.type_used));

        viewHolder.type.setText(infoList.get(position).getType());
        viewHolder.type_present.setText(infoList.get(position).
                getAmountPresent());
        viewHolder.expiry.setText(infoList.get(position).getExpiry());
        // The label is reset on each bind, so a recycled row does not keep the amount shown for
        // another offer.
        viewHolder.type_used.setText("Amount Used");

        return view;
    }

    static class ViewHolder {

        TextView type;
        TextView type_present;
        TextView type_used;
        RadioGroup offer;
        TextView expiry;

    }

    /**
     * This is an inner class so it can read infoList. It looks up the offer at its stored position
     * when the user makes a choice, not when the row is bound.
     */
    public class OncheckChangedListener implements RadioGroup.OnCheckedChangeListener {

        private int position;
        private TextView textUsed;

        public OncheckChangedListener(int pos, TextView textUsed) {
            this.textUsed = textUsed;
            position = pos;

        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            // Any other id, including -1 when the group is cleared, leaves the label as it is.
            switch (checkedId) {
                case R.id.dont_use_radio_button:
                    textUsed.setText("");
                    break;
                case R.id.use_radio_button:textUsed.setText(infoList.get(position).getAmountPresent());
                break;
                default:break;
            }

        }

    }

}
