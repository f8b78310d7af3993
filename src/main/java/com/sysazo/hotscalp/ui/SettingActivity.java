/*
 * Builds a settings screen of five swipeable pages, one per detection type, where the result and
 * suggestion texts for each score level and an organization name can be edited. onCreate inflates
 * the same suggestion layout five times. It pairs each view with a title and with a
 * SingleSuggestion bound to type index 0 to 4. The language file is chosen before those objects
 * are built, because each one copies the file name when it is constructed. Saving asks every page
 * to write its fields and then writes the organization; restoring defaults calls copyImg2SD(true)
 * on ConfigUtil and reloads every page and the organization from the same file.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sysazo.hairanalysis.R;
import com.sysazo.hairanalysis.application.MyApplication;
import com.sysazo.hotscalp.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends Activity {

    private static final String TAG = "SettingActivity";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private LayoutInflater mInflater;

    private List<String> mTitleList = new ArrayList<>();//页卡标题集合
    private List<View> mViewList = new ArrayList<>();//页卡视图集合
    /**
     * Kept as fields because each view goes both into the pager list and to its SingleSuggestion;
     * view N sits at list index N-1, which is also the detect type that page edits.
     */
    private View view1,view2,view3,view4,view5;//页卡视图
    /**
     * One editor per page, created at the end of onCreate; the save and default handlers call
     * them, so they assume onCreate has finished.
     */
    SingleSuggestion suggestion1 = null;
    SingleSuggestion suggestion2 = null;
    SingleSuggestion suggestion3 = null;
    SingleSuggestion suggestion4 = null;
    SingleSuggestion suggestion5 = null;
    ConfigUtil config = null;
    private EditText edit_organization = null;
    /**
     * Replaced in onCreate by the file for the current language, before the five SingleSuggestion
     * pages are made, since they read and write the same file.
     */
    String FileName = "hotscalp_ch.properties";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setting_layout);
        mViewPager = findViewById(R.id.setting_vp_view);
        mTabLayout = findViewById(R.id.setting_tabs);
        mInflater = LayoutInflater.from(this);
        edit_organization = findViewById(R.id.edit_organization);
        //初始化页卡视图集合
        view1 = mInflater.inflate(R.layout.layout_suggestion, null);
        view2 = mInflater.inflate(R.layout.layout_suggestion, null);
        view3 = mInflater.inflate(R.layout.layout_suggestion, null);
        view4 = mInflater.inflate(R.layout.layout_suggestion, null);
        view5 = mInflater.inflate(R.layout.layout_suggestion, null);

        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);
        mViewList.add(view4);
        mViewList.add(view5);

        //添加页卡标题
        mTitleList.add(getString(R.string.str_wateroil));
        mTitleList.add(getString(R.string.str_maokong));
        mTitleList.add(getString(R.string.str_sensitive));
        mTitleList.add(getString(R.string.str_damaged));
        mTitleList.add(getString(R.string.str_density));
        // 生成Tab
        final TabLayout.Tab tab1 = mTabLayout.newTab();
        tab1.setText(mTitleList.get(0));
        final TabLayout.Tab tab2 = mTabLayout.newTab();
        tab2.setText(mTitleList.get(1));
        final TabLayout.Tab tab3 = mTabLayout.newTab();
        tab3.setText(mTitleList.get(2));

        final TabLayout.Tab tab4 = mTabLayout.newTab();
        tab4.setText(mTitleList.get(3));
        final TabLayout.Tab tab5 = mTabLayout.newTab();
        tab5.setText(mTitleList.get(4));

        mTabLayout.addTab(tab1);
        mTabLayout.addTab(tab2);
        mTabLayout.addTab(tab3);
        mTabLayout.addTab(tab4);
        mTabLayout.addTab(tab5);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == tab1){
                }
                else if (tab == tab2){
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //viewpager加载adapter
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(mViewList);
        mViewPager.setAdapter(mPagerAdapter);

        //TabLayout加载viewpager
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setTabsFromPagerAdapter(mPagerAdapter);

        config = new ConfigUtil(this);
        // Only the language code is compared, so any region of Chinese, Japanese or English picks
        // that file. Every other language falls back to the English file, as SingleReport does.
        Configuration config1 = MyApplication.getContext().getResources().getConfiguration(); //获取设置的配置信息
        if (config1.locale.getLanguage().equals(Locale.CHINA.getLanguage())){
            FileName = "hotscalp_ch.properties";
        }
        else if (config1.locale.getLanguage().equals((new Locale("ja", "JP")).getLanguage())){
            FileName = "hotscalp_ja.properties";
        }
        else if (config1.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
            FileName = "hotscalp_en.properties";
        }
        else {
            FileName = "hotscalp_en.properties";
        }
        // Must follow the language choice above, since each constructor reads FileName from this
        // activity and loads its eight fields from that file at once.
        suggestion1 = new SingleSuggestion(this,view1, 0);
        suggestion2 = new SingleSuggestion(this,view2, 1);
        suggestion3 = new SingleSuggestion(this,view3, 2);
        suggestion4 = new SingleSuggestion(this,view4, 3);
        suggestion5 = new SingleSuggestion(this,view5, 4);
        // Filled after the pages so that the organization text comes from the same language file
        // they use.
        edit_organization.setText(config.getConfigProperties(FileName, "organization"));
    }

    public void OnbtnCompareSetting(View view){
        Intent intent = new Intent(this, CompareSettingActivity.class);
        this.startActivity(intent);
    }

    /**
     * Each page writes eight keys for its detect type, so one press writes forty text keys plus
     * the organization key, all into FileName, and then shows a toast.
     */
    public void OnbtnSaveConfigs(View view){
        suggestion1.SaveConfig();
        suggestion2.SaveConfig();
        suggestion3.SaveConfig();
        suggestion4.SaveConfig();
        suggestion5.SaveConfig();
        String str_organization = edit_organization.getText().toString();

        //Write organization to config according to language
        config.writeDataToLocalFile(FileName,"organization", str_organization);
        Toast.makeText(this, R.string.str_save_done, Toast.LENGTH_SHORT).show();
    }
    /**
     * Asks first, and only the positive button restores. The negative listener does nothing, so
     * the dialog just closes and the fields keep their edits.
     */
    public void OnbtnDefault(View view){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.str_default_confirm))
                .setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Called before the reloads, so every page and the organization field then
                        // show what the file holds after this call, replacing any unsaved edits.
                        config.copyImg2SD(true);
                        suggestion1.reloadConfig();
                        suggestion2.reloadConfig();
                        suggestion3.reloadConfig();
                        suggestion4.reloadConfig();
                        suggestion5.reloadConfig();
                        edit_organization.setText(config.getConfigProperties(FileName, "organization"));
                    }
                })
                .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                }).create();
        dialog.show();
    }
    /**
     * Same as the system back action: the screen closes without saving anything.
     */
    public void onBack(View view){
        onBackPressed();
    }

    /**
     * Serves the five prebuilt views directly. Each page's key object is its own view, so
     * instantiateItem adds the view to the container and returns it, and isViewFromObject is an
     * identity check.
     */
    class MyPagerAdapter extends PagerAdapter {

        private List<View> mViewList;

        public MyPagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {//返回数量
            return mViewList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {//初始化条目布局并且将条目布局添加到容器

            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {//移除条目布局

            // Removing only detaches the view; the list still holds it, so its typed text and its
            // SingleSuggestion survive, and the same instance is added back when the page returns.
            container.removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {//view和布局是否对应

            return view == o;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {//设置标题

            // Reads the activity's title list, so that list must be at least as long as mViewList.
            return mTitleList.get(position);
        }
    }
}
