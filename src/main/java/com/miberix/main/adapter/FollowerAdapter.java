/*
 * Feeds a RecyclerView with one row_follower row per MiberixUser, showing the user's name, country
 * and a circle-cropped avatar. The textFollow view sends the row's position to
 * IMiberixRemoveListener.listenerRemove. That view is shown only when the constructor flag
 * isLoggedInUser is true, and the flag is never changed afterwards. updateData replaces the list
 * reference and rebinds all rows.
 */
package com.miberix.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miberix.R;
import com.miberix.model.IMiberixRemoveListener;
import com.miberix.model.MiberixUser;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.MiberixViewHolder> {
	/**
	 * May be null; taps on textFollow are then ignored.
	 */
	private IMiberixRemoveListener iMiberixListener;
	/**
	 * Must be non-null: getItemCount calls size() on it directly.
	 */
	private List<MiberixUser> mList;
	private Context mContext;
	/**
	 * Fixed for the adapter's lifetime and applied to every row in bindData.
	 */
	private boolean isLoggedInUser;

	/**
	 * Keeps the caller's list reference and redraws every row, since the change is not described
	 * item by item.
	 */
	public void updateData(List<MiberixUser> mListUser) {
		this.mList = mListUser;
		notifyDataSetChanged();
	}



	public FollowerAdapter(
			IMiberixRemoveListener mMiberixListener,
			Context mContext,
			List<MiberixUser> mListUser, boolean isLoggedInUser) {
		this.iMiberixListener = mMiberixListener;
		this.mContext = mContext;
		this.mList = mListUser;
		this.isLoggedInUser = isLoggedInUser;
	}

	@Override
	public int getItemViewType(int position) {
		// A single view type, so every holder comes from row_follower.
		return 0;
	}

	@Override
	public MiberixViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
		View itemView;
		itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.row_follower, viewGroup, false);

		return new MiberixViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MiberixViewHolder holder, final int position) {
		final MiberixUser mMiberixUser = mList.get(position);
		holder.bindData(mMiberixUser);


		// The listener receives the position captured when this row was bound.
		holder.textFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMiberixListener != null) {
					iMiberixListener.listenerRemove(position);
				}
			}
		});

	}
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}


	public class MiberixViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageUser;
		private TextView textUserName, textCountry, textFollow;

		public MiberixViewHolder(View itemView) {
			super(itemView);

			imageUser = (ImageView) itemView.findViewById(R.id.imageUser);
			textUserName = (TextView) itemView.findViewById(R.id.textUserName);
			textCountry = (TextView) itemView.findViewById(R.id.textCountry);
			textFollow = (TextView) itemView.findViewById(R.id.textFollow);
		}

		public void bindData(MiberixUser mMiberixUser) {
			// Set on every bind, because recycled holders would otherwise keep an old visibility;
			// GONE also frees the view's space.
			textFollow.setVisibility(isLoggedInUser ? View.VISIBLE : View.GONE);
			textUserName.setText(mMiberixUser.getUserName());
			textCountry.setText(mMiberixUser.getCountryName());
			// default_pic serves as both the loading placeholder and the failure image, and the
			// avatar is cropped to a circle.
			Glide.with(mContext).load(mMiberixUser.getUserImage())
					.asBitmap()
					.placeholder(R.drawable.default_pic)
					.error(R.drawable.default_pic)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new CropCircleTransformation(mContext))
					.into(imageUser);
		}
	}
}
