/*
 * Hosts the three main pages, LeftFragment, CenterFragment and RightFragment, in a
 * NoScrollViewPager, and the RadioGroup switches between pages 0, 1 and 2. It also handles the
 * result of request code 100. When that result is RESULT_OK with data, it sends a RemotePassword
 * value of "registersuccess" for the returned uuid through SdsDataService, then starts
 * OpeaDataService with "action_bind_dev_opena" to bind that uuid with isAdmin true. Back must be
 * pressed twice within 2000 ms to exit, and the exit ends the whole process.
 */
package com.belderix.biosec.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.Toast

import com.belderix.biosec.R
import com.belderix.biosec.adapter.FragmentAdapter
import com.belderix.biosec.base.BaseActivity
import com.belderix.biosec.fragment.CenterFragment
import com.belderix.biosec.fragment.LeftFragment
import com.belderix.biosec.fragment.RightFragment
import com.belderix.biosec.service.OpeaDataService
import com.belderix.biosec.service.SdsDataService
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.view.NoScrollViewPager

class MainActivity : BaseActivity() {

    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private var exitTime = 0L

    override fun findView() {

        // statusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // FLAG_TRANSLUCENT_STATUS is cleared, so the flags are changed before the transparent
        // color is applied.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_main)
    }

    override fun initViews() {

        var fragments = ArrayList<Fragment>()
        fragments.add(LeftFragment())
        fragments.add(CenterFragment())
        fragments.add(RightFragment())

        // With three pages, an offscreenPageLimit of 3 keeps every fragment alive, so switching
        // tabs does not rebuild them.
        findViewById<NoScrollViewPager>(R.id.vpMain).apply {
            adapter = FragmentAdapter(supportFragmentManager, fragments)
            isCanScroll = false
            offscreenPageLimit = 3
            currentItem = 0
        }

    }

    override fun initDatas() {
        // Radio ids map to pages Left 0, Center 1 and Right 2; any other checked id leaves the
        // page unchanged.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioBtnCenter -> {
                    findViewById<NoScrollViewPager>(R.id.vpMain).currentItem = 1
                }
                R.id.radioBtnLeft -> {
                    findViewById<NoScrollViewPager>(R.id.vpMain).currentItem = 0
                }
                R.id.radioBtnRight -> {
                    findViewById<NoScrollViewPager>(R.id.vpMain).currentItem = 2
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logs.d(TAG, "requestCode=$requestCode  resultCode=$resultCode  $data")
        // A null Intent or a result other than RESULT_OK ends handling here without any message.
        if (requestCode == 100) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return
            }
            showToast("配网成功")

            val uuid = data.getStringExtra("uuid")
            val model = data.getStringExtra("model")
            Logs.d(TAG, "uuid=$uuid")
            Logs.d(TAG, "model=$model")

            val map = HashMap<String, String>()
            map["action"] = "action_send_to_sds"
            map["uuid"] = uuid
            // This literal JSON sets the RemotePassword property's value to "registersuccess" for
            // the uuid above.
            map["params"] = "{\"RemotePassword\":{\"value\":\"registersuccess\"}}"
            getDataService(map, SdsDataService::class.java)

            // An explicit Intent carries isAdmin as a Boolean extra, which the String-valued map
            // above cannot hold.
            val intent = Intent(this, OpeaDataService::class.java)
            intent.action = "action_bind_dev_opena"
            intent.putExtra("uuid", uuid)
            intent.putExtra("isAdmin", true)
            startService(intent)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Example: with exitTime 0, a press at 10000 ms shows the hint and stores 10000; a press
        // at 11500 ms (1500 ms later) finishes the activity and calls System.exit(0); a press at
        // 12500 ms would show the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按返回键
            //判断手机双击时间间隔是否>2000毫秒，如果大于则提示
            if (System.currentTimeMillis() - exitTime > 2000) {

                Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                //保存双击的手机时间
                exitTime = System.currentTimeMillis()
            } else {
                finish()
                System.exit(0)
            }
        }
        // The back key is always consumed here, so default back handling never runs; other keys go
        // to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

}
