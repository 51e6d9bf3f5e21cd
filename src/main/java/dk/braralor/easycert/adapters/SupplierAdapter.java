/*
 * Supplies dialog rows that each show one drawable in the ImageView of supplier_list_item.
 * Recycled rows reuse a ViewHolder stored in the view's tag.
 */
package dk.braralor.easycert.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import dk.braralor.easycert.R;

import java.util.List;

public class SupplierAdapter extends ArrayAdapter<Drawable> {

    /**
     * Kept so getView can look up the layout inflater.
     */
    Context context;

    public SupplierAdapter(Context context, int resource, List<Drawable> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    /**
     * Rows always come from supplier_list_item; the resource id passed to the constructor is not
     * used here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Drawable item = getItem(position);

        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row gets a holder attached as its tag. A recycled row returns that holder, which
        // skips the findViewById lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.supplier_list_item, null);

            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.imageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.setImageDrawable(item);

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
    }
}
