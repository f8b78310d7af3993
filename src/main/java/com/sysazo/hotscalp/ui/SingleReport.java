/*
 * Fills one report page for a single detection result: a coloured score circle, an animated score
 * and seek bar, source and processed images, a result text and a suggestion text from the language
 * properties file, and the products of the same type. The constructor only finds views and wires
 * touch handling, and setReport does the rest. getlevelbyscore picks both texts, with the
 * suggestion key using level plus five; these are the same keys SingleSuggestion edits. Touch
 * handlers on two scroll views tell the outer vertical pager when it may take a swipe.
 */
package com.sysazo.hotscalp.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.hairanalysis.R;
import com.sysazo.hairanalysis.application.MyApplication;
import com.sysazo.hotscalp.adapter.HorizontalListViewAdapter;
import com.sysazo.hotscalp.controls.BubbleSeekBar;
import com.sysazo.hotscalp.controls.HorizontalListView;
import com.sysazo.hotscalp.controls.MyScrollView;
import com.sysazo.hotscalp.controls.RoundImageView;
import com.sysazo.hotscalp.controls.VerticalViewPager;
import com.sysazo.hotscalp.database.Product;
import com.sysazo.hotscalp.util.ConfigUtil;
import com.sysazo.hotscalp.util.ReportData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SingleReport implements View.OnClickListener{
    private BubbleSeekBar seekBar = null;
    private RoundImageView imageSrc = null;
    private RoundImageView imageProcessed = null;
    private Bitmap bmpSrc = null;
    private Bitmap bmpProcessed = null;
    private TextView single_result = null;
    private TextView single_suggestion = null;
    List<Product> productlist = null;
    private HorizontalListViewAdapter productadapter;
    private HorizontalListView singleproductlist = null;
    private View mView = null;
    private MyScrollView suggestion_scroll = null;
    private MyScrollView reason_scroll = null;

    private int count = 0;
    private ValueAnimator progressAnimator;
    private int targetscore = 0;
    private ImageView img_score_bg = null;
    private TextView text_score = null;
    ConfigUtil config = null;

    /**
     * Set to true by setReport, so it reads true once a report has been shown on this page.
     */
    public boolean bShowInited = false;

    private ReportActivity parentActivity = null;

    /**
     * Detect type of the current report. It stays 0 until setReport runs, and GetProductList
     * filters on it.
     */
    private int typeEnum = 0;
    Context mContext = null;
    private VerticalViewPager mvp = null;//这段代码的作用是引入第二个ViewPager，在Report使用进行页面切换，所以如果有人要在Report界面的内部
                                        //添加可滑动的窗口，可以通过传入mvp参数来实现控制。
    public SingleReport (Context context, View view, VerticalViewPager vp){
        mContext = context;
        mvp = vp;
        mView = view;
        // The cast requires the context to be a ReportActivity, whose AllproductList
        // GetProductList reads.
        parentActivity = (ReportActivity)context;

        seekBar = mView.findViewById(R.id.bubbleseekbar);
        imageSrc = mView.findViewById(R.id.img_src);
        imageSrc.setOnClickListener(this);
        imageProcessed= mView.findViewById(R.id.img_pro);
        imageProcessed.setOnClickListener(this);
        single_suggestion = mView.findViewById(R.id.single_suggestion);
        single_result = mView.findViewById(R.id.single_result);

        img_score_bg = mView.findViewById(R.id.img_score_bg);
        text_score = mView.findViewById(R.id.text_score);

        suggestion_scroll = mView.findViewById(R.id.suggestion_scrollview);
        suggestion_scroll.mvp = mvp;
        // Checked on every touch: interception by the outer pager is blocked only when the content
        // is taller than the viewport, that is, when it can actually scroll. Returning false lets
        // the scroll view still handle the event itself.
        suggestion_scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A ScrollView holds a single child, whose height is the full content height.
                if (suggestion_scroll.getChildAt(0).getHeight() > suggestion_scroll.getHeight()) {
                    //内容超出ScrollView高度时，禁止父控件拦截触摸事件
                    mvp.requestDisallowInterceptTouchEvent(true);
                } else {
                    //否则允许父控件拦截触摸事件
                    mvp.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        reason_scroll = mView.findViewById(R.id.reason_scrollview);
        reason_scroll.mvp = mvp;
        // Same rule as above, applied to the reason text.
        reason_scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (reason_scroll.getChildAt(0).getHeight() > reason_scroll.getHeight()) {
                    //内容超出ScrollView高度时，禁止父控件拦截触摸事件
                    mvp.requestDisallowInterceptTouchEvent(true);
                } else {
                    //否则允许父控件拦截触摸事件
                    mvp.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        singleproductlist = mView.findViewById(R.id.single_productlist);

        config = new ConfigUtil(context);

    }

    /**
     * Rebuilds the list on each call, keeping only products whose type equals typeEnum, so it must
     * run after typeEnum is set. The loop variable shadows the count field, which is left
     * untouched.
     */
    public void GetProductList(){
        productlist = new ArrayList<>();

        for (int count = 0; count < parentActivity.AllproductList.size(); count++){
            Product product = parentActivity.AllproductList.get(count);
            if (this.typeEnum == product.getType()){
                this.productlist.add(product);
            }
        }
    }

    public void setReport(ReportData reportinfo){
        bShowInited = true;
        targetscore = reportinfo.score;
        typeEnum = reportinfo.detecttype;
        // The circle thresholds differ from the level thresholds. Score 72 gives the normal
        // circle, level 1, and keys result[t][1] and result[t][6]; score 82 gives the normal
        // circle but level 0.
        if (targetscore < 50) {
            img_score_bg.setImageResource(R.drawable.circle_bad);
        }else if ((targetscore >= 50) && (targetscore < 85)) {
            img_score_bg.setImageResource(R.drawable.circle_normal);
        }else {
            img_score_bg.setImageResource(R.drawable.circle_good);
        }
        seekBar.setDetectType(typeEnum);
        seekBar.setProgressWithAnimation(targetscore);
        // Reads targetscore, so it must come after that field is set above.
        initAnimation();//Score animation
        bmpSrc = reportinfo.bmpSrc;
        imageSrc.setImageBitmap(bmpSrc);
        bmpProcessed = reportinfo.bmpProcessed;
        imageProcessed.setImageBitmap(reportinfo.bmpProcessed);

        int level_score = getlevelbyscore(targetscore);
        // Levels run from 0 to 3, so result keys use indices 0 to 3 and suggestion keys use 5 to
        // 8; index 4 is never read.
        String key = String.format("result[%d][%d]", typeEnum, level_score);
        String key_suggestion = String.format("result[%d][%d]", typeEnum, level_score + 5);
        // Starts as English with no else branch, so any other language keeps the English file, the
        // same outcome as in SettingActivity.
        String FileName = "hotscalp_en.properties";
        Configuration config0 = MyApplication.getContext().getResources().getConfiguration(); //获取设置的配置信息
        if (config0.locale.getLanguage().equals(Locale.CHINA.getLanguage())){
            FileName = "hotscalp_ch.properties";
        }
        else if (config0.locale.getLanguage().equals((new Locale("ja", "JP")).getLanguage())){
            FileName = "hotscalp_ja.properties";
        }
        else if (config0.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
            FileName = "hotscalp_en.properties";
        }

        single_result.setText(config.getConfigProperties(FileName, key));

        single_suggestion.setText(config.getConfigProperties(FileName, key_suggestion));

        //设置产品列表
        GetProductList();
        // With no matching products, neither the adapter nor the click listener is set, and the
        // list keeps whatever it showed before.
        if (productlist.size() > 0){
            productadapter = new HorizontalListViewAdapter(mContext, productlist);
            singleproductlist.setAdapter(productadapter);
            singleproductlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The position indexes productlist, the same list given to the adapter; the
                    // image is decoded from the stored file path on each tap.
                    Product product = productlist.get(position);
                    String uri = product.getBitmapUri();
                    Bitmap bitmap = BitmapFactory.decodeFile(uri);
                    LoadingDialog.showImageDialog(mContext, bitmap);

                }
            });
        }
    }



    @Override
    public void onClick(View view) {
        // Shows the full bitmap of whichever image was tapped; setReport fills both fields.
        if (view == imageSrc) {
            LoadingDialog.showImageDialog(mContext, bmpSrc);
        }
        else if (view == imageProcessed){
            LoadingDialog.showImageDialog(mContext, bmpProcessed);
        }
    }


    /**
     * Counts the score text up from 0 to targetscore over 2 seconds after a 20 ms delay. Each
     * frame shows the value truncated, so 71.6 shows 71, and the last frame shows the target
     * itself.
     */
    private void initAnimation() {
        progressAnimator = ValueAnimator.ofFloat(0, targetscore);
        progressAnimator.setDuration(2000);
        progressAnimator.setStartDelay(20);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float)animation.getAnimatedValue();
                text_score.setText(Integer.toString((int)progress));
            }
        });
        progressAnimator.start();
    }
    /**
     * A higher score gives a lower level: below 40 is 3, 40 to 59 is 2, 60 to 79 is 1, and 80 or
     * more is 0. Negative scores fall into level 3, and the -1 start value is always replaced.
     */
    public int getlevelbyscore(int score){
        int level = -1;
        if (score < 40) {
            level = 3;
        }
        else if ((score >= 40) && (score < 60)) {
            level = 2;
        }
        else if ((score >= 60) && (score < 80)) {
            level = 1;
        }
        else{
            level = 0;
        }
        return level;
    }
}
