/*
 * Feeds a RecyclerView with question rows and a "load more" footer row, all drawn from one list of
 * Miberix items that the caller can swap through updateData. Each item's getMiberixType() picks
 * its row kind: footer items inflate row_footer, every other item inflates row_miberix. For footer
 * rows onBindViewHolder only wires the load-more button to listenerFooter; for question rows it
 * calls bindData to fill the views, then attaches click handlers that report the bound position to
 * the IMiberixListener. Clicks on either option's frame, text or image are forwarded to imageVS,
 * so one handler chooses between the text and image voting callbacks. Option heights all use the
 * width computed once in the constructor.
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
import com.miberix.model.IMiberixListener;
import com.miberix.model.Miberix;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MiberixAdapter extends RecyclerView.Adapter<MiberixAdapter.MiberixViewHolder> {

    private Context mContext;
    private List<Miberix> mList;
    private IMiberixListener iMiberixListener;
    /**
     * Height in pixels given to every option view, set to the screen width divided by 2.3 and
     * truncated, e.g. a 1080 px wide display gives 1080 / 2.3 = 469.56, stored as 469. It is
     * computed only in the constructor, so it keeps the width the display had at creation.
     */
    int width=0;
    public MiberixAdapter(IMiberixListener iMiberixListener, Context mContext, List<Miberix> mListMiberix) {
        this.iMiberixListener = iMiberixListener;
        this.mContext = mContext;
        this.mList = mListMiberix;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        width=(int)(display.getWidth()/2.3);
        Log.e("width",""+width);
    }

    /**
     * Stores the given list reference itself and redraws every row, so later changes the caller
     * makes to that same list appear on the next bind.
     */
    public void updateData(List<Miberix> mListMiberix) {
        mList = mListMiberix;
        notifyDataSetChanged();
    }

    @Override

    public int getItemViewType(int position) {
        // Only the Header (1) and Footer (3) codes pass through unchanged; any other value from
        // getMiberixType() becomes Normal (2).
        return (mList.get(position).getMiberixType() == VIEW_TYPES.Header)
                ? VIEW_TYPES.Header
                : (mList.get(position).getMiberixType() == VIEW_TYPES.Footer)
                ? VIEW_TYPES.Footer
                : VIEW_TYPES.Normal;
    }

    @Override
    public MiberixAdapter.MiberixViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // Header, Normal and unknown view types all use row_miberix; only Footer gets row_footer.
        // The holder constructor runs the same lookups for both layouts.
        switch (viewType) {
            case VIEW_TYPES.Header:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_miberix, viewGroup, false);
                break;
            case VIEW_TYPES.Normal:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_miberix, viewGroup, false);
                break;
            case VIEW_TYPES.Footer:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_footer, viewGroup, false);
                break;

            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_miberix, viewGroup, false);
                break;
        }
        MiberixViewHolder vh = new MiberixViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MiberixAdapter.MiberixViewHolder holder, final int position) {
        // Uses the same Footer test as getItemViewType, so a footer item is always bound to a
        // row_footer holder that has buttonLoadMore.
        if (mList.get(position).getMiberixType() == VIEW_TYPES.Footer) {
            holder.buttonLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iMiberixListener != null) {
                        iMiberixListener.listenerFooter();
                    }
                }
            });
        } else {
            // The final position and item are captured by every listener below, so each callback
            // reports the position this row had when it was bound.
            final Miberix mMiberix = mList.get(position);
            holder.bindData(mMiberix);
            // getTypeOfQuestion() must not be null here, as equals is called on it. Only "Public"
            // questions make the user area open a profile.
            if (mMiberix.getTypeOfQuestion().equals("Public")) {
                holder.llUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iMiberixListener != null) {
                            iMiberixListener.listenerProfile(position);
                        }
                    }
                });
            } else {
                // Recycled holders must not keep a profile link for non-public questions
                holder.llUser.setOnClickListener(null);
            }
            holder.textLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iMiberixListener != null) {
                        iMiberixListener.listenerLike(position);
                    }
                }
            });
            holder.textComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iMiberixListener != null) {
                        iMiberixListener.listenerComment(position);
                    }
                }
            });
            holder.textVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iMiberixListener != null) {
                        iMiberixListener.listenerVote(position);
                    }
                }
            });
            // The option frames, texts and images all forward to imageVS.performClick(), so the
            // text-or-image vote decision lives in the single imageVS handler.
            holder.frameLayoutOption1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.imageVS.performClick();
                }
            });
            holder.frameLayoutOption2.setOnClickListener(new View.OnClickListener() {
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

            // The follow handler is attached even when bindData has hidden textFollow for
            // anonymous or own questions.
            holder.textFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iMiberixListener != null) {
                        iMiberixListener.listenerFollow(position);
                    }
                }
            });
            // "Text" questions go to listenerTextVS; any other value of getOptionOfQuestion() goes
            // to listenerImageVS, matching the branch bindData uses to show text or image options.
            holder.imageVS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iMiberixListener != null) {
                        if(mMiberix.getOptionOfQuestion().equals("Text"))
                        {
                            iMiberixListener.listenerTextVS(position);
                        }
                        else {
                            iMiberixListener.listenerImageVS(position);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The count includes the footer item, since it is held in the same list as the questions.
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Declared as an inner class so bindData can read the adapter's mContext and width.
     */
    public class MiberixViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageUser, imageOption1, imageOption2, imageVS;
        private TextView textUserName, textCountry, textCategory, textTime, textQuestion, textLike,
                textComment, textVote, textVote1, textVote2, textFollow, textOption1, textOption2;
        private FrameLayout frameLayoutOption1, frameLayoutOption2;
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
            textFollow = (TextView) itemView.findViewById(R.id.textFollow);
            textOption1 = (TextView) itemView.findViewById(R.id.textOption1);
            textOption2 = (TextView) itemView.findViewById(R.id.textOption2);
            frameLayoutOption1 = (FrameLayout) itemView.findViewById(R.id.frameLayoutOption1);
            frameLayoutOption2 = (FrameLayout) itemView.findViewById(R.id.frameLayoutOption2);
            buttonLoadMore = (Button) itemView.findViewById(R.id.buttonLoadMore);
            llUser = (LinearLayout) itemView.findViewById(R.id.llUser);

        }

        /**
         * Vote percentages are hidden on every bind; they are filled below but never made visible
         * in this method.
         */
        public void bindData(Miberix mMiberix) {
            textVote1.setVisibility(View.GONE);
            textVote2.setVisibility(View.GONE);
            textTime.setText(mMiberix.getAgoTime());

            // Forces all four option views to the shared width as their height, so text and image
            // options take the same space.
            imageOption1.getLayoutParams().height = width;
            imageOption2.getLayoutParams().height = width;
            textOption1.getLayoutParams().height = width;
            textOption2.getLayoutParams().height = width;

            // Anonymous questions show a fixed name and the default picture, cropped to a circle,
            // instead of the user's details.
            if (mMiberix.getTypeOfQuestion().equals("Anonymous")) {
                textUserName.setText("Anonymous");
                Glide.with(mContext).load(R.drawable.default_pic).asBitmap()
                        .transform(new CropCircleTransformation(mContext))
                        .into(imageUser);
            } else {
                textUserName.setText(mMiberix.getmMiberixUser().getUserName());
                // A null image URL loads the default picture directly; a failing or loading URL
                // also shows it, through placeholder and error.
                if (mMiberix.getmMiberixUser().getUserImage() != null) {
                    Glide.with(mContext).load(mMiberix.getmMiberixUser().getUserImage()).asBitmap().placeholder(R.drawable.default_pic).error(R.drawable.default_pic).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CropCircleTransformation(mContext)).into(imageUser);
                } else {
                    Glide.with(mContext).load(R.drawable.default_pic).asBitmap().transform(new CropCircleTransformation(mContext)).into(imageUser);
                }
            }
            // The country is read from the user object even for anonymous questions, so
            // getmMiberixUser() must not be null for any question row.
            textCountry.setText(mMiberix.getmMiberixUser().getCountryName());
            textCategory.setText(mMiberix.getCategory());
            textQuestion.setText("Q: " + mMiberix.getQuestion());
            // Counts come from list sizes, e.g. three entries in getListLike() give "Like (3)".
            textLike.setText("Like (" + mMiberix.getListLike().size() + ")");
            textComment.setText("Comment (" + mMiberix.getListComment().size() + ")");
            textVote1.setText(mMiberix.getVoteOption1() + "%");
            textVote2.setText(mMiberix.getVoteOption2() + "%");

            // Only a strictly higher option 1 turns green; on a tie such as 50 and 50, option 1 is
            // red and option 2 green.
            if (mMiberix.getVoteOption1() > mMiberix.getVoteOption2()) {
                textVote1.setTextColor(Color.GREEN);
                textVote2.setTextColor(Color.RED);
            } else {
                textVote1.setTextColor(Color.RED);
                textVote2.setTextColor(Color.GREEN);
            }

            // INVISIBLE keeps the follow area's space for anonymous questions, while GONE removes
            // it for the user's own question. The label text is still set in both non-anonymous
            // cases.
            if (mMiberix.getTypeOfQuestion().equals("Anonymous")) {
                textFollow.setVisibility(View.INVISIBLE);
            } else {
                if (mMiberix.isSameUser()) {
                    textFollow.setVisibility(View.GONE);
                } else {
                    textFollow.setVisibility(View.VISIBLE);
                }
                if (mMiberix.isFollow()) {
                    textFollow.setText("- UNFOLLOW");
                } else {
                    textFollow.setText("+ FOLLOW");
                }
            }

            // A like by the current user colours the label with the accent and disables it, so it
            // cannot be liked again; with no current user the label stays enabled.
            if (GlobalContext.getCurrentUser() != null && mMiberix.getListLike().contains(GlobalContext.getCurrentUser().getObjectId())) {
                textLike.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                textLike.setEnabled(false);
            } else {
                textLike.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryText));
                textLike.setEnabled(true);
            }
            // Each branch sets visibility of both kinds of option views, so a recycled row never
            // keeps the other kind showing.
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
                Glide.with(mContext).load(mMiberix.getImage1()).asBitmap().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageOption1);
                Glide.with(mContext).load(mMiberix.getImage2()).asBitmap().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageOption2);
            }


        }
    }

    /**
     * Codes compared against getMiberixType() and returned from getItemViewType.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

}
