/*
 * Shows the user's chat conversations in a RecyclerView. The rows come either from a list passed
 * in the launching intent or from the message-list endpoint, fetched with the stored bearer token.
 * onCreate runs initData before initUi, then either shows the passed rows or starts a refresh.
 * Each successful fetch replaces alChatList in place, toggles the empty-state layout and calls
 * handleChatThreadScreen, which opens the thread named by the CHAT_RANDOM_ID extra. Stored
 * new-message ids are mirrored into alNewMsgIds, and tapping a row zeroes its unread count and
 * opens its thread.
 */
package com.zenvira.deal;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvira.deal.model.ChatCountUpdate;
import com.zenvira.deal.model.NewChatThreadModel;
import com.zenvira.deal.service.DealFirebaseMessagingService;
import com.zenvira.deal.util.ParseJson;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpicker.custom.adapter.SpacesItemDecoration;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityChat extends ActivityBase {

    private RelativeLayout rlNoMsg;
    private TextView tvNoMsgs;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvChat;
    private Toolbar toolbar;
    private AdapterChat adpChat;
    /**
     * Rows backing the adapter, shared by the adapter, the fetch callback and
     * handleChatThreadScreen; it is refilled with clear and addAll, so the adapter keeps the same
     * list reference.
     */
    private ArrayList<NewChatThreadModel.Datum> alChatList;
    /**
     * Last parsed copy of the stored new-message JSON; both setNewMessageIds and removeIds
     * reassign it from the stored string.
     */
    private JSONArray jsnArr;
    /**
     * The "new_message_id" value of each stored entry; rebuilt from scratch on every
     * setNewMessageIds call.
     */
    private ArrayList<String> alNewMsgIds;
    /**
     * Thread id from the launching intent, null when the extra is absent; it is set to empty once
     * its thread is opened, so later reloads do not open it again.
     */
    private String chatRandomId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // initData must run first because it fills alChatList, which the size check below reads;
        // initUi must run before any fetch because the callbacks use swipeRefresh, rlNoMsg and
        // adpChat.
        initData();
        initUi();
        // A list passed in the intent is shown without a network call, and a pending thread id is
        // handled at once.
        if (alChatList.size() > 0) {
            rlNoMsg.setVisibility(View.GONE);
            handleChatThreadScreen();
        } else {
            // Posting to the view defers setRefreshing until the layout is attached, so the
            // spinner shows while the first fetch runs.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    getChatUsersList();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 89 reloads the list; any other result leaves it
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 89) {
            getChatUsersList();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-out animation to the closing transition started by
        // super.onBackPressed.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();

        // Cancels the notification posted under the messaging service's NOTIFICATION_ID when this
        // screen opens.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(DealFirebaseMessagingService.NOTIFICATION_ID);
        alNewMsgIds = new ArrayList<>();

        // libFile and appData are inherited from ActivityBase; this resets the stored chat-message
        // flag.
        libFile.setChatMessage(false);

        Log.e(getClass().getSimpleName(), "CHAT_RANDOM_ID -- " + getIntent().getStringExtra("CHAT_RANDOM_ID"));

        chatRandomId = getIntent().getStringExtra("CHAT_RANDOM_ID");

        alChatList = new ArrayList<>();
        if (getIntent().hasExtra("CHAT_USER_LIST")) {
            // The cast is unchecked, so the extra must be a serializable ArrayList of
            // NewChatThreadModel.Datum.
            alChatList.addAll((ArrayList<NewChatThreadModel.Datum>) getIntent().getSerializableExtra("CHAT_USER_LIST"));
        }
        // Runs after the intent rows are loaded, but it only reads stored preferences, not
        // alChatList.
        setNewMessageIds();
    }

    private void setNewMessageIds() {
        try {
            alNewMsgIds.clear();
            // An empty stored string means no new messages, so no ids are added. For example,
            // stored [{"new_message_id":"a"},{"new_message_id":"b"}] gives ids a and b.
            if (!libFile.getNewMessages().equals("")) {
                jsnArr = new JSONArray(libFile.getNewMessages());
                for (int i = 0; i < jsnArr.length(); i++) {
                    alNewMsgIds.add(jsnArr.getJSONObject(i).getString("new_message_id"));
                }
            }

            Log.e("Deals", "NEW MESSAGES : SET NEW MESSAGE : " + jsnArr.toString()
                    + "::" + alNewMsgIds.size());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the action bar title, since tvTitle shows the screen title in the app font.
        getSupportActionBar().setTitle("");
        // Enables the up arrow, whose android.R.id.home item onOptionsItemSelected treats as back.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontGilorySemiBold());

        rlNoMsg = findViewById(R.id.tvNoMsg);
        tvNoMsgs = findViewById(R.id.tvNoMsgs);
        tvNoMsgs.setTypeface(appData.getFontGilorySemiBold());
        swipeRefresh = findViewById(R.id.swipeRefresh);
        rvChat = findViewById(R.id.rvChat);
        rvChat.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvChat.addItemDecoration(new SpacesItemDecoration(4, 0));
        // Pull-to-refresh refetches the whole list; the success and failure handlers both stop the
        // spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChatUsersList();
            }
        });

        // The adapter reads alChatList directly, so it is created after initData has filled the
        // list.
        adpChat = new AdapterChat();
        rvChat.setAdapter(adpChat);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_chat_options, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns true for the two chat options and false for any other item, so other handlers
        // can still process it.
        switch (item.getItemId()) {
            case R.id.action_block_chat:
                showMsgDialog("Block chat option called....");
                return true;
            case R.id.action_delete_chat:
                showMsgDialog("Delete chat option called....");
                return true;
            default:
                return false;
        }
    }


    /****
     * Remove NEW MESSAGE IDs
     *
     * @param msgID
     */

    private void removeIds(String msgID) {
        try {
            // Keeps every stored entry whose new_message_id differs from msgID. For example, ids
            // x, y, x with msgID x: x at 0 is removed and 0 is checked again (now y, kept), then x
            // at 1 is removed, leaving only y.
            if (!libFile.getNewMessages().equals("")) {
                jsnArr = new JSONArray(libFile.getNewMessages());
                for (int i = 0; i < jsnArr.length(); i++) {
                    if (jsnArr.getJSONObject(i).getString("new_message_id").equals(msgID)) {
                        // the next entry moves into i, so i is checked again
                        jsnArr.remove(i--);
                    }
                }
                // The filtered array is written back before setNewMessageIds reads preferences
                // again, so alNewMsgIds reflects the removal.
                libFile.setNewMessages(jsnArr.toString());
                adpChat.notifyDataSetChanged();
                Log.v("Deals", "NEW MESSAGES : REMOVE ID : " + jsnArr.toString());

                setNewMessageIds();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it gets the same slide animation
            // and finish.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds alChatList rows to item_chat_user views; it holds no data of its own and shows changes
     * only after notifyDataSetChanged.
     */
    public class AdapterChat extends RecyclerView.Adapter<AdapterChat.MyViewHolder> {

        /**
         * Looks up each row's views once so rebinding does not repeat the findViewById calls.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvName, tvTime, tvProductName, tvMsgUnreadCount;
            private RelativeLayout rlMain, rlvMsgCount;
            private CircularImageView ivImage;
            private RoundedImageView imImageProduct;

            public MyViewHolder(View itemView) {
                super(itemView);
                ivImage = itemView.findViewById(R.id.ivImage);
                imImageProduct = itemView.findViewById(R.id.ivImage_product);
                tvName = itemView.findViewById(R.id.tvName);
                tvProductName = itemView.findViewById(R.id.tvProductName);
                tvTime = itemView.findViewById(R.id.tvTime);
                rlMain = itemView.findViewById(R.id.rlMain);
                tvMsgUnreadCount = itemView.findViewById(R.id.tvMsgUnreadCount);
                rlvMsgCount = itemView.findViewById(R.id.rlvMsgCount);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_user, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            try {
                // The profile thumbnail is decoded as a 100x100 bitmap, cached on disk with
                // DiskCacheStrategy.ALL, and shows the default profile icon while loading.
                Glide.with(getApplicationContext())
                        .load(alChatList.get(holder.getAdapterPosition()).getUser().getProfileThumb())
                        .asBitmap()
                        .override(100, 100)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.icon_profile_default).into(holder.ivImage);


                // An empty post thumb skips the product image load.
                if (!alChatList.get(position).getPost().getThumb().equals("")) {
                    Glide.with(getApplicationContext())
                            .load(alChatList.get(position).getPost().getThumb())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(150, 150)
                            .placeholder(R.drawable.icon_profile_default).into(holder.imImageProduct);
                }
                holder.tvName.setTypeface(appData.getFontGilorySemiBold());
                holder.tvName.setTextColor(Color.parseColor("#272727"));
                holder.tvProductName.setTypeface(appData.getFontGilorySemiBold());
                holder.tvProductName.setTextColor(Color.parseColor("#9e9e9e"));
                holder.tvTime.setTypeface(appData.getFontGilorySemiBold());
                holder.tvTime.setTextColor(Color.parseColor("#9e9e9e"));
                holder.tvMsgUnreadCount.setTypeface(appData.getFontGilorySemiBold());


                // An unread count of zero makes the badge INVISIBLE, which keeps its layout space;
                // any other count is shown as its decimal string.
                if (alChatList.get(position).getUnreadCount() == 0) {
                    holder.rlvMsgCount.setVisibility(View.INVISIBLE);
                } else {
                    holder.rlvMsgCount.setVisibility(View.VISIBLE);
                    holder.tvMsgUnreadCount.setText(String.valueOf(alChatList.get(position).getUnreadCount()));
                }
                // Titles and names are passed through unescapeJava, so Java-style escape sequences
                // in them display as the characters they encode.
                holder.tvProductName.setText(StringEscapeUtils.unescapeJava(alChatList.get(position).getPost().getTitle()));
                holder.tvName.setText(StringEscapeUtils.unescapeJava(alChatList.get(position).getUser().getName()));

                // Converts the server timestamp pattern "yyyy-MM-dd HH:mm:ss" to an English month
                // abbreviation and a two-digit day. Locale.ENGLISH keeps parsing and month names
                // the same on any device locale. A createdAt that does not match throws, and the
                // catch below skips the rest of the binding, including the click listener.
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat ft = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
                Date date = serverFormat.parse(alChatList.get(position).getCreatedAt());
                String datetime = ft.format(date);
                holder.tvTime.setText(datetime);
                holder.rlMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("clicked....", "Clicked.....");

                        // The unread count is read and reported before the next line sets it to
                        // zero; in the other order ChatCountUpdate would receive 0.
                        ChatCountUpdate.getInstance().changeState(true, alChatList.get(position).getUnreadCount());
                        alChatList.get(holder.getAdapterPosition()).setUnreadCount(0);
                        notifyDataSetChanged();

                        goToChatThreadScreen(alChatList.get(position));
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return alChatList.size();
        }
    }


    /**
     * Builds a new client on each call with a 60-second timeout, a JSON Accept header, the os_type
     * header and the bearer token from libFile.
     */
    private void getChatUsersList() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());


        client.get(AppConstants.URL_MESSAGE_LIST, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The spinner is stopped before parsing, so it also stops when the response cannot
                // be parsed.
                swipeRefresh.setRefreshing(false);
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.e("Deals", "CHAT USERS RESPONSE : " + response);

                    NewChatThreadModel newChatThreadResult;
                    // Gson maps the whole body onto NewChatThreadModel, and getData supplies the
                    // rows that replace alChatList.
                    newChatThreadResult = new Gson().fromJson(response, new TypeToken<NewChatThreadModel>() {
                    }.getType());

                    alChatList.clear();
                    alChatList.addAll(newChatThreadResult.getData());
                    // A non-empty result hides the empty-state layout and redraws the rows; an
                    // empty result shows the layout.
                    if (alChatList.size() > 0) {
                        rlNoMsg.setVisibility(View.GONE);
                        adpChat.notifyDataSetChanged();
                    } else {
                        rlNoMsg.setVisibility(View.VISIBLE);
                    }

                    // Runs after every successful load, so the thread id from the intent is opened
                    // as soon as a fetched list contains it.
                    handleChatThreadScreen();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                swipeRefresh.setRefreshing(false);
                try {
                    String response = new String(responseBody, "UTF-8");

                    // The failure body is read as JSON. Only a status_code equal to
                    // ParseJson.AUTHORISATION_FAILURE_CODE shows the server message and the login
                    // alert; a missing or non-JSON body throws and is caught.
                    JSONObject mainJson = new JSONObject(response);
                    if (mainJson.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(mainJson.optString("message"));
                        showLoginAlert(true);
                    }

                    Log.e("Deals", "CHAT USERS RESPONSE : FAILED : " + response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    // Opens the thread whose id came in with the intent, once it is found in the list.
    private void handleChatThreadScreen() {
        // Needs a non-empty list and a non-null, non-empty chatRandomId; otherwise nothing
        // happens.
        if (alChatList.size() > 0 && (chatRandomId != null && !chatRandomId.equals(""))) {
            for (int i = 0; i < alChatList.size(); i++) {

                // Compares the intent id with each row's getRandomUniquId and handles only the
                // first match. The same id is passed to removeIds, so stored new_message_id values
                // are matched against thread ids.
                if (chatRandomId.equals(alChatList.get(i).getRandomUniquId())) {
                    removeIds(alChatList.get(i).getRandomUniquId());
                    alChatList.get(i).setUnreadCount(0);
                    adpChat.notifyDataSetChanged();
                    goToChatThreadScreen(alChatList.get(i));
                    // Clearing the id here stops a later refresh or reload from opening the same
                    // thread again.
                    chatRandomId = "";
                    break;
                }
            }
        }
    }
}
