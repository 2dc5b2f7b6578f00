/*
 * Binds each product record to a grid cell: a thumbnail loaded by Glide with a fallback image on
 * failure, the title with Java escapes undone, a price or free label, at most one status badge and
 * a heart for favourites. Clicks go out through two listeners. The cell reports the holder's
 * current adapter position, and the heart reports its image view together with the record. Holders
 * are recycled, so each bind sets every view's visibility again instead of relying on the previous
 * state.
 */
package com.zenvira.deal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.joooonho.SelectableRoundedImageView;
import com.zenvira.deal.R;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.util.LibFile;

import org.apache.commons.text.StringEscapeUtils;

import java.util.List;
import java.util.Locale;

/**
 * Items in the two-column grid (item_post_item) of the main screen and the profile. Binds the
 * screen's own list, so every change to that list is followed by a notify call on this adapter.
 * Without a like listener the heart is never shown (one's own items on the profile).
 */
public class AdapterPost extends RecyclerView.Adapter<AdapterPost.MyViewHolder> {

    /**
     * Receives the position at click time, which the screen uses to index its own list.
     */
    public interface OnPostClickListener {
        void onPostClick(int position);
    }

    /**
     * Passes the heart view along with the record it belongs to.
     */
    public interface OnLikeClickListener {
        void onLikeClick(ImageView ivLike, NewProducts.Record product);
    }

    private Context mContext;
    private List<NewProducts.Record> mPosts;
    private OnPostClickListener mPostClickListener;
    /**
     * May be null; then no cell shows a heart or wires a click on it.
     */
    private OnLikeClickListener mLikeClickListener;

    public AdapterPost(Context mContext, List<NewProducts.Record> posts, OnPostClickListener postClickListener,
                       OnLikeClickListener likeClickListener) {
        this.mContext = mContext;
        this.mPosts = posts;
        this.mPostClickListener = postClickListener;
        this.mLikeClickListener = likeClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final NewProducts.Record product = mPosts.get(position);
        // The heart shows only on other users' unsold items.
        if (mLikeClickListener == null || LibFile.getInstance(mContext).getUserId().equals(String.valueOf(product.getUserId()))
                || product.getIsSold() == 1) {
            // INVISIBLE keeps the heart's space, so the cell does not reflow. The user id is
            // compared as text, so a record whose id is 42 matches a stored "42".
            holder.ivLike.setVisibility(View.INVISIBLE);
        } else {
            holder.ivLike.setVisibility(View.VISIBLE);
        }

        // At most one badge: sold and free shows "gone", sold alone "sold", free alone "free".
        holder.ivGone.setVisibility(product.getIsSold() == 1 && product.getIsFree() == 1 ? View.VISIBLE : View.INVISIBLE);
        // Each flag is compared with exactly 1 or 0, so any other value shows none of the three
        // badges.
        holder.ivSold.setVisibility(product.getIsSold() == 1 && product.getIsFree() == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.ivFree.setVisibility(product.getIsSold() == 0 && product.getIsFree() == 1 ? View.VISIBLE : View.INVISIBLE);

        // Reset first, because a recycled holder may still show the fallback from an earlier
        // failed load.
        holder.ivTempImage.setVisibility(View.GONE);
        Glide.with(mContext.getApplicationContext())
                .load(product.getThumb())
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failed load reveals the fallback image view; returning false lets
                        // Glide still apply its usual handling to the target.
                        holder.ivTempImage.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the bitmap into ivPostImage as usual.
                        holder.ivTempImage.setVisibility(View.GONE);
                        return false;
                    }
                })
                .placeholder(R.drawable.icon_no_image)
                .into(holder.ivPostImage);

        // A malformed escape makes unescapeJava throw. The exception is logged, and the text view
        // keeps whatever text it held before.
        try {
            holder.tvProductName.setText(StringEscapeUtils.unescapeJava(product.getTitle()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (product.getIsFree() == 1) {
            holder.tvPrice.setText(mContext.getString(R.string.txt_free));
        } else {
            String price = product.getPrice();
            // The price is rounded half up to a whole number, so "19.99" shows as "20" and "12.5"
            // as "13". Text that won't parse is shown as it came.
            try {
                // Whole numbers with ASCII digits, as on the other user's profile.
                price = String.format(Locale.ENGLISH, "%.0f", Float.parseFloat(product.getPrice()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty currency symbol falls back to "$".
            String currencySymbol = TextUtils.isEmpty(product.getCurrencySymbol()) ? "$" : product.getCurrencySymbol();
            // A null price makes parseFloat throw and leaves price null, so the cell shows the
            // bare symbol, such as "$".
            holder.tvPrice.setText(currencySymbol.concat(price == null ? "" : price));
        }

        // Uses the same null check as the visibility rule, so no holder in an adapter without a
        // like listener gets a heart click handler.
        if (mLikeClickListener != null) {
            // A favourite flag of 1 picks the filled heart, and any other value picks the outline.
            holder.ivLike.setImageDrawable(ContextCompat.getDrawable(mContext,
                    product.getIsFavourite() == 1 ? R.drawable.icon_heart_filled : R.drawable.icon_heart));
            holder.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLikeClickListener.onLikeClick(holder.ivLike, product);
                }
            });
        }

        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after inserts or removals. NO_POSITION, which appears while the
                // item is being removed or the list is laid out again, drops the click.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    mPostClickListener.onPostClick(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private SelectableRoundedImageView ivPostImage;
        private SelectableRoundedImageView ivTempImage;
        private TextView tvProductName;
        private TextView tvPrice;
        private ImageView ivLike;
        private ImageView ivSold, ivFree, ivGone;
        private LinearLayout llMain;

        /**
         * Fonts are set once per holder here because they do not depend on the item.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            ivTempImage = itemView.findViewById(R.id.ivTempImage);
            ivPostImage = itemView.findViewById(R.id.ivPostImage);

            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvProductName.setTypeface(AppData.getInstance(mContext).getFontGilorySemiBold());

            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvPrice.setTypeface(AppData.getInstance(mContext).getFontGilorySemiBold());

            ivLike = itemView.findViewById(R.id.ivLike);
            ivSold = itemView.findViewById(R.id.ivSold);
            ivFree = itemView.findViewById(R.id.ivFree);
            ivGone = itemView.findViewById(R.id.ivGone);

            llMain = itemView.findViewById(R.id.llMain);
        }
    }
}
