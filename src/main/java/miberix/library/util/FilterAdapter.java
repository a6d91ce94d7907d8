/*
 * Shows a JSON array of objects as list rows, one row per object showing its "name" string, and
 * narrows the rows as text is typed. The full array is kept in copyList and the shown rows in
 * dataList. onTextChange rebuilds dataList from copyList, then notifyDataSetChanged makes the list
 * call getCount and getView again.
 */
package miberix.library.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import miberix.library.R;

public class FilterAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private JSONArray dataList;
    /**
     * Full unfiltered array; only the constructor assigns it, so each filter pass starts from
     * every item.
     */
    private JSONArray copyList;



    public FilterAdapter(Context context, JSONArray arrayList) {
        this.context= context;
        // Both fields start as the same array, so every item shows before any filtering.
        dataList = arrayList;
        copyList = arrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataList.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Stays null when the element at this position is not a JSONObject.
        JSONObject object = null;
        try {
            object = dataList.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when a filter moves it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows reuse the ViewHolder stored in their tag, which avoids a new inflate and
        // view lookup for each row.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_filter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject object = dataList.getJSONObject(position);
            viewHolder.txtName.setText(object.getString("name"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public void onTextChange(String name){

        dataList = new JSONArray();
        if (copyList.length() != 0){
            // Blank or whitespace-only text restores the full list.
            if (name.trim().isEmpty()) {
                dataList = copyList;
                notifyDataSetChanged();
            } else {
                try {
                    for (int i = 0; i < copyList.length(); i++) {
                        try {
                            JSONObject cat = copyList.getJSONObject(i);

                            // Case-insensitive substring match: typing "ind" keeps "India" and
                            // "Indonesia" but drops "Sweden"; an object without "name" throws and
                            // is skipped.
                            if (cat.getString("name").toLowerCase(new Locale(name)).contains(name.toLowerCase(new Locale(name)))) {
                                dataList.put(cat);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyDataSetChanged();
            }
        }

    }

    static class ViewHolder {
        TextView txtName;

        ViewHolder(View view) {

            txtName = (TextView) view.findViewById(R.id.txtName);
        }
    }
}
