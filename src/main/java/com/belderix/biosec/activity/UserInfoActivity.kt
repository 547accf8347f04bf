/*
 * Shows one lock user's details from the starting intent and, when the caller marks the viewer as
 * admin, lets them rename the user or replace the user's avatar. An avatar change runs as a chain
 * of activity results: the popup starts the camera or the picker, their result starts the crop,
 * and the crop result starts uploadImg, which scales, saves and uploads the picture in the
 * background and then passes an update request to OpeaDataService. picCamera and picCrop carry the
 * file path between these steps, so each result relies on the step before it having run.
 * onMsgEvent applies EventBus results for the name and avatar actions between the register in
 * initViews and the unregister in onDestroy.
 */
package com.belderix.biosec.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.belderix.biosec.R
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.dao.LockUser
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.ImageUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.view.CircleImageView
import com.squareup.picasso.Picasso

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.contentView
import org.jetbrains.anko.doAsync
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import java.io.File

class UserInfoActivity : BaseActivity() {
    /**
     * Built from the "lockUser" JSON extra and may be null; initViews and uploadImg check for
     * that, and then no details are shown and no avatar update is sent.
     */
    var devUser: LockUser? = null
    /**
     * Read from the "isAdmin" extra, default false; only when true are the edit icon and the
     * avatar tap wired up.
     */
    var isAdmin: Boolean = false
    /**
     * Sent with each avatar update request as its "uuid" entry.
     */
    var uuid: String = ""

    /**
     * Request codes that onActivityResult uses to tell the camera, album and crop results apart,
     * so they must stay distinct.
     */
    val REQUEST_CAMERA_CODE = 1000
    val REQUEST_ALBUM_CODE = 1001
    val REQUEST_CROP_CODE = 1002

    /**
     * Uri of the file the camera is told to write to; set in openCamera before the camera starts
     * and read when its result arrives.
     */
    var picCamera: Uri? = null
    /**
     * Path of the picture handed to the cropper; since the crop output goes to the same file, the
     * crop result uploads from this path.
     */
    var picCrop: String = ""

    override fun findView() {
        setContentView(R.layout.activity_user_info)
        // The caller must supply a "uuid" string, as it is assigned to a non-null field.
        val lockUserJson = intent.getStringExtra("lockUser")
        devUser = GsonUtils.str2Bean(lockUserJson, LockUser::class.java)
        isAdmin = intent.getBooleanExtra("isAdmin", false)
        uuid = intent.getStringExtra("uuid")
    }

