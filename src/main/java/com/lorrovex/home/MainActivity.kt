/*
 * Hosts a four-tab screen where each tab shows one fragment in fl_content, created the first time
 * that tab is opened. initViews first removes any attached fragments, adds HomeFragment with tab 1
 * marked selected, then wires each tab's click handler. A click builds one transaction that hides
 * every existing tab fragment and resets all tab styles. It then shows or creates the chosen
 * fragment and highlights its tab before committing. The four fragment fields and each tab's
 * isSelected flag are the shared state: fragments are hidden rather than removed, so they persist
 * across switches, and leaving needs two back presses within two seconds.
 */
package com.lorrovex.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.app.home.ui.StylePickFragment
import com.app.home.base.BaseActivity
import com.app.home.countdown.CheckInFragment
import com.app.home.thirdtab.ThirdTabFragment
import com.app.home.main.HomeFragment
import com.xy.camera.sweetpatty.R
import com.xy.camera.sweetpatty.ui.splash.SplashActivity

class MainActivity : BaseActivity() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each field stays null until its tab is first opened; once set, that instance is reused
     * through show instead of being recreated.
     */
    var firstTabFragment: HomeFragment? = null
    var secondTabFragment: StylePickFragment? = null
    var thirdTabFragment: ThirdTabFragment? = null
    var fourthTabFragment: CheckInFragment? = null

    //两次返回退出
    var lastBackPressTime = 0L

    /**
     * Finishes only on a second press within 2000 ms of the last stored press: a press at 10000 ms
     * shows the toast and stores 10000, a press at 11500 ms (gap 1500) calls finish, while one at
     * 12500 ms (gap 2500) shows the toast again and stores 12500. Because lastBackPressTime starts
     * at 0, the first press always shows the toast.
     */
    override fun onBackPressed() {
        val now  = System.currentTimeMillis()
        if (now - lastBackPressTime > 2000) { // 2秒内第二次点击才退出
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = now
        } else {
            finish()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onResume() {
        super.onResume()


    }


    @SuppressLint("ResourceAsColor")
    fun initFirstTab(){
        //1. 移除所有已存在的 Fragment
        val fragments = supportFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            for (fragment in fragments) {
                // Each fragment is removed in its own committed transaction, so HomeFragment is
                // the only fragment this method adds.
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // Storing the instance lets the tab 1 handler show it later instead of creating another.
        firstTabFragment = HomeFragment()
        supportFragmentManager.beginTransaction().add(R.id.fl_content, firstTabFragment!!).commit()
        //将三个控件设置成选中 代码手动设置selected不会写监听器
        val txt1 = findViewById<TextView>(R.id.tv_1)
        txt1.setTextColor(resources.getColor(R.color.main_color_666666))
        val img1 = findViewById<ImageView>(R.id.iv_1)
        img1.setImageResource(R.mipmap.ic_tab_home_selected)
        val lt1 = findViewById<LinearLayout>(R.id.lt_tab1)
        // While lt_tab1 is selected, the tab 1 click handler returns early until another tab has
        // been chosen.
        lt1.setSelected(true)

    }

    /**
     * 隐藏所有Fragment
     */
    fun hideAllFragments(transaction: FragmentTransaction) {
        // Only queues hide operations on the caller's transaction; nothing changes until the
        // caller commits, and null fields (tabs never opened) are skipped.
        firstTabFragment?.let { transaction.hide(it) }
        secondTabFragment?.let { transaction.hide(it) }
        thirdTabFragment?.let { transaction.hide(it) }
        fourthTabFragment?.let { transaction.hide(it) }
    }

    /**
     * 重置所有Tab的选中状态
     */
    fun resetTabStyles() {
        // 重置LinearLayout选中状态
        findViewById<LinearLayout>(R.id.lt_tab1).isSelected = false
        // All four tabs are reset, so each click handler only needs to highlight its own tab
        // afterwards.
        findViewById<LinearLayout>(R.id.lt_tab2).isSelected = false
        findViewById<LinearLayout>(R.id.lt_tab3).isSelected = false
        findViewById<LinearLayout>(R.id.lt_tab4).isSelected = false

        // 重置文字颜色
        findViewById<TextView>(R.id.tv_1).setTextColor(resources.getColor(R.color.main_color_999999))
        findViewById<TextView>(R.id.tv_2).setTextColor(resources.getColor(R.color.main_color_999999))
        findViewById<TextView>(R.id.tv_3).setTextColor(resources.getColor(R.color.main_color_999999))
        findViewById<TextView>(R.id.tv_4).setTextColor(resources.getColor(R.color.main_color_999999))

        // 重置图标
        findViewById<ImageView>(R.id.iv_1).setImageResource(R.mipmap.ic_tab_home_normal)
        findViewById<ImageView>(R.id.iv_2).setImageResource(R.mipmap.ic_my_13)
        findViewById<ImageView>(R.id.iv_3).setImageResource(R.mipmap.ic_tab_live_normal)
        findViewById<ImageView>(R.id.iv_4).setImageResource(R.mipmap.ic_my_1)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // A non-null bundle means the activity is being recreated; SplashActivity is launched in a
        // cleared new task, and the setup below still runs for this instance.
        savedInstanceState?.let {
            // 从保存的状态恢复时，重新启动到 SplashActivity
            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        //初始化一些东西
        initFirstTab()


        
        // All four handlers follow one pattern: guard on isSelected, hide all fragments and reset
        // styles, show the existing fragment or create and add it, highlight the tab, then commit
        // once so the hide and show steps apply together.
        findViewById<LinearLayout>(R.id.lt_tab1).setOnClickListener {
            // 防止重复点击
            if (findViewById<LinearLayout>(R.id.lt_tab1).isSelected) return@setOnClickListener

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)
            resetTabStyles()
            
            // 确保状态栏是黑色字体
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            
            // 显示或创建Fragment
            if (firstTabFragment == null) {
                // On the first visit the fragment is created and added here, so later visits take
                // the show branch and keep its state.
                firstTabFragment = HomeFragment()
                transaction.add(R.id.fl_content, firstTabFragment!!)
            } else {
                transaction.show(firstTabFragment!!)
            }
            
            // 设置选中状态
            findViewById<TextView>(R.id.tv_1).setTextColor(resources.getColor(R.color.color_334CFD))
            findViewById<ImageView>(R.id.iv_1).setImageResource(R.mipmap.ic_tab_home_selected)
            findViewById<LinearLayout>(R.id.lt_tab1).isSelected = true
            
            // Committing last applies the hides and the show or add as one change.
            transaction.commit()
        }

        
        // Same steps as tab 1, for StylePickFragment and the lt_tab2 views.
        findViewById<LinearLayout>(R.id.lt_tab2).setOnClickListener {
            // 防止重复点击
            if (findViewById<LinearLayout>(R.id.lt_tab2).isSelected) return@setOnClickListener

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)
            resetTabStyles()
            
            // 确保状态栏是黑色字体
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            
            // 显示或创建Fragment
            if (secondTabFragment == null) {
                secondTabFragment = StylePickFragment()
                transaction.add(R.id.fl_content, secondTabFragment!!)
            } else {
                transaction.show(secondTabFragment!!)
            }
            
            // 设置选中状态
            findViewById<TextView>(R.id.tv_2).setTextColor(resources.getColor(R.color.color_334CFD))
            findViewById<ImageView>(R.id.iv_2).setImageResource(R.mipmap.ic_my_13_selected)
            findViewById<LinearLayout>(R.id.lt_tab2).isSelected = true
            
            transaction.commit()
        }

        
        findViewById<LinearLayout>(R.id.lt_tab3).setOnClickListener {
            // 防止重复点击
            if (findViewById<LinearLayout>(R.id.lt_tab3).isSelected) return@setOnClickListener

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)
            resetTabStyles()
            
            // 确保状态栏是黑色字体
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            
            // 显示或创建Fragment
            if (thirdTabFragment == null) {
                thirdTabFragment = ThirdTabFragment()
                transaction.add(R.id.fl_content, thirdTabFragment!!)
            } else {
                transaction.show(thirdTabFragment!!)
            }
            
            // 设置选中状态
            findViewById<TextView>(R.id.tv_3).setTextColor(resources.getColor(R.color.color_334CFD))
            findViewById<ImageView>(R.id.iv_3).setImageResource(R.mipmap.ic_tab_live_selected)
            findViewById<LinearLayout>(R.id.lt_tab3).isSelected = true
            
            transaction.commit()
        }

        
        findViewById<LinearLayout>(R.id.lt_tab4).setOnClickListener {
            // 防止重复点击
            if (findViewById<LinearLayout>(R.id.lt_tab4).isSelected) return@setOnClickListener

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)
            resetTabStyles()
            
            // 确保状态栏是黑色字体
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            
            // 显示或创建Fragment
            if (fourthTabFragment == null) {
                fourthTabFragment = CheckInFragment()
                transaction.add(R.id.fl_content, fourthTabFragment!!)
            } else {
                transaction.show(fourthTabFragment!!)
            }
            
            // 设置选中状态
            findViewById<TextView>(R.id.tv_4).setTextColor(resources.getColor(R.color.color_334CFD))
            findViewById<ImageView>(R.id.iv_4).setImageResource(R.mipmap.ic_my_selected)
            findViewById<LinearLayout>(R.id.lt_tab4).isSelected = true
            
            transaction.commit()
        }


    }


    override fun initData() {

    }

    /**
     * Supplies activity_main, which must contain fl_content and the lt_tab, tv and iv views looked
     * up by findViewById in this class.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

}
