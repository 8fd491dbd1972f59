package com.selrifen.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.libs.picasso.Picasso;
import com.selrifen.v5.model.PackagesModel;

import java.util.List;

/**
 * Cells of the payment grid: the package icon, what it gives (amount and unit) and its price
 * (value and currency). Item i is packages.get(i), the list the grid's click handler indexes.
 */
public class PackagesGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<PackagesModel> packages;
    private Picasso picasso;

    public PackagesGridAdapter(Context context, List<PackagesModel> packages, Picasso picasso) {
        this.mContext = context;
        this.packages = packages;
        this.picasso = picasso;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public PackagesModel getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.com_gamota_item_package, parent, false);
        }
        PackagesModel item = packages.get(position);
        ImageView icon = view.findViewById(R.id.com_gamota_package_icon);
        TextView name = view.findViewById(R.id.com_gamota_package_name);
        TextView price = view.findViewById(R.id.com_gamota_package_price);
        name.setText(item.getAmount() + " " + item.getUnit());
        price.setText(item.getValue() + " " + item.getCurrency());
        // A package without "image" has "" as its icon and keeps the layout's own picture.
        if (!TextUtils.isEmpty(item.getIcon())) {
            picasso.load(item.getIcon()).into(icon);
        }
        return view;
    }
}
