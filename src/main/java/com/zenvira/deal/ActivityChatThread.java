/*
 * An Android screen for one chat conversation about a posted product: it loads the conversation's
 * messages from the server and sends text, cropped photos and shared locations. onCreate reads the
 * chosen conversation in initData, builds the views and the ChatAdapter in initUi, then
 * getChatMessages fills alChatMsg, the list the adapter shows; a "MESSAGE_BROADCAST" broadcast
 * reloads it. Each send first appends a local Record to alChatMsg and sets the isImage/isLocation
 * flags, and addChatMessage then reads those flags to pick the chat type and message. Photos flow
 * from the picker through onActivityResult and UCrop to uploadImage and then addChatMessage. The
 * lifecycle hooks keep appData's chat-open flag and conversation id in step with what is on
 * screen.
 */
package com.zenvira.deal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenvira.deal.adapter.ChatAdapter;
import com.zenvira.deal.model.ChatList;
import com.zenvira.deal.model.ChatMessage;
import com.zenvira.deal.model.ChatMessageModel;
import com.zenvira.deal.model.NewChatThreadModel;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.util.Common;
import com.zenvira.deal.util.ParseJson;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChatThread extends ActivityBase {
	private final String TAG = getClass().getSimpleName();
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Request code for the storage and camera permission request; onRequestPermissionsResult only
	 * acts on results carrying this code.
	 */
	public static final int RequestPermissionCode = 1;
	/**
	 * Request code for the camera/gallery chooser, matched in onActivityResult to start the crop
	 * step.
	 */
	private int YOUR_SELECT_PICTURE_REQUEST_CODE = 2;

	/**
	 * Image file in the external cache. openImageIntent sets it as the camera's output target, a
	 * gallery pick replaces it with a cache copy, UCrop writes its crop into it, and uploadImage
	 * posts it.
	 */
	private File file;
	/**
	 * The gallery file at the path read from MediaStore, used only as the source of the copy into
	 * file.
	 */
	private File fileSource;
	private Uri outputFileUri;

	private ImageView ivAttachment, ivLocationShare;
	private EditText etMessage;
	private TextView tvSend;
	private CircularImageView ivImage;
	private SelectableRoundedImageView imgProductBanner;
	private Toolbar toolbar;
	private RelativeLayout rlBottom;
	private TextView tvName, tvProductName;
	private TextView tvMsg;
	/**
	 * preview_thumb URL returned by the upload; addChatMessage sends it as the message text while
	 * isImage is true.
	 */
	private String urlImage;
	/**
	 * isImage and isLocation pick the chatType in addChatMessage, with isImage checked first; both
	 * false means a text message. Both are reset after a successful send.
	 */
	private boolean isImage = false;
	private boolean isLocation = false;
	/**
	 * Location parts from the share-location result; they stay empty until one arrives.
	 */
	private String mLocationUrl = "", mLatitude = "", mLongitude = "";
	private RecyclerView lvChat;
	private RatingBar mRatingBar;
	private ChatAdapter adpChatMsg;
	/**
	 * Message list shared by reference with ChatAdapter, so it is changed in place (clear, add,
	 * addAll) and never reassigned. Its size is also the offset that getChatMessages sends.
	 */
	private ArrayList<ChatMessageModel.Record> alChatMsg;
	/**
	 * Records from the most recent fetch, copied into alChatMsg.
	 */
	private List<ChatMessageModel.Record> alMsg;
	/**
	 * Conversation passed in the SELECTED_CHAT extra; nearly every method reads its user and post,
	 * so it must be set before initUi runs.
	 */
	private NewChatThreadModel.Datum selectedChat;
	private ConstraintLayout rlvItemSold;
	/**
	 * Set after a send succeeds, so onBackPressed reports RESULT_OK to the caller.
	 */
	private boolean isSendMessage = false;
	/**
	 * Location payload sent by addChatMessage when isLocation is true.
	 */
	private JSONObject mLocationJson;
	private ProductDetailsModel mProductDetails;
	private int mMsgPosition = 0;


	/**
	 * Reloads the conversation on each "MESSAGE_BROADCAST". Clearing the list first makes
	 * getChatMessages send offset 0, so the server returns the whole thread. The fetch is
	 * asynchronous, so the log and notify below see the emptied list until onSuccess refills it.
	 * The receiver is registered in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			alChatMsg.clear();
			getChatMessages();
			Log.e("Deals", "CHAT MESSAGE RESPONSE SIZE : " + alChatMsg.size());
			adpChatMsg.notifyDataSetChanged();
			int posMaxCount = alChatMsg.size();
		}
	};


	/**
	 * Order matters: initData sets selectedChat, which initUi reads, and initUi creates
	 * adpChatMsg, which the getChatMessages callback notifies.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_thread);
		initData();
		initUi();
		getChatMessages();
		registerReceiver(broadcastReceiver, new IntentFilter("MESSAGE_BROADCAST"));
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// does not receive it.
		if (isSendMessage) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
		hideSoftKeyboard();
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Marks this conversation as the one on screen; onResume repeats this, and onPause and
		// onStop clear the flag.
		appData.setChatActivityOpen(true);
		appData.setChatRandomId(selectedChat.getRandomUniquId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		appData.setChatActivityOpen(true);
		appData.setChatRandomId(selectedChat.getRandomUniquId());
		// initUi runs again on every resume, rewiring the listeners and giving a new ChatAdapter
		// the same alChatMsg list, so messages already loaded stay visible.
		initUi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver is nulled after unregistering, so a later call skips the unregister.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		appData.setChatActivityOpen(false);
		appData.setChatRandomId(selectedChat.getRandomUniquId());
		hideSoftKeyboard();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Only the open flag is cleared; the conversation id stays stored.
		appData.setChatActivityOpen(false);
		appData.setChatRandomId(selectedChat.getRandomUniquId());

	}

	@Override
	protected void onStop() {
		super.onStop();
		appData.setChatActivityOpen(false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array means the request was interrupted; it is ignored and the
		// user must tap the attachment button again.
		if (requestCode == RequestPermissionCode && grantResults.length > 0) {
			boolean ReadStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			// Indexes in grantResults follow the order of the array in requestPermission: 0 is
			// READ_EXTERNAL_STORAGE, 1 is WRITE_EXTERNAL_STORAGE, 2 is CAMERA. Reordering that
			// array changes which permission each index means. The picker opens only when all
			// three are granted; otherwise the user is told, and the attachment button asks again
			// on its next tap.
			boolean WriteStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
			boolean CameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

			if (ReadStoragePermission && WriteStoragePermission && CameraPermission) {
				openImageIntent();
			} else {
				showMsgDialog(getString(R.string.txt_photo_permission_denied));
			}
		}
	}

	/**
	 * Handles three results, each only when resultCode is RESULT_OK: the image chooser (start
	 * cropping), UCrop.REQUEST_CROP (upload the crop) and 1001 (LATITUDE and LONGITUDE double
	 * extras from the share-location screen).
	 */
	@Override

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == YOUR_SELECT_PICTURE_REQUEST_CODE) {
				final boolean isCamera;

				// No intent, or one without data, means the camera wrote to outputFileUri
				if (data == null || data.getData() == null) {
					Log.v("Deals", "IMAGE 1");
					isCamera = true;
				} else {
					// An intent carrying data and an action counts as a camera result only when
					// the action is ACTION_IMAGE_CAPTURE; a null action is taken as a gallery
					// pick.
					String action = data.getAction();
					if (action == null) {
						Log.v("Deals", "IMAGE 2");
						isCamera = false;
					} else {
						Log.v("Deals", "IMAGE 3");
						isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}
				if (isCamera) {
					Log.v("Deals", "IMAGE 4");
					// The camera photo is cropped from outputFileUri back into the same file. The
					// 12:12 ratio gives a square crop, capped at 500 by 500 pixels.
					UCrop.of(outputFileUri, Uri.fromFile(file))
							.withAspectRatio(12, 12)
							.withMaxResultSize(500, 500)
							.start(this);
				} else {
					Log.v("Deals", "IMAGE 5");
					Uri selectedImage = (data == null ? null : data.getData());

					Log.v("Deals", "IMAGE 5 1: " + selectedImage.toString());
					// Asks MediaStore for the DATA column, the filesystem path of the picked
					// image, which is needed to copy the file.
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Log.e("Deals", "IMAGE 5 2: " + filePathColumn.length);
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					// No cursor, no row or no file path in it leaves no file to copy and crop.
					if (cursor == null || !cursor.moveToFirst() || cursor.getString(cursor.getColumnIndex(filePathColumn[0])) == null) {
						if (cursor != null) {
							cursor.close();
						}
						Toast.makeText(getApplicationContext(), "Cannot upload Image", Toast.LENGTH_SHORT).show();
						return;
					}
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					Log.v("Deals", "IMAGE 5 3: " + columnIndex);
					String picturePath = cursor.getString(columnIndex);
					Log.v("Deals", "IMAGE 5 4: " + picturePath);
					fileSource = new File(picturePath);
					Log.v("Deals", "fileSource" + fileSource);
					try {
						// The crop writes into this cache copy, which takes the picked file's
						// name. The gallery original is never the crop destination, and file ends
						// up holding what uploadImage posts.
						file = new File(getExternalCacheDir(), fileSource.getName());
						copyImage(fileSource, file);
						UCrop.of(selectedImage, Uri.fromFile(file))
								.withAspectRatio(12, 12)
								.withMaxResultSize(500, 500)
								.start(ActivityChatThread.this);

					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Cannot upload Image", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// The cursor is closed only after the crop starts, or after the copy fails.
					cursor.close();
				}

			} else if (requestCode == UCrop.REQUEST_CROP) {
				try {

					// The returned Uri is not used, because UCrop was given Uri.fromFile(file) as
					// its destination, so file already holds the crop.
					UCrop.getOutput(data);
					Log.e("Deals", "SELECTED FILE PATH : " + file.getAbsolutePath());
					// The flags are set before uploadImage, because its success callback calls
					// addChatMessage, which reads them to send an image message.
					isImage = true;
					isLocation = false;
					uploadImage();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 1001) {
				Log.e(getClass().getSimpleName(), "Date received from share location screen.....");

				Log.e(getClass().getSimpleName(), "Latitude from Share location screen--- " + data.getExtras().getDouble("LATITUDE"));
				Log.e(getClass().getSimpleName(), "Longitude from Share location screen--- " + data.getExtras().getDouble("LONGITUDE"));
				// The location message is a JSON object with location_url, latitude and longitude,
				// held in mLocationJson. The same string is shown locally and sent by addChatMessage. The
				// coordinates arrive as double extras and are sent as their String.valueOf text.
				mLocationUrl = Common.getLocationImage(String.valueOf(data.getExtras().getDouble("LATITUDE")), String.valueOf(data.getExtras().getDouble("LONGITUDE")));
				mLatitude = String.valueOf(data.getExtras().getDouble("LATITUDE"));
				mLongitude = String.valueOf(data.getExtras().getDouble("LONGITUDE"));
				isImage = false;
				isLocation = true;
				mLocationJson = new JSONObject();
				try {
					mLocationJson.put("location_url", mLocationUrl);
					mLocationJson.put("latitude", mLatitude);
					mLocationJson.put("longitude", mLongitude);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				String createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				ChatMessageModel msgModel = new ChatMessageModel();
				ChatMessageModel.Record msg = msgModel.new Record();
				// The local record uses the post id as its id and the post owner's id as the
				// recipient. It is added before sending so it shows at once; the server's reply
				// does not replace it.
				msg.setId(selectedChat.getPost().getId());
				if (selectedChat != null && selectedChat.getPost() != null) {
					msg.setToId(getStringValue(selectedChat.getPost().getUserId()));
				}
				msg.setFromId(libFile.getUserId());
				msg.setMessage(mLocationJson.toString());
				msg.setSent(System.currentTimeMillis());
				msg.setCreatedAt(createdAt);
				msg.setType("location");
				alChatMsg.add(msg);
				adpChatMsg.notifyDataSetChanged();
				// Called after the flags and mLocationJson are set, because addChatMessage builds
				// its request from them straight away.
				addChatMessage();
			}
		}
	}

	@Override
	protected void initData() {
		super.initData();

		// Clears the stored chat-message flag in libFile when the conversation opens.
		libFile.setChatMessage(false);

		alChatMsg = new ArrayList<>();
		// The launching intent must carry a SELECTED_CHAT extra with a post and a user, because
		// the log line below and initUi dereference both.
		selectedChat = (NewChatThreadModel.Datum) getIntent().getSerializableExtra("SELECTED_CHAT");
		Log.e(TAG, "Is product sold -- " + selectedChat.getPost().getIsSold() + "::" + selectedChat.getPost().getUserId());
		int dd = alChatMsg.size();
		Log.e("Deals", "CHAT MESSAGE RESPONSE SIZE 0 : " + alChatMsg.size());
	}

	/**
	 * Binds the toolbar, header, input row and list, and wires every click handler. It shows
	 * either the input controls or the sold banner, depending on the post's isSold value, and
	 * attaches a new adapter over alChatMsg. onCreate and onResume both run it.
	 */
	private void initUi() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");

		((ImageView) findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		final ImageView imgOptions = findViewById(R.id.imgOptions);
		imgOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupMenu popupMenu = new PopupMenu(ActivityChatThread.this, imgOptions);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The block item opens the block screens for this conversation, and every
						// other item is left unhandled.
						if (item.getItemId() == R.id.action_bloack) {
							ChatList chatUser = new ChatList();
							chatUser.setChatRandomId(selectedChat.getRandomUniquId());
							chatUser.setFullName(selectedChat.getUser().getName());
							// The block screen receives the profile thumb with the
							// AppConstants.URL_PROFILE_IMAGE prefix stripped, so only the
							// remaining path is passed.
							chatUser.setProfilePic(selectedChat.getUser().getProfileThumb().replace(AppConstants.URL_PROFILE_IMAGE, ""));
							goToBlockUserScreen(chatUser);
							return true;
						} else {
							return false;
						}
					}
				});
				popupMenu.inflate(R.menu.menu_chat_thread);
				popupMenu.show();
			}
		});

		rlBottom = findViewById(R.id.rlBottom);
		tvMsg = findViewById(R.id.tvMsg);
		tvMsg.setTypeface(appData.getFontGilorySemiBold());
		rlvItemSold = findViewById(R.id.rlvItemSold);
		TextView tvPostItemSold = findViewById(R.id.tvPostItemSold);
		tvPostItemSold.setTypeface(appData.getFontGilorySemiBold());
		TextView tvPostItemSoldDesc = findViewById(R.id.tvPostItemSoldDesc);
		tvPostItemSoldDesc.setTypeface(appData.getFontGilorySemiBold());

		ivImage = findViewById(R.id.ivImage);
		String url = selectedChat.getUser().getProfileThumb();
		Glide.with(getApplicationContext())
				.load(url)
				.asBitmap()
				.placeholder(R.drawable.icon_no_image)
				.into(ivImage);

		ivImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getApplicationContext(), ActivityOtherUserProfile.class);
					// The user id is passed as a string along with the rating; any failure while
					// starting the profile screen is caught and logged, so the tap does nothing.
					intent.putExtra("SELECTED_USER", getStringValue(selectedChat.getUser().getId()));
					intent.putExtra("SELECTED_USER_RATING", selectedChat.getUser().getRatting());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tvName = findViewById(R.id.tvName);
		tvName.setTypeface(appData.getFontGilorySemiBold());
		try {
			// unescapeJava turns Java escape sequences in the name (such as backslash-n or
			// backslash-u forms) into real characters; if it throws, the name view stays
			// unchanged.
			tvName.setText(StringEscapeUtils.unescapeJava(selectedChat.getUser().getName()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		tvProductName = findViewById(R.id.tvProductName);
		tvProductName.setTypeface(appData.getFontGilorySemiBold());
		try {
			tvProductName.setText(StringEscapeUtils.unescapeJava(selectedChat.getPost().getTitle()));

		} catch (Exception e) {
			e.printStackTrace();
		}
		lvChat = findViewById(R.id.lvChat);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		llm.setSmoothScrollbarEnabled(true);
		lvChat.setLayoutManager(llm);

		ivAttachment = findViewById(R.id.ivAttachment);
		ivAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the chooser only when all three permissions are already held. Otherwise it
				// asks for them, and onRequestPermissionsResult opens the chooser once they are
				// granted.
				if (checkPermission()) {
					openImageIntent();
				} else {
					requestPermission();
				}

			}
		});

		ivLocationShare = findViewById(R.id.ivLocation);
		ivLocationShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("Deals", "Location share button clicked.....");
				// The share-location screen returns its coordinates through onActivityResult,
				// which builds and sends the location message.
				goToShareLocationScreen();
			}
		});

		imgProductBanner = findViewById(R.id.imgProductBanner);
		String productImageUrl = selectedChat.getPost().getThumb();
		Glide.with(getApplicationContext())
				.load(productImageUrl)
				.asBitmap()
				.override(120, 120)
				.placeholder(R.drawable.icon_no_image)
				.into(imgProductBanner);
		imgProductBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches the full product details first; the detail screen opens only after that
				// request succeeds.
				openProductDetails(getStringValue(selectedChat.getPost().getId()));
			}
		});


		etMessage = findViewById(R.id.etMessage);
		etMessage.setTypeface(appData.getFontGiloryMedium());
		mRatingBar = findViewById(R.id.ratBarOtherUser);
		Log.e(getClass().getSimpleName(), "Rating ---- " + selectedChat.getUser().getRatting());
		tvSend = findViewById(R.id.tvSend);
		tvSend.setTypeface(appData.getFontGilorySemiBold());
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty text does nothing. Otherwise the trimmed text is added locally with the
				// current time and then sent.
				if (!etMessage.getText().toString().equals("")) {

					String createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					String formattedDate = new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date());
					alChatMsg.add(createChatObject(selectedChat, etMessage.getText().toString().trim(), createdAt));
					adpChatMsg.notifyDataSetChanged();
					isImage = false;
					isLocation = false;
					// addChatMessage reads etMessage while it builds its parameters, so the field
					// must be cleared after this call, not before, or an empty message would be
					// sent.
					addChatMessage();
					etMessage.setText("");
				}
			}
		});

		// Only isSold == 1 locks the conversation: it hides typing, attachment, send and location
		// and shows the sold banner. Any other value shows the inputs.
		if (selectedChat.getPost().getIsSold() == 1) {
			rlvItemSold.setVisibility(View.VISIBLE);
			tvMsg.setVisibility(View.VISIBLE);
			etMessage.setVisibility(View.GONE);
			ivAttachment.setVisibility(View.GONE);
			tvSend.setVisibility(View.GONE);
			ivLocationShare.setVisibility(View.GONE);
		} else {
			tvMsg.setVisibility(View.GONE);
			rlvItemSold.setVisibility(View.GONE);
			etMessage.setVisibility(View.VISIBLE);
			ivAttachment.setVisibility(View.VISIBLE);
			tvSend.setVisibility(View.VISIBLE);
			ivLocationShare.setVisibility(View.VISIBLE);
		}

		// The adapter holds alChatMsg itself, so later clear/addAll calls on the list show up
		// after a notify.
		adpChatMsg = new ChatAdapter(this, alChatMsg, appData, libFile.getLanguage());
		lvChat.setAdapter(adpChatMsg);
	}

	/**
	 * Posts file as a multipart "file" field with the bearer token and a 60-second timeout. On
	 * status_code SUCCESS_CODE it takes data.preview_thumb, appends a local image record and calls
	 * addChatMessage, which sends that URL because isImage is set. Any other status code in a
	 * success response adds nothing.
	 */
	private void uploadImage() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.addHeader("Accept", "application/json");
		client.addHeader("os_type", "ANDROID");
		client.addHeader("Authorization", "Bearer " + libFile.getUserToken());

		RequestParams params = new RequestParams();

		try {
			// If file does not exist, the exception is only logged and the request goes out
			// without the file.
			params.put("file", file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(AppConstants.URL_UPLOAD_IMAGE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody, "UTF-8");
					Log.e("Deals", "UPLOAD IMAGE RESPONSE : " + response);

					JSONObject job = new JSONObject(response);
					if (job.optInt("status_code") == ParseJson.SUCCESS_CODE) {
						JSONObject jData = job.optJSONObject("data");
						urlImage = jData.optString("preview_thumb");

						String createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
						ChatMessageModel msgModel = new ChatMessageModel();
						ChatMessageModel.Record msg = msgModel.new Record();
						msg.setId(selectedChat.getPost().getId());
						msg.setToId(getStringValue(selectedChat.getPost().getUserId()));
						msg.setFromId(libFile.getUserId());
						msg.setType("image");
						msg.setMessage(urlImage);
						msg.setSent(System.currentTimeMillis());
						msg.setCreatedAt(createdAt);
						alChatMsg.add(msg);
						adpChatMsg.notifyDataSetChanged();
						addChatMessage();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject job = new JSONObject(response);
					if (job.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
						showMsgDialog(job.optString("message"));
						showLoginAlert(true);
					}
					Log.e("Deals", "ADD MESSAGE RESPONSE : FAILED : " + response);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * GETs the product detail URL with the id appended and shows a progress dialog until either
	 * callback cancels it. On success Gson maps the whole response to ProductDetailsModel, which
	 * is kept in mProductDetails and passed to goToProductDetailScreen.
	 */
	private void openProductDetails(String strProductId) {
		Log.e(TAG, "openProductDetails request");
		String url = AppConstants.URL_GET_PRODUCT_DETAIL.concat(strProductId);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.addHeader("Accept", "application/json");
		client.addHeader("os-type", "ANDROID");
		client.addHeader("Authorization", "Bearer " + libFile.getUserToken());

		client.get(url, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				cancelProgressDialog();
				try {
					Log.e(TAG, "PRODUCT DETAIL RESPONSE : SUCCESS :" + responseString);

					Gson gson = new GsonBuilder().create();
					Type type = new TypeToken<ProductDetailsModel>() {
					}.getType();
					mProductDetails = gson.fromJson(responseString, type);
					goToProductDetailScreen(mProductDetails);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				cancelProgressDialog();

				try {
					JSONObject jObj = new JSONObject(responseString);
					if (jObj.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
						showMsgDialog(jObj.optString("message"));
						showLoginAlert(true);
					}
					Log.e("Deals", "PRODUCT DETAIL RESPONSE : FAILED : " + responseString);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void requestPermission() {
		// The order of this array sets the grantResults indexes read in
		// onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA},
				RequestPermissionCode);

	}

	public boolean checkPermission() {
		int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
		int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);

		// True only when storage read, storage write and camera are all granted; a single missing
		// one triggers a new request.
		return FirstPermissionResult == PackageManager.PERMISSION_GRANTED && SecondPermissionResult == PackageManager.PERMISSION_GRANTED && ThirdPermissionResult == PackageManager.PERMISSION_GRANTED;
	}

	private void openImageIntent() {
		// A new timestamp-named cache file is created for each chooser launch, so a camera photo
		// never overwrites an earlier one.
		file = new File(getExternalCacheDir(), "IMG-" + System.currentTimeMillis() + ".jpg");
		outputFileUri = Uri.fromFile(file);

		// Offer every camera app alongside the gallery picker
		final List<Intent> cameraIntents = new ArrayList<>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			// Each camera activity gets an explicit component, so the chooser lists every camera
			// app as its own entry next to the gallery picker, and each writes to outputFileUri.
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intent);
		}
		final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setType("image/*");

		final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.txt_select_image));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
		startActivityForResult(chooserIntent, YOUR_SELECT_PICTURE_REQUEST_CODE);
	}

	/**
	 * Copies the file in 1024-byte chunks until read returns no more bytes. IOException reaches
	 * the caller, where onActivityResult shows "Cannot upload Image".
	 */
	protected void copyImage(File copySourceFile, File copyDestFile) throws IOException {
		InputStream ins = new FileInputStream(copySourceFile);
		OutputStream outs = new FileOutputStream(copyDestFile);

		int read = 0;
		byte[] buffer = new byte[1024];
		while ((read = ins.read(buffer)) > 0) {
			outs.write(buffer, 0, read);
		}

		Log.d("Deals", "File Copied !!! ");
		ins.close();
		outs.close();
	}

	protected void showBlockUserDialog(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so it closes only through its buttons; Yes and No both just dismiss it.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.txt_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.txt_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setTitle(title);
		builder.setMessage(message);
		builder.show();

	}


	/**
	 * Add Chat Message API
	 */
	private void addChatMessage() {

		// Sends one message to the add-message endpoint. fromValue and toValue are the user ids
		// with the same fixed suffix, and post_id ties the message to the product. The chatType
		// and message come from isImage (urlImage), then isLocation (mLocationJson), else the
		// trimmed text in etMessage.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.addHeader("Accept", "application/json");
		client.addHeader("os_type", "ANDROID");
		client.addHeader("Authorization", "Bearer " + libFile.getUserToken());

		RequestParams params = new RequestParams();
		try {
			params.put("fromValue", libFile.getUserId() + "@203.0.113.10");
			params.put("toValue", selectedChat.getUser().getId() + "@203.0.113.10");
			params.put("post_id", selectedChat.getPost().getId());
			if (isImage) {
				params.put("chatType", "image");
				params.put("message", urlImage);
			} else if (isLocation) {
				params.put("chatType", "location");
				params.put("message", mLocationJson.toString());

			} else {
				params.put("chatType", "chat");
				params.put("message", etMessage.getText().toString().trim());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.post(AppConstants.URL_ADD_MESSAGE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody, "UTF-8");
					Log.e("Deals", "ADD MESSAGE RESPONSE : " + response);

					// On success the parsed reply is stored in the local chat database; alChatMsg
					// is not reloaded, so the record added before sending is the one shown.
					ChatMessage msgSend = ParseJson.parseSendMessage(response);
					chatDB.addMessage(msgSend);
					adpChatMsg.notifyDataSetChanged();
					isSendMessage = true;
					// The jump to the last index (size − 1, e.g. 4 for five messages) runs 200 ms
					// later, after the notify above; the smooth scroll to size targets one
					// position past the end.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lvChat.scrollToPosition(alChatMsg.size() - 1);
						}
					}, 200);
					lvChat.smoothScrollToPosition(alChatMsg.size());
					// The flags are reset only on success; after a failure they keep their values
					// until the next send sets them again.
					isImage = false;
					isLocation = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject job = new JSONObject(response);
					if (job.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
						showMsgDialog(job.optString("message"));
						showLoginAlert(true);
					}
					Log.e("Deals", "ADD MESSAGE RESPONSE : FAILED : " + response);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Fetches the thread with user_id, post_id and offset = alChatMsg.size(). On success it
	 * replaces the whole list with the returned records, so with five messages shown offset 5 is
	 * sent and the reply's records replace all five. Both callers, onCreate and the broadcast,
	 * start with an empty list, so they send offset 0.
	 */
	private void getChatMessages() {

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.addHeader("Accept", "application/json");
		client.addHeader("os_type", "ANDROID");
		client.addHeader("Authorization", "Bearer " + libFile.getUserToken());

		RequestParams params = new RequestParams();
		Log.e("Deals", "CHAT MESSAGE RESPONSE SIZE API : " + alChatMsg.size());
		try {
			params.put("user_id", selectedChat.getUser().getId());
			params.put("post_id", selectedChat.getPost().getId());
			params.put("offset", alChatMsg.size());
			Log.e(getClass().getSimpleName(), "uesrid---" + libFile.getUserId() + "---touserid---" + selectedChat.getUser().getId() + "---postid---" + selectedChat.getPost().getId());

		} catch (Exception e) {
			e.printStackTrace();
		}
		client.get(AppConstants.URL_GET_MESSAGE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@SuppressLint("StaticFieldLeak")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody, "UTF-8");
					Log.e("Deals", "CHAT MESSAGE RESPONSE : " + response);

					Gson gson = new Gson();
					ChatMessageModel msgOnline = gson.fromJson(response, new TypeToken<ChatMessageModel>() {
					}.getType());
					alMsg = new ArrayList<>();
					// The new ArrayList above is replaced at once by the records list from the
					// parsed response; a response without data throws here and is only logged.
					alMsg = msgOnline.getData().getRecords();


					alChatMsg.clear();
					alChatMsg.addAll(alMsg);
					Log.e("Deals", "CHAT MESSAGE RESPONSE SIZE : " + alChatMsg.size());
					adpChatMsg.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lvChat.scrollToPosition(alChatMsg.size() - 1);
						}
					}, 200);
					// Runs after the full notifyDataSetChanged, reporting an insert at position
					// size, one past the last item.
					adpChatMsg.notifyItemInserted(alChatMsg.size());
					lvChat.smoothScrollToPosition(alChatMsg.size());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Same handling as the other requests: only an authorisation failure code shows
				// the message and the login prompt; anything else is only logged.
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject job = new JSONObject(response);
					if (job.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
						showMsgDialog(job.optString("message"));
						showLoginAlert(true);
					}
					Log.e("Deals", "CHAT MESSAGE RESPONSE : FAILED : " + response);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}


}
