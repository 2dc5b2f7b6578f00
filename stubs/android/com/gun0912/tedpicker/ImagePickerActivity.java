/*
 * Stand-in for TedPicker's image picker screen (TedPicker is not served here): a small working picker
 * built in code. It lists the jpg/jpeg/png files in the device's pictures folder as check boxes, lets
 * the user tick between the configured minimum and limit, and "Done" returns RESULT_OK with the ticked
 * files as an ArrayList<Uri> (file URIs) under "image_uris". URIs passed in under "image_uris" come up
 * ticked; those outside the pictures folder are listed first, so earlier picks are not lost.
 */
package com.gun0912.tedpicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ImagePickerActivity extends Activity {

    private static final String EXTRA_IMAGE_URIS = "image_uris";

    private static Config config = new Config();

    /** The ticked images, in the order they were ticked. */
    private final ArrayList<Uri> selected = new ArrayList<>();

    public static void setConfig(Config config) {
        ImagePickerActivity.config = config == null ? new Config() : config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<Uri> passedIn = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_URIS);
        ArrayList<Uri> inFolder = listPictures();
        if (passedIn != null) {
            for (Uri uri : passedIn) {
                if (uri != null && !uris.contains(uri) && !inFolder.contains(uri)) {
                    uris.add(uri);
                }
            }
        }
        uris.addAll(inFolder);

        LinearLayout llRoot = new LinearLayout(this);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setPadding(padding, padding, padding, padding);

        TextView tvTitle = new TextView(this);
        tvTitle.setText(config.getSelectionLimit() == Integer.MAX_VALUE
                ? "Pick images" : "Pick up to " + config.getSelectionLimit() + " images");
        llRoot.addView(tvTitle);

        ScrollView svImages = new ScrollView(this);
        LinearLayout llImages = new LinearLayout(this);
        llImages.setOrientation(LinearLayout.VERTICAL);
        svImages.addView(llImages);
        llRoot.addView(svImages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (uris.isEmpty()) {
            TextView tvNoImages = new TextView(this);
            tvNoImages.setText("No images in " + Environment.DIRECTORY_PICTURES);
            llImages.addView(tvNoImages);
        }
        for (final Uri uri : uris) {
            CheckBox cbImage = new CheckBox(this);
            cbImage.setText(uri.getLastPathSegment());
            cbImage.setTag(uri);
            if (passedIn != null && passedIn.contains(uri) && selected.size() < config.getSelectionLimit()) {
                cbImage.setChecked(true);
                selected.add(uri);
            }
            cbImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        selected.remove(uri);
                    } else if (selected.size() >= config.getSelectionLimit()) {
                        buttonView.setChecked(false);
                        Toast.makeText(ImagePickerActivity.this,
                                "You can pick up to " + config.getSelectionLimit() + " images", Toast.LENGTH_SHORT).show();
                    } else if (!selected.contains(uri)) {
                        selected.add(uri);
                    }
                }
            });
            llImages.addView(cbImage);
        }

        Button btnDone = new Button(this);
        btnDone.setText("Done");
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.size() < config.getSelectionMin()) {
                    Toast.makeText(ImagePickerActivity.this,
                            "Pick at least " + config.getSelectionMin() + " image(s)", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra(EXTRA_IMAGE_URIS, new ArrayList<>(selected));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        llRoot.addView(btnDone);

        setContentView(llRoot);
    }

    /**
     * @return file URIs of the jpg, jpeg and png files in the pictures folder, sorted by name
     */
    private static ArrayList<Uri> listPictures() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = folder == null ? null : folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
            }
        });
        ArrayList<Uri> uris = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                uris.add(Uri.fromFile(file));
            }
        }
        return uris;
    }
}
