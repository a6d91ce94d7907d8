/*
 * Lists the vote result of each option of one question, one row_vs row per VSVote, in an
 * AdapterView. Rows are reused through a ViewHolder kept in each row's tag. The type string passed
 * to the constructor applies to every row: "Image" shows the option as a Glide-loaded picture, any
 * other value shows it as text.
 */
package com.miberix.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miberix.R;
import com.miberix.model.VSVote;

import java.util.List;

public class VSViewAdapter extends BaseAdapter {

    /**
     * Screen width divided by 3.3 and truncated, e.g. 1080 px gives 327; used as the vote label's
     * height.
     */
    int width=0;
    private Context mContext;
    private List<VSVote> mList;
    String type;

    public VSViewAdapter(Context mContext, List<VSVote> mListVote,String type) {
        this.mContext = mContext;
        this.mList = mListVote;
        this.type=type;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        width = (int) (display.getWidth() / 3.3);
        Log.e("width", "" + width);
    }

    public void updateData(List<VSVote> mListVote) {
        mList = mListVote;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * All rows share one layout, so a single view type is reported.
     */
    @Override
    public int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder=null;

        // A new row is inflated and its views looked up once; a recycled row gets them back from
        // its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.row_vs, parent, false);
            viewHolder.imageVS = (ImageView) view.findViewById(R.id.imageOption);
            viewHolder.textVote = (TextView) view.findViewById(R.id.textVote);
            viewHolder.textVS = (TextView) view.findViewById(R.id.textOption);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final VSVote vsVote=mList.get(position);
        viewHolder.textVote.setTextColor(Color.GREEN);
        viewHolder.textVote.setText(vsVote.getVote() + "%");
        // The height is written straight into the existing layout params of the vote label.
        ViewGroup.LayoutParams params = viewHolder.textVote.getLayoutParams();
        params.height = width;
        // type must be non-null, as equals is called on it.
        if (type.equals("Image")){
            viewHolder.textVS.setVisibility(View.GONE);
            viewHolder.imageVS.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(vsVote.getUrl()).asBitmap()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.imageVS);
        }
        else
        {
            viewHolder.imageVS.setVisibility(View.GONE);
            viewHolder.textVS.setVisibility(View.VISIBLE);
            viewHolder.textVS.setText(vsVote.getText());
        }
        return view;
    }

    static class ViewHolder {
        private ImageView imageVS;
        private TextView textVote, textVS;
    }
}
