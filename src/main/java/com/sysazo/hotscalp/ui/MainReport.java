/*
 * Fills one report page from five category scores. It averages them, feeds the average plus each
 * score to two chart views, maps the average to a level that sets the headline text, color and
 * advice, and picks up to three products from the owning activity's catalogue for a horizontal
 * list. The constructor looks up every view and wires the two inner scroll views so the vertical
 * pager lets them scroll; setScore must run after it. setScore can be called again and rebuilds
 * the suggestion list each time. The context passed in has to be the ReportActivity whose product
 * lists this class reads and writes.
 */
package com.sysazo.hotscalp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.adapter.HorizontalListViewAdapter;
import com.sysazo.hotscalp.controls.HorizontalListView;
import com.sysazo.hotscalp.controls.MyScrollView;
import com.sysazo.hotscalp.controls.NetView;
import com.sysazo.hotscalp.controls.VerticalViewPager;
import com.sysazo.hotscalp.controls.ZhuzhuangView;
import com.sysazo.hotscalp.database.Product;
import com.sysazo.hotscalp.util.ReportData;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainReport implements View.OnClickListener {

    ZhuzhuangView zhuzhuangview=null;
    NetView netView=null;
    /**
     * Headline captions indexed by level: index 0 for averages of 85 or more, index 3 for averages
     * below 50.
     */
    String []result=null;
    private String APP_ID = "YOUR_WECHAT_APP_ID";

    private TextView  resultView = null;
    private TextView  resultSuggestion = null;
    private TextView  resultReason = null;
    public Boolean bDataInit = false;

    private Context mContext=null;
    private View mView=null;
    private MyScrollView suggestion_scroll;
    private MyScrollView reason_scroll;

    private ImageView img_gongzonghao = null;
    private HorizontalListView product_list = null;
    private  HorizontalListViewAdapter hListViewAdapter = null;
    private VerticalViewPager mvp = null;
    ReportActivity parentActivity = null;
    private List<Bitmap> product_bmp;
    private List<String> product_name;
    private IWXAPI wxApi;

    public MainReport(Context context, View view, VerticalViewPager vp) {
        mContext = context;
        mvp = vp;
        // The cast fails unless the context is a ReportActivity; setScore uses that activity's
        // product lists.
        parentActivity = (ReportActivity) context;
        mView = view;
        zhuzhuangview = view.findViewById(R.id.zhuzhuangview);
        netView = view.findViewById(R.id.pathView);
        resultView = view.findViewById(R.id.result_string);
        resultSuggestion = view.findViewById(R.id.report_suggestion);
        resultReason = view.findViewById(R.id.result_reason);
        product_list = view.findViewById(R.id.product_list);

        product_bmp = new ArrayList<>();
        product_name = new ArrayList<>();


        suggestion_scroll =view.findViewById(R.id.suggestion_scrollview);
        suggestion_scroll.mvp = mvp;

        suggestion_scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The content can only scroll when it is taller than the viewport, so only then is
                // the pager asked to stop intercepting, letting the drag reach the scroll view;
                // otherwise the pager keeps turning pages.
                if(suggestion_scroll.getChildAt(0).getHeight()>suggestion_scroll.getHeight())
                    mvp.requestDisallowInterceptTouchEvent(true);  //请求不要拦截
                else
                    mvp.requestDisallowInterceptTouchEvent(false);  // false：进行拦截
                // Returning false lets the scroll view go on to handle the touch itself.
                return false;
            }
        });

        reason_scroll =view.findViewById(R.id.reason_scrollview);
        reason_scroll.mvp =  mvp;

        reason_scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(reason_scroll.getChildAt(0).getHeight()>reason_scroll.getHeight())
                    mvp.requestDisallowInterceptTouchEvent(true);  //请求不要拦截
                else
                    mvp.requestDisallowInterceptTouchEvent(false);  // false：进行拦截
                return false;
            }
        });

        // Creates the WeChat API handle for this context and registers the app id with it.
        wxApi = WXAPIFactory.createWXAPI(context, APP_ID);
        wxApi.registerApp(APP_ID);

        result = new String[]{
                this.mContext.getString(R.string.str_result_health_level_1) ,
                this.mContext.getString(R.string.str_result_health_level_2) ,
                this.mContext.getString(R.string.str_result_health_level_3) ,
                this.mContext.getString(R.string.str_result_health_level_4)
        };
    }

    /**
     * Needs at least five entries and scores only the first five; the average uses integer
     * division, so 80, 70, 90, 60 and 55 sum to 355 and average 71.
     */
    public void setScore(ArrayList<ReportData> scoredata, boolean binit)
    {
        int score = (scoredata.get(0).score+
                scoredata.get(1).score+scoredata.get(2).score+scoredata.get(3).score+
                scoredata.get(4).score)/5;

        // The average comes first, then the five scores in input order; both charts get the same
        // array.
        int []ballsScore={
                score,scoredata.get(0).score,scoredata.get(1).score,scoredata.get(2).score,
                scoredata.get(3).score,scoredata.get(4).score
        };
        zhuzhuangview.updateThisData(ballsScore);
        netView.setData(ballsScore);
        bDataInit = binit;

        // Sorting a copy keeps the caller's list order. ReportData's own ordering decides which
        // three categories come first, and so which product types are suggested.
        List<ReportData> temp = new ArrayList<ReportData>(scoredata);
        Collections.sort(temp);

        // An average of 71 gives level 1.
        int level = getlevelbyscore(score);

        switch (level)
        {
            case 0:
                resultView.setTextColor(0xff44a719);
                resultSuggestion.setText(mContext.getString(R.string.result_good));
                resultReason.setText(mContext.getString(R.string.suggestion_good));
                break;
            case 1:
                resultView.setTextColor(0xffc6ea1c);
                resultSuggestion.setText(mContext.getString(R.string.result_normal));
                resultReason.setText(mContext.getString(R.string.suggestion_normal));
                break;
            case 2:
                resultView.setTextColor(0xff44a719);
                resultSuggestion.setText(mContext.getString(R.string.result_bad));
                resultReason.setText(mContext.getString(R.string.suggestion_bad));
                break;
            case 3:
                resultView.setTextColor(0xff44a719);
                resultSuggestion.setText(mContext.getString(R.string.result_serious));
                resultReason.setText(mContext.getString(R.string.suggestion_serious));
                break;
        }


        // getlevelbyscore only returns 0 to 3, so the index stays inside the four captions.
        resultView.setText(result[level]);

        // Cleared first so that repeated calls do not pile up products.
        parentActivity.suggestion_product.clear();
        //根据排序确定需要显示的产品
        for(int i=0;i<parentActivity.AllproductList.size();i++) {
            Product product = parentActivity.AllproductList.get(i);
            if(temp.get(0).getType()==product.getType()) {
                parentActivity.suggestion_product.add(product);
                break;
            }
        }

        for(int i=0;i<parentActivity.AllproductList.size();i++) {
            Product product = parentActivity.AllproductList.get(i);
            if(temp.get(1).getType()==product.getType()) {
                parentActivity.suggestion_product.add(product);
                break;
            }
        }
        for(int i=0;i<parentActivity.AllproductList.size();i++) {
            Product product = parentActivity.AllproductList.get(i);
            if(temp.get(2).getType()==product.getType()) {
                parentActivity.suggestion_product.add(product);
                break;
            }
        }


        // A new adapter is built on each call over the shared suggestion list.
        hListViewAdapter = new HorizontalListViewAdapter(parentActivity,  parentActivity.suggestion_product);
        product_list.setAdapter(hListViewAdapter);

        product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the suggestion list the adapter was built on; the product's
                // image file is decoded from disk and shown in the full-screen image dialog.
                String url = parentActivity.suggestion_product.get(position).getBitmapUri();
                Bitmap bmp = BitmapFactory.decodeFile(url);
                LoadingDialog.showImageDialog(mContext,bmp);
            }
        });
    }

    public boolean getViewInited()
    {
        return zhuzhuangview.bInited;
    }

    /**
     * Maps an average to a level: 85 or more gives 0, 65 to 84 gives 1, 50 to 64 gives 2, and
     * anything below 50, negatives included, gives 3.
     */
    public int getlevelbyscore(int totalScore)
    {
        int level = 0;

        if (totalScore < 50)
            level = 3;
        else if (totalScore >= 50 && totalScore < 65)
            level = 2;
        else if (totalScore >= 65 && totalScore < 85)
            level = 1;
        else if (totalScore >= 85)
            level = 0;

        return level;

    }

    /**
     * Click callback required by the interface; it does nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
