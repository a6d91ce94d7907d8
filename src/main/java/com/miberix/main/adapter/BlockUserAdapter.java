/*
 * Feeds a RecyclerView with one row_block_user row per MiberixUser, showing the user's name,
 * country and a circle-cropped avatar. Tapping a row's textBlock view passes that row's position
 * to IMiberixRemoveListener.listenerRemove. The adapter itself never edits the list. The caller
 * keeps the same list reference, and updateData swaps it out and redraws every row.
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

public class BlockUserAdapter extends RecyclerView.Adapter<BlockUserAdapter.MiberixViewHolder> {
	/**
	 * May be null; clicks on textBlock then do nothing.
	 */
	private IMiberixRemoveListener iMiberixListener;
	/**
	 * Must be non-null, since getItemCount and onBindViewHolder read it without a check.
	 */
	private List<MiberixUser> mList;
	private Context mContext;

	/**
	 * Stores the caller's list as given, then asks for a full rebind, because no per-item change
	 * notices are sent.
	 */
	public void updateData(List<MiberixUser> mListUser) {
		this.mList = mListUser;
		notifyDataSetChanged();
	}



	public BlockUserAdapter(
			IMiberixRemoveListener mMiberixListener,
			Context mContext,
			List<MiberixUser> mListUser) {
		this.iMiberixListener = mMiberixListener;
		this.mContext = mContext;
		this.mList = mListUser;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row has type 0, so all rows share row_block_user holders.
		return 0;
	}

	@Override
	public MiberixViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
		View itemView;
		// attachToRoot is false so RecyclerView can attach the row itself while the parent's
		// layout params still apply.
		itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.row_block_user, viewGroup, false);

		return new MiberixViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MiberixViewHolder holder, final int position) {
		final MiberixUser mMiberixUser = mList.get(position);
		holder.bindData(mMiberixUser);


		// The index sent is the position this holder had when it was bound.
		holder.textBlock.setOnClickListener(new View.OnClickListener() {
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
		private TextView textUserName, textCountry, textBlock;

		public MiberixViewHolder(View itemView) {
			super(itemView);

			imageUser = (ImageView) itemView.findViewById(R.id.imageUser);
			textUserName = (TextView) itemView.findViewById(R.id.textUserName);
			textCountry = (TextView) itemView.findViewById(R.id.textCountry);
			textBlock = (TextView) itemView.findViewById(R.id.textBlock);
		}

		public void bindData(MiberixUser mMiberixUser) {
			textUserName.setText(mMiberixUser.getUserName());
			textCountry.setText(mMiberixUser.getCountryName());
			// default_pic shows while the image loads and again if it fails; ALL caches both the
			// source and the transformed bitmap, and asBitmap loads a still image.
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
