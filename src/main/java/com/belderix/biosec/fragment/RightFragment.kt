/*
 * Shows the signed-in user's profile: the nick, a masked phone number and the avatar. It first
 * fills them from values saved in SpUtils, then asks OpeaDataService for fresh data, and the reply
 * comes back as a MsgEvent on EventBus. Changing the avatar runs through several steps:
 * showPhotoDialog asks for permissions, then opens the camera or the album. Each result reaches
 * onActivityResult, which starts cropImg, and the crop result leads to uploadImg. The fields
 * picCamera and picCrop carry the file between these launches. The EventBus registration made in
 * initViews is removed in onDestroy, and logout wipes the saved login data and two local tables.
 */
package com.belderix.biosec.fragment

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.aliyun.alink.business.login.AlinkLoginBusiness
import com.aliyun.alink.business.login.IAlinkLoginCallback
import com.belderix.biosec.R
import com.belderix.biosec.activity.InfoActivity
import com.belderix.biosec.activity.LoginActivity
import com.belderix.biosec.activity.SetNickActivity
import com.belderix.biosec.activity.VerifyActivity
import com.belderix.biosec.base.BaseFragment
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.dao.OpenDoorData
import com.belderix.biosec.dao.OpenaReset
import com.belderix.biosec.dao.PushData
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.ImageUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.utils.SpUtils
import com.belderix.biosec.view.CommDialog
import com.belderix.opena.sdk.helper.Configuration
import com.raizlabs.android.dbflow.sql.language.Delete
import com.squareup.picasso.Picasso

import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.fragment_right.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

class RightFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_right
    /**
     * Holds the last parsed user-info reply. It is replaced only when an action_get_use_info event
     * arrives with code 0.
     */
    private var openaReset: OpenaReset? = null

    override fun initViews(view: View) {
        // Registration comes first, so the reply to the getDataService call in initDatas or in a
        // refresh reaches onMsgEvent.
        EventBus.getDefault().register(this)
        imageInfoHead.setOnClickListener {
            showPhotoDialog()
        }
        imageEditNick.setOnClickListener {
            val mIntent = Intent(activity!!, SetNickActivity::class.java)
            val mNick = txtInfoNick.text.toString()
            mIntent.putExtra("nick", mNick.trim())
            startActivity(mIntent)
        }
        txtInfoSp.setOnClickListener {
            val mIntent = Intent(activity, VerifyActivity::class.java)
            val mTitle = txtInfoSp.text.toString()
            mIntent.putExtra("title", mTitle.trim())
            // Type 2 and the stored "open_user" phone tell VerifyActivity which flow to run and
            // which number to verify.
            mIntent.putExtra("type", 2)
            val phone = SpUtils[context!!, "open_user", ""] as String
            mIntent.putExtra("phone",phone)
            startActivity(mIntent)
        }
        btnInfoMsg.setOnClickListener {
            val title = getString(R.string.fg_right_msg)
            openInfoActivity(1, title)
        }
        btnInfoFeed.setOnClickListener {
            val title = getString(R.string.fg_right_feed)
            openInfoActivity(2, title)
        }
        btnInfoAbout.setOnClickListener {
            val title = getString(R.string.fg_right_about)
            openInfoActivity(3, title)
        }
        btnInfoExit.setOnClickListener {
            exitLogin()
        }
        swipeInfo.setColorSchemeResources(R.color.colorMain, R.color.colorLightMain)
        swipeInfo.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getDataService("action_get_use_info", OpeaDataService::class.java)
                // The spinner is cleared after a fixed 1.5 s, whether or not the service has
                // answered yet, unless the view is gone by then.
                Handler().postDelayed({
                    if (this@RightFragment.view != null) swipeInfo.isRefreshing = false
                }, 1500)
            }
        })
    }

    override fun initDatas() {
        // Cached values are shown at once, before the service answers.
        val mNick = SpUtils[context!!, "oanick", ""] as String
        txtInfoNick.text = mNick
        val mPhone = SpUtils[context!!, "open_user", ""] as String
        if (mPhone.length >= 7) {
            // The phone is masked by replacing indices 3 to 6, so "13812345678" becomes
            // "138****5678". A stored value shorter than 7 characters leaves the phone text
            // untouched.
            txtInfoPhone.text = mPhone.replaceRange(3, 7, "****")
        }
        val picasso = Picasso.with(context!!)
        // With no stored avatar the key falls back to "path/". Placeholder and error both show
        // default_user, so the head image is never empty.
        picasso.load(SpUtils[context!!, "oaavatar", "path/"] as String)
            .error(R.drawable.default_user).placeholder(R.drawable.default_user).into(imageInfoHead)
        getDataService("action_get_use_info", OpeaDataService::class.java)
    }

    /**
     * Runs on the main thread, because it writes views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msgEvent: MsgEvent) {
        when (msgEvent.type) {
            "action_update_nick" -> txtInfoNick.text = msgEvent.data.toString()
            "action_get_use_info" -> {
                Logs.d(getTAG(), "update info=" + msgEvent.data)
                // Any non-zero code leaves the screen and openaReset as they were.
                if (msgEvent.code == 0) {
                    openaReset =
                        GsonUtils.str2Bean<OpenaReset>(msgEvent.data.toString(), OpenaReset::class.java)
                    openaReset?.apply {
                        if (!TextUtils.isEmpty(message.user_avatar)) {
                            val picasso = Picasso.with(context!!)
                            val url = if (message.user_avatar.startsWith("http")) {
                                message.user_avatar
                            } else {
                                // A relative avatar path is joined to the API host, for example
                                // "/img/a.png" becomes Configuration._APIHOST + "/img/a.png".
                                Configuration._APIHOST + message.user_avatar
                            }
                            picasso.load(url).placeholder(R.drawable.default_user)
                                .into(imageInfoHead)
                        }
                        if (!TextUtils.isEmpty(message.user_name)) {
                            // Saving under "oanick" lets initDatas show this name on the next
                            // start.
                            SpUtils.put(context!!, "oanick", message.user_name)
                            txtInfoNick.text = message.user_name
                        } else {
                            // With no user name, the telephone field is shown instead, unmasked,
                            // and is not saved.
                            txtInfoNick.text = message.user_telephone
                        }

                    }
                }
            }

        }
    }

    /**
     * Set by openCamera and read when the camera result comes back, since the camera intent
     * returns no path.
     */
    var picCamera: Uri? = null
    /**
     * These three request codes tell the camera, album and crop results apart in onActivityResult.
     */
    val REQUEST_CAMERA_CODE = 1000
    val REQUEST_ALBUM_CODE = 1001
    val REQUEST_CROP_CODE = 1002
    /**
     * The file path chosen in the camera or album step. It is read again when the crop result
     * arrives.
     */
    var picCrop = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logs.i(getTAG(), "onActivityResult $data")
        when (requestCode) {
            REQUEST_CAMERA_CODE -> {
                Logs.d(getTAG(), "相机返回=$resultCode")
                // A cancelled or failed result returns early, so super.onActivityResult is not
                // reached for these codes.
                if (resultCode != Activity.RESULT_OK) return
                Logs.d(getTAG(), "PATH=$picCamera")
                // picCrop must be set here, before the crop starts. The REQUEST_CROP_CODE branch
                // reads it as the path to upload.
                picCrop = picCamera!!.path
                cropImg(picCamera!!)
            }
            //因为两者的返回值并不一样，需要进行判断
            REQUEST_ALBUM_CODE -> {
                Logs.d(getTAG(), "相册返回=$resultCode")
                if (resultCode != Activity.RESULT_OK) return
                val uri = Uri.parse("file://" + ComUtils.getRealFilePath(context!!, data!!.data))
                cropImg(uri)
                Logs.d(getTAG(), "PATH=" + uri.path)
                // Setting the path after cropImg has started is still early enough, because the
                // crop result arrives in a later callback.
                picCrop = uri.path
            }
            REQUEST_CROP_CODE -> {
                Logs.d(getTAG(), "裁剪返回=$resultCode")
                if (resultCode != Activity.RESULT_OK) return
                Logs.d(getTAG(), "裁剪路径=$picCrop")
                // The crop wrote its output over the source file, so the same path now holds the
                // cropped picture.
                uploadImg(picCrop)
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 打开详细页面
     */
    private fun openInfoActivity(type: Int, title: String) {
        val mIntent = Intent(activity, InfoActivity::class.java)
        mIntent.putExtra("type", type)
        mIntent.putExtra("title", title)
        startActivity(mIntent)
    }

    /**
     * 退出登录
     */
    private fun exitLogin() {
        CommDialog.Builder(activity).setCancel(activity!!.getString(R.string.txt_comm_cancel), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        }).setConfirm(activity!!.getString(R.string.txt_comm_yes), DialogInterface.OnClickListener { dialog, which ->
            logout()
            dialog.dismiss()
        }).setMessage(activity!!.getString(R.string.fg_right_logout)).create().show()
    }

    /**
     * 注销
     */
    private fun logout() {
        // Success clears the token, codes, user and password with empty strings, sets the login
        // time to 0L and deletes all PushData and OpenDoorData rows. It then opens LoginActivity
        // and finishes this activity. Failure is only logged, and the user stays signed in.
        AlinkLoginBusiness.getInstance().logout(context!!, object : IAlinkLoginCallback {
            override fun onSuccess() {
                SpUtils.put(context!!, "token", "")
                SpUtils.put(context!!, "open_vercode", "")
                SpUtils.put(context!!, "open_user", "")
                SpUtils.put(context!!, "open_pass", "")
                SpUtils.put(context!!, "opena_login", 0L)
                Delete.table(PushData::class.java)
                Delete.table(OpenDoorData::class.java)
                startActivity(Intent(activity, LoginActivity::class.java))
                activity!!.finish()
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(getTAG(), "code=$code  msg=$msg")
            }

        })
    }


    /**
     * 打开相机
     */
    fun openCamera() {
        Logs.i(getTAG(), "-----OPEN CAMERA----")
        // The target file comes from ComUtils.getDiskCacheDir, and picCamera keeps its file Uri on
        // every SDK level. Below N that file Uri goes to the camera directly. From N on, a
        // MediaStore entry is made for the same path and its content Uri is passed instead.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        picCamera =
            Uri.fromFile(ComUtils.getDiskCacheDir(activity!!))
        //Android 7.0 及以上通过 MediaStore 获取输出 Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picCamera)
        } else {
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DATA, picCamera!!.path)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val uri = activity!!.contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }
        startActivityForResult(intent, REQUEST_CAMERA_CODE)
    }

    /**
     * 打开相册
     */
    fun openAlbum() {
        Logs.i(getTAG(), "-----OPEN ALBUM-----")
        // Any image type may be picked, and the result comes back under REQUEST_ALBUM_CODE.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_ALBUM_CODE)
    }

    private fun cropImg(uri: Uri) {
        Logs.d(getTAG(), "---cropImg----$uri")
        val intent = Intent("com.android.camera.action.CROP")
        // The cropper gets the picture through the app's FileProvider, with leave to read and
        // write it: a file Uri may not leave the app.
        val shared = FileProvider.getUriForFile(context!!, context!!.packageName + ".fileprovider", File(uri.path))
        intent.setDataAndType(shared, "image/*")
        // Read and write grants let the cropper open the source and write the result back to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra("crop", "true")
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200)
        intent.putExtra("outputY", 200)
        intent.putExtra("scale", true)
        // The output goes to the same shared Uri, so the cropped image replaces the source file at
        // picCrop.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shared)
        // No bitmap is returned in the intent. The result is read from the file instead.
        intent.putExtra("return-data", false)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true) // face detection
        startActivityForResult(intent, REQUEST_CROP_CODE)
    }


    private fun uploadImg(imgPath: String) {
        // Decoding, saving and uploading run off the main thread. Views and SpUtils are touched
        // only inside uiThread.
        doAsync {
            // If the bitmap cannot be made from the path, nothing is uploaded and no message is
            // shown.
            var bitmap = ImageUtils.convertToBitmap(imgPath, 200, 200)
            Logs.d(getTAG(), "缩放图片路径=$bitmap")
            if (bitmap != null) {
                val uploadFile = ImageUtils.saveBitmapFile(bitmap, "image/", "avater.png")
                // The saved "image/avater.png" file is sent with token. A null result means the
                // upload failed.
                val uploadResult = ImageUtils.upload(uploadFile, token)
                if (uploadResult == null) {
                    showToast("上传失败")
                    return@doAsync
                }
                Logs.d(getTAG(), "上传成功=$uploadResult")
                showToast("上传成功")
                uiThread {
                    // Saving the returned URL under "oaavatar" lets initDatas load the new avatar
                    // on the next start.
                    SpUtils.put(activity!!, "oaavatar", uploadResult)
                    Picasso.with(context!!)
                        .load(uploadResult)
                        .placeholder(com.belderix.biosec.R.drawable.default_user)
                        .into(imageInfoHead)
                    // The service is then asked to store the new user info.
                    getDataService(
                        "action_set_user_info",
                        OpeaDataService::class.java
                    )
                }
            }

        }
    }

    /**
     * 选择照片
     */
    private fun showPhotoDialog() {
        // Builds the camera, album and cancel popup. It also dims the window until the popup
        // closes.
        val popView = layoutInflater.inflate(R.layout.pop_select_photo, null)
        val popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popView.findViewById<TextView>(R.id.btnPopCamera).setOnClickListener {
            // The camera needs the camera permission plus both storage permissions. The album
            // button asks only for storage.
            AndPermission.with(this)
                    .permission(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onGranted {
                        Logs.i(getTAG(), "打开权限")
                        openCamera()
                    }.onDenied {
                        showToast("缺少权限")
                    }
                    .start()
            // The popup closes as soon as the permission request starts, without waiting for the
            // user's answer.
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
        popView.findViewById<TextView>(R.id.btnPopAlbum).setOnClickListener {
            AndPermission.with(this)
                    .permission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onGranted {
                        Logs.i(getTAG(), "打开权限")
                        openAlbum()
                    }.onDenied {
                        showToast("缺少权限")
                    }
                    .start()
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
        popView.findViewById<TextView>(R.id.btnPopCancel).setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isFocusable = true
        val lp = activity!!.window.attributes
        // The same attributes object is dimmed to 0.5 here and set back to 1.0 in the dismiss
        // listener, whichever way the popup closes.
        lp.alpha = 0.5f
        activity!!.window.attributes = lp
        // Shown at the bottom centre, 30 pixels up from the edge.
        popupWindow.showAtLocation(this.view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 30)
        popupWindow.setOnDismissListener {
            lp.alpha = 1.0f
            activity!!.window.attributes = lp
        }
    }
}
