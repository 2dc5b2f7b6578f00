/*
 * Renders a chat conversation in a RecyclerView, picking a sent or received bubble layout for each
 * message by comparing the sender id with the current user's id. onBindViewHolder gives each
 * bubble an animated rounded background, then shows text, an image loaded through Glide, or a
 * location preview that opens a maps intent when tapped. For received plain chat messages, a
 * background language-detection call decides whether a translate link appears. Tapping that link
 * starts a background translation that overwrites the message text in the shared list and
 * refreshes the whole adapter. Relative "time ago" labels come from static helpers that count the
 * minutes between the message timestamp and the current clock.
 */
package com.zenvira.deal.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvira.deal.R;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.ChatMessageModel;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.cloud.translate.Detection;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Binds ChatMessageModel records to two holder types. The list given to the constructor is read by
 * every binding and changed by translate, so any other change to it must be followed by a notify
 * call on the adapter.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private final int OWN_MESSAGE = 1, OTHER_USER_MESSAGE = 2;
    /**
     * Adapter position of the message whose translate link was last tapped. The click handler sets
     * it, and translate reads it on the worker thread to choose which record to overwrite.
     */
    private int mMsgPosition = 0;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor stores the caller's list reference, so record changes made by translate show
     * up in the caller's list too.
     */
    private ArrayList<ChatMessageModel.Record> chatData;
    private AppData mAppData;
    /**
     * The switch statements match "arabic" and "english" exactly, while the animation checks
     * ignore case. Any other value makes "es" the translation target.
     */
    private String mLanguage = "";


    /**
     * The context must be an Activity, because the location click handlers and translate cast it
     * to call overridePendingTransition and runOnUiThread.
     */
    public ChatAdapter(Context mContext, ArrayList<ChatMessageModel.Record> chatData, AppData mAppData, String language) {
        this.mContext = mContext;
        this.chatData = chatData;
        this.mAppData = mAppData;
        this.mLanguage = language;
        mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns a label built from resource strings (a count, a unit string, then the suffix
     * string), or null for a null date, a future timestamp or one at or before the epoch. Counts
     * inside a band use integer division, so 150 minutes gives 150 / 60 = 2 hours and 3000 minutes
     * gives 3000 / 1440 = 2 days.
     */
    private static String getTimeAgo(Date date, Context ctx) {

        if (date == null) {
            return null;
        }

        long time = date.getTime();
        // Future times must be rejected here because getTimeDistanceInMinutes takes the absolute
        // difference and would otherwise give a future message a past-looking label.
        if (time > currentDate().getTime() || time <= 0) {
            return null;
        }

        // Bands: 0 minutes is "just now"; 1 to 44 counts minutes; 45 to 89 is one hour; up to 1439
        // counts hours; up to 2519 is one day; up to 43199 counts 1440-minute days. After that
        // come months of 43200 minutes and years of 525600 minutes.
        int timeDistance = getTimeDistanceInMinutes(time);

        if (timeDistance == 0) {
            return ctx.getResources().getString(R.string.date_util_just_now);
        } else if (timeDistance == 1) {
            return "1 " + ctx.getResources().getString(R.string.date_util_unit_minute) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else if (timeDistance >= 2 && timeDistance <= 44) {
            return timeDistance + " " + ctx.getResources().getString(R.string.date_util_unit_minutes) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else if (timeDistance >= 45 && timeDistance <= 89) {
            return ctx.getResources().getString(R.string.date_util_unit_hour) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else if (timeDistance >= 90 && timeDistance <= 1439) {
            return Math.round(timeDistance / 60) + " " + ctx.getResources().getString(R.string.date_util_unit_hours) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else if (timeDistance >= 1440 && timeDistance <= 2519) {
            return "1 " + ctx.getResources().getString(R.string.date_util_unit_day) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else if (timeDistance >= 2520 && timeDistance <= 43199) {
            return Math.round(timeDistance / 1440) + " " + ctx.getResources().getString(R.string.date_util_unit_days) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else if (timeDistance >= 43200 && timeDistance <= 86399) {
            return ctx.getResources().getString(R.string.date_util_unit_month) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else if (timeDistance >= 86400 && timeDistance <= 525599) {
            return Math.round(timeDistance / 43200) + " " + ctx.getResources().getString(R.string.date_util_unit_months) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else if (timeDistance >= 525600 && timeDistance <= 655199) {
            return ctx.getResources().getString(R.string.date_util_unit_year) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else if (timeDistance >= 655200 && timeDistance <= 914399) {
            // From 655200 to 914399 minutes (about 1.25 to 1.75 years), the "over" prefix is
            // joined directly to the year unit with no space between them.
            return ctx.getResources().getString(R.string.date_util_prefix_over) + ctx.getResources().getString(R.string.date_util_unit_year) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else if (timeDistance >= 914400 && timeDistance <= 1051199) {
            // This literal starts with a space, unlike the other counted labels.
            return " 2 " + ctx.getResources().getString(R.string.date_util_unit_years) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        } else {
            // Past 1051199 minutes the year count is truncated, so 1200000 minutes gives 1200000 /
            // 525600 = 2 years.
            return Math.round(timeDistance / 525600) + " " + ctx.getResources().getString(R.string.date_util_unit_years) + " " + ctx.getResources().getString(R.string.date_util_suffix);
        }
    }

    /**
     * Converts the millisecond gap to whole minutes by integer division. For example, 125000 ms
     * becomes 125 seconds and then 2 minutes, and any gap under 60000 ms yields 0, which is the
     * "just now" label.
     */
    private static int getTimeDistanceInMinutes(long time) {
        long timeDistance = currentDate().getTime() - time;
        return Math.round((Math.abs(timeDistance) / 1000) / 60);
    }

    private static Date currentDate() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Matches a record to the current user by string equality of ids. The call throws if a
     * record's from-id is null, because equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        //if the message is from the user himself return OWN_MESSAGE flag
        if (chatData.get(position).getFromId().equals(mAppData.getUserData().getUserId())) {
            return OWN_MESSAGE;
        } else {
            return OTHER_USER_MESSAGE;
        }
    }

    /**
     * Sent messages inflate item_chat_send and every other view type inflates item_chat_receive,
     * so the casts in onBindViewHolder always match the holder class.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == OWN_MESSAGE)
            viewHolder = new MyMsgAdapter(mInflater.inflate(R.layout.item_chat_send, parent, false));
        else
            viewHolder = new OtherUserMsgAdapter(mInflater.inflate(R.layout.item_chat_receive, parent, false));

        return viewHolder;
    }

    /**
     * The record is read at holder.getAdapterPosition() rather than at the position argument. The
     * whole body is wrapped, so a failure while binding is only logged and leaves the views as far
     * as they had been set.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        final ChatMessageModel.Record chatRecord = chatData.get(holder.getAdapterPosition());

        try {
            switch (holder.getItemViewType()) {
                case OWN_MESSAGE:
                    MyMsgAdapter myMsgAdapter = (MyMsgAdapter) holder;

                    // A new drawable on every bind lets each bubble animate its own radius without
                    // sharing state with recycled holders.
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    drawable.setStroke(2, Color.TRANSPARENT);
                    drawable.setCornerRadius(70f);
                    myMsgAdapter.messageContainer.setBackground(drawable);

                    // Animates the drawable's cornerRadius property from 70 down to 2 pixels over
                    // 700 ms with acceleration, so a bubble starts pill-shaped and squares off
                    // each time it is bound.
                    ObjectAnimator animation = ObjectAnimator.ofFloat(drawable, "cornerRadius", 70f, 2f);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setDuration(700);
                    animation.start();


                    // The type string decides which of text, image and translate link are visible.
                    // Each branch sets all three because holders are recycled between types.
                    if (chatRecord.getType().equals("image")) {
                        myMsgAdapter.tvMessage.setVisibility(View.GONE);
                        myMsgAdapter.tvSeeTranslation.setVisibility(View.GONE);
                        myMsgAdapter.ivMsgImage.setVisibility(View.VISIBLE);
                        // Clears any map click listener that a location message left on this
                        // recycled holder.
                        myMsgAdapter.ivMsgImage.setOnClickListener(null);
                        // locally cached images are decoded from the file path
                        if (chatRecord.getMessage().contains("/storage/emulated/0/Android/data/com.zenvira.deal/cache"))
                        {
                            // A message whose path lies in the app's cache directory is a local
                            // file, so it is decoded into a Bitmap and the Bitmap is passed to
                            // Glide. Any other message string is passed to Glide as the load
                            // source.
                            Bitmap myBitmap = BitmapFactory.decodeFile(chatRecord.getMessage());
                            Glide.with(mContext).load(myBitmap).asBitmap().placeholder(R.drawable.icon_no_image).into(myMsgAdapter.ivMsgImage);
                        }else {
                            Glide.with(mContext).load(chatRecord.getMessage()).asBitmap().placeholder(R.drawable.icon_no_image).into(myMsgAdapter.ivMsgImage);
                        }
                    } else if (chatRecord.getType().equals("location")) {
                        myMsgAdapter.ivMsgImage.setVisibility(View.VISIBLE);
                        myMsgAdapter.tvMessage.setVisibility(View.GONE);
                        myMsgAdapter.tvSeeTranslation.setVisibility(View.GONE);
                        try {
                            // Location messages are JSON with location_url for the preview image
                            // plus latitude and longitude. If parsing fails, the error is logged
                            // and no new click handler is attached.
                            final JSONObject locationJson = new JSONObject(chatRecord.getMessage());
                            Glide.with(mContext).load(locationJson.optString("location_url")).asBitmap().placeholder(R.drawable.icon_no_image).into(myMsgAdapter.ivMsgImage);

                            myMsgAdapter.ivMsgImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Builds a URI of the form geo:lat,lng?q=lat,lng, so latitude
                                    // 24.7 and longitude 46.6 give geo:24.7,46.6?q=24.7,46.6.
                                    // optString supplies an empty string for any missing key.
                                    Uri gmmIntentUri = Uri.parse("geo:".concat(locationJson.optString("latitude")).concat(",").concat(locationJson.optString("longitude")).concat("?q=").concat(locationJson.optString("latitude")).concat(",").concat(locationJson.optString("longitude")));
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    // The intent is limited to the maps package named above and is
                                    // started only if that package can handle it. The transition
                                    // override below runs either way.
                                    if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                        mContext.startActivity(mapIntent);
                                    }
                                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (chatRecord.getType().equals("chat")) {
                        myMsgAdapter.ivMsgImage.setVisibility(View.GONE);
                        myMsgAdapter.tvMessage.setVisibility(View.VISIBLE);
                        myMsgAdapter.tvSeeTranslation.setVisibility(View.GONE);

                    } else {
                        // Types other than image, location and chat show both the text and the
                        // translate link, and no language detection runs for them in this
                        // sent-message branch.
                        myMsgAdapter.ivMsgImage.setVisibility(View.GONE);
                        myMsgAdapter.tvMessage.setVisibility(View.VISIBLE);
                        myMsgAdapter.tvSeeTranslation.setVisibility(View.VISIBLE);

                    }
                    try {
                        myMsgAdapter.tvMessage.setText(StringEscapeUtils.unescapeJava(chatRecord.getMessage()));
                        Date smsTime = new Date();
                        // getSent is used as epoch milliseconds for the relative label.
                        smsTime.setTime(chatRecord.getSent());
                        myMsgAdapter.tvTime.setText(getTimeAgo(smsTime, mContext));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent bubbles slide in from the right when the language is Arabic and from
                    // the bottom otherwise; received bubbles below use the opposite pair.
                    if (position > -1) {
                        if (mLanguage.equalsIgnoreCase("arabic")) {
                            holder.itemView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.item_animation_from_right));
                        } else {
                            holder.itemView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.item_animation_from_bottom));
                        }
                    }
                    break;
                case OTHER_USER_MESSAGE:
                    OtherUserMsgAdapter otherUserMsgAdapter = (OtherUserMsgAdapter) holder;

                    GradientDrawable drawable2 = new GradientDrawable();
                    drawable2.setShape(GradientDrawable.RECTANGLE);
                    drawable2.setColor(ContextCompat.getColor(mContext, R.color.gray_alpha_30));
                    drawable2.setStroke(2, Color.TRANSPARENT);
                    drawable2.setCornerRadius(70f);
                    otherUserMsgAdapter.messageContainer.setBackground(drawable2);

                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(drawable2, "cornerRadius", 70f, 2f);
                    animation2.setInterpolator(new AccelerateInterpolator());
                    animation2.setDuration(700);
                    animation2.start();

                    if (chatRecord.getType().equals("image")) {
                        otherUserMsgAdapter.tvMessage.setVisibility(View.GONE);
                        otherUserMsgAdapter.tvSeeTranslation.setVisibility(View.GONE);
                        otherUserMsgAdapter.ivMsgImage.setVisibility(View.VISIBLE);
                        otherUserMsgAdapter.ivMsgImage.setOnClickListener(null);
                        // Received images always go to Glide as the message string, with no
                        // cache-path check.
                        Glide.with(mContext).load(chatRecord.getMessage()).asBitmap().placeholder(R.drawable.icon_no_image).into(otherUserMsgAdapter.ivMsgImage);
                    } else if (chatRecord.getType().equals("location")) {
                        otherUserMsgAdapter.ivMsgImage.setVisibility(View.VISIBLE);
                        otherUserMsgAdapter.tvMessage.setVisibility(View.GONE);
                        otherUserMsgAdapter.tvSeeTranslation.setVisibility(View.GONE);

                        try {
                            final JSONObject locationJson = new JSONObject(chatRecord.getMessage());
                            Glide.with(mContext).load(locationJson.optString("location_url")).asBitmap().placeholder(R.drawable.icon_no_image).into(otherUserMsgAdapter.ivMsgImage);

                            otherUserMsgAdapter.ivMsgImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri gmmIntentUri = Uri.parse("geo:".concat(locationJson.optString("latitude")).concat(",").concat(locationJson.optString("longitude")).concat("?q=").concat(locationJson.optString("latitude")).concat(",").concat(locationJson.optString("longitude")));
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                        mContext.startActivity(mapIntent);
                                    }
                                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (chatRecord.getType().equals("chat")) {
                        otherUserMsgAdapter.ivMsgImage.setVisibility(View.GONE);
                        otherUserMsgAdapter.tvMessage.setVisibility(View.VISIBLE);
                        otherUserMsgAdapter.tvSeeTranslation.setVisibility(View.GONE);
                        // The link shows once the message is detected in another language; a tap
                        // translates this record in place.
                        new DetectLanguageTask(chatRecord.getMessage(), otherUserMsgAdapter.tvSeeTranslation, otherUserMsgAdapter.leftbubbleContainer).execute();
                        otherUserMsgAdapter.tvSeeTranslation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read when the link is tapped, not at bind time.
                                // It is stored in the shared field because translate writes to the
                                // record at mMsgPosition.
                                mMsgPosition = holder.getAdapterPosition();
                                new TranslateMessageTask(mMsgPosition).execute();
                            }
                        });
                    } else {
                        otherUserMsgAdapter.ivMsgImage.setVisibility(View.GONE);
                        otherUserMsgAdapter.tvMessage.setVisibility(View.VISIBLE);
                        otherUserMsgAdapter.tvSeeTranslation.setVisibility(View.GONE);
                    }

                    try {
                        otherUserMsgAdapter.tvMessage.setText(StringEscapeUtils.unescapeJava(chatRecord.getMessage()));
                        Date smsTime = new Date();
                        smsTime.setTime(chatRecord.getSent());
                        otherUserMsgAdapter.tvTime.setText(getTimeAgo(smsTime, mContext));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (position > -1) {
                        if (mLanguage.equalsIgnoreCase("arabic")) {
                            holder.itemView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.item_animation_from_bottom));
                        } else {
                            holder.itemView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.item_animation_from_right));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the shared list directly, so the count changes as soon as that list changes.
     */
    @Override
    public int getItemCount() {
        return chatData.size();
    }

    /**
     * View holder for messages sent by the current user.
     */
    class MyMsgAdapter extends RecyclerView.ViewHolder {

        TextView tvMessage, tvTime, tvSeeTranslation;
        RoundedImageView ivMsgImage;
        RelativeLayout leftbubbleContainer, messageContainer;
        ImageView imgMsgTick;

        /**
         * Looks up the sent layout's views and applies the app's semibold font to the three text
         * views.
         */
        MyMsgAdapter(View itemView) {
            super(itemView);

            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvMessage.setTypeface(mAppData.getFontGilorySemiBold());

            tvTime = itemView.findViewById(R.id.tvTime);
            tvTime.setTypeface(mAppData.getFontGilorySemiBold());

            tvSeeTranslation = itemView.findViewById(R.id.tvTranslate);
            tvSeeTranslation.setTypeface(mAppData.getFontGilorySemiBold());

            ivMsgImage = itemView.findViewById(R.id.ivMsgImage);
            leftbubbleContainer = itemView.findViewById(R.id.leftbubbleContainer);
            messageContainer = itemView.findViewById(R.id.child_message_content);
            imgMsgTick = itemView.findViewById(R.id.imgMsgTick);
        }
    }

    /**
     * View holder for messages received from other users.
     */
    class OtherUserMsgAdapter extends RecyclerView.ViewHolder {

        TextView tvMessage, tvTime, tvSeeTranslation;
        RoundedImageView ivMsgImage;
        RelativeLayout leftbubbleContainer, messageContainer;


        /**
         * Does the same lookups as the sent holder, minus the tick image, against the
         * item_chat_receive layout.
         */
        OtherUserMsgAdapter(View itemView) {
            super(itemView);

            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvMessage.setTypeface(mAppData.getFontGilorySemiBold());

            tvTime = itemView.findViewById(R.id.tvTime);
            tvTime.setTypeface(mAppData.getFontGilorySemiBold());

            tvSeeTranslation = itemView.findViewById(R.id.tvTranslate);
            tvSeeTranslation.setTypeface(mAppData.getFontGilorySemiBold());

            ivMsgImage = itemView.findViewById(R.id.ivMsgImage);
            leftbubbleContainer = itemView.findViewById(R.id.leftbubbleContainer);
            messageContainer = itemView.findViewById(R.id.child_message_content);
        }
    }

    /**
     * Formats a timestamp as the "today" string plus h:mm aa, the "yesterday" string plus h:mm aa,
     * or else MMM dd hh:mm. The label and the time are joined with no separator.
     */
    private String getSmsTodayYestFromMilli(long milliSeconds) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(milliSeconds);

        Calendar now = Calendar.getInstance();

        if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE) && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return mContext.getString(R.string.txt_today) + DateFormat.format("h:mm aa", smsTime);
        } else if ((now.get(Calendar.DATE) - smsTime.get(Calendar.DATE)) == 1 && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            // This branch needs the same month and year and a day of month one lower. A message
            // from a month's last day, viewed on the first of the next month, therefore falls
            // through to the full date format.
            return mContext.getString(R.string.txt_yesterday) + DateFormat.format("h:mm aa", smsTime);
        } else {
            // The empty-string prefix turns the CharSequence from DateFormat.format into a String.
            return "" + DateFormat.format("MMM dd hh:mm", smsTime);
        }

    }

    /**
     * Translates the message at position into the reader's language off the main thread, while a
     * spinner dialog covers the screen.
     */
    private class TranslateMessageTask extends AsyncTask<Void, Void, Void> {

        /**
         * The progress.
         */
        private ProgressDialog progress = null;
        /**
         * Index into chatData of the message to read, captured when the link was tapped.
         */
        private int position = 0;

        TranslateMessageTask(int position) {
            this.position = position;
        }

        /**
         * Maps the reader's language name to a target code, then calls translate synchronously on
         * this worker thread. Any exception, including an index that is no longer valid, is only
         * logged.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String toLanguage = "es";
                switch (mLanguage) {
                    case "arabic":
                        toLanguage = "ar";
                        break;
                    case "english":
                        toLanguage = "en";
                        break;
                }
                // chatData is read on the background thread, so position must still be a valid index
                // when the task runs.
                translate(StringEscapeUtils.unescapeJava(chatData.get(position).getMessage()), toLanguage);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the network call. onPostExecute dismisses it after
            // doInBackground returns, whether or not the translation succeeded.
            progress = ProgressDialog.show(mContext, null, mContext.getString(R.string.txt_progress_dialog));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            progress.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Sends one string and a target code to the Cloud Translation client and writes the unescaped
     * result into the record at mMsgPosition. notifyDataSetChanged is then posted to the UI
     * thread, because this method runs on the task's worker thread.
     */
    private void translate(String text, String languageCode) {

        try {
            Translate translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService();
            Translation translation =
                    translate.translate(
                            text,
                            Translate.TranslateOption.targetLanguage(languageCode));
            Log.e(LOG_TAG, translation.getTranslatedText());
            // The original text is replaced in the list. On rebind, detection runs on the
            // translated text, so the link hides once the detected language matches the target.
            chatData.get(mMsgPosition).setMessage(StringEscapeUtils.unescapeJava(translation.getTranslatedText()));
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebinds every row, because only a list index is known here, not the holder
                    // that showed it.
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the translation service which language a message is in. Back on the UI thread, it shows
     * the translate link and enables the bubble only when that language differs from the reader's
     * target code.
     */
    private class DetectLanguageTask extends AsyncTask<Void, Void, String> {

        /**
         * Raw stored message text, which is unescaped before detection.
         */
        String message;
        @SuppressLint("StaticFieldLeak")
        private TextView tvSeeTranslation;
        @SuppressLint("StaticFieldLeak")
        private RelativeLayout bubbleContainer;

        DetectLanguageTask(String message, TextView tvSeeTranslation, RelativeLayout bubbleContainer) {
            this.message = message;
            this.tvSeeTranslation = tvSeeTranslation;
            this.bubbleContainer = bubbleContainer;
        }

        @Override
        protected String doInBackground(Void... params) {
            String language = "";

            try {
                Translate translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService();
                Detection detection = translate.detect(StringEscapeUtils.unescapeJava(message));
                language = detection.getLanguage();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed detection returns an empty string, which never equals a target code, so
                // the translate link is shown.
                language = "";
            }

            return language;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String toLanguage = "es";
            // Same mapping as in TranslateMessageTask, but here a null mLanguage is not caught.
            switch (mLanguage) {
                case "arabic":
                    toLanguage = "ar";
                    break;
                case "english":
                    toLanguage = "en";
                    break;
            }

            // The comparison ignores case, so a detected "EN" matches the target "en" and hides
            // the link.
            if (result.equalsIgnoreCase(toLanguage)) {
                tvSeeTranslation.setVisibility(View.GONE);
                bubbleContainer.setEnabled(false);
            } else {
                tvSeeTranslation.setVisibility(View.VISIBLE);
                bubbleContainer.setEnabled(true);
            }


        }
    }

}
