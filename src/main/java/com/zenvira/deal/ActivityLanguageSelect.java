/*
 * Lets the user pick the app language before signing in. The header texts and the three buttons
 * get the app's custom fonts. Each button stores its own language key through libFile.setLanguage
 * and then moves on to the login screen through selectLanguage. Beyond that stored key, no state
 * is kept; the button fields are used only while the listeners are wired.
 */
package com.zenvira.deal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityLanguageSelect extends ActivityBase {

    private Button btnEnglish, btnArabic,btnSpanish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);
        initData();
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void initUi() {
        TextView tvSelectLangHeader = findViewById(R.id.tv_select_lang_header);
        tvSelectLangHeader.setTypeface(appData.getFontGilorySemiBold());

        TextView tv_select_lang_welcome = findViewById(R.id.tv_select_lang_welcome);
        tv_select_lang_welcome.setTypeface(appData.getFontGiloryMedium());

        TextView tv_select_lang_desc = findViewById(R.id.tv_select_lang_desc);
        tv_select_lang_desc.setTypeface(appData.getFontGiloryMedium());

        btnEnglish = findViewById(R.id.btnEnglish);
        btnEnglish.setTypeface(appData.getFontGilorySemiBold());
        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored keys are the lowercase strings english, arabic and spanish, one per
                // button.
                libFile.setLanguage("english");
                selectLanguage();
            }
        });
        btnArabic = findViewById(R.id.btnArabic);
        btnArabic.setTypeface(appData.getFontGilorySemiBold());
        btnArabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                libFile.setLanguage("arabic");
                selectLanguage();
            }
        });

        btnSpanish = findViewById(R.id.btnSpanish);
        btnSpanish.setTypeface(appData.getFontGilorySemiBold());
        btnSpanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                libFile.setLanguage("spanish");
                selectLanguage();
            }
        });

    }


    // Go to Login Screen
    private void selectLanguage() {
        goToLoginScreen();
    }

}
