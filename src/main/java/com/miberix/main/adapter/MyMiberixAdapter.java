/*
 * Binds a list of Miberix posts into a RecyclerView where each item is a question row
 * (row_miberix) or a load-more footer (row_footer), chosen from its miberixType. Question rows
 * show author, time, country, category, question, like and comment counts, and two answer options
 * as text or images. The option height comes from a width value computed once in the constructor.
 * Actions go out through IMiberixRemoveListener: delete sends the position, the VS image and the
 * four option views send the Miberix itself, and the footer button calls loadMore. updateData
 * replaces the list and rebinds everything.
 */
package com.miberix.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.model.IMiberixRemoveListener;
import com.miberix.model.Miberix;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Shows the user's shlooks in one list, with a load-more footer as the last kind of row.
 * miberixType 1 maps to Header, 3 to Footer, and any other value to Normal.
 */
public class MyMiberixAdapter extends RecyclerView.Adapter<MyMiberixAdapter.MiberixViewHolder>{
	private IMiberixRemoveListener iMiberixListener;
	private List<Miberix> mList;
	private Context mContext;
	/**
	 * When false, the delete control is hidden on every question row.
	 */
	boolean boolLoggedUser;
	/**
	 * Option height in pixels, set once in the constructor and shared by all rows bound
	 * afterwards.
	 */
	int width = 0;

	public void updateData(List<Miberix> mListMiberix){
		this.mList = mListMiberix;
		notifyDataSetChanged();
	}

	/**
	 * These values are only view-type keys; miberixType 1 and 3 map to Header and Footer in
	 * getItemViewType.
	 */
	private class VIEW_TYPES
	{

		public static final int Normal = 2;
		public static final int Footer = 3;
		public static final int Header = 1;
	}

	public MyMiberixAdapter(IMiberixRemoveListener mMiberixListener, Context mContext, List<Miberix> mListMiberix, boolean isLoggedUser){
		this.iMiberixListener = mMiberixListener;
		this.mContext = mContext;
		this.mList = mListMiberix;
		this.boolLoggedUser = isLoggedUser;


		// Option tiles are sized from the screen width
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Divides the display width and truncates the result: on a 1080-pixel-wide display, 1080 /
		// 2.3 = 469.56, so options are 469 pixels tall.
		width = (int) (display.getWidth() / 2.3);

		Log.e("width", width + "");


	}
	@Override
	public int getItemViewType(int position) {



		// miberixType 1 gives Header, 3 gives Footer, and anything else gives Normal.
		return mList.get(position).getMiberixType() == VIEW_TYPES.Header ? VIEW_TYPES.Header : mList.get(position).getMiberixType() == VIEW_TYPES.Footer ? VIEW_TYPES.Footer : VIEW_TYPES.Normal;

	}