    override fun initViews() {
        // Paired with the unregister in onDestroy, so onMsgEvent receives events only while this
        // activity exists.
        EventBus.getDefault().register(this)

        var txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.setText(getString(R.string.use_info_title))
        findViewById<ImageView>(R.id.imgLeft).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

        if (isAdmin) {
            findViewById<ImageView>(R.id.imgUserEdit).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgUserEdit).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    var intent = Intent(this@UserInfoActivity, SetNickActivity::class.java)
                    // Takes the name on screen rather than devUser.userName, so after a rename
                    // event has updated txtUserName the editor starts from the new name.
                    var nick = findViewById<TextView>(R.id.txtUserName).text.toString()
                    intent.putExtra("nick", nick.trim())
                    intent.putExtra("type", 1)
                    intent.putExtra("dev_user", GsonUtils.bean2Str(devUser!!))
                    startActivity(intent)
                }
            })

            findViewById<CircleImageView>(R.id.imgUserHead).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    showPhotoDialog()
                }
            })
        } else {
            findViewById<ImageView>(R.id.imgUserEdit).visibility = View.GONE
        }

        // Without a user the fields keep their layout text and the avatar stays as in the layout.
        if (devUser != null) {
            findViewById<TextView>(R.id.txtUserName).setText(devUser!!.userName)
            findViewById<TextView>(R.id.txtUserManager).setText(ComUtils.getAdminType(devUser!!.adminFlag))
            findViewById<TextView>(R.id.txtUserOpenType).setText(ComUtils.getUserType(devUser!!.userType))
            findViewById<TextView>(R.id.txtRegisterTime).setText(devUser!!.msg_time_date)
            // Picasso is skipped for an empty avatar; otherwise head_big shows while loading and
            // stays if the load fails.
            if (!TextUtils.isEmpty(devUser!!.userAvatar)) {
                Picasso.with(this).load(devUser!!.userAvatar)
                        .placeholder(R.drawable.head_big)
                        .error(R.drawable.head_big)
                        .into(findViewById<CircleImageView>(R.id.imgUserHead))
            }

        }

    }


    override fun initDatas() {

    }

    /**
     * A result other than RESULT_OK for any of the three codes returns early, dropping the chain
     * and skipping the super call; other request codes go straight to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logs.i(TAG, "onActivityResult " + data)
        if (requestCode == REQUEST_CAMERA_CODE) {
            Logs.d(TAG, "相机返回=" + resultCode)
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            Logs.d(TAG, "PATH=" + picCamera)
            // The camera wrote to picCamera's path, and the cropper writes back over the file it
            // gets, so this path is what the crop result uploads.
            picCrop = picCamera!!.path
            cropImg(picCamera!!)
        } else if (requestCode == REQUEST_ALBUM_CODE) {
            Logs.d(TAG, "相册返回=" + resultCode)
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            // The picked image is turned into a file Uri through ComUtils.getRealFilePath, because
            // cropImg opens its path as a File.
            val uri = Uri.parse("file://" + ComUtils.getRealFilePath(context!!, data!!.data))
            cropImg(uri)
            Logs.d(TAG, "PATH=" + uri.path)
            // Setting picCrop after starting the crop still works: the crop result arrives only
            // after this method has returned.
            picCrop = uri.path
        } else if (requestCode == REQUEST_CROP_CODE) {
            Logs.d(TAG, "裁剪返回=" + resultCode)
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            Logs.d(TAG, "裁剪路径=" + picCrop)
            uploadImg(picCrop)

        }

        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Runs on the main thread, so views can be changed directly; code 0 means success, and other
     * event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {
        when (msgEvent.type) {
            "action_set_dev_use_nick" -> {
                if (msgEvent.code == 0) {
                    // The text of data is shown as the new name.
                    findViewById<TextView>(R.id.txtUserName).setText(msgEvent.data.toString())
                }
            }
            "action_set_dev_user" -> {
                if (msgEvent.code == 0) {
                    // On success with null data nothing changes; otherwise the new avatar Uri is
                    // loaded with the same placeholder and error image as in initViews.
                    if (msgEvent.data != null) {
                        Picasso.with(this).load(msgEvent.data.toString())
                                .placeholder(R.drawable.head_big)
                                .error(R.drawable.head_big)
                                .into(findViewById<CircleImageView>(R.id.imgUserHead))
                    }

                } else {
                    showToast("服务器更新失败，请检查网络")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun openCamera() {
        Logs.i(TAG, "-----OPEN CAMERA----")
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        // The camera is pointed at this Uri's path, and the same path is read back in
        // onActivityResult.
        picCamera = Uri.fromFile(ComUtils.getDiskCacheDir(this))
//            设置文件保存路径
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picCamera)
        } else {
            // From Android N a file Uri in an intent throws FileUriExposedException, so there a
            // MediaStore row with DATA set to the same path is inserted and its content Uri is
            // passed instead.
            val values = ContentValues(1)
            values.put(MediaStore.Images.Media.DATA, picCamera!!.path)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }
        startActivityForResult(intent, REQUEST_CAMERA_CODE)
    }

    fun openAlbum() {
        Logs.i(TAG, "-----OPEN ALBUM-----")
        val intent = Intent(Intent.ACTION_PICK)
        intent.setType("image/*")
        startActivityForResult(intent, REQUEST_ALBUM_CODE)
    }

    /**
     * Asks the system crop action for a square JPEG written back over the input file instead of a
     * bitmap in the result.
     */
    private fun cropImg(uri: Uri) {
        val cropIntent = Intent("com.android.camera.action.CROP")
        // The cropper gets the picture through the app's FileProvider, with leave to read and
        // write it: a file Uri may not leave the app.
        val shared = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(uri.path))
        cropIntent.setDataAndType(shared, "image/*")
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        //添加属性
        cropIntent.putExtra("crop", "true")
        // aspectX/aspectY of 1:1 and outputX/outputY of 200 ask for a 200×200 picture, the same
        // size uploadImg scales to.
        cropIntent.putExtra("aspectX", 1)
        cropIntent.putExtra("aspectY", 1)
        cropIntent.putExtra("outputX", 200)
        cropIntent.putExtra("outputY", 200)
        cropIntent.putExtra("scale", true)
        // Output goes to the same Uri as the input, so the cropped picture replaces the original
        // file and picCrop still names it.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, shared)
        // With return-data false the result intent carries no bitmap; the file is the only output.
        cropIntent.putExtra("return-data", false)
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        cropIntent.putExtra("noFaceDetection", true)
        startActivityForResult(cropIntent, REQUEST_CROP_CODE)
    }

    /**
     * doAsync runs the scaling, saving and network upload off the main thread; if scaling gives
     * null nothing happens and no message is shown, and if the upload returns null a failure toast
     * is shown.
     */
    private fun uploadImg(imgPath: String) {
        doAsync {
            val scaleBitmap = ImageUtils.convertToBitmap(imgPath, 200, 200)
            Logs.d(TAG, "缩放图片路径=" + scaleBitmap)
            if (scaleBitmap != null) {
                // The scaled bitmap is saved as avater.png under image/, and that file, not the
                // cropped one, is uploaded with the inherited token.
                val saveFile = ImageUtils.saveBitmapFile(scaleBitmap, "image/", "avater.png")
                val photoPath = ImageUtils.upload(saveFile, token)

                if (photoPath != null) {
                    Logs.d(TAG, "上传成功=" + photoPath)
                    showToast("上传成功")
                    // The uploaded path is sent as userAvatar with the user's id and type; the
                    // action name is the one onMsgEvent handles for avatars.
                    if (devUser != null) {
                        var map = HashMap<String, Any?>()
                        map.put("action", "action_set_dev_user")
                        map.put("uuid", uuid)
                        map.put("userId", devUser!!.userId)
                        map.put("userAvatar", photoPath)
                        map.put("userType", devUser!!.userType)
                        getDataService(map, OpeaDataService::class.java)
                    }
                } else {
                    showToast("上传失败")
                }
            }
        }
    }

    /**
     * Builds a bottom popup with camera, album and cancel buttons and dims the activity window
     * while it is shown.
     */
    private fun showPhotoDialog() {
        val popView = layoutInflater.inflate(R.layout.pop_select_photo, null)
        val popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popView.findViewById<TextView>(R.id.btnPopCamera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The camera button asks for the storage permissions as well as CAMERA; on denial
                // nothing happens.
                AndPermission.with(this@UserInfoActivity)
                        .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .onGranted(object : Action {
                            override fun onAction(permissions: MutableList<String>?) {
                                Logs.i(TAG, "打开权限")
                                openCamera()
                            }

                        })
                        .onDenied(object : Action {
                            override fun onAction(permissions: MutableList<String>?) {

                            }

                        }).start()
                // The popup closes as soon as the request starts, without waiting for the
                // permission answer.
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
            }
        })

        popView.findViewById<TextView>(R.id.btnPopAlbum).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                AndPermission.with(this@UserInfoActivity)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .onGranted(object : Action {
                            override fun onAction(permissions: MutableList<String>?) {
                                Logs.i(TAG, "打开权限")
                                openAlbum()
                            }

                        })
                        .onDenied(object : Action {
                            override fun onAction(permissions: MutableList<String>?) {
                                showToast("缺少权限")
                            }

                        }).start()
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
            }
        })
        popView.findViewById<TextView>(R.id.btnPopCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
            }
        })

        // A transparent background and focus let a touch outside or Back close the popup.
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.setFocusable(true)
        // lp is the window's attributes object; alpha 0.5 dims the activity behind the popup, and
        // onDismiss sets the same object back to 1.0.
        var lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = 0.5f
        window.setAttributes(lp)
        // Shown at the bottom, centred, 30 pixels up from the edge.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 30)
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {

            /**
             * Called when this popup window is dismissed.
             */
            override fun onDismiss() {
                lp.alpha = 1.0f
                window.attributes = lp
            }
        })
    }

}
