/*
 * Lists fixed reasons for blocking a chat contact, shows the contact's picture and name, and
 * forwards the chosen reason to the block reason screen. initData reads the chat user from the
 * intent before initUi binds the views, because the image URL and the name come from that user.
 * Each of the seven reason rows passes the same chat user and its own localized string to
 * goToBlockReasonScreen, inherited from ActivityBase. That next screen sends the actual block
 * request.
 */
package com.zenvira.deal;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenvira.deal.model.ChatList;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import org.apache.commons.text.StringEscapeUtils;

public class ActivityBlockUser extends ActivityBase {

    /**
     * Chat contact from the "CHAT_USER" extra; it is passed on unchanged with whichever reason is
     * tapped.
     */
    private ChatList selectedChatUser;
    private Toolbar toolbar;
    private SelectableRoundedImageView ivUserImage;
    /**
     * The seven reason rows; each one only sets a font and a click handler.
     */
    private TextView tvUsername, tvMissedMeeting, tvNoResponse, tvBroken, tvInappropriate,
            tvScammer, tvStolen, tvOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);
        // Order matters: initUi dereferences selectedChatUser, which initData fills.
        initData();
        initUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that the slide animation replaces the default
        // closing transition.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        selectedChatUser = (ChatList) getIntent().getSerializableExtra("CHAT_USER");
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // Shows the up arrow, which onOptionsItemSelected routes to onBackPressed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontMedium());
        TextView tvWhyReport = findViewById(R.id.tvWhyReport);
        tvWhyReport.setTypeface(appData.getFontRegular());

        ivUserImage = findViewById(R.id.ivUserImage);

        // The image URL is the profile base URL followed by the contact's picture name.
        String profileThumb = AppConstants.URL_PROFILE_IMAGE.concat(selectedChatUser.getProfilePic());
        Picasso.with(getApplicationContext()).load(profileThumb)
                .placeholder(R.drawable.icon_no_image).into(ivUserImage);

        tvUsername = findViewById(R.id.tvUsername);
        tvUsername.setTypeface(appData.getFontMedium());
        // Converts escape sequences stored in the name into real characters before display.
        tvUsername.setText(StringEscapeUtils.unescapeJava(selectedChatUser.getFullName()));

        tvMissedMeeting = findViewById(R.id.tvMissedMeeting);
        tvMissedMeeting.setTypeface(appData.getFontRegular());
        tvMissedMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getString resolves the text in the current language when the row is tapped; that
                // exact text becomes the reason parameter sent by the next screen.
                goToBlockReasonScreen(selectedChatUser, getString(R.string.txt_missed_meeting));
            }
        });

        tvNoResponse = findViewById(R.id.tvNoResponse);
        tvNoResponse.setTypeface(appData.getFontRegular());
        tvNoResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same pattern applies to every row below: only the string resource differs.
                goToBlockReasonScreen(selectedChatUser, getString(R.string.txt_no_response_msg));
            }
        });

        tvBroken = findViewById(R.id.tvBroken);
        tvBroken.setTypeface(appData.getFontRegular());
        tvBroken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBlockReasonScreen(selectedChatUser, getString(R.string.txt_sold_broken));
            }
        });

        tvInappropriate = findViewById(R.id.tvInappropriate);
        tvInappropriate.setTypeface(appData.getFontRegular());
        tvInappropriate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBlockReasonScreen(selectedChatUser, getString(R.string.txt_inappropriate));
            }
        });

        tvScammer = findViewById(R.id.tvScammer);
        tvScammer.setTypeface(appData.getFontRegular());
        tvScammer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBlockReasonScreen(selectedChatUser, getString(R.string.txt_scammer));
            }
        });

        tvStolen = findViewById(R.id.tvStolen);
        tvStolen.setTypeface(appData.getFontRegular());
        tvStolen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBlockReasonScreen(selectedChatUser, getString(R.string.txt_may_be_stolen));
            }
        });

        tvOther = findViewById(R.id.tvOther);
        tvOther.setTypeface(appData.getFontRegular());
        tvOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The other row sends a generic reason; the free-text note on the next screen
                // carries any detail.
                goToBlockReasonScreen(selectedChatUser, getString(R.string.txt_other));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar up arrow through onBackPressed for the same slide animation and
        // finish.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