	@Override
	public MiberixViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType)
	{
		View itemView;

		// Header and default both inflate row_miberix, so they differ only by their type key; only
		// Footer uses a different layout.
		switch (viewType) {
			case VIEW_TYPES.Header:

				itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.row_miberix, viewGroup, false);


				break;
			case VIEW_TYPES.Footer:

				itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.row_footer, viewGroup, false);
				break;
			default:

				itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.row_miberix, viewGroup, false);

				break;
		}


		return new MiberixViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MiberixViewHolder holder, final int position) {

		// Footer rows bind only the load-more button and skip bindData, because row_footer holds
		// none of the miberix views.
		if (mList.get(position).getMiberixType() == VIEW_TYPES.Footer) {
			holder.buttonLoadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (iMiberixListener != null) {
						iMiberixListener.loadMore();
					}
				}
			});


		}
		else
		{
			final Miberix mMiberix = mList.get(position);
			holder.bindData(mMiberix);


			// Sends the position this holder had when it was bound, not the Miberix object.
			holder.textDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (iMiberixListener != null) {
						iMiberixListener.listenerRemove(position);
					}
				}
			});


			// Sends the bound Miberix object, captured as final so the click handler sees the item
			// from this bind.
			holder.imageVS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (iMiberixListener != null) {
						iMiberixListener.listenerVS(mMiberix);
					}
				}
			});



			// Both option images and both option texts forward to imageVS, so every option tap
			// ends in the same listenerVS call; which pair is visible depends on
			// getOptionOfQuestion.
			holder.imageOption1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.imageVS.performClick();
				}
			});
			holder.imageOption2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.imageVS.performClick();
				}
			});

			holder.textOption1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.imageVS.performClick();
				}
			});
			holder.textOption2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.imageVS.performClick();
				}
			});


		}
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
		private ImageView imageUser,imageOption1,imageOption2,imageVS;
		private TextView textUserName,textCountry,textCategory,textTime;
		private TextView textQuestion,textLike,textComment,textVote,textVote1,textVote2,textDelete,textOption1,textOption2;
		private FrameLayout frameLayoutOption1,frameLayoutOption2;
		private Button buttonLoadMore;
		private LinearLayout llUser;

		public MiberixViewHolder(View itemView) {
			super(itemView);

			imageUser = (ImageView) itemView.findViewById(R.id.imageUser);
			imageOption1 = (ImageView) itemView.findViewById(R.id.imageOption1);
			imageOption2 = (ImageView) itemView.findViewById(R.id.imageOption2);
			imageVS = (ImageView) itemView.findViewById(R.id.image_vs);
			textUserName = (TextView) itemView.findViewById(R.id.textUserName);
			textCountry = (TextView) itemView.findViewById(R.id.textCountry);
			textCategory = (TextView) itemView.findViewById(R.id.textCategory);
			textTime = (TextView) itemView.findViewById(R.id.textTime);
			textQuestion = (TextView) itemView.findViewById(R.id.textQuestion);
			textLike = (TextView) itemView.findViewById(R.id.textLike);
			textComment = (TextView) itemView.findViewById(R.id.textComment);
			textVote = (TextView) itemView.findViewById(R.id.textVote);
			textVote1 = (TextView) itemView.findViewById(R.id.textVote1);
			textVote2 = (TextView) itemView.findViewById(R.id.textVote2);
			textDelete = (TextView) itemView.findViewById(R.id.textFollow);
			textOption1 = (TextView) itemView.findViewById(R.id.textOption1);
			textOption2 = (TextView) itemView.findViewById(R.id.textOption2);
			frameLayoutOption1 = (FrameLayout) itemView.findViewById(R.id.frameLayoutOption1);
			frameLayoutOption2 = (FrameLayout) itemView.findViewById(R.id.frameLayoutOption2);
			// This is set only when row_footer is inflated; in row_miberix the other fields are the
			// ones that get set.
			buttonLoadMore = (Button) itemView.findViewById(R.id.buttonLoadMore);
			llUser = (LinearLayout) itemView.findViewById(R.id.llUser);



		}

		public void bindData(Miberix mMiberix) {
			// The label is set again on every bind, and visibility follows boolLoggedUser for
			// every question row alike.
			textDelete.setVisibility(boolLoggedUser ? View.VISIBLE : View.GONE);
			textDelete.setText("- DELETE");


			// Writes the shared width into the layout params the views already hold from
			// row_miberix, giving text and image options the same height.
			imageOption1.getLayoutParams().height = width;
			imageOption2.getLayoutParams().height = width;

			textOption1.getLayoutParams().height = width;
			textOption2.getLayoutParams().height = width;


			textTime.setText(mMiberix.getAgoTime());


			// getTypeOfQuestion must be non-null because equals is called on it; anonymous posts
			// always show default_pic, loaded without a placeholder or cache setting.
			if (mMiberix.getTypeOfQuestion().equals("Anonymous")) {

				textUserName.setText("Anonymous");
				Glide.with(mContext).load(R.drawable.default_pic)
						.asBitmap()
						.transform(new CropCircleTransformation(mContext))
						.into(imageUser);
			} else {

				textUserName.setText(mMiberix.getmMiberixUser().getUserName());
				// A null URL loads default_pic directly, without going through Glide's error path.
				if (mMiberix.getmMiberixUser().getUserImage() != null) {
					Glide.with(mContext).load(mMiberix.getmMiberixUser().getUserImage())
							.asBitmap()
							.placeholder(R.drawable.default_pic)
							.error(R.drawable.default_pic)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.transform(new CropCircleTransformation(mContext))
							.into(imageUser);
				} else {

					Glide.with(mContext).load(R.drawable.default_pic)
							.asBitmap()
							.transform(new CropCircleTransformation(mContext))
							.into(imageUser);
				}


			}
			// The country still comes from getmMiberixUser() even for anonymous posts, so that user
			// must be non-null.
			textCountry.setText(mMiberix.getmMiberixUser().getCountryName());
			textCategory.setText(mMiberix.getCategory());

			textQuestion.setText("Q: " + mMiberix.getQuestion());
			// Both percentages are hidden on every bind, but their text and colour are still set
			// below.
			textVote1.setVisibility(View.GONE);
			textVote2.setVisibility(View.GONE);



			// Both counts are list sizes, so getListLike and getListComment must be non-null.
			textLike.setText("Like (" + mMiberix.getListLike().size() + ")");
			textComment.setText("Comment (" + mMiberix.getListComment().size() + ")");


			textVote1.setText(mMiberix.getVoteOption1() + "%");
			textVote2.setText(mMiberix.getVoteOption2() + "%");

			// With 60 and 40, option 1 turns green and option 2 red; a 50/50 tie falls to the else
			// branch, making option 1 red and option 2 green.
			if (mMiberix.getVoteOption1() > mMiberix.getVoteOption2()) {

				textVote1.setTextColor(Color.GREEN);
				textVote2.setTextColor(Color.RED);
			} else {
				textVote1.setTextColor(Color.RED);
				textVote2.setTextColor(Color.GREEN);
			}
			// Both branches set colour and enabled state, so a recycled holder doesn't keep the
			// previous row's like state. With no current user, Like stays enabled in the primary
			// text colour.
			if (GlobalContext.getCurrentUser() != null && mMiberix.getListLike().contains(GlobalContext.getCurrentUser().getObjectId())) {

				textLike.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
				textLike.setEnabled(false);
			} else {
				textLike.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryText));
				textLike.setEnabled(true);
			}
			// getOptionOfQuestion must be non-null; any value other than "Text" is treated as
			// image options.
			if (mMiberix.getOptionOfQuestion().equals("Text")) {
				textOption1.setVisibility(View.VISIBLE);
				textOption2.setVisibility(View.VISIBLE);
				imageOption1.setVisibility(View.GONE);
				imageOption2.setVisibility(View.GONE);
				textOption1.setText(mMiberix.getText1());
				textOption2.setText(mMiberix.getText2());

			} else {

				imageOption1.setVisibility(View.VISIBLE);
				imageOption2.setVisibility(View.VISIBLE);
				textOption1.setVisibility(View.GONE);
				textOption2.setVisibility(View.GONE);
				// Option images use the placeholder drawable while loading and on failure, and
				// unlike avatars they are not cropped.
				Glide.with(mContext).load(mMiberix.getImage1())
						.asBitmap()
						.placeholder(R.drawable.placeholder)
						.error(R.drawable.placeholder)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(imageOption1);

				Glide.with(mContext).load(mMiberix.getImage2())
						.asBitmap()
						.placeholder(R.drawable.placeholder)
						.error(R.drawable.placeholder)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(imageOption2);
			}
		}
	}
}
