/*
 * Lets the signed-in user change their avatar and nickname, or log out. Tapping the avatar asks
 * for camera and storage permission, then opens a bottom sheet to pick the camera or the gallery.
 * onActivityResult links the steps by request code: 1 for camera, 2 for gallery, then 3 for the
 * 1:1 crop. The cropped image is saved and uploaded. Its file fields and fileName are shared
 * across these steps, so the results must arrive in that order. The nickname is sent only when it
 * differs from the stored one. Leaving by back or the bar's left button returns result code 0x111.
 */
package en.tiantiku.com.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eltavel.library.base.ActivityCollector;
import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.dialog.AlertDialog;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.permission.EasyPermission;
import com.eltavel.library.tool.GetImagePath;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PhotoUtil;
import com.eltavel.library.util.PreferencesUtil;
import com.eltavel.library.view.ClearEditText;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.AmendEntry;
import en.tiantiku.com.tool.FileProvider7Tool;
import en.tiantiku.com.tool.FileUtil;
import en.tiantiku.com.ui.login.RegisterActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * One onClick serves the logout button and the buttons of both dialogs, which are told apart by
 * view id.
 */
public class AmendActivity extends BaseActivity implements EasyPermission.PermissionCallback, View.OnClickListener {
    @ViewById(R.id.amend_head)
    private ImageView mAmendHead;
    @ViewById(R.id.amend_name)
    private ClearEditText mAmendName;
    /**
     * The stored user name, read in initView and used both as the field's hint and to spot an
     * unchanged nickname.
     */
    private String oldName;
    private String newName;
    /**
     * Where the camera writes its photo, and the input to the crop when request code 1 returns.
     */
    private File mCameraFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
    /**
     * Set only on Android 7.0 and later, when the gallery intent is built.
     */
    private File mGalleryFile;
    /**
     * Where the crop writes its output, and where case 3 reads it back.
     */
    private File mCropFile = new File(Environment.getExternalStorageDirectory(), "IMAGE_CROP_NAME.jpg");
    /**
     * A timestamped name (<millis>.jpg), set when the crop result is saved and used again by
     * upDateImage to find the file under FileUtil.ROOT.
     */
    private String fileName;
    private AlertDialog dialog;
    private AlertDialog exitDialog;
    private PreferencesUtil preferencesUtil;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("修改资料")
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same result code as onBackPressed, so both ways out report 0x111 to
                        // the caller.
                        setResult(0x111);
                        finish();
                    }
                })
                .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        //获取可能改了的用户名
        preferencesUtil = PreferencesUtil.getInstance(this);
        // Both values default to "", so a missing head image goes to Glide as an empty string and
        // the error placeholder shows.
        oldName = (String) preferencesUtil.getParam("userName", "");
        String headImage = (String) preferencesUtil.getParam("headImage", "");
        Glide.with(this)
                .load(headImage)
                .error(R.mipmap.default_head_icon)
                .bitmapTransform(new CropCircleTransformation(this))
                .into(mAmendHead);
        mAmendName.setHint(oldName);
        findViewById(R.id.exit_login).setOnClickListener(this);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_amend);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        // Runs whenever the permission library reports a grant; each grant opens a new picker
        // dialog.
        photo();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // Offers to open the app's settings. When the user comes back, onActivityResult's
        // SETTINGS_REQUEST_CODE case checks again and reopens the picker if permission is now
        // held.
        EasyPermission.checkDeniedPermissionsNeverAskAgain(this, "没有相机及读写SD卡权限app将无法正常运行，是否打开设置，重新设置", R.string.mine_setting, R.string.cancel, null, perms);
    }

    private void photo() {
        // The dialog is kept in a field so the onClick cases for camera, gallery and cancel can
        // close it.
        dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.item_popupwindows)
                .fullWidth()
                .fromBottom(false)
                .show();
        dialog.getView(R.id.item_popupwindows_camera).setOnClickListener(this);
        dialog.getView(R.id.item_popupwindows_photo).setOnClickListener(this);
        dialog.getView(R.id.item_popupwindows_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //两个pop
        switch (v.getId()) {
            case R.id.exit_login:
                // Reuses the popwindow_to_vip layout: the message and confirm button are
                // relabelled for logout, and both buttons route back to this onClick.
                exitDialog = new AlertDialog.Builder(this)
                        .setContentView(R.layout.popwindow_to_vip)
                        .showInCenter(true)
                        .show();
                exitDialog.setText(R.id.all_pop_message, "确定退出登录吗？");
                exitDialog.setText(R.id.all_vip_to_pay, "确定");
                exitDialog.getView(R.id.all_vip_cancel).setOnClickListener(this);
                exitDialog.getView(R.id.all_vip_to_pay).setOnClickListener(this);
                break;
            case R.id.item_popupwindows_camera:
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without external storage nothing launches and the picker stays open, because
                // dialog.cancel() is called only inside this branch.
                if (PhotoUtil.hasSdcard()) {
                    mCameraFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    // The content Uri from FileProvider7Tool is what the camera app writes to. The
                    // photo then lands in mCameraFile, which case 1 reads.
                    Uri fileUri = FileProvider7Tool.getUriForFile(this, mCameraFile);
                    camera.putExtra("file", mCameraFile);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(camera, 1);
                    dialog.cancel();
                }
                break;
            case R.id.item_popupwindows_photo:
                Intent gallery = new Intent(Intent.ACTION_PICK);
                gallery.setType("image/*");
                // On 7.0 and later an output Uri is also attached. Either way case 2 reads the
                // picked image from data.getData().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mGalleryFile = new File(Environment.getExternalStorageDirectory(), "IMAGE_GALLERY_NAME.jpg");
                    Uri uriForFile = FileProvider7Tool.getUriForFile(this, mGalleryFile);
                    gallery.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                    startActivityForResult(gallery, 2);
                } else {
                    startActivityForResult(gallery, 2);
                }
                dialog.cancel();
                break;
            case R.id.item_popupwindows_cancel:
                dialog.cancel();
                break;
            case R.id.all_vip_cancel:
                exitDialog.cancel();
                break;
            case R.id.all_vip_to_pay:
                // Logout order: close the dialog, clear the login flag and isVip, start
                // RegisterActivity, then call ActivityCollector.finishAll().
                exitDialog.cancel();
                PreferencesUtil.getInstance(this).setLogin(false);
                preferencesUtil.saveParam("isVip",false);
                startActivity(new Intent(this, RegisterActivity.class));
                ActivityCollector.finishAll();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // camera, gallery and crop answer only when the user finished them
        if (requestCode != EasyPermission.SETTINGS_REQUEST_CODE && resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case EasyPermission.SETTINGS_REQUEST_CODE://相机权限请求
                boolean hasCameraPermission = EasyPermission.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasCameraPermission) {
                    photo();
                }
                break;
            case 1:// 调用相机拍照
                if (PhotoUtil.hasSdcard()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On 7.0 and later the crop app gets a content Uri for the photo file.
                        // Earlier versions get a plain file Uri.
                        Uri inputUri = FileProvider7Tool.getUriForFile(this, mCameraFile);
                        startPhotoZoom(inputUri);
                    } else {
                        if (mCameraFile != null) {
                            Uri inputUri = Uri.fromFile(mCameraFile);
                            startPhotoZoom(inputUri);
                        }
                    }
                } else {
                    Toast.makeText(AmendActivity.this, "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:// 直接从相册获取
                // If the result has no intent, as some pickers return, nothing happens and no crop
                // starts.
                if (data != null) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case 3:// 取得裁剪后的图片
                // The crop wrote to mCropFile. It is read back through the FileProvider Uri,
                // decoded, saved under FileUtil.ROOT with a timestamp name, and shown before the
                // upload starts.
                Uri inputUri=FileProvider7Tool.getUriForFile(this,mCropFile);
                try {
                    InputStream in = getContentResolver().openInputStream(inputUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    FileUtil.storeImage(bitmap, FileUtil.ROOT + "/" + fileName);
                    mAmendHead.setImageBitmap(bitmap);
                    //后台更新头像
                    upDateImage();
                } catch (IOException e) {
                    // A read failure is only logged. Neither the avatar view nor the server is
                    // updated.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("test", "销毁activity");
    }

    /**
     * 调用接口,更新头像
     */
    private void upDateImage() {
        // dg.cancel() is called in each branch below: when the file is missing, on error and on
        // success.
        dg.show();
        // Builds the same path that case 3 wrote with FileUtil.storeImage. If that write failed,
        // the file is absent and only a toast is shown.
        final File file = new File(FileUtil.ROOT, fileName);
        if (!file.exists()) {
            ToastTool.toastByTag(this, "上传头像有误");
            dg.cancel();
        } else {
            HttpUtils.with(this)
                    .post()
                    .addParam("file", file)
                    .url("http://api.quizapp.example/avatar")
                    .execute(new HttpCallBack<AmendEntry>() {
                        @Override
                        public void onError(Exception e, String result) {
                            dg.cancel();
                        }

                        @Override
                        public void onSuccess(AmendEntry result) {

                            dg.cancel();
                            // On code 200 the avatar is reloaded from the address in
                            // result.getData(). On 209 the user data is deleted and
                            // RegisterActivity opens with from=1. Any other code only closes the
                            // dialog.
                            if (result.getCode() == 200) {
                                ToastTool.toastByTag(AmendActivity.this, "头像修改成功");

                                Glide.with(AmendActivity.this)
                                        .load(result.getData())
                                        .bitmapTransform(new CropCircleTransformation(AmendActivity.this))
                                        .into(mAmendHead);
                            } else if (result.getCode() == 209) {
                                ToastTool.toastByTag(AmendActivity.this, "请重新登录");
                                PreferencesUtil.getInstance(getApplicationContext()).deleteUserData();
                                startActivity(new Intent(AmendActivity.this, RegisterActivity.class).putExtra("from", "1"));
                            }
                        }
                    });
        }
    }


    /**
     * 裁剪图像 适配7.0
     */
    public void startPhotoZoom(Uri uri) {
        // A null Uri, for example from a gallery result with no data, is logged and no crop
        // starts.
        if (uri == null) {
            Log.e("error", "The uri is not exist.");
        } else {
            Intent intent = new Intent("com.android.camera.action.CROP");
            // From 7.0 on, the input is a content Uri, so read and write Uri permissions are
            // granted to the crop app. Both branches point the output at mCropFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri outPutUri = Uri.fromFile(mCropFile);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                //设置想要裁剪后生成的文件地址
                Uri outPutUri = Uri.fromFile(mCropFile);
                // From 4.4 up to 7.0, the picked Uri is turned into a file path by GetImagePath
                // and passed as a file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String url = GetImagePath.getPath(this, uri);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
                } else {
                    intent.setDataAndType(uri, "image/*");
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
            }
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 250);
            intent.putExtra("outputY", 250);
            // With return-data false, the image comes back through the EXTRA_OUTPUT file, not in
            // the result intent; that is why case 3 reads mCropFile.
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 3);
        }
    }

    @OnClick(R.id.amend_head)
    private void amendHeadClick(ImageView head) {
        // Both permissions must be granted before onPermissionGranted opens the picker. A refusal
        // goes to onPermissionDenied.
        EasyPermission.with(this)
                .rationale("app需要访问相册拍照及读写SD卡权限，是否设置相应权限")
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }

    @OnClick(R.id.amend_name_commit)
    private void amendNameCommitClick(TextView commit) {
        // The text is trimmed, so input of only spaces counts as empty.
        newName = mAmendName.getEditableText().toString().trim();
        // The request goes out only when checkStrEmpty returns false and the name differs from
        // oldName.
        if (!ToastTool.checkStrEmpty(this, newName, "请输入昵称")) {
            if (TextUtils.equals(newName, oldName)) {
                ToastTool.toastByTag(this, "昵称一致无需修改");
            } else {
                upName();
            }
        }
    }

    /**
     * 调用接口,修改用户昵称
     */
    private void upName() {
        // showDiaLog is called before the request, and cancelDialog runs in both callbacks, so the
        // dialog closes on any outcome.
        showDiaLog();
        HttpUtils.with(this)
                .post()
                .addParam("username", newName)
                .url("http://api.quizapp.example/username")
                .execute(new HttpCallBack<AmendEntry>() {
                    @Override
                    public void onError(Exception e, String result) {
                        cancelDialog();
                        ToastTool.toastByTag(AmendActivity.this, "服务器异常");
                    }

                    @Override
                    public void onSuccess(AmendEntry result) {
                        cancelDialog();
                        // Code 200 shows the server's message. Any other code shows a fixed
                        // failure text, and the activity stays open.
                        if (result.getCode() == 200) {
                            ToastTool.toastByTag(AmendActivity.this, result.getMsg());
                        } else {
                            ToastTool.toastByTag(AmendActivity.this, "修改昵称失败");
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        setResult(0x111);
        finish();
    }
}
