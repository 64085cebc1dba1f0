/*
 * Lets the user pick a saved face photo, or add a new one from the gallery or camera, then uploads
 * it, asks the server for a face-change job and polls until the video is ready. Saved photo paths
 * live in the persisted set under "select_face_img", and every change to that set rebuilds the
 * grid with a fixed add tile first. A grid tap and a returned crop both go through uploadAliYun.
 * Its upload callback calls uploadFaceImg and then checkChangeFaceResult, which repeats every 3 s
 * until the job ends. merge_over_theme holds the chosen image and also acts as the run flag:
 * synthesisCancel clears it, so any pending poll stops.
 */
package com.tm.face.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tm.face.R;
import com.tm.face.adapter.selectFace.FaceSelectAdapter;
import com.tm.face.adapter.selectFace.SelectFaceModel;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.ChangeFaceSuccess;
import com.tm.face.http.model.CreateJobId;
import com.tm.face.manager.PayManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.AddPhotoDialog;
import com.tm.face.ui.dialog.LoadingDialogClose;
import com.tm.face.ui.dialog.RemoveImgDialog;
import com.tm.face.utils.AliUploadUtils;
import com.tm.face.utils.LogUtils;
import com.tm.face.utils.Save;
import com.tm.face.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FaceSelectActivity extends BaseActivity {
    private ImageView return_btn;
    private RecyclerView select_photo_list;
    private FaceSelectAdapter faceSelectAdapter;
    /**
     * Created by the first upload and reused for later ones; cancelling it cancels the whole run.
     */
    LoadingDialogClose loadingDialog;
    /**
     * Handle of the current upload, kept so synthesisCancel can cancel it.
     */
    OSSAsyncTask task;
    /**
     * Path of the image being processed; null means no run is active, and checkChangeFaceResult
     * reads it to decide whether to keep polling.
     */
    private String merge_over_theme;
    private String theme_url;
    private String active_id;
    private String id;

    @Override
    protected int getLayout() {
        return R.layout.activity_face_select;
    }

    @Override
    protected void initView() {
        return_btn = findViewById(R.id.return_btn);
        select_photo_list = findViewById(R.id.select_photo_list);

        theme_url = getIntent().getStringExtra("theme_url");
        active_id = getIntent().getStringExtra("active_id");
        id = getIntent().getStringExtra("id");
        // Missing extras become empty strings, so the server call and the preview intent get no
        // null for these two ids.
        if (active_id == null) active_id = "";
        if (id == null) id = "";

    }

    @Override
    protected void initData() {
        faceSelectAdapter = new FaceSelectAdapter();
        select_photo_list.setAdapter(faceSelectAdapter);
        select_photo_list.setLayoutManager(new GridLayoutManager(this, 3));
        // A missing set is replaced by an empty one and written back, so the key exists once this
        // screen has opened.
        Set<String> select_face_img = Save.instance.getSet("select_face_img", null);
        if (select_face_img == null) {
            select_face_img = new HashSet<>();
        }
        Save.instance.put("select_face_img", select_face_img);
        List<SelectFaceModel> faceModels = new ArrayList<>();
        // Index 0 is the add tile (select true, empty url). Stored photos follow in the set's
        // iteration order, which need not match the order they were added.
        faceModels.add(new SelectFaceModel(true, ""));
        Iterator<String> iterator = select_face_img.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            faceModels.add(new SelectFaceModel(false, next));
        }
        faceSelectAdapter.setNewData(faceModels);
    }

    @Override
    protected void setListener() {
        return_btn.setOnClickListener(v -> {
            finish();
        });
        faceSelectAdapter.setOnItemClickListener((adapter, view, position) -> {
            SelectFaceModel item = (SelectFaceModel) adapter.getData().get(position);

            // The add tile opens the source dialog; the reply "select" opens the gallery and any
            // other reply opens the camera.
            if (item.select) {
                AddPhotoDialog addPhotoDialog = new AddPhotoDialog(this, value -> {
                    if ("select".equals(value)) {
                        selectPhoto();
                    } else {
                        openCamera();
                    }
                });
                addPhotoDialog.show();
            } else {
                String mimeType = "image/jpeg";
                switch (AppConfig.getPhoneMode()) {
                    case STORE_YYB:
                        merge_over_theme = item.imgUrl;
                        // The store mode skips the VIP check. The type comes from the path suffix:
                        // a path ending ".png" uploads as PNG, and anything else, such as ".jpg",
                        // uploads as JPEG.
                        uploadAliYun(item.imgUrl.endsWith(".png") ? "image/png" : mimeType, item.imgUrl);
                        break;
                    default:
                        // Users whose info is not loaded are let through along with VIPs; a loaded
                        // non-VIP user goes to payment and nothing is uploaded.
                        if (AppConfig.userInfo == null || AppConfig.userInfo.isVip()) {
                            merge_over_theme = item.imgUrl;
                            uploadAliYun(item.imgUrl.endsWith(".png") ? "image/png" : mimeType, item.imgUrl);
                        } else {
                            PayManager.goPay(FaceSelectActivity.this);
                        }
                        break;
                }


            }
        });

        faceSelectAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            SelectFaceModel item = (SelectFaceModel) adapter.getData().get(position);
            // Returning false for the add tile leaves the long press unhandled, so that tile can
            // never be removed.
            if (item.select) return false;

            RemoveImgDialog removeImgDialog=new RemoveImgDialog(this, value -> {
                if ("remove".equals(value)){
                    Set<String> face_img = Save.instance.getSet("select_face_img", null);
                    if (face_img == null) {
                        face_img = new HashSet<>();
                    }
                    // The path is removed from the set and the set is saved, then the same
                    // add-first list as in initData is rebuilt, so the grid and storage stay in
                    // step.
                    face_img.remove(item.imgUrl);
                    Save.instance.put("select_face_img", face_img);
                    List<SelectFaceModel> faceModels = new ArrayList<>();

                    faceModels.add(new SelectFaceModel(true, ""));

                    Iterator<String> iterator = face_img.iterator();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        faceModels.add(new SelectFaceModel(false, next));
                    }

                    faceSelectAdapter.setNewData(faceModels);
                }
            });
            removeImgDialog.show();
            return true;
        });
    }

    /**
     * Both pickers use request code PictureConfig.CHOOSE_REQUEST, which onActivityResult relies on;
     * single choice with a forced crop, so getCutPath() of the first result is the image used.
     */
    private void selectPhoto() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(3)
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".JPEG")
                .isZoomAnim(true)
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .enableCrop(true)// 是否裁剪
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void openCamera() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .previewImage(true)
                .enableCrop(true)// 是否裁剪
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .imageFormat(".JPEG")
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Sent back by finish. It stays 0 (RESULT_CANCELED) unless a result code of 100 arrives.
     */
    private int resultCode = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is handled; a cancelled picker changes
        // nothing.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                switch (AppConfig.getPhoneMode()) {
                    case STORE_YYB:
                        break;
                    default:
                        // Outside the store mode, a loaded non-VIP user is sent to payment and the
                        // new photo is neither saved nor uploaded. This check runs before the
                        // photo is stored.
                        if (AppConfig.userInfo != null && !AppConfig.userInfo.isVip()) {
                            PayManager.goPay(FaceSelectActivity.this);
                            return;
                        }
                        break;
                }
                List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);

                Set<String> face_img = Save.instance.getSet("select_face_img", null);
                if (face_img == null) {
                    face_img = new HashSet<>();
                }
                // The cropped file is what gets stored. Adding a path that is already in the set
                // leaves the set unchanged, so no duplicate tile appears.
                face_img.add(localMedias.get(0).getCutPath());
                Save.instance.put("select_face_img", face_img);
                List<SelectFaceModel> faceModels = new ArrayList<>();
                merge_over_theme = localMedias.get(0).getCutPath();
                faceModels.add(new SelectFaceModel(true, ""));

                Iterator<String> iterator = face_img.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    faceModels.add(new SelectFaceModel(false, next));
                }
                faceSelectAdapter.setNewData(faceModels);

                LogUtils.e("原始图片类型" + localMedias.get(0).getMimeType());
                // A "png" ending ("image/png" or ".png") uploads as PNG; anything else as JPEG.
                uploadAliYun(localMedias.get(0).getMimeType().endsWith("png") ? "image/png" : "image/jpeg", localMedias.get(0).getCutPath());
            }
        } else if (resultCode == 100) {
            this.resultCode = 100;
            finish();
        }
    }
    //上传图片
    private void uploadAliYun(String type, String path) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogClose(this);
        }
        // The listener is set again on every call. Cancelling the dialog runs synthesisCancel,
        // which cancels the upload and stops polling.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                synthesisCancel();
            }
        });
        if (!loadingDialog.isShowing()) {
            loadingDialog.setForever(true);
            loadingDialog.show();
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        // Once the upload returns its url, the server creates a job for active_id and id, and the
        // returned job id starts polling. On error the dialog closes and the server message is
        // shown.
        AliUploadUtils.UploadCallBack back = url -> {
            Http.get().uploadFaceImg(active_id,id,url, new HttpLibResult<CreateJobId>() {
                @Override
                public void success(CreateJobId model) {
                    createJobIdSuccess(model.getJob_id());
                }

                @Override
                public void err(String code, String msg) {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    ToastUtils.show(FaceSelectActivity.this, msg);
                }

                @Override
                public void over() {

                }
            });
        };

        LogUtils.e("图片类型" + type);
        // The object name is the current time in milliseconds plus a fixed suffix, for example
        // 12345jpg_img.jpg, so repeated uploads get distinct names. Any type other than these two
        // uploads nothing.
        if ("image/jpeg".equals(type)) {
            task =  AliUploadUtils.get(this, System.currentTimeMillis() + "jpg_img.jpg", path, back);
        } else if ("image/png".equals(type)) {
            task =  AliUploadUtils.get(this, System.currentTimeMillis() + "png_img.png", path, back);
        } else {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            ToastUtils.show(this, "文件格式错误");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing merge_over_theme here means a poll already posted to the main looper returns at
        // once instead of calling the server.
        synthesisCancel();
    }

    public void synthesisCancel() {
        LogUtils.e("任务取消");
        merge_over_theme = null;
        if (task != null)
            task.cancel();
    }

    final void createJobIdSuccess(String jobId) {
        checkChangeFaceResult(jobId);
    }
    //通过jobId查询
    private void checkChangeFaceResult(String jobId) {
        // A cancelled or destroyed run has cleared this field, so the poll chain ends here.
        if (merge_over_theme == null)
            return;
        Http.get().getChangeFaceProgress(jobId, new HttpLibResult<ChangeFaceSuccess>() {
            @Override
            public void success(ChangeFaceSuccess model) {
                // Status "1" means done and opens the preview; "0" means still running, so it
                // checks again in 3 s. Any other status stops polling and reports the failure.
                if (model.getStatus().equals("1")) {
                    // Opened with request code 200. The preview receives the video url, the chosen
                    // image, the theme url and both ids.
                    startActivityForResult(new Intent(FaceSelectActivity.this, PreviewVideoResultActivity.class)
                            .putExtra("video_url", model.getUrl())
                            .putExtra("merge_over_theme", merge_over_theme)
                            .putExtra("theme_url", theme_url)
                            .putExtra("active_id", active_id)
                            .putExtra("id", id)
                    , 200);

                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                } else if (model.getStatus().equals("0")) {
                    // Posted to the main looper, so the retry runs on the UI thread. Each retry
                    // queries the server again until the status is no longer "0".
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        checkChangeFaceResult(jobId);
                    }, 3000);
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    ToastUtils.show(FaceSelectActivity.this, "视频合成失败, 请重试");
                }
            }

            @Override
            public void err(String code, String msg) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

                ToastUtils.show(FaceSelectActivity.this, msg);
            }

            @Override
            public void over() {

            }
        });
    }

    @Override
    public void finish() {
        // Hands the saved code (0 or 100) to the caller, whichever path closes the screen.
        setResult(resultCode);
        super.finish();
    }
}
