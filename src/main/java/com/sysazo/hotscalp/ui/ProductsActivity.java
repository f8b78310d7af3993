/*
 * Keeps a product catalogue in a SQLite database and shows it in a list, with a name search and
 * screens for adding and editing products. Every query result goes through loadData into the
 * ProductAdapter. Each insert, delete or update ends with query(), which reloads the full table. A
 * search can start from the find button, the keyboard search key or a search result; on the first
 * two, an empty text reloads everything. A photo is decoded from the path carried in a returned
 * Product, shrunk by reSizeBmp when larger than 640x480, and stored as bytes.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.adapter.ProductAdapter;
import com.sysazo.hotscalp.database.Product;
import com.sysazo.hotscalp.database.ProductSQLlite;
import com.sysazo.hotscalp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
    private ImageView btnAdd = null;
    private ImageView btnFind = null;
    private ListView product_list = null;
    private TextView textName = null;
    private TextView textType = null;
    private TextView textEffect = null;
    private TextView textPrice = null;
    /**
     * Search box whose text drives the fuzzy name query, both from the find button and from the
     * keyboard search action.
     */
    private EditText nameView = null;

    /**
     * Request and result codes use the same numbers. onActivityResult dispatches on the result
     * code, so a child screen must finish with one of these values for its change to be applied.
     */
    private static final int INSERT_REQUESTCODE = 1;
    private static final int INSERT_RESULTCODE = 1;
    private static final int DELETE_REQUESTCODE = 2;
    private static final int DELETE_RESULTCODE = 2;
    private static final int UPDATE_REQUESTCODE = 3;
    private static final int UPDATE_RESULTCODE = 3;
    private static final int SEARCH_REQUESTCODE = 4;
    private static final int SEARCH_RESULTCODE = 4;
    private static final int START_REQUESTCODE = 5;
    private static final int START_RESULTCODE = 5;
    private ProductSQLlite db;
    private ProductAdapter listAdapter;
    private PreferenceUtil preferenceUtil;

    //数据表查询的结果
    List<Product> productlist = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake and hides the status bar while the catalogue is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.products_layout);
        btnAdd = findViewById(R.id.btn_product_add);
        btnFind = findViewById(R.id.btn_product_find);
        btnAdd.setOnClickListener(this);
        btnFind.setOnClickListener(this);

        product_list = findViewById(R.id.list_product);
        textName = findViewById(R.id.product_name);
        textType = findViewById(R.id.product_type);
        textPrice = findViewById(R.id.product_price);
        textEffect = findViewById(R.id.product_function);
        nameView = findViewById(R.id.edit_product_find);
        nameView.setOnEditorActionListener(this);
        preferenceUtil = new PreferenceUtil(getApplicationContext());
        textName.setText(R.string.str_product_name);
        textType.setText(R.string.str_type);
        textPrice.setText(R.string.str_price);
        textEffect.setText(R.string.str_effect);
        //绑定数据库
        db = new ProductSQLlite(this, "scalp_product.db", null, 1);
        // The adapter starts empty and query() fills it right after. Later loads swap its list and
        // notify it instead of building a new adapter.
        listAdapter = new ProductAdapter(new ArrayList<Product>(), this);
        product_list.setAdapter(listAdapter);

        //查询数据库，并且将查询到的数据显示到listview列表当中
        query();
        //用户编辑或删除每个商品信息
        product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the adapter, which holds the rows on screen, and
                // that product is passed to the detail screen.
                Product p = listAdapter.getItem(position);
                // Opened with the update request code; the detail screen's result code later
                // decides whether the product is updated or deleted.
                Intent intent_product = new Intent(ProductsActivity.this, product_detail_activity.class);
                intent_product.putExtra("product", p);
                startActivityForResult(intent_product, UPDATE_REQUESTCODE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Buttons are told apart by object identity, since both share this listener.
        if (v == btnAdd) {
            intent = new Intent(this, product_add_activity.class);
            startActivityForResult(intent, INSERT_REQUESTCODE);
        } else if (v == btnFind) {
            String query_text = String.valueOf(nameView.getText());
            if (!query_text.equals("")) {
                //模糊查询
                productlist = db.queryProduct(query_text);
                // When nothing matches, only a toast is shown and the list already on screen stays
                // as it was.
                if (productlist.size() == 0) {
                    Toast.makeText(ProductsActivity.this, R.string.str_product_not_find, Toast.LENGTH_SHORT).show();
                } else {
                    loadData(productlist);
                }
            } else {
                this.query();
            }
        }
    }

    /**
     * 查询所有产品，并显示到列表中
     */
    private void query() {
        // Replaces the last result with the whole table; this is the refresh used after every
        // change.
        productlist = db.queryAllProduct();
        loadData(productlist);
    }

    /**
     * Hands the list to the adapter and asks the ListView to redraw. All list changes on this
     * screen go through here.
     */
    private void loadData(List<Product> productlist1) {
        listAdapter.setList(productlist1);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Scales a bitmap with its aspect ratio kept: images wider than 4:3 (ratio above 1.33) are
     * fitted to 640 wide, others to 480 high. For example, 1920x1080 (ratio 1.78) gives scale
     * 640/1920 = 0.333, so 640x360; 1200x1600 (ratio 0.75) gives 480/1600 = 0.3, so 360x480.
     */
    private Bitmap reSizeBmp(Bitmap bmpOriginal) {
        int bmpOriginalWidth = bmpOriginal.getWidth();
        int bmpOriginalHeight = bmpOriginal.getHeight();
        float scale;
        float rate;
        // Multiplying by 1.0 makes the ratio floating point; with integer division, 1920/1080
        // would give 1 and take the height branch.
        if ((bmpOriginalWidth * 1.0 / bmpOriginalHeight) > 1.33) {
            rate = 640;
            scale = rate / bmpOriginalWidth;
        } else {
            rate = 480;
            scale = rate / bmpOriginalHeight;
        }

        // The same factor on both axes keeps the aspect ratio. createBitmap applies the matrix to
        // the whole source, and its final true turns on filtering for a smoother result.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        // 调用 Bitmap.createBitmap() 返回缩小和放大后的位图对象
        Bitmap bitmap = Bitmap.createBitmap(bmpOriginal, 0, 0,
                bmpOriginalWidth, bmpOriginalHeight,
                matrix, true);

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bmp = null;
        ContentValues values = null;
        // The branch is chosen by the result code the child screen returned, not by the request
        // code that opened it.
        switch (resultCode) {
            case INSERT_RESULTCODE://将商品添加到数据库中
                if (resultCode == INSERT_RESULTCODE && data != null) {
                    Product p = (Product) data.getSerializableExtra("product");
                    // The size check below reads bmp, so the path carried in the Product must
                    // point to an image that decodes.
                    bmp = BitmapFactory.decodeFile(p.getBitmapUri());
                    values = new ContentValues();
                    values.put("_id", p.get_id());
                    values.put("name", p.getName());
                    values.put("type", p.getType());
                    values.put("price", p.getPrice());
                    values.put("effect", p.getEffect());
                    // Photos within 640x480 are stored unchanged. For example, 800x600 has ratio
                    // 1.33, which is not above 1.33, so it is scaled by 480/600 = 0.8 to 640x480.
                    if (bmp.getWidth() <= 640 && bmp.getHeight() <= 480) {
                        values.put("photo", db.bmpToByteArray(bmp));
                    } else {
                        bmp = reSizeBmp(bmp);
                        values.put("photo", db.bmpToByteArray(bmp));
                    }

                    // The insert is followed by a full reload, so the new row shows up even if a
                    // search was active.
                    db.insert(values);
                    Toast.makeText(ProductsActivity.this, R.string.str_add_ok, Toast.LENGTH_SHORT).show();
                    query();
                }
                break;
            case DELETE_RESULTCODE://将商品从数据库中删除
                if (resultCode == DELETE_RESULTCODE && data != null) {
                    int id;
                    // -1 is the fallback when the result has no "_id" extra, and it is reported as
                    // a failed delete.
                    id = data.getIntExtra("_id", -1);
                    if (id != -1) {
                        // The row is looked up first, so an id with no matching product only shows
                        // a message and nothing is deleted.
                        Product pp = db.queryProductById(id);
                        if (pp != null) {
                            db.deleteProduct(id);
                            Toast.makeText(ProductsActivity.this, R.string.str_delete_ok, Toast.LENGTH_SHORT).show();
                            query();
                        } else {
                            Toast.makeText(ProductsActivity.this, "2131755213:" + id + "2131755266", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ProductsActivity.this, R.string.str_delete_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case UPDATE_RESULTCODE://修改数据库中的商品信息
                if (resultCode == UPDATE_RESULTCODE && data != null) {
                    Product pro = (Product) data.getSerializableExtra("product");
                    int tem_id = pro.get_id();
                    // The update goes ahead only if a row with this id still exists.
                    Product tem_p = db.queryProductById(pro.get_id());
                    if (tem_p != null) {
                        values = new ContentValues();
                        bmp = BitmapFactory.decodeFile(pro.getBitmapUri());
                        values.put("name", pro.getName());
                        values.put("type", pro.getType());
                        values.put("price", pro.getPrice());
                        values.put("effect", pro.getEffect());
                        // The id goes into the values and is also passed to updateProduct as the
                        // selection key.
                        values.put("_id", pro.get_id());
                        // As on insert, a photo larger than 640x480 goes through reSizeBmp.
                        if (bmp.getWidth() > 640 || bmp.getHeight() > 480) {
                            bmp = reSizeBmp(bmp);
                        }
                        // Unlike a field edit, the photo is re-read from its path and rewritten on
                        // every update, even if it did not change.
                        values.put("photo", db.bmpToByteArray(bmp));
                        //根据id找到数据库中的信息，进行修改
                        db.updateProduct(values, String.valueOf(pro.get_id()));
                        Toast.makeText(ProductsActivity.this, R.string.str_modify_ok, Toast.LENGTH_SHORT).show();
                        this.query();
                    } else {
                        Toast.makeText(ProductsActivity.this, "2131755258:" + tem_id + "2131755266", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case SEARCH_RESULTCODE://根据相关条件查询
                if (resultCode == SEARCH_RESULTCODE && data != null) {
                    Product p = (Product) data.getSerializableExtra("product");
                    String text = p.getName();
                    // An empty name does nothing here, whereas the button and keyboard paths
                    // reload the whole list.
                    if (!text.equals("")) {
                        //模糊查询
                        productlist = db.queryProduct(text);
                        if (productlist.size() == 0) {
                            Toast.makeText(ProductsActivity.this, R.string.str_product_not_find, Toast.LENGTH_SHORT).show();
                        }
                        // Unlike the button path, an empty result is still loaded here, so the
                        // list goes blank under the toast.
                        loadData(productlist);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lets a view's click handler act like the back key.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //键盘搜索被点击
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            // The search runs only while the input method is active. Otherwise the search action
            // is still reported as handled but does nothing.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                String query_text = String.valueOf(nameView.getText());
                if (!query_text.equals("")) {
                    //模糊查询
                    productlist = db.queryProduct(query_text);
                    if (productlist.size() == 0) {
                        Toast.makeText(ProductsActivity.this, R.string.str_product_not_find, Toast.LENGTH_SHORT).show();
                    } else {
                        loadData(productlist);
                    }
                } else {
                    this.query();
                }
            }
            // Returning true marks the search action as handled, so the editor does not run its
            // default action.
            return true;
        }
        // Any other editor action is left to the default handling.
        return false;
    }
}
