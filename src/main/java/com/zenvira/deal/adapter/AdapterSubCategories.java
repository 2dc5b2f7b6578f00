/*
 * Shows one text row per sub-category and picks the Arabic, Spanish or slug name by the language
 * string given at construction. The list is held by reference, so the screen's changes to it
 * appear after a notify call.
 */
package com.zenvira.deal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvira.deal.R;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.NewCategories;

import java.util.List;

/**
 * Sub-category names in the user's language. Row clicks are handled by the screen's
 * RecyclerItemClickListener.
 */
public class AdapterSubCategories extends RecyclerView.Adapter<AdapterSubCategories.MyViewHolder> {

    private Context mContext;
    private List<NewCategories.SubCategory> mSubCategories;
    /**
     * Compared exactly with "arabic" and "spanish". A null language matches neither and falls
     * through to the slug.
     */
    private String mLanguage = "";

    public AdapterSubCategories(Context mContext, List<NewCategories.SubCategory> subCategories, String language) {
        this.mContext = mContext;
        this.mSubCategories = subCategories;
        this.mLanguage = language;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            // The font is set once per holder; binding only changes the text.
            tvName.setTypeface(AppData.getInstance(mContext).getFontRegular());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textview, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NewCategories.SubCategory subCategory = mSubCategories.get(position);
        // Same language rule as ActivitySubCategory's reply: English and unknown languages use the slug.
        if ("arabic".equals(mLanguage)) {
            holder.tvName.setText(subCategory.getSubCategoryArabic());
        } else if ("spanish".equals(mLanguage)) {
            holder.tvName.setText(subCategory.getSubCategorySpanish());
        } else {
            holder.tvName.setText(subCategory.getSubCategorySlug());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the data arrives.
        return mSubCategories == null ? 0 : mSubCategories.size();
    }
}
