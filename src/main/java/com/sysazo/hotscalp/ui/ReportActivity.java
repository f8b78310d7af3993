/*
 * Shows a scalp analysis report as six vertically paged views: a summary page, then one page each
 * for water-oil, pores, sensitivity, damage and density. A side list is kept in step with the
 * pager. An empty "folder" extra starts a new analysis by opening PreviewActivity for a result;
 * any other value loads a saved record's five scores and image pairs from that folder. Results are
 * held in public static ReportData fields, which onActivityResult reads as they stand when the
 * result arrives. A detail page is filled on its first selection, and only while bAnalysisFinished
 * is true.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.adapter.ListAdapter;
import com.sysazo.hotscalp.controls.VerticalViewPager;
import com.sysazo.hotscalp.database.Product;
import com.sysazo.hotscalp.database.ProductSQLlite;
import com.sysazo.hotscalp.util.ReportData;
import com.sysazo.hotscalp.util.ReportFileRW;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测报告
 */
public class ReportActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "ReportActivity----";
    /**
     * Request code used to open PreviewActivity; onActivityResult also treats it as the result
     * code that means the analysis succeeded.
     */
    private static final int MSG_ANALYSIS_DONE = 21;
    private ListView mlistview;
    private ListAdapter mlistadapter = null;
    private LayoutInflater mInflater;
    private List<String> mTitleList = new ArrayList<>();//用于存放侧边pop items内容
    private List<View> mViewList = new ArrayList<>();//用于存放viewpage内容

    private ImageView btnHome = null;//退出按钮

    private VerticalViewPager mVp;
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;
    private View reportView;

    /**
     * Set to four empty slots whenever a new analysis starts.
     */
    public static Bitmap[] m_BitmapSrc;//保存检测所获取到的图片
    /**
     * Reset to false on every create; here it is set true only when a saved record is loaded.
     */
    public static boolean bAnalysisFinished;//分析完成标志
    public boolean mbNewRecord = true;//新的检测记录，默认为true,false为以前的记录
    // 保存各项检测报告详情
    public static ReportData data_water;
    public static ReportData data_maokong;
    public static ReportData data_sensitive;
    public static ReportData data_damaged;
    public static ReportData data_density;
    /**
     * The five results in detecttype order 0 to 4, passed together to MainReport.setScore.
     */
    ArrayList<ReportData> items = null;
    //产品相关信息（顾问指导）
    public List<Product> suggestion_product = null;
    //所有产品相关信息
    public List<Product> AllproductList = null;
    //产品数据库
    private ProductSQLlite db = null;
    //用于各项报告页面
    public MainReport m_mainReport = null;
    public SingleReport m_waterReport = null;
    public SingleReport m_maokongReport = null;
    public SingleReport m_sensitiveReport = null;
    public SingleReport m_damagedReport = null;
    public SingleReport m_densityReport = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_report);
        suggestion_product = new ArrayList<Product>();
        //绑定数据库
        db = new ProductSQLlite(ReportActivity.this, "scalp_product.db", null, 1);
        //查询所有产品
        AllproductList = db.queryAllProduct();
        // initView must run first: it creates the adapter that initData binds, and the pager and
        // summary report that the folder branch below uses.
        initView();
        initData();

        //根据intent数据判断显示报告内容
        Intent intent = this.getIntent();
        // The extra must be present. An empty string means a new analysis, and any other value is
        // the folder of a saved record.
        String resultFolder = intent.getStringExtra("folder");
        bAnalysisFinished = false;
        if (resultFolder.equals("")) {
            mbNewRecord = true;
            m_BitmapSrc = new Bitmap[4];
            Intent intent2 = new Intent(ReportActivity.this, PreviewActivity.class);
            // The report stays open behind the preview screen; its result decides in
            // onActivityResult whether the report is shown or closed.
            startActivityForResult(intent2, MSG_ANALYSIS_DONE);
        } else {
            mbNewRecord = false;
            mVp.setCurrentItem(0);
            bAnalysisFinished = true;
            ReportFileRW rw = new ReportFileRW(this, resultFolder);
            // 读取以前的检测结果，将数据显示给用户
            if (items != null) {
                items.clear();
            }
            items = new ArrayList<>();

            // Each category reads its score under keys "0" to "4", plus two images named after its
            // prefix: the source "<prefix>.jpg_" and the processed "<prefix>_0.jpg_". A file that
            // cannot be decoded leaves that image null.
            data_water = new ReportData();
            data_water.detecttype = 0;
            data_water.score = rw.getConfigProperties("0");//0:水油，1：毛孔，2：敏感，3：损伤，4：密度
            data_water.bmpSrc = BitmapFactory.decodeFile(resultFolder + "/yf.jpg_");
            data_water.bmpProcessed = BitmapFactory.decodeFile(resultFolder + "/yf_0.jpg_");

            data_maokong = new ReportData();
            data_maokong.detecttype = 1;
            data_maokong.score = rw.getConfigProperties("1");//0:水油，1：毛孔，2：敏感，3：损伤，4：密度
            data_maokong.bmpSrc = BitmapFactory.decodeFile(resultFolder + "/mk.jpg_");
            data_maokong.bmpProcessed = BitmapFactory.decodeFile(resultFolder + "/mk_0.jpg_");

            data_sensitive = new ReportData();
            data_sensitive.detecttype = 2;
            data_sensitive.score = rw.getConfigProperties("2");//0:水油，1：毛孔，2：敏感，3：损伤，4：密度
            data_sensitive.bmpSrc = BitmapFactory.decodeFile(resultFolder + "/yz.jpg_");
            data_sensitive.bmpProcessed = BitmapFactory.decodeFile(resultFolder + "/yz_0.jpg_");

            data_damaged = new ReportData();
            data_damaged.detecttype = 3;
            data_damaged.score = rw.getConfigProperties("3");//0:水油，1：毛孔，2：敏感，3：损伤，4：密度
            data_damaged.bmpSrc = BitmapFactory.decodeFile(resultFolder + "/ss.jpg_");
            data_damaged.bmpProcessed = BitmapFactory.decodeFile(resultFolder + "/ss_0.jpg_");

            data_density = new ReportData();
            data_density.detecttype = 4;
            data_density.score = rw.getConfigProperties("4");//0:水油，1：毛孔，2：敏感，3：损伤，4：密度
            data_density.bmpSrc = BitmapFactory.decodeFile(resultFolder + "/md.jpg_");
            data_density.bmpProcessed = BitmapFactory.decodeFile(resultFolder + "/md_0.jpg_");

            items.add(data_water);
            items.add(data_maokong);
            items.add(data_sensitive);
            items.add(data_damaged);
            items.add(data_density);

            // The summary page receives all five results, in detecttype order.
            m_mainReport.setScore(items, true);
        }
    }

    /**
     * Builds six titles and six pages in the same order, so list position i and pager page i are
     * the same section: 0 is the summary and 1 to 5 are the detail pages.
     */
    public void initView() {
        mlistview = findViewById(R.id.tab);
        mVp = findViewById(R.id.vp);
        btnHome = findViewById(R.id.btn_gotohome);
        btnHome.setOnClickListener(this);

        mTitleList.add(getString(R.string.str_page_report));
        mTitleList.add(getString(R.string.str_wateroil));
        mTitleList.add(getString(R.string.str_maokong));
        mTitleList.add(getString(R.string.str_sensitive));
        mTitleList.add(getString(R.string.str_damaged));
        mTitleList.add(getString(R.string.str_density));

        mInflater = LayoutInflater.from(this);
        mViewList = new ArrayList<>();
        reportView = mInflater.inflate(R.layout.mainreport_layout, null);
        view1 = mInflater.inflate(R.layout.singlereport_layout, null);
        view2 = mInflater.inflate(R.layout.singlereport_layout, null);
        view3 = mInflater.inflate(R.layout.singlereport_layout, null);
        view4 = mInflater.inflate(R.layout.singlereport_layout, null);
        view5 = mInflater.inflate(R.layout.singlereport_layout, null);
        mViewList.add(reportView);
        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);
        mViewList.add(view4);
        mViewList.add(view5);

        // Created empty here; initData gives it the title list once this method has filled
        // mTitleList.
        mlistadapter = new ListAdapter(new ArrayList<String>(), this);
        MyPagerAdapter adapter = new MyPagerAdapter(mViewList);
        mVp.setAdapter(adapter);
        mVp.setOnPageChangeListener(this);
        // A tap highlights the row and moves the pager. The page change then calls onPageSelected,
        // which sets the same index again.
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mlistadapter.setSelectIndex(position);
                    mlistadapter.notifyDataSetChanged();
                    mVp.setCurrentItem(position);
                }

            }
        );
        // 初始化各检测结果界面
        m_mainReport = new MainReport(this, reportView, mVp);
        // Each detail report is bound to its view in title order, so m_waterReport is page 1 and
        // m_densityReport is page 5.
        m_waterReport = new SingleReport(this, view1, mVp);
        m_maokongReport = new SingleReport(this, view2, mVp);
        m_sensitiveReport = new SingleReport(this, view3, mVp);
        m_damagedReport = new SingleReport(this, view4, mVp);
        m_densityReport = new SingleReport(this, view5, mVp);
    }

    /**
     * Binds the titles to the side list and highlights the summary entry, matching the pager's
     * first page.
     */
    protected void initData() {
        mlistadapter.setList(mTitleList);
        mlistview.setAdapter(mlistadapter);
        mlistadapter.setSelectIndex(0);
        mlistadapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Keeps the side list in step, then fills a detail page on its first visit: for page i from 1
     * to 5, the matching ReportData goes to setReport. Nothing is filled while analysis is
     * unfinished, when the data is null, or once that page's bShowInited is set. Page 0 is never
     * filled here.
     */
    @Override
    public void onPageSelected(int i) {

        mlistadapter.setSelectIndex(i);
        mlistadapter.notifyDataSetChanged();
        // 更新图片
        if (bAnalysisFinished && i == 1) {
            // The early return is safe because the side list was already updated above.
            if (data_water == null || m_waterReport.bShowInited)
                return;
            m_waterReport.setReport(data_water);
        } else if (bAnalysisFinished && i == 2) {
            if (data_maokong == null || m_maokongReport.bShowInited)
                return;
            m_maokongReport.setReport(data_maokong);
        } else if (bAnalysisFinished && i == 3) {
            if (data_sensitive == null || m_sensitiveReport.bShowInited)
                return;
            m_sensitiveReport.setReport(data_sensitive);
        } else if (bAnalysisFinished && i == 4) {
            if (data_damaged == null || m_damagedReport.bShowInited)
                return;
            m_damagedReport.setReport(data_damaged);
        } else if (bAnalysisFinished && i == 5) {
            if (data_density == null || m_densityReport.bShowInited)
                return;
            m_densityReport.setReport(data_density);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /*
     * 滑动viewpage
     */
    class MyPagerAdapter extends PagerAdapter {
        /**
         * Serves a fixed list of views built in advance. instantiateItem adds the view at a
         * position and returns that view as its key, and isViewFromObject matches by identity, so
         * the same view objects are reused after destroyItem removes them.
         */
        private List<View> mViewList;

        public MyPagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the outer mTitleList, which has the same order and length as the
            // pages.
            return mTitleList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnHome) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * 保存view截图
     */
    public static Bitmap getViewBp(View v) {
        // 测量使得view指定大小
        if (v == null) {
            return null;
        }
        // Captures the view into a new white ARGB_8888 bitmap. The view is first measured and laid
        // out so that it has a size to draw at, then drawn onto a canvas over that bitmap.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        // From API 11, the view is re-measured at exactly its current size and laid out at its
        // current position, using getX and getY. Older versions measure with no limits and lay the
        // view out at the origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.measure(
                    View.MeasureSpec.makeMeasureSpec(v.getWidth(),
                            View.MeasureSpec.EXACTLY), View.MeasureSpec
                            .makeMeasureSpec(v.getHeight(),
                                    View.MeasureSpec.EXACTLY));

            v.layout((int) v.getX(), (int) v.getY(), (int) v.getX()
                    + v.getMeasuredWidth(), (int) v.getY()
                    + v.getMeasuredHeight());
        } else {
            v.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }

        // Width comes from the new measurement, and height from the view's current height.
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);// 利用bitmap生成画布
            canvas.drawColor(Color.WHITE);// 把画布填成白色，不然会变成透明的
            v.draw(canvas);// 把view上的内容绘制在画布上
        } else {
            return null;
        }
        v.setDrawingCacheEnabled(false);
        v.destroyDrawingCache();

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only MSG_ANALYSIS_DONE shows the report. Any other result, including the canceled result
        // a back press gives, closes the report.
        switch (resultCode) {
            case MSG_ANALYSIS_DONE:
                // 分析结束，将数据显示给用户
                mVp.setCurrentItem(0);
                if (items != null) {
                    items.clear();
                }
                // Rebuilt from the static result fields as they stand now, in the same order as
                // for a saved record.
                items = new ArrayList<>();
                items.add(data_water);
                items.add(data_maokong);
                items.add(data_sensitive);
                items.add(data_damaged);
                items.add(data_density);
                m_mainReport.setScore(items, true);
                break;
            default:
                finish();
                break;
        }
    }
    /**
     * Lets a view's click handler act like the back key.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
