/*
 * Composes a post of text, up to nine photos, an optional location and an optional circle, and
 * sends it through PublishHelper. Without a circle the pending item goes to the head of
 * CustomApplication.allItems; with one it is set as CustomApplication.publishingItem. Either path
 * posts a "new" event at once and later a success or failure event, as the request and photo
 * uploads finish. The screen closes right after starting the send and leaves the callbacks to
 * update the shared item. Unsent text and photos can be kept as a draft in PrefsHelper under
 * "content" and "imageList", which loadDraft reads back. The picker, photo browser, location and
 * circle screens answer through onActivityResult under request codes 1 to 4.
 */
package cn.garromex.www0315cn.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.PublishHelper;
import cn.garromex.www0315cn.helper.deserializer.ApiPublishDataResponseDeserializer;
import cn.garromex.www0315cn.helper.message.ApiPublishDataObj;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.Location;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.util.PrefsHelper;
import cn.garromex.www0315cn.util.ResourceUriUtil;
import cn.garromex.www0315cn.widget.IFTextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.BrowserImageActivity;
import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PublishActivity extends BaseActivity {

    private TextView closeText;
    private TextView publishText;
    private EditText contentEdit;
    private GridView photoGrid;

    private IFTextView dialogueArrow;
    private TextView dialogueText;
    private RelativeLayout dialogueLayout;

    private IFTextView locationArrow;
    private TextView locationText;
    private RelativeLayout locationLayout;

    private PhotoGridAdapter photoAdapter;
    /**
     * Local file paths of the chosen photos; the same list feeds the grid adapter, the saved draft
     * and both upload calls.
     */
    private ArrayList<String> selectedImages;

    /**
     * Target circle, where null means a plain dynamic. It starts from the "Circle" extra and can
     * be replaced by the result of request code 4.
     */
    private Circle circle;

    private PublishHelper uploader;
    private Item item;

    /**
     * Starts as the "NoLocation" value from initLocation and is replaced by the pick returned
     * under request code 3.
     */
    private Location location;

    public PublishActivity() {
        // Created in the constructor so the list exists before onCreate, when loadDraft adds to it
        // and the adapter reads its size.
        selectedImages = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initData because showCircleName uses it.
        circle = (Circle) getIntent().getSerializableExtra("Circle");
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_publish);
        closeText = findViewById(R.id.text_close);
        publishText = findViewById(R.id.text_publish);
        contentEdit = findViewById(R.id.edit_content);
        photoGrid = findViewById(R.id.gridview);

        dialogueArrow = findViewById(R.id.text_if_dialogue);
        dialogueText = findViewById(R.id.text_dialogue);
        dialogueLayout = findViewById(R.id.layout_dialogue);

        locationArrow = findViewById(R.id.text_if_location);
        locationText = findViewById(R.id.text_location);
        locationLayout = findViewById(R.id.layout_location);
    }

    private void initData() {
        item = new Item();

        showCircleName();
        initLocation();
        setupPhotoAdapter();
        // The grid has not been laid out yet, so its first layout already counts any photos the
        // draft adds here.
        loadDraft();
    }

    private void loadDraft() {
        // An empty string marks no draft; publishing and the "否" choice both write "" to clear it.
        String content = PrefsHelper.getInstance().get("content", "").toString();
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
        }

        String imageList = PrefsHelper.getInstance().get("imageList", "").toString();
        if (!TextUtils.isEmpty(imageList)) {
            Gson gson = new Gson();
            // Parsing into the raw ArrayList class gives back whatever the JSON holds; the draft
            // is written by toJson of a list of strings, so its elements come back as strings.
            ArrayList<String> images = gson.fromJson(imageList, ArrayList.class);
            selectedImages.addAll(images);
        }
    }

    private void showCircleName() {
        if (circle != null) {
            dialogueText.setText(circle.getCtname());
        }
    }

    private void initLocation() {
        Location location = new Location();
        // "NoLocation" is the id onActivityResult compares against to show 不显示位置.
        location.setId("NoLocation");
        location.setViewType(1);
        this.location = location;
    }

    private void setupPhotoAdapter() {
        photoAdapter = new PhotoGridAdapter();
        photoGrid.setAdapter(photoAdapter);
    }

    private void bindListeners() {
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves at once only when both the text and the photo list are empty; otherwise
                // it asks about a draft. onBackPressed applies the same test.
                if (TextUtils.isEmpty(contentEdit.getText()) && selectedImages.size() == 0) {
                    finish();
                } else {
                    showDraftDialog();
                }
            }
        });

        dialogueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SelectCircleActivity.class);
                startActivityForResult(intent, 4);
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without coarse location permission this click only requests it under code 300;
                // the location screen opens only on a click made while the permission is held.
                if (ContextCompat.checkSelfPermission(PublishActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            PublishActivity.this,
                            new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, 300);
                } else {
                    Intent intent = new Intent(context, LocationActivity.class);
                    startActivityForResult(intent, 3);
                }
            }
        });

        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: login, then text. Only the text is checked, so two photos
                // with empty text still give 内容不能为空.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("您还未登陆");
                } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    showToast("内容不能为空");
                } else {
                    // A new helper for each publish; the callbacks below use this field again for
                    // the photo upload.
                    uploader = new PublishHelper();

                    if (circle == null) {
                        publishDynamic();
                    } else {
                        publishToCircle();
                    }
                    // A published post is no longer a draft.
                    PrefsHelper.getInstance().put("content", "");
                    PrefsHelper.getInstance().put("imageList", "");
                    // The screen closes without waiting for the reply; the callbacks still run
                    // afterwards and report only through the shared item and events.
                    finish();
                }
            }
        });
    }

    /**
     * The created field doubles as a status: -1 while pending, -2 after a failure (network, refusal
     * or a photo upload), and the real time in milliseconds once published.
     */
    private void publishDynamic() {
        item.setUser(CustomApplication.getCurrentUser());
        item.setItemTypeInServer("Dynamic");
        item.setTitle(contentEdit.getText().toString());
        // Empty up and comment lists mean code reading the pending item before the server copy
        // exists finds empty lists rather than none.
        item.setUpList(new ArrayList<>());
        item.setCommentList(new ArrayList<>());

        item.setPhotoList(this.selectedImages);
        item.setLocation(this.location);

        // loading
        item.setCreated(-1);
        // Index 0 puts the pending item at the top of the shared list, and the event tells
        // observers to show it.
        CustomApplication.allItems.add(0, item);
        EventSubject.getInstance().notifyObservers("type_new_publish_dynamic");

        uploader.publishDynamic(item, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                item.setCreated(-2);
                EventSubject.getInstance().notifyObservers("type_publish_dynamic_failure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. The deserializer registered next turns the data
                // part into ApiPublishDataObj, which the cast below relies on.
                String responseString = response.body().string();

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ApiPublishDataResponseDeserializer());
                Gson gson = gsonBuilder.create();
                ApiResponseObj responseObj = gson.fromJson(responseString, ApiResponseObj.class);

                final ApiPublishDataObj data = (ApiPublishDataObj) responseObj.getData();

                // 有图片先传图片
                if (responseObj.getStatus() == 0) {
                    // With photos, the item counts as published only in onAllUploaded; without
                    // photos it is marked at once.
                    if (item.getPhotoList() != null && item.getPhotoList().size() != 0) {
                        // The unionid from the reply is passed along with the photos.
                        uploader.uploadPhotos(PublishActivity.this, selectedImages, data.getUnionid(), new PublishHelper.PublishCallback() {
                            @Override
                            public void onUploadProgress(int index, long current, long total, boolean done) {
                                Logger.log("[214]PublishActivity.onImageUpload() " + index + " progress:" + current + "/" + total);
                            }

                            @Override
                            public void onPhotoUploaded(int index) {
                            }

                            @Override
                            public void onPhotoFailed(int index) {
                                // One failed photo marks the whole item as failed.
                                item.setCreated(-2);
                                EventSubject.getInstance().notifyObservers("type_publish_dynamic_failure");
                            }

                            @Override
                            public void onAllUploaded() {
                                item.setUnionId(data.getUnionid());
                                // The current time replaces -1, so the created value now holds the
                                // post time.
                                item.setCreated(System.currentTimeMillis());
                                EventSubject.getInstance().notifyObservers("type_publish_dynamic_success");
                            }
                        });
                    } else {
                        item.setUnionId(data.getUnionid());
                        item.setCreated(System.currentTimeMillis());  // update timestamp
                        EventSubject.getInstance().notifyObservers("type_publish_dynamic_success");
                    }
                } else {
                    item.setCreated(-2);
                    EventSubject.getInstance().notifyObservers("type_publish_dynamic_failure");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(contentEdit.getText()) && selectedImages.size() == 0) {
            super.onBackPressed();
        } else {
            showDraftDialog();
        }
    }

    private void showDraftDialog() {
        // Cancelling the dialog closes it without saving, clearing or finishing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage("是否保存草稿?");
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // "否" clears both keys so the next visit starts empty.
                PrefsHelper.getInstance().put("content", "");
                PrefsHelper.getInstance().put("imageList", "");
                dialog.dismiss();
                // closeText serves only as a handler to post on; the 200 ms delay lets the dialog
                // dismiss before the activity finishes.
                closeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Only non-empty parts are written, so an empty part keeps what was stored before.
                // Example: a saved draft text "abc", then saving with empty text and one photo,
                // leaves "abc" stored.
                if (!TextUtils.isEmpty(contentEdit.getText())) {
                    PrefsHelper.getInstance().put("content", contentEdit.getText().toString());
                }
                if (selectedImages != null && selectedImages.size() != 0) {
                    Gson gson = new Gson();
                    String listString = gson.toJson(selectedImages);
                    PrefsHelper.getInstance().put("imageList", listString);
                }
                dialog.dismiss();
                closeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
        builder.show();
    }

    /**
     * Unlike publishDynamic, this builds a fresh local Item and hands it over through publishingItem
     * instead of allItems. Its events use the circle names, and a single failed photo posts
     * "type_publish_circle_failure".
     */
    private void publishToCircle() {
        // A local final item, so the callbacks below refer to this one and not to the field used
        // by publishDynamic.
        final Item item = new Item();
        item.setUser(CustomApplication.getCurrentUser());
        item.setItemTypeInServer("Dynamic");
        item.setTitle(contentEdit.getText().toString());

        item.setPhotoList(selectedImages);
        item.setLocation(location);
        item.setTopic(circle);

        // loading
        item.setCreated(-1);

        CustomApplication.publishingItem = item;
        EventSubject.getInstance().notifyObservers("type_new_publish_circle");

        uploader.publishDynamicToCircle(item, circle, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Here failures only post the event; created is not set to -2 as in
                // publishDynamic.
                EventSubject.getInstance().notifyObservers("type_publish_circle_failure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ApiPublishDataResponseDeserializer());
                Gson gson = gsonBuilder.create();
                ApiResponseObj responseObj = gson.fromJson(responseString, ApiResponseObj.class);

                final ApiPublishDataObj data = (ApiPublishDataObj) responseObj.getData();

                // 有图片先传图片
                if (responseObj.getStatus() == 0) {
                    // Same photo-first order as in publishDynamic, with the circle event names.
                    if (item.getPhotoList() != null && item.getPhotoList().size() != 0) {
                        uploader.uploadPhotos(PublishActivity.this, selectedImages, data.getUnionid(), new PublishHelper.PublishCallback() {
                            @Override
                            public void onUploadProgress(int index, long current, long total, boolean done) {
                                Logger.log("[214]PublishActivity.onImageUpload() " + index + " progress:" + current + "/" + total);
                            }

                            @Override
                            public void onPhotoUploaded(int index) {}

                            @Override
                            public void onPhotoFailed(int index) {
                                EventSubject.getInstance().notifyObservers("type_publish_circle_failure");
                            }

                            @Override
                            public void onAllUploaded() {
                                item.setUnionId(data.getUnionid());
                                item.setCreated(System.currentTimeMillis());  // update timestamp
                                EventSubject.getInstance().notifyObservers("type_publish_circle_success");
                            }
                        });
                    } else {
                        item.setUnionId(data.getUnionid());
                        item.setCreated(System.currentTimeMillis());  // update timestamp
                        EventSubject.getInstance().notifyObservers("type_publish_circle_success");
                    }
                } else {
                    EventSubject.getInstance().notifyObservers("type_publish_circle_failure");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker was started with origin(selectedImages), so its result is the full new
        // selection and replaces the list instead of adding to it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("select_result");
            selectedImages.clear();
            selectedImages.addAll(result);
            photoAdapter.notifyDataSetChanged();
        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            // remove(Object) drops the first equal path and leaves the list unchanged if the path
            // is absent.
            String deleteImage = data.getStringExtra("delete_image");
            selectedImages.remove(deleteImage);
            photoAdapter.notifyDataSetChanged();
        }

        if (requestCode == 3 && resultCode == RESULT_OK) {
            location = (Location) data.getSerializableExtra("location");
            // Compares against the id set in initLocation.
            if (location.getId().equals("NoLocation")) {
                locationText.setText("不显示位置");
            } else {
                locationText.setText(location.getName());
            }
        }

        if (requestCode == 4 && resultCode == RESULT_OK) {
            // A null circle means no topic, so a later publish goes through publishDynamic.
            circle = (Circle) data.getSerializableExtra(SelectCircleActivity.extraCircleKey);
            if (circle == null) {
                dialogueText.setText("不参与话题");
            } else {
                dialogueText.setText(circle.getCtname());
            }
        }
    }

    class PhotoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell for the add tile while there are fewer than nine photos. Example: 3
            // photos give 4 cells with the add tile at index 3, and 9 photos give 9 cells with no
            // add tile.
            return selectedImages.size() < 9 ? (selectedImages.size() + 1) : 9;
        }

        @Override
        public Object getItem(int i) {
            // getView reads selectedImages by position itself, so no item object is returned here.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflating with a null parent drops the root's layout parameters; the grid
                // supplies its own.
                view = inflater.inflate(R.layout.item_square_image, null);
            }

            ImageView imageView = view.findViewById(R.id.image_photo);
            // Positions below the size show a photo from its local file; the position equal to the
            // size shows the add drawable.
            if (i < selectedImages.size()) {
                Glide.with(context).load(Uri.fromFile(new File(selectedImages.get(i))))
                        .centerCrop().into(imageView);
            } else {
                Glide.with(context).load(ResourceUriUtil.getResourceUri(context, R.drawable.image_add))
                        .centerCrop().into(imageView);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From API level 23, storage write permission is checked first; if it is
                    // missing it is requested under code 1000 and this click does nothing more.
                    if (Build.VERSION.SDK_INT >= 23) {
                        int REQUEST_CODE_CONTACT = 1000;
                        String[] permissions = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        //验证是否许可权限
                        for (String str : permissions){
                            if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED){
                                //申请权限
                                requestPermissions(permissions,REQUEST_CODE_CONTACT);
                                return;
                            }
                        }
                    }

                    // At nine photos every cell is a photo, so any tap opens the browser under
                    // code 2, where a photo can be deleted.
                    if (selectedImages.size() >= 9) {
                        Intent intent = new Intent(context, BrowserImageActivity.class);
                        intent.putExtra("content_image", selectedImages.get(i));
                        startActivityForResult(intent, 2);
                    } else if (selectedImages.size() < 9) {
                        // Below nine photos only the last cell, where i equals the size, is the
                        // add tile and opens the multi picker with the current selection passed
                        // in; any other cell opens the browser.
                        if (i == selectedImages.size()) {
                            MultiImageSelector.create()
                                    .multi()
                                    .origin(selectedImages)
                                    .start(PublishActivity.this, 1);
                        } else {
                            Intent intent = new Intent(context, BrowserImageActivity.class);
                            intent.putExtra("content_image", selectedImages.get(i));
                            startActivityForResult(intent, 2);
                        }
                    }
                }
            });

            return view;
        }
    }
}
